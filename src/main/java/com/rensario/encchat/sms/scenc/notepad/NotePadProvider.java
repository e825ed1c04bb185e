/*
 * Content provider over the SQLite notes table, reached through a DatabaseHelper created in
 * onCreate. Each call matches its URI against three patterns: the whole collection, one note by
 * numeric id, or the live-folder listing. Queries rewrite projections through a column map, insert
 * fills missing columns with defaults, and id-based update and delete prepend an _id condition to
 * the caller's clause. Every write notifies observers of the URI, and query registers its cursor
 * on that URI so open lists refresh.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.LiveFolders;
import android.text.TextUtils;

import java.util.HashMap;

public class NotePadProvider extends ContentProvider {


	private static final String TAG = "NotePadProvider";

	public static final String DATABASE_NAME = "notepad.db";
	private static final int DATABASE_VERSION = 2;
	public static final String TABLE_NAME = "notes";

	/**
	 * Maps incoming URIs to one of three codes; anything else yields NO_MATCH, and each operation
	 * then throws IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER;

	/**
	 * Identity map from each public column name to itself; SQLiteQueryBuilder uses it to rewrite
	 * the caller's projection.
	 */
	private static HashMap<String, String> NOTES_PROJECTION_MAP;

	/**
	 * Exposes only the id and the title, aliased to the LiveFolders column names.
	 */
	private static HashMap<String, String> LIVE_FOLDER_PROJECTION_MAP;

	private static final int URI_NOTES = 1;

	private static final int URI_NOTE_ID = 2;

	private static final int URI_LIVE_FOLDER_NOTES = 3;

	/**
	 * Set in onCreate; each operation asks it for a readable or writable database.
	 */
	private DatabaseHelper mOpenHelper;

	static {

		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(NotePadAuthority.AUTHORITY, "notes", URI_NOTES);
		// '#' matches only a numeric segment, so in the id cases path segment 1 holds the row id's
		// digits, for example the 7 in notes/7.
		URI_MATCHER.addURI(NotePadAuthority.AUTHORITY, "notes/#", URI_NOTE_ID);
		URI_MATCHER.addURI(NotePadAuthority.AUTHORITY, "live_folders/notes",
				URI_LIVE_FOLDER_NOTES);

		NOTES_PROJECTION_MAP = new HashMap<String, String>();
		NOTES_PROJECTION_MAP.put(NotePad._ID, NotePad._ID);
		NOTES_PROJECTION_MAP.put(NotePad.TITLE, NotePad.TITLE);
		NOTES_PROJECTION_MAP.put(NotePad.NOTE, NotePad.NOTE);
		NOTES_PROJECTION_MAP.put(NotePad.CREATED_DATE, NotePad.CREATED_DATE);
		NOTES_PROJECTION_MAP.put(NotePad.MODIFIED_DATE, NotePad.MODIFIED_DATE);

		LIVE_FOLDER_PROJECTION_MAP = new HashMap<String, String>();
		LIVE_FOLDER_PROJECTION_MAP.put(
				LiveFolders._ID, NotePad._ID
						+ " AS "
						+ LiveFolders._ID);
		LIVE_FOLDER_PROJECTION_MAP.put(LiveFolders.NAME, NotePad.TITLE + " AS "
				+ LiveFolders.NAME);
	}

	/**
	 * Static factory for the same helper class, so code outside this class can open the same
	 * database file.
	 */
	public static android.database.sqlite.SQLiteOpenHelper createDatabaseHelper(
			Context context) {

		return new DatabaseHelper(context);
	}

	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		String finalWhere;
		switch (URI_MATCHER.match(uri)) {

		// With a null where clause SQLiteDatabase.delete removes every row.
		case URI_NOTES:
			count = db.delete(NotePadProvider.TABLE_NAME, where, whereArgs);
			break;

		case URI_NOTE_ID:
			String noteId = uri.getPathSegments().get(1);
			
			// For notes/7 with where "title=?" the clause becomes _id=7 AND (title=?); whereArgs
			// still bind only the caller's placeholders.
			finalWhere = NotePad._ID
					+ "="
					+ noteId

					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

			count = db.delete(NotePadProvider.TABLE_NAME, finalWhere, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		// Observers of the given URI, including cursors registered in query, are told of the
		// change even when count is zero.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	public String getType(Uri uri) {

		String ret = null;
		switch (URI_MATCHER.match(uri)) {

		case URI_NOTES:
			ret = NotePad.CONTENT_TYPE;
			break;

		// The live-folder URI reports the directory type, like the plain notes URI.
		case URI_LIVE_FOLDER_NOTES:
			ret = NotePad.CONTENT_TYPE;
			break;

		case URI_NOTE_ID:
			ret = NotePad.CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		return ret;

	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		// Only the collection URI takes inserts; inserting into notes/7 throws.
		if (URI_MATCHER.match(uri) != URI_NOTES) {
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		// Copying leaves the caller's ContentValues untouched while defaults are added.
		values = (initialValues != null) ? new ContentValues(initialValues)
				: new ContentValues();

		// One timestamp feeds both defaults, so a new note's created and modified times are equal.
		Long now = Long.valueOf(System.currentTimeMillis());

		if (values.containsKey(NotePad.CREATED_DATE) == false) {

			values.put(NotePad.CREATED_DATE, now);
		}

		if (values.containsKey(NotePad.MODIFIED_DATE) == false) {

			values.put(NotePad.MODIFIED_DATE, now);
		}

		if (values.containsKey(NotePad.TITLE) == false) {

			// The system's "untitled" string becomes the title when none is given.
			Resources r = Resources.getSystem();

			values.put(NotePad.TITLE,
					r.getString(android.R.string.untitled));
		}

		if (values.containsKey(NotePad.NOTE) == false) {
			values.put(NotePad.NOTE, "");
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// NOTE is the null-column hack, which lets a row be inserted even when values would
		// otherwise be empty.
		long rowId = db.insert(NotePadProvider.TABLE_NAME,
				NotePad.NOTE, values);


		// SQLiteDatabase.insert returns -1 on failure, so only a positive id yields a URI such as
		// notes/12; anything else reaches the SQLException.
		if (rowId > 0) {
			Uri inserteduri = ContentUris.withAppendedId(NotePad.CONTENT_URI,
					rowId);

			getContext().getContentResolver().notifyChange(inserteduri, null);

			return inserteduri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	public boolean onCreate() {
		// Only builds the helper; the database file is opened later, on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {


		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(NotePadProvider.TABLE_NAME);

		switch (URI_MATCHER.match(uri)) {
		case URI_NOTES:
			qb.setProjectionMap(NOTES_PROJECTION_MAP);
			break;

		case URI_NOTE_ID:

			qb.setProjectionMap(NOTES_PROJECTION_MAP);

			// Restricts the query to one row; the builder ANDs the caller's selection with this
			// condition.
			qb.appendWhere(NotePad._ID
					+ "="
					+ uri.getPathSegments().get(1));
			break;

		case URI_LIVE_FOLDER_NOTES:
			qb.setProjectionMap(LIVE_FOLDER_PROJECTION_MAP);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		// A null or empty sortOrder falls back to newest modified first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = NotePad.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		// The collection URI updates every row matching where, and a null where updates all rows.
		switch (URI_MATCHER.match(uri)) {
		case URI_NOTES:
			count = db.update(NotePadProvider.TABLE_NAME, values,
					where, whereArgs);
			break;

		case URI_NOTE_ID:

			String noteId = uri.getPathSegments().get(1);

			// Built the same way as in delete: notes/7 with where "title=?" gives _id=7 AND
			// (title=?).
			String finalWhere = NotePad._ID
					+ "="
					+ noteId

					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

			count = db.update(NotePadProvider.TABLE_NAME, values,
					finalWhere, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
}
