/*
 * Holds a mutable set of video and audio encoding options, with shared constants and two preset
 * factories. A plain new VideoSettings() starts with mpeg4 video, 30 fps, a 480x360 maximum, and
 * stereo aac at 16000 Hz. Its input and output paths stay null until they are set. The setters
 * store any value as given, with no range checks, so zero or negative numbers are accepted.
 */
package com.rensario.ec.encchat.util.ffmpeg;

public class VideoSettings {
    /**
     * These hold the same tool name and digits that makeExecutable writes as the literal "chmod
     * 700"; makeExecutable does not read these constants.
     */
    public static final String CHMOD_COMMAND = "chmod";
    public static final int EXEC_MODE = 700;

    public static final int MAX_FILE_SIZE = 32256;

    public static final int MAX_RETRIES = 6;

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_RETRY = 2;

    public static final int CODE_START = 101;
    public static final int CODE_PROGRESS = 102;
    public static final int CODE_DONE = 103;

    /**
     * This field is public, static, and not final, so a change made anywhere at runtime is seen by
     * every reader.
     */
    public static boolean DEFAULT_ENABLED = true;

    private String inputPath;
    private String outputPath;
    private String videoCodec = "mpeg4";
    private String videoProfile = "v baseline";
    private int videoBitrate = 500;
    /**
     * Neither factory sets maxWidth or maxHeight, so both presets keep 480x360 unless a setter
     * changes them.
     */
    private int maxWidth = 480;
    private int maxHeight = 360;
    private int frameRate = 30;
    private String audioCodec = "aac";
    private int audioBitrate = 128;
    private int audioChannels = 2;
    private int audioSampleRate = 16000;

    public VideoSettings() {

    }

    /**
     * Apart from the paths, this preset differs from the constructor defaults only in using
     * libx264 instead of mpeg4.
     */
    public static VideoSettings createHighQuality(String inputPath, String outputPath) {
        VideoSettings vpx = new VideoSettings();
        vpx.inputPath = inputPath;
        vpx.outputPath = outputPath;
        vpx.videoCodec = "libx264";
        vpx.videoProfile = "v baseline";
        vpx.videoBitrate = 500;
        vpx.frameRate = 30;
        vpx.audioCodec = "aac";
        vpx.audioBitrate = 128;
        vpx.audioChannels = 2;
        vpx.audioSampleRate = 16000;
        return vpx;
    }

    /**
     * This preset lowers the video bitrate to 56 and the frame rate to 12, and uses mono audio at
     * bitrate 24 and 8000 Hz.
     */
    public static VideoSettings createLowQuality(String inputPath, String outputPath) {
        VideoSettings vpx = new VideoSettings();
        vpx.inputPath = inputPath;
        vpx.outputPath = outputPath;
        vpx.videoCodec = "mpeg4";
        vpx.videoProfile = "v baseline";
        vpx.videoBitrate = 56;
        vpx.frameRate = 12;
        vpx.audioCodec = "aac";
        vpx.audioBitrate = 24;
        vpx.audioChannels = 1;
        vpx.audioSampleRate = 8000;
        return vpx;
    }

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getVideoProfile() {
        return videoProfile;
    }

    public void setVideoProfile(String videoProfile) {
        this.videoProfile = videoProfile;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
