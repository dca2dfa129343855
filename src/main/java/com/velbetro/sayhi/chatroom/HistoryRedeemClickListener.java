/*
 * Handles a click in a dialog for an exchange-history entry by opening a second dialog with an
 * email input field, prefilled with the record's summary. Its OK button passes the builder, the
 * activity, the record and a callback built on this listener to EmailConfirmListener; Cancel goes
 * to CancelClickListener.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;
import android.text.InputType;

import app.effect.PromptRecord;

import common.customview.CustomAlertBuilderEt;

import callback.UpdateCallback;

import live.alohanow.R;

final class HistoryRedeemClickListener implements DialogInterface.OnClickListener {
    final ShowExchangeHistoryActivity.HistoryAdapter adapter;
	final PromptRecord promptRecord;
	HistoryRedeemClickListener(final ShowExchangeHistoryActivity.HistoryAdapter adapter, final PromptRecord pr) {
	    this.adapter = adapter;
		promptRecord = pr;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	    // The cast needs the adapter's activity to be a ShowExchangeHistoryActivity, or it throws
	    // ClassCastException.
	    ShowExchangeHistoryActivity activity = (ShowExchangeHistoryActivity)adapter.activity;
		final UpdateCallback callback = new RedeemUpdateListener(this);
		final CustomAlertBuilderEt alertBuilder = new CustomAlertBuilderEt(activity, 
				1, activity.getString(R.string.email));
		alertBuilder.setTitle(R.string.show_redeem_email_title);
		// Replaces the constructor's input type 1 (plain text), adding the email variation and no
		// suggestions.
		alertBuilder.mMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		alertBuilder.mMessage.setText(promptRecord.summary);
		alertBuilder.setPositiveButton(R.string.ok, 
		new EmailConfirmListener(alertBuilder, activity, promptRecord, callback)
				)
		.setNegativeButton(R.string.cancel, new CancelClickListener());
		alertBuilder.show();
	}
}
