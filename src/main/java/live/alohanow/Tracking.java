/*
 * Application class that prepares process-wide state at startup. It picks storage directories
 * under external app files, falling back to internal files, and points the content providers at
 * per-user table names. It then creates the AccountSession singleton and starts the ad SDK with a
 * callback that ignores the result. Static helpers expose process-wide visibility and in-call
 * flags and a label cache. reportState reconnects with stored values for certain launch types when
 * no user is logged in.
 */
package live.alohanow;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Editable;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.velbetro.sayhi.AccountSession;

import app.billing.AnimationLoader;
import app.billing.AppUtils;
import app.billing.RegistrationStore;
import app.chatutil.ServerUrls;
import app.chatutil.SessionPrefs;

import data.ChatDatabaseHelper;
import androidx.multidex.MultiDex;

import java.io.File;
import java.util.HashMap;

import live.alohanow.provider.BlockProvider;
import live.alohanow.provider.BuddyProvider;
import live.alohanow.provider.ChatProvider;
import live.alohanow.provider.MatchHistoryProvider;
import live.alohanow.provider.PhonebookProvider;
import live.alohanow.provider.RecentProvider;

public class Tracking extends MultiDexApplication {

	private static boolean visible;
	private static boolean inCall;


	public static final int DEFAULT_MODE = 0;

	/**
	 * Does nothing if already logged in. It connects only for launch types 2 or 4, and only when
	 * "fW" is non-empty. "fU" may be empty because its default is "". Exceptions are caught and
	 * printed.
	 */
	public static void reportState(final Context appCtx, AccountSession session) {
		if (AccountSession.isLoggedIn()) {
			return;
		}
		try {
			final String regId = RegistrationStore.getRegistrationId(appCtx.getApplicationContext());
			final int type = SessionPrefs.getLastAppLaunch(appCtx);

			if (type == 2 || type == 4) {
				final String u = appCtx.getSharedPreferences("rxs", MODE_PRIVATE).getString("fW", "");
				final String p = appCtx.getSharedPreferences("rxs", MODE_PRIVATE).getString("fU", "");
				if (u != null && u.length() > 0 && p != null) {
					session.connect(type, u, p, true, null, regId, null, null, 0, null, null,
							null, null,null,null);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace();
		}
	}

	public static void setInvisible() {
		Tracking.visible = false;
	}

	public static void setVisible() {
		Tracking.visible = true;
	}

	/**
	 * Keyed by hashId. setLabel drops the entry for empty text, so getLabel then returns null.
	 */
	private static final HashMap<String, CharSequence> labelCache = new HashMap<>();

	public static CharSequence getLabel(final String hashId) {
		return labelCache.get(hashId);
	}

	/**
	 * Errors are caught as well as exceptions, so a failing ad SDK does not stop onCreate.
	 */
	public static void initAds(final Context context, PAGSdk.PAGInitCallback initCallback) {
		try {
			PAGConfig config = new PAGConfig.Builder().appId("YOUR_PANGLE_APP_ID")
					.useTextureView(true)
					.debugLog(false)
					.appIcon(R.mipmap.ic_launcher)
					.supportMultiProcess(false)
					.setChildDirected(0)// COPPA
					.setGDPRConsent(0)// GDPR
					.build();
			PAGSdk.init(context, config, initCallback);
		}catch (Exception ex){
			ex.printStackTrace();
		}catch (Error err){
			err.printStackTrace();
		}
	}

	public static boolean isVisible() {
		return visible;
	}

	public static boolean isInCall() {
		return inCall;
	}

	/**
	 * Appends userId to each provider's table name; for example, userId "42" gives "block42",
	 * "users42", "notes42" and so on. A repeat call for the same user returns at the first check.
	 * Only the block table is looked up in sqlite_master, so all tables are created together by
	 * createTables when it is absent.
	 */
	public static void applyUserSuffix(final Context context, final String userId) {
		if (BlockProvider.table.equals("block".concat(userId))) {
			return;
		}

		BlockProvider.table = "block".concat(userId);
		BuddyProvider.table = "users".concat(userId);
		ChatProvider.table = "notes".concat(userId);
		MatchHistoryProvider.table = "match".concat(userId);
		PhonebookProvider.table = "phonebook".concat(userId);
		RecentProvider.table = "recents".concat(userId);

		SQLiteOpenHelper helper = ChatDatabaseHelper.getInstance(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		String t = BlockProvider.table;
		String select = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		Cursor cursor = db.rawQuery(select, new String[]{t});
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return;
			}
			cursor.close();
		}

		ChatDatabaseHelper.createTables(helper.getReadableDatabase());
	}





	public static void setLabel(final String hashId,
								final Editable editable) {
		if (TextUtils.isEmpty(editable)) {
			labelCache.remove(hashId);
		} else {
			labelCache.put(hashId, editable);
		}
	}

	public static void enterCall() {
		inCall = true;
	}

	public static void exitCall() {
		inCall = false;
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the extra dex files of a multidex build before other code in the app loads
		// classes from them.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getExternalFilesDir returns null when shared storage is unavailable, so internal files
		// are used instead. Either way the paths end in "aloha/" and "aloha/cache/", and the cache
		// path is where the call screen looks up avatar files.
		final File dir = getExternalFilesDir(null);
		ServerUrls.tempDir = (dir == null ? getFilesDir() : dir).getAbsolutePath() + "/aloha/";
		ServerUrls.localDir = ServerUrls.tempDir + "cache/";
		AppUtils.ensureDirectory(ServerUrls.tempDir);
		AppUtils.ensureDirectory(ServerUrls.localDir);
		AnimationLoader.appContext = this;
		final String userId = SessionPrefs.getHiNo(this);
		// Table names are switched only when a stored user id exists; otherwise the providers keep
		// their current names.
		if (userId!=null&&userId.length()>0) applyUserSuffix(this, userId);
		AccountSession.getInstance(this);

		initAds(this,new NoopInitCallback());
	}

}
