/*
 * Submits a purchase to "sop" under "gt=subm". It sends the session id or "nullSessionId", the
 * purchase token's bytes as a decimal big integer, the package name run through ByteCodec.encode
 * and converted the same way, and the stored hiNo when non-empty. All of this, plus the app
 * parameters, is encrypted into one "ed" field.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import java.math.BigInteger;

import app.billing.AppUtils;
import app.billing.ByteCodec;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;
import util.StringUtils;

public final class SubmitRequest extends ApiRequest {

	public SubmitRequest(final Context context, final String purchaseToken, final String packageName){
		super(false, true);
		final StringBuilder sb = StringUtils.newBuilder("gt=subm&s=");
		sb.append(RequestSession.sSessionId != null ? RequestSession.sSessionId : "nullSessionId");
		sb.append("&k=").append(new BigInteger(purchaseToken.getBytes()).toString());
		byte[] buf = packageName.getBytes();
		sb.append("&u=").append(new BigInteger(ByteCodec.encode(buf.length, buf)).toString());
		sb.append('&');
		
		final String hiNo = SessionPrefs.getHiNo(context);
		if(hiNo != null && hiNo.length() > 0){
			sb.append("h=").append(hiNo).append("&");
		}
		AppUtils.appendAppParams(context, sb);
		request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
	}
	
	@Override
	protected String getRequestURL() {
		return ServerUrls.baseUrl + "sop";
	}
}
