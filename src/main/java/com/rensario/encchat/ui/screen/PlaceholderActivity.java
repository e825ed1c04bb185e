/*
 * Activity with no code of its own, so it adds nothing to the base Activity behavior.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;

public class PlaceholderActivity extends Activity {
}
