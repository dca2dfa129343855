/*
 * Holds one price entry read from JSON; fromJson is the only way to create one and throws
 * JSONException when any of the four fields is missing.
 */
package app.effect;

import org.json.JSONException;
import org.json.JSONObject;

public final class PriceItem {
    public final String key;
    public final int crystalCost;
    public final String currency;
    public final int value;

    private PriceItem(final String key, final int crystal, final String currency, final int value) {
        this.key = key;
        this.crystalCost = crystal;
        this.currency = currency;
        this.value = value;
    }
    public static PriceItem fromJson(JSONObject parent)throws JSONException{
        // The value is read as a double and truncated toward zero, so 4.99 becomes 4.
        return new PriceItem(parent.getString("k"), parent.getInt("crystal_cost"), parent.getString("currency"), (int)parent.getDouble("value"));
    }
}
