/*
 * Watches an int pair and sets the target view's height to the first value minus the second, never
 * below zero.
 */
package app.zenraria.ui;

import android.view.View;
import android.view.ViewGroup;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class HeightObserver implements androidx.lifecycle.Observer {
    public final View target;

    public HeightObserver(View view) {
        this.target = view;
    }

    @Override
    public final void onChanged(Object obj) {
        int[] iArr = (int[]) obj;
        int i = ZenraRiaFragment.NO_OP_FLAG;
        // For [900, 300] the height becomes 600, and for [200, 300] it is clamped to 0.
        int max = Math.max(0, iArr[0] - iArr[1]);
        View view = this.target;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The params are reassigned only when the height changes, so equal values cause no new
        // layout.
        if (layoutParams.height != max) {
            layoutParams.height = max;
            view.setLayoutParams(layoutParams);
        }
    }
}
