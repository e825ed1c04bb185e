package com.rensario.encchat.chat;

class NudgeThrottle {
    String jid;
    long lastNudgeTime = 0;
    boolean incoming = true;

    public NudgeThrottle(String to, boolean incoming) {
        this.jid = to;
        this.incoming = incoming;
    }

    // allows a nudge when none was made before or the last one is more than 5 seconds old
    public boolean tryNudge() {
        long currTime = System.currentTimeMillis();
        if (lastNudgeTime == 0) {
            lastNudgeTime = currTime;
            return true;
        } else if (currTime - lastNudgeTime > 5000L) {
            lastNudgeTime = currTime;
            return true;

        } else {
            return false;
        }
    }
}
