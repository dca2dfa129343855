/*
 * Rewrites the JSON note of one chat row. It reads the note column of the row whose _id equals
 * rowId, sets keys k and n to key and name, and writes the note back with myself set to 2. A
 * missing row or a note that does not parse as JSON leaves the row unchanged.
 */
package app.zenraria.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import provider.ChatContract;

public final class NoteUpdateRunnable implements Runnable {
    public final Context context;
    public final long rowId;
    public final String key;
    public final String name;

    /**
     * The argument order differs from the field order: key comes before rowId.
     */
    public NoteUpdateRunnable(Context context, String key, long rowId, String name) {
        this.context = context;
        this.rowId = rowId;
        this.key = key;
        this.name = name;
    }

    @Override
    public final void run() {
        Cursor cursor = this.context.getContentResolver().query(ChatContract.CONTENT_URI, null, "_id=?", new String[]{
                String.valueOf(this.rowId)
        }, null);
        if (cursor != null) {
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                String string = cursor.getString(cursor.getColumnIndex("note"));
                try {
                    // Example: note {"a":1} with key "x" and name "Bo" becomes
                    // {"a":1,"k":"x","n":"Bo"}; any existing k and n values are overwritten.
                    JSONObject jSONObject = new JSONObject(string);
                    jSONObject.put("k", (Object)this.key);
                    jSONObject.put("n", (Object)this.name);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("note", jSONObject.toString());
                    contentValues.put("myself", Short.valueOf((short)2));
                    this.context.getContentResolver().update(ChatContract.CONTENT_URI, contentValues, "_id=?", new String[]{String.valueOf(this.rowId)});
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
            cursor.close();
        }
    }
}
