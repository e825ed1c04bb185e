/*
 * Asks for a folder name, creates the folder and, when message ids were passed in "list_email",
 * moves those messages into it. On OK the trimmed name is checked for emptiness and for an
 * existing folder with the same upper-cased name before insertFolder is called. After a successful
 * insert, each listed message is rewritten with the folder name and its id is queued in
 * ReceiveEmailFragment.PENDING_DELETE_IDS. If MoveMessageFragment is still open, it is closed
 * along with this screen and the folder list is brought forward; otherwise only this screen
 * closes.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.MailboxFolder;
import enc.dallas.kryptonemail.model.MessageHeader;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("DefaultLocale")
public class NewFolderFragment extends BaseActivity {

	private EditText folderName;

	private DatabaseHelper store;

	/**
	 * Message ids as strings; null or empty means the folder is only created and no message is
	 * moved.
	 */
	private ArrayList<String> emails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_newfolder);

		ActionBar actionBar = getSupportActionBar();
		getSupportActionBar().setDisplayOptions(8, 16);
		actionBar.setTitle(R.string.new_folder);
		actionBar.setSubtitle((CharSequence) null);
		actionBar.setDisplayHomeAsUpEnabled(true);

		folderName = (EditText) findViewById(R.id.edFolderName);

		store = DatabaseHelper.getInstance(this);

		if (this.getIntent().getExtras() != null) {
			emails = this.getIntent().getExtras()
					.getStringArrayList("list_email");
		}

		TextView foldermessage = (TextView) this
				.findViewById(R.id.foldermessage);
		// The explanatory text is hidden when there is nothing to move; two or more ids switch it
		// to the plural string, and one id keeps the layout's own text.
		if (emails == null || emails.size() == 0) {
			foldermessage.setVisibility(View.GONE);
		} else {
			if (emails.size() > 1) {
				foldermessage.setText(R.string.newfoldermessage_s);
			}
		}
	}

	public MenuItem[] menuItems;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menuItems = new MenuItem[2];
		menuItems[0] = menu.add(0, 0, 1,
				getResources().getString(R.string.menu_item_cancel));
		menuItems[1] = menu.add(0, 1, 2,
				getResources().getString(R.string.menu_item_ok));
		menuItems[0].setShowAsAction(6);
		menuItems[1].setShowAsAction(6);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = false;
		switch (item.getItemId()) {
		// Both branches finish the screen; the item is reported as consumed only when message ids
		// were passed.
		case 0:// Cancel
			if (emails != null && emails.size() > 0) {
				finish();
				isConsumed = true;
			} else {
				finish();
			}
			break;
		case android.R.id.home:
			if (emails != null && emails.size() > 0) {
				finish();
				isConsumed = true;
			} else {
				finish();
			}
			break;
		case 1:// OK
			isConsumed = true;
			// Trimming means a name made only of spaces counts as empty and shows the empty-name
			// dialog.
			String str_foldername = folderName.getText().toString().trim();
			if (str_foldername.equals("")) {
				Validator.showInfoDialog(this, R.string.empty_folder_message);
			} else {
				// The lookup uses the upper-cased name and -1 means not found, so typing "Work"
				// when "WORK" exists is reported as a duplicate.
				int row = store.getFolderId(str_foldername.toUpperCase());
				if (row > -1) {
					Validator.showInfoDialog(this,
							R.string.existed_folder_message);
				} else {
					MailboxFolder folder = new MailboxFolder(0,
							str_foldername, "");
					// A result above -1 counts as success; anything else shows the create-error
					// dialog, and no message is touched.
					int created = store.insertFolder(folder);
					if (created > -1) {
						if (emails != null && emails.size() > 0) {
							Iterator<String> iterator = emails.iterator();
							while (iterator.hasNext()) {
								String str_id = iterator.next();
								// Integer.valueOf throws NumberFormatException if an id in the
								// list is not a decimal number.
								int id = Integer.valueOf(str_id);
								MessageHeader message = store.getMessage(id);
								// The new folder name is written into the message through
								// setReplyTo and saved back under the same id.
								message.setReplyTo(str_foldername);
								store.updateMessage(id, message);
								// The id is queued only when the list already exists on
								// ReceiveEmailFragment; otherwise nothing is queued.
								if (ReceiveEmailFragment.PENDING_DELETE_IDS != null) {
									ReceiveEmailFragment.PENDING_DELETE_IDS
											.add(str_id);
								}
							}
						}
						// When the move screen is still open, both screens are closed and
						// MailFoldersFragment is started with FLAG_ACTIVITY_CLEAR_TOP, which
						// removes any activities above an existing instance of it.
						if (MoveMessageFragment.activity != null) {
							MoveMessageFragment.activity.finish();
							MoveMessageFragment.activity = null;
							finish();
							Intent i = new Intent(getApplicationContext(),
									MailFoldersFragment.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						} else {
							this.finish();
						}

					} else {
						Validator.showInfoDialog(this,
								R.string.create_folder_error_message);
					}
				}
			}
			break;
		default:
			break;
		}

		return isConsumed;
	}
}
