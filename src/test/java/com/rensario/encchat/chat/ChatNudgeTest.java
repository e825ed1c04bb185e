package com.rensario.encchat.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowVibrator;

/** A nudge from bob makes alice's phone vibrate in the nudge pattern. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatNudgeTest extends ChatPeersTestBase {
    @Test
    public void aNudgeVibrates() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ShadowVibrator vibrator = shadowOf((Vibrator) p.context.getSystemService(Context.VIBRATOR_SERVICE));

        // bob's app builds the nudge as NudgeManager.nudgeMessage does
        ChatMessage nudge = new ChatMessage();
        nudge.setUnformatted(2, "2", null);
        Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        message.setBody(nudge.getJson());
        p.bobDevice.sendStanza(message);

        ChatSignIn.waitFor(() -> vibrator.getPattern() != null);
        assertArrayEquals(new long[] {0, 500, 500, 1000}, vibrator.getPattern());
    }
}
