/*
 * Update callback that forwards each (what, obj) report to ChatRoomController.onAdminChanged,
 * along with the controller, flag and tag it was built with.
 */
package app.chatroom;

import com.dorraro.voice.ChatRoomController;

import callback.UpdateCallback;

public final class ListUpdateListener implements UpdateCallback{

    public final ChatRoomController roomEffect;
    public final boolean flag;
    public final String tag;

    /**
     * The constructor takes (controller, tag, flag), while onAdminChanged receives flag before
     * tag.
     */
    public ListUpdateListener(ChatRoomController roomEffect, String tag, boolean flag) {
        this.roomEffect = roomEffect;
        this.flag = flag;
        this.tag = tag;
    }

    @Override
    public void onUpdate(final int what, final Object obj) {
        ChatRoomController.onAdminChanged(roomEffect, flag, tag, what, obj);
    }
}
