package com.rensario.encchat.bind;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.encchat.remote.IRemoteService;
import com.encchat.remote.IRemoteServiceCallback;
import com.rensario.encchat.app.ShellTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * RemoteServiceActivity binds RemoteService through its AIDL interface; a call on the interface
 * comes back to the registered callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellRemoteServiceTest {

    @Test
    public void boundServiceCallsBack() throws Exception {
        RemoteService service = Robolectric.setupService(RemoteService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IRemoteService.class.getName()).setPackage(RuntimeEnvironment.getApplication().getPackageName()),
                new ComponentName(RuntimeEnvironment.getApplication(), RemoteService.class), service.onBind(null));
        RemoteServiceActivity activity = Robolectric.buildActivity(RemoteServiceActivity.class).setup().get();

        activity.findViewById(com.rensario.encchat.app.R.id.bind).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.remoteService);

        final CountDownLatch notified = new CountDownLatch(1);
        activity.remoteService.registerCallback(new IRemoteServiceCallback.Stub() {
            public int getValue() {
                return 0;
            }

            public void onNotify(int type, int resultCode, String json) {
                if (json.startsWith("str:")) {
                    notified.countDown();
                }
            }
        });
        activity.findViewById(com.rensario.encchat.app.R.id.kill).performClick();
        assertTrue(notified.await(5, TimeUnit.SECONDS));
    }
}
