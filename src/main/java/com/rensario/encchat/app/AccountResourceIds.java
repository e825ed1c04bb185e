/*
 * Holds five fixed int ids, consecutive from 2131034112 to 2131034116 in the order the names are
 * declared.
 */
package com.rensario.encchat.app;

public final class AccountResourceIds {
  public static final int account_preferences = 2131034112;
  public static final int authenticator = 2131034113;
  public static final int contacts = 2131034114;
  public static final int preferences = 2131034115;
  public static final int sync_contacts = 2131034116;
}
