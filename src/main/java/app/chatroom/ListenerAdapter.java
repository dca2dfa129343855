/*
 * Update callback that routes each (what, obj) report to one of two controller handlers, adding
 * the stored controller, tag and payload. Kind 0 goes to onUserRemoved with the payload as a
 * further UpdateCallback. Any other kind goes to onRoomJoined with the payload as a
 * MutableLiveData.
 */
package app.chatroom;

import androidx.lifecycle.MutableLiveData;
import com.dorraro.voice.ChatRoomController;

import callback.UpdateCallback;

public final class ListenerAdapter implements UpdateCallback{
    public final Object payload;
    public final ChatRoomController roomEffect;
    public final String tag;
    public final int kind;

    /**
     * The payload's type must match kind, or the cast in onUpdate throws.
     */
    public ListenerAdapter(int kind, ChatRoomController roomEffect, Object value, String tag) {
        this.kind = kind;
        this.roomEffect = roomEffect;
        this.tag = tag;
        this.payload = value;
    }
    @Override
    public void onUpdate(final int what, final Object obj) {
        switch (kind) {
            case 0:
                ChatRoomController.onUserRemoved(roomEffect, tag, (UpdateCallback) payload, what, obj);
                break;
            default:
                ChatRoomController.onRoomJoined(roomEffect, tag, (MutableLiveData) payload, what, obj);
                break;
        }
    }
}
