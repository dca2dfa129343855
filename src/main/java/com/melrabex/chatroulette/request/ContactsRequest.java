/*
 * Requests the contact list. The constructor packs the id, "d=1" when loadAll is set, and the app
 * parameters into an encrypted "ed" field. parseResponse turns each JSON entry into a UserProfile,
 * and getResultCode posts to "sop" and returns the server's "r" code.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.effect.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactsRequest extends BaseListRequest {
	
	public ContactsRequest(final Context context, final boolean loadAll, final String id) {
		super();
		request.putString("gt", "get_contacts");
        final StringBuilder sb = new StringBuilder();
		sb.append("h=").append(id);
		if(loadAll) {
			sb.append("&d=1");
		}
		// Separates the last field from the pairs that appendAppParams adds.
		sb.append('&');
		AppUtils.appendAppParams(context, sb);
		request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
	}

	@Override
	protected Object parseResponse(JSONObject jsonPiece) throws JSONException {
		return UserProfile.fromJson(jsonPiece);
	}

	/**
	 * Returns 103 without posting when a session id is required but absent, and 888 if the post or
	 * the "r" lookup throws; the reply stays in result.
	 */
	public int getResultCode(){
		try{
			if(RequestSession.sSessionId == null && mAddSessionId){
				return 103;
			}
			result = request.post(getRequestURL(), true);
			return result.getInt("r");

		}catch (final Exception e) {
			e.printStackTrace();
			return 888;
		}
	}
	
	@Override
	protected String getRequestURL() {
		return ServerUrls.baseUrl + "sop";
	}

}
