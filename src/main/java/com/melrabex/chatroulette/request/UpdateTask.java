/*
 * Submits a purchase through SubmitRequest in the background and reports the result code to the
 * callback. On code 0 it copies "ut" into AccountSession.userFlags and "vip" into the VIP expiry,
 * each only when present. Any exception reports 159 instead.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import app.billing.PurchaseResultCallback;
import callback.UpdateCallback;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

public final class UpdateTask implements Runnable {

	public final Context mCon;
	public final UpdateCallback callback;	
	public final String token;
	public final String auth;
	
	/**
	 * The PurchaseResultCallback is stored as an UpdateCallback; token becomes the purchase token
	 * and auth the package name.
	 */
	public UpdateTask(final Context con, final String token, final String auth, final PurchaseResultCallback callback){
		this.mCon = con;
		this.token = token;
		this.auth = auth;
		this.callback = callback;
	}
	@Override
	public void run() {
		final Context context = mCon;
		final UpdateCallback runnable = callback;
		final String purchaseToken = token;
		final String packageName = auth;
		try {
			final ApiRequest request = new SubmitRequest(context, purchaseToken, packageName);
			final int errCode = request.getJSONResult();
			if (errCode == 0) {
				if (request.response.has("ut")) {
					// The optLong default keeps the old value when the field is present but not a
					// number.
					AccountSession.userFlags = request.response.optLong("ut", AccountSession.userFlags);
				}

				if (request.response.has("vip")) {
					// update vip time
					ChatHelper.setVipExpire(context,request.response.optLong("vip", ChatHelper.getVipExpire()));
				}
			}
			// Nonzero codes also reach the callback, always with null data.
			runnable.onUpdate(errCode, null);

		} catch (final Exception e) {
			e.printStackTrace();
			runnable.onUpdate(159, null);
		}
	}
}
