/*
 * Carries one conversation change in fields set one at a time through setters; there is no
 * constructor, so jid, name, message and type read as null until they are set.
 */
package com.rensario.encchat.model.update;

/**
 * A change of the conversation with jid (name shown, last message).
 */
public class ConversationUpdate extends UpdateEvent {

    private String jid;
    private String name;
    private String message;
    /**
     * Which kind of change this is, taken from ConversationUpdateType.
     */
    private ConversationUpdateType type;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ConversationUpdateType getType() {
        return type;
    }

    public void setType(ConversationUpdateType type) {
        this.type = type;
    }
}
