/*
 * Turns each update result into an ErrorToastRunnable carrying the code and runs it on the
 * activity's UI thread. The data argument is ignored, and nothing happens if the fragment has no
 * activity.
 */
package app.zenraria.ui;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import callback.UpdateCallback;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class ReadyUpdateCallback implements UpdateCallback {
    public final ZenraRiaFragment fragment;
    public final EditText input;

    public ReadyUpdateCallback(ZenraRiaFragment zenraRiaFragment, EditText editText) {
        this.fragment = zenraRiaFragment;
        this.input = editText;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ErrorToastRunnable(code, this.input, activity));
        }
    }
}
