/*
 * Binds cursor columns to child views by name. The from column names and the to view ids are
 * parallel arrays. findColumns resolves the names to column indices whenever the cursor or the
 * mapping changes. bindView walks the view ids and lets an optional ViewBinder handle each one
 * first. Otherwise it writes the column's string into a TextView, or into an ImageView as a
 * resource id or a Uri.
 */
package com.rensario.android.dslv;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MappingCursorAdapter extends LayoutCursorAdapter {

    protected int[] toViewIds;
    /**
     * Parallel to toViewIds; it is null while no cursor is set.
     */
    protected int[] columnIndices;
    String[] fromColumnNames;
    private ViewBinder viewBinder;
    private CursorStringConverter stringConverter;
    private int textColumnIndex = -1;

    @Deprecated
    public MappingCursorAdapter(Context context, int layout,
            Cursor c, String[] from, int[] to) {
        super(context, layout, c);
        toViewIds = to;
        fromColumnNames = from;
        findColumns(c, fromColumnNames);
    }

    public MappingCursorAdapter(Context context, int layout,
            Cursor c, String[] from,
            int[] to, int flags) {
        super(context, layout, c, flags);
        toViewIds = to;

        fromColumnNames = from;
        findColumns(c, fromColumnNames);
    }

    private void findColumns(Cursor c, String[] from) {
        if (c != null) {
            int i = from.length;
            // The array is reused when the column count is unchanged, and replaced otherwise.
            if (columnIndices == null || columnIndices.length != i) {
                columnIndices = new int[i];
            }
            for (int j = 0; j < i; ++j) {
                // A name missing from the cursor makes getColumnIndexOrThrow throw
                // IllegalArgumentException.
                columnIndices[j] = c
                        .getColumnIndexOrThrow(from[j]);
            }
        } else {
            columnIndices = null;
        }
    }

    public void changeMapping(Cursor c, String[] from, int[] to) {
        fromColumnNames = from;
        toViewIds = to;
        // Indices are resolved against the new cursor before it is installed, so the first bind
        // uses the new mapping.
        findColumns(c, fromColumnNames);
        super.changeCursor(c);
    }

    public void setViewImage(ImageView view, String value) {
        try {
            // A decimal string is used as a drawable resource id; anything that does not parse as
            // an int is treated as a Uri.
            view.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            view.setImageURI(Uri.parse(value));
        }
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    public void setStringConverter(CursorStringConverter converter) {
        stringConverter = converter;
    }

    public void setViewBinder(ViewBinder binder) {
        viewBinder = binder;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewBinder binder = viewBinder;
        // The length of toViewIds drives the loop, so fromColumnNames must have at least as many
        // entries.
        final int count = toViewIds.length;
        final int[] from = columnIndices;
        final int[] to = toViewIds;

        for (int x = 0; x < count; x++) {
            View v = view.findViewById(to[x]);
            if (v != null) {
                boolean bound = false;
                if (binder != null) {
                    bound = binder.setViewValue(v, cursor, from[x]);

                }
                // A binder that returns true takes over that view completely; a null column value
                // is written as an empty string.
                if (!bound) {
                    String text = cursor.getString(from[x]);
                    if (text == null) {
                        text = "";
                    }
                    // TextView is tested first, so a view that is both kinds gets text; any other
                    // view type throws IllegalStateException.
                    if (v instanceof TextView) {
                        setViewText((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        setViewImage((ImageView) v, text);
                    } else {
                        throw new IllegalStateException(
                                v.getClass().getName()
                                        + " is not a "
                                        + " view that can be bounds by this SimpleCursorAdapter");
                    }
                }
            }
        }
    }

    public ViewBinder getViewBinder() {
        return viewBinder;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Order of precedence: a set converter, then textColumnIndex when it is 0 or more, then
        // the parent's conversion.
        return stringConverter == null ? textColumnIndex > -1 ? cursor
                .getString(textColumnIndex) : super
                .convertToString(cursor) : stringConverter.convertToString(cursor);
    }

    public int getTextColumnIndex() {
        return textColumnIndex;
    }

    public CursorStringConverter getStringConverter() {
        return stringConverter;
    }

    public void setTextColumnIndex(int textColumnIndex) {
        this.textColumnIndex = textColumnIndex;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // Indices are recomputed before the swap, so rebinding after it reads the new cursor's
        // columns.
        findColumns(c, fromColumnNames);
        return super.swapCursor(c);
    }
}
