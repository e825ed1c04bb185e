/*
 * Singleton that owns the Linphone SIP core: the constructor creates and configures the core,
 * starts a 20 ms timer that pumps it, and wires audio, vibration and the call manager.
 * Registration goes through login and retries on failure, outgoing calls go through makeCall, and
 * incoming calls are matched against controllers registered per remote user name. Core callbacks,
 * chiefly registrationState and callState, drive ringing, ringback, audio focus and the foreground
 * service, and fan events out to the SipEventListener list. A call that ends or fails destroys the
 * core and clears the singleton, so getInstance(Context) must run again to build a new manager.
 */
package com.rensario.enc.sip;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.enc.SipEventListener;
import app.settings.SettingsCache;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.PublishState;
import org.linphone.core.Reason;
import org.linphone.core.SubscriptionState;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

public class SipManager implements MediaPlayer.OnPreparedListener, CallUiListener, LinphoneCoreListener {
    private static final String TAG = "LinphoneManager";
    // "name" is replaced with the callee's SIP user name
    private static final String SIP_URI_TEMPLATE = "sip"
            .concat(":").concat("name").concat("@").concat(AppConfig.HOLDER_VALUE_G);
    /**
     * Set by getInstance(Context) and cleared to null by destroy.
     */
    private static SipManager instance;
    private String filesPath;
    /**
     * Controller for the call being handled now, picked from incomingControllers by remote user
     * name; while it is null onIncomingCall declines calls as busy.
     */
    private IncomingCallController incomingController;
    private CallEventListener callEventListener;
    /**
     * Copy-on-write, so a notify loop walks a snapshot and a listener may add or remove itself
     * mid-loop; callState replaces the contents with the active incoming controller.
     */
    private List<SipEventListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Keyed by SS_ plus the controller's jid, the same form as the remote SIP user name of an
     * incoming call.
     */
    private HashMap<String, IncomingCallController> incomingControllers = new HashMap<>();
    private CallManager callManager;
    /**
     * Runs IterateTask; cancelled by destroy and by releaseAudio.
     */
    private Timer timer;
    private AudioManager audioManager;
    /**
     * Package-private so RingbackStopTask can reach it; holds either the ringback player or the
     * looping ringtone player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set only after focus is actually granted, so releaseAudio abandons focus only when it holds
     * it.
     */
    private boolean hasAudioFocus;
    private Context context;
    private Vibrator vibrator;
    /**
     * Login attempts left after failures; counts down from 5 and is never reset within one
     * instance.
     */
    private int loginRetries = 5;
    /**
     * Package-private so IterateTask can call iterate on it.
     */
    LinphoneCore core;
    /**
     * Last quality sent to listeners; starting at 0 means the first non-zero quality reported by
     * callState triggers a notify.
     */
    private Float callQuality = 0.0F;
    /**
     * Call whose ringtone is playing; any later state change for that call stops the ringing.
     */
    private LinphoneCall ringingCall;
    private AppPreferences preferences;
    /**
     * Last incoming call, the one acceptCall and declineCall act on.
     */
    private LinphoneCall currentCall;
    /**
     * Starts at -1 so the first connected network always counts as a change.
     */
    private int lastNetworkType = -1;
    /**
     * Lets registrationState skip repeated status notifications for an unchanged state.
     */
    private LinphoneCore.RegistrationState lastRegistrationState;


    /**
     * Order matters: the core must exist before codecs, user agent and the iterate timer use it.
     */
    private SipManager(Context context) {

        this.context = context;
        initCore();
        disableUnsupportedCodecs();
        setUserAgent();
        startIterateTimer();
        this.preferences = AppPreferences.initInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.callManager = CallManager.getInstance(context);
    }

    /**
     * Double-checked creation that stores the application context, which outlives any Activity
     * that happens to call this.
     */
    public static SipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SipManager.class) {
                if (instance == null) {
                    instance = new SipManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void manageTunnel(NetworkInfo networkInfo) {
        // Does nothing when no core exists or the core has no tunnel support.
        if (core != null && core.isTunnelAvailable()) {
            Log.i("Managing tunnel");
            if (needTunnel(networkInfo)) {
                Log.i("Tunnel need to be activated");
                core.tunnelSetMode(LinphoneCore.TunnelMode.enable);
            } else {
                Log.i("Tunnel should not be used");
                core.tunnelSetMode(LinphoneCore.TunnelMode.disable);
                if ("auto".equals("disabled")) {
                    core.tunnelSetMode(LinphoneCore.TunnelMode.auto);
                }
            }
        }
    }

    private boolean needTunnel(NetworkInfo networkInfo) {
        // With no active network the tunnel is reported as not needed.
        if (networkInfo == null) {
            Log.i("No connectivity: tunnel should be disabled");
            return false;
        }
        if ("always".equals("disabled")) {
            return true;
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && "3G_only".equals("disabled")) {
            Log.i("need tunnel: 'no wifi' connection");
            return true;
        }
        return false;
    }

    /**
     * Never creates an instance; throws when none exists, including after destroy has cleared it.
     */
    public static final synchronized SipManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Linphone Manager should be created before accessed");
        }
        return instance;
    }

    /**
     * Lets callers test for an instance before calling the throwing getInstance().
     */
    public static final boolean isCreated() {
        return instance != null;
    }

    private void onIncomingCall(LinphoneCall call) {
        currentCall = call;
        // Busy is sent when no controller matched the caller or ForegroundService is already
        // running.
        if (incomingController == null || CallManager.getInstance(context).isServiceRunning(ForegroundService.class, context)) {
            core.declineCall(call, org.linphone.core.Reason.Busy);
        } else {
            /** 来电 **/
            if(incomingController.getContact() != null) {
                // The time the call started ringing becomes the controller's duration start.
                incomingController.setDuration(System.currentTimeMillis());
                // The call manager's listener is what callState later compares against the remote
                // address to filter out other parties.
                CallManager.getInstance(context).setListener(incomingController);
                showIncomingCall();
                startRinging();
                // Recorded after ringing starts so callState can stop the ringtone on this call's
                // next state change.
                ringingCall = call;
            } else {
                // A controller with no contact cannot show the call, so the call is ended at once.
                core.terminateCall(call);
            }
        }
    }

    /**
     * Tears down the foreground service and audio and logs the core's reason; destroying the core
     * is left to callState.
     */
    private void onCallError(Reason reason) {

        callManager.stopForegroundService(context);
        releaseAudio();
        Logger.getInstance().logInfo(TAG, "SIP_CALL", "Call error:reason:" + reason, "MASKINGID", AppSettings.getActivationKey());
    }

    public void login(String nd, String pwd) {
        // For example nd SS_44 gives sip:SS_44@ followed by AppConfig.HOLDER_VALUE_G.
        String identity = "sip:" + nd + "@" + AppConfig.HOLDER_VALUE_G;
        Logger.getInstance().logError(TAG, "SIP_LOGIN", "Begin", "MASKINGID", AppSettings.getActivationKey());
        // Clearing first means each login, retries included, starts from no stored credentials or
        // proxies.
        core.clearAuthInfos();
        core.clearProxyConfigs();
        if (core.findAuthInfo(nd, null, AppConfig.HOLDER_VALUE_G) == null) {
            LinphoneAuthInfo linphoneAuthInfo = LinphoneCoreFactory.instance()
                    .createAuthInfo(nd, pwd, null, AppConfig.HOLDER_VALUE_G);
            core.addAuthInfo(linphoneAuthInfo);
        }
        try {
            if (core.getDefaultProxyConfig() == null) {
                // Proxy and route both point at AppConfig.HOLDER_VALUE_I, with registration
                // enabled.
                LinphoneProxyConfig linphoneProxyConfig = core.createProxyConfig(identity, AppConfig.HOLDER_VALUE_I, null, true);
                linphoneProxyConfig.setRoute(AppConfig.HOLDER_VALUE_I);
                // Call quality reports are sent every 180 seconds.
                linphoneProxyConfig.setQualityReportingInterval(180);
                linphoneProxyConfig.enableQualityReporting(true);
                linphoneProxyConfig.enableRegister(true);
                linphoneProxyConfig.avpfEnabled();
                linphoneProxyConfig.registerEnabled();
                core.addProxyConfig(linphoneProxyConfig);
                core.setDefaultProxyConfig(linphoneProxyConfig);
            }
        } catch (LinphoneCoreException e) {
            AppLogger.logException(TAG, e);
            // A proxy that cannot be built uses up one retry and skips the tunnel and reachability
            // steps below.
            retryLogin();
            return;
        }
        core.tunnelCleanServers();
        // Adds the tunnel server with port 5061, UDP mirror port 5060 and a round-trip delay of
        // 1000.
        core.tunnelAddServerAndMirror(AppConfig.HOLDER_VALUE_G, 5061, 5060, 1000);
        // Marking the network reachable lets the core start registering with the new proxy.
        core.setNetworkReachable(true);

    }

    private void disableRegistration() {
        LinphoneProxyConfig proxyConfig = core.getDefaultProxyConfig();
        if (proxyConfig != null) {
            // Proxy changes are wrapped in edit and done so the core applies them as one update.
            proxyConfig.edit();
            proxyConfig.enableRegister(false);
            proxyConfig.done();
        }
    }

    private void initCore() {
        // All core files live in the app's private files directory.
        filesPath = context.getFilesDir().getAbsolutePath();
        try {
            // Arguments are this listener, the user config (.linphonerc), the factory config
            // (linphonerc), no user data, and the context.
            core = LinphoneCoreFactory.instance().createLinphoneCore(

                    this,

                    filesPath + "/.linphonerc",

                    filesPath + "/linphonerc",

                    null, context
            );
            // 设置密钥
            core.setZrtpSecretsCache(filesPath + "/zrtp_secrets");
            LinphoneCoreFactory.instance().setDebugMode(true, "LinphoneCoreFactory");
        } catch (LinphoneCoreException e) {
            AppLogger.logException(TAG, e);
        }
        // MTU of 2048 bytes and RTP audio ports chosen from 10000 to 15000.
        core.setMtu(2048);
        core.setAudioPortRange(10000, 15000);
        core.migrateToMultiTransport();
        //自定义根证书
        this.core.setRootCA(filesPath + "/rootca.pem");
        // The core is told how many processors it can use for media work.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        core.setCpuCount(cpuCount);

        // Echo cancellation is on only when the device reports that it needs echo calibration.
        core.enableEchoCancellation(core.needsEchoCalibration());
        core.setAdaptiveRateAlgorithm(LinphoneCore.AdaptiveRateAlgorithm.Simple);
        // The core handles at most one call at a time.
        core.setMaxCalls(1);
        core.enableKeepAlive(true);
        core.setMicrophoneGain(0.0F);
        core.setPlayLevel(0);

    }

    private void disableUnsupportedCodecs() {
        // Only mpeg4-generic is touched, and only below API level 16; every other codec keeps its
        // default setting.
        for (final PayloadType pt : core.getAudioCodecs()) {
            if (pt != null) {
                if ("mpeg4-generic".equals(pt.getMime()) && Build.VERSION.SDK_INT < 16) {
                    try {
                        core.enablePayloadType(pt, false);
                    } catch (LinphoneCoreException e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            }
        }
    }

    private void setUserAgent() {
        try {
            // The version sent with the user agent falls back to versionCode, so versionCode 12
            // with no versionName gives 12.
            String userAgent = "SATAY-ANDROID";
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName == null) {
                versionName = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            }
            core.setUserAgent(userAgent, versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    private void startIterateTimer() {
        // First tick runs at once, then every 20 ms on the timer's own thread; core callbacks fire
        // inside iterate, so they arrive on that thread.
        TimerTask lTask = new IterateTask(this);
        timer = new Timer("LinphoneMini scheduler");
        timer.schedule(lTask, 0, 20);
    }

    @Override
    public void addListener(SipEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(SipEventListener listener) {
        listeners.remove(listener);
    }

    public void setCallEventListener(CallEventListener callEventListener) {
        this.callEventListener = callEventListener;
    }

    public void onConnectivityChanged(ConnectivityManager cm, boolean force) {
        // Both arguments are ignored; the active network is read again from the system.
        updateNetworkReachability();
    }

    public void updateNetworkReachability() {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A missing or DISCONNECTED network marks the core unreachable; a network still connecting
        // changes nothing until it reports CONNECTED.
        if (networkInfo != null && networkInfo.getState() != NetworkInfo.State.DISCONNECTED) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                manageTunnel(networkInfo);
                int type = networkInfo.getType();
                // toggle reachability so the core re-registers on the new network
                if (type != lastNetworkType) {
                    // For example moving from Wi-Fi (type 1) to mobile (type 0) sends false then
                    // true, while the same type only sends true.
                    Log.i("Connectivity has changed.");
                    core.setNetworkReachable(false);
                }
                core.setNetworkReachable(true);
                lastNetworkType = type;
            }
        } else {
            Log.i("No connectivity: setting network unreachable");
            core.setNetworkReachable(false);
        }
    }

    public void makeCall(String nd) {
        // For example nd 42 dials SS_42 in place of name in the template.
        String number = "SS_" + nd;
        core.enableSdp200Ack(false);
        try {
            LinphoneAddress address = core.interpretUrl(SIP_URI_TEMPLATE.replace("name", number));
            core.invite(address);
            // Playback gain follows the current ring-stream volume at the moment the call is
            // placed.
            core.setPlaybackGain(audioManager.getStreamVolume(AudioManager.STREAM_RING));
            AppLogger.logDebug(TAG, "making call");
        } catch (LinphoneCoreException ce) {
            AppLogger.logException(TAG, ce);
        }
    }

    private void handleCallEnd() {
        callManager.stopForegroundService(context);
        notifyCallEnded();
    }

    public void destroy() {
        try {
            // The timer is stopped first so IterateTask no longer calls iterate on the core being
            // destroyed.
            if (timer != null) {
                timer.cancel();
            }
            // Speaker and mute are reset before the core goes away.
            core.enableSpeaker(false);
            core.muteMic(false);
            core.destroy();
            // If any step above throws, the exception is logged and this line is skipped, so the
            // old instance stays in place.
            instance = null;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void handleCallConnected() {
        // Broadcast carries no extras; listeners only learn that the voice call service should
        // react.
        LocalBroadcastHelper.getInstance().sendBroadcast(context, "VOICE_CALL_SERVICE", null);
        // The connect time is sent as the start of the call's duration.
        notifyDurationChanged(System.currentTimeMillis());
    }

    private void showIncomingCall() {
        // An answered controller or a set option flag goes to the dialog and is marked answered;
        // otherwise the full incoming-call screen opens.
        if (incomingController.isAnswered() || SettingsCache.getOptionFlag()) {
            incomingController.setAnswered(true);
            showIncomingCallDialog();
        } else {
            Intent intent = new Intent(context, IncomingCallActivity.class);
            // Starting an activity from the application context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void showIncomingCallDialog() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        Intent intent = new Intent(context, IncomingCallDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Records whether the screen was on when the dialog opened.
        incomingController.setScreenOn(pm.isScreenOn());
        context.startActivity(intent);
    }

    private void releaseAudio() {
        // Focus and audio mode are restored only once no calls remain.
        if (core.getCallsNb() == 0) {
            if (hasAudioFocus) {
                audioManager.abandonAudioFocus(null);
                hasAudioFocus = false;
            }
            // Normal mode is restored only while no cellular call is active, so a phone call's
            // audio mode is left alone.
            if (!(context == null) && ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        // The iterate timer is cancelled whatever the call count.
        timer.cancel();
    }

    private void prepareRingback() {
        // MediaPlayer.create returns a player that is already prepared, so it can start right
        // away.
        mediaPlayer = MediaPlayer.create(context, R.raw.ringback);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // In-call mode with speakerphone off sends the ringback to the earpiece.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        mediaPlayer.setOnPreparedListener(this);
        // Not looping, so after one play the completion listener posts stopRingbackTask one second
        // later.
        mediaPlayer.setOnCompletionListener(new RingbackCompletionListener(this));
        audioManager.setSpeakerphoneOn(false);
        mediaPlayer.start();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Starts whichever player the field holds at the time of the callback.
        mediaPlayer.start();
    }

    /**
     * Shared Runnable posted by RingbackCompletionListener after the ringback finishes.
     */
    final Runnable stopRingbackTask = new RingbackStopTask(this);

    private synchronized void stopRinging() {
        // Clearing the field lets the next startRinging create a fresh player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        // On devices flagged by Hacks the audio mode is also put back to normal.
        if (Hacks.needGalaxySAudioHack()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

    }

    private synchronized void startRinging() {
        try {
            // Vibration runs in normal and vibrate ringer modes, never in silent mode.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (vibrator != null) {
                    // Starts at once, vibrates 1 s, pauses 1 s, and repeat index 1 loops that
                    // on/off pair until stopRinging cancels it.
                    long[] patern = {0, 1000, 1000};
                    vibrator.vibrate(patern, 1);
                }
            }
            // A player that already exists is kept, so repeated calls never stack ringtones.
            if (mediaPlayer == null) {
                requestAudioFocus();
                mediaPlayer = MediaPlayer.create(context, R.raw.free4);
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.start();
            }
        } catch (Exception e2) {
            AppLogger.logException(TAG, e2);
        }
    }

    private void requestAudioFocus() {
        if (hasAudioFocus == false) {
            // Transient focus on the voice-call stream; a denied request leaves the flag false and
            // needs no release.
            if (audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
            }
        }
    }

    public void setMicMuted(boolean flag) {
        core.muteMic(flag);
    }

    public CallEventListener getCallEventListener() {
        return callEventListener;
    }

    @Override
    public void notifyCallStarted() {
        // registrationState calls this on every RegistrationOk report.
        for (SipEventListener listener : listeners) {
            listener.onCallStarted();
        }
    }

    @Override
    public void notifyCallAnswered() {
        // retryLogin calls this once login retries are used up.
        for (SipEventListener listener : listeners) {
            listener.onCallAnswered();
        }
    }

    @Override
    public void notifyCallEnded() {
        for (SipEventListener listener : listeners) {
            listener.onCallEnded();
        }
    }

    @Override
    public void notifyStatusChanged(String status) {
        for (SipEventListener listener : listeners) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    public void notifyDurationChanged(long time) {
        for (SipEventListener listener : listeners) {
            listener.onDurationChanged(time);
        }
    }

    @Override
    public void notifyQualityChanged(float quality) {
        for (SipEventListener listener : listeners) {
            listener.onNetworkQuality(quality);
        }
    }

    /**
     * Left empty; the manager reacts only to registration and call state callbacks.
     */
    @Override
    public void globalState(LinphoneCore linphoneCore, LinphoneCore.GlobalState linphoneCore$GlobalState, String s) {

    }

    @Override
    public void authInfoRequested(LinphoneCore linphoneCore, String s, String s1, String s2) {

    }

    public void acceptCall() {
        try {
            // Accepts the call stored by onIncomingCall.
            core.acceptCall(currentCall);
        } catch (LinphoneCoreException ce) {
            AppLogger.logException(TAG, ce);
        }
    }

    public void hangUp() {
        // The foreground service is stopped before the calls are ended.
        callManager.stopForegroundService(context);
        if (core != null) core.terminateAllCalls();
    }

    public void toggleSpeaker() {
        boolean flag = core.isSpeakerEnabled();
        core.enableSpeaker(!flag);
        // Gain is set to the ring stream's maximum, so a device maximum of 7 gives a gain of 7.0.
        float gain = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        core.setPlaybackGain(gain);
    }

    public void declineCall() {
        callManager.stopForegroundService(context);
        // Declines with reason Declined, and only when an incoming call has been seen.
        if (currentCall != null) core.declineCall(currentCall, Reason.Declined);
    }

    public void updatePlaybackGain() {
        // Acts only while ForegroundService is running, that is during a call.
        if (core != null && CallManager.getInstance(context).isServiceRunning(ForegroundService.class, context)) {
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            // A ring volume of 5 gives a playback gain of 5.0.
            if (volume != 0) {
                AppLogger.logDebug(TAG, "updatePlaybackGain : " + volume);
                core.setPlaybackGain(volume);
            } else {
                // At volume 0 the ring volume is raised to 1 with UI and sound, and the gain stays
                // as it was until the next update.
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 1,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                AppLogger.logDebug(TAG, "updatePlaybackGain : " + 1);
            }
        }
    }

    @Override
    public void ecCalibrationStatus(LinphoneCore linphoneCore, LinphoneCore.EcCalibratorStatus linphoneCore$EcCalibratorStatus, int i, Object o) {

    }

    @Override
    public void notifyPresenceReceived(LinphoneCore linphoneCore, LinphoneFriend linphoneFriend) {

    }

    @Override
    public void newSubscriptionRequest(LinphoneCore linphoneCore, LinphoneFriend linphoneFriend, String s) {

    }

    @Override
    public void friendListCreated(LinphoneCore linphoneCore, LinphoneFriendList linphoneFriendList) {

    }

    @Override
    public void friendListRemoved(LinphoneCore linphoneCore, LinphoneFriendList linphoneFriendList) {

    }

    @Override
    public void displayWarning(LinphoneCore linphoneCore, String s) {

    }

    @Override
    public void displayStatus(LinphoneCore linphoneCore, String s) {

    }

    @Override
    public void publishStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, PublishState publishState) {

    }

    @Override
    public void registrationState(LinphoneCore linphoneCore, LinphoneProxyConfig linphoneProxyConfig,
                                  LinphoneCore.RegistrationState registrationState, String s) {
        // Every report is logged, repeats included.
        AppLogger.logDebug(TAG, registrationState + "(" + s + ")");
        // For example Progress, Progress, Ok sends only two status notifications.
        if (lastRegistrationState != registrationState) {
            lastRegistrationState = registrationState;
            notifyStatusChanged(String.valueOf(registrationState));
        }
        // Each RegistrationOk is logged and reported, even when the state has not changed.
        if (registrationState == LinphoneCore.RegistrationState.RegistrationOk) {
            Logger.getInstance().logError(TAG, "SIP_LOGIN", "Success", "MASKINGID", AppSettings.getActivationKey());
            notifyCallStarted();
        } else if (registrationState == LinphoneCore.RegistrationState.RegistrationFailed) {
            // Every failure report uses up one retry.
            retryLogin();
        }
    }

    private void retryLogin() {
        // With 5 retries, the sixth failed registration in a row reaches this branch, and any
        // later failure reaches it again.
        if (loginRetries == 0) {
            Logger.getInstance().logInfo(TAG, "SIP_LOGIN", "Failed", "MASKINGID", AppSettings.getActivationKey());
            notifyCallAnswered();
        } else {
            loginRetries -= 1;
            // Retries use the SS_ country code and session password from preferences, not the
            // arguments of the first login.
            login("SS_" + preferences.getCountryCode(), preferences.getSessionPassword());
        }
    }

    @Override
    public void callEncryptionChanged(LinphoneCore linphoneCore, LinphoneCall linphoneCall, boolean b, String s) {

    }

    @Override
    public void callState(LinphoneCore core, final LinphoneCall call,
                          final LinphoneCall.State state, final String message) {
        // The reason is read on every state change and decides the busy branch below.
        Reason r = call.getErrorInfo().getReason();
        AppLogger.logDebug(TAG, state.toString() + "==" + r.toString() + "\n getDetails " +
                call.getErrorInfo().getDetails() + "\n getPhrase " + call.getErrorInfo().getPhrase()
                + "\n getProtocolCode " + call.getErrorInfo().getProtocolCode());
        // When the call manager has no listener, no call is filtered.
        BaseCall controller = callManager.getListener();
        // ignore calls from parties other than the active conversation
        if (controller != null && !call.getRemoteAddress().toString().contains(controller.getJid())) {
            // The match is a substring test of the remote address against the controller's jid.
            return;
        }
        // A Busy reason skips every state branch and the quality update below.
        if (r.equals(Reason.Busy)) {
            stopRinging();
            callEventListener.onCallBusy();
        } else {
            // Any state change of the ringing call, including one handled below, stops the
            // ringtone.
            if (call == ringingCall) {
                stopRinging();
            }
            if (state == LinphoneCall.State.IncomingReceived) {
                // The user name comes from the core's remote address, not from the call object.
                String user = core.getRemoteAddress().getUserName();
                // Callers with no registered controller get no incoming-call handling.
                if (incomingControllers.containsKey(user)) {
                    incomingController = incomingControllers.get(user);
                    onIncomingCall(call);
                    // After the call is handled, only this controller receives listener events.
                    listeners.clear();
                    listeners.add(incomingController);
                }

            } else if (state == LinphoneCall.State.OutgoingInit) {
                // Outgoing calls get a ringback tone as soon as they are started.
                prepareRingback();
            } else if (state == LinphoneCall.State.Error) {
                // Both Error and CallEnd destroy the core, so the next use needs
                // getInstance(Context).
                stopRinging();
                onCallError(r);
                destroy();
            } else if (state == LinphoneCall.State.CallEnd) {
                stopRinging();
                handleCallEnd();
                destroy();
            } else if (state == LinphoneCall.State.Connected) {
                // A connected call drops every registered incoming controller.
                incomingControllers.clear();
                stopRinging();
                handleCallConnected();
            }
            // Listeners hear about quality only when it differs from the last value sent.
            if (call.getCurrentQuality() != callQuality) {
                callQuality = call.getCurrentQuality();
                notifyQualityChanged(callQuality);
            }

        }
    }

    @Override
    public void callStatsUpdated(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
                                 LinphoneCallStats linphoneCallStats) {

    }

    @Override
    public void infoReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneInfoMessage linphoneInfoMessage) {

    }

    @Override
    public void subscriptionStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent,
                                         SubscriptionState subscriptionState) {

    }

    @Override
    public void notifyReceived(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, String s, LinphoneContent linphoneContent) {

    }

    @Override
    public void notifyReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneAddress linphoneAddress,
                               byte[] bytes) {

    }

    @Override
    public void transferState(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneCall.State linphoneCall$State) {

    }

    @Override
    public void messageReceived(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom,
                                LinphoneChatMessage linphoneChatMessage) {

    }

    @Override
    public void isComposingReceived(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom) {

    }

    @Override
    public void show(LinphoneCore linphoneCore) {

    }

    @Override
    public void displayMessage(LinphoneCore linphoneCore, String s) {

    }

    @Override
    public void fileTransferProgressIndication(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage,
                                               LinphoneContent linphoneContent, int i) {

    }

    @Override
    public int fileTransferSend(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage,
                                LinphoneContent linphoneContent, ByteBuffer byteBuffer, int i) {
        return 0;
    }

    @Override
    public void fileTransferRecv(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage,
                                 LinphoneContent linphoneContent, byte[] bytes, int i) {

    }

    @Override
    public void dtmfReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, int i) {

    }

    @Override
    public void uploadProgressIndication(LinphoneCore linphoneCore, int i, int i1) {

    }

    @Override
    public void uploadStateChanged(LinphoneCore linphoneCore, LinphoneCore.LogCollectionUploadState logCollectionUploadState, String s) {

    }

    @Override
    public void configuringStatus(LinphoneCore linphoneCore, LinphoneCore.RemoteProvisioningState remoteProvisioningState, String s) {

    }

    public void addIncomingCallController(IncomingCallController controller) {
        // For example jid 42 is stored as SS_42; a second controller with the same jid replaces
        // the first.
        incomingControllers.put("SS_" + controller.getJid(), controller);
    }

    public void unregisterSession(IncomingCallController controller) {
        // Removed from both the lookup map and the listener list, so it gets no further events.
        incomingControllers.remove("SS_" + controller.getJid());
        listeners.remove(controller);
    }


}
