/*
 * A CipherHelper that changes only onOutput, so a finished encryption is logged under the
 * send-test tag instead of being handled further. It is used by MessageSendTest.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;

final class TestMessageSender extends CipherHelper {
    TestMessageSender(Context context, String data, String message, ChatMode chatMode, CipherAction cipherAction) {
        super(context, data, message, chatMode, cipherAction);
    }

    @Override
    public void onOutput(String data) {
        AppLogger.logInfo("SendEncryptedMessageTest", "processCompleteSuccess:" + data);
    }
}
