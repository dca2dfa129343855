package app.callbacks;

import android.content.Context;

import app.billing.RegistrationStore;

import com.melrabex.chatroulette.request.UserRequest;
import com.velbetro.sayhi.AccountSession;

import java.util.concurrent.ExecutorService;

/** Runs the action selected by {@code action} with the given context and value. */
public final class BackgroundTask implements Runnable {

	public final int action;
	public final String value;
	public final Context context;


	public BackgroundTask(int action,Context ctx, String v) {
		this.action = action;
		this.value = v;
		this.context=ctx;
	}public BackgroundTask(Context ctx, String v) {
		this.action = 0;
		this.context=ctx;
		this.value = v;
	}

	@Override
    public final void run() {
			// Action 1 registers the push token with the server; the app queues no other action.
			switch (action) {
				case 1:
					final ExecutorService es = AccountSession.executor;
					try {
						// The id is saved only when the request result is 0; any exception is
						// printed and swallowed.
						if (new UserRequest(value).getJSONResult() == 0) {
							RegistrationStore.saveRegistrationId(context, value);
						}} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
	}
}
