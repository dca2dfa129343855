/*
 * Builds a form-encoded "ed" payload with the session id, language code and app parameters, and
 * posts it to the captcha endpoint. requestCaptcha runs the request on the calling thread and
 * passes the result to the callback.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import app.billing.AppUtils;
import callback.UpdateCallback;

public final class CaptchaRequest extends ApiRequest {
	
	private CaptchaRequest(Context context) {
		super(false, true);
		StringBuilder sb = new StringBuilder("s=").append(RequestSession.sSessionId)
				
				.append("&d=live.alohanow&lan=")
				.append(AppUtils.getLanguageCode()).append("&");
		
		AppUtils.appendAppParams(context,sb);
		
		request.putString("ed", sb.toString());
	}

	public static void requestCaptcha(final Context context,
			final UpdateCallback callback) {
		try {
			
			
			CaptchaRequest dr = new CaptchaRequest(context);
			int result = dr.getJSONResult();
			// The parsed response reaches the callback only on result 0; any other code sends
			// null, and an exception sends nothing.
			if (result == 0) {
				callback.onUpdate(result, dr.response);
			} else {
				callback.onUpdate(result, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getRequestURL() {
		return "https://rs.chat.example/aha/cap";
	}

}
