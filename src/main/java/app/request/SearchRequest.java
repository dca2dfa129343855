/*
 * Searches rooms by category and language and pages through the results with a two-value cursor.
 * search sends a request on the calling thread and hands its code and the request itself to the
 * callback. The caller can then read getPageCursor and pass its result back to search to fetch the
 * next page.
 */
package app.request;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;

import callback.UpdateCallback;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchRequest extends ApiRequest {

    private SearchRequest(String category, String language, long[] long_int) {
        super(true, true);
        request.putString("f", "l");
        request.putString("c", category);
        request.putString("lan", language);
        // With a cursor, index 1 is sent as "gt" and index 0 as "ts", which is the layout
        // getPageCursor builds; without one, "gt" is 1 and no "ts" is sent.
        if (long_int != null) {
            request.putLong(long_int[1], "gt");
            request.putLong(long_int[0], "ts");
        }else {
            request.putInt(1, "gt");
        }
    }


    public static void search(String category, String language, long[] last_page, UpdateCallback callback) {

        try {
            RoomDataManager.requireSession();
            SearchRequest request = new SearchRequest(
                    category, language, last_page
            );
            final int entries = request.getJSONResult();
            callback.onUpdate(entries, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final long[] getPageCursor() throws JSONException {
        if (response.getInt("r") == 0) {
            final JSONArray data = response.getJSONArray("d");
            // An empty page gives no cursor, which ends paging.
            if (data.length() == 0) return null;
            // If the last entry has ts 1500 and the response gt is 3, the cursor is {1500, 3}.
            return new long[]{
                    data.getJSONObject(data.length() - 1).getLong("ts"),
                    response.getInt("gt")};
        }else {
            return null;
        }
    }


    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/search";
    }

}
