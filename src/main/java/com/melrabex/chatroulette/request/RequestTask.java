/*
 * Runs one SignedRequest off the calling thread and reports the code and response to the callback.
 * For gt 0 the code goes through AccountSession.handleResponseCode, and only when that returns
 * true are "pts" and "ts" applied and IntValue(2) posted to EventBus. For other gt values, a
 * nonzero code goes to the notifier, and a zero code applies "pts" and "ts" the same way.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.content.Context;

import app.billing.IntValue;
import callback.UpdateCallback;
import com.velbetro.sayhi.AccountSession;
import org.greenrobot.eventbus.EventBus;

public final class RequestTask implements Runnable {

	public final Context context;
	public final UpdateCallback runnable;	
	public final String hiNo;
	public final long messageId;
	public final String csId;
	public final int gt;
	
	public RequestTask(final Activity context, final String hiNo, final String csId, final int gt, final long messageId, final UpdateCallback runnable){
		this.context = context;
		this.hiNo = hiNo;
		this.csId = csId;
		this.gt = gt;
		this.messageId = messageId;
		this.runnable = runnable;
	}
	@Override
	public void run() {
		final Context context = this.context;
		final UpdateCallback runnable = this.runnable;
		final String hiNo = this.hiNo;
		final String csId = this.csId;
		final int gt = this.gt;
		final long messageId = this.messageId;
		// Set just before the callback, so an exception thrown by the callback itself does not
		// trigger a second call with -1.
		boolean delivered = false;
		try {
			final ApiRequest request = new SignedRequest(context, hiNo, csId, gt, messageId);
			final int errCode = request.getJSONResult();
			// Stays -1 when "pts" is absent or unreadable.
			int pts = -1;
			if(gt == 0){
				if( AccountSession.handleResponseCode(context, context.getContentResolver(), errCode, hiNo, messageId)){
					try {
						pts = request.response.getInt("pts");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// This getLong is unguarded, so a missing "ts" goes to the outer catch, which
					// reports the failure to runnable.
					AccountSession.updateServerTimeIfNewer(pts, request.response.getLong("ts"));
					
					EventBus.getDefault().post(new IntValue(2));
				}
				
			}else{
				if( errCode!=0 ){
					AccountSession.notifier.sendError(errCode, "");
				}else{
					try {
						pts = request.response.getInt("pts");
					}catch (Exception e) {
						e.printStackTrace();
					}
					try {
						AccountSession.updateServerTimeIfNewer(pts, request.response.getLong("ts"));
						EventBus.getDefault().post(new IntValue(2));
					}catch (Exception e) {
						e.printStackTrace();
						// On this branch a missing "ts" or a failed update returns without ever
						// calling runnable.
						return;
					}
				}
			}
			
			delivered = true;
			// Nonzero codes for gt other than 0 also reach this line after the notifier, so
			// runnable receives them too.
			runnable.onUpdate(errCode, request.response);
		} catch (Exception e) {
			e.printStackTrace();
			if(!delivered){
				runnable.onUpdate(-1, null);
			}
		}
		
	}
}
