/*
 * Runs one of two deferred jobs chosen by type: 0 adds a user to a chat room controller's user
 * list LiveData, and any other value asks RoomDataManager to fetch users. For type 0, first is a
 * ManagerListener whose controller owns the list and second is the UserInfo2; for other types,
 * first is the List passed to fetchUsers and second is the UpdateCallback.
 */
package com.dorraro.voice;

import app.chatroom.RoomDataManager;

import model.UserInfo2;
import callback.UpdateCallback;

import java.util.ArrayList;
import java.util.List;

public final class DeferredListTask implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    public DeferredListTask(final int type, final Object first, final Object second) {
        super();
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        final Object second = this.second;

        switch (type) {
            case 0: {
                final ManagerListener task = (ManagerListener) first;
                final ChatRoomController chatRoomController = task.controller;
                final UserInfo2 user = (UserInfo2) second;

                // A null list or a user already present (matched by equals) leaves everything
                // unchanged.
                final ArrayList<UserInfo2> olds = (ArrayList<UserInfo2>) chatRoomController.getUserListLiveData().getValue();
                if (olds != null && !olds.contains(user)) {
                    // A new list is built and set, rather than the current one being changed, so
                    // observers receive a fresh value.
                    final ArrayList<UserInfo2> copies = new ArrayList<>(olds);
                    // seated users go to the top of the list
                    if (chatRoomController.getSeatManager().isOnSeat(user.getUserId())) {
                        copies.add(0, user);
                    } else {
                        copies.add(user);
                    }
                    chatRoomController.getUserListLiveData().setValue(copies);
                    // The flag is true once the list holds more than one user; for example, adding
                    // a second user to a one-entry list passes true.
                    ChatRoomController.getUpdateQueue(chatRoomController).onLevelChanged(copies.size() > 1);
                }
            }
            break;

            default: {
                RoomDataManager.fetchUsers((List) first, (UpdateCallback) second);
            }
        }
    }
}
