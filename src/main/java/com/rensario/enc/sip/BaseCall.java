/*
 * Abstract base holding the per-call state that call types share: the peer jid, its looked-up
 * contact, a display name, an optional progress listener, speaker, mute, hold, connected and ended
 * flags, and a duration. The flags are plain fields that subclasses and screens read and set, and
 * none of the setters here act on audio or signalling themselves.
 */
package com.rensario.enc.sip;

import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;

public abstract class BaseCall implements CallEventListener {
	protected String jid;
	protected Contact contact;
	protected String displayName;
	protected CallProgressListener listener;
	protected boolean speakerOn;
	protected boolean muted;
	protected boolean connected;
	protected boolean onHold;
	protected boolean ended;
	protected long duration = 0;
	
	public BaseCall(String jid, String displayName){
		this.jid = jid;
		this.displayName = displayName;
		this.speakerOn = false;
		this.muted = false;
		this.connected = false;
		this.onHold = false;
		this.ended = false;
		this.duration = 0;
		// Looked up once, by the jid after getCleanConfId rather than the raw jid; getContact
		// returns whatever this lookup gave.
		contact = ContactManager.getInstance().findById(com.rensario.encchat.app.AppUtils.getCleanConfId(jid));
	}
	public void setListener(CallProgressListener listener){
		this.listener = listener;
	}
	
	public void setSpeakerOn(boolean speakerOn) {
		this.speakerOn = speakerOn;
		
	}
	public void setDuration(long duration){
		this.duration = duration;
	}
	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void setOnHold(boolean onHold) {
		this.onHold = onHold;
	}
	public long getDuration() {
		return duration;
	}
	public boolean isSpeakerOn() {
		return speakerOn;
	}
	public boolean isMuted() {
		return muted;
	}
	public String getJid(){
		return jid;
	}
	public String getDisplayName() {
		return displayName;
	}
	public Contact getContact(){
		return contact;
	}
	public void detachListener(){
		this.listener = null;
	}
	public boolean isOnHold() {
		return onHold;
	}
}
