/*
 * Finishes a non-first-login friend sync once the missing profiles have been fetched. onResult
 * merges the fetched profiles into the map of locally known ones and writes a chat summary for
 * every friend id. It stores the sync key derived from the response's "j" time, then reports the
 * result and releases the FriendSyncManager busy flag and its one-shot progress callback.
 */
package app.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import callback.ListResultCallback;
import callback.UpdateCallback;
import app.effect.UserProfile;
import app.chatutil.MessageTextUtils;
import app.chatutil.SessionPrefs;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

import org.json.JSONObject;

final class FriendListCallback implements ListResultCallback {

	final ArrayList<String> mids;
	final HashMap<String, UserProfile> map;
	final Context context;
	final JSONObject jo;
	final UpdateCallback listener;
	final FriendSyncManager manager;

	FriendListCallback(FriendSyncManager manager, HashMap<String, UserProfile> map,
			ArrayList<String> mids,
			Context context,
			JSONObject jo,
			UpdateCallback listener) {
		this.manager = manager;
		this.map = map;
		this.mids = mids;
		this.context = context;
		this.jo = jo;
		this.listener = listener;
	}

	@Override
	public void onResult(int resultCode, ArrayList<UserProfile> list) {
		try {
			if (resultCode == 0) {
				long now = System.currentTimeMillis();
				int ttl = list.size();
				for (int i = 0; i < ttl; i++) {
					UserProfile up = list.get(i);
					map.put(up.userId, up);
				}
				ttl = mids.size();
				// Ids are walked in server order; an id missing from both the local and fetched
				// profiles gives a null profile here.
				for (int i = 0; i < ttl; i++) {
					UserProfile up = map.get(mids.get(i));
					ChatHelper.saveChatSummary(context, up, 0, now);
				}
				SessionPrefs.setSyncKey(context, MessageTextUtils.extractMessageType(
						AccountSession.joinTime = jo.getLong("j")));
			}
			// The listener hears every result code, success or not.
			if (listener != null) {
				listener.onUpdate(resultCode, null);
			}
			FriendSyncManager.clearBusy(manager);
			if (FriendSyncManager.getCallback(manager) != null) {
				FriendSyncManager.getCallback(manager).onProgress();
				FriendSyncManager.clearCallback(manager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
