/*
 * Posts a "cntpmt" operation to "sop". The link goes URL-encoded as "f" only when it is non-empty
 * and starts with "http" or "market", ads adds "d"=0, "type" is always 0, "lan" is sent when
 * non-null, and a non-empty key goes URL-encoded as "k".
 */
package com.melrabex.chatroulette.request;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ReportRequest extends ApiRequest {

	public ReportRequest(String link, String key, boolean ads) throws UnsupportedEncodingException {
		super(true, true);
		request.putString("gt", "cntpmt");
		if ( link != null && link.length() > 0 && (link.startsWith("http") || link.startsWith("market")) ){
			request.putString("f", URLEncoder.encode(link, "UTF-8"));
		}
        if(ads) {
            request.putInt(0, "d");
        }
		request.putInt(0, "type");
		final String lan = AppUtils.getCountryCodeForLocale();
		if(lan != null){
            request.putString("lan", lan);
        }
		if (key != null && key.length() > 0) {
			request.putString("k", URLEncoder.encode(key, "UTF-8"));
		}
	}

	@Override
	protected String getRequestURL() {
		return ServerUrls.baseUrl + "sop";
	}
}
