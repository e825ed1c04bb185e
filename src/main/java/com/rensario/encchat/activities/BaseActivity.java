/*
 * Base Sherlock fragment activity that holds a public Context field, never assigned here, and
 * passes onCreate straight to its parent.
 */
package com.rensario.encchat.activities;

import android.content.Context;
import android.os.Bundle;

public class BaseActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {
	
	public Context context;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
