/*
 * Issues an asynchronous Graph API GET for the user's own path, using the current Facebook access
 * token and the caller's parameters. The response goes to a FacebookGraphCallback, together with
 * the caller's name, email and login callback.
 */
package live.alohanow;

import android.app.Activity;
import android.os.Bundle;

import app.chatutil.ResultCallback;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public final class FacebookGraphTask implements Runnable {
    public final ServerResponseCallback callback;
    public final String userId;
    public final Bundle params;
    public final Activity activity;
    public final String name;
    public final String email;
    public final ResultCallback loginCallback;

    public FacebookGraphTask(ServerResponseCallback cb, String uid, Bundle params, Activity a, String name, String email, ResultCallback lcb) { callback = cb; userId = uid; this.params = params; activity = a; this.name = name; this.email = email; loginCallback = lcb; }

    /**
     * ServerResponseCallback posts this to the UI thread.
     */
    @Override
    public final void run() {
        String id = this.userId;
        // For a user id "123" the path is "/123". The params bundle decides which fields come
        // back, and the callback reads link, gender, name, email and picture.
        final GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + id, this.params, HttpMethod.GET,
                new FacebookGraphCallback(callback, activity, name, id, email, loginCallback)
        );
        // executeAsync returns at once; the response arrives later in
        // FacebookGraphCallback.onCompleted.
        request.executeAsync();
    }
}
