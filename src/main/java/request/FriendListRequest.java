package request;

import com.melrabex.chatroulette.request.ApiRequest;

import app.chatutil.ServerUrls;

/**
 * The ids on the own likes lists (ChatManager.fetchList for LikesActivity): which 0 the likes
 * received, 1 the likes given, 2 both (received in "d", given in "k"), from offset on.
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
