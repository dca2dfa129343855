/*
 * Positive-button handler of an email prompt: it reads the text from the builder's mMessage,
 * checks it, and hands it with this listener to EmailSubmitTask on AccountSession.executor. That
 * task and its result task read activity, exchange and callback back from these fields.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;

import app.billing.AppUtils;
import app.effect.PromptRecord;

import com.velbetro.sayhi.AccountSession;

import common.customview.CustomAlertBuilderEt;

import callback.UpdateCallback;

import live.alohanow.R;

final class EmailConfirmListener implements DialogInterface.OnClickListener {

	final UpdateCallback callback;
	final Activity activity;
	final PromptRecord exchange;

	EmailConfirmListener(CustomAlertBuilderEt alertBuilder, ShowExchangeHistoryActivity activity,PromptRecord exchange,	UpdateCallback callback) {
		this.alertBuilder = alertBuilder;
		this.activity = activity;
		this.exchange = exchange;
		this.callback = callback;

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		String email = alertBuilder.mMessage.getText().toString().replace(" ", "");
		if(!AppUtils.isValidEmail(email )){
			AppUtils.showShortToast(R.string.error_invalid_email,activity);
			return;
		}
		AccountSession.executor.execute(new EmailSubmitTask(this, email));
	}

	final CustomAlertBuilderEt alertBuilder;

}
