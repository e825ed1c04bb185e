package com.rensario.encchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;

import app.settings.SettingsCache;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** A message written while the app is offline is kept and goes out once it is back online. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatOfflineQueueTest extends ChatPeersTestBase {
    @Test
    public void aMessageWrittenOfflineIsSentOnReconnect() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        PacketCollector bobInbox = p.bobDevice.createPacketCollector(MessageTypeFilter.CHAT);
        SettingsCache.setOptionFlag(true); // the app went to the background: offline, no connection

        MessageSender sender = new MessageSender(p.context, p.bob.jid, new ChatMessage(false, "written offline", null).getJson());
        sender.setEncrypted(true);
        sender.send();
        assertNull(bobInbox.nextResult(2000));

        SettingsCache.setOptionFlag(false); // back in the foreground
        p.aliceOnline();
        Message resent = bobInbox.nextResult(30000);
        assertNotNull(resent);
        String opened = new CipherHelper(p.context, p.alice.jid, resent.getBody(), ChatMode.SINGLE, CipherAction.DECRYPT) {
            @Override
            public RsaKeys getChatKey() {
                return p.bobKey;
            }
        }.getOutput();
        assertEquals("written offline", new ChatMessage(true, opened, null).getContent());
    }
}
