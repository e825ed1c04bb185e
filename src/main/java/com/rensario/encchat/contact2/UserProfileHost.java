package com.rensario.encchat.contact2;

import com.rensario.encchat.main.MainFragment;

/**
 * User profile fragment.
 */
public class UserProfileHost extends MainFragment {

  /**
   * Class name string.
   */
  public static final String USER_PROFILE_CLASS_NAME =
      "com.rensario.encchat.app.UserProfile";
  
}
