/*
 * Applies window insets by setting the target view's top padding to the top edge of inset type
 * mask 7, which the code calls systemBars. It then returns CONSUMED, so views further down see no
 * insets.
 */
package app.zenraria.ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.renlevik.plugin.zenraria.ZenraRiaActivity;

public final class BottomPaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final View target;

    public BottomPaddingInsetsListener(View view) {
        this.target = view;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int i = ZenraRiaActivity.STATE_FLAG;
        Insets systemBars = insets.getInsets(7);
        int i2 = systemBars.top;
        // Padding changes only when the top or bottom edge is non-zero; for top 63, bottom 0 the
        // padding becomes (0, 63, 0, 0).
        if (i2 != 0 || systemBars.bottom != 0) {
            View view2 = this.target;
            view2.setPadding(0, i2, 0, 0);
            view2.requestLayout();
        }
        return WindowInsetsCompat.CONSUMED;
    }
}
