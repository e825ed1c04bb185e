package com.rensario.encchat.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.rensario.encchat.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 96;
    public static final String VERSION_NAME = "4.000150";
}
