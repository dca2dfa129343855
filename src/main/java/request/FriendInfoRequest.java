package request;

import android.app.Activity;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

/** Asks for a friend's record with the own account; the reply's "j" is when the two became friends. */
public final class FriendInfoRequest extends ApiRequest {

    public FriendInfoRequest(final Activity act, final String friendId) {
        super(true, true);
        request.putString("gt", "friend_info");
        final StringBuilder sb = new StringBuilder();
        sb.append("d=").append(friendId).append('&');
        AppUtils.appendAppParams(act, sb);
        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }

    @Override
    protected String getRequestURL() {
        return ServerUrls.baseUrl + "sop";
    }
}
