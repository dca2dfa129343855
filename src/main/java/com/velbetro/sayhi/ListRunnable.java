/*
 * Carries one of three deferred jobs chosen by selector, with two untyped arguments that are cast
 * when run. Case 0 inserts a rate item at the top of RateListActivity's shared list and tells its
 * adapter to redraw. Case 1 launches a plugin into the chat screen's animation container and hides
 * the input panel if it is showing. Any other value sorts a message list by
 * ChatSocketManager.messageOrder and hands it to the session's message sender.
 */
package com.velbetro.sayhi;

import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import live.alohanow.R;

/**
 * arg types depend on selector: 0 takes an UpdateListener and a RateItem, 1 takes a ChatActivity
 * and a plugin id, and any other value takes a AccountSession and a message list.
 */
public final class ListRunnable implements Runnable {
	public final Object arg1;
    public final Object arg2;
	public final int selector;

	public ListRunnable(int i, Object object, Object object2) {
		this.selector = i;
		this.arg1 = object;
        this.arg2 = object2;
	}

	@Override
	public final void run() {
        int selector = this.selector;
        Object arg2 = this.arg2;
        Object arg1 = this.arg1;
        switch (selector) {
            case 0: {
                RateListActivity.UpdateListener listener = (RateListActivity.UpdateListener) arg1;
                RateListActivity.RateItem item = (RateListActivity.RateItem) arg2;
                // Inserting at index 0 before notifyDataSetChanged shows the newest rating first.
                RateListActivity.getItems().add(0, item);
                final RateListActivity act = listener.getActivity();
                RateListActivity.getAdapter(act).notifyDataSetChanged();
                break;
            }
            case 1: {
                ChatActivity chatActivity = (ChatActivity) arg1;
                String pluginId = (String) arg2;
                try {
                    // If launching throws, the exception is printed and the panel is left as it
                    // was.
                    ChatHelper.launchPlugin(chatActivity, (ViewGroup) chatActivity.findViewById(R.id.anim_container), pluginId);
                    if (chatActivity.chatBar.inputHelper.isPanelVisible()) {
                        chatActivity.chatBar.inputHelper.hidePanel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                AccountSession svc = (AccountSession) arg1;
                List myLinkedMessages = (List) arg2;
                ExecutorService executor = AccountSession.executor;
                try {
                    // Sorts in place, so the caller's list is reordered too and processMessages
                    // receives it in messageOrder.
                    Collections.sort(myLinkedMessages, ChatSocketManager.messageOrder);
                    svc.messageSender.processMessages(myLinkedMessages);
                } catch (Exception e) {
                    myLinkedMessages.size();
                    e.printStackTrace();
                }
            }
        }
	}
}
