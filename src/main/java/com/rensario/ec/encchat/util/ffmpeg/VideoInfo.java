/*
 * Holds the frame size and duration in seconds parsed by getVideoInfo; zeros mean the value was
 * not found.
 */
package com.rensario.ec.encchat.util.ffmpeg;

import android.graphics.Point;

class VideoInfo {
    final FFmpegWrapper wrapper;
    Point size;
    double duration;

    public VideoInfo(FFmpegWrapper wrapper, Point size, double duration) {
        this.wrapper = wrapper;
        this.size = size;
        this.duration = duration;
    }

    public double getDuration() {
        return duration;
    }
}
