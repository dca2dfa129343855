package com.melrabex.chatroulette.request;

import app.chatutil.ServerUrls;

public final class DataRequest extends ApiRequest {

	public DataRequest(final String csId){
		// csId is sent unencoded under "d".
		super(true, true);
		this.request.putString("d", csId);
	}
	@Override
	protected String getRequestURL(){
		return androidx.core.content.a_2.g(new StringBuilder(), ServerUrls.baseUrl, "cdbn");
	}
}
