/*
 * On a zero result code, posts a TextSetter to the UI thread, which uses the stored text as a key
 * into the localized name map.
 */
package app.callbacks2;

import callback.UpdateCallback;

import android.app.Activity;
import android.widget.TextView;

public final class ViewUpdateCallback implements UpdateCallback {

    public final String text;
    public final TextView textView;
    public final Activity activity;

    public ViewUpdateCallback(Activity activity
            , TextView textView, String text) {
        this.activity = activity;
        this.text = text;
        this.textView = textView;
    }

    @Override
    public void onUpdate(int result, Object data) {
        // Nonzero codes and the data argument are ignored.
        if (result == 0) {
            activity.runOnUiThread(new TextSetter(this.textView, this.text));
        }
    }


}
