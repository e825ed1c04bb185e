package com.rensario.encchat.app;

import android.util.Log;

class JobLogger implements com.e.a.a.e.a_2 {
    final KryptoApplication application;
	JobLogger(KryptoApplication application) {
        this.application = application;
    }

    private static final String tag = "JOBS";

    @Override
    public void a(String s, Object... objects) {
        Log.d(tag, String.format(s, objects));
    }

    @Override
    public void a(Throwable throwable, String s, Object... objects) {
        Log.e(tag, String.format(s,objects),throwable);

    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public void b(String s, Object... objects) {
        Log.e(tag, String.format(s,objects));

    }
}
