/*
 * Popup of options for one folder, opened by a long press in the folder list. onCreate loads the
 * database helper, fills in the title and disables delete for built-in folders. Tapping delete
 * opens a confirmation whose two button listeners read this dialog's folderStore, currentName,
 * activity and foldersFragment. The dialog closes after any tap on its own views and when its
 * frame loses focus.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import enc.dallas.kryptonemail.account.DatabaseHelper;

public class FolderOptionDialog extends Dialog implements android.view.View.OnClickListener {
	Activity activity;
	/**
	 * The confirm listener deletes the folder by this name; it is copied from folderName in
	 * onCreate, so it is null until the dialog has been created.
	 */
	String currentName;

	/**
	 * Set in onCreate; onClick and the confirm listener both depend on it.
	 */
	DatabaseHelper folderStore;

	private Button cancelButton;
	private TextView deleteText;
	private RelativeLayout deleteLayout;
	private Boolean deletable;
	private String folderName;
	MailFoldersFragment foldersFragment = null;

	public FolderOptionDialog(Activity activity, String folderName, boolean deletable,MailFoldersFragment foldersFragment) {
		super(activity);
		this.activity = activity;
		this.folderName = folderName;
		this.deletable = deletable;
		this.foldersFragment = foldersFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete:
				deleteText.setTextColor(KryptoApplication.getInstance().getResources().getColor(R.color.color_3093d5));

				StatusDialogBuilder dialogBuilder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_INFORMATION, activity);

				// The warning text depends on whether the folder still holds messages, so deleting
				// a non-empty folder gets its own message.
				if (folderStore.folderHasMessages(folderName)) {
					dialogBuilder.setMessage(R.string.warning_delete_folder_contains_messages);
				} else {
					dialogBuilder.setMessage(R.string.warning_delete_folder);
				}
				dialogBuilder.setPositiveButton(R.string.ok, new FolderDeleteConfirmListener(this));
				dialogBuilder.setNegativeButton(R.string.cancel, new FolderDeleteCancelListener(this));
				dialogBuilder.show();

				break;
			case R.id.btnCancel:
				dismiss();
				break;
			default:
				break;
		}
		// This runs after every branch, so the option dialog closes once the confirmation is
		// shown; the confirmation's listeners still work because they hold this dialog object.
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_fragment_folder_option_dialog);

		this.folderStore = DatabaseHelper.getInstance(activity);

		TextView folderTitle = (TextView) findViewById(R.id.txtTitle);
		folderTitle.setText(folderName);

		currentName = folderName;

		deleteText = (TextView) findViewById(R.id.txtDelete);
		deleteLayout = (RelativeLayout) findViewById(R.id.delete);
		deleteLayout.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		// This must come after the setOnClickListener call above, because setting a click listener
		// makes a view clickable again; the status colour marks delete as unavailable.
		if (!deletable) {
			deleteLayout.setClickable(false);
			deleteText.setTextColor(KryptoApplication.getInstance().getResources().getColor(R.color.contact_list_status));
		}

		// close the dialog when the popup frame loses focus
		RelativeLayout popupLayout = (RelativeLayout) findViewById(R.id.frame);

		popupLayout.setOnFocusChangeListener(new FolderOptionFocusListener(this, popupLayout));

	}
}
