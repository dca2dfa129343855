/*
 * Sends a chat message to "s". The constructor encodes the target id, URL-encoded text, message
 * id, "of=2", an optional attribute as "d2", and the app parameters into one encrypted "ed" field.
 * For reserved ids the text first passes through buildMessage, which can empty it; both
 * getJSONResult overrides then return 0 without posting.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;
import android.os.Build;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import live.alohanow.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class MessageRequest extends ApiRequest {

	/**
	 * Filled once from the filter_support_msg string array on first use, then kept for later
	 * messages.
	 */
	private static ArrayList<String> filterWords;
	private final String type;
	private final long messageId;
	/**
	 * Holds the text actually sent, so getJSONResult can tell that buildMessage dropped it; it
	 * stays "" if encoding throws.
	 */
	private String message = "";
	
	public MessageRequest(final Context context, final String bigNoteId, final String message, final String attribute, final long messageId){
		super(true, true);
		this.messageId = messageId;
		this.type = bigNoteId;
		try {
			String text = message;
			if(AppUtils.isReservedId(bigNoteId)){
				text = buildMessage(context, message);
			}
			this.message = text;
			final StringBuilder sb = new StringBuilder();
			sb.append("t").append("=").append(bigNoteId).append("&d=").append(URLEncoder.encode(text, "UTF-8")).append("&m=").append(messageId).append("&of=2&");
			if(attribute != null && attribute.length() > 0){
				sb.append("d2=").append(URLEncoder.encode(attribute, "UTF-8")).append('&');
			}
			AppUtils.appendAppParams(context, sb);
	        this.request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));  
		}catch (final UnsupportedEncodingException e) { // UTF-8 is always supported
		}
	}
	
	private static String buildMessage(final Context context, final String message){
		// Strips spaces, periods, commas, apostrophes and exclamation marks and lowercases, so
		// "Hi, there!" becomes "hithere" before it is compared with the list.
		final String filtered = message.replace(" ", "").replace(".", "").replace(",", "").replace("'","").replace("!","").toLowerCase();
		if(filterWords == null){
			filterWords = new ArrayList<>();
			for(String s: context.getResources().getStringArray(R.array.filter_support_msg)){
				filterWords.add(s);
			}
		}
		final int sz = filterWords.size();
		for(int i=0; i<sz;++i){
			// Only an exact match drops the message; returning "" makes getJSONResult skip the
			// post.
			if(filtered.equals( filterWords.get(i) )) {
				return "";
			}
		}
		
		String devInfo = "";
		try {
			final String m = Build.MANUFACTURER;
			final String d = Build.MODEL;
			// Avoids repeating the maker when the model already starts with it; otherwise maker
			// and model are joined by a space.
			if(d.startsWith(m)){
				devInfo = d;
			}else{
				devInfo = m + ' ' + d;
			}
		}catch (Exception e){
		}
		
		// The result is the original, unfiltered message followed by "_Android_", the SDK level, a
		// fixed tag, the version code, "_mod_" and the device string.
		final StringBuilder sb = new StringBuilder(message).append("_Android_");
		int sdk = 3;
		try{
			sdk = Build.VERSION.SDK_INT;
		} catch (NumberFormatException ignore) {

		}
		sb.append(sdk).append("_SayHi_").append(AppUtils.getVersionCode(context)).append("_mod_").append(devInfo);
		return sb.toString();
	}

	@Override
	protected String getRequestURL() {
		return ServerUrls.baseUrl + "s";
	}
	
	@Override
	public int getJSONResult(){
		if(AppUtils.isReservedId(type) && message.length() == 0){
			return 0;
		}
		return super.getJSONResult();
	}
	
	@Override
	public int getJSONResult(final int readTimeOut){
		if(AppUtils.isReservedId(type) && message.length() == 0){
			return 0;
		}
		return super.getJSONResult(readTimeOut);
	}
	
	@Override
	public long getMessageId(){
		return messageId;
	}
}
