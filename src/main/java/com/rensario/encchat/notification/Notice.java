/*
 * Common contract for the notifications that NoticeHolder stores, orders and persists. The TYPE_
 * constants are the type tags written into persisted JSON and into ids and index keys of the form
 * type_value.
 */
package com.rensario.encchat.notification;

import com.rensario.encchat.emoji.ChatContext;

public interface Notice {

    int TYPE_PRIVATE = 10;
    int TYPE_GROUP = 20;
    int TYPE_SERVICE = 30;
    int TYPE_OTHER = 40;

    int getType();

    String getMessageText(ChatContext ctx, boolean hasSenderPrefix);

    String getDisplayMessage(boolean hasRoomPrefix);

    int getMessageMode();

    int getMessageCode();

    long getNotiTime();

    String getNotificationId();

    boolean shouldNotify();

    String getMessageId();

    String getSenderName();

    String getTitle();

    String getRoomName();

    String getSenderJid();

    String getRoomJid();

}
