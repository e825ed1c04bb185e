/*
 * A Handler subclass that adds nothing; runnables posted to it run on the looper of the thread
 * that created it.
 */
package com.rensario.encchat.ui.screen;

import android.os.Handler;

class SplashHandler extends Handler {
}
