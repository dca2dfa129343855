/*
 * Sends a set of profile field changes. The constructor pairs field names with values by index,
 * URL-encoding each value but not its name. It then adds the app parameters and encrypts the query
 * into "ed". update runs the request synchronously; updateAsync checks connectivity and queues an
 * UpdateProfileRunnable on the shared executor.
 */
package app.chat.request;

import com.melrabex.chatroulette.request.EncryptedRequest;

import android.content.Context;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import util.StringUtils;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import callback.UpdateCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class UpdateProfileRequest extends ApiRequest {

    @Override
    protected final String getRequestURL() {
        final String base = ServerUrls.tempDir;
        return "https://cdn.example/app/aha/updateprofile";
    }


    private UpdateProfileRequest(final Context c, final List<String> fields, final List<String> vals) throws UnsupportedEncodingException {
        super(false,true);

        StringBuilder sb = StringUtils.newBuilder("s=");
        sb.append(RequestSession.sSessionId).append("&");

        int count = fields.size();

        // The size of fields sets the count. Names ["n","a"] with values ["Ann B","20"] give
        // n=Ann+B&a=20&. Extra values are ignored. Too few values throws
        // IndexOutOfBoundsException, and a null value throws too; both are caught in update.
        for(int i=0; i < count; i++) {
            sb.append(fields.get(i)).append("=").append(URLEncoder.encode(vals.get(i),"UTF-8")).append("&");
        }

        AppUtils.appendAppParams(c, sb);

        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));

    }
    public static void update(final Context c, final  List<String> fields, final List<String> vals, final UpdateCallback cb) {
        try {
            final UpdateProfileRequest fr = new UpdateProfileRequest(c, fields, vals);
            final int code = fr.getJSONResult();
            if (cb != null) {
                // Success passes null to cb; any other code passes the server response.
                if (code == 0) {
                    cb.onUpdate(code, null);
                } else {
                    cb.onUpdate(code, fr.response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void updateAsync(final Context context, final ArrayList<String> fields, final ArrayList<String> vals, final UpdateCallback cb) {
        // Without connectivity nothing is queued.
        if(!RequestSession.checkConnectivity(context, cb)) return;
        AccountSession.executor.execute(new UpdateProfileRunnable(context, fields, vals, cb));
    }
}
