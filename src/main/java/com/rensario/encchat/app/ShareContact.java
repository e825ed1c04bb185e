/*
 * Activity that either picks an existing phone contact to share or saves a shared contact into the
 * phone book. With a "jid" extra or no extras, it opens the system contact picker. It then reads
 * the chosen contact's name and phone numbers in onActivityResult and asks for confirmation
 * through ShareContactResultListener. With other extras, it shows its layout, loads the
 * comma-separated MOBILE_NUMS into phoneNumbers and wires the add and cancel buttons. saveContact
 * writes numbers as a new contact.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rensario.encchat.util.AppLogger;

import java.util.ArrayList;

public class ShareContact extends Activity {
	String TAG = "ShareContact";
	public static final int REQUEST_PICK_CONTACT = 1006;
	/**
	 * Set only in the save path of onCreate. It stays null when a contact is picked or when
	 * MOBILE_NUMS splits to nothing.
	 */
	ArrayList<String> phoneNumbers = null;
	String jid = "";

	/**
	 * Builds one batch: a raw contact with no account, then a name row, one phone row per entry of
	 * phoneNumbers and an email row with an empty address. Each data row is linked to the raw
	 * contact by a back-reference to operation 0. The numbers come from the phoneNumbers field, so
	 * onCreate's save path must have filled it. A failing batch is only printed.
	 */
	public void saveContact(final ArrayList<String> number, final String name) {
		final ArrayList<ContentProviderOperation> op = new ArrayList<ContentProviderOperation>();
		op.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).withValue("account_name", null).build());
		op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/name").withValue("data2", name).withValue("data3", "").build());
		for (int i = 0; i < this.phoneNumbers.size(); ++i) {
			// Phone type 2 is a mobile number; the email row's type 3 is "other".
			op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", this.phoneNumbers.get(i)).withValue("data2", 2).build());
		}
		op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/email_v2").withValue("data1", "").withValue("data2", 3).build());
		try {
			this.getContentResolver().applyBatch("com.android.contacts", op);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		AppUtils.logDebug(this.TAG, "#############onActivityResult##############");
		// -1 is RESULT_OK; a cancelled picker or any other result just closes the activity.
		if (resultCode == -1) {
			final Uri selectedImageUri = data.getData();
			final Cursor cur = this.getContentResolver().query(selectedImageUri, (String[]) null, (String) null, (String[]) null, (String) null);
			String result = "";
			String name = null;
			// If several rows come back, the name is taken from the last row and the numbers of
			// all rows are concatenated.
			while (cur.moveToNext()) {
				final int nameColumn = cur.getColumnIndexOrThrow("display_name");
				name = cur.getString(nameColumn);
				final String contact_id = cur.getString(cur.getColumnIndex("_id"));
				final int hasPhone = cur.getColumnIndex("has_phone_number");
				final String strhasPhone = cur.getString(hasPhone);
				final String has_Phone = cur.getString(cur.getColumnIndex("has_phone_number"));
				if (Integer.parseInt(has_Phone) > 0) {
					final Cursor phoneCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, (String[]) null, "contact_id = ?", new String[] { contact_id }, "data2 ASC");
					while (phoneCursor.moveToNext()) {
						final String phone = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
						// Each number is followed by a comma, and any literal "null" text is
						// dropped. For example, numbers 555 and 777 give "555,777,", which is
						// trimmed below to "555,777".
						result = (String.valueOf(result) + phone + ",").replace("null", "");
					}
					phoneCursor.close();
				}
			}
			cur.close();
			if (result.length() > 0) {
				result = result.substring(0, result.length() - 1);
			}
			// No rows means no name, so the activity closes without a dialog.
			if (name == null) {
				this.finish();
				return;
			}
			String message = KryptoApplication.getInstance().getResources().getString(R.string.do_set);
			// [NAME] in the localized prompt is replaced by the picked name.
			message = message.replace("[NAME]", name);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setPositiveButton(KryptoApplication.getInstance().getResources().getString(R.string.dialog_ok), new ShareContactResultListener(this, name, result)).setNegativeButton(KryptoApplication.getInstance().getResources().getString(R.string.titledialog_btnCancel), new ShareContactDismissListener(this));
			builder.create();
			builder.show();
		} else {
			this.finish();
		}
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		AppLogger.logDebug(this.TAG, "ONCreate");
		this.setContentView(R.layout.activity_share_contacts);
		final LinearLayout base_layout = (LinearLayout) this.findViewById(R.id.ll_layout);
		final Button contact = (Button) this.findViewById(R.id.btn_addContact);
		final Button cancel = (Button) this.findViewById(R.id.btn_cancelContact);
		final Bundle extras = this.getIntent().getExtras();
		// The layout is shown only in the save path.
		contact.setVisibility(View.GONE);
		base_layout.setVisibility(View.GONE);
		if (extras != null) {
			try {
				if (extras.containsKey("jid")) {
					this.jid = extras.getString("jid");
					final Intent contactPickerIntent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
					// Uses request code 1; onActivityResult reads the picked contact.
					this.startActivityForResult(contactPickerIntent, 1);
				} else {
					contact.setVisibility(View.VISIBLE);
					base_layout.setVisibility(View.VISIBLE);
					final String number = extras.getString("MOBILE_NUMS");
					AppLogger.logDebug(this.TAG, "phoneNumbers :" + number);
					final String displayName = extras.getString("DISPLAY_NAME");
					String[] num;
					// A value without commas becomes a one-element array, while a value of only
					// commas splits to an empty array and leaves phoneNumbers null. A missing
					// MOBILE_NUMS throws here and is caught below, leaving the buttons without
					// listeners.
					if (number.contains(",")) {
						num = number.split(",");
					} else {
						num = new String[] { number };
					}
					if (num.length > 0) {
						this.phoneNumbers = new ArrayList<String>();
						for (int i = 0; i < num.length; ++i) {
							AppLogger.logDebug(this.TAG, "number add :" + num[i]);
							this.phoneNumbers.add(num[i]);
						}
					}
					contact.setOnClickListener(new ShareContactSendListener(this, displayName));
					cancel.setOnClickListener(new ShareContactCancelListener(this));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			final Intent contactPickerIntent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
			this.startActivityForResult(contactPickerIntent, 1);
		}
	}

	public void onResume() {
		AppUtils.logDebug(this.TAG, "#############onResume##############");
		super.onResume();
	}
}
