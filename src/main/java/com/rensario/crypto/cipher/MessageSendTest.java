/*
 * Encrypts data for an address in SINGLE mode by running a TestMessageSender through reset and
 * then process, logging before and after. The encrypted result reaches the log only through that
 * subclass's onOutput.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;

public class MessageSendTest {

    public static void sendTestMessage(String data, String address, Context appContext) {
        AppLogger.logInfo("SendEncryptedMessageTest", "sendTestMessage:" + data);

        CipherHelper c = new TestMessageSender(appContext, address, data, ChatMode.SINGLE, CipherAction.ENCRYPT);

        c.reset();
        c.process();

        AppLogger.logInfo("SendEncryptedMessageTest", "sendTestMessage-end:");

    }

}
