/*
 * Runs on a background executor: sends the email with the record's name in a SessionCheckRequest
 * and, on result 0, posts the response's "st" value to the UI thread through
 * EmailSubmitResultTask.
 */
package com.velbetro.sayhi.chatroom;

import app.api.SessionCheckRequest;
import app.billing.AppUtils;

final class EmailSubmitTask implements Runnable{

	final EmailConfirmListener listener;
	final String email;

	EmailSubmitTask(final EmailConfirmListener listener, final String email) {
		this.listener = listener;
		this.email = email;
	}

	@Override
	public void run() {
		try {
			SessionCheckRequest request = new SessionCheckRequest(email, 
					listener.exchange.name
					);
			final int res = request.getJSONResult();
			// A nonzero result such as 3 only shows the toast "ERROR:3"; a missing "st" throws and
			// is just printed.
			if(res==0) {
				int st = request.response.getInt("st");
				listener.activity.runOnUiThread(new EmailSubmitResultTask(this,st, res));			
			} else {
				AppUtils.showShortToast(listener.activity, "ERROR:"+res);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
