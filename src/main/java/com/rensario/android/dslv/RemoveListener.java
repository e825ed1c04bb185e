/*
 * Callback given the list position of an item that was removed.
 */
package com.rensario.android.dslv;

public interface RemoveListener {

    public void onItemRemoved(int position);

}
