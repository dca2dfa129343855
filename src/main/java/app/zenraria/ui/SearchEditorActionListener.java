/*
 * Editor action listener that clicks the given button when the keyboard's search action fires.
 */
package app.zenraria.ui;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final ImageView button;

    public SearchEditorActionListener(ImageView imageView) {
        this.button = imageView;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int i2 = ZenraRiaFragment.NO_OP_FLAG;
        // Action id 4 is EditorInfo.IME_ACTION_SEARCH; returning true consumes it, while other
        // actions return false and keep their default handling.
        if (i == 4) {
            this.button.performClick();
            return true;
        }
        return false;
    }
}
