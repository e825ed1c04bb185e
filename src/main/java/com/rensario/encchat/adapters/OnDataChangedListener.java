/*
 * Called after a filter pass has updated an adapter's displayed contacts.
 */
package com.rensario.encchat.adapters;

public interface OnDataChangedListener
{
    void onDataChanged();
}
