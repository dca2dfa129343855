package app.layout;

import android.view.View;

import live.alohanow.ChatRoomController;

/** Layout changes of a view, handled by kind: 1 keeps the call panel's chat at its end when the view shrinks. */
public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    private final Object target;
    private final int kind;

    public LayoutChangeHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (kind == 1 && bottom < oldBottom) {
            ChatRoomController.scrollChatToBottom((ChatRoomController) target);
        }
    }
}
