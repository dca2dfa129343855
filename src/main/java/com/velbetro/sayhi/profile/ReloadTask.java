/*
 * Runs on the UI thread after a successful page load: clears the loading flag, refreshes the whole
 * grid from the shared cache and hides the empty view if shown, swallowing any exception.
 */
package com.velbetro.sayhi.profile;

import android.view.View;

final class ReloadTask implements Runnable {
    final GiftUpdateListener listener;

    ReloadTask(GiftUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
    	try {
				listener.activity.loading=false;
				listener.activity.getAdapter().notifyDataSetChanged(); //notify adapter
		if(listener.activity.getEmptyView().getVisibility() == View.VISIBLE) {
					//change the visibility of empty view 
					listener.activity.getEmptyView().setVisibility(View.GONE);
		}
    	}catch(Exception e) {}
    }
}
