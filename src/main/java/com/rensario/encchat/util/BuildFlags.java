/*
 * Holds application-wide switches as static fields that other classes read. The static final
 * fields are compile-time constants, which the compiler copies into every class that reads them,
 * so a change to one takes effect only after those classes are recompiled. The plain static
 * booleans, such as useDefaultSender, are ordinary mutable fields that code can change while the
 * app runs.
 */
package com.rensario.encchat.util;

public class BuildFlags {
    public static final String EMPTY_STRING = "";
    public static final boolean COPY_DATABASES = false;
    public static final boolean crashReportingEnabled = true;
    public static final boolean debugMode = false;
    public static final boolean flagB = false;
    public static final boolean flagC = true;
    public static final boolean flagP = false;
    public static final boolean flagQ = true;
    public static final boolean flagR = false;
    public static final boolean flagS = true;
    public static final boolean flagT = true;
    public static final boolean USE_MASTER_KEY = true;
    /** Incoming encrypted SMS from a number that is no contact are shown as from the "199" sender. */
    public static boolean useDefaultSender = false;
    public static boolean flagD = false;
    public static boolean flagE = true;
    public static boolean flagF = false;
    public static boolean flagG = true;
    public static boolean flagH = false;
    public static boolean flagI = true;
    public static boolean flagJ = false;
    public static boolean flagK = true;
    public static boolean flagL = false;
    public static boolean flagM = true;
    public static boolean flagN = false;
    public static boolean flagO = true;
}
