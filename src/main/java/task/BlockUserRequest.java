package task;

import app.chatutil.ServerUrls;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

/**
 * Api call: block (or unblock) one user for the signed-in account. Plain gt, the rest in the
 * encrypted "ed" like the other "sop" calls.
 */
final class BlockUserRequest extends ApiRequest {

    BlockUserRequest(String userId, boolean block) {
        super(true, true);
        request.putString("gt", block ? "block" : "unblock");
        final StringBuilder sb = new StringBuilder();
        sb.append("h=").append(AccountSession.userId)
                .append("&d=").append(userId)
                .append("&vts=").append(ChatManager.getServerTimeMillis());
        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }

    @Override
    protected String getRequestURL() {
        return ServerUrls.apiUrl + "sop";
    }
}
