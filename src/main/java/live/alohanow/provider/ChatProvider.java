/*
 * Serves the notes table of the shared chat database as a content provider under the AimPad
 * authority. URIs match four codes: the whole table, one row by numeric id, the latest messages
 * for a title, and every row for a title; only query accepts codes 3 and 4, while delete and
 * update take codes 1 and 2 and insert takes 1. Writes notify observers, and query ties its cursor
 * to the request URI or to ChatContract.CONTENT_URI.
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

import provider.ChatContract;
import data.ChatDatabaseHelper;

public class ChatProvider extends ContentProvider {

	public static String table = "notes";
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// '#' takes a numeric id and '*' any text, so notes/title/bob is code 3 with the title in
		// path segment 2.
		uriMatcher.addURI("live.alohanow.provider.AimPad", "notes", 1);
		uriMatcher.addURI("live.alohanow.provider.AimPad", "notes/#", 2);
		uriMatcher.addURI("live.alohanow.provider.AimPad", "notes/title/*", 3);
		uriMatcher.addURI("live.alohanow.provider.AimPad", "notes/page/*", 4);
	}
	/**
	 * Query columns for codes 1, 2 and 4 pass through this map unchanged; code 3 uses its own
	 * column list.
	 */
	private static HashMap<String, String> projectionMap;

	static {
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id",
				"_id");
		projectionMap.put("title",
				"title");
		projectionMap.put("note",
				"note");
		projectionMap.put("myself",
				"myself");

		projectionMap.put("created",
				"created");
		projectionMap.put("tm",
				"tm");
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = ChatDatabaseHelper.getInstance(getContext()).getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete(table, where, whereArgs);
			break;
		case 2:
			// notes/5 with where 'myself=1' becomes '_id=5 AND (myself=1)'; with no where it is
			// just '_id=5'.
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
		// Notifies observers of the request URI even when no row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.google.note";
		case 2:
			return "vnd.android.cursor.item/vnd.google.note";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the whole-table URI accepts inserts.
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();

		SQLiteDatabase db = ChatDatabaseHelper.getInstance(getContext()).getWritableDatabase();
		// 'note' is the null-column hack, so an empty value set still inserts a row, with note set
		// to NULL.
		final long rowId = db.insert(table, "note", values);
		if (rowId == -1) {

			throw new SQLException("Failed to insert row into " + uri);
		}

		// insert into the chat page
		Uri noteUri = ContentUris.withAppendedId(ChatContract.CONTENT_URI, rowId);
		// Observers of the new row's URI, built from ChatContract.CONTENT_URI, are notified.
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String counterOrderClause = null;
		String[] counterOrderArgs = null;
		// Caps how many of a title's newest rows code 3 returns.
		int limit = 300;

		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			break;
		case 2:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);

			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;
		case 3:

			// The inner query takes the 300 highest ids for the title and the outer one sorts them
			// ascending; with 450 rows for a title, the 150 lowest ids are left out. The caller's
			// projection, selection, arguments and sort order are not used for this code.
			counterOrderClause = "SELECT * FROM (SELECT _id, note, myself, created, tm, ex FROM "
					+ table + " WHERE title=?"
					+ " ORDER BY _id DESC LIMIT " + limit
					+ ") ORDER BY _id ASC";
			counterOrderArgs = new String[] { uri.getPathSegments().get(2) };
			break;
		case 4: {

			qb.setTables(table);
			qb.setProjectionMap(projectionMap);

			// appendWhere puts 'title=?' ahead of the caller's selection, so the title must be the
			// first bound argument, which is why it is prepended.
			qb.appendWhere("title" + "=?");
			selectionArgs = prependArg(uri.getPathSegments().get(2), selectionArgs);
		}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sorting specified, use the default
		final String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id ASC";
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db;
		db = ChatDatabaseHelper.getInstance(getContext()).getReadableDatabase();
		Cursor cr;
		if (counterOrderClause == null) {
			cr = qb.query(db, projection, selection, selectionArgs, null,
					null, orderBy);
			cr.setNotificationUri(getContext().getContentResolver(), uri);
		} else {
			// the latest messages of one chat, oldest first
			cr = db.rawQuery(counterOrderClause, counterOrderArgs);
			// Watches ChatContract.CONTENT_URI rather than the request URI, so changes reported
			// there or beneath it reach this cursor.
			cr.setNotificationUri(getContext().getContentResolver(), ChatContract.CONTENT_URI);
		}
		return cr;
	}

	/**
	 * Returns a new array with first at index 0 and rest after it; ("bob", ["1"]) gives ["bob",
	 * "1"], and a null rest gives ["bob"].
	 */
	private static String[] prependArg(String first, String[] rest) {
		if (rest == null) {
			return new String[] { first };
		}
		String[] args = new String[rest.length + 1];
		args[0] = first;
		System.arraycopy(rest, 0, args, 1, rest.length);
		return args;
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
			// A row URI limits the update to its id from segment 1, joined with any caller clause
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
