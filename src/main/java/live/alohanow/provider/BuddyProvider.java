/*
 * Exposes the users table of the shared chat database as a content provider under the BuddyPad
 * authority, with code 1 for the whole table and 2 for one row by numeric id. Each operation
 * fetches the ChatDatabaseHelper instance itself, so onCreate has nothing to set up. Writes notify
 * the content resolver, and query cursors watch their request URI.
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

import provider.BuddyContract;
import data.ChatDatabaseHelper;

public class BuddyProvider extends ContentProvider {

	public static String table = "users";
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	
	static {
		// '#' matches only a numeric last segment, so notes/12 is code 2 and any other shape
		// throws IllegalArgumentException in every method.
		uriMatcher.addURI("live.alohanow.provider.BuddyPad", "notes", 1);
		uriMatcher.addURI("live.alohanow.provider.BuddyPad", "notes/#", 2);
	}
	/**
	 * Maps the query columns, from _id to c, to the same names, so callers' projections pass
	 * through unchanged.
	 */
	private static HashMap<String, String> projectionMap;

	static {
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id",
				"_id");
		projectionMap.put("name", "name");
		projectionMap.put("gender", "gender");
		projectionMap.put("hino",
				"hino");
		projectionMap.put("img",
				"img");
		projectionMap.put("ls", "ls");
		projectionMap.put("nn", "nn");
		projectionMap.put("ut",
				"ut");
		projectionMap.put("pt",
				"pt");
		projectionMap.put("status",
				"status");
		projectionMap.put("c", "c");
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = ChatDatabaseHelper.getInstance(getContext())
				.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete(table, where, whereArgs);
			break;
		case 2:
			// Segment 1 is the id: notes/12 with where 'gender=1' deletes by '_id=12 AND
			// (gender=1)', and an empty where leaves just '_id=12'.
			final String projectionId = uri.getPathSegments().get(1);
			count = db.delete(
					table,
					"_id"
							+ "="
							+ projectionId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers of the request URI are notified whatever the count, including 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Table and single-row URIs get dir and item MIME types; anything else throws.
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.google.buddy";
		case 2:
			return "vnd.android.cursor.item/vnd.google.buddy";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Inserts go only to the whole-table URI.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();

		SQLiteDatabase db = ChatDatabaseHelper.getInstance(getContext()).getWritableDatabase();

		final long rowId = db.insert(table, null, values);
		if (rowId == -1) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// The returned URI appends the new row id to BuddyContract.CONTENT_URI, and its observers
		// are notified; a -1 row id has already thrown SQLException.
		Uri noteUri = ContentUris.withAppendedId(BuddyContract.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public boolean onCreate() {
		// Returns true without opening the database, since helpers are fetched per call.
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

			// For a row URI the id is added to the WHERE clause, and the query builder joins any
			// caller selection to it with AND.
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// If no sorting specified, use the default
		final String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// The default sorts by name, A first.
			orderBy = "name ASC";
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = ChatDatabaseHelper.getInstance(getContext()).getReadableDatabase();
		Cursor cr;

		cr = qb.query(db, projection, selection, selectionArgs, null, null,
					orderBy);

		// Tying the cursor to the request URI lets the notifyChange calls in the writes reach it.
		cr.setNotificationUri(getContext().getContentResolver(), uri);
		return cr;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = ChatDatabaseHelper.getInstance(getContext()).getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update(table, values, where, whereArgs);
			break;
		case 2:
			// Row updates are restricted to the _id from segment 1, plus any caller clause joined
			// by AND.
			final String projectionId = uri.getPathSegments().get(1);
			count = db.update(
					table,
					values,
					"_id"
							+ "="
							+ projectionId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
