/*
 * Callback interface that delivers a single string result to its implementer.
 */
package com.rensario.encchat.ui.emoji;

public interface StringCallback {
	void onResult(String result);
}
