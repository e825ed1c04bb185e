package com.rensario.friend.exchange;

/**
 * Defines operations relating to user identity
 */
public enum IdentityOperation {
    /**
     * Constant order fixes ordinal(); reordering changes stored or compared ordinals.
     */
    GENERATE,
    VERIFY
}
