/*
 * Checks a contact's friend status with the server on a worker thread. With no error in the reply,
 * the contact is removed through EditContactsFragment.removeContact; with an error while the
 * account is still valid, an info dialog is shown; any exception is logged.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model.contact.Contact;

class ContactCheckRunnable implements Runnable{
	final EditContactsFragment owner;
	final Contact contact;
	
	ContactCheckRunnable(EditContactsFragment fragment, Contact contact){
		owner = fragment;
		this.contact = contact;
	}
	
	@Override
	public void run()
	{
		try
		{
			String cipherResult= ServerApi.requestFriendStatus(owner.appContext, contact);
			JsonResultHandler jrh  = new JsonResultHandler(cipherResult);
			if(!jrh.hasError())
			{
				EditContactsFragment.removeContact(contact, owner.appContext);
			}
			else if(!CustomHttpClient.isAccountInvalid())
			{
				Validator.showInfoDialog(owner.activity, R.string.has_connection_message);
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(EditContactsFragment.TAG, e);
		}
		// Reached after success, error and exception alike, so the owner's progress is cancelled
		// in every case.
		owner.cancelProgress();
	}

}
