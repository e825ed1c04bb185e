/*
 * Creates the notes table with an integer primary key, text title and note, and integer created
 * and modified times, at schema version 2.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

	DatabaseHelper(Context context) {

		super(context, NotePadProvider.DATABASE_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE " + NotePadProvider.TABLE_NAME + " ("
				+ NotePad._ID + " INTEGER PRIMARY KEY," + NotePad.TITLE
				+ " TEXT," + NotePad.NOTE + " TEXT," + NotePad.CREATED_DATE
				+ " INTEGER," + NotePad.MODIFIED_DATE + " INTEGER" + ");");
	}

	/**
	 * Opening a database stored at an older version runs this, which drops the table and every
	 * saved note before recreating it empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Kills the table and existing data
		db.execSQL("DROP TABLE IF EXISTS " + NotePadProvider.TABLE_NAME);

		// Recreates the database with a new version
		onCreate(db);
	}
}
