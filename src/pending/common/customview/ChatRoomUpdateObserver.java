/*
 * Observes a value and routes it, with the stored extra, to one of two handlers chosen by the
 * index fixed at construction. One is a ChatRoomDailyDialog handler, where extra is a BonusAdapter
 * and the value an int array. The other is a MemberListDialog handler, where extra is a TabLayout
 * and the value a RoomInfo2.
 */
package common.customview;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.google.android.material.tabs.TabLayout;

import model.RoomInfo2;

public final class ChatRoomUpdateObserver implements Observer {

    public final DialogFragment owner;

    public final Object extra;

    public final int index;

    public ChatRoomUpdateObserver(DialogFragment l_2Var, Object obj, int i) {
        this.index = i;
        this.owner = l_2Var;
        this.extra = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                ChatRoomDailyDialog chatRoomDailyDialog = (ChatRoomDailyDialog) this.owner;
                ChatRoomDailyDialog.refreshAdapterAndAnimate(chatRoomDailyDialog, (ChatRoomDailyDialog.BonusAdapter) this.extra, (int[]) obj);
                break;
            // Any index other than 0 lands here, so owner must be a MemberListDialog.
            default:
                MemberListDialog memberListDialog = (MemberListDialog) this.owner;
                MemberListDialog.onRoomInfoChanged(memberListDialog, (TabLayout) this.extra, (RoomInfo2) obj);
                break;
        }
    }
}
