/*
 * Fetches the room list for a room key and parses it. The constructor builds the parameters and
 * adds an of value only for a positive version. After the request has run, parseRooms turns the
 * response into (h, [exp, ts]) pairs.
 */
package app.request;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.Pair2;

public final class ChatroomListRequest extends ApiRequest {
    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/cr";
    }

    public ChatroomListRequest(String roomId, int version) {
        super(true, true);
        RequestParams request = this.request;
        RoomDataManager.requireSession();
        request.putString("f", "l");
        this.request.putString("k", roomId);
        if (version > 0) {
            this.request.putInt(version, "of");
        }
        this.request.putLong(System.currentTimeMillis(), "ts");
    }

    public final ArrayList<Pair2<String, long[]>> parseRooms() throws JSONException {
        // A non-zero r returns null rather than an empty list. A missing key or a value of the
        // wrong type throws JSONException.
        int result = this.response.getInt("r");
        if (result != 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        JSONArray arrayJsonData = this.response.getJSONArray("d");
        int size = arrayJsonData.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonElement = arrayJsonData.getJSONObject(i);
            // For example, d = [{h:"x", exp:5, ts:7}] gives one pair ("x", [5, 7]); exp is always
            // at index 0 and ts at index 1.
            arrayList.add(new Pair2(jsonElement.getString("h"), new long[]{
                    jsonElement.getLong("exp"),
                    jsonElement.getLong("ts")
            }));
        }
        return arrayList;
    }
}
