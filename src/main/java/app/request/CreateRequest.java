/*
 * Builds the parameters for creating a room; whoever calls getJSONResult sends it, as
 * CreateRoomTask does. Category, language, genre, the l flag and a timestamp are always set. Name,
 * tag and status message are each added only when non-empty.
 */
package app.request;

import android.text.TextUtils;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class CreateRequest extends ApiRequest {
    public CreateRequest(int genre, String category, String language, String name, String tag, String statusMessage) {
        super(true, true);
        RequestParams request = this.request;
        RoomDataManager.requireSession();
        request.putString("f", "l");
        this.request.putString("c", category);
        this.request.putString("lan", language);
        this.request.putInt(genre, "g");
        if (!TextUtils.isEmpty(name)) {
            // Free text is URL-encoded as UTF-8, so "a b" is sent as "a+b". UTF-8 is a charset
            // every Java platform must support, so this catch is not reached in practice; if it
            // were, it would only leave the field out.
            try {
                this.request.putString("n", URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(tag)) {
            try {
                this.request.putString("tag", URLEncoder.encode(tag, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(statusMessage)) {
            try {
                this.request.putString("sm", URLEncoder.encode(statusMessage, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        this.request.putLong(System.currentTimeMillis(), "ts");
    }

    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/create";
    }
}
