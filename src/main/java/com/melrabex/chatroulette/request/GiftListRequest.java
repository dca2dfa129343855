/*
 * Loads the gift catalogue page by page into a static list shared by every caller. loadGifts
 * checks connectivity, answers from the cache when allowed, and otherwise runs a GiftListRequest
 * on AccountSession.executor. Each page is built from the last cached item's timestamp, and each
 * JSON item is parsed into a GiftItem.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.content.Context;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.effect.GiftItem;
import com.velbetro.sayhi.AccountSession;
import callback.UpdateCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftListRequest extends BaseListRequest {
	public static ArrayList<GiftItem> cachedGifts = new ArrayList<GiftItem>();
	
	public static void loadGifts(final Activity activity, final boolean useCache, final UpdateCallback callback) {
		if (!RequestSession.checkConnectivity(activity, callback)) {
			return;
		}
		// A cache hit reports success with a null payload, so callers read cachedGifts instead.
		if (useCache && cachedGifts.size() > 0) {
			callback.onUpdate(0, null);
			return;
		}
			AccountSession.executor.execute(new Runnable() {

				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					try {
						final ArrayList<GiftItem> list = cachedGifts;
						// The next page starts after the newest cached timestamp. With items
						// stamped 100 and 250, the offset is 250, and an empty cache sends 0.
						final long offset = list.size() == 0 ? 0L : list.get(list.size()-1).timestamp;
						final GiftListRequest r = new GiftListRequest(activity, offset);
						final int result0 = r.getJSONResult();
						final UpdateCallback cb = callback;
						if (result0 == 0) {
							// New items are appended to the shared list before the callback, so it
							// already sees them; an empty page reports null.
							list.addAll((ArrayList<GiftItem>)r.items);
							cb.onUpdate(result0, r.items.size() == 0 ? null : (ArrayList<GiftItem>)r.items);
						} else {
							cb.onUpdate(result0, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}});
	
	}

	
	private final Context context;
	GiftListRequest(Activity context, final long time) {
		this.context = context;
		StringBuilder sb = new StringBuilder("s=").append(RequestSession.sSessionId)
				.append("&");
		
		// With no offset, the "of=" field is left out, so the server returns the first page.
		if (time > 0) {
			sb.append("of=").append(time).append("&");
		}
		AppUtils.appendAppParams(context, sb);
		request.putString("ed", sb.toString());
	}
	

	@Override
	protected String getRequestURL() {
		return ServerUrls.apiUrl + "gift.example/get_gift";
	}

	@Override
	protected Object parseResponse(JSONObject data) throws JSONException {
		return GiftItem.fromJson(context, data);
	}

}
