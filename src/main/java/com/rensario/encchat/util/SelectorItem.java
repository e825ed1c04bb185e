/*
 * Plain holder for one selectable entry's label, icon and intent.
 */
package com.rensario.encchat.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class SelectorItem
{
  public CharSequence label;
  public Drawable icon;
  public Intent intent;
}
