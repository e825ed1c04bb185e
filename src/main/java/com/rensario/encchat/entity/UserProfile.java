/*
 * Wraps a map of string properties supplied by the caller, read through the keys "JID",
 * "DISPLAY_NAME" and "STATUS_MSG". The map is stored without copying, so the setters change the
 * caller's map and the map returned by getProperties. isHidden always returns false.
 */
package com.rensario.encchat.entity;

import java.util.HashMap;

/**
 * User profile backed by a property map
 */

public class UserProfile implements Hideable{

    private final HashMap<String, String> properties;

    public UserProfile(HashMap<String, String> pros) {
        this.properties = pros;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setStatusMsg(String statusMsg) {
        if (properties.containsKey("STATUS_MSG")){
            properties.remove("STATUS_MSG");
        }
        // A null statusMsg is stored as a mapping to null, so getStatusMsg returns null either
        // way.
        properties.put("STATUS_MSG", statusMsg);

    }

    public String getJid(){
        // Returns null when the map has no "JID" entry.
        return properties.get("JID");
    }

    public void setDisplayName(String displayName) {
        if (properties.containsKey("DISPLAY_NAME")){
            properties.remove("DISPLAY_NAME");
        }
        properties.put("DISPLAY_NAME", displayName);
    }


    @Override
    public boolean isHidden() {
        return false;
    }

    public String getDisplayName() {
        return properties.get("DISPLAY_NAME");
    }

    public String getStatusMsg() {
        return properties.get("STATUS_MSG");
    }
}
