/*
 * Click handler that empties the shared SIP log list, saves the now-empty list under the LOG_SIP
 * preference key, then tells the adapter to redraw so the screen matches storage.
 */
package com.rensario.enc.sip;

import android.view.View;
import android.widget.ArrayAdapter;

import com.rensario.encchat.app.AppPreferences;

import java.util.ArrayList;

class LogClearListener implements View.OnClickListener {

    final ArrayList logList;
    final ArrayAdapter adapter;
    final LogSipActivity activity;


    LogClearListener(LogSipActivity activity, ArrayList logList, ArrayAdapter adapter) {
        this.activity = activity;
        this.logList = logList;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        logList.clear();
        AppPreferences.getInstance().saveStringList("LOG_SIP", logList);
        adapter.notifyDataSetChanged();
    }
}
