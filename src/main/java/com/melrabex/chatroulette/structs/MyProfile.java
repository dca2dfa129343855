/*
 * Adds one int, level2, after the fields handled by ParcelableRecord. The constructor reads the
 * base fields with readFromParcel and then level2, mirroring writeToParcel2 followed by writeInt.
 * Both sides must keep that order, or every value after the base fields is read misaligned.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import app.effect.ParcelableRecord;

public class MyProfile extends ParcelableRecord implements Parcelable {

	private int level2;

	/**
	 * Package-private, so outside the package instances come only through CREATOR.
	 */
	MyProfile(Parcel src) {

		readFromParcel(src);
		level2 = src.readInt();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final synchronized void writeToParcel(Parcel dest, int flags) {
		writeToParcel2(dest);
		dest.writeInt(level2);

	}

	public static final Parcelable.Creator<MyProfile> CREATOR = new Parcelable.Creator<MyProfile>() {

		public final MyProfile createFromParcel(Parcel src) {
			// The lock is the single anonymous Creator instance, so all parcel reads through
			// CREATOR run one at a time.
			synchronized (this) {
				return new MyProfile(src);
			}
		}

		public final MyProfile[] newArray(int size) {
			synchronized (this) {
				return new MyProfile[size];
			}
		}
	};

}
