/*
 * Receives the server's answer to the Facebook login and branches on its code. On 0 it saves the
 * login info with type 2, then finishes the login activity with RESULT_OK and the "live.aha.dt"
 * extra. On 160 it keeps the access token and id in the "tmzp" preferences before posting a
 * FacebookGraphTask. Any other code ends in a toast. Both UI steps go through runOnUiThread, so
 * setResult, finish and the Graph request run on the UI thread whatever thread delivers the
 * result.
 */
package live.alohanow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.billing.AppUtils;
import app.chatutil.ResultCallback;
import app.chatutil.SessionPrefs;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

// Handles the Facebook login result; on 160 the profile is fetched from the Graph API first.
final class ServerResponseCallback implements ResultCallback {
    /**
     * token is the id that the 160 branch stores under "fid"; on success it is saved as the first
     * credential, with firstName as the second.
     */
    final FacebookLoginCallback parentTask; final Activity activity; final String token;
    final String firstName; final String accessToken;
    ServerResponseCallback(FacebookLoginCallback outerref,
            FirstTimeLoginActivity a, String r, String f1, String at) { parentTask = outerref; activity = a; token = r; firstName = f1; accessToken = at; }

    @Override public final void onResult(final int loginResult, final String key) {
        // Runs first for every result code, before any branch looks at it.
        ChatHelper.refreshIfAlive(activity);
        if (loginResult == 0) {
            final String email = token;
            final String firstName = this.firstName;
            ChatManager.getInstance();
            // Type 2 marks a Facebook login in the saved session, as ProfileSaveTask saves type 4
            // for Google.
            SessionPrefs.saveLoginInfo(activity, 2,
                    email, firstName, AccountSession.gender, key);
            final Intent data = new Intent();
            data.putExtra("live.aha.dt", true);
            // Posted through the parent task's activity, but the Runnable acts on this callback's
            // own activity field.
            parentTask.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            });
        } else if (loginResult == 160) {
            // store access token and facebook id
            activity.getSharedPreferences("tmzp", Context.MODE_PRIVATE)
                    .edit().putString("at", accessToken).apply();
            // A separate edit and apply per key; both land in the same "tmzp" file.
            activity.getSharedPreferences("tmzp", Context.MODE_PRIVATE)
                    .edit().putString("fid", token).apply();
            // Asks for id, name, link, email and a square 480 by 480 picture.
            final Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,link,email,picture.type(square)" +
                    ".width(480).height(480)");
            final String uid = token;
            final String nm = firstName;
            final String r = accessToken;
            // The Graph task gets the id, request fields, activity, first name and access token,
            // and this callback twice.
            parentTask.activity.runOnUiThread(new FacebookGraphTask(this, uid, parameters, activity, nm, r, this));
        } else {
            // Shows the raw code, for example "facebook login failed:5", and leaves the activity
            // open.
            AppUtils.showLongToast(parentTask.activity, "facebook login failed:" + loginResult);
        }
    }
}
