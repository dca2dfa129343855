/*
 * Builds a profile record from a server JSON object. UserProfile.fromJson supplies the user, short
 * keys fill optional fields, and the user is put in AccountSession.userCache as a side effect.
 * Hobby names come from string resources through a lazily built table of 57 ids shared by both
 * hobby methods, either all of them or those picked by an index list in JSON text.
 */
package app.effect;

import android.content.Context;

import com.velbetro.sayhi.AccountSession;

import live.alohanow.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileInfo {
	private final UserProfile user;
	public int timezone;
	public String hobbies;
	/**
	 * The whole source object as text, kept alongside the parsed fields.
	 */
	public final String rawJson;
	public boolean enabled;
	private int status;
	private int buddyState;
	/**
	 * Built on first use by whichever hobby method runs first; entry i holds the resource for
	 * hobby number i+1.
	 */
	private static int[] hobbyIds;
	public String voiceDescription;
	public long timestamp;

	private ProfileInfo(final UserProfile u, String json) {
		user = u;
		rawJson = json;
	}
	/**
	 * Returns null when UserProfile.fromJson fails or any present key has the wrong type, and
	 * nothing is cached then.
	 */
	public static ProfileInfo fromJson(final JSONObject jsonObject) {
		try {
			final ProfileInfo info = new ProfileInfo(UserProfile.fromJson(jsonObject), jsonObject.toString());
			// Each key is optional, and a missing one leaves its field at the Java default of 0,
			// false or null.
			if (jsonObject.has("zc")) {
				info.timestamp = jsonObject.getLong("zc");
			}
			if (jsonObject.has("z")) {
				// Only the value 1 enables; 0, 2 or any other number gives false.
				info.enabled = (jsonObject.getInt("z") == 1);
			}
			if (jsonObject.has("st")) {
				info.status = jsonObject.getInt("st");
			}
			if (jsonObject.has("hob")) {
				info.hobbies = jsonObject.getString("hob");
			}
			if (jsonObject.has("tz")) {
				info.timezone = jsonObject.getInt("tz");
			}
			if (jsonObject.has("bst")) {
				info.buddyState = jsonObject.getInt("bst");
			}
			if(jsonObject.has("vd")) {
				// optString turns a non-string value into its text instead of failing the parse.
				info.voiceDescription = jsonObject.optString("vd");
			}
			AccountSession.userCache.put(info.getUser().userId, info.getUser());
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public UserProfile getUser() {
		return user;
	}

	public static String[] getHobbyNames(final Context c) {
		// The array is read once into a local, so the null check and the lookups see the same
		// array.
		int[] ids = hobbyIds;
		if (ids == null) {
			ids = hobbyIds = new int[] { R.string.hobby_001, R.string.hobby_002, R.string.hobby_003, R.string.hobby_004, R.string.hobby_005, R.string.hobby_006, R.string.hobby_007, R.string.hobby_008, R.string.hobby_009, R.string.hobby_010, R.string.hobby_011, R.string.hobby_012, R.string.hobby_013, R.string.hobby_014, R.string.hobby_015, R.string.hobby_016, R.string.hobby_017, R.string.hobby_018, R.string.hobby_019, R.string.hobby_020, R.string.hobby_021, R.string.hobby_022, R.string.hobby_023, R.string.hobby_024,
					R.string.hobby_025, R.string.hobby_026, R.string.hobby_027, R.string.hobby_028, R.string.hobby_029, R.string.hobby_030, R.string.hobby_031, R.string.hobby_032, R.string.hobby_033, R.string.hobby_034, R.string.hobby_035, R.string.hobby_036, R.string.hobby_037, R.string.hobby_038, R.string.hobby_039, R.string.hobby_040, R.string.hobby_041, R.string.hobby_042,
					R.string.hobby_043, R.string.hobby_044, R.string.hobby_045, R.string.hobby_046, R.string.hobby_047, R.string.hobby_048, R.string.hobby_049, R.string.hobby_050, R.string.hobby_051, R.string.hobby_052, R.string.hobby_053, R.string.hobby_054, R.string.hobby_055,R.string.hobby_056,R.string.hobby_057};
		}

		// Returns all 57 names in resource order, looked up from the Context on every call.
		final String[] hbies = new String[ids.length];
		for (int i = 0; i < hbies.length; i++) {
			hbies[i] = c.getString(ids[i]);
		}
		return hbies;
	}

	public final boolean isBuddyActive() {
		// States 0 and 1 count as inactive. setBuddyState writes only 2 or 0, but a value read
		// from "bst" can be any number.
		return buddyState > 1;
	}

	public final void setBuddyState(boolean b) {
		buddyState = b ? 2 : 0;
	}

	public final boolean isPublic() {
		// Status 1 and 3 count as public, while 0, 2 and any other value do not.
		return status == 1 || status == 3;
	}

	/**
	 * Expects text such as {"d":[0,2]}, which yields the names for hobby_001 and hobby_003,
	 * because each number indexes the hobby table directly.
	 */
	public static String[] parseHobbyNames(final Context c, final String jsonText) {
		try {
			// Empty text, a missing "d" key or an empty array give null. Null text or an index
			// outside 0..56 also gives null, since those throw and are caught below.
			if (jsonText.length() == 0) {
				return null;
			}
			final JSONObject jsonObject = new JSONObject(jsonText);
			if (!jsonObject.has("d")) {
				return null;
			}
			final JSONArray ja = jsonObject.getJSONArray("d");
			final int arrayLength = ja.length();
			if (arrayLength == 0) {
				return null;
			}
			int[] ids = hobbyIds;
			if (ids == null) {
				ids = hobbyIds = new int[] { R.string.hobby_001, R.string.hobby_002, R.string.hobby_003, R.string.hobby_004, R.string.hobby_005, R.string.hobby_006, R.string.hobby_007, R.string.hobby_008, R.string.hobby_009, R.string.hobby_010, R.string.hobby_011, R.string.hobby_012, R.string.hobby_013, R.string.hobby_014, R.string.hobby_015, R.string.hobby_016, R.string.hobby_017, R.string.hobby_018, R.string.hobby_019, R.string.hobby_020, R.string.hobby_021, R.string.hobby_022, R.string.hobby_023, R.string.hobby_024,
						R.string.hobby_025, R.string.hobby_026, R.string.hobby_027, R.string.hobby_028, R.string.hobby_029, R.string.hobby_030, R.string.hobby_031, R.string.hobby_032, R.string.hobby_033, R.string.hobby_034, R.string.hobby_035, R.string.hobby_036, R.string.hobby_037, R.string.hobby_038, R.string.hobby_039, R.string.hobby_040, R.string.hobby_041, R.string.hobby_042,
						R.string.hobby_043, R.string.hobby_044, R.string.hobby_045, R.string.hobby_046, R.string.hobby_047, R.string.hobby_048, R.string.hobby_049, R.string.hobby_050, R.string.hobby_051, R.string.hobby_052, R.string.hobby_053, R.string.hobby_054, R.string.hobby_055, R.string.hobby_056,R.string.hobby_057};
			}
			final String[] hbies = new String[arrayLength];
			for (int i = 0; i < arrayLength; i++) {
				hbies[i] = c.getString(ids[ja.getInt(i)]);
			}
			return hbies;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
