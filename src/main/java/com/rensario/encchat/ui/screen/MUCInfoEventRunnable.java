/*
 * Applies one group update to the info screen, chosen by the update type. A logo download redraws
 * the avatar, a rename shows the conference's current title, a member add, kick or leave updates
 * the member view, and an admin change refreshes the member list. Other types are ignored.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.update.GroupUpdate;

class MUCInfoEventRunnable implements Runnable {
    final GroupUpdate event;
    final MUCInfoScreen screen;

    MUCInfoEventRunnable(MUCInfoScreen screen, GroupUpdate event) {
        this.screen = screen;
        this.event = event;
    }

    @Override
    public void run() {
        switch (this.event.getType()) {
            case DOWNLOAD_MUC_LOGO_FINISHED:
                this.screen.showAvatar(this.event.getGroupId());
                break;
            case UPDATE_ROOM_NAME:
                this.screen.updateDisplayName(this.screen.conference.getTitle());
                break;
            case ADD_MEMBER:
            case KICK_MEMBER:
            case MEMBER_LEFT:
                this.screen.updateMemberView(this.event);
                break;
            case CHANGE_ADMIN:
                this.screen.memberAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
