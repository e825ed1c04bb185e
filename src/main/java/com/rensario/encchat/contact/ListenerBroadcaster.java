package com.rensario.encchat.contact;

import com.rensario.encchat.events.ChatEventBus;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.update.UpdateEvent;

import java.util.ArrayList;

public class ListenerBroadcaster implements ChatEventBus {

	private final Object lock = new Object();
	/**
	 * Duplicates are allowed: a listener added twice is notified twice, and one remove drops only
	 * one entry.
	 */
	private ArrayList<ChatEventListener> listeners = new ArrayList<>();

	@Override
	public void addListener(ChatEventListener listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}


	/**
	 * Broadcast event to all listeners
	 *
	 * @param event - update to broadcast
	 */
	@Override
	public void notifyListeners(UpdateEvent event) {
		// Listeners run under the lock, so a listener must not add or remove listeners during the
		// callback.
		synchronized (lock) {
			for (ChatEventListener listener : listeners) {
				listener.onChatEvent(event);
			}
		}
	}


	/**
	 * Remove listener from list
	 *
	 * @param listener the listener to remove
	 */
	@Override
	public void removeListener(ChatEventListener listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

}
