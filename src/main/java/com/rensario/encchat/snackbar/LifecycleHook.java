/*
 * Lets NoticeQueue.register attach a hook to an activity's Application.
 */
package com.rensario.encchat.snackbar;

import android.app.Application;

interface LifecycleHook {
    void attach(Application application);
}
