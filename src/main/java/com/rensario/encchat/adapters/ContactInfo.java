/*
 * Wraps one contact for list display, built either from a column map or from a Contact model. A
 * non-empty JID in the map, or a non-blank contact id on the model, marks the entry as registered
 * and keeps a Contact model. Otherwise only a display name, number and contact id are kept.
 * queryPhotoUri resolves the photo later through the stored Context, so contactId must hold a
 * contacts-provider id by then.
 */
package com.rensario.encchat.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.model.contact.Contact;

import java.io.Serializable;
import java.util.HashMap;

public class ContactInfo implements Serializable
{


	/**
	 * Set only by the registered branches of the two data constructors; null for every other
	 * entry.
	 */
	Contact contactModel;

	boolean registered;
	/**
	 * Stays empty for unregistered entries and for the context-only constructor.
	 */
	String jid = "";

	Uri photoUri;
	String number;
	Bitmap photo;
	String contactId;
	public Context context;
	String displayName;
	boolean checked;


	public ContactInfo(Context context)
	{
		this.context = context;
	}

	/**
	 * The map must not be null. A present, non-empty JID selects the registered branch, and any
	 * missing key there just leaves that value null. Otherwise NAME is preferred and DISPLAY_NAME
	 * is the fallback, e.g. NAME "" with DISPLAY_NAME "Ann" gives "Ann".
	 */
	public ContactInfo(Context context, HashMap<String, String> contactDataInfo)
	{
		this.context = context;
		//check if contact is valid

		if(contactDataInfo.containsKey("JID") && contactDataInfo.get("JID").length()>0){

			jid = (String)contactDataInfo.get("JID");
			String statusMsg = contactDataInfo.get("STATUS_MSG");
			String contactId = (String)contactDataInfo.get("CONTACT_ID");
			String realName = (String)contactDataInfo.get("DISPLAY_NAME");
			String timeStamp = (String)contactDataInfo.get("PHOTO_TS");
			displayName = contactDataInfo.get("DISPLAY_NAME");
			String uniqueId= (String)contactDataInfo.get("MASKING_ID");
			number= (String)contactDataInfo.get("FORMATTEDNUMBER");


			registered = true;
			// The model gets DISPLAY_NAME as its real name, the same value stored in displayName.
			contactModel = new Contact(jid,realName,statusMsg,uniqueId);
			this.contactId = contactId;

		}else{
			registered = false;
			displayName = (String)contactDataInfo.get("NAME");

			// The empty branch keeps NAME; only a null or empty NAME falls through to
			// DISPLAY_NAME.
			if (displayName != null && displayName.length() > 0)
			{

			}
			else
			{
				displayName = (String)contactDataInfo.get("DISPLAY_NAME");
			}

			number = (String)contactDataInfo.get("NUMBER");
			this.contactId = (String)contactDataInfo.get("CONTACT_ID");


		}

	}

	/**
	 * The model is registered when its contact id is not blank; that id becomes jid and the model
	 * is kept as given. Both branches take displayName from the model's number. number is set only
	 * for unregistered models, from the formatted number.
	 */
	public ContactInfo(Context context, Contact contact)
	{
		this.context = context;
		//check if contact is valid

		if(Validator.isNotBlank(contact.getContactId())){

			jid = contact.getContactId();
			String statusMsg = contact.getStatusMessageOrDefault();
			displayName = contact.getNumber();
			String realName = contact.getDisplayName();


			registered = true;
			contactModel = contact;



		}else{
			registered = false;
			displayName = contact.getNumber();

			if (displayName != null && displayName.length() > 0)
			{

			}
			else
			{
				displayName = contact.getNumber();
			}

			number = contact.getFormattedNumber();


		}



	}





	public void setPhoto(Bitmap info)
	{
		this.photo = info;
	}

	public void setPhotoUri(Uri photoUri)
	{
		this.photoUri = photoUri;
	}




	public void setDisplayName(String name)

	{
		this.displayName = name;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}


	public boolean isRegistered()
	{
		return registered;
	}




	public String getJid()
	{
		return jid;
	}


	public void setNumber(String number)
	{
		this.number = number;
	}


	public String getDisplayName()
	{
		return displayName;
	}


	public void setContactId(String contactId)
	{
		this.contactId = contactId;
	}

	public String getNumber()
	{
		return number;
	}

	public Bitmap getPhoto()
	{
		return photo;
	}



	public String getContactId()
	{
		return contactId;
	}




	public Uri queryPhotoUri()
	{
		try
		{
			ContentResolver cr = context.getContentResolver();
			Cursor data = cr.query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + "=" + getContactId()
							+ " AND " + ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
							+ "'", null, null);
			if (data == null)
			{
				return null;
			}
			// Only the existence of a row matters, so the cursor is closed on both exits without
			// reading any column.
			if (!data.moveToFirst())
			{
				data.close();

				return null;
			}
			data.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		// The URI comes from the id alone; the query above only confirms that a photo row exists.
		Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(getContactId()));
		photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		return photoUri;
	}


}
