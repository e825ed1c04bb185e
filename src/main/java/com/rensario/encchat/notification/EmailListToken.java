/*
 * Subclasses TypeToken so Gson can recover the full generic type List<EmailSummary>;
 * EmailNoticeStore passes itself as owner.
 */
package com.rensario.encchat.notification;

import com.google.gson.reflect.TypeToken;

import enc.dallas.kryptonemail.model.EmailSummary;

import java.util.List;

class EmailListToken extends TypeToken<List<EmailSummary>> {

	final EmailNoticeStore owner;

	EmailListToken(EmailNoticeStore owner) {
		this.owner = owner;
	}

}
