/*
 * Holds one version of a group key: the group name, the AES key, its version, and a JSON object
 * mapping member IDs to that key encrypted for each member. encryptKey and decryptKey wrap the key
 * with LocalCipher as base64 for local storage. putEntry and toJsonString build the per-member map
 * that MucKeyUploader sends, and parseJson loads such a map from stored text.
 */
package com.rensario.crypto.keystore;

import android.content.Context;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.crypto.AesKey;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.MucHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MucKeyObject {
    private String       groupName   = null;
    private AesKey       key         = null;
    private JSONObject   keys        = null;
    private String       version     = null;

    public MucKeyObject (String p_jid, String p_version) {
        setGroupName(p_jid);
        setVersion(p_version);
    }

    public MucKeyObject (String p_jid, String p_version, AesKey p_Key) {
        setGroupName(p_jid);
        setVersion(p_version);
        setKey(p_Key);
    }

    public String getGroupName() {

        // The name is stored raw and cleaned on every read, so callers always get the MucHelper
        // form.
        String groupname= MucHelper.getCleanConfId(groupName);
        return groupname;
    }

    /**
     * Returns null when no key is set; otherwise the key's base64 form after LocalCipher
     * encryption.
     */
    public String encryptKey(Context p_Context) {
        String sEncKey = null;

        if(null != getKey()) {
            LocalCipher cipher = new LocalCipher(p_Context, getKey().getKeyBase64(), CipherAction.ENCRYPT);
            sEncKey = cipher.getOutput();
        }
        return sEncKey;
    }

    /**
     * A null input leaves the current key unchanged. Any other input replaces the key with a new
     * AesKey filled from the LocalCipher output.
     */
    public void decryptKey(Context p_Context, String p_EncKey) {
        if(null != p_EncKey) {
            setKey(new AesKey());
            LocalCipher cipher = new LocalCipher(p_Context, p_EncKey, CipherAction.DECRYPT);
            getKey().setKeyFromBase64(cipher.getOutput());
        }
    }

    public void setKey(AesKey p_Key) {
        this.key = p_Key;
    }

    public void setGroupName(String p_Groupname) {
        this.groupName = p_Groupname;
    }

    /**
     * The map is created on first use, and a second entry for the same ID overwrites the first.
     */
    public void putEntry (String p_MaskingId, String p_EncKey) {
        if(null == keys) {
            keys = new JSONObject();
        }
        try {
            keys.put(p_MaskingId, p_EncKey);
        } catch (JSONException p_Icb) {
            // Silently ignore exception
        }
    }

    public String toJsonString() {
        // Returns an empty string when no entry was ever added.
        String sItem = "";
        if(null != keys) {
            sItem = keys.toString();
        }
        return sItem;
    }

    public void parseJson(String p_Data)  {
        // Parses only while no map exists, so later calls are ignored. Malformed data is logged
        // and leaves keys null.
        if (null == keys) {
            try {
                keys = new JSONObject(p_Data);
            }catch (Exception p_Err) {
                AppLogger.logError("MUCKeyObject", "getMucKey_complete:e:" + p_Err);
            }
        }
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public AesKey getKey() {
        return key;
    }
}
