/*
 * Two Robolectric tests of the app's services. The first stores a friend and a message, starts
 * ChatService twice (plainly, then with FROM_MAIN_ACTIVITY) and destroys it. It then checks that
 * no daemon Timer thread created since the start outlives the service. The second registers
 * RemoteService's binder with the shadow application so RemoteServiceActivity's bind button
 * reaches it, registers a callback, and waits for a notification after the kill button is clicked.
 */
package com.rensario.encchat.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.encchat.remote.IRemoteService;
import com.encchat.remote.IRemoteServiceCallback;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.ShellTestApplication;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.contact.ContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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

    /** The daemon timer threads running now. */
    private static java.util.Set<Thread> backgroundTimers() {
        // java.util.Timer names its thread Timer-N, and a daemon Timer runs a daemon thread.
        // Filtering on both, and on being alive, leaves out other threads and finished timers.
        java.util.Set<Thread> timers = new java.util.HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.isDaemon() && thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /**
     * A message to a friend still waiting to go out keeps the chat service's background timer
     * running, until the service stops.
     */
    @Test
    public void theChatServiceLeavesNoBackgroundTimerRunningWhenItStops() throws Exception {
        // The contact and message rows are written before the service is built, so they are
        // present when it starts.
        ContactDatabase.getInstance(RuntimeEnvironment.getApplication()).insertContactWithNotifications(
                "friend", "1", "", null, "Friend", null, "1", "1");
        ContactManager.getInstance().reload();
        DbFacade.insertMessageAt(RuntimeEnvironment.getApplication(), "friend", "m1", "1", "00",
                new ChatMessage(false, "hello", null).getJson(), false,
                new java.util.Date(), "friend", "", "");
        // Taken before the service starts, so timers already running in the process are excluded
        // from the comparison.
        java.util.Set<Thread> before = backgroundTimers();
        // started as the splash screen starts it
        ServiceController<ChatService> service = Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        // the user closes the main screen, which starts the service again as coming from it
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), ChatService.class)
                .putExtra("FROM_MAIN_ACTIVITY", true)).startCommand(0, 2);
        // destroy runs onDestroy. A cancelled timer's thread ends shortly afterwards rather than
        // at once, hence the join below.
        service.destroy();

        java.util.Set<Thread> left = backgroundTimers();
        left.removeAll(before);
        // Gives each new timer thread up to 2 s to end, then lists the threads again. Only threads
        // still alive then make the test fail.
        for (Thread timer : left) {
            timer.join(2000);
        }
        left = backgroundTimers();
        left.removeAll(before);
        assertEquals(java.util.Collections.emptySet(), left);
    }

    @Test
    public void boundServiceCallsBack() throws Exception {
        RemoteService service = Robolectric.setupService(RemoteService.class);
        // Maps an intent naming the AIDL interface in the app's package to RemoteService and the
        // binder from onBind. The activity's bindService then connects to this service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IRemoteService.class.getName()).setPackage(RuntimeEnvironment.getApplication().getPackageName()),
                new ComponentName(RuntimeEnvironment.getApplication(), RemoteService.class), service.onBind(null));
        RemoteServiceActivity activity = Robolectric.buildActivity(RemoteServiceActivity.class).setup().get();

        activity.findViewById(com.rensario.encchat.app.R.id.bind).performClick();
        // The connection callback comes through the main looper, and idling it lets remoteService
        // be set.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.remoteService);

        final CountDownLatch notified = new CountDownLatch(1);
        activity.remoteService.registerCallback(new IRemoteServiceCallback.Stub() {
            // Required by the callback interface, but its value is not checked here.
            public int getValue() {
                return 0;
            }

            public void onNotify(int type, int resultCode, String json) {
                // Only notifications whose JSON starts with str: count. The first such
                // notification opens the latch, and any others are ignored.
                if (json.startsWith("str:")) {
                    notified.countDown();
                }
            }
        });
        activity.findViewById(com.rensario.encchat.app.R.id.kill).performClick();
        // The notification may arrive during the click itself or later from another thread. await
        // returns false after 5 s, and the assertion then fails.
        assertTrue(notified.await(5, TimeUnit.SECONDS));
    }
}
