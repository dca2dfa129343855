/*
 * Requests profile data for a set of user ids from the "guh" endpoint and parses each returned
 * JSON object into a UserProfile.
 */
package com.melrabex.chatroulette.request;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.chatutil.ServerUrls;
import app.effect.UserProfile;
import com.velbetro.sayhi.ChatManager;

public final class UserInfoRequest extends BaseListRequest {

	public UserInfoRequest(final Set<String> ids) {
		final StringBuilder sb = new StringBuilder();
		final int len = ids.size();
		int cnt = 0;
		// The ids are joined with commas and no trailing comma, so {"a","b"} becomes "a,b". An
		// empty set sends "d=" with no ids, and the set's iteration order sets the order of the
		// ids.
		for (String s : ids) {
			sb.append(s);
			cnt++;
			if (cnt != len) {
				sb.append(",");
			}
		}
		// vts carries the chat server's clock rather than the device time.
		StringBuilder ed = new StringBuilder().append("d=").append(sb.toString()).append("&vts=").append(ChatManager.getInstance().getServerTimeMillis());
		request.putString("ed",  ed.toString());
	}
	@Override
	protected String getRequestURL() {
		return ServerUrls.apiUrl+"guh";
	}

	@Override
	protected Object parseResponse(final JSONObject jo) throws JSONException {
		return UserProfile.fromJson(jo);
	}

}
