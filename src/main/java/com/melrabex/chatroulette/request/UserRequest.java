/*
 * Posts a "u_t" operation to "sop" with "type" 0, the URL-encoded auth token as "k" and the
 * URL-encoded language code as "lan"; if encoding throws, any fields not yet added are left out.
 */
package com.melrabex.chatroulette.request;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

import java.net.URLEncoder;

public final class UserRequest extends ApiRequest {

	public UserRequest(final String authToken) {
		super(true, true);
		this.request.putString("gt", "u_t");
		this.request.putInt(0, "type");
		try {
			this.request.putString("k", URLEncoder.encode(authToken, "UTF-8"));
			this.request.putString("lan", URLEncoder.encode(AppUtils.getLanguageCode(), "UTF-8"));
		}catch (final Exception e){
		}
	}
	
	@Override
	protected String getRequestURL() {
		return ServerUrls.baseUrl + "sop";
	}
}
