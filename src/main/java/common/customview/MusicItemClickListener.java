/*
 * Sends a click to an admin-list action handler, a music preset item handler or the audio mixing
 * play/pause toggle, chosen by the index given at construction.
 */
package common.customview;

import android.view.View;

import com.dorraro.voice.ChatRoomController;

public final class MusicItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsController;

    public MusicItemClickListener(int index, Object target, Object targetAsController) {
        this.index = index;
        this.target = target;
        this.targetAsController = targetAsController;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                MemberListDialog.AdminListAdapter.onAdminActionClick((MemberListDialog.AdminListAdapter) this.target, (MemberListDialog.ItemVH) this.targetAsController, view);
                break;
            case 1:
                ((MusicPresetDialog.MusicsAdapter) this.target).onItemClicked((MusicPresetDialog.MusicsAdapter.musicViewHolder) this.targetAsController, view);
                break;
            // Every index other than 0 and 1 reaches here, so the second object must be a
            // ChatRoomController. For indexes 0 and 1 it holds a view holder.
            default:
                EditAudioMixingDialog.togglePlayPause((EditAudioMixingDialog) this.target, (ChatRoomController) this.targetAsController, view);
                break;
        }
    }
}
