/*
 * Coordinates a friend-list sync with the server through one shared instance. requestSync checks
 * network and login, sets the busy flag and queues a TaskRunnable on the shared executor;
 * fetchFriends issues a ContactsRequest and takes one of two paths. A first login saves every
 * returned profile at once. A later sync loads profiles from the local database, fetches the rest
 * asynchronously and finishes in FriendListCallback. Both paths then add ids with status 3 to a
 * shared blocked set.
 */
package app.billing;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.callback.ProgressCallback;
import callback.UpdateCallback;
import app.chat.request.TaskRunnable;
import app.chatutil.MessageTextUtils;
import app.chatutil.SessionPrefs;
import app.effect.AvatarCache;
import app.effect.UserProfile;
import com.melrabex.chatroulette.request.ContactsRequest;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FriendSyncManager {
    
    private static FriendSyncManager instance;
    /**
     * One-shot hook: whichever path completes a sync calls onProgress once and then clears it.
     */
    private ProgressCallback callback;
    /**
     * True while a sync is in flight; requestSync drops new requests while it is set.
     */
    private boolean busy;

    public static FriendSyncManager getInstance() {
        if (instance == null) {
            instance = new FriendSyncManager();
            instance.busy = false;
        }
        return instance;
    }

    /**
     * Checks run in order: network, login, busy. The first two report a code to the listener; a
     * request dropped because a sync is busy reports nothing.
     */
    public final void requestSync(Context context, boolean isFirstLogin, UpdateCallback listener) {
        if (!AppUtils.isNetworkConnected(context)) {
            if (listener != null) {
                listener.onUpdate(19235, null);
            }
            return;
        }
        
        if (!AccountSession.isLoggedIn()) {
            if (listener != null) {
                listener.onUpdate(103, null);
            }
            return;
        }

        if (busy) {
            return; // Already syncing, ignore request
        }

        // Set before the task is queued. It is cleared by fetchFriends on the first-login path, on
        // a non-zero result or on an exception, and otherwise by FriendListCallback.
        busy = true;

        AccountSession.executor.execute(new TaskRunnable(this,context,isFirstLogin,listener)
        );
    }

	public static void fetchFriends(FriendSyncManager manager, Context context, boolean isFirstLogin,
			UpdateCallback listener) {
		
		int resultCode;
		try {

		    ContactsRequest request = new ContactsRequest(context, isFirstLogin, AccountSession.userId);
		    if (isFirstLogin) {
		        resultCode = request.getJSONResult();
		    } else {
		        resultCode = request.getResultCode();
		    }

		    ArrayList<String> mids = new ArrayList<>();
		    if (resultCode == 0) {
		        JSONObject jo = request.response;

		        if (isFirstLogin) {
		            // On first login "l" lists every friend id and getItems supplies their
		            // profiles, so no second fetch is made.
		            JSONArray ja = jo.getJSONArray("l");
		            int ttl = ja.length();
							for (int i = 0; i < ttl; i++) {
								mids.add(ja.getString(i));
							}
							// ok we have friend ids, let's load them as UserProfile object
							ArrayList<UserProfile> list = request.getItems();
							ttl = list.size();
							ContentResolver cr = context.getContentResolver();
							// local profile save
							long now = System.currentTimeMillis();
							for (int i = 0; i < ttl; i++) {
								UserProfile up = list.get(i);
								ChatHelper.saveUser(cr, up);
								ChatHelper.saveChatSummary(context, up, 0, now);
							}
							SessionPrefs.setSyncKey(context, MessageTextUtils.extractMessageType(
									AccountSession.joinTime = jo.getLong("j")));
							if (listener != null) {
								listener.onUpdate(resultCode, null);
							}
							// This path finishes synchronously: the listener, the progress
							// callback and busy are all settled here, before the blocked-status
							// scan below runs.
							if (manager.callback != null) {
								manager.callback.onProgress();
								manager.callback = null;
							}
							manager.busy = false;
				} else {
							ContentResolver cr = context.getContentResolver();
							ArrayList<String> notYetCached = new ArrayList<>();
							HashMap<String, UserProfile> map = new HashMap<>();
							// 1. check against database, if not exists in database
							// save to notYetCached, otherwise, add to map
							if (jo.has("d")) {
								JSONArray ja = jo.getJSONArray("d");
								int ttl = ja.length();
								for (int i = 0; i < ttl; i++) {
									String id = ja.getString(i);
									mids.add(id);
									// Each id in "d" goes into mids in order. Ids found locally go
									// into the map and the rest are fetched, so mids keeps the
									// full order for the callback.
									UserProfile up = ChatHelper.loadUser(cr, id);
									if (up == null) {
										notYetCached.add(id);
									} else {
										map.put(up.userId, up);
									}
								}
							}
							ChatManager.fetchUsersById(context, notYetCached,
									new FriendListCallback(manager, map, mids, context, jo, listener));
						}

					// ids whose "st" status is 3 are added to the blocked set
					JSONArray ja = jo.getJSONArray("st");
					int ttl = ja.length();
					// "st" is read index by index against mids, so it must be no longer than mids.
					// For example, mids [a, b, c] with st [0, 3, 1] adds only b.
					for (int i = 0; i < ttl; i++) {
						int st = ja.getInt(i);
						if (st == 3) {
							AvatarCache.blockedIds.add(mids.get(i));
						}
					}

					// The whole shared set is written as a JSON array string, not just the new
					// ids; an empty set leaves the stored value untouched.
					if (AvatarCache.blockedIds.size() > 0) {
						SharedPreferences sp = context.getSharedPreferences("rxs", 0);
						JSONArray ja2 = new JSONArray();
						Iterator<String>m = AvatarCache.blockedIds.iterator();
						while(m.hasNext()) {
							ja2.put(m.next());
						}
						sp.edit().putString("haveME", ja2.toString()).apply();
					}
				} else {
					// A non-zero result reaches the listener unchanged and frees the busy flag at
					// once.
					if (listener != null) {
						listener.onUpdate(resultCode, null);
					}
					manager.busy = false;
				}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a malformed response, is reported with code 195 and frees
			// the busy flag.
			if (listener != null) {
			listener.onUpdate(195, null);
			}
			manager.busy = false;
		}
	}

	/**
	 * These accessors let FriendListCallback settle the shared state after an asynchronous fetch.
	 */
	static ProgressCallback getCallback(FriendSyncManager manager) {
		return manager.callback;
	}

	static void clearCallback(FriendSyncManager manager) {
		manager.callback = null;
	}

	static void clearBusy(FriendSyncManager manager) {
		manager.busy = false;
	}

}
