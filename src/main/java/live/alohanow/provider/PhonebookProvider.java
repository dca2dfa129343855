/*
 * Serves the "phonebook" table of the shared chat database through content URIs under the
 * PhonebookPad authority. Every method matches the URI to code 1 (the whole table) or 2 (one row),
 * and throws IllegalArgumentException for anything else. Writes then notify the content resolver,
 * and cursors returned by query watch their request URI, so list screens can reload after a
 * change.
 */
package live.alohanow.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import provider.ContactContract;
import data.ChatDatabaseHelper;

/**
 * Content provider over the phonebook table. Code 1 is the whole table, and code 2 is one row by _id.
 */
public class PhonebookProvider extends ContentProvider {

	/**
	 * Looked up on every call, so all operations follow the name it holds when they run.
	 */
	public static String table = "phonebook";
	private ChatDatabaseHelper dbHelper;
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("live.alohanow.provider.PhonebookPad", "notes", 1);
		// # accepts digits only. For notes/7 the path segments are ["notes", "7"], and index 1 is
		// the id the row methods use.
		uriMatcher.addURI("live.alohanow.provider.PhonebookPad", "notes/#", 2);
	}
	/**
	 * Identity map for the five exposed columns. With it, SQLiteQueryBuilder refuses a projection
	 * that names anything else, and a null projection returns all five.
	 */
	private static HashMap<String, String> projectionMap;

	static {
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("type", "type");
		projectionMap.put("created", "created");
		projectionMap.put("lu", "lu");
		projectionMap.put("dis", "dis");
	}
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete(table, where, whereArgs);
			break;
		case 2:
			// Given where "dis=?" and args ["x"], the statement becomes "_id=7 AND (dis=?)";
			// without a where only the id condition stays.
			final String projectionId = uri.getPathSegments().get(1);
			count = db.delete(
					table,
					"_id=" + projectionId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
			default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Fires for the request URI even if nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			// Directory type for the table URI, item type for a single row.
			return "vnd.android.cursor.dir/vnd.google.phonebook";
		case 2:
			return "vnd.android.cursor.item/vnd.google.phonebook";
			default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if(uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Works on a copy of the caller's values. A null argument becomes an empty set, which with
		// a null nullColumnHack makes the insert fail and end in the SQLException below.
		ContentValues values = (initialValues != null) ? new ContentValues(initialValues) :
			new ContentValues();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		final long rowId = db.insert(table, null, values);
		// SQLiteDatabase.insert reports a failure as -1, which is turned into an exception here.
		if (rowId == -1) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// The returned URI is built on ContactContract.CONTENT_URI, not on the request URI.
		Uri noteUri = ContentUris.withAppendedId(ContactContract.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}
	@Override
	public boolean onCreate() {
		// Shares the one ChatDatabaseHelper instance with the other providers; nothing is opened
		// yet.
		dbHelper = ChatDatabaseHelper.getInstance(getContext());
		return true;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			break;
		case 2:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);

			// Combined with the caller's selection by AND, so the result holds at most this row.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
			default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// If no sorting specified, use the default
		final String orderBy;
		// Null or empty sortOrder gives "created DESC", newest first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "created DESC";
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cr = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Watches the request URI and its descendants, so a change on notes/7 reloads a cursor on
		// notes.
		cr.setNotificationUri(getContext().getContentResolver(), uri);
		return cr;
	}
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update(table, values, where, whereArgs);
			break;
		case 2:
			final String projectionId = uri.getPathSegments().get(1);
			// Row-scoped like delete: "_id=7" plus " AND (where)" when a where is given.
			count = db.update(
					table,
					values,
					"_id=" + projectionId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
			default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
