/*
 * Sends a "stamp" operation with op "sst" to "sop", carrying hiNo, the target id, the emoji and
 * the message id as plain fields. "pts"=1 is added only for groups and "of" is fixed at 2;
 * getMessageId returns the id passed in.
 */
package com.melrabex.chatroulette.request;

import app.chatutil.ServerUrls;

public final class StampRequest extends ApiRequest {

	private final long messageId;
	
	public StampRequest(final String bignoteId, final String hiNo, final String emoji, final long messageId, final boolean isGroup){
		super(true, true);
		this.messageId = messageId;
		this.request.putString("gt", "stamp");
		this.request.putString("op", "sst");
		this.request.putString("h", hiNo);
		this.request.putString("t", bignoteId);
		this.request.putString("d", emoji);
		this.request.putLong(messageId, "m");
		if(isGroup){
			this.request.putInt(1, "pts");
		}
		this.request.putInt(2, "of");
	}

	@Override
	protected String getRequestURL(){
		return ServerUrls.baseUrl + "sop";
	}
	
	@Override
	public long getMessageId(){
		return messageId;
	}
}
