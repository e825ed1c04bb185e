/*
 * Trims whitespace from both ends; a null argument throws NullPointerException.
 */
package com.a.a.a;

public class StringUtils {

  public static String trimEnd(String data) {
    return data.trim().replaceAll("\\s+$", "");
  }
}
