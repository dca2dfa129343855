package app.zenraria.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renlevik.plugin.zenraria.AiChatHelper;
import com.renlevik.plugin.zenraria.ZenraRiaActivity;
import com.renlevik.plugin.zenraria.ZenraRiaFragment;
import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;
import com.renlevik.plugin.zenraria.ZenraRiaRequest;
import com.velbetro.sayhi.MembershipUtils;

import common.AppGlobals;

import app.billing.AppUtils;

import e.b_2;

import java.util.concurrent.Executor;

import live.alohanow.R;

public final class MultiActionClickListener implements View.OnClickListener {
    // Selects the branch taken in onClick
    public final int kind;
    // Objects the selected branch acts on
    public final Object target;
    public final Object payload;

    /**
     * kind 0 expects ZenraRiaProfileDialog and b_2. kind 1 expects ZenraRiaActivity and
     * AlertDialog. Any other kind expects MessageAdapter and MessageViewHolder. Wrong types throw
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
                    b_2 launcher = (b_2) payload;
                    FragmentActivity activity = fragment.getActivity();
                    // Non-VIP users get a notice and an upgrade prompt instead of the picker, the
                    // same rule as ImagePickClickListener.
                    if (MembershipUtils.isVip(activity)) {
                        launcher.b("image/*");
                    } else {
                        AppUtils.showNotice(R.string.vip_only, fragment.getActivity());
                        AiChatHelper.showVipPrompt(fragment.getActivity());
                    }
                    return;
                }
            case 1:
                {
                    ZenraRiaActivity activity = (ZenraRiaActivity) target;
                    AppCompatDialog dialog = (AlertDialog) payload;
                    Executor executor = AppGlobals.executor;
                    executor.execute(new ZenraRiaRequest(activity, 1));
                    AiChatHelper.startNewChat(activity);
                    LiveData liveData = new MutableLiveData<>();
                    executor.execute(new LoadChatRunnable(0, activity, liveData));
                    // Observing right after queuing the load is fine, since LiveData delivers an
                    // already-set value once the activity is started.
                    liveData.observe(activity, new LoadChatObserver(activity, 0));
                    // The dialog closes last, after the new-chat work is queued.
                    dialog.dismiss();
                    return;
                }
            default:
                ZenraRiaFragment.MessageAdapter.onHolderClicked((ZenraRiaFragment.MessageAdapter) target,
                        (ZenraRiaFragment.MessageViewHolder) payload);
                return;
        }
    }
}
