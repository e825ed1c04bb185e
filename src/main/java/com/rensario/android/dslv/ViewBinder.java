/*
 * Custom binding hook; returning true skips MappingCursorAdapter's default text or image binding.
 */
package com.rensario.android.dslv;

import android.database.Cursor;
import android.view.View;

public interface ViewBinder {
    public boolean setViewValue(View view, Cursor cursor, int columnIndex);
}
