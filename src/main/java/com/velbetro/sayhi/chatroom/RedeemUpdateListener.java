/*
 * Applies a redeem result to the clicked history record: for code 0, obj is {String email, Integer
 * state}, which become the record's summary and count, with timestamp set to now, then the adapter
 * redraws.
 */
package com.velbetro.sayhi.chatroom;

import callback.UpdateCallback;

final class RedeemUpdateListener implements UpdateCallback {

	final HistoryRedeemClickListener clickListener;

	RedeemUpdateListener(HistoryRedeemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onUpdate(int sub, Object obj) {
		if(sub == 0) {
			try {
				Object[] data = (Object[])obj;
				String email = (String)data[0];
				int state = (Integer)data[1];
				clickListener.promptRecord.summary = email;
				// A count of 2 renders as not handled in HistoryAdapter; any other value renders
				// as handled.
				clickListener.promptRecord.count = state;
				clickListener.promptRecord.timestamp = System.currentTimeMillis();
				clickListener.adapter.notifyDataSetChanged();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
