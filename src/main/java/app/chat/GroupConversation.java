/*
 * Models a group conversation: a builder supplies its fixed details, the constructor loads the
 * member map from the contact database, and callers read active members, ordered member JIDs or a
 * joined name list from that map. Member reads and writes that take the static LOCK are serialized
 * across all instances, but getMembers hands out the live map without locking and setMembers
 * stores the caller's map as given. Timestamps are kept as strings and parsed with the pattern
 * yyyy-MM-dd HH:mm:ss only when a Date is needed.
 */
package app.chat;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class GroupConversation extends Conversation {

    private String createdBy;
    private String thumbnail;
    private String firstMessageTimestamp;
    private String groupJid;
    private String title;
    private String groupDisplayName;
    private String description;
    private String ownerJid;
    private boolean archived;
    private boolean locked;
    private boolean starred;
    private static final String TAG = "GroupChat";
    /**
     * Static, so one lock covers the member maps of every instance; setMembers waits while another
     * thread is iterating under it.
     */
    private static final Object LOCK = new Object();
    private String lastMessageTimestamp;
    private HashMap<String,GroupMember> members = new HashMap<String, GroupMember>();

    GroupConversation(Message2 message,GroupConversationBuilder builder) {
        // Groups are always pinned in the base class, and the group JID fills the base
        // lastMessageTime slot.
        super(message,true,builder.groupJid);
        groupJid = builder.groupJid;
        title = builder.title;
        ownerJid = builder.ownerJid;
        description = builder.description;
        archived = builder.archived;
        locked = builder.locked;
        starred = builder.starred;
        createdBy = builder.createdBy;
        thumbnail = builder.thumbnail;
        firstMessageTimestamp = builder.firstMessageTimestamp;
        groupDisplayName = builder.displayName;
        // Every construction queries the contact database for this JID's members, replacing the
        // empty map from the field initializer.
        members = ContactDatabase.getInstance(KryptoApplication.getInstance()).getGroupMembers(groupJid);
    }

    /**
     * Sorts entries by value ignoring case and keeps duplicates; getSortedMemberNames uses it to
     * order JIDs by display name.
     */
    static <K, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> sortedEntries(Map<K, V> map) {
        SortedSet<Map.Entry<K,V>> entries = new TreeSet<>(new CaseInsensitiveEntryComparator());
        entries.addAll(map.entrySet());
        return entries;
    }
    public void addMember(GroupMember member) {
        // Keyed by JID, so adding a member whose JID is already present replaces that entry.
        synchronized (LOCK) {
            members.put(member.getJid(), member);
        }
    }
    public void setMembers(HashMap<String, GroupMember> members) {
        // The caller's map becomes the live member map, so the caller's later changes show up
        // here.
        synchronized (LOCK) {
            this.members = members;
        }
    }
    public void setArchived(boolean archived) {
        this.archived = archived;
    }
    public String getTitle() {
        return title;
    }
    public void setDisplayName(String displayName) {
        // Writes groupDisplayName, which is the field this class's getDisplayName reads, not the
        // base field.
        this.groupDisplayName = displayName;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public void setStarred(boolean starred) {
        this.starred = starred;
    }
    public GroupMember getGroupMember(String jid) {
        synchronized (LOCK) {
            AppLogger.logDebug(TAG, "getGroupMember : memberJid " + jid);
            return members.get(jid);
        }
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDisplayName() {
        return groupDisplayName;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * Returns the live map without taking LOCK, so iterating it is not covered by the lock that
     * addMember and setMembers use.
     */
    public HashMap<String, GroupMember> getMembers() {
        return members;
    }
    public void setLastMessageTimestamp(String lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }
    public String getGroupJid() {
        return groupJid;
    }
    /**
     * An unknown JID makes get return null, so the call throws NullPointerException.
     */
    public boolean isMemberActive(String memberId) {
        synchronized (LOCK) {
            return members.get(memberId).isActive();
        }
    }
    public String getOwnerJid() {
        return ownerJid;
    }
    public String getDescription() {
        return description;
    }
    public boolean isArchived() {
        return archived;
    }
    public boolean isLocked() {
        return locked;
    }
    public boolean isStarred() {
        return starred;
    }
    public String getLastMessageTimestamp() {
        return lastMessageTimestamp;
    }
    public String getCreatedBy() {
        return createdBy;
    }
    public String getFirstMessageTimestamp() {
        return firstMessageTimestamp;
    }
    public String getThumbnail() {
        return thumbnail;
    }
    public void setImageUrl(String imageUrl) {
        this.thumbnail = imageUrl;
    }
    /**
     * Joins active members' names with ", " in the map's iteration order, showing the current
     * user, matched by activation secret, as the localized "you" string. remaining counts down, so
     * no separator follows the last name: three members give "A, B, C", and none give an empty
     * string.
     */
    public String getMemberNames() {
        ArrayList<GroupMember> members = getActiveMembers();
        int remaining = members.size();
        String memberNames = "";
        for (GroupMember member : members) {
            String displayName = member.getDisplayName();
            if (member.getJid().equals(AppSettings.getActivationSecret())) {
                displayName = KryptoApplication.getInstance().getResources().getString(R.string.you);
            }
            memberNames += displayName;
            remaining--;
            if (remaining != 0) {
                memberNames += ", ";
            }
        }
        return memberNames;
    }
    /**
     * Builds a fresh list under LOCK, so callers can iterate the result while the member map
     * changes.
     */
    public ArrayList<GroupMember> getActiveMembers() {
        synchronized (LOCK) {
            ArrayList<GroupMember> activeMembers = new ArrayList<GroupMember>();
            for (String memberId : members.keySet()) {
                GroupMember member = members.get(memberId);
                if (member.isActive()) {
                    activeMembers.add(member);
                }
            }
            return activeMembers;
        }
    }
    public ArrayList<String> getActiveMemberJids() {
        synchronized (LOCK) {
            ArrayList<String> activeMembers = new ArrayList<String>();
            for (String memberId : members.keySet()) {
                GroupMember member = members.get(memberId);
                if (member.isActive()) {
                    activeMembers.add(member.getJid());
                }
            }
            return activeMembers;
        }
    }
    /**
     * Returns JIDs, not names. The TreeMap ignores case in its keys, so JIDs differing only in
     * case collapse into one entry. Example: members a ("Zoe"), b ("amy") and the user, with
     * description a: the first pass adds a, the second walks the entries by name, adding b and
     * holding the user, giving [a, b, user].
     */
    public ArrayList<String> getSortedMemberNames() {
        Map<String, String> unsorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ArrayList<GroupMember> members = getActiveMembers();
        for (int i = 0; i < members.size(); i++) {
            unsorted.put(members.get(i).getJid(),members.get(i).getDisplayName());
        }
        ArrayList<String> memberNames = new ArrayList<String>();
        String ownJid = null;
        // The member matching the description comes first, the current user last
        for (Map.Entry<String, String> entry : sortedEntries(unsorted))
        {
            if (entry.getKey().equalsIgnoreCase(getDescription()) && !entry.getKey().equalsIgnoreCase(AppSettings.getActivationSecret())) {
                memberNames.add(entry.getKey());
            }
        }
        for (Map.Entry<String, String> entry : sortedEntries(unsorted))
        {
            if (entry.getKey().equalsIgnoreCase(AppSettings.getActivationSecret())) {
                ownJid = entry.getKey();
            }
            else if (!entry.getKey().equalsIgnoreCase(getDescription())) {
                memberNames.add(entry.getKey());
            }
        }
        // Added after the loop, so the user's JID ends up last wherever its name sorts.
        if (ownJid != null) {
            memberNames.add(ownJid);
        }
        return memberNames;
    }

    /**
     * Prefers the database's last message time for this group. If there is none, it copies
     * lastMessageTimestamp into firstMessageTimestamp and parses it. If the stored time is earlier
     * than lastMessageTimestamp, that field is overwritten with firstMessageTimestamp and the
     * result is parsed from it. A ParseException is logged, and the date reached so far is
     * returned, which may be the database value or null.
     */
    public Date getLastMessageDate() {
        Date date = ContactDatabase.getInstance(KryptoApplication.getInstance()).getLastMessageTime(getGroupJid());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", TimeStampFormatter.LOCALE_US);
        try {
            if (date == null) {
                firstMessageTimestamp = lastMessageTimestamp;
                date = sdf.parse(lastMessageTimestamp);
            }
            else if (date.getTime() < sdf.parse(getLastMessageTimestamp()).getTime()) {
                lastMessageTimestamp = firstMessageTimestamp;
                date = sdf.parse(getLastMessageTimestamp());
            }
        } catch (ParseException e) {
            AppLogger.logError(TAG, "getLastMessageTimestamp " + e);
        }
        return date;
    }
    public Date parseLastMessageTimestamp() {
        // Uses the default locale, unlike getLastMessageDate, and an unparsable string yields null
        // without logging.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(lastMessageTimestamp);
        } catch (ParseException e) {
        }
        return date;
    }

}
