/*
 * Starts video capture or gallery picking, then checks the returned video before offering it for
 * sending. showCaptureChooser lets the user pick a source, and launchCamera and
 * pickVideoFromGallery start the system activity. The hosting activity later passes the result
 * into handleVideoResult. That method rejects the video with an alert when its path cannot be
 * resolved or it is over the size limit; otherwise it draws a thumbnail with a play icon and hands
 * over to ConfirmSendDialog. pendingMode and videoCallback are static, so every caller in the
 * process shares them.
 */
package com.rensario.encchat.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConstants;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.locale.LocaleUpdater;
import com.rensario.encchat.bind.BindHelper;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import java.io.File;
import java.util.Locale;

public class CaptureVideo {
    private static String lastVideoPath;
    private static AppPreferences appPrefs;
    /**
     * Set by startCaptureWithMode just before the camera starts; because it is static, it holds
     * only the last mode requested.
     */
    static int pendingMode;
    /**
     * The camera and the gallery launches both use 512, so their results arrive under the same
     * request code.
     */
    public static final int REQUEST_VIDEO_CAPTURE = 512;
    public static String LOG_TAG = "CaptureVideo";
    static Gate videoCallback;
    private static Locale currentLocale = null;
    private static LocaleUpdater activityHelper;
    public static String[] CHOOSER_OPTIONS = {"Camcorder", "Gallery"};


    /**
     * Same as handleVideoResultWithCallback, with no callback passed on to the confirm dialog.
     */
    public static void handleVideoResult(int requestCode, int resultCode, Uri data, Activity activity, BindHelper bindHelper, String targetJid) {
        handleVideoResultWithCallback(requestCode, resultCode, data, activity, bindHelper, targetJid, null);
    }

    public static void handleVideoResultWithCallback(int requestCode, int resultCode, Uri data, Activity activity, BindHelper bindHelper, String targetJid, SendCallback callback) {
        // A fresh LocaleUpdater for the application context is built and applied before any dialog
        // text is read from resources.
        activityHelper = new LocaleUpdater(activity.getApplicationContext());
        activityHelper.apply();
        // requestCode and resultCode are only logged; whether anything is offered depends on the
        // path lookup on data below.
        AppLogger.logInfo("CaptureVideo", "onActivityResult:" + requestCode + ":" + targetJid);
        String videoPath = enc.dallas.kryptonemail.files.FileUtils.getPathFromUri(activity, data);
        AppLogger.logInfo("CaptureVideo", "video_path:" + videoPath);
        // A Uri that cannot be turned into a file path ends here with an alert, and nothing is
        // sent.
        if (videoPath == null) {
            AlertDialog.Builder noVideoBuilder = new AlertDialog.Builder(activity);
            noVideoBuilder.setTitle(KryptoApplication.getInstance().getResources().getString(R.string.titledialog_alert));
            noVideoBuilder.setMessage(KryptoApplication.getInstance().getResources().getString(R.string.video_not)).setPositiveButton(KryptoApplication.getInstance().getResources().getString(R.string.titledialog_btnClose), new NoVideoDialogListener());
            noVideoBuilder.create();
            noVideoBuilder.show();
            return;
        }
        // The path goes into preferences before the size check, so it is recorded even for a video
        // refused as too large.
        AppPreferences.initInstance(activity).setPathDeleteMedia(videoPath);
        File videoFile = new File(videoPath);
        AppLogger.logInfo("CaptureVideo", "video size:" + (videoFile.length() / 1024) + "kb");
        // File.length() is 0 for a missing file, so only an existing file over
        // AppConstants.MAX_FILE_SIZE bytes is refused here.
        if (videoFile.length() > AppConstants.MAX_FILE_SIZE) {
            AlertDialog.Builder tooBigBuilder = new AlertDialog.Builder(activity);
            tooBigBuilder.setTitle(KryptoApplication.getInstance().getResources().getString(R.string.titledialog_alert));
            tooBigBuilder.setMessage(KryptoApplication.getInstance().getResources().getString(R.string.video_big)).setPositiveButton(KryptoApplication.getInstance().getResources().getString(R.string.titledialog_btnClose), new VideoTooBigDialogListener());
            tooBigBuilder.create();
            tooBigBuilder.show();
            return;
        }
        Bitmap thumb_bmp = VideoProcessor.getThumbnailWithPlayIcon(activity.getApplicationContext(), videoPath);
        // The dialog receives the thumbnail, the target, the file path, the original Uri and the
        // callback, and the send continues from there.
        new ConfirmSendDialog(activity, thumb_bmp, android.R.style.Theme_NoTitleBar, bindHelper, activity, targetJid, videoPath, data, callback).show();
    }

    public static void showCaptureChooser(Activity activity) {
        StatusDialogBuilder aboutBuilder = new StatusDialogBuilder(activity);
        // The items come from CHOOSER_OPTIONS, and clicks go to a CaptureChooserListener bound to
        // this activity.
        aboutBuilder.setTitle(activity.getResources().getString(R.string.dialog_titleChooseAction)).setItems(CHOOSER_OPTIONS, new CaptureChooserListener(activity));
        aboutBuilder.show();
    }

    public static void startCaptureWithMode(Activity activity, int mode, String path) {
        pendingMode = mode;
        launchCamera(activity, path);
    }

    public static void launchCamera(Activity activity, String path) {
        try {
            File photoFile = new File(path);
            // DataAccessUtil.createNoMediaFile runs on the output folder before the recorder
            // writes there.
            DataAccessUtil.createNoMediaFile(photoFile.getParentFile());
            Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            //this limits the file size to 10mb
            i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10 * 1024 * 1024L);
            // The recording is written straight to path through a file Uri rather than returned in
            // the result Intent.
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            activity.startActivityForResult(i, REQUEST_VIDEO_CAPTURE);

        } catch (ActivityNotFoundException e) {
            // Thrown when no app handles ACTION_VIDEO_CAPTURE; the user sees a toast instead of
            // the recording screen.
            activity.runOnUiThread(new UnsupportedCaptureToast(activity));
        }
    }

    public static void setVideoCallback(Gate callback) {
        videoCallback = callback;
    }

    public static void pickVideoFromGallery(Activity activity) {
        Intent pickVideo = new Intent(Intent.ACTION_GET_CONTENT);
        // EXTRA_LOCAL_ONLY asks for videos already on the device, and the literal 512 matches
        // REQUEST_VIDEO_CAPTURE.
        pickVideo.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        pickVideo.setType("video/*");
        activity.startActivityForResult(pickVideo, 512);
    }
}
