/*
 * Resend processor that, when resending completes, closes the running login's connection and puts
 * a new false flag into QuickProcess.processing, so the next start() can run.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;

import com.rensario.encchat.chat.ResendPendingMsgProcessor;

import java.util.concurrent.atomic.AtomicBoolean;

class QuickProcessCallback extends ResendPendingMsgProcessor {
	final QuickProcess launcher;

	QuickProcessCallback(QuickProcess launcher, Context context) {
		super(context);
		this.launcher = launcher;
	}

	@Override
	public void onComplete() {
		launcher.currentProcess.cleanUpConnection();
		launcher.processing = new AtomicBoolean(false);
	}

}
