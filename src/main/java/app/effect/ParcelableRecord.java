/*
 * A base class holding shared record fields and their Parcel round trip for subclasses. A Parcel
 * carries no field names, so readFromParcel must read exactly the eleven values writeToParcel2
 * writes, in the same order. A new field has to go at the same position in both methods.
 */
package app.effect;

import android.os.Parcel;

public abstract class ParcelableRecord {
	private String title = "";
	protected String subtitle = "";
	private int flags;
	protected String summary = "";
	private int count;
	private int status;
	protected long timestamp;
	private String note = "";
	protected int level = 0;
	public long updateTime = 0L;
	private String extra = "";
	
	protected ParcelableRecord() { super(); }
	
	protected final void readFromParcel(final Parcel in) {
		title = in.readString();
		subtitle = in.readString();
		flags = in.readInt();
		summary = in.readString();
		count = in.readInt();
		status = in.readInt();
		timestamp = in.readLong();
		level = in.readInt();
		updateTime = in.readLong();
		extra =in.readString();
		note = in.readString();
	}

	protected final void writeToParcel2(final Parcel dest) {
		
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeInt(flags);
		dest.writeString(summary);
		dest.writeInt(count);
		dest.writeInt(status);
		dest.writeLong(timestamp);
		dest.writeInt(level);
		dest.writeLong(updateTime);
		dest.writeString(extra);
		dest.writeString(note);
	}
}
