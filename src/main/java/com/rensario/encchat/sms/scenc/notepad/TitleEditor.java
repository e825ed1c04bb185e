/*
 * Activity with a title field and an OK button for the note at the intent's data URI. When created
 * it queries that URI for the id and title; on resume it moves to the first row and fills the
 * field with the title_raw string resource. Pressing OK finishes the activity.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.R;

public class TitleEditor extends Activity implements View.OnClickListener {

	public static final String ACTION_EDIT_TITLE = "com.android.notepad.action.EDIT_TITLE";

	private static final int REQUEST_CODE = 1;

	private EditText mText;

	private Uri mUri;

	private Cursor mCursor;

	/**
	 * Only the id and title columns are requested; both names are in the provider's projection
	 * map.
	 */
	private static final String[] PROJECTION = new String[] { NotePad._ID,
			NotePad.TITLE,

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.title_editor);

		final Intent intent = getIntent();

		mUri = intent.getData();

		// managedQuery ties the cursor's lifecycle to this activity.
		mCursor = managedQuery(mUri, PROJECTION, null, null, null);

		mText = (EditText) findViewById(R.id.title);

		Button b = (Button) findViewById(R.id.ok);
		b.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCursor != null) {
			mCursor.moveToFirst();
			try {
				mText.setText(getResources().getString(R.string.title_raw));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mCursor != null) {
		}
	}

	public void onClick(View v) {
		finish();
	}
}
