/*
 * Runs on the UI thread after EmailSubmitTask gets a response: it shows a toast chosen by status,
 * then passes resultCode and the pair {email, status} to the listener's callback.
 */
package com.velbetro.sayhi.chatroom;

import app.billing.AppUtils;

import live.alohanow.R;

final class EmailSubmitResultTask implements Runnable {
	final EmailSubmitTask task;
	final int status, resultCode;

	EmailSubmitResultTask(EmailSubmitTask task, int status, int resultCode) {
		this.task = task;
		this.status=status;
		this.resultCode = resultCode;
	}

	@Override
	public void run() {
		try{
			
			final int status = this.status;
			EmailSubmitTask task = this.task;
			// Status 1 shows the redeem-succeeded message; any other status shows the request-sent
			// message.
			if(status == 1) {				
				AppUtils.showShortToast(R.string.show_redeem_succeed_time, task.listener.activity);
				
			} else {
				AppUtils.showShortToast(R.string.show_apply_request_sent, task.listener.activity);
			}
			task.listener.callback.onUpdate(resultCode, new Object[] {task.email, status});	
		} catch (Exception e) {e.fillInStackTrace();}
	}
}
