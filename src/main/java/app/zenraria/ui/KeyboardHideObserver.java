/*
 * Hides the soft keyboard of the input field when the observed lifecycle emits ON_PAUSE, so the
 * keyboard does not stay open once the screen is paused. Every other event is ignored.
 */
package app.zenraria.ui;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class KeyboardHideObserver implements LifecycleEventObserver {
    public final ZenraRiaFragment fragment;
    public final EditText input;

    public KeyboardHideObserver(ZenraRiaFragment zenraRiaFragment, EditText editText) {
        this.fragment = zenraRiaFragment;
        this.input = editText;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        Fragment fragment = this.fragment;
        if (event.equals(Lifecycle.Event.ON_PAUSE)) {
            // The fragment supplies the context for the system service, the input's window token
            // selects the window whose keyboard is closed, and flag 0 asks for no special hiding
            // behaviour.
            ContextCompat.getSystemService(fragment.getContext(), InputMethodManager.class)
                    .hideSoftInputFromWindow(this.input.getWindowToken(), 0);
        }
    }
}
