/*
 * Runnable with two jobs chosen by type. Type 0 asks ZenraRiaHelper.loadConfig to fill a
 * MutableLiveData; any other value shows a PopupWindow over an anchor view. What first and second
 * must hold depends on type, and a mismatch throws ClassCastException.
 */
package app.zenraria.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.renlevik.plugin.zenraria.ZenraRiaHelper;

public final class PopupShowOrBindRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    public PopupShowOrBindRunnable(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                Context context = (Context) this.first;
                ZenraRiaHelper.loadConfig(context, (androidx.lifecycle.MutableLiveData) this.second);
                return;
            default:
                PopupWindow popupWindow = (PopupWindow) this.first;
                View anchor = (View) this.second;
                // Showing requires a window token, so if this runs before the anchor is attached
                // it does nothing, and a popup already showing is left alone.
                if (!popupWindow.isShowing() && anchor.getWindowToken() != null) {
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    // A transparent ColorDrawable becomes the background, and gravity 0
                    // (NO_GRAVITY) with offset (0, 0) places the popup at the top-left of the
                    // anchor's window.
                    popupWindow.showAtLocation(anchor, 0, 0, 0);
                }
                return;
        }
    }
}
