/*
 * Base for single-line text-entry dialogs with Add and Cancel buttons. onCreateDialog builds the
 * AlertDialog and EditText, then calls initObjects so the subclass sets title and defaultText
 * before they are used. OkClickListener calls onAddClick, and CancelClickListener and
 * FocusInputRunnable hide and show the keyboard. An InputTextWatcher follows the field's edits.
 */
package com.rensario.encchat.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.rensario.encchat.app.R;

public abstract class InputTextDialog extends SherlockDialogFragment {
	protected AlertDialog dialog;
	protected EditText input;
	protected String title;
	protected String defaultText;
	protected Button positiveButton;
	protected Button cancelButton;


	public abstract void saveInputState(Bundle outState);

	public abstract void onAddClick();

	public abstract void initObjects(Bundle savedInstanceState);

	public abstract void updateButtons();

	protected void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as hideKeyboard does.
		imm.toggleSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	private final TextWatcher textWatcher = new InputTextWatcher(this);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new AlertDialog.Builder(getSherlockActivity()).create();
		input = new EditText(getSherlockActivity());

		input.setSingleLine(true);
		input.setInputType(input.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_add_content), new OkClickListener(this));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel_content), new CancelClickListener(this));

		// Posted so that focus and keyboard are requested only after the input is laid out in the
		// dialog window.
		input.post(new FocusInputRunnable(this));
		// Must run before the lines below: they read title and defaultText, and a null defaultText
		// would throw at setSelection.
		initObjects(savedInstanceState);

		dialog.setTitle(title);
		dialog.setView(input);
		input.setText(defaultText);
		input.setSelection(defaultText.length());
		// Added after setText, so loading the default text does not notify the watcher.
		input.addTextChangedListener(textWatcher);
		dialog.show();
		return dialog;
	}

}
