/*
 * Lifecycle observer that closes a PopupWindow when its owner reaches ON_DESTROY, so the popup
 * does not stay up after that owner is gone.
 */
package app.zenraria.ui;

import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class PopupDismissOnDestroyObserver implements LifecycleEventObserver {
    public final PopupWindow popupWindow;

    public PopupDismissOnDestroyObserver(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_DESTROY)) {
            PopupWindow popupWindow = this.popupWindow;
            // isShowing skips dismiss for a popup that is not on screen, and every other lifecycle
            // event is ignored.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }
}
