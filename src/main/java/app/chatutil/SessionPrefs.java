/*
 * Holds process-wide static state for the signed-in session, backed mostly by the private "rxs"
 * preferences and partly by the default preferences. The hi number, effect selections, per-user
 * notify flags, ignore list, region and avatar drawable are each read once and memoized in static
 * fields, so later reads skip storage. Setters write with apply() and update the matching cache
 * where one exists. clearAccountData wipes the preference stores and two data files, then resets
 * the hi number, avatar and effect caches.
 */
package app.chatutil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import common.customview.RoundDrawable;

import util.Pair2;

import app.billing.AppUtils;
import app.effect.AvatarCache;
import app.effect.EffectItem;
import app.theme.ThemeHelper;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import live.alohanow.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionPrefs {

	private static boolean active;

	



	public static void setMode(int m) {
		mode = m;
	}

	public static void setActive(boolean b) {
		active = b;
	}

	/**
	 * Starts at 0; resetMode sets it to 2, which isNotDefaultMode treats as the default.
	 */
	private static int mode;

	/**
	 * Holds the per-user notify flags read or written so far in this process.
	 */
	private static HashMap<String, Boolean> notifyCache = new HashMap<>();



	/**
	 * Lists the only values getMatchLanguage returns when no choice has been saved; index 0 is the
	 * fallback.
	 */
	public final static String[] languages = {
			"en", //english
		"ar", //arabic
			"ja", //japanese
			"zh", //chinese
			"hi", //hindi
			"pt",  //portuguese
			"de", //german
			"fr",//franch
			"ko",//korean
			"tr", //turkish
			"es", //spanish
			"ru", //russian
			"in" //indonesian
	};
	/**
	 * Caches the result of getRegion; setRegion overrides it, and null triggers a fresh lookup.
	 */
	private static String region;

	public static void setRegion(String r) {
		region = r;
	}

	public static void saveEffect(final Context context, EffectItem effect) {
		try {
			// Loads the stored map first, so an update for one type does not drop the other types'
			// entries.
			if (effectsJson == null) {
				getEffects(context);
			}
			final SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			// A null effect clears every selection. Otherwise the entry for the effect's type is
			// set, or removed when the key is null, empty or "cancel", and the whole map is
			// rewritten under "mEf".
			if(effect == null) {
				effectsJson = new JSONObject();
				prefs.edit().remove("mEf").apply();
			} else {

				int type = effect.getType();
				String key = effect.getKey();
				if (key == null || key.length() == 0 || key.equals("cancel")){
					effectsJson.remove(String.valueOf(type));
				} else {
					effectsJson.put(String.valueOf(type), key);
				}
				prefs.edit().putString("mEf", effectsJson.toString()).apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}




	/**
	 * Maps each effect type, written as a string, to its effect key; null means the map has not
	 * been loaded yet.
	 */
	private static JSONObject effectsJson = null;

	public static int saveQuietTime(Context context, int hour, int minute, int hour2, int minute2) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Packs four byte fields: start hour in bits 24-31, start minute in 16-23, end hour in
		// 8-15 and end minute in 0-7. For example, 22:30 to 7:00 gives 371066624. A zero result
		// removes the setting, so 0:00 to 0:00 cannot be stored.
		final int t = (hour << 24) + (minute << 16) + (hour2 << 8) + (minute2);
		if (t == 0) {
			prefs.edit().remove("npT").apply();
		} else {
			prefs.edit().putInt("npT", t).apply();
		}
		return t;
	}





	public static void setVoicemailNew(Context context, boolean b) {
		// The flag is kept per hi number, and nothing is written while there is none.
		final String hiNo = getHiNo(context);
		if (TextUtils.isEmpty(hiNo)) {
			return;
		}
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("vmRnew" + hiNo, b).apply();
	}

	public static void setNotify(Context context, boolean b, String userId) {

		// Updating the cache lets isNotify see the new value without reading preferences.
		notifyCache.put(userId, b);
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("N" + userId, b).apply();
	}





	private static RoundDrawable avatarDrawable;

	public static void clearAvatar() {
		avatarDrawable = null;
	}

	public static void saveLoginInfo(final Activity context,
									 final int appLaunches,
									 final String channel,
									 final String userId,
									 final int gender,
									 final String hiNo) {
		final SharedPreferences.Editor editor = context.getSharedPreferences(
				"rxs", Context.MODE_PRIVATE).edit();
		editor.putString("fW", userId);
		editor.putInt("gender", gender);
		editor.putString("hiNo", hiNo);
		editor.putString("fU", channel);
		editor.putInt("rLaN", appLaunches).apply();
		saveEffect(context, new EffectItem(0, context, context.getString(R.string.effect_key_cross_process)));
	}

	public static void clearAccountData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
		// The "lgoutHN" and "skpk8" values are read before the clear so they can survive it, and
		// "sctC" is set to true. Everything else in "rxs", and all of "rxp" and "srxRmt", is
		// removed.
		String lgoutHN = sp.getString("lgoutHN", null);
		String skpk8 = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("skpk8", null);

		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.putBoolean("sctC", true);
		if (lgoutHN != null) {
			editor.putString("lgoutHN", lgoutHN);
		}
		if (skpk8 != null && skpk8.length() > 0) {
			editor.putString("skpk8", skpk8);
		}
		editor.apply();
		context.getSharedPreferences("rxp", Context.MODE_PRIVATE).edit().clear().apply();
		context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit().clear().apply();

		context.deleteFile("rchats.dat");
		context.deleteFile("rgrp.dat");
		// The next reads of these caches go back to the emptied storage. notifyCache, the
		// ignore-list cache and region keep their values.
		userHiNo = null;
		avatarDrawable = null;
		avatarFetchTried = false;
		effectsJson = null;
		final File f = context.getFileStreamPath("rgrp.dat");
		if (f.exists()) {
			f.delete();
		}
	}



	public static int getSyncKey(final Context context) {
		// Returns -1 until setSyncKey has stored a value.
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("syCKey", -1);
	}


	public static JSONObject getEffects(final Context context) {
		try {
			// The memoized map is returned directly. If the stored string is not valid JSON, the
			// field stays null and null is returned.
			if (effectsJson != null) {
				return effectsJson;
			}
			String s = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("mEf", null);
			if (s != null) {
				effectsJson = new JSONObject(s);
			} else {
				effectsJson = new JSONObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return effectsJson;
	}

	public static int getGender(final Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("gender", 0);
	}

	private static String userHiNo;

	public static String getHiNo(Context context) {
		// A null result is not cached, so storage is read again on each call until a hi number has
		// been saved.
		return userHiNo != null ? userHiNo : (userHiNo = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("hiNo", null));

	}


	private static Pair2<String, Set<String>> ignoreListCache = null;

	/**
	 * With no hi number a new empty set is returned. Otherwise the cached set is reused while the
	 * hi number matches and reloaded when it changes.
	 */
	public static Set getIgnoreList(FragmentActivity context) {
		final String hiNo = getHiNo(context);
		if (TextUtils.isEmpty(hiNo)) {
			return new HashSet<>();
		}
		if (ignoreListCache == null || !TextUtils.equals(ignoreListCache.first, hiNo)) {
			final Set<String> set = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getStringSet(("ignoreL" + hiNo), new HashSet<>());
			ignoreListCache = new Pair2<>(hiNo, set);
		}
		return ignoreListCache.second;
	}



	public static int getMode() {
		return mode;
	}


	public static int getLastAppLaunch(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("rLaN", 0);
	}



	public static String getMatchLanguage(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);

		// A saved choice wins. Otherwise the device language is used if it is in languages, else
		// languages[0].
		if (prefs.contains("match_language")) {
			return prefs.getString("match_language", languages[0]);
		} else {
			final String deviceLan = AppUtils.getLanguageCode();
			for (int i = 0; i < languages.length; i++) {
				if (languages[i].equals(deviceLan)) {
					return languages[i];
				}
			}
		}
		return languages[0];
	}

	public static String getRegion(Context context) {
		// The channel is matched against each entry's "alpha-2" in the country-region.json asset,
		// and the matching "sub-region" is cached. No match, or a read error, caches
		// "region_Global". An empty channel returns region_Global without caching it.
		if (region == null) {
			final String alpha_2 = AccountSession.channel;
			if (alpha_2 == null || alpha_2.length() == 0) {
				return "region_Global";
			}
			String r = "region_Global";
			if (alpha_2.length() != 0) {
				try {
					AssetManager assetManager = context.getAssets();
					String line;
					StringBuilder sb = new StringBuilder();

					try (BufferedReader in = new BufferedReader(new InputStreamReader(assetManager.open("country-region.json")))) {
						while ((line = in.readLine()) != null) {
							sb.append(line);
						}
					}

					JSONArray array = new JSONArray(sb.toString());
					final int len = array.length();

					for (int i = 0; i < len; i++) {
						final JSONObject obj = array.getJSONObject(i);
						final String alpha = obj.getString("alpha-2");
						if (alpha.equals(alpha_2)) {
							final String subRegion = obj.getString("sub-region");
							r = subRegion;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			region = r;
		}
		return region;
	}

	public static boolean isActive() {
		return active;
	}


	public static RoundDrawable getAvatarDrawable(final Activity context) {
		// Sources are tried in order: the cached drawable, the AvatarCache bitmap for the user id,
		// then the file under localDir. When the file is missing, one request is attempted per
		// process, and only while logged in. Null is returned until a later call finds the bitmap.
		if (avatarDrawable != null) {
			return avatarDrawable;
		}
		try {
			ChatManager.getInstance();
			String fileName = "";
			try {
				fileName = AccountSession.imageUrls;

			} catch (Exception ignore) {
			}
			if (fileName != null && fileName.length() > 0) {
				final Bitmap bitmap = AvatarCache.getBitmap(AccountSession.userId);
				if (bitmap != null) {
					avatarDrawable = new RoundDrawable(context, bitmap);
					return avatarDrawable;
				}
				File f = new File(ServerUrls.localDir, fileName);
				if (f.exists()) {
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
					final Bitmap b = BitmapFactory.decodeStream(bis);
					if (b != null) {
						avatarDrawable = new RoundDrawable(context, b);
						bis.close();
						return avatarDrawable;
					} else {
						bis.close();
					}
				} else if (!avatarFetchTried) {
					ChatManager.getInstance();
					if (AccountSession.isLoggedIn()) {
						ChatManager.getInstance();
						final String hiNo = SessionPrefs.getHiNo(context);
						// The in-flight transfer set (blockedIds) check prevents a second transfer for the
						// same hi number.
						if (hiNo != null && !AccountSession.blockedIds.contains(hiNo) && !fileName.equals("")) {
							try {
								if (new File(ServerUrls.localDir, fileName).exists()) {
									AccountSession.uploadPendingFiles(context);
								} else {
									ChatManager.requestAvatar(context, null, fileName);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						avatarFetchTried = true;
					}
				}
			}
		} catch (Exception ignore) {

		}
		return null;
	}

	/**
	 * Set after the first fetch attempt made while logged in, and cleared by clearAccountData.
	 */
	private static boolean avatarFetchTried;



	public static int getIconCorner(Context context) {
		final int iconCorner = ThemeHelper.getIconCorner();
		// Uses the theme's corner when it is nonzero, otherwise 5 dp converted to pixels.
		return iconCorner != 0 ? iconCorner : AppUtils.dpToPx(context, 5);
	}

	public static String getPassword(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("scPswd", "");
	}




	public static int[] getQuietHours(Context context) {

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.contains("npT")) {
				int t = prefs.getInt("npT", 0);
				if (t != 0) {
					// Reverses the packing in saveQuietTime, so 371066624 gives {22, 30, 7, 0}. A
					// missing or zero setting returns null.
					int h1 = t >> 24;
					int m1 = (t >> 16) & 255;
					int h2 = (t >> 8) & 255;
					int m2 = t & 255;

					return new int[]{h1, m1, h2, m2};
				}
			}
		} catch (Exception ignore) {
		}
		return null;
	}

	public static boolean isVoicemailNew(final Context context) {
		final String hiNo = getHiNo(context);
		if (TextUtils.isEmpty(hiNo)) {
			return false;
		}
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getBoolean("vmRnew" + hiNo, false);

	}



	public static void resetMode() {
		mode = 2;
	}


	public static boolean isNotificationsOn(Context context) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Defaults to on, and any exception reads as off.
			return prefs.getBoolean("nTf", true);
		} catch (Exception ignore) {
			return false;
		}
	}


	public static boolean isFirstRun(Context context) {
		// True until saveLoginInfo stores a launch count, and true again after clearAccountData.
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("rLaN", -1) == -1;
	}


	public static boolean isInQuietHours(Context context) {
		try {
			int[] qh = SessionPrefs.getQuietHours(context);
			if (qh == null) {
				return false;
			}
			int h1 = qh[0];
			int m1 = qh[1];
			int h2 = qh[2];
			int m2 = qh[3];
			Calendar cal = Calendar.getInstance();
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int m = cal.get(Calendar.MINUTE);

			// Overnight ranges are unrolled past midnight. With 22:30 to 7:00 the end hour becomes
			// 31, and any current hour before 22 gets 24 added. So 02:00 becomes 26 and falls
			// inside, while 12:00 becomes 36 and lies outside. Both ends are inclusive.
			if (h2 < h1) h2 += 24;
			if (h < h1) h += 24;
			int now = (h << 8) + m;
			int start = (h1 << 8) + m1;
			int end = (h2 << 8) + m2;
			return now >= start && now <= end;
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
			return false;
		}
	}



	public static boolean isNotify(Context context, String userId) {

		// A user with no stored flag defaults to notifications on, and the answer is cached either
		// way.
		if (notifyCache.containsKey(userId)) {
			return notifyCache.get(userId);
		} else {
			final boolean n = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getBoolean("N" + userId, true);
			notifyCache.put(userId, n);
			return n;
		}
	}


	public static boolean isNotDefaultMode() {
		return mode != 2;
	}

	public static void setSyncKey(final Context context, final int syncKey) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putInt("syCKey", syncKey).apply();
	}




	public static void saveUserInfo(final long userType, final Context context, final String userName) {
		{
			final SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			// The user type is written only when it is not -1 and differs from the stored value;
			// an empty or null name leaves the stored name unchanged.
			final long storeUserType = sp.getLong("usrTye", 0);
			final SharedPreferences.Editor editor = sp.edit();
			if (userName != null && userName.length() > 0) {
				editor.putString("displayName", userName);
			}

			if (userType != -1 && storeUserType != userType) {
				editor.putLong("usrTye", userType);
			}

			editor.apply();
		}

	}



	public static void setNotificationsOn(Context context, boolean b) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putBoolean("nTf", b).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
