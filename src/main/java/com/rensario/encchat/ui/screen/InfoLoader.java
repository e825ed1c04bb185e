/*
 * Runnable that fills MUCInfoScreen's header from its conference: creation time, group name and
 * owner line, and then starts watching the name field. It reads the conference's title as the
 * name, its thumbnail as the creation timestamp and its description as the owner JID.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.util.Date;

class InfoLoader implements Runnable {
    final MUCInfoScreen screen;

    InfoLoader(final MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        String title = this.screen.conference.getTitle();
        CharSequence displayName = title;
        String createTime = this.screen.conference.getThumbnail();
        // The stored timestamp is parsed with the pattern yyyy-MM-dd HH:mm:ss and redisplayed as
        // MMM-dd-yyyy HH:mm.
        Date createDate = TimeStampFormatter.getInstance().parseDateWithPattern(createTime, "yyyy-MM-dd HH:mm:ss");
        this.screen.createTimeView.setText(TimeStampFormatter.getInstance().formatDateWithPattern(createDate, "MMM-dd-yyyy HH:mm"));
        String ownerJid = this.screen.conference.getDescription();
        AppLogger.logInfo("MUCInfoScreen", "ownerJid:" + ownerJid);
        // The owner text starts as the localized "you" string and keeps that value if the member
        // lookup below throws.
        String ownerName = " " + this.screen.getResources().getString(R.string.you);

        try {
            ownerName = " " + this.screen.conference.getGroupMember(ownerJid).getDisplayName();
            // When hasPendingEdit is set, the owner is shown as "you" even if the lookup found a
            // name.
            if(this.screen.hasPendingEdit) {
                ownerName = " " + this.screen.getResources().getString(R.string.you);
            }
        } catch (Exception e) {
            AppLogger.logError("MUCInfoScreen", "e: " + e.toString());
        }

        // A saved group name takes priority and is put in the field as text; otherwise only the
        // hint and lastDisplayName are set.
        String savedName = AppPreferences.initInstance(this.screen.getApplicationContext()).getCurrentGroupName();
        if(savedName != null && !savedName.isEmpty()) {
            this.screen.displayNameEdit.setTextKeepState(savedName);
        } else {
            // Numeric titles are shown as they are, others go through the name resolver
            if(!title.matches("-?\\d+(\\.\\d+)?")) {
                displayName = this.screen.nameResolver.resolveName(title);
            }

            this.screen.lastDisplayName = displayName;
            this.screen.displayNameEdit.setHint(this.screen.lastDisplayName);
        }

        String ownerText = this.screen.getResources().getString(R.string.muc_owner_by) + ownerName;
        // The owner line goes through the name resolver unless the owner name, with its leading
        // space trimmed, is a plain number such as 42 or -3.5.
        if(ownerName.trim().matches("-?\\d+(\\.\\d+)?")) {
            this.screen.moderatorView.setText(ownerText);
        } else {
            this.screen.moderatorView.setText(this.screen.nameResolver.resolveName(ownerText));
        }

        // The watcher is attached last, so the text set above does not trigger it.
        this.screen.displayNameEdit.addTextChangedListener(new DisplayNameWatcher(this));
    }
}
