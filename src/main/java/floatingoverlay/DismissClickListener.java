/*
 * Click handler that ends the floating chat room by calling
 * FloatingChatRoomController.dismissFloating on the controller given at construction.
 */
package floatingoverlay;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final FloatingChatRoomController controller;
    public DismissClickListener(FloatingChatRoomController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        FloatingChatRoomController.dismissFloating(controller);
    }
}
