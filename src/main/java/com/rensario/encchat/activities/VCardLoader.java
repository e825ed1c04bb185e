/*
 * Loads the current user's vCard and copies three parts into local settings, in order. The
 * base64-decoded display_name field is saved as the jid, and a non-empty avatar is decoded and
 * saved as the profile photo. The base64-decoded presence_status field is saved as the passphrase.
 * Any exception stops the remaining steps and is only logged.
 */
package com.rensario.encchat.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.settings.AppSettings;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

class VCardLoader implements Runnable {
	
	private final UserLoginActivity activity;

	
	VCardLoader(UserLoginActivity activity){
		this.activity = activity;
	}
	
	private void applyDisplayName(VCard card){
		String displayName = card.getField("display_name");
		// An empty or missing field is skipped, leaving the stored jid as it was.
		if (!TextUtils.isEmpty(displayName)) {
			// Malformed base64 throws IllegalArgumentException, which the catch in run logs, so
			// the avatar and status steps are skipped.
			byte[] decode_jid = android.util.Base64.decode(displayName,
					android.util.Base64.NO_WRAP);
			// The decoded bytes become a String using the platform default charset.
			String jid_plain = new String(decode_jid);
			AppSettings.saveJid(jid_plain);
		}
	}
	
	private void applyAvatar(VCard myContactCard){
		byte[] avatarBytes = myContactCard.getAvatar();
		if (avatarBytes != null && avatarBytes.length > 0) {

			Bitmap bitmapAvatar = BitmapFactory.decodeByteArray(avatarBytes, 0,
					avatarBytes.length);
			
			DataAccessUtil.getInstance().saveProfilePhoto(
					activity, bitmapAvatar, false);
		}
	}
	
	private void applyPresenceStatus(VCard card){
		String statusMessage = card.getField("presence_status");
		// Uses the same NO_WRAP decoding as the display name; an empty field leaves the stored
		// passphrase unchanged.
		if (!TextUtils.isEmpty(statusMessage)){
			byte[] code_status_message = android.util.Base64.decode(
					statusMessage, android.util.Base64.NO_WRAP);
			String passphrase = new String(code_status_message);
			AppSettings.savePassphrase(passphrase);
		}
	}
	
	@Override
	public void run() {
		
		try{
			
			VCard contactVCard = ContactProfileHelper.parseEncryptedVCard(ChatService.getCurrentJid());
					
			applyDisplayName(contactVCard);		
			
			applyAvatar(contactVCard);
			
			applyPresenceStatus(contactVCard);

			
		}catch(Exception e){
			e.printStackTrace();
			AppLogger.logException(UserLoginActivity.class.getSimpleName(), e);
		}	
	}
}
