/*
 * Kinds of group change a GroupUpdate carries in its type field.
 */
package com.rensario.encchat.model.update;

public enum GroupUpdateType {
    ADD_MEMBER,
    KICK_MEMBER,
    MEMBER_LEFT,
    CHANGE_ADMIN,
    UPDATE_ROOM_NAME,
    UPDATE_GROUP_PHOTO,
    DOWNLOAD_MUC_LOGO_FINISHED
}
