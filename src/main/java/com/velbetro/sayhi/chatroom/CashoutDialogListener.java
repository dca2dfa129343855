/*
 * Turns the status code of a cash-out attempt into a toast on the holder's activity. 0 reports
 * success; 19235, 103 and 213 each show their own message; any other code asks the user to contact
 * support.
 */
package com.velbetro.sayhi.chatroom;

import app.billing.AppUtils;
import app.effect.PriceItem;
import callback.UpdateCallback;

import live.alohanow.R;

 final class CashoutDialogListener implements UpdateCallback {
	/**
	 * The holder supplies the activity used as the toast context and string source; the item is
	 * read only for code 213.
	 */
	final CrystalCashoutActivity.CashoutViewHolder val$holder;
	final PriceItem val$item;

	CashoutDialogListener(CrystalCashoutActivity.CashoutViewHolder holder, PriceItem item) {
		val$holder = holder;
		val$item = item;
	}

	@Override
	public void onUpdate(int status, Object o) {
		CrystalCashoutActivity.CashoutViewHolder cashoutViewHolder = val$holder;
		if(status==0){
			AppUtils.showShortToast(R.string.action_succeed, cashoutViewHolder.activity);
		}
		else if(status == 19235){
			AppUtils.showShortToast(R.string.error_network_not_available, cashoutViewHolder.activity);
		}
		else if(status == 103){
			AppUtils.showShortToast(R.string.error_not_connected, cashoutViewHolder.activity);
		}else if (status == 213) {
			// The item's crystal cost goes into the message, so a cost of 500 shows the
			// not-enough-crystals text with "500". Unlike the other cases, this one uses a long
			// toast.
			AppUtils.showLongToast(cashoutViewHolder.activity, cashoutViewHolder.activity.getString(R.string.show_error_crystals_not_enough, String.valueOf(val$item.crystalCost)));
		}
		else {
			AppUtils.showShortToast(R.string.contact_support, cashoutViewHolder.activity);
		}
	}
}
