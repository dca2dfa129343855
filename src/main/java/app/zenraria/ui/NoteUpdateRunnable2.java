/*
 * Parses a chat message's JSON, sets its key vn to 1, and writes the result into the note column
 * of the ChatContract row whose _id equals the message id. The write goes through the
 * ContentResolver on whichever thread runs this.
 */
package app.zenraria.ui;

import android.content.ContentValues;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import provider.ChatContract;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class NoteUpdateRunnable2 implements Runnable {
    public final ZenraRiaFragment.ChatMessage message;
    public final Context context;

    public NoteUpdateRunnable2(FragmentActivity fragmentActivity, ZenraRiaFragment.ChatMessage chatMessage) {
        this.message = chatMessage;
        this.context = fragmentActivity;
    }

    @Override
    public final void run() {
        ZenraRiaFragment.ChatMessage chatMessage = this.message;
        Context context = this.context;
        int i = ZenraRiaFragment.NO_OP_FLAG;
        try {
            // Malformed json throws JSONException, and the catch prints the stack trace and skips
            // the update.
            JSONObject jSONObject = new JSONObject(chatMessage.json);
            // put overwrites any earlier vn, so running this twice stores the same note.
            jSONObject.put("vn", 1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("note", jSONObject.toString());
            // The id is passed as a selection argument, and the returned row count is ignored, so
            // an id with no matching row changes nothing.
            context.getContentResolver().update(ChatContract.CONTENT_URI, contentValues, "_id=?", new String[]{String.valueOf(chatMessage.id)});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
