/*
 * Turns the server's reply to a call request into either a started call screen or an error toast.
 * On status 0 the reply's "d" payload and "ts" timestamp are read, a chat row is inserted for the
 * peer with that time, a profile screen host is closed, and CallSettings launches
 * SoloCallingActivity carrying the peer id and the new row's Uri. Status 201 shows the
 * not-in-friends-list message, and any other status shows its number.
 */
package app.chatutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import app.billing.AppUtils;
import app.effect.UserProfile;
import app.ui.callbacks.CallSettings;

import callback.UpdateCallback;

import live.alohanow.R;
import live.alohanow.SoloCallingActivity;

import org.json.JSONObject;

/**
 * Handles the result of a call initiation request.
 */
public final class CallStartListener implements UpdateCallback {

	public final boolean isVideo;
	public final Activity hostActivity;
	public final UserProfile peer;

	public CallStartListener(Activity act, UserProfile matchProfile, boolean bVideo) {
		this.hostActivity = act;
		this.peer = matchProfile;
		this.isVideo = bVideo;
	}

	@Override
	public final void onUpdate(int status, Object result) {
		final Activity my = hostActivity;
		final UserProfile profile = peer;
		final boolean bVideo = isVideo;
		try {
			if (status == 0) {
				final JSONObject jo = (JSONObject) result;
				final String data = jo.getString("d");
				final long ts = jo.getLong("ts");

				// The row's Uri is passed to startCallWithIntent below, so the insert has to
				// happen first.
				final Uri uri = ChatHelper.insertMessage(my.getContentResolver(), profile.userId, true, 1, ts, null);

				if (my instanceof ProfileOthersNewActivity) {
					my.finish();
				}

				CallSettings cs = new CallSettings(my,false);
				final Intent newIntent = new Intent(my, SoloCallingActivity.class);
				newIntent.putExtra("live.aha.dt", profile.userId);
				cs.startCallWithIntent(my, data, 1, bVideo, uri, newIntent);
			} else if (status == 201) {
				AppUtils.showLongToast(R.string.error_not_in_user_friend_list, my);
			} else {
				AppUtils.showShortToast(my, "ERROR:" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
