package com.rensario.encchat.migration;

/**
 * A group conference (multi-user chat room) as stored in jz_conference: its id and name.
 */
public class Conference {

    private String id;
    private String name;

    public Conference() {
    }

    public Conference(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setConferenceId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
