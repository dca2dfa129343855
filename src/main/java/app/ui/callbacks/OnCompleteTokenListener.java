package app.ui.callbacks;

import com.google.android.gms.tasks.Task;

import live.alohanow.MainActivity;

import com.velbetro.sayhi.AccountSession;

import app.tasks.OnCompleteListener;

/**
 * Sends the task's result as a String token, only when task.p() is true.
 */
public final class OnCompleteTokenListener implements OnCompleteListener {
	private final MainActivity activity;

	public OnCompleteTokenListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Task task) {
		final MainActivity activity = this.activity;
		if(task.p()) {
			String token = (String) task.l();
			AccountSession.sendRequest(activity, token);
		}
	}
}
