/*
 * Holds the app's package name as one shared string constant.
 */
package com.rensario.encchat.app;

public class AppPackage {
    public static final String packageName = "com.rensario.encchat.app";
}
