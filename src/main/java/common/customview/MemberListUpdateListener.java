/*
 * Holds the same context as the admin-change confirmation and hands each asynchronous result, code
 * i and payload obj, to MemberListDialog.onAdminChangeResult.
 */
package common.customview;

import android.app.Activity;

import com.dorraro.voice.ChatRoomController;

import model.UserInfo2;

import callback.UpdateCallback;

public final class MemberListUpdateListener implements UpdateCallback {
    public final ChatRoomController roomMember;
    public final String tag;
    public final UserInfo2 effect;
    public final boolean flag;
    public final Activity activity;
    public final MemberListDialog.PagerAdapter pagerAdapter;

    /**
     * The constructor's parameter order differs from the order onUpdate forwards them. All six
     * references are stored as given and stay reachable as long as this listener is.
     */
    public MemberListUpdateListener(Activity activity, ChatRoomController roomMember, UserInfo2 effect, MemberListDialog.PagerAdapter pagerAdapter, String tag, boolean flag) {
        this.roomMember = roomMember;
        this.tag = tag;
        this.effect = effect;
        this.flag = flag;
        this.activity = activity;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        MemberListDialog.onAdminChangeResult(this.roomMember, this.tag, this.effect, this.flag, this.activity, this.pagerAdapter, i, obj);
    }
}
