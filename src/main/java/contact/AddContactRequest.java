package contact;

import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;

import java.net.URLEncoder;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

/**
 * Adds a user as a friend; the reply is the friend's profile with "pp" (points), "ts" and "jj",
 * the join time.
 */
public final class AddContactRequest extends ApiRequest {

    public AddContactRequest(final Context context, final String userId, final String myName) {
        this(context, userId, myName, false, false);
    }

    /** silent: the friend gets no notice; sameSex: the add may only go to the same gender. */
    public AddContactRequest(final Context context, final String userId, final String myName,
                             final boolean silent, final boolean sameSex) {
        super(true, true);
        request.putString("gt", "add_contact");
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("d=").append(userId).append("&n=").append(URLEncoder.encode(myName == null ? "" : myName, "UTF-8")).append('&');
            if (silent) {
                sb.append("sl=1&");
            }
            if (sameSex) {
                sb.append("ss=1&");
            }
            AppUtils.appendAppParams(context, sb);
            request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getRequestURL() {
        return ServerUrls.baseUrl + "sop";
    }
}
