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

    public CountryItemClickListener(int i, Object obj, Object obj2) {
        this.index = i;
        this.target = obj;
        this.targetAsIntentLauncher = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        Object obj = this.targetAsIntentLauncher;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                GiftHistoryDialog.GiftListAdapter.onItemClicked((GiftHistoryDialog.GiftListAdapter) obj2, (GiftHistoryDialog.GiftListVH) obj, view);
                break;
            case 1:
                MemberListDialog.FollowListAdapter.onProfileClick((MemberListDialog.FollowListAdapter) obj2, (MemberListDialog.ItemVH) obj, view);
                break;
            default:
                // Reached by every index except 0 and 1, so the launcher must be supplied for all
                // of them.
                ((MusicPresetDialog) obj2).openLocalMusicList((ActivityResultLauncher) obj, view);
                break;
        }
    }
}
