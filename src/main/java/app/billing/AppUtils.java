/*
 * Static helpers shared by the app's screens: pixel and screen queries, message text checks, toast
 * display, avatar and gallery image handling, file copying and reading, and a background location
 * lookup. Several methods share static state. currentToast is cancelled and replaced by every
 * toast method, so only the newest message stays on screen. cachedLocation, the locating flag and
 * an "Lloc" timestamp in preferences gate fetchLocationAsync, so one lookup runs at a time and at
 * most once a minute after a success. Image methods decode bounds first, pick a power-of-two
 * sample size with calculateInSampleSize, then decode and recompress to JPEG under
 * ServerUrls.localDir.
 */
package app.billing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import callback.UpdateCallback;
import app.chatutil.MessageTextUtils;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;
import app.dialog2.SmileyManager;
import app.effect.UserProfile;
import app.region.RegionChecker;
import app.ui.callbacks.LoginOrMainUpdateCallback;

import com.android.installreferrer.api.InstallReferrerClient;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import live.alohanow.R;

import org.json.JSONObject;

public class AppUtils {


	/**
	 * Indexed by Calendar.MONTH, which counts from 0, so January maps to index 0.
	 */
	private static final String[] monthNames = new String[]{
			"JAN", "FEB", "MAR", "APR", "MAY", "JUN",
			"JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
	/**
	 * One shared array that getScreenSize overwrites and returns on each call, so a caller holding
	 * an earlier result sees the new values.
	 */
	private static int[] displaySize = new int[2];
	/**
	 * When non-null, saveAvatarFromIntent reads the image from this Uri instead of from the
	 * intent's data.
	 */
	public static Uri pendingUri = null;
	/**
	 * -1 means the version has not been read yet; getVersionCode fills it on its first successful
	 * call.
	 */
	static int cachedVersionCode = -1;
	/**
	 * Cached forbidden-word set and the language it was loaded for; the ja, ko and zh branches
	 * share it and reload it when the language differs.
	 */
	private static HashSet<String> forbiddenWords = null;
	private static String forbiddenWordsLan = null;
	/**
	 * Set only after a lookup yields a valid two-letter country code; once set, fetchLocationAsync
	 * returns it without any network call.
	 */
	private static MyLocation cachedLocation = null;
	/**
	 * True while a lookup thread owns the work; changed only through the synchronized
	 * startLocating and setLocating.
	 */
	private static boolean locating = false;


	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 50 dp at
	 * density 2.75 gives 137.5 + 0.5 = 138.
	 */
	public static int dpToPx(Context context, int dp) {
		Resources r = context.getResources();
		return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}


	/**
	 * Results arrive through InstallReferrerHandler, which receives both the client and the
	 * callback; if starting the connection throws, the callback instead gets code 159 with the
	 * exception.
	 */
	public static void fetchInstallReferrer(Context context, LoginOrMainUpdateCallback cb) {

		final InstallReferrerClient irc = InstallReferrerClient.newBuilder(context).build();
		try {
			irc.startConnection(new InstallReferrerHandler(irc,  cb));
		} catch(Exception e) {
			e.printStackTrace();
			cb.onUpdate(159, e);
		}
	}


	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity activity) {
		// Display.getSize reports the area available to the app, which can be smaller than the
		// physical screen.
		final Display display = activity.getWindowManager().getDefaultDisplay();

		final Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	/**
	 * Returns {width, height} in pixels from the default display's metrics, stored in the shared
	 * displaySize array.
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		displaySize[0] = width;
		displaySize[1] = height;
		return displaySize;
	}

	/**
	 * With a SmileyManager the text goes through toSpannable, and null or empty text yields an
	 * empty builder; without one the raw string is wrapped unchanged.
	 */
	public static SpannableStringBuilder buildSpannable(Context context, String s) {
		SmileyManager sm = SmileyManager.getInstance(context);
		if (sm != null) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			if (!TextUtils.isEmpty(s)) {
				sb.append(sm.toSpannable(s));
			}

			return sb;
		} else {

			return new SpannableStringBuilder(s);
		}
	}

	/**
	 * A failed package lookup returns 0 without caching, so the next call tries again.
	 */
	public static int getVersionCode(Context context) {
		if (cachedVersionCode != -1) {
			return cachedVersionCode;
		} else {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				cachedVersionCode = pInfo.versionCode;
				return cachedVersionCode;
			} catch (Exception ex) {
				return 0;
			}
		}
	}

	/**
	 * Lowercases the message and strips '.', '*' and '-' so spellings broken up by those marks
	 * still match. Checks common words first, then contact-app names with spaces removed, then a
	 * per-language list chosen by the device locale. Any exception, including a null message,
	 * yields false.
	 */
	public static boolean containsForbiddenWord(AppCompatActivity activity, String msg) {

		try {
			String lan = Locale.getDefault().getLanguage();

			String mNoDot = msg.toLowerCase(Locale.ENGLISH).replace(".", "").replace("*", "").replace("-", "");

			if (mNoDot.contains("fuck") ||
					mNoDot.contains("sex") ||
					mNoDot.contains("sexual") ||
					mNoDot.contains("dick") ||
					mNoDot.contains("bitch") ||
					mNoDot.contains("suck") ||
					mNoDot.contains(" ass") ||
					mNoDot.contains("a$$") ||
					mNoDot.contains("dirty") ||
					mNoDot.contains("pussy") ||
					mNoDot.contains("make lov") ||
					mNoDot.contains("3some") ||
					mNoDot.contains("threesome") ||
					mNoDot.contains("titties") ||
					mNoDot.contains("titty")) {

				return true;
			}

			// Spaces are removed only after the first list, so " ass" still needs a leading space,
			// while "whats app" becomes "whatsapp" and matches.
			mNoDot = mNoDot.replace(" ", "");


			if (mNoDot.contains("wechat") ||
					mNoDot.contains("bbm") ||
					mNoDot.contains("kik") ||
					mNoDot.contains("whatsapp")) {
				return true;
			}


			// The en and de branches return their result directly; languages other than en, de,
			// ja, ko and zh only get the shared checks above.
			if (lan.startsWith("en")) {
				return mNoDot.contains("naked");


			} else if (lan.startsWith("de")) {


				return mNoDot.contains("ficken") ||
						mNoDot.contains("fick") ||
						mNoDot.contains("nackt") ||
						mNoDot.contains("schwanz") ||
						mNoDot.contains("muschi") ||
						mNoDot.contains("nacktbilder");


			} else if (lan.startsWith("ja")) {

				// The resource list is loaded into forbiddenWords on first use and kept while the
				// language stays the same.
				if (forbiddenWords == null || !"ja".equals(forbiddenWordsLan)) {
					// The string-array resource is copied into a set so repeat calls in the same
					// language skip the resource lookup.
					forbiddenWords = new HashSet<>();
					String[] words = activity.getResources().getStringArray(R.array.forbidden_words_ja);
					for (String word : words) {
						forbiddenWords.add(word);
					}
					forbiddenWordsLan = "ja";
				}

				for (String word : forbiddenWords) {
					if (mNoDot.contains(word)) {
						return true;
					}
				}


			} else if (lan.startsWith("ko")) {

				// Switching from ja or zh to ko replaces the shared set, because forbiddenWordsLan
				// no longer matches.
				if (forbiddenWords == null || !"ko".equals(forbiddenWordsLan)) {
					forbiddenWords = new HashSet<>();
					String[] words = activity.getResources().getStringArray(R.array.forbidden_words_ko);
					for (String word : words) {
						forbiddenWords.add(word);
					}
					forbiddenWordsLan = "ko";
				}

				for (String word : forbiddenWords) {
					if (mNoDot.contains(word)) {
						return true;
					}
				}


			} else if (lan.startsWith("zh")) {
				// The zh language code loads the forbidden_words_cn array and records "zh" as the
				// cached language.
				if (forbiddenWords == null || !"zh".equals(forbiddenWordsLan)) {
					forbiddenWords = new HashSet<>();
					String[] words = activity.getResources().getStringArray(R.array.forbidden_words_cn);
					for (String word : words) {
						forbiddenWords.add(word);
					}
					forbiddenWordsLan = "zh";
				}

				for (String word : forbiddenWords) {
					if (mNoDot.contains(word)) {
						return true;
					}
				}

			}

		} catch (Exception ignored) {

		}
		return false;
	}

	/**
	 * Returns whatever InputMethodManager reports, typically false when no keyboard was shown for
	 * the view's window.
	 */
	public static boolean hideKeyboard(final Context context, EditText et) {
		return ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et.getWindowToken(), 0);
	}


	/**
	 * False when there is no active network as well as when the active one is not connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();

	}

	@SuppressLint("NewApi")
	public static boolean isRtl(Context context) {
		return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Email-shaped ids are never reserved. Otherwise only five-character ids starting with "100"
	 * are reserved, except "10003": "10005" gives true, while "1000", "100123" and "10003" give
	 * false.
	 */
	public static boolean isReservedId(String id) {

		if (isValidEmail(id)) {
			return false;
		}


		if (id.startsWith("100")) {
			if (id.length() == 5) {

				if (id.equals("10003")) {
					return false;//message center
				}

				return true;
			}
		}

		return false;

	}

	/**
	 * Reads the application context's configuration and keeps only the night-mode bits of uiMode.
	 */
	public static boolean isDarkMode(Context context) {
		int uiMode = context.getApplicationContext().getResources().getConfiguration().uiMode;
		return (uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
	}

	public static boolean isValidEmail(String email) {
		String emailRegex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern emailPattern = Pattern.compile(emailRegex);

		if (email == null) {
			return false;
		}
		if(email.length() == 0){
			return false;
		}

		email = email.toLowerCase(Locale.ENGLISH);
		if (email.endsWith(".con")) {
			return false;//common typo
		}

		if (email.endsWith(".cm")) {
			return false;
		}
		if (email.endsWith(".cmo")) {
			return false;
		}

		if (email.endsWith("@gmal.com")) {
			return false;//common typo
		}
		if (email.endsWith("@gmial.com")) {
			return false;
		}
		if (email.endsWith("@gamil.com")) {
			return false;
		}
		if (email.endsWith("@gmai.com")) {
			return false;
		}
		if (email.endsWith("@yhaoo.com")) {
			return false;
		}
		if (email.endsWith("@yahooo.com")) {
			return false;
		}
		if (email.endsWith("@hotmial.com")) {
			return false;
		}


		return emailPattern.matcher(email).matches();
	}

	/**
	 * Accepts only ASCII '0'–'9', so an empty string returns true and a null string throws.
	 */
	public static boolean isNumeric(String str) {
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * ASCII letters and digits only; accented letters fail, and an empty string returns true.
	 */
	public static boolean isAlphanumeric(String str) {

		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if ((c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes a scaled image and a thumbnail under the name from buildSpFileName and returns that
	 * name, or null on any failure. pendingUri takes priority over the intent and is not cleared
	 * here.
	 */
	public static String saveAvatarFromIntent(Activity context, Intent data) {
		try {
			String spFilename = MessageTextUtils.buildSpFileName(context);
			if (pendingUri == null) {
				Uri imageUri = data.getData();
				Objects.toString(imageUri);
				saveScaledBitmap(context, imageUri, spFilename);
			} else {
				saveScaledBitmap(context, pendingUri, spFilename);
			}
			return spFilename;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Fills spFilename + "_l" from one source. With no intent it uses avatar.jpg in the external
	 * files directory. Otherwise it reads the intent's data stream when there are no extras or no
	 * "data" bitmap, or writes that bitmap at quality 100. A copy downsampled toward 180 px is
	 * then saved as spFilename at quality 90. Returns {large, small}, or null when nothing was
	 * found or a step threw.
	 */
	public static File[] prepareAvatarFiles(Activity context, Intent data, String spFilename) {
		File[] files = null;


		try {
			File avatarFileL = new File(ServerUrls.localDir + spFilename + "_l");
			File avatarFileS = new File(ServerUrls.localDir + spFilename);

			boolean hasAvatar = false;
			if (data == null) {
				File avatar = new File(context.getExternalFilesDir(null), "avatar.jpg");
				if (avatar.exists()) {

					copyFile(avatar, avatarFileL);
					avatar.delete();

					hasAvatar = true;
				}
			} else {

				Bundle extras = data.getExtras();
				if (extras == null) {
					copyToFile(context.getContentResolver().openInputStream(data.getData()), avatarFileL);

					hasAvatar = true;
				} else {
					// get the cropped bitmap
					Bitmap thePic = extras.getParcelable("data");
					if (thePic == null) {
						copyToFile(context.getContentResolver().openInputStream(data.getData()), avatarFileL);

						hasAvatar = true;
					} else {


						FileOutputStream fos = new FileOutputStream(avatarFileL);
						thePic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();

						hasAvatar = true;

					}
				}


			}

			// A leftover avatar.jpg is deleted once another source succeeded; otherwise it is
			// tried once more as the source.
			if (hasAvatar) {
				File avatar = new File(context.getExternalFilesDir(null), "avatar.jpg");
				if (avatar.exists()) {
					avatar.delete();
				}
			} else {
				File avatar = new File(context.getExternalFilesDir(null), "avatar.jpg");
				if (avatar.exists()) {
					copyFile(avatar, avatarFileL);
					avatar.delete();
					hasAvatar = true;
				}
			}

			if (!hasAvatar) {
				return files;
			}


			// The bounds-only decode fills outWidth and outHeight without allocating pixels;
			// calculateInSampleSize needs those values.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(avatarFileL.getAbsolutePath(), options);

			options.inJustDecodeBounds = false;
			options.inSampleSize = calculateInSampleSize(options,
					180, 180);
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(avatarFileL));
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();

			FileOutputStream bfos = new FileOutputStream(avatarFileS);
			bitmap.getWidth();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bfos);
			bfos.close();

			bitmap.recycle();
			files = new File[]{avatarFileL, avatarFileS};

		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			// Runs on success and failure alike, so ChatHelper.avatarBitmap is released after
			// every call.
			if (ChatHelper.avatarBitmap != null) {
				try {
					ChatHelper.avatarBitmap.recycle();
					ChatHelper.avatarBitmap = null;
				} catch (Exception ignored) {
				}
			}
		}


		return files;

	}

	/**
	 * The toast shown last by any show method; each call cancels it before showing a new one, so
	 * messages replace each other instead of queueing.
	 */
	private static Toast currentToast = null;

	/**
	 * On the main thread the toast is built and shown directly; from any other thread a
	 * ToastRunnable is posted to the activity's UI thread.
	 */
	public static void showLongToast(int resId, Activity context) {
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {

				if (currentToast != null) {
					currentToast.cancel();
					currentToast = null;
				}

				currentToast = AppUtils.makeToast(context,
						Toast.LENGTH_LONG, context.getString(resId));
				currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				currentToast.show();
			} else {
				context.runOnUiThread(new ToastRunnable(0, context, resId));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Null or empty text shows nothing and leaves the current toast in place.
	 */
	public static void showLongToast(Activity context, String txt) {

		if (txt == null) {
			return;
		}
		if (txt.length() == 0) {
			return;
		}

		try {

			if (Looper.myLooper() == Looper.getMainLooper()) {

				if (currentToast != null) {
					currentToast.cancel();
					currentToast = null;
				}

				currentToast = AppUtils.makeToast(context, Toast.LENGTH_LONG, txt);
				currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				currentToast.show();
			} else {
				context.runOnUiThread(new ToastRunnable(1, context, txt));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Off the main thread this variant posts an ActivityRunnable rather than a ToastRunnable.
	 */
	public static void showShortToast(int resId, Activity context) {

		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {

				if (currentToast != null) {
					currentToast.cancel();
					currentToast = null;
				}

				currentToast = AppUtils.makeToast(context, Toast.LENGTH_SHORT, context.getString(resId));
				currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				currentToast.show();
			} else {
				context.runOnUiThread(new ActivityRunnable(context, resId));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Unlike the long string variant, text is not checked for null or empty before building the
	 * toast.
	 */
	public static void showShortToast(Activity context, String txt) {



		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {

				if (currentToast != null) {
					currentToast.cancel();
					currentToast = null;
				}

				currentToast = AppUtils.makeToast(context, Toast.LENGTH_SHORT, txt);
				currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				currentToast.show();
			} else {
				context.runOnUiThread(new ToastRunnable(2, context, txt));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Scales each RGB channel by factor and keeps alpha; results are capped at 255, so a factor
	 * above 1 lightens. For example, factor 0.8 turns red 200 into 160.
	 */
	public static int darkenColor(final float factor, final int color) {
		final int alpha = Color.alpha(color);
		final int red = Math.round(Color.red(color) * factor);
		final int green = Math.round(Color.green(color) * factor);
		final int blue = Math.round(Color.blue(color) * factor);
		return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
	}

	/**
	 * Returns "" for null text. Bytes come from the default charset, and each digest byte is
	 * mapped to 0–255 and written as two hex digits: byte -1 becomes 255 and "ff", byte 10 becomes
	 * "0a", giving 32 characters.
	 */
	public static String md5Hex(String text) {
		if (text == null) {
			return "";
		} else {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(text.getBytes());
				byte[] digest = md.digest();
				StringBuffer sb = new StringBuffer("");

				for (int i = 0; i < digest.length; ++i) {
					int shifted = digest[i];
					if (shifted < 0) {
						shifted += 256;
					}

					if (shifted < 16) {
						sb.append("0");
					}

					sb.append(Integer.toHexString(shifted));
				}

				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return "";
			}
		}
	}


	/**
	 * Seconds to minutes'seconds" with two-digit seconds, e.g. 125 becomes 2'05".
	 */
	public static String formatDuration(int duration) {
		return String.format(Locale.ENGLISH, "%d'%02d\"", duration / 60, duration % 60);
	}

	/**
	 * Uses the default time zone; a March 7 timestamp gives "7 MAR".
	 */
	public static String formatDate(long time) {
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		calendar.setTimeInMillis(time);
		final int date = calendar.get(Calendar.DATE);
		final int month = calendar.get(Calendar.MONTH);
		return date + " " + monthNames[month];
	}




	/**
	 * On a new thread: return the cached location if any; otherwise claim the locating flag and
	 * skip the lookup if the last success was under 60 s ago. Up to three lookups run in order,
	 * each only if the previous one gave no valid country code. The callback runs on this
	 * background thread, with 0 and the location on success or 195 and null on failure.
	 */
	public static void fetchLocationAsync(final Context context, final UpdateCallback callback) {

		final SharedPreferences sp = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				MyLocation loc = getCachedLocation();

				// getCachedLocation is read a second time for the callback, so the value passed is
				// the field's current value.
				if (loc != null) {
					callback.onUpdate(0, getCachedLocation());
					return;
				}
				// When another thread already holds the flag, this returns without invoking the
				// callback.
				if (!startLocating()) {
					return;
				}

				// On first run the stored time is ignored, so the 60 000 ms check always passes
				// and the lookup proceeds.
				long lastTime = SessionPrefs.isFirstRun(context) ? 0L : sp.getLong("Lloc", 0L);
				// This early return clears the flag but also returns without invoking the
				// callback.
				if (System.currentTimeMillis() - lastTime < 60000) {
					setLocating(false);
					return;
				}


				HttpURLConnection urlConnection = null;
				try {

					URL url = new URL("https://ipinfo.io/json");
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(10000);
					urlConnection.getResponseCode();
					urlConnection.getResponseMessage();

					BufferedReader in = new BufferedReader(
							new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						builder.append(line);
					}

					final String response = builder.toString();
					JSONObject jo = new JSONObject(response);
					final String country = jo.getString("country");
					final String region = jo.getString("region");
					final String city = jo.getString("city");
					// The "loc" field holds "latitude,longitude", so parts[0] is latitude and
					// parts[1] longitude.
					final String[] parts = jo.getString("loc").split(",");

					try {
						urlConnection.disconnect();
					} catch (Exception ignored) {
					}

					if (!TextUtils.isEmpty(country)) {
						loc = new MyLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), country, region, city);
					} else {
						loc = null;
					}
				} catch (Exception e) {
					loc = null;
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}

				// The second lookup runs only when RegionChecker reports a non-restricted region;
				// in a restricted region loc stays null for the third lookup.
				if (loc == null || !isCountryCode(loc.countryCode)) {
					try {
						if (!RegionChecker.isRestrictedRegion(context)) {
							URL url = new URL("http://ip-api.com/json");
							urlConnection = (HttpURLConnection) url.openConnection();
							urlConnection.setConnectTimeout(10000);
							urlConnection.getResponseCode();
							urlConnection.getResponseMessage();

							BufferedReader in = new BufferedReader(
									new InputStreamReader(urlConnection.getInputStream()));
							StringBuilder builder = new StringBuilder();
							String line;
							while ((line = in.readLine()) != null) {
								builder.append(line);
							}

							final String response = builder.toString();
							JSONObject jo = new JSONObject(response);
							final String countryCode = jo.getString("countryCode");
							final String region = jo.has("regionName") ? jo.getString("regionName") : "";

							try {
								urlConnection.disconnect();
							} catch (Exception ignored) {
							}

							if (!TextUtils.isEmpty(countryCode)) {
								loc = new MyLocation(jo.getDouble("lat"), jo.getDouble("lon"), countryCode, region, "");
							} else {
								loc = null;
							}
						} else {
							loc = null;
						}
					} catch (Exception e) {
						loc = null;
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}

				}


				// This lookup returns only a country code under "c", so the resulting location has
				// coordinates 0, 0 and empty region and city; a restricted region switches the
				// host to https.
				if (loc == null || !isCountryCode(loc.countryCode)) {
					String mRestrictedHostCIP = "http://api.example/match/cip";
					try {

						if (RegionChecker.isRestrictedRegion(context)) {
							mRestrictedHostCIP = "https://api.example/match/cip";
						}

						URL url = new URL(mRestrictedHostCIP);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setConnectTimeout(10000);
						urlConnection.getResponseCode();
						urlConnection.getResponseMessage();

						BufferedReader in = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						StringBuilder builder = new StringBuilder();
						String line;
						while ((line = in.readLine()) != null) {
							builder.append(line);
						}

						final String response = builder.toString();
						JSONObject jo = new JSONObject(response);
						final String countryCode = jo.getString("c");

						try {
							urlConnection.disconnect();
						} catch (Exception ignored) {
						}

						if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(countryCode)) {
							loc = new MyLocation(0, 0, countryCode, "", "");
						} else {
							loc = null;
						}
					} catch (Exception e) {
						loc = null;
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				}


				// The timestamp is written only on success, so failed attempts do not start the
				// one-minute wait.
				if (loc != null && isCountryCode(loc.countryCode)) {
					setCachedLocation(loc);

					sp.edit().putLong("Lloc", System.currentTimeMillis()).apply();

					callback.onUpdate(0, loc);
					setLocating(false);
				} else {
					callback.onUpdate(195, null);
					setLocating(false);
				}


			}
		}).start();

	}

	/**
	 * Unlike showLongToast there is no thread check; any exception, including from calling off the
	 * main thread, is swallowed.
	 */
	public static void showLongToastQuiet(int resId, Activity context) {


		try {
			if (currentToast != null) {
				currentToast.cancel();
				currentToast = null;
			}

			currentToast = AppUtils.makeToast(context, Toast.LENGTH_LONG, context.getString(resId));
			currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			currentToast.show();
		} catch (Exception ignored) {

		}
	}

	/**
	 * The gallery name is the MD5 of the file name plus the server time, with ".jpg" appended.
	 * From Android Q the save runs as a MediaSaveTask on ChatHelper.executor, and a missing file
	 * shows a toast instead. On older versions it waits for the storage write permission (request
	 * code 104) through SaveUniversalPrompt.
	 */
	public static void saveImageToGallery(Activity context, PermissionManager permissionManager, File file, UpdateCallback callback) {

		final String id = file.getName();


		String name = md5Hex(id + ChatManager.getServerTimeMillis());
		name += ".jpg";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			if (file.exists()) {


				if (file.exists()) {
					ChatHelper.executor.execute(
							new MediaSaveTask(name, "image/jpeg", false, context, file, callback));
				}
			} else {
				AppUtils.showLongToast(R.string.click_to_see_first, context);
			}
		} else {

			FileSaveCallback fsc = new FileSaveCallback(context, callback, file, name);

			permissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					104, new SaveUniversalPrompt(context, fsc));
		}

	}

	public static void showShortToastQuiet(Activity context, String txt) {
		try {

			if (currentToast != null) {
				currentToast.cancel();
				currentToast = null;
			}

			currentToast = AppUtils.makeToast(context, Toast.LENGTH_SHORT, txt);
			currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			currentToast.show();

		} catch (Exception ignored) {
		}

	}

	/**
	 * First sends ACTION_SEND with a "mailto:" selector so the chooser offers email apps. If that
	 * throws, it retries with the "message/rfc822" type, and shows an error toast if that fails
	 * too. An empty mailTo is skipped only in the fallback.
	 */
	public static void sendEmail(Activity context, String subject, String body, String mailTo) {

		try {
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:"));

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);

			if (mailTo != null) {
				String[] recipients = new String[]{mailTo};
				intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			}

			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

			intent.setSelector(emailIntent);

			Intent chooser = Intent.createChooser(intent, context.getString(R.string.title_select_action));

			context.startActivity(chooser);
		} catch (Exception e) {

			try {
				Intent intent = new Intent(Intent.ACTION_SEND);

				if (mailTo != null && mailTo.length() > 0) {
					String[] recipients = new String[]{mailTo};
					intent.putExtra(Intent.EXTRA_EMAIL, recipients);
				}


				intent.putExtra(Intent.EXTRA_TEXT, body);

				intent.putExtra(Intent.EXTRA_SUBJECT, subject);

				intent.setType("message/rfc822");

				Intent chooser = Intent.createChooser(intent, context.getString(R.string.title_select_action));
				context.startActivity(chooser);
			} catch (Exception ex) {
				ex.printStackTrace();
				AppUtils.showLongToast(R.string.error_feature_not_supported, context);
			}
		}


	}

	public static void showShortToastQuiet(int resId, Activity context) {

		try {

			if (currentToast != null) {
				currentToast.cancel();
				currentToast = null;
			}

			currentToast = AppUtils.makeToast(context, Toast.LENGTH_SHORT, context.getString(resId));
			currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			currentToast.show();

		} catch (Exception ignored) {
		}

	}

	/**
	 * Absolute drawables are cleared before the relative start drawable is set, so the layout
	 * direction decides which side it appears on.
	 */
	@SuppressLint("NewApi")
	public static void setStartDrawable(TextView tv, Drawable d) {

		if (d == null) {
			tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			return;
		}
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		tv.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);

	}

	public static void showLongToastQuiet(Activity context, String txt) {
		try {
			if (currentToast != null) {
				currentToast.cancel();
				currentToast = null;
			}

			currentToast = AppUtils.makeToast(context, Toast.LENGTH_LONG, txt);
			currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			currentToast.show();
		} catch (Exception ignored) {
		}

	}


	/**
	 * With setImmersive, the translucent-status flag is cleared first; otherwise any translucent
	 * flag already set stays on.
	 */
	public static void setTransparentStatusBar(Activity context, boolean setImmersive) {
		// lay the content out behind a transparent status bar

		if (setImmersive) {
			context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect; the
		// layout flags extend content under the bar.
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		context.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		context.getWindow().setStatusBarColor(Color.TRANSPARENT);
	}


	static boolean isLocating() {
		return locating;
	}

	/**
	 * amount runs from 0 (no dim) to 1 (fully dark) behind the activity window, which also gets
	 * the platform dialog animation.
	 */
	public static void setWindowDim(Activity context, float amount) {
		Window window = context.getWindow();
		window.getAttributes().dimAmount = amount;
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = android.R.style.Animation_Dialog;
		window.setAttributes(params);
	}

	static MyLocation getCachedLocation() {
		return cachedLocation;
	}

	/**
	 * Same as setWindowDim for a dialog, plus a transparent background so only the dialog's own
	 * views are drawn.
	 */
	public static void setDialogDim(Dialog dialog, float amount) {
		Window window = dialog.getWindow();
		window.getAttributes().dimAmount = amount;
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = android.R.style.Animation_Dialog;
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Makes the dialog window the given fraction of the screen width, with wrap_content height.
	 */
	public static void setDialogWidth(Dialog dialog, float fraction) {
		// A 1080-pixel-wide screen with fraction 0.9 gives a width of 972.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * fraction);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	/**
	 * Synchronized on the class together with startLocating, so clearing the flag cannot
	 * interleave with a claim.
	 */
	static synchronized void setLocating(boolean locating) {
		AppUtils.locating = locating;
	}

	/**
	 * Atomic test-and-set: exactly one caller gets true until setLocating(false) runs.
	 */
	private static synchronized boolean startLocating() {
		if (locating) {
			return false;
		}
		locating = true;
		return true;
	}

	static void setCachedLocation(MyLocation loc) {
		cachedLocation = loc;
	}

	/**
	 * True for exactly two characters with no ASCII digit: "US" passes, while "U1", "USA", null
	 * and "" fail. Other characters are not checked.
	 */
	static boolean isCountryCode(String cc) {

		if (!TextUtils.isEmpty(cc)) {
			if (cc.length() == 2) {
				for (int i = 0, n = cc.length(); i < n; i++) {
					final char x = cc.charAt(i);
					if (x >= '0' && x <= '9') {
						return false;
					}
				}
				return true;

			}
		}
		return false;
	}

	/**
	 * mkdir creates only the last path segment, so a missing parent leaves nothing created; a
	 * plain file at the path is deleted and replaced by a directory.
	 */
	public static void ensureDirectory(String dir) {
		try {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdir();
			} else if (!f.isDirectory()) {
				if (f.exists()) {
					f.delete();
				}
				f.mkdir();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * On API 25 only, a CustomToast is built from the platform's own transient_notification layout
	 * and message view; every other version uses Toast.makeText.
	 */
	public static Toast makeToast(Activity context, int duration, String txt) {

		if (Build.VERSION.SDK_INT == 25) {
			CustomToast customToast = new CustomToast(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Resources res = context.getResources();
			int id = res.getIdentifier("transient_notification", "layout", "android");
			View toastView = inflater.inflate(id, null);
			TextView tv = toastView.findViewById(res.getIdentifier("message", "id", "android"));
			tv.setText(txt);
			customToast.setView(toastView);
			customToast.setDuration(duration);
			return customToast;

		} else {

			return Toast.makeText(context, txt, duration);

		}
	}


	/**
	 * Opens the Uri three times: once to read bounds, then to decode the main image, sampled
	 * toward 1024 px, rotated by EXIF and saved as JPEG 85 under spFilename. A third time it
	 * decodes a thumbnail sampled toward 50 dp and saved as JPEG 80 under thumbnailName. Any
	 * failure is rethrown as an IOException.
	 */
	private static void saveScaledBitmap(Context context, Uri uri, String spFilename) throws IOException {

		ContentResolver resolver = context.getContentResolver();
		InputStream inputStream = resolver.openInputStream(uri);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// RGB_565 is set before this bounds-only pass and stays in the options for both later
		// decodes, halving memory against ARGB_8888 at the cost of alpha.
		BitmapFactory.decodeStream(inputStream, null, options);
		inputStream.close();

		inputStream = resolver.openInputStream(uri);

		OutputStream fos = null;
		OutputStream fos2 = null;
		Bitmap bitmap;

		int width = options.outWidth;
		int height = options.outHeight;

		try {

			options.inJustDecodeBounds = false;

			options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			// getImageRotation opens the Uri separately, so reading EXIF does not disturb this
			// stream.
			int rotate = getImageRotation(context, uri);

			if (rotate > 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap = rotated;
			}

			File outputFile = new File(ServerUrls.localDir + spFilename);
			fos = new BufferedOutputStream(new FileOutputStream(outputFile));

			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			try {
				bitmap.recycle();
			} catch (Exception ignored) {
			}


			String thumbFilename = MessageTextUtils.thumbnailName(spFilename);
			options.inJustDecodeBounds = false;
			// The previous decode overwrote outWidth and outHeight with the sampled size, so the
			// original values are restored before computing the thumbnail's sample size.
			options.outWidth = width;
			options.outHeight = height;
			int thumbSize = AppUtils.dpToPx(context, 50);
			options.inSampleSize = calculateInSampleSize(options, thumbSize, thumbSize);
			outputFile = new File(ServerUrls.localDir + thumbFilename);
			fos2 = new BufferedOutputStream(new FileOutputStream(outputFile));

			// The earlier decode consumed the stream, so it is reopened for the thumbnail.
			inputStream.close();
			inputStream = resolver.openInputStream(uri);

			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			if (rotate > 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotate);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap = rotated;
			}
			bitmap.getWidth();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos2);
			fos2.close();
			try {
				bitmap.recycle();
			} catch (Exception ignored) {
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (fos2 != null) {
					fos2.close();
				}
				inputStream.close();
			} catch (Exception ignored) {
			}
		}


	}

	/**
	 * Appends "vts=<server time>&vn=<version code>&sys=a" with no leading separator; the caller
	 * supplies any '?' or '&' before it.
	 */
	public static void appendAppParams(Context context, StringBuilder sb) {

		sb.append("vts").append("=");
		sb.append(ChatManager.getServerTimeMillis());
		sb.append("&");

		sb.append("vn").append("=");
		sb.append(AppUtils.getVersionCode(context));

		sb.append("&sys").append("=").append("a");
	}

	/**
	 * Returns the largest power of two that keeps both half-dimensions above the request. For
	 * 4000×3000 against 1024: halves 2000 and 1500 exceed 1024 at 1, 1000 does not at 2, so the
	 * result is 2. Images within the request give 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Copies through a 1 KB buffer; the loop also ends if a read returns 0.
	 */
	public static void copyUriToFile(Context context, Uri uri, File file) throws IOException {

		InputStream is = context.getContentResolver().openInputStream(uri);
		OutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) > 0) {
			fos.write(buffer, 0, len);
		}
		is.close();
		fos.close();
	}

	/**
	 * copyToFile closes the new input stream, so the caller keeps no stream open.
	 */
	public static void copyFile(File in, File out) throws IOException {
		copyToFile(new FileInputStream(in), out);
	}

	/**
	 * Copies the stream into the file and closes both, also when the copy fails.
	 */
	private static void copyToFile(InputStream is, File out) throws IOException {
		try {
			OutputStream fos = new FileOutputStream(out);
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
			}
		} finally {
			is.close();
		}
	}


	/**
	 * A missing file throws FileNotFoundException without a throws clause, through sneakyThrow.
	 * Returns false if any delete fails. listFiles can return null for an unreadable directory.
	 */
	public static boolean deleteRecursively(File file) {
		if (!file.exists()) {
			AppUtils.<RuntimeException>sneakyThrow(new FileNotFoundException(file.getAbsolutePath()));
		}
		boolean successful = true;
		if (file.isDirectory()) {
			// stops deleting further children after the first failure
			for (File child : file.listFiles()) {
				successful = successful && deleteRecursively(child);
			}
		}
		return successful && file.delete();
	}

	/**
	 * The cast to T is erased at run time, so a checked exception can leave a method that does not
	 * declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Buffers the whole response in memory from the URL avatarFile/scale/scaleName, then writes it
	 * to the app-private file scaleName. That file is opened, and truncated, before the request
	 * starts.
	 */
	public static void downloadScaledImage(Context context, String avatarFile, String scaleName) throws IOException {


		FileOutputStream locStream = context.openFileOutput(scaleName, Context.MODE_PRIVATE);
		try {

			String fileUrl = "http://cdn.example/" + avatarFile + "/scale/" + scaleName;

			java.net.URL url = new URL(fileUrl);
			URLConnection ucon;

			ucon = url.openConnection();
			HttpURLConnection conn = (HttpURLConnection) ucon;
			conn.setConnectTimeout(15000);
			InputStream is = ucon.getInputStream();


			BufferedInputStream bis = new BufferedInputStream(is, 8190);

			ByteArrayOutputStream baf = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			int current;

			while ((current = bis.read(buffer)) != -1) {
				baf.write(buffer, 0, current);
			}
			byte[] buf = baf.toByteArray();
			if (buf != null && buf.length > 0) {
				locStream.write(buf, 0, buf.length);
			}

			try {
				bis.close();
			} catch (Exception ignored) {
			}
			try {
				is.close();
				conn.disconnect();
			} catch (Exception ignored) {
			}

		} finally {
			locStream.close();
		}

	}

	/**
	 * Reads in 256-byte chunks into a growing buffer until read returns 0 or -1.
	 */
	public static byte[] readFileBytes(File f) throws IOException {
		byte[] buffer;


		BufferedInputStream bfis = new BufferedInputStream(new FileInputStream(f));
		ByteArrayOutputStream bais = new ByteArrayOutputStream();
		int count;
		byte[] buf = new byte[256];
		while ((count = bfis.read(buf, 0, buf.length)) > 0) {
			bais.write(buf, 0, count);
		}
		bais.flush();
		buffer = bais.toByteArray();
		bais.close();

		try {
			bfis.close();
		} catch (Exception ignored) {
		}

		return buffer;
	}


	/**
	 * Prefers the first external "share" directory and falls back to internal storage; creates it
	 * if absent. Returns null when it cannot exist, including when the first external entry is
	 * null.
	 */
	public static File getShareDirectory(Context context) {
		File dir = null;
		File[] noMediaDirs = ContextCompat.getExternalFilesDirs(context, "share");

		if (noMediaDirs != null && noMediaDirs.length > 0) {
			dir = noMediaDirs[0];
		} else {
			dir = new File(context.getFilesDir(), "share");
		}

		if (dir != null) {
			if (dir.exists()) {
				return dir;
			} else if (dir.mkdirs()) {
				return dir;
			}
		}

		return null;
	}


	/**
	 * The buffer is sized from f.length() up front; if the stream ends early, an IOException is
	 * thrown instead of returning a partial array.
	 */
	public static byte[] readFileFully(File f) throws IOException {

		InputStream is = new FileInputStream(f);
		int len = (int) f.length();
		byte[] buffer = new byte[len];
		int offset = 0;
		int count;

		while (offset < len && (count = is.read(buffer, offset, len - offset)) >= 0) {
			offset += count;
		}

		if (offset < len) {

			try {
				is.close();
			} catch (Exception ignored) {
			}

			throw new IOException("Could not completely read file " + f.getName());
		}
		is.close();

		return buffer;
	}

	/**
	 * Cuts longer language codes to two letters, e.g. "fil" becomes "fi"; any exception returns
	 * "en".
	 */
	public static String getLanguageCode() {
		try {
			String language = Locale.getDefault().getLanguage();
			if (language.length() > 2) {
				return language.substring(0, 2);
			} else {
				return language;
			}
		} catch (Exception ex) {

			return "en";
		}

	}

	/**
	 * Maps seven language prefixes to fixed codes; any other language returns null, so callers
	 * must handle it.
	 */
	public static String getCountryCodeForLocale() {
		String language = Locale.getDefault().getLanguage();
		if (language.startsWith("en")) {
			return "EN";
		}
		if (language.startsWith("ja")) {
			return "JP";
		}
		if (language.startsWith("zh")) {
			return "CN";
		}
		if (language.startsWith("ko")) {
			return "KR";
		}
		if (language.startsWith("ar")) {
			return "AR";
		}
		if (language.startsWith("de")) {
			return "DE";
		}
		if (language.startsWith("pt")) {
			return "PT";
		}
		
		return null;

	}

	/**
	 * Returns 0 when the stream or EXIF cannot be read, and for any orientation other than 3, 6 or
	 * 8, mirrored ones included.
	 */
	public static int getImageRotation(Context context, Uri uri) {
		ExifInterface exif = null;
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			exif = new ExifInterface(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (exif != null) {
			// EXIF orientation: 3 = 180 degrees, 6 = 90 degrees, 8 = 270 degrees, -1 = undefined
			final int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (o != -1) {
				switch (o) {
					case 6:
						return 90;
					case 3:
						return 180;
					case 8:
						return 270;
				}
			}
		}
		return 0;
	}


	/**
	 * The authority is the package name plus ".fileprovider". An IllegalArgumentException, raised
	 * when the file lies outside the provider's configured paths, returns null.
	 */
	public static Uri getShareFileUri(Context context, String path) {

		try {
			File shareDirectory = AppUtils.getShareDirectory(context);
			if (shareDirectory != null) {
				File shareFile = new File(shareDirectory, path);
				return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shareFile);
			} else {
				return null;
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();

		}
		return null;
	}

	/**
	 * Account "10003" is loaded, or on first use created with the localized name, put in
	 * AccountSession.userCache and saved through ChatHelper. lastSeen is set to now in both cases,
	 * but only the new account is saved.
	 */
	public static UserProfile getMessageCenterAccount(Context context) {
		UserProfile chatFriend = AccountSession.getUser(context, "10003");
		if (chatFriend == null) {
			chatFriend = new UserProfile("10003",
					context.getString(R.string.message_center), 1);
			chatFriend.setAvatarFile("moca-icon_10003_1478929886131");
			AccountSession.userCache.put("10003", chatFriend);
			chatFriend.setLastSeen(System.currentTimeMillis());
			ChatHelper.saveUser(context.getContentResolver(), chatFriend);
		} else {

			chatFriend.setLastSeen(System.currentTimeMillis());
		}

		return chatFriend;
	}


	/**
	 * Speed is judged from the active network's type and subtype alone; no bandwidth is measured.
	 */
	public static final class NetworkUtils {
		public static boolean isFastConnection(final Context context) {
			boolean retval = false;
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				final int netType = netInfo.getType();
				final int netSubtype = netInfo.getSubtype();
				// Any non-mobile type counts as fast, not only Wi-Fi.
				if (netType == ConnectivityManager.TYPE_WIFI || netType != ConnectivityManager.TYPE_MOBILE) {
					retval = true;
				} else if (netSubtype != TelephonyManager.NETWORK_TYPE_GPRS
						&& netSubtype != TelephonyManager.NETWORK_TYPE_EDGE
						&& netSubtype != TelephonyManager.NETWORK_TYPE_CDMA
						&& netSubtype != TelephonyManager.NETWORK_TYPE_1xRTT
						&& netSubtype != TelephonyManager.NETWORK_TYPE_IDEN) {
					// only 2G mobile networks count as slow
					retval = true;
				}
			}
			return retval;
		}

	}





}
