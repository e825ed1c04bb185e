/*
 * Mutable out-parameter that MessageDecryptor.processIncoming fills; body starts empty and
 * encrypted starts false.
 */
package com.rensario.encchat.app;

public class MessageResult {
	public boolean encrypted = false;
	public String body = "";

	public MessageResult() {
		this.encrypted = false;
		this.body = "";
	}
}
