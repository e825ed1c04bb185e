/*
 * Shows a full-screen, untitled dialog for changing an account password. show() sets the layout,
 * fills the email from the "email" argument and wires the OK, Cancel and text-change listeners.
 * changePasswordAsync shows a LoadingScreen over hostActivity, then runs SaveMessageTask on a new
 * thread with the context, password, email and that screen.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.ui.screen.LoadingScreen;

public class ChangePasswordFragment extends MainFragment {

	public static final String ERROR_TAG = "ERROR";

	Activity hostActivity;
	/**
	 * Stored only to host the LoadingScreen in changePasswordAsync.
	 */
	public ChangePasswordFragment(Activity activity) {
		this.hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	Button okButton;

	EditText passwordField;

	private Button cancelButton;

	/**
	 * Must run after show() has looked up the views, because passwordField, okButton and
	 * cancelButton are null before that.
	 */
	private void setupListeners(Context context, Dialog dialog, String email) {

		passwordField.addTextChangedListener(new PasswordTextWatcher(this));

		okButton.setOnClickListener(new SaveDialogClickListener(this, dialog, context, email));

		cancelButton.setOnClickListener(new ErrorDialogListener(this, dialog, context, email));

	}

	void changePasswordAsync(Context context, String email, String password) {

		LoadingScreen progressDialog = new LoadingScreen(hostActivity);
		progressDialog.showDialog();
		new Thread(new SaveMessageTask(this, context, password, email, progressDialog)).start();

	}

	public void show(Context context) {
		// context must be a com.actionbarsherlock.app.SherlockFragmentActivity, or this cast throws ClassCastException.
		Dialog dialog = new Dialog((com.actionbarsherlock.app.SherlockFragmentActivity) context);
		// requestFeature has to come before setContentView; Android rejects feature requests once
		// content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.mail_fragment_change_password_dialog);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.show();

		Bundle bundle = getArguments();

		// Falls back to an empty string when there are no arguments or no "email" key, so the text
		// view and listeners never get null.
		String email = "";

		if (bundle != null && bundle.getString("email") != null) {
			email = bundle.getString("email");
		}

		okButton = (Button) dialog.findViewById(R.id.btnOK);
		// OK starts disabled; PasswordTextWatcher is attached to the password field in
		// setupListeners.
		okButton.setEnabled(false);
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		TextView emailField = (TextView) dialog.findViewById(R.id.email);
		emailField.setText(email);
		passwordField = (EditText) dialog.findViewById(R.id.password);
		setupListeners(context, dialog, email);

	}
}
