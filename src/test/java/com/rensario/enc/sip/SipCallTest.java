/*
 * Drives SipManager as the caller against a second LinphoneCore built by phone(), which answers as
 * bob; each test signs in, calls bob, lets bob accept, decline or hang up, and checks what
 * SipManager reported. Callbacks from both sides land in shared CopyOnWriteArrayLists that the
 * test thread polls while they are written elsewhere. await() calls iterate() on bob's core while
 * it polls, so bob's side only advances there. tearDown destroys the SipManager singleton so the
 * next test starts from a new one.
 */
package com.rensario.enc.sip;

import android.content.Context;

import com.rensario.enc.SipEventListener;
import com.rensario.encchat.app.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SIP calls through SipManager, with a second core of the Linphone stand-in as the other phone. */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {
    /**
     * Labels written by the SipManager listeners in arrival order; tests check them with contains
     * and, for "ended", with Collections.frequency.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Calls bob's core reported as IncomingReceived; tests accept, decline or end the first one.
     */
    private final List<LinphoneCall> incoming = new CopyOnWriteArrayList<LinphoneCall>();
    /**
     * String form of every call state bob's core reported, such as "CallReleased", used in await's
     * failure message and end check.
     */
    private final List<String> calleeStates = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown() {
        // Only a created instance is destroyed, so teardown does not go through getInstance() when
        // a test never made one.
        if (SipManager.isCreated()) {
            SipManager.getInstance().destroy();
        }
    }

    private LinphoneCore phone(String user) throws Exception {
        // A dynamic proxy lets bob's listener handle callState alone and ignore every other
        // callback; args[1] is the call and args[2] its new state.
        LinphoneCoreListener listener = (LinphoneCoreListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LinphoneCoreListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("callState")) {
                        calleeStates.add(String.valueOf(args[2]));
                        if (args[2] == LinphoneCall.State.IncomingReceived) {
                            incoming.add((LinphoneCall) args[1]);
                        }
                    }
                    // Methods with an int return get 0 because a null result for a primitive
                    // return type throws NullPointerException on unboxing; all others get null.
                    return method.getReturnType() == int.class ? 0 : null;
                });
        LinphoneCore core = LinphoneCoreFactory.instance().createLinphoneCore(listener, null, null, null, null);
        // Bob signs in with password "pw" in the same domain that his proxy config's identity
        // uses, and that config is made the default.
        core.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(user, "pw", null, AppConfig.HOLDER_VALUE_G));
        LinphoneProxyConfig config = core.createProxyConfig("sip:" + user + "@" + AppConfig.HOLDER_VALUE_G, AppConfig.HOLDER_VALUE_I, null, true);
        core.addProxyConfig(config);
        core.setDefaultProxyConfig(config);
        // The network is marked reachable and one iterate() runs so registration is under way
        // before the core is returned.
        core.setNetworkReachable(true);
        core.iterate();
        return core;
    }

    /**
     * Polls up to 200 rounds of 20 ms, about four seconds, iterating the other core each round;
     * the condition is checked once more so the failure message shows events and callee states.
     */
    private void await(String what, LinphoneCore other, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            other.iterate();
            Thread.sleep(20);
        }
        assertTrue(what + ", events " + events + ", callee " + calleeStates, done.getAsBoolean());
    }

    /** Keeps sign-in, connection and end events in events. */
    private void listen(SipManager sip) {
        sip.addListener(new SipEventListener() {
            public void onCallStarted() { events.add("registered"); }
            public void onStatusChanged(String newStatus) { }
            public void onNetworkQuality(float quality) { }
            public void onDurationChanged(long seconds) { events.add("connected"); }
            public void onCallAnswered() { }
            public void onCallEnded() { events.add("ended"); }
        });
    }

    /** alice signs in and calls bob, until his phone rings. */
    private void callBob(SipManager sip, LinphoneCore bob) throws InterruptedException {
        sip.login("SS_alice", "pw");
        // The call is placed only after the caller's listener has recorded "registered".
        await("registered", bob, () -> events.contains("registered"));
        sip.makeCall("bob");
        // Returns once bob's core has reported IncomingReceived, so incoming holds at least one
        // call for the test to act on.
        await("ringing at bob", bob, () -> !incoming.isEmpty());
    }

    @Test
    public void callRegistersConnectsAndEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LinphoneCore bob = phone("SS_bob");
        SipManager sip = SipManager.getInstance(context);
        // Unlike listen(), this listener also records each status string.
        sip.addListener(new SipEventListener() {
            public void onCallStarted() { events.add("registered"); }
            public void onStatusChanged(String newStatus) { events.add(newStatus); }
            public void onNetworkQuality(float quality) { }
            public void onDurationChanged(long seconds) { events.add("connected"); }
            public void onCallAnswered() { events.add("registration failed"); }
            public void onCallEnded() { events.add("ended"); }
        });

        callBob(sip, bob);
        // After bob accepts, "connected" arrives through onDurationChanged.
        bob.acceptCall(incoming.get(0));
        await("connected", bob, () -> events.contains("connected"));

        sip.hangUp();
        // Ending needs both the caller's "ended" and bob's own CallReleased state.
        await("ended", bob, () -> events.contains("ended") && calleeStates.contains("CallReleased"));
    }

    @Test
    public void callDeclinedBusyReportsBusy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LinphoneCore bob = phone("SS_bob");
        SipManager sip = SipManager.getInstance(context);
        listen(sip);
        // onCallBusy is the only callback that records anything here.
        sip.setCallEventListener(new CallEventListener() {
            public void onCallAccepted() { }
            public void onCallHeld() { }
            public void onCallResumed() { }
            public void stopCallAndRecord() { }
            public void onCallBusy() { events.add("busy"); }
        });
        callBob(sip, bob);

        // Bob declines with Reason.Busy, which must reach the caller as onCallBusy and never as a
        // connection.
        bob.declineCall(incoming.get(0), org.linphone.core.Reason.Busy);
        await("busy", bob, () -> events.contains("busy"));
        assertTrue(!events.contains("connected"));
    }

    @Test
    public void callHungUpByThePeerEndsOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LinphoneCore bob = phone("SS_bob");
        SipManager sip = SipManager.getInstance(context);
        listen(sip);
        callBob(sip, bob);
        bob.acceptCall(incoming.get(0));
        await("connected", bob, () -> events.contains("connected"));

        bob.terminateCall(incoming.get(0));
        await("ended", bob, () -> events.contains("ended"));
        // The extra 200 ms leaves room for a second end callback, so the count must be exactly 1.
        Thread.sleep(200);
        assertEquals(1, Collections.frequency(events, "ended"));
    }
}
