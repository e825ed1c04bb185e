/*
 * Mutable holder of one contact's profile fields that implements ProfileEntry; it always reports
 * active and is enabled only when built with enabled true.
 */
package com.rensario.encchat.profile;

import com.rensario.encchat.app.ChatService;

public class ContactInfo implements ProfileEntry
{
    private String jid;
    private String nickname;
    private String status;
    private String photoPath;
    private String displayName;
    private boolean enabled = false;

    /**
     * Leaves every field null and enabled false; jid has no setter, so an instance built this way
     * keeps a null jid.
     */
    public ContactInfo()
    {
        // empty
    }
    
    /**
     * Status is not an argument here and stays null until setStatus is called.
     */
    public ContactInfo(String jid, String nickname, String photoPath, String displayName, boolean enabled)
    {
        this.jid = jid;
        this.nickname = nickname;
        this.photoPath = photoPath;
        this.displayName = displayName;
        this.enabled = enabled;
    }
    
    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getStatus()
    {
        return status;
    }

    public void setPhotoPath(String photoPath)
    {
        this.photoPath = photoPath;
    }

    public String getPhotoPath()
    {
        return photoPath;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getJid()
    {
        return jid;
    }

    /**
     * Compares the signed-in jid from ChatService with this one; a null jid here yields false,
     * while a null current jid throws NullPointerException.
     */
    public boolean isSelf()
    {
        return ChatService.getCurrentJid().equals(jid);
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Fixed at true; only isEnabled varies between instances.
     */
    @Override
    public boolean isActive()
    {
        return true;
    }
}
