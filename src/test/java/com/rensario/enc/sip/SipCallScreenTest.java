package com.rensario.enc.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.chat.ChatPeers;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.encchat.bind.RemoteService;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.conversation.ConversationHolder;
import com.rensario.encchat.ui.screen.PinBlockSettingsScreen;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rensario.encchat.app.AppConfig;

import app.settings.SettingsCache;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.api.Backend;

/**
 * The call screens as the app opens them: alice (the app) and her approved friend bob, whose phone
 * is a second core of the Linphone stand-in and whose call signalling the test posts to the API
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SipCallScreenTest {
    private static final String CALLS = "v1/uMlZQsgEH5";
    private ChatPeers peers;
    private ServiceController<ForegroundService> service;
    private final List<LinphoneCall> bobCalls = new CopyOnWriteArrayList<LinphoneCall>();
    private final List<String> bobStates = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void servers() throws Exception {
        ChatSignIn.api();
    }

    @After
    public void tearDown() throws Exception {
        // the app's call threads (status polls) finish before the next test's app starts
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CallStatusFetcher) {
                thread.join(10000);
            }
        }
        if (SipManager.isCreated()) {
            SipManager.getInstance().destroy();
        }
        if (peers != null) {
            peers.close();
        }
        // each test has a new application: the call singletons are made again for it
        for (Class<?> singleton : new Class<?>[]{CallManager.class, HttpCallHandle.class, ConnectionManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Bob's phone: a core registered as the SIP user the app dials for his JID. */
    private LinphoneCore bobPhone() throws Exception {
        LinphoneCoreListener listener = (LinphoneCoreListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LinphoneCoreListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("callState")) {
                        bobStates.add(String.valueOf(args[2]));
                        if (args[2] == LinphoneCall.State.IncomingReceived) {
                            bobCalls.add((LinphoneCall) args[1]);
                        }
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        LinphoneCore core = LinphoneCoreFactory.instance().createLinphoneCore(listener, null, null, null, null);
        String user = "SS_" + peers.bob.jid;
        core.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(user, "pw", null, AppConfig.HOLDER_VALUE_G));
        LinphoneProxyConfig config = core.createProxyConfig("sip:" + user + "@" + AppConfig.HOLDER_VALUE_G, AppConfig.HOLDER_VALUE_I, null, true);
        core.addProxyConfig(config);
        core.setDefaultProxyConfig(config);
        core.setNetworkReachable(true);
        core.iterate();
        return core;
    }

    /**
     * Runs the call service as the system would for the intents the app started, and lists it as
     * running while it is started (the app asks the ActivityManager).
     */
    private void runCallService() {
        Context context = KryptoApplication.getInstance();
        Intent intent;
        while ((intent = shadowOf(KryptoApplication.getInstance()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(ForegroundService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            boolean running = "com.enc.sip.action.startforeground".equals(intent.getAction());
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(context, ForegroundService.class);
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
        }
    }

    /** Runs the main looper, the call service and bob's phone until done holds, at most 20 s. */
    private void await(String what, LinphoneCore bob, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runCallService();
            if (bob != null) {
                bob.iterate();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what + ", bob: " + bobStates, done.call());
    }

    private int callStatus(String callId) throws Exception {
        JSONObject reply = Backend.post(ChatSignIn.api(), CALLS, "TOKEN", peers.bob.centralToken, "CMD", "STATUS",
                "TRANSACTIONID", callId);
        return reply.getJSONObject("DATA").getInt("STATUS");
    }

    /** The call records among the chat's messages. */
    private static int callRecords(ConversationHolder chat) {
        int count = 0;
        for (int i = 0; i < chat.size(); i++) {
            String id = chat.getMessageAt(i).getMsgId();
            if (id != null && id.startsWith("call_")) {
                count++;
            }
        }
        return count;
    }

    /** The intent ConversationActivity_v3.startCall builds for the chat's contact. */
    private Intent callIntent() {
        return new Intent(KryptoApplication.getInstance(), OutGoingCallActivity.class)
                .putExtra("JID", peers.bob.jid).putExtra("CheckCall", "OutGoingCall").putExtra("NameCaller", "Bob");
    }

    /**
     * Bob calls the app: his phone places the call on the API and sends the call message to the
     * app over XMPP; once the app reports READY, his phone dials it. Returns the call's id.
     */
    private String bobCalls(LinphoneCore bob) throws Exception {
        String callId = peers.bob.maskingId + "_" + peers.alice.maskingId + "_" + System.currentTimeMillis();
        Backend.post(ChatSignIn.api(), CALLS, "TOKEN", peers.bob.centralToken, "CALLERMASKINGID", peers.bob.maskingId,
                "TYPE", "SIP", "CMD", "CALL", "TRANSACTIONID", callId, "RECIPIENTMASKINGID", peers.alice.maskingId);
        JSONObject body = new JSONObject().put("mt", "sc").put("jid", peers.bob.jid + AppConfig.HOLDER_VALUE_E)
                .put("ct", callId).put("code", "");
        Message message = new Message(peers.alice.jid + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
        message.setBody(body.toString());
        peers.bobDevice.sendStanza(message);
        return callId;
    }

    /** Bob's phone dials the app once the app has reported READY for the call. */
    private LinphoneCall bobDials(LinphoneCore bob, String callId) throws Exception {
        await("app ready", bob, () -> callStatus(callId) == HttpCallHandle.STATUS_ACTIVE);
        return bob.invite(bob.interpretUrl("sip:SS_" + peers.alice.jid + "@" + AppConfig.HOLDER_VALUE_G));
    }

    /** The incoming call screen the app opened. */
    private ActivityController<IncomingCallActivity> incomingScreen(LinphoneCore bob) throws Exception {
        return started(bob, IncomingCallActivity.class);
    }

    /** The screen of this class that the app started next. */
    private <T extends Activity> ActivityController<T> started(LinphoneCore bob, Class<T> screen) throws Exception {
        await(screen.getSimpleName() + " started", bob, () -> {
            Intent next = shadowOf(KryptoApplication.getInstance()).peekNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        });
        Intent intent = shadowOf(KryptoApplication.getInstance()).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void incomingCallOpensTheScreenIsAnsweredAndEnded() throws Exception {
        peers = new ChatPeers();
        peers.aliceOnline();
        // bob with his number, as the phone book sync stores a friend it found there
        ContactDatabase.getInstance(peers.context).updateContactFull(peers.bob.jid, "Bob_PNB", "", "+60 12-345 6789", "", peers.bob.jid);
        ContactManager.getInstance().reload();
        LinphoneCore bob = bobPhone();
        String callId = bobCalls(bob);
        bobDials(bob, callId);
        ActivityController<IncomingCallActivity> opened = incomingScreen(bob);
        IncomingCallActivity screen = opened.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_answer_call).getVisibility());
        // the caller is named as the Friends tab names him, on the screen and in the call notification
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.txtFriendName)).getText().toString());
        NotificationManager notifications = (NotificationManager) peers.context.getSystemService(Context.NOTIFICATION_SERVICE);
        await("call notification", bob, () -> shadowOf(notifications).getNotification(101) != null);
        assertTrue(String.valueOf(shadowOf(shadowOf(notifications).getNotification(101)).getContentText()).contains(" Bob"));

        screen.findViewById(R.id.btn_answer_call).performClick();
        await("connected", bob, () -> bobStates.contains("Connected")
                && screen.findViewById(R.id.txtNetworkQuality).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_end_call).performClick();
        await("ended", bob, () -> bobStates.contains("CallReleased") && callStatus(callId) == HttpCallHandle.STATUS_ENDED);
        assertTrue(screen.isFinishing());
        opened.destroy();
        assertEquals(1, callRecords(ContactDatabase.getInstance(peers.context).getChatMessagesByJid(peers.bob.jid, "30", null)));
    }

    @Test
    public void callAnsweredFromTheBackgroundDialogBehindThePasscodeShowsOnlyTheInCallControls() throws Exception {
        peers = new ChatPeers();
        peers.aliceOnline();
        SettingsCache.setCachedString(CryptoUtils.sha256Base64("123456"));
        SettingsCache.setOptionFlag(true); // the app is in the background: the call comes as a dialog
        LinphoneCore bob = bobPhone();
        String callId = bobCalls(bob);
        bobDials(bob, callId);
        started(bob, IncomingCallDialog.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IncomingCallActivity screen = started(bob, IncomingCallActivity.class).get();
        PinBlockSettingsScreen passcode = started(bob, PinBlockSettingsScreen.class).get();
        for (String entered : new String[]{"999999", "123456"}) {
            ((TextView) passcode.findViewById(R.id.edittext_passcode)).setText(entered);
            passcode.findViewById(R.id.button_submit).performClick();
            assertEquals(entered.equals("123456"), passcode.isFinishing());
        }

        await("connected", bob, () -> bobStates.contains("Connected")
                && screen.findViewById(R.id.txtNetworkQuality).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.btn_end_call, R.id.btn_Mute, R.id.btn_Speaker, R.id.btn_Minimize, R.id.btn_answer_call, R.id.btn_decline_call}) {
            assertEquals(id != R.id.btn_answer_call && id != R.id.btn_decline_call, screen.findViewById(id).isShown());
        }
        screen.findViewById(R.id.btn_end_call).performClick();
        await("ended", bob, () -> bobStates.contains("CallReleased") && callStatus(callId) == HttpCallHandle.STATUS_ENDED);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void incomingCallDeclinedEndsTheCallerAndRecordsIt() throws Exception {
        peers = new ChatPeers();
        peers.aliceOnline();
        LinphoneCore bob = bobPhone();
        String callId = bobCalls(bob);
        bobDials(bob, callId);
        IncomingCallActivity screen = incomingScreen(bob).get();

        screen.findViewById(R.id.btn_decline_call).performClick();
        await("declined", bob, () -> bobStates.contains("CallReleased"));
        assertTrue(!bobStates.contains("Connected"));
        assertTrue(screen.isFinishing());
        assertEquals(1, callRecords(ContactDatabase.getInstance(peers.context).getChatMessagesByJid(peers.bob.jid, "30", null)));
    }

    @Test
    public void incomingCallWhileOnACallIsAnsweredBusy() throws Exception {
        peers = new ChatPeers();
        peers.aliceOnline();
        LinphoneCore bob = bobPhone();
        OutGoingCallActivity onCall = Robolectric.buildActivity(OutGoingCallActivity.class, callIntent()).setup().get();
        runCallService();

        String callId = bobCalls(bob);
        await("busy", bob, () -> callStatus(callId) == HttpCallHandle.STATUS_DECLINED);
        assertEquals(null, shadowOf(KryptoApplication.getInstance()).getNextStartedActivity());
        onCall.findViewById(R.id.btn_end_call).performClick();
    }

    @Test
    public void unansweredCallShowsTheFailedCallScreenWithRetryAndMessage() throws Exception {
        peers = new ChatPeers();
        peers.aliceOnline();
        LinphoneCore bob = bobPhone();
        Robolectric.buildActivity(OutGoingCallActivity.class, callIntent()).setup();
        runCallService();
        String callId = CallManager.getInstance(peers.context).getListener().getDisplayName();
        await("call placed", null, () -> callStatus(callId) == HttpCallHandle.STATUS_RINGING);
        Backend.post(ChatSignIn.api(), CALLS, "TOKEN", peers.bob.centralToken, "CMD", "READY", "TRANSACTIONID", callId,
                "RECIPIENTMASKINGID", peers.bob.maskingId, "CALLERMASKINGID", peers.alice.maskingId);
        await("ringing at bob", bob, () -> !bobCalls.isEmpty());

        // nobody answers: the call service's ring timer ticks once a second (run here without the wait)
        TimeoutTask ringTimer = new TimeoutTask(service.get());
        for (int second = 0; second <= 120; second++) {
            ringTimer.run();
        }
        Intent failed = shadowOf(KryptoApplication.getInstance()).getNextStartedActivity();
        assertEquals(OutGoingCallUnsuccessfulActivity.class.getName(), failed.getComponent().getClassName());
        OutGoingCallUnsuccessfulActivity screen = Robolectric.buildActivity(OutGoingCallUnsuccessfulActivity.class, failed).setup().get();
        await("call given up", bob, () -> bobStates.contains("CallReleased")
                && callStatus(callId) != HttpCallHandle.STATUS_ACTIVE);

        screen.findViewById(R.id.btn_retry).performClick();
        Intent retry = shadowOf(KryptoApplication.getInstance()).getNextStartedActivity();
        assertEquals(OutGoingCallActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(peers.bob.jid, retry.getStringExtra("JID"));
        screen.findViewById(R.id.btn_msg).performClick();
        Intent message = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConversationActivity_v3.class.getName(), message.getComponent().getClassName());
        assertEquals(peers.bob.jid, message.getStringExtra("JID"));
    }

    /** Alice calls bob from the call screen; bob reports READY, his phone rings and he answers. */
    private OutGoingCallActivity connectedCall(LinphoneCore bob) throws Exception {
        OutGoingCallActivity screen = Robolectric.buildActivity(OutGoingCallActivity.class, callIntent()).setup().get();
        runCallService();
        String callId = CallManager.getInstance(peers.context).getListener().getDisplayName();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.txtFriendName)).getText().toString());

        await("call placed", null, () -> callStatus(callId) == HttpCallHandle.STATUS_RINGING);
        Backend.post(ChatSignIn.api(), CALLS, "TOKEN", peers.bob.centralToken, "CMD", "READY", "TRANSACTIONID", callId,
                "RECIPIENTMASKINGID", peers.bob.maskingId, "CALLERMASKINGID", peers.alice.maskingId);
        await("ringing at bob", bob, () -> !bobCalls.isEmpty());
        assertEquals(screen.getString(R.string.call_text_registration_successful),
                ((TextView) screen.findViewById(R.id.txtStatusCall)).getText().toString());

        bob.acceptCall(bobCalls.get(0));
        await("connected", bob, () -> screen.findViewById(R.id.txtNetworkQuality).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void outgoingCallConnectsAndHangUpReportsEndAndRecordsTheCall() throws Exception {
        peers = new ChatPeers();
        LinphoneCore bob = bobPhone();
        OutGoingCallActivity screen = connectedCall(bob);
        String callId = CallManager.getInstance(peers.context).getListener().getDisplayName();
        TextView timer = (TextView) screen.findViewById(R.id.txtCallStatus);
        await("call time shown", bob, () -> timer.getText().toString().matches("00:0[1-9]"));

        screen.findViewById(R.id.btn_end_call).performClick();
        await("ended", bob, () -> bobStates.contains("CallReleased") && callStatus(callId) == HttpCallHandle.STATUS_ENDED);
        assertTrue(screen.isFinishing());
        ConversationHolder chat = ContactDatabase.getInstance(peers.context).getChatMessagesByJid(peers.bob.jid, "30", null);
        assertEquals(1, callRecords(chat));
    }

    @Test
    public void speakerAndMuteTogglesAndTheOngoingCallNotification() throws Exception {
        peers = new ChatPeers();
        LinphoneCore bob = bobPhone();
        OutGoingCallActivity screen = connectedCall(bob);
        AudioManager audio = (AudioManager) peers.context.getSystemService(Context.AUDIO_SERVICE);

        screen.findViewById(R.id.btn_Speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        screen.findViewById(R.id.btn_Mute).performClick();
        assertTrue(SipManager.getInstance().core.isMicMuted());
        screen.findViewById(R.id.btn_Speaker).performClick();
        screen.findViewById(R.id.btn_Mute).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(SipManager.getInstance().core.isMicMuted());

        // once connected, the call service shows the call's running time
        NotificationManager notifications = (NotificationManager) peers.context.getSystemService(Context.NOTIFICATION_SERVICE);
        String running = screen.getString(R.string.ok_text_call) + " 00:0";
        await("ongoing call notification", bob, () -> {
            Notification ongoing = shadowOf(notifications).getNotification(101);
            return ongoing != null && String.valueOf(shadowOf(ongoing).getContentText()).startsWith(running);
        });
        screen.findViewById(R.id.btn_end_call).performClick();
        await("ended", bob, () -> bobStates.contains("CallReleased"));
    }

    @Test
    public void callerHangingUpWhileRingingLeavesAMissedCallNotification() throws Exception {
        peers = new ChatPeers();
        peers.aliceOnline();
        LinphoneCore bob = bobPhone();
        String callId = bobCalls(bob);
        LinphoneCall ringing = bobDials(bob, callId);
        incomingScreen(bob);

        bob.terminateCall(ringing);
        NotificationManager notifications = (NotificationManager) peers.context.getSystemService(Context.NOTIFICATION_SERVICE);
        String missed = peers.context.getString(R.string.call_missed);
        await("missed call notification", bob, () -> {
            for (Notification each : shadowOf(notifications).getAllNotifications()) {
                if (String.valueOf(shadowOf(each).getContentText()).startsWith(missed)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The chat with bob, as the chat list opens it (the app's remote service answers its bind). */
    private ConversationActivity_v3 chatWithBob() {
        KryptoApplication app = KryptoApplication.getInstance();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class),
                Robolectric.setupService(RemoteService.class).onBind(new Intent()));
        Intent intent = new Intent(app, ConversationActivity_v3.class).putExtra("JID", peers.bob.jid).putExtra("DISPLAY_NAME", "Bob");
        return Robolectric.buildActivity(ConversationActivity_v3.class, intent).setup().get();
    }

    private static String latestDialog() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void callWhileOfflineOrToAFriendNotYetApprovedShowsItsDialogAndPlacesNoCall() throws Exception {
        peers = new ChatPeers();
        ConversationActivity_v3 chat = chatWithBob();
        MenuItemWrapper call = new MenuItemWrapper(new RoboMenuItem(1));
        while (shadowOf(KryptoApplication.getInstance()).getNextStartedActivity() != null) {
            // what the chat screen opened itself
        }

        chat.onOptionsItemSelected(call);
        assertEquals(chat.getString(R.string.no_xmpp_call_again), latestDialog());

        peers.aliceOnline();
        ContactDatabase.getInstance(peers.context).setRequestFromMe("{}", peers.bob.jid);
        ContactManager.getInstance().reload();
        chat.onOptionsItemSelected(call);
        assertEquals(chat.getString(R.string.pending_for_approval_call), latestDialog());

        assertEquals(null, shadowOf(KryptoApplication.getInstance()).getNextStartedActivity());
        assertEquals(null, CallManager.getInstance(peers.context).getListener());
    }
}

