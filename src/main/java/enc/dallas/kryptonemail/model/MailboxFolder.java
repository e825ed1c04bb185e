/*
 * Holds one mailbox folder's type, path, display label, name, message counts and hidden flag, with
 * plain setters and getters and no logic of its own.
 */
package enc.dallas.kryptonemail.model;

public class MailboxFolder {

    /**
     * Fixed English folder names, unlike AccountOption's labels, which come from string resources;
     * nothing in this class compares against them.
     */
    public static final String server = "Server";
    public static final String inbox = "Inbox";
    public static final String drafts = "Drafts";
    public static final String sent = "Sent";
    public static final String recycleBin = "Recycle Bin";
    public static final String junk = "Junk";
    public static final String outbox = "Outbox";
    public static final String savedEmails = "Saved Emails";

    private String name;
    private int unreadCount;
    private int totalCount;
    private boolean hidden;
    private int type;
    private String path;
    private String label;

    /**
     * Only type, path and label are set here. name stays null, both counts stay 0 and hidden stays
     * false until their setters run, so getName returns null until setName is called.
     */
    public MailboxFolder(int type, String path, String label) {
        this.type = type;
        this.path = path;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getPath() {
        return path;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isHidden() {
        return hidden;
    }
}
