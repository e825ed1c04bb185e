/*
 * Kinds of conversation change a ConversationUpdate carries in its type field.
 */
package com.rensario.encchat.model.update;

public enum ConversationUpdateType {
    UPDATE_NEW_CONVERSATION,
    UPDATE_MESSAGE_COUNT,
    UPDATE_MESSAGE_STATUS,
    UPDATE_MESSAGE_STATUS_CHAT_LIST,
    UPDATE_IMAGE,
    DELETE_CONVERSATION,
    RESET_CONVERSATION
}
