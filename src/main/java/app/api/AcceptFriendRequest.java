/*
 * Builds an encrypted request that accepts a friend request, choosing its session and its
 * encryption by whether a regular session exists. The constructor writes a form body into a
 * builder, adds the shared app parameters, then stores the encrypted text under "ed". Any
 * exception while building is printed and swallowed, so construction never throws.
 */
package app.api;

import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;

import app.billing.AppUtils;

import java.net.URLEncoder;

import app.chatutil.ServerUrls;

public final class AcceptFriendRequest extends ApiRequest {
    public AcceptFriendRequest(Context context, String sessionId, String filter) {
        super(false, true);
        try {
            StringBuilder builder = new StringBuilder();
            String session = RequestSession.sSessionId;
            // With no regular session id, the temporary id fills "s" and the later branch switches
            // the encryption mode.
            final boolean invalid = session == null;
            if (invalid) {
                session = RequestSession.sTmpSessionId;
            }
            builder.append("s");
            builder.append("=");
            builder.append(session);
            builder.append("&");
            builder.append("d");
            builder.append("=");
            builder.append(URLEncoder.encode(sessionId, "UTF-8"));
            builder.append("&");
            builder.append("f");
            builder.append("=");
            // The filter is appended as given, without the URL encoding the id above gets.
            builder.append(filter);
            builder.append("&");
            builder.append("lt");
            builder.append("=0");
            builder.append("&");

            AppUtils.appendAppParams(context, builder);
            if (invalid) {
                // The temporary-session path uses encryptPayload and adds a putInt entry of 1 with
                // "A"; the regular path uses encryptParam alone.
                String payload = EncryptedRequest.encryptPayload(builder.toString());
                request.putString("ed", payload);
                request.putInt(1, "A");
            } else {
                request.putString("ed", EncryptedRequest.encryptParam(builder.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        String s = ServerUrls.tempDir;
        return "https://server.example/api/aha/accept";
    }
}
