/*
 * Handles the end of an ApiRequest for one chat. Code 555 sets the user's status in that chat to 4
 * through ChatHelper, then reports the response's "d" value through AccountSession.notifier. Any
 * other code goes to AccountSession.handleResult with the chat name and id.
 */
package com.velbetro.sayhi;

import app.chatutil.ResultCallback;
import com.melrabex.chatroulette.request.ApiRequest;

final class RequestCallback implements ResultCallback {
	final AccountSession owner;
	final ApiRequest request;
	final String chatName;
	final long chatId;

	RequestCallback(final AccountSession owner, final ApiRequest request, final String chatName, final long chatId) {
		this.owner = owner;
		this.request = request;
		this.chatName = chatName;
		this.chatId = chatId;
	}

	@Override
	public void onResult(int requestCode, String msg) {
		final ApiRequest apiRequest = this.request;
		// The outcome comes from the request's JSON result; the requestCode and msg arguments are
		// never read.
		int result = apiRequest.getJSONResult();
		final long chatId = this.chatId;
		String chatName = this.chatName;

		if (result == 555) {
			try {
				ChatHelper.setMyselfStatus(AccountSession.getResolver(owner), chatName,
						(short) 4, chatId);

				long loginTime = apiRequest.response.getLong("d");
				AccountSession.notifier.sendError(
						result, "" + loginTime);
			} catch (Exception e) {
				// If the status update or the read of "d" throws, the error is only printed and no
				// notification is sent.
				e.printStackTrace();
			}
		} else {
			AccountSession.handleResult(owner, result, chatName, chatId);
		}
	}


}
