/*
 * Captures a tab layout, controller, pager adapter, member list dialog and key at construction. It
 * passes them, with each action code and UserInfo2, to MemberListDialog.onTabAction.
 */
package common.customview;

import com.google.android.material.tabs.TabLayout;
import com.dorraro.voice.ChatRoomController;

import model.UserInfo2;

public final class MemberActionCallback implements MemberListDialog.OnMemberActionCallback {

    public final MemberListDialog dialog;

    public final String key;

    public final ChatRoomController controller;
    public final TabLayout tabLayout;
    public final MemberListDialog.PagerAdapter pagerAdapter;

    /**
     * The parameters arrive in the same relative order that onTabAction takes them. The action
     * code and UserInfo2 are added at call time.
     */
    public MemberActionCallback(TabLayout tabLayout, ChatRoomController chatRoomController, MemberListDialog.PagerAdapter pagerAdapter, MemberListDialog memberListDialog, String str) {
        this.dialog = memberListDialog;
        this.key = str;
        this.controller = chatRoomController;
        this.tabLayout = tabLayout;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public final void onAction(int i, UserInfo2 userInfo) {
        MemberListDialog.onTabAction(i, this.tabLayout, this.controller, userInfo, this.pagerAdapter, this.dialog, this.key);
    }
}
