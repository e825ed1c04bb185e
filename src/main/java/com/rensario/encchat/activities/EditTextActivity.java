package com.rensario.encchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import com.rensario.encchat.app.R;

/**
 * Edits one text of the profile (display name or status): the caller passes the text, the screen
 * title and the longest length allowed ("Text", "Title", "MaxLength"); Done returns the edited
 * "Text" with RESULT_OK, and back returns nothing.
 */
public class EditTextActivity extends BaseActivity {
	private static final int MENU_DONE = 1;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text);
		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(extras.getString("Title"));
		editText = (EditText) findViewById(R.id.editText1);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(extras.getInt("MaxLength")) });
		editText.setText(extras.getString("Text"));
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.add(0, MENU_DONE, 0, getString(R.string.done)).setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DONE:
			setResult(RESULT_OK, new Intent().putExtra("Text", editText.getText().toString()));
			finish();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
