package com.rensario.encchat.model.update;

/**
 * An update that ChatEventBus broadcasts to its ChatEventListeners: a ContactUpdate,
 * ConversationUpdate or GroupUpdate.
 */
public abstract class UpdateEvent {
}
