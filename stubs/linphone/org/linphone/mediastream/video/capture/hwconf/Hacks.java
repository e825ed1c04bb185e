/* Stand-in for the Linphone SIP library (not served by any registry): no media, calls kept between cores in this process. */
package org.linphone.mediastream.video.capture.hwconf;

/** Device-specific audio work-arounds; no such device here. */
public final class Hacks {
    private Hacks() {
    }

    public static boolean needGalaxySAudioHack() {
        return false;
    }
}
