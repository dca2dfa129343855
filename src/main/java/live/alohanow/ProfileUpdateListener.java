/*
 * Final step of the Facebook login path, called by the gender dialog's confirm button with code 0
 * and the selected gender. It starts a background download of the profile picture when there is
 * one, then sends the registration through ChatManager as message type 2. The values come from two
 * sources: the name, id and email the login flow passed in, and the display name, link and email
 * parsed from the Graph response. Any nonzero code ends the flow silently.
 */
package live.alohanow;

import android.app.Activity;

import app.billing.AppUtils;
import app.billing.RegistrationStore;
import app.chatutil.ResultCallback;
import app.db.ExecutionTask;
import callback.UpdateCallback;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

public final class ProfileUpdateListener implements UpdateCallback {
    public final FacebookGraphCallback callback;
    public final String pictureUrl;
    public final Activity activity;
    public final String name;
    public final String userId;
    public final String email;
    public final ResultCallback loginCallback;
    public final String displayName;
    public final String link;
    public final String graphEmail;

    public ProfileUpdateListener(FacebookGraphCallback cb, String url, Activity a, String n, String uid, String e, ResultCallback lcb, String displayName, String link, String graphEmail) {
        callback = cb; pictureUrl = url; activity = a; name = n; userId = uid; email = e;
        loginCallback = lcb; this.displayName = displayName; this.link = link; this.graphEmail = graphEmail;
    }

    @Override public final void onUpdate(final int error, final Object result) {
        final FacebookGraphCallback outer = callback;
        final Activity activity = this.activity;
        final String name = this.name;
        final String id = this.userId;
        final String email = this.email;
        final ResultCallback loginCallback = this.loginCallback;
        final String fname = displayName;
        final String link = this.link;
        final String graphEmail = this.graphEmail;
        if (error != 0) {
            return;
        }
        final ServerResponseCallback outer2 = outer.callback;
        // The login activity is reached through FacebookGraphCallback, then
        // ServerResponseCallback, then its parent task.
        final FirstTimeLoginActivity loginActivity = outer2.parentTask.activity;
        final String url = pictureUrl;
        // load the profile picture in the background
        if (url != null && url.length() != 0) {
            // The download runs as ExecutionTask kind 9 on AccountSession's executor, not on the
            // calling thread.
            AccountSession.executor.execute(new ExecutionTask(9, loginActivity, url));
        }
        ChatManager.getInstance();
        // Argument order fixes the fields: the id is passed twice and the display name twice. The
        // result is unboxed as the chosen gender, and the invite code is read at send time.
        ChatManager.sendChatMessage(activity, 2,
                name,
                id, RegistrationStore.getRegistrationId(activity), email, loginCallback,
                fname, (int) result, outer2.parentTask.activity.inviteCode,
                link, id,
                fname, AppUtils.getLanguageCode(), graphEmail
        );
    }
}
