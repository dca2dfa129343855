/*
 * Sends the name and intro in an AccountRequest on a worker thread and passes the server code to
 * the callback with a null message. Any exception, from the request or from the callback, is
 * printed, and then the callback is called again with 195. A throw from that second call is
 * dropped.
 */
package app.chatutil;

import android.app.Activity;
import android.content.Context;

import app.effect.UserProfile;

import com.melrabex.chatroulette.request.AccountRequest;

public final class RequestTask implements Runnable {
    public final String name;
    public final String intro;
    public final boolean saveLocal;
    public final Context context;
    public final ResultCallback callback;

    public RequestTask(Activity activity, ResultCallback resultCallback, String name, String intro) {
        this.name = name;
        this.intro = intro;
        this.saveLocal = false;
        this.context = activity;
        this.callback = resultCallback;
    }

    @Override
    public void run() {

        final int code;
        final String name = this.name;
        final String intro = this.intro;
        final boolean saveLocal = this.saveLocal;
        final Context context = this.context;
        final ResultCallback callback = this.callback;

        try {
            code = new AccountRequest(name, intro).getJSONResult();
            if(saveLocal) {
                if (code == 0) {
                    UserProfile.saveLocalName(context, name, intro);
                }
            }

            callback.onResult(code, null);
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                // 195 is what the callback receives when no server code was obtained or the first
                // callback call threw.
                callback.onResult(195, null);
            } catch (Exception e1) {
                // eat up
            }
        }
    }
}
