/*
 * A raw ArrayList of message headers whose single-element add overrides route through typed
 * methods, so adding anything that is not a MessageHeader fails with ClassCastException.
 */
package enc.dallas.kryptonemail.adapter;

import enc.dallas.kryptonemail.model.MessageHeader;

import java.util.ArrayList;

public class MessageList extends ArrayList {
    private static final long serialVersionUID = -9146848382830379894L;

    public void insertMessage(int into, MessageHeader some) {
        super.add(into, some);
    }

    public boolean addMessage(MessageHeader some) {
        return super.add(some);
    }

    @Override
    public void add(int into, Object some) {
        insertMessage(into, (MessageHeader) some);
    }

    @Override
    public boolean add(Object some) {
        return addMessage((MessageHeader) some);
    }
}
