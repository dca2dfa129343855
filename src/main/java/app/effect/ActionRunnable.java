/*
 * Packages a deferred call to one of two static helpers so it can be handed to anything that takes
 * a Runnable. The constructor chosen sets a code that run() switches on, and the shared fields
 * carry that call's arguments.
 */
package app.effect;

import android.app.Activity;

import app.chatutil.ResultCallback;

import app.social.ui.ChatAdapter;

import com.velbetro.sayhi.ChatManager;

public final class ActionRunnable implements Runnable {
    public final Object target;
    public final Activity activity;
    public final Object listener;
    public final String text;
    /**
     * 0 routes run() to PromptCard.verifyLink and 1 to ChatManager.fetchFriendInfo; target and
     * listener are cast to the types that match this code.
     */
    public final int action;

    public ActionRunnable(PromptCard that, Activity activity, String nickname,
			ChatAdapter ca) {
    	action = 0;
    	target = that;
		this.activity = activity;
		text = nickname;
		listener = ca;
    }
	public ActionRunnable(ChatManager that, Activity activity,
			ResultCallback ru, String uuid) {
		action = 1;
    	target = that;
		this.activity = activity;
		listener = ru;
		text = uuid;		
	}
	@Override
	public void run() {
		switch(action){
		case 0:
			final PromptCard p = (PromptCard) target;
			PromptCard.verifyLink(p, activity, text, (ChatAdapter) listener);
			break;
		case 1:
			final ChatManager m = (ChatManager) target;
			ChatManager.fetchFriendInfo(m, activity, (ResultCallback) listener, text);
		}
	}
}
