/*
 * Completion listener for a Play services Task<String> that hands the resulting token to
 * AccountSession.sendRequest with the held MainActivity.
 */
package app.ui.callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import live.alohanow.MainActivity;

import com.velbetro.sayhi.AccountSession;

/**
 * Sends the task's result as a String token, only when the task succeeded.
 */
public final class OnCompleteTokenListener implements OnCompleteListener<String> {
	private final MainActivity activity;

	public OnCompleteTokenListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Task<String> task) {
		final MainActivity activity = this.activity;
		// Failed and cancelled tasks both report isSuccessful false and are dropped silently, with
		// no retry or message.
		if(task.isSuccessful()) {
			String token = task.getResult();
			AccountSession.sendRequest(activity, token);
		}
	}
}
