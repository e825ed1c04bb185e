/*
 * Round-trips chat messages through Smack's stanza parser to check that both timestamp extensions
 * survive it. registerProviders adds the two providers once for the class. One test writes a
 * StampExtension and a SenderTimestampExtension, serialises the message to XML and parses it back.
 * The other expects null when a stamp's time attribute can't be parsed.
 */
package app.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.timestamp.SenderTimestampExtension;
import app.timestamp.SenderTimestampProvider;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server stamp and the sender's timestamp ride on each chat message; ConnectionManager
 * registers their providers so incoming stanzas carry them.
 */
public class ChatStampTest {

    @BeforeClass
    public static void registerProviders() {
        // as ConnectionManager.registerProviders does
        ProviderManager.addExtensionProvider("stamp", "urn:xmpp:timestamp", new StampProvider());
        // The sender timestamp is carried as text and compared as a string, not as a Date.
        ProviderManager.addExtensionProvider("sender_timestamp", "xmpp:custom:timestamp", new SenderTimestampProvider());
    }

    @Test
    public void stampsWrittenOnAMessageAreReadBackFromTheStanza() throws Exception {
        // The 123 ms part has to survive the XML round trip, because Date equality compares
        // milliseconds.
        Date sent = new Date(1700000000123L);
        Message message = new Message("bob@localhost", Message.Type.chat);
        message.setBody("hi");
        message.addExtension(new StampExtension(sent));
        message.addExtension(new SenderTimestampExtension("1700000000000"));

        Message received = (Message) PacketParserUtils.parseStanza(message.toXML().toString());

        assertEquals(sent, StampExtension.fromStanza(received).getDate());
        assertEquals("1700000000000", SenderTimestampExtension.fromStanza(received).getTimestamp());
    }

    @Test
    public void aStampWhoseTimeDoesNotParseIsLeftOut() throws Exception {
        // The stanza is written by hand so the stamp can carry a time that no StampExtension would
        // produce.
        Message received = (Message) PacketParserUtils.parseStanza(
                "<message to='bob@localhost' type='chat'><body>hi</body>"
                + "<stamp xmlns='urn:xmpp:timestamp' time='yesterday'/></message>");

        assertNull(StampExtension.fromStanza(received));
    }
}
