/*
 * Shows progress as a whole percentage of element 0 over element 1. For example, {3, 12} gives
 * "25%", and {1, 3} gives "33%" after integer truncation.
 */
package app.callbacks2;

import android.widget.TextView;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

public final class ProgressTextObserver implements androidx.lifecycle.Observer {

    public final TextView view;

    public ProgressTextObserver(TextView view) {
        this.view = view;
    }

    @Override
    public final void onChanged(Object obj) {

        int[] v = (int[]) obj;

        int NO_RESULT = AnimListActivity.LoadAnimDialog.MODE_NONE;

        // A total of zero or less leaves the text unchanged and avoids dividing by zero.
        if (v[1] <= 0) return;

        int percent = v[0] * 100 / v[1];

        String text = percent + "%";

        view.setText(text);
    }
}
