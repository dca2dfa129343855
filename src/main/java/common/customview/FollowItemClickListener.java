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

    public FollowItemClickListener(int i, Object obj, Object obj2) {
        this.index = i;
        this.target = obj;
        this.targetAsController = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        Object obj = this.targetAsController;
        Object obj2 = this.target;
        // Any value outside 0 to 3 reaches submitSearch.
        switch (i) {
            case 0:
                MemberListDialog.FollowListAdapter.onRemoveClick((MemberListDialog.FollowListAdapter) obj2, (MemberListDialog.ItemVH) obj, view);
                break;
            case 1:
                ((MusicLocalListDialog.MusicsAdapter) obj2).onItemClicked((MusicLocalListDialog.MusicsAdapter.MyViewHolder) obj, view);
                break;
            case 2:
                ChatRoomDailyDialog.onVideoRewardClicked((ChatRoomDailyDialog) obj2, (MutableLiveData) obj, view);
                break;
            case 3:
                EditAudioMixingDialog.openMusicPreset((EditAudioMixingDialog) obj2, (ChatRoomController) obj, view);
                break;
            default:
                // Here the target is an EditText, not a dialog, so this branch needs the text
                // field itself as the first constructor object.
                RoomSearchDialog.submitSearch((EditText) obj2, (MutableLiveData) obj, view);
                break;
        }
    }
}
