/*
 * Room-manager listener that keeps a reference to the controller that created it.
 */
package com.dorraro.voice;

final class ManagerListener implements RoomManager.RoomListener {

    final ChatRoomController controller;

    ManagerListener(ChatRoomController controller) {
        this.controller = controller;
    }

}
