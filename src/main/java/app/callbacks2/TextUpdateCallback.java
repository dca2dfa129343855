/*
 * On a zero result code, posts a TextUpdateRunnable built from the stored activity, TextView, text
 * and flag to the UI thread. Other codes and the data argument are ignored.
 */
package app.callbacks2;

import callback.UpdateCallback;

import android.app.Activity;
import android.widget.TextView;

public final class TextUpdateCallback implements UpdateCallback {

    public final boolean flag;
    public final String text;
    public final TextView textView;
    public final Activity activity;

    public TextUpdateCallback(Activity activity, TextView textView, String text, boolean flag) {
        this.activity = activity;
        this.textView = textView;
        this.text = text;
        this.flag = flag;
    }

    @Override
    public void onUpdate(int result, Object data) {
        if (result == 0) {
            // runOnUiThread lets onUpdate be called from any thread while the view is changed only
            // on the UI thread.
            activity.runOnUiThread(new TextUpdateRunnable(activity, textView, text, flag));
        }
    }


}
