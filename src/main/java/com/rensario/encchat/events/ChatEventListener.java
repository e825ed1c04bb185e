/*
 * Callback invoked with an UpdateEvent when a ChatEventBus notifies listeners.
 */
package com.rensario.encchat.events;

import com.rensario.encchat.model.update.UpdateEvent;

public interface ChatEventListener {

	void onChatEvent(UpdateEvent event);

}
