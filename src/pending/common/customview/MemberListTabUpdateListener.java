/*
 * Holds the member-list dialog, user, room controller, tab layout, title and pager adapter, and
 * passes them with each update result to MemberListDialog.onRemoveMemberResult.
 */
package common.customview;

import com.google.android.material.tabs.TabLayout;
import com.dorraro.voice.ChatRoomController;

import model.UserInfo2;

import callback.UpdateCallback;

public final class MemberListTabUpdateListener implements UpdateCallback {
    public final MemberListDialog dialog;
    public final UserInfo2 effect;
    public final ChatRoomController roomMember;
    public final TabLayout tabLayout;
    public final String title;
    public final MemberListDialog.PagerAdapter pagerAdapter;

    /**
     * Every captured reference, including the dialog and tab layout, stays reachable as long as
     * this listener is held.
     */
    public MemberListTabUpdateListener(MemberListDialog dialog, UserInfo2 effect, ChatRoomController roomMember, TabLayout tabLayout, String title, MemberListDialog.PagerAdapter pagerAdapter) {
        this.dialog = dialog;
        this.effect = effect;
        this.roomMember = roomMember;
        this.tabLayout = tabLayout;
        this.title = title;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        // The result code i and payload obj are forwarded unchanged after the captured values.
        MemberListDialog.onRemoveMemberResult(this.dialog, this.effect, this.roomMember, this.tabLayout, this.title, this.pagerAdapter, i, obj);
    }
}
