/*
 * Fetches a list of users, sorted or not and optionally from a timestamp, parses each entry into a
 * UserItem, and passes the result code and the list to the callback on the calling thread.
 */
package app.request;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;

import java.util.ArrayList;

import callback.UpdateCallback;

import model.UserItem;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserListRequest extends ApiRequest {

    public UserListRequest(boolean l, boolean callback) {
        super(l, callback);
    }

    public static void fetchUsers(final boolean sorted, final long timestamp, UpdateCallback callback) {
        try {
            // The sorted flag is sent as gt=1, and unsorted as gt=2.
            final int sortType = sorted ? 1 : 2;
            UserListRequest request = new UserListRequest(true, true);
            RoomDataManager.requireSession();
            request.request.putString("f", "l");
            request.request.putInt(sortType, "gt");
            // A zero or negative timestamp sends no "ts", so the request carries no starting time.
            if (timestamp > 0) {
                request.request.putLong(timestamp, "ts");
            }
            final int error = request.getJSONResult();
            ArrayList<UserItem> list = null;
            // The list stays null unless "r" is 0, whatever the result code; three entries in "d"
            // give a list of three UserItems.
            if (request.response.getInt("r") == 0) {
                final JSONArray data = request.response.getJSONArray("d");
                list = new ArrayList<>(data.length() + 1);
                for (int i = 0; i < data.length(); ++i) {
                    final JSONObject json = data.getJSONObject(i);
                    final UserItem item = new UserItem(json);
                    list.add(item);
                }
            }
            callback.onUpdate(error, list);
        } catch (Exception e) {
            // If the response cannot be read, the exception is printed and the callback is not
            // called.
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/g_h";
    }

}
