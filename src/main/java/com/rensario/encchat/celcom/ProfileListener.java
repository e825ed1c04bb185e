/*
 * Callback for the outcome of an activation or account refresh started through
 * CelcomProfileHelper.
 */
package com.rensario.encchat.celcom;

public interface ProfileListener {

	public void onSuccess();
	public void onFailure();
}
