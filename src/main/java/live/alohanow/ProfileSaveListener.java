/*
 * On code 0, sends a Google sign-in registration through ChatManager as message type 4. The
 * message combines the stored account values, the token info's given name, the integer result and
 * the login activity's invite code. The login callback is passed along with it.
 */
package live.alohanow;

import android.app.Activity;

import app.billing.AppUtils;
import app.billing.RegistrationStore;
import app.chatutil.ResultCallback;
import callback.UpdateCallback;

import com.velbetro.sayhi.ChatManager;

public final class ProfileSaveListener implements UpdateCallback {
    public final ProfileSaveTask.Listener listener;
    public final Activity activity;
    public final String userId;
    public final String name;
    public final String email;
    public final ResultCallback loginCallback;
    public final FirstTimeLoginActivity.GoogleIdTokenInfo tokenInfo;
    public final String token;

    public ProfileSaveListener(ProfileSaveTask.Listener listener,
                               Activity a, String r, String n, String e, ResultCallback cb,
                               FirstTimeLoginActivity.GoogleIdTokenInfo gti, String k) {
        this.listener = listener; activity = a; userId = r; name = n; email = e;
        loginCallback = cb; tokenInfo = gti; token = k;
    }

    @Override public final void onUpdate(final int id, final Object res) {
        final String userId = this.userId;
        final String name = this.name;
        final String email = this.email;
        final ResultCallback loginCallback = this.loginCallback;
        final String token = this.token;
        final ProfileSaveTask.Listener outer = this.listener;
        // Any nonzero code sends nothing, so the login callback is never handed on from here.
        if (id != 0) return;
        // The returned instance is not used; only the call itself happens before the static send.
        ChatManager.getInstance();
        final Activity a = this.activity;
        // Argument position decides each field: name is passed three times and the given name
        // twice, so reordering changes what the server receives.
        ChatManager.sendChatMessage(a, 4,
                userId,
                name,
                RegistrationStore.getRegistrationId(a), email, loginCallback,
                tokenInfo.givenName,
                (int) res, outer.this$0.activity.inviteCode, name, name,
                tokenInfo.givenName, AppUtils.getLanguageCode(),
                token);
    }
}
