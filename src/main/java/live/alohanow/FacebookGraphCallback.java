/*
 * Parses the Facebook Graph response for the login user: profile link, gender, name, email and
 * picture URL. It then posts the gender dialog to the login activity's UI thread, with a
 * ProfileUpdateListener holding both the values passed in and those just parsed. Any JSON error,
 * including a missing name, is printed and ends the flow with no dialog.
 */
package live.alohanow;

import android.app.Activity;

import app.chatutil.ResultCallback;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

final class FacebookGraphCallback implements GraphRequest.Callback {
    final ServerResponseCallback callback; final Activity activity; final String name;
    final String userId; final String email; final ResultCallback loginCallback;
    FacebookGraphCallback(ServerResponseCallback outerref, Activity a,
            String n, String uid, String e, ResultCallback cb) {
        callback = outerref; activity = a; name = n;
        userId = uid; email = e; loginCallback = cb;
    }

    @Override
    public final void onCompleted(final GraphResponse response) {
        final ServerResponseCallback outer = this.callback;
        try {
            final JSONObject json = response.getJSONObject();
            // A missing link becomes an empty string, not null.
            final String link = json.has("link") ? json.getString("link") : "";
            // 0 male, 1 other, 3 not given
            int gender = 3;
            if (json.has("gender")) {
                String g = json.getString("gender");
                // Any gender value other than "male", for example "female", maps to 1.
                gender = g.equals("male") ? 0 : 1;
            }
            String name = json.getString("name");
            String email = json.has("email") ? json.getString("email") : null;
            String url = "";
            if (json.has("picture")) {
                final JSONObject p = json.getJSONObject("picture").getJSONObject("data");
                // A silhouette is the default placeholder picture, so the URL stays empty and
                // ProfileUpdateListener then skips the download.
                final boolean slo = p.getBoolean("is_silhouette");
                url = slo ? "" : p.getString("url");
            }
            final FirstTimeLoginActivity loginActivity = outer.parentTask.activity;
            // Two names and two emails travel on: the ones the caller passed in and the ones
            // parsed here from the Graph response.
            final ProfileUpdateListener listener = new ProfileUpdateListener(this, url,
                    this.activity, this.name, this.userId,
                    this.email, this.loginCallback, name, link, email);
            // A gender of 3 makes the dialog hide its confirm button.
            loginActivity.runOnUiThread(new GenderDialogTask(loginActivity, gender, listener));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
