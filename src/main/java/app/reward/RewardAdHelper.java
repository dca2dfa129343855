/*
 * Session helper behind RequestFactory. It opens the dynamic chat-room screen with room extras,
 * starts a rewarded-ad load behind a cancellable progress dialog, reports VIP status as reward
 * support, and posts the buy-points hint dialog. Only the application context is kept, and the VIP
 * check uses it.
 */
package app.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.chatroom.app.ChatRoomDynamicActivity;

import callback.UpdateCallback;
import app.chatroom.RequestFactory;

import com.velbetro.sayhi.ChatHelper;

import live.alohanow.R;

public final class RewardAdHelper implements RequestFactory {
    private final Context appContext;

    public RewardAdHelper(final Activity activity) {
        // Holding the application context rather than the activity does not keep the activity
        // alive.
        appContext = activity.getApplicationContext();
    }

    public boolean isRewardSupported() {
        if (ChatHelper.isVipActive(appContext)) {
            return true;
        }
        return false;
    }

    public void openChatRoom(Activity activity, String rid, String name, boolean isChannel, boolean fromNot) {
        final Intent i = new Intent(activity, ChatRoomDynamicActivity.class);
        if (rid != null) {
            i.putExtra("rid", rid);
        }
        if (fromNot) {
            i.putExtra("eTitle", true);
        }
        // The name is prefixed with '#' for a channel and 'O' otherwise. For example, channel
        // "Lobby" gives "#Lobby", and a non-channel with a null name gives "O".
        i.putExtra("rname", (isChannel ? '#':'O') + (TextUtils.isEmpty(name) ? "" : name));
        // An existing instance at the top is reused and receives the intent through onNewIntent;
        // activities above an existing instance are cleared.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(i);
    }

    public void loadRewardAd(FragmentActivity activity, UpdateCallback callback) {
        // The progress dialog is shown before loading starts, so it is visible while the load is
        // in flight.
        ChatHelper.showCancelableProgress(activity, R.string.please_wait, new CancelListener());
        try {
            PAGRewardedAd.loadAd("YOUR_REWARDED_AD_SLOT_ID", new PAGRewardedRequest(), new RewardLoadListener(activity, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMessage(FragmentActivity activity, String title, String message) {
        // A finishing or destroyed activity gets no dialog, so no fragment is shown on it.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread; otherwise it is
        // queued there.
        activity.runOnUiThread(new DeferredFragmentTask(activity, title, message));
    }
}
