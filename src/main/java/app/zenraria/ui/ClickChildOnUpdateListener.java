/*
 * Receives a Boolean activity result and, when it is true, performs a click on the fifth child of
 * the parent ViewGroup.
 */
package app.zenraria.ui;

import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;

import com.renlevik.plugin.zenraria.ZenraRiaFragment2;

public final class ClickChildOnUpdateListener implements ActivityResultCallback {
    public final ViewGroup parent;

    public ClickChildOnUpdateListener(ViewGroup viewGroup) {
        this.parent = viewGroup;
    }

    @Override
    public final void onActivityResult(Object obj) {
        Boolean bool = (Boolean) obj;
        int i = ZenraRiaFragment2.DEFAULT_VALUE;
        // Null and false do nothing; with fewer than five children getChildAt returns null and the
        // click throws.
        if (bool != null && bool.booleanValue()) {
            this.parent.getChildAt(4).performClick();
        }
    }
}
