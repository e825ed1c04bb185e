/*
 * Final holder class whose single String constant is the package-qualified permission name.
 */
package com.rensario.encchat.app;

/**
 * Permission name for C2D_MESSAGE.
 */
public final class PermissionConstants {
    public static final String C2D_MESSAGE_PERMISSION = "com.rensario.encchat.app.permission.C2D_MESSAGE";
}
