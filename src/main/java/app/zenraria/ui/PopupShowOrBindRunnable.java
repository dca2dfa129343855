package app.zenraria.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.renlevik.plugin.zenraria.ZenraRiaHelper;

/**
 * type 0 treats first as a Context for loadConfig and second as its target; any other type treats
 * them as a PopupWindow and its anchor View.
 */
public final class PopupShowOrBindRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;

    public PopupShowOrBindRunnable(int i, Object obj, Object obj2) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        int i = this.type;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (i) {
            case 0:
                Context context = (Context) obj2;
                ZenraRiaHelper.loadConfig(context, (androidx.lifecycle.MutableLiveData) obj);
                return;
            default:
                PopupWindow popupWindow = (PopupWindow) obj2;
                View view = (View) obj;
                // A null window token means the anchor is not attached yet, and showing then would
                // fail; an already-showing popup is left alone.
                if (!popupWindow.isShowing() && view.getWindowToken() != null) {
                    // ColorDrawable(0) is fully transparent.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    // Gravity 0 with offsets 0,0 places the popup at the window's top-left.
                    popupWindow.showAtLocation(view, 0, 0, 0);
                }
                return;
        }
    }
}
