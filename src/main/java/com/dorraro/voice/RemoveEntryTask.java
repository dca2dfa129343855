/*
 * Runnable that removes one user from the controller's LiveData user list and reports whether more
 * than one user remains.
 */
package com.dorraro.voice;

import java.util.ArrayList;

public final class RemoveEntryTask implements Runnable {
    public final String userId;
    public final String name;
    public final String avatarUrl;
    public final int type;
    public final ManagerListener owner;

    public RemoveEntryTask(ManagerListener owner, String userId, String name, String avatarUrl, int type) {
        this.owner = owner;
        this.userId = userId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.type = type;
    }

    @Override
    public final void run() {
        // The user is rebuilt from the stored fields, and ArrayList.remove matches it by equals;
        // if no element is equal, the list is published again unchanged.
        model.UserInfo2 user = new model.UserInfo2(type, userId, name, avatarUrl);
        ChatRoomController ctrl = owner.controller;
        ArrayList list = (ArrayList) ChatRoomController.getUserListLive(ctrl).getValue();
        // A null list means no value has been published yet, and then nothing is done.
        if (list != null) {
            // A copy is changed and set, rather than the current list, so the LiveData receives a
            // new object. For example, removing one of three users leaves two and onLevelChanged
            // gets true; removing one of two gets false.
            ArrayList updated = new ArrayList<>(list);
            updated.remove(user);
            ChatRoomController.getUserListLive(ctrl).setValue(updated);
            ChatRoomController.getUpdateQueue(ctrl).onLevelChanged(updated.size() > 1);
        }
    }
}
