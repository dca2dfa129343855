/*
 * Turns a DialogInterface button press into a call to MemberListDialog.onConfirmAdminChange. It
 * passes along the activity, tag, user, flag, controller and pager adapter captured at
 * construction, plus the dialog and the pressed button.
 */
package common.customview;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.dorraro.voice.ChatRoomController;

import model.UserInfo2;

public final class MemberListDialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String tag;
    public final UserInfo2 effect;
    public final boolean flag;
    public final ChatRoomController roomMember;
    public final MemberListDialog.PagerAdapter pagerAdapter;

    /**
     * The FragmentActivity is stored as a plain Activity. The constructor's parameter order
     * differs from the order onClick passes values on, so adding a parameter means matching both.
     */
    public MemberListDialogClickListener(FragmentActivity activity, ChatRoomController roomMember, UserInfo2 effect, MemberListDialog.PagerAdapter pagerAdapter, String tag, boolean flag) {
        this.activity = activity;
        this.tag = tag;
        this.effect = effect;
        this.flag = flag;
        this.roomMember = roomMember;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button identifier i and the dialog are forwarded unchanged after the captured
        // values.
        MemberListDialog.onConfirmAdminChange(this.activity, this.tag, this.effect, this.flag, this.roomMember, this.pagerAdapter, dialogInterface, i);
    }
}
