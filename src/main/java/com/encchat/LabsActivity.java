/*
 * Shows the Labs layout with an up arrow in the action bar; the arrow finishes this screen and
 * returns to the previous one.
 */
package com.encchat;

import android.os.Bundle;

import com.rensario.encchat.activities.BaseActivity;
import com.rensario.encchat.app.R;

/**
 * The settings' Labs screen, opened from its row.
 */
public class LabsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labs);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Other items go to BaseActivity's handling.
		return super.onOptionsItemSelected(item);
	}
}
