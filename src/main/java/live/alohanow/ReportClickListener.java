package live.alohanow;

import android.view.View;

public final class ReportClickListener implements View.OnClickListener
{
    public final VideoCallPanel.GiftAdapter owner;
    public final VideoCallPanel.GiftViewHolder menuItem;

    public ReportClickListener(VideoCallPanel.GiftAdapter ownerResolver, VideoCallPanel.GiftViewHolder menuItem) { owner = ownerResolver; this.menuItem = menuItem; }

    /**
     * The clicked view is ignored. The adapter gets the holder given at construction.
     */
    @Override
    public final void onClick(View ignored) { VideoCallPanel.GiftAdapter.onGiftClicked(owner, menuItem); }
}
