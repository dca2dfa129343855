/*
 * Builds a request naming the partner, message id, conversation id and gt. A logged-in user sends
 * these with the main session id as the encrypted "ed" field. Otherwise the temporary session id
 * is used, the whole string becomes an encrypted payload, and "A"=1 is added.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import com.velbetro.sayhi.AccountSession;

public final class SignedRequest extends ApiRequest {

	public final long messageId;
	
	public SignedRequest(Context context, String convId, String csId, int gt, long messageId) {
		super(false, true);
		this.messageId = messageId;
		// The partner id is whatever follows the first underscore, so "g_12345" gives "12345";
		// without an underscore, csId is used whole.
		final int start = csId.indexOf('_');
		final String partnerHino = start > -1 ? csId.substring(start+1) : csId;
		final StringBuilder sb = new StringBuilder();
		final boolean loggedIn = AccountSession.isLoggedIn();
		sb.append("s=");
		sb.append(loggedIn?RequestSession.sSessionId:RequestSession.sTmpSessionId).append("&d=").append(partnerHino).append("&m=");
		sb.append(messageId)
		.append("&t=").append(convId)
		.append("&gt=").append(gt)
		.append('&');
		AppUtils.appendAppParams(context, sb);
		if(loggedIn) {
			this.request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
		}else{
			this.request.setPayload(EncryptedRequest.encryptPayload(sb.toString()));
			request.putInt(1, "A");
		}
	}

	@Override
	protected String getRequestURL() {
		return ServerUrls.baseUrl + "chat.example/sg";
	}

	@Override
	public long getMessageId() {
		return messageId;
	}
}
