/*
 * Click listener for an item in the chat room's gift list. It ignores the clicked view and passes
 * the adapter and the item's view holder to GiftAdapter.onGiftClicked.
 */
package live.alohanow;

import android.view.View;

public final class ReportClickListener implements View.OnClickListener
{
    public final ChatRoomController.GiftAdapter owner;
    public final ChatRoomController.GiftViewHolder menuItem;

    public ReportClickListener(ChatRoomController.GiftAdapter ownerResolver, ChatRoomController.GiftViewHolder menuItem) { owner = ownerResolver; this.menuItem = menuItem; }

    @Override
    public final void onClick(View ignored) { ChatRoomController.GiftAdapter.onGiftClicked(owner, menuItem); }
}
