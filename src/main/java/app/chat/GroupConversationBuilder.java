/*
 * Gathers group conversation details in package-visible fields that the GroupConversation
 * constructor copies one by one; setters return the builder so calls chain. Only the JID and title
 * are required up front; unset strings stay null and flags stay false.
 */
package app.chat;

public class GroupConversationBuilder {

    String createdBy;
    String thumbnail;
    String ownerJid;
    String displayName;
    String firstMessageTimestamp;
    String description;
    String groupJid;
    String title;
    boolean archived;
    boolean locked;
    boolean starred;

    /**
     * The groupJid is also what the built conversation passes into the base lastMessageTime slot.
     */
    public GroupConversationBuilder(String groupJid,String title) {
        this.groupJid = groupJid;
        this.title = title;
    }
    /**
     * Each call creates a separate conversation that loads its own member map from the contact
     * database; setter calls made afterwards do not affect conversations already built.
     */
    public GroupConversation build(Message2 message) {
        return new GroupConversation(message,this);
    }
    /**
     * Becomes groupDisplayName on the built conversation.
     */
    public GroupConversationBuilder setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }
    public GroupConversationBuilder setArchived(boolean archived) {
        this.archived = archived;
        return this;
    }
    public GroupConversationBuilder setFirstMessageTimestamp(String firstMessageTimestamp) {
        this.firstMessageTimestamp = firstMessageTimestamp;
        return this;
    }
    public GroupConversationBuilder setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }
    public GroupConversationBuilder setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }
    public GroupConversationBuilder setStarred(boolean starred) {
        this.starred = starred;
        return this;
    }
    public GroupConversationBuilder setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
        return this;
    }
    public GroupConversationBuilder setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
        return this;
    }
    public GroupConversationBuilder setDescription(String description) {
        this.description = description;
        return this;
    }
}
