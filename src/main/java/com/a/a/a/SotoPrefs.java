/*
 * Keeps a lazily created single instance over one SharedPreferences file opened with mode 0, the
 * private mode. Each setter commits its write at once, and each getter supplies a default when the
 * key is unset.
 */
package com.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public class SotoPrefs  {

  private SharedPreferences prefs;
  private String PREF_NAME = "com.example.sotolib";
  private SharedPreferences.Editor editor;
  private static SotoPrefs instance;

  private SotoPrefs(Context context) {
    prefs = context.getSharedPreferences(PREF_NAME, 0);
    editor = prefs.edit();
  }

  /**
   * Only the first call's context opens the file, and every later call returns that same instance
   * whatever context it passes.
   */
  public static synchronized SotoPrefs getInstance(Context context) {
    if (instance == null) {
      instance = new SotoPrefs(context);
    }
    return instance;
  }
  
  public void setSotoLevel(int level) {
    editor.putInt("SotoLevel", level);
    editor.commit();
  }
  
  public void setSotoSession(String value) {
	  editor.putString("SotoSession", value);
	  editor.commit();
  }

  public void setTnc(boolean isAccepted) {
    editor.putBoolean("TNC", isAccepted);
    editor.commit();
  }

  public boolean isTnc() {
    // An unset TNC value reads as true.
    return prefs.getBoolean("TNC", true);
  }

  public String getSotoSession() {
	  return prefs.getString("SotoSession", "");
  }
  
  public int getSotoLevel() {
    // An unset level reads as 2.
    return prefs.getInt("SotoLevel", 2);
  }
}
