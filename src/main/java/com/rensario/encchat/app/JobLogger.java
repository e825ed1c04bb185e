/*
 * Sends the job queue's log calls to Logcat under the tag JOBS, formatting each message with
 * String.format; debug output is always reported as enabled.
 */
package com.rensario.encchat.app;

import android.util.Log;

class JobLogger implements com.path.android.jobqueue.log.CustomLogger {
    final KryptoApplication application;
	JobLogger(KryptoApplication application) {
        this.application = application;
    }

    private static final String tag = "JOBS";

    @Override
    public void d(String s, Object... objects) {
        Log.d(tag, String.format(s, objects));
    }

    @Override
    public void e(Throwable throwable, String s, Object... objects) {
        Log.e(tag, String.format(s,objects),throwable);

    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public void e(String s, Object... objects) {
        Log.e(tag, String.format(s,objects));

    }
}
