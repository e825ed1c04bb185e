/*
 * Turns the cursor's current row into text for MappingCursorAdapter.convertToString.
 */
package com.rensario.android.dslv;

import android.database.Cursor;

public interface CursorStringConverter {
    public CharSequence convertToString(Cursor cursor);
}
