/*
 * Relays each lifecycle event of the dialog's view to ChatRoomJoinDialog.onLifecycleEvent, which
 * registers or unregisters the install listener on resume and pause.
 */
package chatroom.join;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleListener implements LifecycleEventObserver {
    public final ChatRoomJoinDialog dialog;

    public LifecycleListener(ChatRoomJoinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        ChatRoomJoinDialog.onLifecycleEvent(dialog, event);
    }
}
