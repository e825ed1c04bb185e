/* Stand-in for the Linphone SIP library (not served by any registry): no media, calls kept between cores in this process. */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A core registers its proxy config's user in a registry shared by every core of this process, so
 * an invite reaches the core registered under the callee's user name. Listener callbacks are queued
 * and fired from iterate(), as the real core does.
 */
public class LinphoneCore {
    private static final Map<String, LinphoneCore> REGISTERED = new ConcurrentHashMap<>();

    private final LinphoneCoreListener listener;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final PayloadType[] audioCodecs = {new PayloadType("opus"), new PayloadType("PCMU"), new PayloadType("mpeg4-generic")};
    private LinphoneProxyConfig defaultProxyConfig;
    private boolean networkReachable;
    private boolean speaker;
    private boolean micMuted;
    private int maxCalls = Integer.MAX_VALUE;

    /** The device's audio routing, as the real core drives it for the speaker; null without a context. */
    private final android.media.AudioManager audioManager;

    LinphoneCore(LinphoneCoreListener listener, android.media.AudioManager audioManager) {
        this.listener = listener;
        this.audioManager = audioManager;
    }

    public void iterate() {
        Runnable event;
        while ((event = events.poll()) != null) {
            event.run();
        }
    }

    public synchronized void clearAuthInfos() {
        authInfos.clear();
    }

    public synchronized void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public synchronized LinphoneAuthInfo findAuthInfo(String username, String realm, String domain) {
        for (LinphoneAuthInfo info : authInfos) {
            // The realm argument is ignored here, whereas Linphone matches it as well.
            if (info.username.equals(username) && (domain == null || domain.equals(info.domain))) {
                return info;
            }
        }
        return null;
    }

    public synchronized void clearProxyConfigs() {
        if (defaultProxyConfig != null) {
            REGISTERED.remove(defaultProxyConfig.identity.getUserName(), this);
        }
        defaultProxyConfig = null;
    }

    /** Frees the core: it leaves the registry and fires nothing more. */
    public void destroy() {
        clearProxyConfigs();
        events.clear();
    }

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        if (identity == null || !identity.startsWith("sip:")) {
            throw new LinphoneCoreException("Bad identity " + identity);
        }
        return new LinphoneProxyConfig(identity, proxy, route, enableRegister);
    }

    /** Registers once the network is reachable: progress, then ok when auth info for the user exists. */
    public void addProxyConfig(LinphoneProxyConfig config) throws LinphoneCoreException {
        if (config.registerEnabled() && networkReachable) {
            register(config);
        }
    }

    private void register(final LinphoneProxyConfig config) {
        final String user = config.identity.getUserName();
        events.add(() -> listener.registrationState(this, config, LinphoneCore.RegistrationState.RegistrationProgress, "Registration in progress"));
        events.add(() -> {
            if (findAuthInfo(user, null, null) != null) {
                REGISTERED.put(user, this);
                listener.registrationState(this, config, LinphoneCore.RegistrationState.RegistrationOk, "Registration successful");
            } else {
                listener.registrationState(this, config, LinphoneCore.RegistrationState.RegistrationFailed, "Unauthorized");
            }
        });
    }

    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig config) {
        defaultProxyConfig = config;
    }

    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void setNetworkReachable(boolean reachable) {
        boolean wasReachable = networkReachable;
        networkReachable = reachable;
        LinphoneProxyConfig config = getDefaultProxyConfig();
        if (config == null) {
            return;
        }
        if (!reachable) {
            REGISTERED.remove(config.identity.getUserName(), this);
        } else if (!wasReachable && config.registerEnabled()) {
            register(config);
        }
    }

    public LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
        if (url == null || !url.startsWith("sip:")) {
            throw new LinphoneCoreException("Bad url " + url);
        }
        return new LinphoneAddress(url);
    }

    /** OutgoingInit and OutgoingProgress here, IncomingReceived on the callee's core; Error NotFound when nobody is registered. */
    public LinphoneCall invite(LinphoneAddress to) throws LinphoneCoreException {
        LinphoneProxyConfig config = getDefaultProxyConfig();
        if (config == null) {
            throw new LinphoneCoreException("No proxy config");
        }
        LinphoneCall call = new LinphoneCall(this, to);
        addCall(call);
        fire(call, LinphoneCall.State.OutgoingInit);
        LinphoneCore callee = REGISTERED.get(to.getUserName());
        if (callee == null || callee == this) {
            call.reason = Reason.NotFound;
            fire(call, LinphoneCall.State.Error);
            end(call);
            return call;
        }
        fire(call, LinphoneCall.State.OutgoingProgress);
        LinphoneCall incoming = new LinphoneCall(callee, config.identity);
        incoming.peer = call;
        call.peer = incoming;
        if (!callee.addCall(incoming)) {
            call.reason = Reason.Busy;
            incoming.reason = Reason.Busy;
            end(call);
            return call;
        }
        callee.fire(incoming, LinphoneCall.State.IncomingReceived);
        return call;
    }

    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        if (call == null || call.peer == null || call.state != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        fire(call, LinphoneCall.State.Connected);
        call.peer.core.fire(call.peer, LinphoneCall.State.Connected);
    }

    public void declineCall(LinphoneCall call, Reason reason) {
        call.reason = reason;
        if (call.peer != null) {
            call.peer.reason = reason;
        }
        terminateCall(call);
    }

    /** As the real core does, the terminating side hears CallEnd at once; CallReleased and the peer's states come from iterate(). */
    public void terminateCall(LinphoneCall call) {
        LinphoneCall peer = call.peer;
        synchronized (this) {
            if (!calls.remove(call)) {
                return;
            }
        }
        call.state = LinphoneCall.State.CallEnd;
        listener.callState(this, call, LinphoneCall.State.CallEnd, "Call terminated");
        fire(call, LinphoneCall.State.CallReleased);
        if (peer != null) {
            peer.core.end(peer);
        }
    }

    public void terminateAllCalls() {
        List<LinphoneCall> current;
        synchronized (this) {
            current = new ArrayList<>(calls);
        }
        for (LinphoneCall call : current) {
            terminateCall(call);
        }
    }

    private void end(LinphoneCall call) {
        synchronized (this) {
            if (!calls.remove(call)) {
                return;
            }
        }
        fire(call, LinphoneCall.State.CallEnd);
        fire(call, LinphoneCall.State.CallReleased);
    }

    private synchronized boolean addCall(LinphoneCall call) {
        if (calls.size() >= maxCalls) {
            return false;
        }
        calls.add(call);
        return true;
    }

    private void fire(final LinphoneCall call, final LinphoneCall.State state) {
        events.add(() -> {
            call.state = state;
            listener.callState(this, call, state, state.name());
        });
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    /** The remote address of the current call, or null when there is none. */
    public synchronized LinphoneAddress getRemoteAddress() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1).getRemoteAddress();
    }

    /**
     * A fixed list of three codecs, where Linphone lists the codecs its build supports.
     */
    public PayloadType[] getAudioCodecs() {
        return audioCodecs;
    }

    /**
     * Ignores its arguments, so the codec list never changes, whereas Linphone turns the payload
     * type on or off for later calls.
     */
    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
    }

    public void enableSpeaker(boolean value) {
        speaker = value;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(value);
        }
    }

    public boolean isSpeakerEnabled() {
        return speaker;
    }

    /**
     * Only keeps the flag for isMicMuted, whereas Linphone stops sending microphone sound.
     */
    public void muteMic(boolean isMuted) {
        micMuted = isMuted;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setMaxCalls(int max) {
        maxCalls = max;
    }

    /**
     * Fixed false, whereas Linphone reports true when built with tunnel support; the tunnel
     * setters below do nothing.
     */
    public boolean isTunnelAvailable() {
        return false;
    }

    /**
     * Fixed false, so no echo calibration is ever asked for, whereas Linphone can ask for one.
     */
    public boolean needsEchoCalibration() {
        return false;
    }

    public void tunnelSetMode(LinphoneCore.TunnelMode mode) {
    }

    public void tunnelCleanServers() {
    }

    public void tunnelAddServerAndMirror(String host, int port, int udpMirrorPort, int roundTripDelay) {
    }

    /**
     * This setter and the ones down to setZrtpSecretsCache take their values and drop them, where
     * Linphone applies each one to signalling or media.
     */
    public void enableEchoCancellation(boolean enable) {
    }

    public void enableKeepAlive(boolean enable) {
    }

    public void enableSdp200Ack(boolean enable) {
    }

    public void migrateToMultiTransport() {
    }

    public void setAdaptiveRateAlgorithm(LinphoneCore.AdaptiveRateAlgorithm algorithm) {
    }

    public void setAudioPortRange(int minPort, int maxPort) {
    }

    public void setCpuCount(int count) {
    }

    public void setMicrophoneGain(float gain) {
    }

    public void setMtu(int mtu) {
    }

    public void setPlayLevel(int level) {
    }

    public void setPlaybackGain(float gain) {
    }

    public void setRootCA(String path) {
    }

    public void setUserAgent(String name, String version) {
    }

    public void setZrtpSecretsCache(String file) {
    }

    public enum AdaptiveRateAlgorithm { Simple }

    public enum EcCalibratorStatus {}

    public enum GlobalState {}

    public enum LogCollectionUploadState {}

    public enum RegistrationState { RegistrationProgress, RegistrationOk, RegistrationFailed }

    public enum RemoteProvisioningState {}

    public enum TunnelMode { disable, enable, auto }
}
