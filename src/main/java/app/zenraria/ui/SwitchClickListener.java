/*
 * Click listener whose action either dismisses a FavouriteDialogFragment (0) or passes the click
 * and its view to MessageAdapter.onAvatarClick (any other value). The constructor takes target
 * before action, and a target of the wrong type throws ClassCastException only when the view is
 * clicked.
 */
package app.zenraria.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.renlevik.plugin.zenraria.FavouriteDialogFragment;
import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class SwitchClickListener implements View.OnClickListener {
    // Selects the branch taken in onClick
    public final int action;
    // Dialog to dismiss or adapter to notify
    public final Object target;

    public SwitchClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                {
                    DialogFragment dialog = (FavouriteDialogFragment) target;
                    dialog.dismiss();
                    return;
                }
            default:
                ZenraRiaFragment.MessageAdapter.onAvatarClick(
                        (ZenraRiaFragment.MessageAdapter) target, v);
                return;
        }
    }
}
