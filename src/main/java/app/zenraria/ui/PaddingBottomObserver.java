/*
 * Watches an int pair and sets the target view's bottom padding to the second value, clearing the
 * other three paddings to 0.
 */
package app.zenraria.ui;

import android.view.View;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class PaddingBottomObserver implements androidx.lifecycle.Observer {
    public final View target;

    public PaddingBottomObserver(View view) {
        this.target = view;
    }

    @Override
    public final void onChanged(Object obj) {
        int[] iArr = (int[]) obj;
        int i = ZenraRiaFragment.NO_OP_FLAG;
        int i2 = iArr[1];
        View view = this.target;
        // For [800, 120] the padding becomes (0, 0, 0, 120); the first element is not read.
        view.setPadding(0, 0, 0, i2);
        view.requestLayout();
    }
}
