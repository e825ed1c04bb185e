/*
 * An abstract drag-sort cursor adapter whose rows and drop-down entries are inflated from layout
 * resources. Each constructor passes its cursor arguments to DragSortCursorAdapter, uses one
 * layout for both kinds of view, and takes the inflater from the context. The setters change the
 * layout used by later inflations only. Binding data into the inflated views is left to
 * subclasses.
 */
package com.rensario.android.dslv;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortCursorAdapter;

public abstract class LayoutCursorAdapter extends DragSortCursorAdapter {

    private int viewLayoutRes;
    private int dropDownLayoutRes;
    private LayoutInflater inflater;

    @SuppressWarnings("deprecation")
    @Deprecated
    public LayoutCursorAdapter(Context context, int layout,
            Cursor c) {
        super(context, c);
        this.viewLayoutRes = dropDownLayoutRes = layout;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LayoutCursorAdapter(Context context, int layout,
            Cursor c, int flags) {
        super(context, c, flags);
        this.viewLayoutRes = dropDownLayoutRes = layout;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LayoutCursorAdapter(Context context, int layout,
            Cursor c,
            boolean autoRequery) {
        super(context, c, autoRequery);
        this.viewLayoutRes = dropDownLayoutRes = layout;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setViewLayout(int layoutResource) {
        viewLayoutRes = layoutResource;
    }

    public void setDropDownLayout(int dropDownLayout) {
        dropDownLayoutRes = dropDownLayout;
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor,
            ViewGroup parent) {
        // attachToRoot false lets the parent supply layout parameters without adding the view,
        // because the list attaches it itself.
        return inflater.inflate(dropDownLayoutRes, parent, false);
    }

    /**
     * Creates a new row view
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(viewLayoutRes, parent, false);
    }
}
