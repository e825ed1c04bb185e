/*
 * Turns group system messages into display text. getMessageText picks a builder by message type
 * and passes its roomJid argument as the acting or affected jid. Each builder uses the "you"
 * string when that jid, or the group's description, equals AppSettings.getActivationSecret(), and
 * otherwise the contact's number from ContactManager. Resource strings come from the context kept
 * by the singleton.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import app.chat.GroupConversation;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.settings.AppSettings;

public class SystemMessageFormatter {

    private Context context;
    private static SystemMessageFormatter instance;

    private SystemMessageFormatter(Context c) {
        context = c;
    }

    /**
     * Only the first Context given is kept; later calls return the same instance with its original
     * context.
     */
    public static SystemMessageFormatter getInstance(Context c) {
        if (instance == null) {
            synchronized (SystemMessageFormatter.class) {
                instance = new SystemMessageFormatter(c);
            }
        }
        return instance;
    }
    /**
     * There is no "you" variant here: the text is the contact's number followed by the left
     * message.
     */
    private String someoneLeftText(String someoneMasking) {
        String m = context.getString(R.string.message_someoneLeft);
        Contact someone = ContactManager.getInstance().getOrCreateContact(context, someoneMasking);
        return someone.getNumber() + m;
    }

    /**
     * For rooms built by MucProcessor.parseChatRoom, the description holds the owner jid. If the
     * owner matches the activation secret, the text is "you" + added + person's number; if the
     * added person matches, it is owner's number + added + "you"; otherwise it is owner's number +
     * added + person's number.
     */
    private String addedText(String createdBy, GroupConversation gc) {

        String m = context.getString(R.string.message_added);
        Contact someone = ContactManager.getInstance().getOrCreateContact(context, createdBy);

        String added;
        if (AppSettings.getActivationSecret().equals(gc.getDescription())) {
            added = context.getString(R.string.you) + m + someone.getNumber();
        } else if (AppSettings.getActivationSecret().equals(createdBy)) {
            Contact by = ContactManager.getInstance().getOrCreateContact(context, gc.getDescription());
            added = by.getNumber() + m + context.getString(R.string.you);
        } else {
            Contact by = ContactManager.getInstance().getOrCreateContact(context, gc.getDescription());
            added =  by.getNumber() + m + someone.getNumber();
        }
        return added;
    }

    /**
     * The quoted title comes from gc.getTitle(), wrapped in the open and close quote strings.
     */
    private String createdText(String createdBy, GroupConversation gc, String roomName) {

        String m = context.getString(R.string.message_someoneCreated) + context.getString(R.string.open_quotes);
        Contact someone = ContactManager.getInstance().getOrCreateContact(context, createdBy);
        String created;
        if (AppSettings.getActivationSecret().equals(createdBy)) {
            created = context.getString(R.string.you) + m + gc.getTitle() + context.getString(R.string.close_quotes);
        } else {
            created = someone.getNumber() + m + gc.getTitle() + context.getString(R.string.close_quotes);
        }
        return created;
    }

    /**
     * roomName is decoded with MessageCodec before being quoted, matching the encoding
     * MucProcessor applies to room names it sends to the server.
     */
    private String changeRoomNameText(String roomName, String by) {
        String m = context.getString(R.string.message_change_room_name) + context.getString(R.string.open_quotes);
        String decodedName = MessageCodec.getInstance(context).decode(roomName);
        String added;
        if (AppSettings.getActivationSecret().equals(by)) {
            added = context.getString(R.string.you) + m + decodedName + context.getString(R.string.close_quotes);
        } else {
            added = ContactManager.getInstance().getOrCreateContact(context, by).getNumber() + m + decodedName + context.getString(R.string.close_quotes);
        }
        return added;
    }

    private String changeRoomPhotoText(String by) {

        String m = context.getString(R.string.message_someoneChangeRoomPhoto);
        String changed = "";
        if (AppSettings.getActivationSecret().equals(by)) {
            changed = context.getString(R.string.you) + m;
        } else {
            changed = ContactManager.getInstance().getOrCreateContact(context, by).getNumber() + m;
        }
        return changed;
    }

    /**
     * Returns null when gc is null, so getMessageText can yield null for a kick. Otherwise it uses
     * the same three cases as addedText, with the removed person in place of the added one.
     */
    private String removedText(String jid, GroupConversation gc) {

        String removed = null;
        if (gc != null) {
            String m = context.getString(R.string.message_hasRemoved);

            Contact someone = ContactManager.getInstance().getOrCreateContact(context, jid);

            if (AppSettings.getActivationSecret().equals(gc.getDescription())) {
                removed = context.getString(R.string.you) + m + someone.getNumber();
            } else if (AppSettings.getActivationSecret().equals(jid)) {
                removed = ContactManager.getInstance().getOrCreateContact(context, gc.getDescription()).getNumber() + m + context.getString(R.string.you);
            } else {
                removed = ContactManager.getInstance().getOrCreateContact(context, gc.getDescription()).getNumber() + m + someone.getNumber();
            }
        }
        return removed;
    }

    /**
     * Unknown types leave the empty string. The admin-change text is fixed and read through the
     * application's resources rather than the kept context.
     */
    public String getMessageText(String roomJid, ChatMessage chatMsg, GroupConversation gc) {
        String text = "";

        switch (chatMsg.getType()) {
            case ChatMessage.MUC_NEW_CHAT_CODE:
            case ChatMessage.GROUP_CREATE_CODE:
                text = createdText(roomJid, gc, MessageCodec.getInstance(context).decode(chatMsg.roomName));
                break;
            case ChatMessage.MUC_NEW_JOIN_CODE:
            case ChatMessage.GROUP_ADD_CODE:
                text = addedText(roomJid, gc);

                break;
            case ChatMessage.GROUP_LEFT_CODE:
                text = someoneLeftText(roomJid);
                break;
            case ChatMessage.GROUP_KICK_CODE:
                text =  removedText(roomJid, gc);
                break;
            case ChatMessage.GROUP_NAME_CHANGED_CODE:
                text = changeRoomNameText(chatMsg.roomName, roomJid);
                break;
            case ChatMessage.GROUP_LOGO_CHANGED_CODE:
                text = changeRoomPhotoText(roomJid);
                break;
            case ChatMessage.MUC_CHANGE_ADMINS_CODE:
                text = KryptoApplication.getInstance().getResources().getString(R.string.muc_change_admin);
                break;
            default:
                break;
        }
        return text;
    }
}
