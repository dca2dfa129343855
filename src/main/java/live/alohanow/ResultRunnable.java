/*
 * Turns a failed username-update result code into feedback on the given activity. It shows a
 * duplicate-name toast, or adopts a server-supplied name and closes the screen, or shows a generic
 * error toast with the code.
 */
package live.alohanow;

import android.app.Activity;

import com.velbetro.sayhi.AccountSession;
import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import org.json.JSONObject;

final class ResultRunnable implements Runnable {
    final int code;
    final Activity activity;
    final Object result;
    /**
     * Takes the username screen but stores it as a plain Activity, which is all the toast and
     * finish helpers need.
     */
    ResultRunnable(int code, SetMyUsernameActivity c, Object res) {
        this.code = code;
        activity = c;
        result = res;
    }
    @Override
    public final void run() {
        int code = this.code;
        Activity c = activity;
        try {
            // 167: name already taken; 168: server returns the name to use in "d"
            if (code == 167) {
                AppUtils.showShortToast(R.string.error_duplicate_username, c);
            } else if (code == 168) {
                // Code 168 with any other result type does nothing, and the screen stays open.
                if (result instanceof JSONObject) {
                    AccountSession.statusMessage = ((JSONObject)result).getString("d");
                    ActivityNavigator.finishWithTransition(c, false);
                }
            } else {
                AppUtils.showLongToast(c, "ERROR:" + code);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
