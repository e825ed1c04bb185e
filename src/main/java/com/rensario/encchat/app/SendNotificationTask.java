/*
 * Passes its GcmMessageTask's service.message to PromotionPushHandler, reading the value when run
 * rather than when created.
 */
package com.rensario.encchat.app;

import enc.dallas.krypto.promo.PromotionPushHandler;

class SendNotificationTask implements Runnable {
	final GcmMessageTask parent;
	SendNotificationTask(GcmMessageTask gcmMessageTask) {
		this.parent = gcmMessageTask;
	}

	@Override
	public void run() {
		new PromotionPushHandler().handlePush(parent.context, parent.service.message);
	}
}
