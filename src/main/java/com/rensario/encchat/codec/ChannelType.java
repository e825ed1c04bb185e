/*
 * Names the two message transports; UnifiedMessageReceiver.transport defaults to XMPP.
 */
package com.rensario.encchat.codec;

public enum ChannelType{
    GCM, XMPP
}
