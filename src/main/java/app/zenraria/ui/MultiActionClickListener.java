/*
 * A single click listener class serving several unrelated views: kind chooses the behaviour, and
 * target and payload carry the objects it needs. Kind 0 gates the image picker behind VIP status
 * exactly as ImagePickClickListener does, kind 1 does nothing, and every other kind forwards to
 * MessageAdapter.onMessageClick. The casts run at click time, so a mismatched kind and object pair
 * fails only when the view is clicked.
 */
package app.zenraria.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;
import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;
import com.renlevik.plugin.zenraria.ZenraRiaHelper;
import com.velbetro.sayhi.ChatHelper;

import app.billing.AppUtils;

import androidx.activity.result.ActivityResultLauncher;

import java.util.concurrent.Executor;

import live.alohanow.R;

public final class MultiActionClickListener implements View.OnClickListener {
    // Selects the branch taken in onClick
    public final int kind;
    // Objects the selected branch acts on
    public final Object target;
    /**
     * Cast per kind: the launcher for kind 0, the view holder for any kind other than 0 and 1.
     */
    public final Object payload;

    /**
     * kind 0 expects ZenraRiaProfileDialog and an ActivityResultLauncher. Any other kind expects MessageAdapter and MessageViewHolder. Wrong types throw
     * ClassCastException.
     */
    public MultiActionClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    Fragment fragment = (ZenraRiaProfileDialog) target;
                    ActivityResultLauncher launcher = (ActivityResultLauncher) payload;
                    FragmentActivity activity = fragment.getActivity();
                    if (ChatHelper.isVipActive(activity)) {
                        // Non-VIP users get the toast and the points dialog instead of the picker.
                        launcher.launch("image/*");
                    } else {
                        AppUtils.showShortToast(R.string.vip_only, fragment.getActivity());
                        ZenraRiaHelper.showPointsDialog(fragment.getActivity());
                    }
                    return;
                }
            case 1:
                // Kind 1 (a new-chat dialog of another version) is built by no caller.
                return;
            default:
                // Any kind other than 0 or 1 reaches this branch, including negative values.
                ZenraRiaFragment.MessageAdapter.onMessageClick((ZenraRiaFragment.MessageAdapter) target,
                        (ZenraRiaFragment.MessageViewHolder) payload);
                return;
        }
    }
}
