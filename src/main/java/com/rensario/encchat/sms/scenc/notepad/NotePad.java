/*
 * Column names, MIME types and the content URI for the notes table, shared by the provider, its
 * database helper and the editor. _ID comes from BaseColumns. The default sort puts the most
 * recently modified notes first.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NotePad implements BaseColumns {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.note";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.note";

	public static final String DEFAULT_SORT_ORDER = "modified DESC";

	public static final String TITLE = "title";

	public static final String NOTE = "note";

	public static final String CREATED_DATE = "created";

	public static final String MODIFIED_DATE = "modified";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ NotePadAuthority.AUTHORITY
			+ "/"
			+ NotePadProvider.TABLE_NAME);

	/**
	 * The private constructor stops instances; only the constants are used.
	 */
	private NotePad() {
	}
}
