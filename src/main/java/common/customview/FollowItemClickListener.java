/*
 * Multiplexes five unrelated click actions through one listener class. The index set at
 * construction picks a member-list, music-list, daily-reward, audio-mixing or room-search handler.
 * Each branch casts the two stored objects to what that handler takes. Because the casts run only
 * inside onClick, a wrong pairing is not detected until the view is clicked.
 */
package common.customview;

import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

import com.dorraro.voice.ChatRoomController;

/**
 * Five-way dispatcher. The second object's type changes with the index: ItemVH, MyViewHolder, MutableLiveData,
 * ChatRoomController, then MutableLiveData again for the default branch.
 */
public final class FollowItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsController;

    public FollowItemClickListener(int index, Object target, Object targetAsController) {
        this.index = index;
        this.target = target;
        this.targetAsController = targetAsController;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                MemberListDialog.FollowListAdapter.onRemoveClick((MemberListDialog.FollowListAdapter) this.target, (MemberListDialog.ItemVH) this.targetAsController, view);
                break;
            case 1:
                ((MusicLocalListDialog.MusicsAdapter) this.target).onItemClicked((MusicLocalListDialog.MusicsAdapter.MyViewHolder) this.targetAsController, view);
                break;
            case 2:
                ChatRoomDailyDialog.onVideoRewardClicked((ChatRoomDailyDialog) this.target, (MutableLiveData) this.targetAsController, view);
                break;
            case 3:
                EditAudioMixingDialog.openMusicPreset((EditAudioMixingDialog) this.target, (ChatRoomController) this.targetAsController, view);
                break;
            // Reached by index 4 and by any value outside 0 to 3. Here target must be an EditText
            // rather than an adapter or a dialog.
            default:
                RoomSearchDialog.submitSearch((EditText) this.target, (MutableLiveData) this.targetAsController, view);
                break;
        }
    }
}
