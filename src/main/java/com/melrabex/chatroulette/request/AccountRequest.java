/*
 * Builds one of two account requests, and the mode set by the constructor decides which endpoint
 * getRequestURL returns. Mode 1, from the phone-number constructor, packs the user id, phone
 * number, an optional URL-encoded token and the server time into one encrypted "ed" field. Mode 0,
 * from the delete constructor, sends plain "gt", "h" and, only with a token, "d" and "lan".
 */
package com.melrabex.chatroulette.request;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import java.net.URLEncoder;

public final class AccountRequest extends ApiRequest {

	/**
	 * 0 gives the "sop" endpoint; any other value gives "setnn".
	 */
	public final int mode;
	
	public AccountRequest(String phoneNumber, String token){
		super(true, true);
		this.mode = 1;
		try {
			final StringBuilder sb = new StringBuilder();
			sb.append("h=").append(AccountSession.userId).append("&t=").append(phoneNumber);
			// A null or empty token leaves out the "&d=" pair entirely.
			if(token != null && token.length() > 0){
				sb.append("&d=").append(URLEncoder.encode(token, "UTF-8"));
			}
			// "vts" carries the server time from ChatManager.
			sb.append("&vts=");
			ChatManager.getInstance();
			sb.append(ChatManager.getServerTimeMillis());
            this.request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
		} catch (Exception ignore) {

		}
	}

	/**
	 * deleting account
	 * @param userId
	 * @param token
	 * @param mType
	 */
	public AccountRequest(String userId, String token, int mType){
		super(true, true);
		this.mode = 0;
		try{
			this.request.putString("gt", "delete_account");
			this.request.putString("h", userId);
			if(token != null && token.length() > 0){
				this.request.putString("d", URLEncoder.encode(token, "UTF-8"));
				String lan = AppUtils.getCountryCodeForLocale();
				// A null country code falls back to "EN", but "lan" is only sent when a token is
				// present.
				if(lan == null){
					lan = "EN";
				}
				this.request.putString("lan", lan);
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected String getRequestURL() {
		switch(mode){
		case 0:
			return ServerUrls.baseUrl.concat("sop");
		default:
			return ServerUrls.baseUrl.concat("setnn");
		}
	}
}
