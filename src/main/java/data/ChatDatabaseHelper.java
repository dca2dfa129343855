package data;

import provider.ContactContract;

import provider.RecordContract;

import provider.SummaryContract;

import provider.BlockContract;

import provider.BuddyContract;

import provider.ChatContract;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import live.alohanow.provider.BlockProvider;
import live.alohanow.provider.BuddyProvider;
import live.alohanow.provider.ChatProvider;
import live.alohanow.provider.MatchHistoryProvider;
import live.alohanow.provider.PhonebookProvider;
import live.alohanow.provider.RecentProvider;

/**
 * The one database behind the content providers. Table names come from the providers, which
 * carry the per-user suffix set by Tracking.applyUserSuffix.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "aha.db";
	private static final int DATABASE_VERSION = 1;

	private static ChatDatabaseHelper instance;

	private ChatDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized ChatDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ChatDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Creates the tables under their current names, skipping those that exist.
	 */
	public static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ChatProvider.table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title INTEGER, note TEXT,"
				+ " myself INTEGER, created INTEGER, tm INTEGER, ex TEXT)");
		db.execSQL("CREATE INDEX IF NOT EXISTS " + ChatProvider.table + "_title ON "
				+ ChatProvider.table + " (title)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BuddyProvider.table
				+ " (_id INTEGER PRIMARY KEY, name TEXT, gender INTEGER, hino TEXT, img TEXT,"
				+ " ls INTEGER, nn INTEGER, ut INTEGER, pt INTEGER, status TEXT, c TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BlockProvider.table
				+ " (_id INTEGER PRIMARY KEY, myself INTEGER, created INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + RecentProvider.table
				+ " (_id INTEGER PRIMARY KEY, type INTEGER, created INTEGER, lu INTEGER,"
				+ " ls INTEGER, dis INTEGER, ns INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MatchHistoryProvider.table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, hino TEXT, name TEXT, created INTEGER,"
				+ " title TEXT, l INTEGER, img TEXT, gender INTEGER, r INTEGER, dur INTEGER,"
				+ " type INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PhonebookProvider.table
				+ " (_id INTEGER PRIMARY KEY, type INTEGER, created INTEGER, lu INTEGER,"
				+ " dis INTEGER)");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}
}
