/*
 * Handles the confirm button of a cash-out email dialog. The typed email is lowercased, trimmed
 * and checked, then stored on the CrystalCashoutActivity. A DispatchTask for the chosen price item
 * is then queued on AccountSession.executor, with a CashoutDialogListener for the result.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.api.DispatchTask;
import app.billing.AppUtils;
import app.effect.PriceItem;

import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;

import live.alohanow.R;

public final class CashoutEmailClickListener implements View.OnClickListener {

	public final CrystalCashoutActivity.CashoutViewHolder owner;
	public final AlertDialog dialog;
	public final PriceItem item;

	public CashoutEmailClickListener(CrystalCashoutActivity.CashoutViewHolder owner, AlertDialog dialog, PriceItem item) {
		this.owner = owner;
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		
		final CrystalCashoutActivity.CashoutViewHolder holder = owner;
		String email = ((EditText)dialog.findViewById(R.id.et)).getText().toString().toLowerCase().trim();
		
		// An empty field does nothing and leaves the dialog open; an invalid address shows a toast
		// and also keeps it open.
		if(email.length()>0) {
			if(!AppUtils.isValidEmail(email)) {
				AppUtils.showShortToast(R.string.error_invalid_email, 
						holder.activity);
				return;
			}
			// holder.activity must be a CrystalCashoutActivity or this cast throws; the request
			// below reads the email back from it.
			CrystalCashoutActivity.setPaypalEmail((CrystalCashoutActivity) holder.activity, email);
			final Activity activity = holder.activity;
			final PriceItem i=this.item;
			final String itemKey = i.key;
			final CashoutDialogListener listener = new CashoutDialogListener(holder, i);
			if(RequestSession.checkConnectivity(activity, listener))	{
	            AccountSession.executor.execute(new DispatchTask(activity, itemKey, CrystalCashoutActivity.getPaypalEmail((CrystalCashoutActivity) holder.activity), listener, 0));
			}
			// The dialog closes even when the connectivity check fails and no request is sent.
			try {
				dialog.dismiss();
			} catch(Exception e) {
			}
		}
	}
}
