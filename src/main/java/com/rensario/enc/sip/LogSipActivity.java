/*
 * Shows the SIP log lines stored under LOG_SIP in AppPreferences and wires them to a clear button
 * and an email button.
 */
package com.rensario.enc.sip;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.activities.BaseActivity;

import java.util.ArrayList;

public final class LogSipActivity extends BaseActivity {
	private ListView logList;
	private Button clearButton;
	private Button emailButton;
	/**
	 * Filled once in onCreate; later changes to the list do not update it.
	 */
	String logText = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_sip);
        setTitle(R.string.Show_Log_SIP);
        this.logList = (ListView) findViewById(R.id.ListlogSip);
        ArrayList<String> list = AppPreferences.getInstance().getStringList("LOG_SIP");
        // The adapter wraps the same list object that LogClearListener receives, so changes made
        // through the list show once the adapter is notified.
        ArrayAdapter adapter = new ArrayAdapter(this.getApplicationContext(), android.R.layout.simple_list_item_1, list);
        logList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        this.clearButton = (Button)findViewById(R.id.btnClearLog);
        this.emailButton = (Button)findViewById(R.id.btnSendByEmail);
        this.clearButton.setOnClickListener(new LogClearListener(this, list, adapter));
        // Each line is followed by a newline, so lines a and b give a, newline, b, newline.
        for(int i=0; i<list.size();i++) {
      	  logText+=list.get(i).toString() + "\n";
        }    
        
        this.emailButton.setOnClickListener(new LogSendClickListener(this));
	}
}
