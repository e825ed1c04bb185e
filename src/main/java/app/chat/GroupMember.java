/*
 * Represents one group member: its JID, an active flag, and a level that the constructor turns
 * into a color through ColorPalette, with the display name resolved on each call.
 */
package app.chat;

import com.rensario.encchat.util.ColorPalette;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.settings.AppSettings;

public class GroupMember {

    private String jid;
    private int level = 0;
    private boolean active = false;

    public GroupMember(String jid, String level, boolean active) {
        this.jid = jid;
        // Blank or negative levels fall back to "0"; a non-numeric level makes parseInt throw
        // NumberFormatException.
        if (Validator.isBlank(level) || Integer.parseInt(level) < 0) {
            level = "0";
        }
        this.level = ColorPalette.getColor(level);
        this.active = active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public int getLevel() {
        return level;
    }

    public String getJid() {
        return jid;
    }

    /**
     * The current user, matched by activation secret, gets the localized "you" string; anyone else
     * gets the number of the contact that ContactManager returns for the JID.
     */
    public String getDisplayName() {

        if (jid.equals(AppSettings.getActivationSecret())) {
            return KryptoApplication.getInstance().getResources().getString(R.string.you);
        }
        else {
            return ContactManager.getInstance().getOrCreateContact(KryptoApplication.getInstance().getApplicationContext(), jid).getNumber();
        }
    }
}
