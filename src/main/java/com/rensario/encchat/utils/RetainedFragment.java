/*
 * Holds one arbitrary object across activity recreation: once setRetainInstance(true) is set, the
 * fragment instance and its data field survive configuration changes such as rotation.
 */
package com.rensario.encchat.utils;

import android.os.Bundle;

public class RetainedFragment extends com.actionbarsherlock.app.SherlockFragment {

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the fragment is retained from its first creation onward.
        setRetainInstance(true);
    }
}
