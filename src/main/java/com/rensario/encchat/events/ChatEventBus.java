/*
 * Register and remove chat event listeners, and deliver each UpdateEvent to them.
 */
package com.rensario.encchat.events;

import com.rensario.encchat.model.update.UpdateEvent;

public interface ChatEventBus {

	void addListener(ChatEventListener listener);

	void notifyListeners(UpdateEvent event);

	void removeListener(ChatEventListener listener);

}
