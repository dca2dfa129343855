/*
 * Builds a signed action request to the "sop" endpoint carrying a gift id and a filter. The
 * request is stamped with the chat server's clock, and a key is derived from the shared key, the
 * session, that time and the gift id.
 */
package com.melrabex.chatroulette.request;

import app.billing.AppUtils;
import com.velbetro.sayhi.ChatManager;
import app.chatutil.ServerUrls;

public final class SignedActionRequest extends ApiRequest {
	
	public SignedActionRequest(final short filter, final int giftId) {
		super(true, true);
		request.putString("gt", "aap");
		final long now = ChatManager.getInstance()
				.getServerTimeMillis();
		final StringBuilder sb = new StringBuilder();
		
		// k is the MD5 hex of the key, session id, timestamp and gift id joined in that order. The
		// same timestamp is also sent as vts, so both values must come from the single now read
		// above.
		sb.append("vts=").append(now).append("&g=").append(giftId).append("&f=")
		.append(filter).append("&k=").append(AppUtils.md5Hex(EncryptedRequest.getKey()+RequestSession.sSessionId + now + giftId));
		
		request.putString("ed", sb.toString());
	}
	
	
	
	@Override
	protected String getRequestURL() {
		return ServerUrls.apiUrl+"sop";
	}

}
