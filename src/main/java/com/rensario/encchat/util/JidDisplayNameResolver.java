/*
 * Resolves a user id to a display name. It looks first in a process-wide cache of unknown contacts
 * loaded from the database and, on a forced miss, reads the contact's encrypted vCard. A name that
 * is found is written to both the cache and the database through cacheJidName. A failed lookup
 * stores the id itself with an update flag, and because flagged entries count as misses, a later
 * forced call looks the id up again.
 */
package com.rensario.encchat.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.codec.UnifiedMessageReceiver;
import com.rensario.encchat.model2.UpdateCheck;

import java.util.HashMap;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class JidDisplayNameResolver {
    /**
     * Static, so every resolver shares one map; only the first instance loads it from DbFacade.
     */
    private static HashMap<String, UpdateCheck> nameCache = null;
    private Context context = null;

    public JidDisplayNameResolver(Context context) {
        this.context = context;
        loadCache();
    }

    /**
     * Returns null on any failure. Saving the vCard photo is a
     * side effect that runs before the name is resolved.
     */
    private String lookupVCardName(String uid) {
        String name = "";
        try {
            VCard vcard = ContactProfileHelper.parseEncryptedVCard(uid);
            String maskingId = vcard.getField("masking_id");
            String displayName = vcard.getField("display_name");
            UnifiedMessageReceiver.savePhotoFromVcard(vcard.toString(), uid);
            // masking_id is the fallback when display_name is empty.
            String resolved = maskingId;
            if (!TextUtils.isEmpty(displayName)) {
                // display_name is tried as base64; if decoding gives null, the raw field is used
                // as the name.
                byte[] unhex = CryptoUtils.base64Decode(displayName);
                if (unhex != null) {
                    resolved = new String(unhex);
                } else {
                    resolved = displayName;
                }
            }
            name = resolved == null ? "" : resolved;
        } catch (Exception err) {
            err.printStackTrace();
            name = null;
        }
        return name;
    }

    private void loadCache() {
        if (nameCache == null) {
            nameCache = new HashMap<>();
            nameCache = DbFacade.getUnknownContactMap(this.context);
        }
    }

    private void cacheJidName(String key, String value, boolean setUpdateFlag) {
        AppLogger.logInfo("GetUnknownJID", "setJidMap:" + key + ":" + value);
        // A null key or value stores the pair "-1" and "Unknown" instead.
        String k = "-1";
        String v = "Unknown";
        if (key != null && value != null) {
            k = key;
            v = value;
        }
        if (nameCache != null) {
            nameCache.put(k, new UpdateCheck(k, v, null, null, null));
        }
        try {
            // When the key equals the stored country code, the entry stays only in memory and is
            // not written to the database. If reading that code throws, the entry is still
            // written.
            if (k.equals(AppPreferences.initInstance(this.context).getCountryCode())) {
                return;
            }
        } catch (Exception err) {
            AppLogger.logError("GetUnknownJID", "setJidMap:e:" + err);
        }
        // With setUpdateFlag the row is written by addUnknownContact with
        // UpdateCheck.requiredFlag; otherwise insertUnknownContact writes it with no flag.
        if (!setUpdateFlag) {
            DbFacade.insertUnknownContact(this.context, k, v);
        } else {
            DbFacade.addUnknownContact(this.context, k, v, UpdateCheck.requiredFlag);
        }
    }

    public String getDisplayName(String JID, boolean force) {
        AppLogger.logInfo("GetUnknownJid", "getDisplayName:jid:" + JID + ":" + force);
        // Null or empty ids resolve to "Unknown", and an id containing character code 64 is
        // returned unchanged.
        if (JID == null || JID.isEmpty()) {
            return "Unknown";
        }
        if (JID.indexOf(64) != -1) {
            return JID;
        }
        String name = null;
        if (nameCache != null) {
            UpdateCheck info = nameCache.get(JID);
            if (info != null) {
                // A cached entry flagged for update is treated as if it were absent.
                name = info.isRequireUpdate() ? null : info.message;
            }
        }
        // Without force, a miss returns null, or "" when the cached name is empty, and no lookup
        // is made.
        if (name == null || name.isEmpty()) {
            // A forced lookup that fails yields null, and the JID is then cached and persisted
            // with the update flag set; "" is returned.
            if (force) {
                String vCardName = lookupVCardName(JID);
                if (vCardName != null) {
                    cacheJidName(JID, vCardName, false);
                    name = vCardName;
                } else {
                    cacheJidName(JID, JID, true);
                    name = "";
                }
            }
            return name;
        }
        return name;
    }
}
