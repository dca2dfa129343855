/*
 * Runs one of three deferred chat-room jobs chosen by type, casting target and data to what that
 * job needs. Type 0 removes a departed user from the controller's user list. Type 1 refreshes one
 * member in the activity. Any other value flushes the controller's pending requests for a room
 * event. RoomManager posts types 0 and 1 to the main thread.
 */
package com.dorraro.voice;

import app.chatroom.RoomEvent;

import model.UserInfo2;

import java.util.ArrayList;

public final class ChatTask implements Runnable {

    public final int type;
    public final Object target;
    public final Object data;

    public ChatTask(int type, Object target, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0 -> {
                ManagerListener ml = (ManagerListener) target;
                String id = (String) data;
                var controller = ml.controller;
                //noinspection unchecked
                ArrayList<UserInfo2> list = (ArrayList<UserInfo2>) ChatRoomController.getUserListLive(controller).getValue();
                // The probe UserInfo2 carries only the id, so whether it matches depends on
                // UserInfo2.equals. A null list, or no match, leaves the LiveData untouched.
                if (list != null && list.remove(new UserInfo2(id))) {
                    // The shrunk list is copied so the LiveData receives a new object rather than
                    // the instance just edited. onLevelChanged then learns whether more than one
                    // user remains.
                    list = new ArrayList<>(list);
                    ChatRoomController.getUserListLive(controller).setValue(list);
                    ChatRoomController.getUpdateQueue(controller).onLevelChanged(list.size() > 1);
                }
            }
            case 1 -> {
                BaseChatRoomActivity activity = (BaseChatRoomActivity) target;
                String userKey = (String) data;
                BaseChatRoomActivity.refreshMember(activity, userKey);
            }
            default -> {
                var controller = (ChatRoomController) target;
                RoomEvent event = (RoomEvent) data;
                ChatRoomController.flushPendingRequests(controller, event);
            }
        }
    }
}
