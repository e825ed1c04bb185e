package com.rensario.encchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.chat.ChatPeers;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.util.ServerApi;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** Alice's friends and keys backed up to the server and restored from it after the phone lost them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatBackupTest {
    private ChatPeers peers;

    @BeforeClass
    public static void servers() throws Exception {
        ChatSignIn.api();
    }

    @After
    public void tearDown() {
        if (peers != null) {
            peers.close();
        }
    }

    @Test
    public void friendsAndKeysAreRestoredFromTheServer() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        ServerApi.fetchRsaKey(p.context, p.bob.jid); // bob's keys, as the friend exchange stores them
        final String modulus = new KeyManager(p.context).loadKeys().getRsaKey1().getPublicModulusBase64();

        // the app backs up a friend when the exchange completes, and the user info after sign-up
        new BackupRestoreTask(p.context).startBackupContact(p.bob.jid);
        new BackupRestoreTask(p.context).startBackupUserInfo();
        ChatSignIn.waitFor(() -> !new ContactSync(p.context).fetchServerContacts(true, true, true).isEmpty()
                && !AppPreferences.initInstance(p.context).isUploadBackupFileServer()
                && AppPreferences.initInstance(p.context).getBackupFileName().length() > 0);
        assertFalse(AppPreferences.initInstance(p.context).isUploadBackupFileServer());

        // the phone loses bob and its keys
        ContactDatabase.getInstance(p.context).getWritableDatabase().delete("jz_contacts", "JID = ?", new String[] {p.bob.jid});
        ContactDatabase.getInstance(p.context).deleteKeyring(p.bob.jid);
        ContactManager.getInstance().reload();
        KeyManager keyManager = new KeyManager(p.context);
        keyManager.saveRsaKeySet(keyManager.generateKeys());
        assertNull(ContactManager.getInstance().findById(p.bob.jid));
        assertNotEquals(modulus, keyManager.loadKeys().getRsaKey1().getPublicModulusBase64());

        new BackupRestoreTask(p.context).startRestoreAllContacts();
        new BackupRestoreTask(p.context).startRestore(KeyManager.getCipher(p.context).value);
        ChatSignIn.waitFor(() -> ContactManager.getInstance().findById(p.bob.jid) != null
                && modulus.equals(new KeyManager(p.context).loadKeys().getRsaKey1().getPublicModulusBase64()));
        assertEquals(ContactState.APPROVED, ContactManager.getInstance().findById(p.bob.jid).getState());
        assertEquals(modulus, new KeyManager(p.context).loadKeys().getRsaKey1().getPublicModulusBase64());
    }
}
