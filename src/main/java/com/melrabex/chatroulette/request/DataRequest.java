/*
 * Sends the given csId as the plain field "d" to the "cdbn" endpoint, with no other fields added.
 */
package com.melrabex.chatroulette.request;

import app.chatutil.ServerUrls;

public final class DataRequest extends ApiRequest {

	public DataRequest(final String csId){
		super(true, true);
		this.request.putString("d", csId);
	}
	@Override
	protected String getRequestURL(){
		return ServerUrls.baseUrl + "cdbn";
	}
}
