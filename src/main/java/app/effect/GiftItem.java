/*
 * An immutable record of one received gift, parsed from a message body by fromJson. Its GiftIcon,
 * and with it the price, is built in the constructor.
 */
package app.effect;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftItem {
	public final String sender;
	public final long timestamp;
	public final String name;
	public final GiftIcon icon;
	public final int count;
	public final int comboCount;
	public final int giftType;
	private GiftItem(final Context context, final String sender,
			final String name, final int numb, final int combo,
			final String fileName, final long timestamp, final int giftType) {
		icon = new GiftIcon(context, fileName);
		count = numb;
		this.name = name;
		this.sender = sender;
		this.timestamp = timestamp;
		this.giftType = giftType;
		this.comboCount = combo;
	}
	@Override
	public final boolean equals(final Object o) {
		// Identity is sender, timestamp and icon file name; the argument must be a GiftItem.
		final GiftItem g= (GiftItem) o;
		return
				g.sender.equals(sender)
				&&
				g.timestamp == timestamp &&
				g.icon.getFileName().equals(icon.getFileName());
	}

	public final static GiftItem fromJson(final Context context, final JSONObject msgBody) throws JSONException {
		// A bare id gets a prefix, so "12" becomes "g-st_12", which getPrice still parses to 12.
		// "f", "num" and "ts" are required. A missing "c1" gives -1, a missing "gt" gives 0 and a
		// missing "n" gives an empty string.
		final String id = msgBody.getString( "d");
		return new GiftItem(context,msgBody.getString("f"),msgBody.optString("n"), msgBody.getInt("num"),
				msgBody.optInt("c1",-1),
				id.indexOf('_')==-1?"g-st_"+id:id,msgBody.getLong( "ts"), msgBody.optInt("gt",0));
	}
}
