/*
 * Update callback with two modes, fixed by which constructor runs. A ChatRoomController target
 * (type 0) gets addWelcomeMessage with the code and text. An UpdateCallback target (type 1) gets
 * RoomDataManager.handleMembersResponse with the code, object and text.
 */
package app.chatroom;

import com.dorraro.voice.ChatRoomController;

import callback.UpdateCallback;

public final class ChoiceUpdateCallback implements UpdateCallback {

    public final Object target;
    public final String text;
    public final int type;

    /**
     * Each constructor sets type to match its target's class, because onUpdate casts target
     * according to type.
     */
    public ChoiceUpdateCallback(UpdateCallback callback, String text) {
        target = callback;
        this.text = text;
        type = 1;
    }

    public ChoiceUpdateCallback(ChatRoomController controller, String text) {
        target = controller;
        this.text = text;
        type = 0;
    }

    @Override
    public void onUpdate(int data, Object ptr) {
        // There is no default branch, which is fine because the constructors only ever set type to
        // 0 or 1.
        switch (type) {
            case 0:
                // for controller
                ChatRoomController.addWelcomeMessage(data, (ChatRoomController) target, text);
                break;

            case 1:
                // for callback
                RoomDataManager.handleMembersResponse(data, (UpdateCallback) target, ptr, text);
                break;
        }
    }
}
