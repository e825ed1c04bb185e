/*
 * Two state queries a profile entry answers; ContactInfo implements both.
 */
package com.rensario.encchat.profile;

public interface ProfileEntry
{
    boolean isActive();
    
    boolean isEnabled();
}
