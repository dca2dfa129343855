/*
 * Builds the init request posted to "apz" without requiring a session. It sends the session id or
 * the literal "nullSessionId", sk and ck as decimal big integers, and the stored hiNo as "h" when
 * it is non-empty.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import java.math.BigInteger;

import app.billing.ByteCodec;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;

public final class InitRequest extends ApiRequest {

	public InitRequest(Context context, String sk, String ck){
		super(false, false);
		request.putString("s", RequestSession.sSessionId != null ? RequestSession.sSessionId : "nullSessionId" );
		request.putInt(0, "type");
		// The bytes are read as one signed big-endian number, so a first byte of 0x80 or above
		// gives a negative value, and an empty sk throws NumberFormatException.
		request.putString("d", new BigInteger(sk.getBytes()).toString());
		byte[] buf = ck.getBytes();
		request.putString("u", new BigInteger(ByteCodec.encode(buf.length, buf)).toString());
		request.putInt(1, "PKG");
		request.putInt(1, "n");
		final String userId = SessionPrefs.getHiNo(context);
		if(userId != null && userId.length() > 0){
			request.putString("h", userId);
		}
	}

	@Override
	protected String getRequestURL() {
		return ServerUrls.baseUrl + "apz";
	}
	
	
}
