/*
 * Configures tabs for TabLayoutMediator by forwarding each tab and its position to
 * MemberListDialog.setTabTitle, along with the captured dialog, controller and key.
 */
package common.customview;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dorraro.voice.ChatRoomController;

public final class MemberTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    public final MemberListDialog dialog;

    public final String key;

    public final ChatRoomController controller;

    /**
     * The constructor takes the key before the controller, while setTabTitle receives the
     * controller before the key.
     */
    public MemberTabConfigurator(MemberListDialog memberListDialog, String str, ChatRoomController chatRoomController) {
        this.dialog = memberListDialog;
        this.controller = chatRoomController;
        this.key = str;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        MemberListDialog.setTabTitle(this.dialog, this.controller, this.key, tab, i);
    }
}
