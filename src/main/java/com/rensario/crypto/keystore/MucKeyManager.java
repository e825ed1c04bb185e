/*
 * Obtains, creates and distributes the AES key of a group chat. A caller builds an instance with a
 * MucKeyMode and a group ID, optionally a member ID or version and a member list, then calls run,
 * which picks a path by mode. onKeyReady and onKeyError are public no-op hooks that a subclass can
 * override to learn the outcome. Keys are looked up first in the static keyCache keyed by version,
 * then in the database through DbFacade, and last on the server. The server stores them
 * RSA-encrypted, and they are decrypted here with the device's own key. Once a key is found,
 * memberId is reused to hold its version, and currentKey holds the key that getCurrentKey exposes.
 */
package com.rensario.crypto.keystore;

import android.content.Context;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.settings.AppSettings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MucKeyManager {
    private static final String TAG = "MUCKeyManager";

    /**
     * Shared by all instances and keyed by key version alone. It is created lazily in run, so any
     * path that reads it must come after run has started.
     */
    protected static HashMap<String, MucKeyObject> keyCache = null;
    /** Mode of operation of key manager */
    private MucKeyMode mode;
    /** The group ID */
    private String groupId;
    /** The sender's ID or latest version */
    private String memberId;
    /** Application context */
    private Context context;
    /**
     * Result of the last load, sync, download or store; it stays null when none of them found a
     * key.
     */
    private MucKeyObject currentKey;
    /**
     * Set only when a member list is required but missing.
     */
    private String errorMessage = null;
    /**
     * Members to encrypt the group key for. CREATEGROUP and UPDATEKEY report an error if it was
     * never set.
     */
    private ArrayList<String> memberList;

    /**
     * Create instance of key manager
     *
     * @param context Application's context
     * @param mode Mode of operation
     * @param groupId Identifier of the group
     */
    public MucKeyManager(Context context, MucKeyMode mode, String groupId) {
        this.context = context;
        this.mode = mode;
        // Normalising the ID here keeps DbFacade and server lookups consistent with
        // MucKeyObject.getGroupName, which cleans the same way.
        this.groupId= MucHelper.getCleanConfId(groupId);
    }

    /**
     * Create instance of key manager
     *
     * @param context Application's context
     * @param mode mode of operation
     * @param groupId Identifier of the group
     * @param memberId sender's ID or key version
     */
    public MucKeyManager(Context context, MucKeyMode mode, String groupId, String memberId) {
        this(context, mode, groupId);
        setMemberId(memberId);
    }

    /**
     * Returns "" when the reply has no JSON, and otherwise the KEY of the first GROUPKEY element
     * ("" if KEY is absent). A missing GROUPKEY array or an empty one makes org.json throw
     * JSONException, which propagates to the caller.
     */
    private String fetchGroupKey(String p_groupName, String p_Version) throws JSONException  {
        String sEncKey = null;
        String xmlResult    = ServerApi.requestRoomVersion(context, p_groupName, p_Version);
        JSONObject jsonRoot = new JsonResultHandler(xmlResult).getJson();
        if(null == jsonRoot) {
            sEncKey = "";
        } else {
            JSONArray groupkey_ja = jsonRoot.getJSONArray("GROUPKEY");
            JSONObject aoItem = groupkey_ja.getJSONObject(0);
            if(null == aoItem) {
                sEncKey = "";
            } else {
                sEncKey = aoItem.optString("KEY");
            }
        }
        return sEncKey;
    }

    /**
     * Reads CUR_KEY_VER from the requestRoomLeave reply. It gives "" when the reply has no JSON
     * and null when the field is absent, so callers see two different "no version" values.
     */
    private String fetchCurrentKeyVersion(String p_groupName) {
        String sVersion = null;
        String xmlResult    = ServerApi.requestRoomLeave(context, p_groupName);
        JSONObject jsonRoot = new JsonResultHandler(xmlResult).getJson();
        if(null == jsonRoot) {
            sVersion = "";
        } else {
            sVersion = jsonRoot.optString("CUR_KEY_VER", null);
        }
        return sVersion;
    }

    /**
     * Load key from database to be used when receiving message
     */
    private void loadKeyForReceiving() {
        // Here memberId is the version to look up. The cache is tried first, then the database,
        // then the server through downloadLatestKey.
        currentKey = keyCache.get(getMemberId());
        if (null == currentKey) {
            currentKey = DbFacade.getMucKey(context, groupId, getMemberId());
        }

        if(null == currentKey) {
            downloadLatestKey();
        } else {
            // A found key's stored version replaces memberId, and the key is cached under that
            // version so later receives skip the database.
            setMemberId(currentKey.getVersion());
            keyCache.put(getMemberId(), currentKey);
        }
    }

    /**
     * Load key of the current version when sending message
     */
    private void loadKeyForSending() {
        try {
            // The server is asked for the current version on every send, even when a key is
            // cached, so a rotated key is picked up at once. Any exception is only logged, which
            // leaves currentKey as it was; run still calls onKeyReady, so callers must check
            // getCurrentKey for null.
            String sVersion = fetchCurrentKeyVersion(groupId);
            currentKey = keyCache.get(sVersion);
            setMemberId(sVersion);
            if (null == currentKey) {
                currentKey = DbFacade.getMucKey(context, groupId, getMemberId());

                if (null != currentKey) {
                    setMemberId(currentKey.getVersion());
                    keyCache.put(currentKey.getVersion(), currentKey);
                } else {
                    // Key not found in database so download from server
                    downloadLatestKey();
                }
            }
        } catch (Exception exc) {
            AppLogger.logException(TAG, exc);
        }
    }

    /**
     * Download latest group key and cache
     */
    private void downloadLatestKey() {
        // Fetches the encrypted key for the version in memberId, base64-decodes it and
        // RSA-decrypts it with own key 1. The result is saved to the database and the cache under
        // that version. Any failure, including a missing own key set, is only logged, and
        // currentKey is left unchanged.
        try {
            String sEncKey = fetchGroupKey(groupId, getMemberId());
            AppLogger.logDebug(TAG, "downloadLatestKey: MUC key from server: " + sEncKey);
            if(!Validator.isEmpty(sEncKey)) {
                KeyManager km = new KeyManager(context);
                RsaKeySet keySet = km.loadKeys();
                byte[] sGroupKey = CryptoUtils.rsaCrypt(CryptoUtils.base64Decode(sEncKey), keySet.getRsaKey1(), CryptoDirection.Decrypt);
                if (null != sGroupKey) {
                    // keep only the first 32 bytes of a longer decrypted key
                    byte[] sGroupKey_copy;
                    // Lengths of 33 or more keep the first 32 bytes: a 256-byte result becomes a
                    // 32-byte key. A result of 32 bytes or fewer is used as is.
                    if(sGroupKey.length >= 33){
                        sGroupKey_copy = ByteBuffer.allocate(32).put(sGroupKey, 0, 32).array();
                    }else
                        sGroupKey_copy = sGroupKey;

                    AesKey aesKey = new AesKey(sGroupKey_copy, getMemberId());
                    MucKeyObject mucko;
                    mucko = new MucKeyObject(groupId, getMemberId());
                    mucko.setVersion(getMemberId());
                    mucko.setKey(aesKey);
                    DbFacade.saveMucKeyring(context, mucko);
                    currentKey = mucko;
                    keyCache.put(getMemberId(), mucko);
                    setMemberId(getMemberId());
                }
            }
        } catch (Exception exc) {
            AppLogger.logDebug(TAG, exc.toString());
        }
    }

    /**
     * Brings currentKey in line with the server's current version before updateGroup re-encrypts
     * it. An error reply stops here with currentKey untouched. Otherwise the database, not the
     * cache, is checked for that version, and on a miss the key is fetched and decrypted.
     */
    private void syncKeyVersion() {
        String sVersion, sEncKey, sKeyUpdate;
        // get current key version from server
        String xmlResult    = ServerApi.requestRoomLeave(context, groupId);
        JsonResultHandler jsonHandler = new JsonResultHandler(xmlResult);
        if (jsonHandler.hasError()) {
            return;
        }
        JSONObject jsonRoot = new JsonResultHandler(xmlResult).getJson();
        // optString without a fallback returns "" for an absent field, so a missing version takes
        // the empty-version branch below.
        sVersion = jsonRoot.optString("CUR_KEY_VER");
        setMemberId(sVersion);
        currentKey = DbFacade.getMucKey(context, groupId, getMemberId());

        if(null == currentKey) {
            if(null == sVersion || sVersion.isEmpty()) {
                // With no version on the server, the KEY_UPDATE flag is stored for the conference
                // only when the mode is sending and the flag is "1"; either way there is no key to
                // sync.
                sKeyUpdate = jsonRoot.optString("KEY_UPDATE", "0");
                if((mode == MucKeyMode.GETKEY_FORSENDING) && sKeyUpdate.equals("1")) {
                    DbFacade.updateConferenceKeyFlag(context, MucHelper.getCleanConfId(groupId), sKeyUpdate);
                }
                return;
            }
            // get actual group key with version from server
            String xmlKeyResult = ServerApi.requestRoomVersion(context, groupId, sVersion);
            JSONObject jsonKeyRoot = new JsonResultHandler(xmlKeyResult).getJson();
            sEncKey = (null == jsonKeyRoot) ? null : jsonKeyRoot.optString("KEY");
            if ((null != sEncKey) && !sEncKey.isEmpty()) {
                // This path decrypts through CipherHelper's chat key for the activation secret,
                // unlike downloadLatestKey, which uses KeyManager's key 1.
                CipherHelper cipher = new CipherHelper(context, AppSettings.getActivationSecret(), CipherAction.DECRYPT);
                RsaKeys rsaObj = cipher.getChatKey();
                AesKey aesKey = CipherHelper.decryptAesKey(rsaObj, sEncKey);
                if (null != aesKey) {
                    // memberId was set to the server version just above, so the new object's
                    // version equals that version.
                    currentKey = new MucKeyObject(groupId, memberId, aesKey);
                    setMemberId(currentKey.getVersion());
                    DbFacade.saveMucKeyring(context, currentKey);
                }
            }
            if(null == currentKey) {
                // If decryption produced nothing, storeGroupKey fetches the version and key again
                // and decrypts them with own key 1.
                storeGroupKey(context,AppSettings.getActivationSecret(), groupId);
            }
        } else {
            setMemberId(currentKey.getVersion());
        }
    }

    /**
     * Create new group then upload and save key
     */
    private void createNewGroup() {
        // Generates a fresh AES key and encrypts it for every listed member. The local version is
        // "MUC_" plus the own JID plus the current milliseconds; for JID m1 at time 1000 that
        // gives MUC_m11000. The uploader then replaces this version with the server's. Entries are
        // keyed by member ID with HOLDER_VALUE_E appended.
        if (null == memberList) {
            errorMessage = "memberList_al = null";
            onKeyError(errorMessage);
        } else {
            AesKey aesKey = CryptoUtils.generateAesKey();
            String sMember = ChatService.getCurrentJid();
            String sVersion = "MUC_" + sMember + System.currentTimeMillis();
            MucKeyObject mucko = new MucKeyObject(groupId, sVersion, aesKey);
            for (String fr : memberList) {
                AppLogger.logInfo(TAG, "createNewGroup:" + fr);
                RsaKeys rsaObj;
                // The own member's entry uses a DECRYPT-mode CipherHelper and every other member
                // an ENCRYPT-mode one, each supplying that member's chat key.
                if(null != fr && fr.equals(sMember)) {
                    CipherHelper cipher = new CipherHelper(context, fr, CipherAction.DECRYPT);
                    rsaObj = cipher.getChatKey();
                }
                else {
                    CipherHelper cipher = new CipherHelper(context, fr, CipherAction.ENCRYPT);
                    rsaObj = cipher.getChatKey();
                }
                AppLogger.logInfo(TAG, "createNewGroup:rsaObj:" + rsaObj);
                String sEnc = CipherHelper.encryptAesKey(rsaObj, aesKey);
                mucko.putEntry(fr + AppConfig.HOLDER_VALUE_E, sEnc);
            }
            // The key is saved locally only after a successful upload, which has already replaced
            // the version with the server's VER.
            if (MucKeyUploader.uploadMucKey(context, mucko, sMember)) {
                DbFacade.saveMucKeyring(context, mucko);
                onKeyReady();
            } else {
                onKeyError("ERROR");
            }
        }
    }

    /**
     * Encrypt the current key for every member, then upload and save it
     */
    private void updateGroup() {
        RsaKeys rsaObj;
        // Re-encrypts the current key, rather than a new one, for every listed member under a new
        // version. If no key was synced, the database key for a null version is used. Here sMember
        // carries HOLDER_VALUE_E, so a list entry matches the own member only if it carries it
        // too, and entries are stored under the list's IDs as given. A member with no key aborts
        // with onKeyError before anything is uploaded.
        if (null == memberList) {
            errorMessage = "memberList_al = null";
            onKeyError(errorMessage);
        } else {
            if (null == currentKey) {
                currentKey =  DbFacade.getMucKey(context, groupId, null);
            }
            AesKey aesKey = getCurrentKey();
            String sMember = ChatService.getCurrentJid() + AppConfig.HOLDER_VALUE_E;
            String sVersion = "MUC_" + sMember + System.currentTimeMillis();
            MucKeyObject mucko = new MucKeyObject(groupId, sVersion, aesKey);
            for (String fr : memberList) {
                if(fr.equals(sMember)) {
                    CipherHelper cipher = new CipherHelper(context, fr, CipherAction.DECRYPT);
                    rsaObj = cipher.getChatKey();
                }else {
                    CipherHelper cipher = new CipherHelper(context, fr, CipherAction.ENCRYPT);
                    rsaObj = cipher.getChatKey();
                }

                if(rsaObj!=null) {

                    AppLogger.logInfo(TAG, "updateGroup rsaObj: "+ rsaObj.toString());
                    String sEnc = CipherHelper.encryptAesKey(rsaObj, aesKey);
                    mucko.putEntry(fr, sEnc);
                }else {
                    onKeyError("Failed to get key.");
                    return;
                }
            }
            if (MucKeyUploader.uploadMucKey(context, mucko, sMember)) {
                DbFacade.saveMucKeyring(context, mucko);
                onKeyReady();
            } else {
                onKeyError("ERROR");
            }
        }
    }

    /**
     * Called after both GETKEY modes whether or not a key was found, and after a successful create
     * or update.
     */
    public void onKeyReady() {
        // Do nothing by default
    }

    /**
     * Request current key of group and store it
     */
    public void storeGroupKey(Context context, String activationSecret, String groupName) {
        try {
            String sVersion = fetchCurrentKeyVersion(groupName);
            String sEncKey = fetchGroupKey(groupName, sVersion);
            if(!Validator.isEmpty(sEncKey)) {
                KeyManager km= new KeyManager(this.context);
                RsaKeySet keySet = km.loadKeys();
                byte[] sGroupKey    = CryptoUtils.rsaCrypt(CryptoUtils.base64Decode(sEncKey), keySet.getRsaKey1(), CryptoDirection.Decrypt );
                byte[] sGroupKey_copy;
                if(sGroupKey != null && sGroupKey.length >=33){
                    sGroupKey_copy = ByteBuffer.allocate(32).put(sGroupKey, 0, 32).array();
                }else
                    sGroupKey_copy = sGroupKey;
                AesKey aesKey = new AesKey(sGroupKey_copy, sVersion);
                MucKeyObject mucko = DbFacade.getMucKey(this.context, groupName, getMemberId());
                if(null == mucko) {
                    mucko = new MucKeyObject(groupName, sVersion);
                    mucko.setVersion(sVersion);
                    mucko.setKey(aesKey);
                    DbFacade.saveMucKeyring(context, mucko);
                } else {
                    mucko.setVersion(sVersion);
                    mucko.setKey(aesKey);
                    DbFacade.updateMucKey(this.context, mucko);
                }
                currentKey = mucko;
                setMemberId(sVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with "memberList_al = null", "Failed to get key." or "ERROR", depending on the
     * failing step.
     */
    public void onKeyError(String message) {
        // Do nothing by default
    }

    /**
     * Set list of group's member
     *
     * @param memberList List of member
     */
    public void setMemberList(ArrayList<String> memberList) {
        this.memberList = memberList;
    }

    /**
     * Perform operation according to the mode
     */
    public void run() {
        // Only the lazy creation of the shared cache is done under the class lock.
        synchronized (MucKeyManager.class) {

            if(null == keyCache) {
                keyCache = new HashMap<>();
            }
        }

        AppLogger.logInfo(TAG, "begin:mode:" + mode);
        switch(mode){
            case CREATEGROUP:
                createNewGroup();
                break;
            // Syncing first lets updateGroup reuse the server's current key instead of an outdated
            // local one.
            case UPDATEKEY:
                syncKeyVersion();
                updateGroup();
                break;
            case GETKEY_FORRECEIVING:
                loadKeyForReceiving();
                onKeyReady();
                break;
            case GETKEY_FORSENDING:
                loadKeyForSending();
                onKeyReady();
                break;
            // Loads like GETKEY_FORSENDING but falls through to default without calling
            // onKeyReady, so the caller must read getCurrentKey after run returns.
            case GET_LATEST_KEY:
                loadKeyForSending();
            default:
                break;
        }
    }

    /**
     * Set ID of the message's sender
     *
     * @param memberId The name of the sender
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * Get AES key
     *
     * @return The key used for encryption
     */
    public AesKey getCurrentKey() {
        // Sets the alias on the stored AesKey object itself, so the cached copy carries the
        // version too. Returns null when no key was found.
        AesKey aesKey;
        if (null != currentKey) {
            aesKey = currentKey.getKey();
            aesKey.setAlias(currentKey.getVersion());
        } else {
            aesKey = null;
        }
        return aesKey;
    }

    public String getMemberId() {
        return memberId;
    }
}
