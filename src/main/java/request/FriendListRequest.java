package request;

import com.melrabex.chatroulette.request.ApiRequest;

import app.chatutil.ServerUrls;

/**
 * The ids of the own friends by presence: which 0 offline, 1 online, 2 both (offline in "d",
 * online in "k"), from offset on.
 */
public final class FriendListRequest extends ApiRequest {

    public FriendListRequest(final int which, final int offset) {
        super(true, true);
        request.putString("gt", "friend_list");
        request.putInt(which, "t");
        request.putInt(offset, "of");
    }

    @Override
    protected String getRequestURL() {
        return ServerUrls.baseUrl + "sop";
    }
}
