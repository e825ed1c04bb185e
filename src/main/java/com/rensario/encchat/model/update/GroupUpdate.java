/*
 * Carries one group change in fields set through setters; there is no constructor, so groupId,
 * name and type read as null until they are set.
 */
package com.rensario.encchat.model.update;

/**
 * A change of the group (multi-user chat room) groupId.
 */
public class GroupUpdate extends UpdateEvent {

    private String groupId;
    private String name;
    /**
     * Which kind of group change this is.
     */
    private GroupUpdateType type;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GroupUpdateType getType() {
        return type;
    }

    public void setType(GroupUpdateType type) {
        this.type = type;
    }
}
