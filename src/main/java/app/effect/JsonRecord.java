/*
 * Wraps a JSONObject with typed getters that never throw: each returns a fixed fallback when its
 * key is missing or has the wrong type. The hash of the JSON text is taken once at construction.
 * hashCode and equals both use it, so records in hash-based collections match by content. fromMap
 * builds a record from string pairs.
 */
package app.effect;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class JsonRecord {
    private JSONObject json;
    /**
     * Fixed at construction. Edits made later through getJson change toString and equals, but not
     * this value.
     */
    private final int hash;
    private JsonRecord(final JSONObject json) {
        this.json = json;
        hash = json.toString().hashCode();
    }
    public static JsonRecord wrap(final JSONObject json) {
        return new JsonRecord(json);
    }
    /**
     * Reads the same key as getId; a missing key gives "".
     */
    public final String getKey() {
        try {
            return json.getString("d");
        } catch (Exception ignored) {
        }
        return "";
    }
    public final String getName() {
        try {
            return json.getString("n");
        } catch (Exception ignored) {
        }
        return "";
    }
    public final String getId() {
        try {
            return json.getString("d");
        } catch (Exception ignored) {
        }
        return "";
    }
    /**
     * Unlike getKey and getName, a failure here prints a stack trace before returning "".
     */
    public final String getMessage() {
        try {
            return json.getString("e");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return "";
    }
    public final String getExtra() {
        try {
            return json.getString( "f");
        } catch (Exception ignored) {}
        return "";
    }
    public final boolean hasField(final String key) {
        return json.has(key);
    }
    @Override
    public final String toString() {
        return json.toString();
    }
    @Override
    public final boolean equals(final Object o) {
        // Records are equal when their text hashes and their texts match. The argument must be a JsonRecord.
        return ((JsonRecord)o).hash == hash && ((JsonRecord)o).json.toString().equals(json.toString());
    }
    @Override
    public final int hashCode() {
        return hash;
    }
    public final JSONObject getJson() {
        return json;
    }
    /**
     * Every value is stored as a string. Any exception yields null, so callers must check the
     * result.
     */
    public final static JsonRecord fromMap(final Map<String,String> map) {
        try {
            final Set<String> keys = map.keySet();
            final JSONObject json = new JSONObject();
            for(final String key:keys) {
                json.put(key,map.get(key));
            }
            final JsonRecord record= new JsonRecord(json);
            record.json = json;
            return record;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * A missing or non-integer field gives -1, which cannot be told apart from a stored -1.
     */
    public final int getIntField(final String field) {
        try {
            return json.getInt(field);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return -1;
    }
    public final String getStringField(final String field) {
        try {
            return json.getString(field);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return "";
    }

    /**
     * Falls back to the current time when "ts" is missing or not a number. getTimestampOrNow gives
     * the same results by checking for the key first.
     */
    public final long getTimestamp() {
        try {
            return json.getLong( "ts");
        } catch (Exception ignored) { }
        return System.currentTimeMillis();
    }

    public final long getTimestampOrNow() {
        try {
            if(json.has("ts")) {
                return json.getLong("ts");
            }
        } catch (Exception ignored) {}
        return System.currentTimeMillis();
    }

    /**
     * A missing or non-integer "g" gives a quantity of 1.
     */
    public final int getQuantity() {
        try { return json.getInt("g"); } catch (Exception ignored) {}
        return 1;
    }

    /**
     * A missing "img" gives "", never null.
     */
    public final String getImageUrl() {
        try {
            return json.getString("img");
        } catch (Exception ignored) { }
        return "";
    }
}
