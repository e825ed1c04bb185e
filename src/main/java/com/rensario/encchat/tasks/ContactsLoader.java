/*
 * Reads every phone-number row from the Android contacts data table, sorted by display name. Each
 * row becomes a PhoneContact with its row id, phone type, number, display name and label.
 */
package com.rensario.encchat.tasks;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rensario.encchat.app.PhoneContact;

import java.util.LinkedList;
import java.util.List;

public class ContactsLoader extends AsyncTask {

	public FragmentTransaction transaction;
	public SherlockFragmentActivity activity;

	public ContactsLoader(SherlockFragmentActivity activity, FragmentTransaction transaction) {
		this.activity = activity;
		this.transaction = transaction;
	}

	protected List<PhoneContact> loadContacts(Void... params) {
		Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
		String CONTACT_ID = ContactsContract.Data.CONTACT_ID;
		String DISPLAY_NAME = ContactsContract.Data.DISPLAY_NAME;
		String LABEL = ContactsContract.Data.DATA3;
		String PHONE = ContactsContract.Data.DATA1;
		String PHONE_TYPE = ContactsContract.Data.DATA2;
		String PHONE_LABEL = ContactsContract.Data.DATA3;
		String ORDER = DISPLAY_NAME;
		// The column order here drives the lookups below, which index into
		// cursor.getColumnNames(): 2 is DATA3, 3 is DATA1, 4 is CONTACT_ID and 5 is DATA2.
		// Reordering this array changes which value each field receives.
		String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone._ID, DISPLAY_NAME, LABEL, PHONE, CONTACT_ID, PHONE_TYPE, PHONE_LABEL };
		// Limits Data rows to the phone MIME type, where DATA1 holds the number, DATA2 the type
		// and DATA3 the custom label.
		String SELECTION = ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
		Cursor cursor = activity.getContentResolver().query(CONTENT_URI, PROJECTION, SELECTION, null, ORDER);
		int count = cursor.getCount();
		// The cursor is moved to the first row and then advanced exactly count times, so with zero
		// rows the loop body never runs.
		cursor.moveToFirst();
		String[] columnNames = cursor.getColumnNames();
		int posName = cursor.getColumnIndex(DISPLAY_NAME);
		// Unlike the other lookups, getColumnIndexOrThrow fails at once if the label column is
		// absent, whereas getColumnIndex returns -1.
		int posLabel = cursor.getColumnIndexOrThrow(columnNames[2]);
		int posId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
		int posPhone = cursor.getColumnIndex(columnNames[3]);
		int posContId = cursor.getColumnIndex(columnNames[4]);
		int posType = cursor.getColumnIndex(columnNames[5]);
		List<PhoneContact> contacts = new LinkedList<PhoneContact>();
		for (int i = 0; i < count; i++) {
			String name = cursor.getString(posName);
			String phone = cursor.getString(posPhone);
			int contId = cursor.getInt(posContId);
			int type = cursor.getInt(posType);
			String label = cursor.getString(posLabel);
			long id = cursor.getLong(posId);
			PhoneContact contact = new PhoneContact();
			contact.setId(id);
			// The type field receives the phone type value.
			contact.setType(type);
			contact.setPhone(phone);
			contact.setDisplayName(name);
			contact.setLabel(label);
			contacts.add(contact);
			cursor.moveToNext();
		}
		cursor.close();
		// The list is returned as a LinkedList in display-name order.
		return contacts;
	}

	protected void deliverContacts(List<PhoneContact> contacts) {
		super.onPostExecute(contacts);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadContacts((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverContacts((List<PhoneContact>) result);
	}
}
