/*
 * Resolves RSA keys for the local user and for contacts, and stores contacts' public keys fetched
 * from the server. For OWN, each getter loads the device's key set through KeyManager and returns
 * one of its numbered keys. For OTHER, the getters read a KeyringObject stored through DbFacade
 * and rebuild a public-only key from its base64 exponent and modulus. fetchFriendsPublicKeys sends
 * one request for a whole contact list and then saves one KeyringObject per contact found in the
 * reply. getEncryptionRsa falls back to a server fetch when no versioned key is stored locally.
 */
package com.rensario.crypto.keystore;

import android.content.Context;

import com.rensario.crypto.RsaKeys;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.settings.AppSettings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyringHelper {
    private static final String TAG = "KeyringHelper";

    /**
     * Returns key 2 of the device's own set. The OTHER case assigns nothing, so it yields null,
     * and OWN also yields null when KeyManager loads no set.
     */
    public static RsaKeys getIdentityExchangeRsa(Context context, String p_MaskingId, KeyOwner p_KeyOwner) {
        AppLogger.logInfo(TAG, "getRSA_forIdentityExchange:" + p_MaskingId + ":" + p_KeyOwner);
        RsaKeys rsaKey = null;
        switch (p_KeyOwner) {
            case OWN:
                KeyManager km = new KeyManager(context);
                RsaKeySet keySet = km.loadKeys();
                if (null != keySet)
                    rsaKey = keySet.getRsaKey2();
                break;

            case OTHER:
                break;

        }
        return rsaKey;
    }

    /**
     * Returns the masking ID held by the stored keyring entry for the given ID, or null when
     * DbFacade has no entry for it.
     */
    public static String getMaskingId(Context context, String p_MaskingId) {
        String sMaskingId = null;
        KeyringObject krypto = DbFacade.getKeyring(context, p_MaskingId);
        if (null != krypto) {
            sMaskingId = krypto.getMaskingId();
        }
        return sMaskingId;
    }

    /**
     * Reads a reply whose VERSION, E1/N1 and E3/N3 sit at the top level of the JSON. The
     * positional arguments below decide the slots: key 1's public parts go to pubKeyExp/pubKeyMod,
     * key 1's private-part getters go to the iden slots, and key 3's public parts go to pubKey3.
     * Any missing field makes getString throw JSONException, which is logged, and nothing is saved
     * for the contact.
     */
    private static void saveContactKeys(JsonResultHandler jsonHandler, Contact fr) {
        try {
            JSONObject jsonObject = jsonHandler.getJson();
            String sVersion = jsonObject.getString("VERSION");

            String exp3 = jsonObject.getString("E3");
            String mod3 = jsonObject.getString("N3");
            RsaKeys rsaKey3 = RsaKeys.fromPublicKeyParts(exp3, mod3);

            String exp1 = jsonObject.getString("E1");
            String mod1 = jsonObject.getString("N1");
            RsaKeys rsaKey1 = RsaKeys.fromPublicKeyParts(exp1, mod1);

            // The contact ID becomes the record's jid and the internal ID its masking ID, which
            // later lookups by masking ID rely on.
            KeyringObject kxk = new KeyringObject(fr.getContactId(),
                    fr.getInternalId(),
                    rsaKey1.getPublicExponentBase64(),
                    rsaKey1.getPublicModulusBase64(),
                    rsaKey1.getPrivateExponentBase64(),
                    rsaKey1.getPrivateModulusBase64(),
                    sVersion, null, null,
                    rsaKey3.getPublicExponentBase64(),
                    rsaKey3.getPublicModulusBase64(), null, null, null);

            // Saves through the application instance rather than a caller's context, since this
            // path is given none.
            DbFacade.saveKeyringObject(KryptoApplication.getInstance(), kxk);
        } catch (JSONException p_JEx) {
            AppLogger.logException(TAG, p_JEx);
        }
    }

    /**
     * Reads a reply that nests each contact's keys under LIST_FRIEND_PUBLIC_KEY, keyed by the
     * contact's internal ID. If the list object is absent, nothing is saved. A contact with no
     * entry is skipped, and a malformed entry is logged while the loop goes on with the next
     * contact.
     */
    private static void saveFriendKeys(JsonResultHandler jsonHandler, ArrayList<Contact> friendlist_al) {
        String sMaskingId;
        JSONObject friendPublicKeyList_jo = jsonHandler.getJson().optJSONObject("LIST_FRIEND_PUBLIC_KEY");
        if(null != friendPublicKeyList_jo) {
            for (Contact fr : friendlist_al) {

                sMaskingId = fr.getInternalId();
                // An empty internal ID throws and aborts the whole loop; contacts processed before
                // it stay saved.
                if (Validator.isEmpty(sMaskingId)) {
                    throw new IllegalStateException("Empty masking ID of approved contact: " + fr);
                }

                JSONObject friend_jo = friendPublicKeyList_jo.optJSONObject(sMaskingId);
                if (null == friend_jo) {
                    continue;
                }
                try {
                    String sVersion = friend_jo.getString("VERSION");

                    String exp3 = friend_jo.getString("E3");
                    String mod3 = friend_jo.getString("N3");
                    RsaKeys rsaKey3 = RsaKeys.fromPublicKeyParts(exp3, mod3);

                    String exp1 = friend_jo.getString("E1");
                    String mod1 = friend_jo.getString("N1");
                    RsaKeys rsaKey1 = RsaKeys.fromPublicKeyParts(exp1, mod1);

                    KeyringObject kxk = new KeyringObject(fr.getContactId(),
                            sMaskingId,
                            rsaKey1.getPublicExponentBase64(),
                            rsaKey1.getPublicModulusBase64(),
                            rsaKey1.getPrivateExponentBase64(),
                            rsaKey1.getPrivateModulusBase64(),
                            sVersion, null, null,
                            rsaKey3.getPublicExponentBase64(),
                            rsaKey3.getPublicModulusBase64(), null, null, null);

                    DbFacade.saveKeyringObject(KryptoApplication.getInstance(), kxk);
                } catch (JSONException p_JEx) {
                    AppLogger.logException(TAG, p_JEx);
                }
            }
        }
    }

    /**
     * Request public keys of friend
     * @param friendlist_al
     */
    public static void fetchFriendsPublicKeys(ArrayList<Contact> friendlist_al) {

        // Saving friend's public key
        String xmlResult = ServerApi.requestRsaKeyForList(friendlist_al);
        // The reply for the whole list is parsed once. On an error response only the status code
        // is logged, and no keyring is changed.
        JsonResultHandler jsonHandler = new JsonResultHandler(xmlResult);
        if (jsonHandler.hasError()) {
            AppLogger.logDebug(TAG, "Class(KeyringHelper) - Method(fetchFriendsPublicKey) - Line(139): Api respond failed: " + jsonHandler.getStatusCode());
        } else {
            // A one-element list is read as a flat object by saveContactKeys; an empty or longer
            // list goes to saveFriendKeys, where an empty list simply saves nothing.
            if (friendlist_al.size() == 1) {
                Contact fr = friendlist_al.get(0);
                saveContactKeys(jsonHandler, fr);
            } else {
                saveFriendKeys(jsonHandler, friendlist_al);
            }
        }
    }

    /**
     * OWN returns key 3 of the device's set. OTHER rebuilds a public key from the stored entry's
     * iden exponent and modulus, or returns null when no entry exists.
     */
    public static RsaKeys getIdentityRsa(Context p_Context, String p_MaskingId, KeyOwner p_KeyOwner) {
        RsaKeys rsaKey = null;
        KeyManager km;
        RsaKeySet keySet;
        KeyringObject krypto;
        switch (p_KeyOwner) {
            case OWN:
                km = new KeyManager(p_Context);
                keySet = km.loadKeys();
                if (null != keySet)
                    rsaKey = keySet.getRsaKey3();
                break;

            case OTHER:
                krypto = DbFacade.getKeyring(p_Context, p_MaskingId);
                if (null != krypto) {
                    String pub_key_exp = krypto.getIdenPubKeyExp();
                    String pub_key_mod = krypto.getIdenPubKeyMod();
                    rsaKey = RsaKeys.fromPublicKeyParts(pub_key_exp, pub_key_mod);
                }
                break;
        }
        return rsaKey;
    }

    /**
     * OWN returns key 1 of the device's set. OTHER resolves a contact's encryption key from the
     * keyring and, failing that, from the server, so this call may do network I/O.
     */
    public static RsaKeys getEncryptionRsa(Context p_Context, String p_MaskingId, KeyOwner p_KeyOwner) {
        RsaKeys rsaKey = null;
        KeyManager km;
        RsaKeySet keySet;
        KeyringObject krypto;
        switch (p_KeyOwner) {
            case OWN:
                km = new KeyManager(p_Context);
                keySet = km.loadKeys();
                if (null != keySet)
                    rsaKey = keySet.getRsaKey1();
                break;

            case OTHER:
                // this is own activation mask, return own rsa key if available, otherwise, continue to fetch remote contact
                if (AppSettings.getActivationSecret().equals(p_MaskingId)) {
                    km = new KeyManager(p_Context);
                    keySet = km.loadKeys();
                    if (null != keySet) {
                        rsaKey = keySet.getRsaKey1();
                        break;
                    }
                }

                // Every occurrence of AppConfig.HOLDER_VALUE_E is removed before the lookup, so
                // IDs with and without it find the same entry. The server fetch below still
                // receives the unmodified ID.
                krypto = DbFacade.getKeyring(p_Context, p_MaskingId.replace(AppConfig.HOLDER_VALUE_E, ""));
                // An entry with a null or empty pubKeyVersion counts as missing, so its exponent
                // and modulus are ignored and the server is asked instead.
                if (null != krypto && !Validator.isEmpty(krypto.getPubKeyVersion())) {
                    String pub_key_exp = krypto.getPubKeyExp();
                    String pub_key_mod = krypto.getPubKeyMod();
                    rsaKey = RsaKeys.fromPublicKeyParts(pub_key_exp, pub_key_mod);
                } else { // No stored key for this contact, fetch key from server
                    // The fetched key is returned but not stored here, so the next call fetches
                    // again until something saves a keyring entry.
                    rsaKey = ServerApi.fetchRsaKey(p_Context, p_MaskingId);
                }
                break;
        }
        return rsaKey;
    }

}
