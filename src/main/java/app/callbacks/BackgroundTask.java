package app.callbacks;

import android.content.Context;

import app.billing.RegistrationStore;

import com.melrabex.chatroulette.request.UserRequest;
import com.facebook.FacebookSdk;
import com.velbetro.sayhi.AccountSession;

import java.util.concurrent.ExecutorService;

import org.appspot.apprtc.PeerConnectionClient;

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
			// Action 0 goes to FacebookSdk and 1 to registration; every other value goes to
			// PeerConnectionClient.
			switch (action) {
				case 0:FacebookSdk.b(context,value);break;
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
				default:PeerConnectionClient.a(context, value); break;
			}
	}
}
