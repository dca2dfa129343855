/*
 * Dispatches a click to a gift-history item handler, a follow-list profile handler or the music
 * preset dialog, depending on the index given at construction. Both objects are held as Object and
 * cast only inside onClick. A mismatch with the index therefore shows up as a ClassCastException
 * on the first click, not at construction.
 */
package common.customview;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

/**
 * The second object is a GiftListVH for index 0 and an ItemVH for 1. Only the other indexes use it
 * as an ActivityResultLauncher.
 */
public final class CountryItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsIntentLauncher;

    public CountryItemClickListener(int index, Object target, Object targetAsIntentLauncher) {
        this.index = index;
        this.target = target;
        this.targetAsIntentLauncher = targetAsIntentLauncher;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                GiftHistoryDialog.GiftListAdapter.onItemClicked((GiftHistoryDialog.GiftListAdapter) this.target, (GiftHistoryDialog.GiftListVH) this.targetAsIntentLauncher, view);
                break;
            case 1:
                MemberListDialog.FollowListAdapter.onProfileClick((MemberListDialog.FollowListAdapter) this.target, (MemberListDialog.ItemVH) this.targetAsIntentLauncher, view);
                break;
            // Indexes 2 and above, and any negative index, all end up here with target as a
            // MusicPresetDialog.
            default:
                ((MusicPresetDialog) this.target).openLocalMusicList((ActivityResultLauncher) this.targetAsIntentLauncher, view);
                break;
        }
    }
}
