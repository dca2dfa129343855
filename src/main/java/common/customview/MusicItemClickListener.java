package common.customview;

import android.view.View;

import com.dorraro.voice.ChatRoomController;

/**
 * The second object changes type with the index: an ItemVH for 0, a musicViewHolder for 1, and a
 * ChatRoomController only for the default branch.
 */
public final class MusicItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsController;

    public MusicItemClickListener(int i, Object obj, Object obj2) {
        this.index = i;
        this.target = obj;
        this.targetAsController = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        Object obj = this.targetAsController;
        Object obj2 = this.target;
        // Every index other than 0 and 1 runs togglePlayPause.
        switch (i) {
            case 0:
                MemberListDialog.AdminListAdapter.onAdminActionClick((MemberListDialog.AdminListAdapter) obj2, (MemberListDialog.ItemVH) obj, view);
                break;
            case 1:
                ((MusicPresetDialog.MusicsAdapter) obj2).onItemClicked((MusicPresetDialog.MusicsAdapter.musicViewHolder) obj, view);
                break;
            default:
                EditAudioMixingDialog.togglePlayPause((EditAudioMixingDialog) obj2, (ChatRoomController) obj, view);
                break;
        }
    }
}
