/*
 * Shows and edits the user's own profile: photo, display name, status message, masking id and
 * phone sync status. onCreate binds the views and calls initProfile, which fills them from
 * AppSettings, AccountStatus and the saved profile image. A photo change is a chain of activity
 * results. The camera (request 1) or gallery (request 3) gives a file that processPickedImage
 * rotates and recompresses into photoUri. CropLauncher or a crop intent follows, and the cropped
 * bitmap ends up in photoBitmap. Name and status edits come back from EditTextActivity as requests
 * 4 and 5. Each finished change goes through handlePhotoOption, which runs the matching runnable
 * when the network is connected and otherwise passes the option to refreshOption and shows an info
 * dialog.
 */
package com.rensario.encchat.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.encchat.analytics.AnalyticsTracker;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.SelectorAdapter;
import com.rensario.encchat.util.SelectorItem;
import com.rensario.ec.encchat.util.img.ImageReducer;
import com.rensario.ec.encchat.util.img.ImgViewZoom;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.locale.LocaleUpdater;
import com.rensario.encchat.chat.ContactSyncHelper;
import com.rensario.encchat.dialogs.PhotoChoiceDialog;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.soundcloud.android.crop.Crop;
import app.crop.CropLauncher;
import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ProfileRegistrationActivity extends com.actionbarsherlock.app.SherlockFragmentActivity implements View.OnClickListener {
    /**
     * The option, state, sync and result constants share small values: 1 is OPTION_VIEW_PHOTO,
     * STATE_PHONE, SYNC_PHOTO, STATE_MASKING and RESULT_OK. The switches below match on the value,
     * so a case labelled with one name also matches every other constant of the same value.
     */
    private static final int OPTION_VIEW_PHOTO = 1;
    private static final int OPTION_PICK_GALLERY = 2;
    private static final int OPTION_CAPTURE_CAMERA = 3;
    private static final int STATE_PHONE = 1;
    private static final int STATE_OPTION_TWO = 2;
    Context context;
    private static final int SYNC_PHOTO = 1;
    private static final int SYNC_DISPLAY_NAME = 2;
    private static final int SYNC_STATUS = 3;
    private static final int STATE_SYNC = 4;
    private static final int STATE_OTHER = 5;
    private static final int STATE_MASKING = 1;
    AppPreferences userSettings;
    /**
     * RESULT_OK here is 1 and serves as a request and option code. onActivityResult tests
     * resultCode against -1 (Activity.RESULT_OK) directly, not against this constant.
     */
    private static final int RESULT_CANCELLED = 0;
    private static final int RESULT_OK = 1;
    private static final int RESULT_NONE = 0;
    private final String logTag = "ProfileRegistrationActivity";
    private TextView syncStatusText;
    CircleImageView profileImageView;
    private TextView maskingIdText;
    private TextView displayNameText;
    private TextView statusMsgText;
    String displayName;
    String statusMessage;
    /**
     * Holds the latest cropped bitmap. While it is non-null, loadProfileImage hides the image
     * title and handlePhotoOption(1) passes it to setPhotoOnUi.
     */
    private Bitmap photoBitmap;
    /**
     * Carries the working image between steps: first the camera temp file or the picked URI, then
     * the recompressed copy written by processPickedImage, which the crop step reads.
     */
    Uri photoUri;
    /**
     * Rebuilt on each tap of the profile image, so it has three entries when a photo is saved and
     * two when none is.
     */
    ArrayList<String> photoOptions = new ArrayList<String>();
    AnalyticsTracker analytics;
    /**
     * Passed as MaxLength to EditTextActivity for the display name; MAX_STATUS_LENGTH does the
     * same for the status message.
     */
    private final int MAX_NAME_LENGTH = 20;
    private final int MAX_STATUS_LENGTH = 100;
    private ContactNameFormatter textFormatter;
    RelativeLayout profileImageLayout;
    TextView profileImageTitle;
    /**
     * apply() is called at the start of every onActivityResult, before any result is handled.
     */
    private LocaleUpdater imageHelper;

    // Reads the EXIF orientation of the image and returns it in degrees
    private int getExifRotation(Context context, Uri uri, String imagePath) {
        int degrees = 0;
        try {
            context.getContentResolver().notifyChange(uri, null);
            String absolutePath = new File(imagePath).getAbsolutePath();
            // EXIF orientation 3, 6 and 8 map to 180, 90 and 270 degrees. Value 1, any other
            // value, a missing tag (read as 1) and any exception all leave 0.
            switch (new ExifInterface(absolutePath).getAttributeInt("Orientation", 1)) {
                case 3:
                    degrees = 180;
                    break;
                case 6:
                    degrees = 90;
                    break;
                case 8:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
        return degrees;
    }

    // Largest power-of-two sample size that keeps the decoded image at least as large as requested
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int side = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (side > reqHeight || width > reqWidth) {
            int halfHeight = side / 2;
            // side holds the height until here, and half the width from here on.
            side = width / 2;
            // Both decoded sides therefore stay above the request. For a 4000x3000 image and a
            // 500x500 request, the halves are 1500 and 2000. The sample doubles to 2, then to 4,
            // and stops because 1500/4 = 375 is not above 500. It returns 4, so the decode is
            // 1000x750. An image within the request on both sides keeps 1.
            while (halfHeight / inSampleSize > reqHeight && side / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns a new rotated bitmap and recycles the input, so callers must use only the returned
     * bitmap afterwards; the filter flag smooths the rotated pixels.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
     * outHeight. calculateInSampleSize turns those into a power-of-two sample, and the second pass
     * decodes at that sample from the path DataAccessUtil resolves.
     */
    private Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) {
        String pathFromUri = DataAccessUtil.getInstance().getPathFromUri(this, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathFromUri, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathFromUri, options);
    }

    /**
     * Creates the package-named folder under external storage if needed and returns its image.tmp.
     * openCamera hands this file to the camera, and onActivityResult reopens it by the same path.
     */
    private File getTempImageFile(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!file.exists()) {
            file.mkdir();
        }
        return new File(file, "image.tmp");
    }

    /**
     * Reads the _data column of the first row for the URI; returns null when the query gives no
     * cursor.
     */
    private String getRealPathFromUri(Uri uri) {
        String path = null;
        String[] projection = new String[]{"_data"};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            path = cursor.getString(columnIndexOrThrow);
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes a reduced copy through ImageReducer and rotates it by the EXIF angle. It then writes
     * it as JPEG at quality 90 to imageFinal.tmp in the package folder, deleting any earlier copy
     * first. On an exception the unprocessed source path is returned instead of the output path.
     */
    private String compressAndSaveImage(File file, int rotation) {
        Bitmap decodeReduced = ImageReducer.decodeReduced(file, null);
        if (rotation != 0) {
            decodeReduced = rotateBitmap(decodeReduced, (float) rotation);
        }
        File outFile = new File(Environment.getExternalStorageDirectory(), getPackageName());
        if (!outFile.exists()) {
            outFile.mkdir();
        }
        outFile = new File(outFile, "imageFinal.tmp");
        if (outFile.exists()) {
            outFile.delete();
        }
        String path;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            if (decodeReduced != null) {
                decodeReduced.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            if (decodeReduced != null) {
                decodeReduced.recycle();
            }
            path = outFile.getPath();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
            path = file.getPath();
        }
        return path;
    }

    /**
     * Shows the crop output URI directly in the view; onActivityResult separately decodes the same
     * URI into photoBitmap.
     */
    private void setCroppedImage(Intent intent, ImageView imageView) {
        Uri output = Crop.getOutput(intent);
        imageView.setImageURI(output);
    }

    /**
     * Posts ProfileProgressRunnable with the bitmap to the UI thread, so this may be called from
     * any thread.
     */
    private void setPhotoOnUi(Bitmap bitmap) {
        runOnUiThread(new ProfileProgressRunnable(this, bitmap));
    }

    /**
     * The mode is a request code: 1 for the camera temp file, 3 for a gallery pick and 2 for a
     * plain file URI. Any other mode gives no source file. On success photoUri points at the
     * recompressed copy; an exception before that is logged and leaves photoUri unchanged.
     */
    private void processPickedImage(Uri uri, int mode) {
        try {
            int exifRotation;
            File file;
            if (mode == RESULT_OK) {
                file = new File(uri.getPath());
                exifRotation = getExifRotation(this, uri, uri.getPath());
            } else if (mode == OPTION_CAPTURE_CAMERA) {
                file = null;
                if (uri != null) {
                    // java.net.URI to File accepts only absolute file: URIs, so content URIs are
                    // resolved to their file path first; any other scheme throws into the catch below.
                    file = "content".equals(uri.getScheme()) ? new File(getRealPathFromUri(uri)) : new File(new URI(uri.toString()));
                    // The local uri becomes a file URI so getExifRotation reads the resolved path.
                    uri = Uri.fromFile(file);
                    exifRotation = getExifRotation(this, uri, uri.getPath());
                } else {
                    exifRotation = 0;
                }
            } else if (mode == OPTION_PICK_GALLERY) {
                file = new File(uri.getPath());
                exifRotation = getExifRotation(this, uri, uri.getPath());
            } else {
                file = null;
                exifRotation = 0;
            }
            photoUri = Uri.fromFile(new File(compressAndSaveImage(file, exifRotation)));
            // Only the camera temp file is deleted after recompression; gallery sources stay in
            // place.
            if (mode == RESULT_OK) {
                file.delete();
            }
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Rejects a null label and the exact label "Photos"; every other crop app is offered.
     */
    private boolean isCropAppAllowed(String label) {
        if (label == null || label.equals("Photos")) {
            return false;
        }
        return true;
    }

    private void showPreview(Uri uri) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Converts 250 density-independent pixels to a rounded-up pixel count used for both sides,
        // e.g. density 1.5 gives 375 and density 2.0 gives 500.
        int ceil = (int) Math.ceil(displayMetrics.density * 250.0f);
        profileImageView.setImageBitmap(decodeSampledBitmap(uri, ceil, ceil));
        profileImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only with a network connection. Option 1 shows photoBitmap through setPhotoOnUi when it
     * is set. Options 2 and 3 start ProfileNameChangeRunnable and ProfileStatusChangeRunnable on
     * new threads. Offline, the option goes to refreshOption and an info dialog asks for a
     * connection.
     */
    private void handlePhotoOption(int option) {
        if (Validator.isNetworkConnected(this.context)) {
            switch (option) {
                case RESULT_OK /*1*/:
                    if (this.photoBitmap != null) {
                        setPhotoOnUi(this.photoBitmap);
                    }
                    break;
                case OPTION_PICK_GALLERY /*2*/:
                    startGalleryUpload();
                    break;
                case OPTION_CAPTURE_CAMERA /*3*/:
                    startCameraUpload();
                    break;
                default:
                    return;
            }
        } else {
            refreshOption(option);
            Validator.showInfoDialog(this, R.string.require_internetconnection);
        }
    }

    /**
     * Posts DelayedStageRunnable on the UI thread only while the activity is alive, so nothing is
     * queued for a finished screen.
     */
    final void refreshOption(int option) {
        if (Validator.isActivityAlive(this)) {
            runOnUiThread(new DelayedStageRunnable(this, option));
        }
    }

    /**
     * Resets one item from stored values and redraws it. Option 1 reloads the saved profile image,
     * 2 takes the display name from AppSettings.getJid() and 3 takes the status from
     * AppSettings.getPassphrase(). Other values do nothing.
     */
    final void applyOptionResult(int option) {
        switch (option) {
            case RESULT_OK /*1*/:
                loadProfileImage();
                break;
            case OPTION_PICK_GALLERY /*2*/:
                this.displayName = AppSettings.getJid();
                updateDisplayName();
                break;
            case OPTION_CAPTURE_CAMERA /*3*/:
                this.statusMessage = AppSettings.getPassphrase();
                updateStatusMessage();
                break;
            default:
        }
    }

    /**
     * Must run after onCreate has bound the views, since it writes the masking id, name, status,
     * phone status and image into them.
     */
    private void initProfile() {
        String tempPassword;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.context = this;
        this.userSettings = AppPreferences.initInstance(this.context);
        // Each time the screen initialises, a new random code is generated and its MD5 hex is
        // stored through setJpwd.
        tempPassword = Integer.toString(AppUtils.randomCode());
        this.userSettings.setJpwd(AppUtils.md5Hex(tempPassword));
        this.textFormatter = new ContactNameFormatter(this.context);
        this.analytics = new AnalyticsTracker(this);
        this.analytics.trackScreen("User Profile");
        // Name and status start from AppSettings; later edits replace these fields in memory
        // before the update methods redraw them.
        this.displayName = AppSettings.getJid();
        this.statusMessage = AppSettings.getPassphrase();
        this.maskingIdText.setText(AccountStatus.loadFromPreferences(this.context).getMaskingId());
        updateDisplayName();
        updateStatusMessage();
        updatePhoneStatus();
        loadProfileImage();
    }

    /**
     * Offline, a null number or an empty number all show the "off" text. Otherwise the number
     * follows the label after a space, prefixed with "+".
     */
    private void updatePhoneStatus() {
        String verifiedMsisdn = new ContactSyncHelper(this.context).getVerifiedMsisdn();
        boolean isOffline = ActivationUtility.isOffline();
        if (isOffline || verifiedMsisdn == null) {
            this.syncStatusText.setText(R.string.contact_sync_contacts_status_off);
        } else if (verifiedMsisdn.length() > 0) {
            this.syncStatusText.setText(new StringBuilder(getResources().getString(R.string.ok_text_mobile_number)).append(" +").append(verifiedMsisdn));
        } else {
            this.syncStatusText.setText(R.string.contact_sync_contacts_status_off);
        }
    }

    private void loadProfileImage() {
        // The saved profile photo is read from this fixed path; onClick checks the same path to
        // decide whether to offer viewing it.
        String imageUri = "file://" + Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "profile/profile.jpeg";
        // A missing URI and a failed load both fall back to the default empty drawable; loaded
        // images are cached in memory and on disk.
        DisplayImageOptions d = new Builder().showImageForEmptyUri(R.drawable.myprofile_addphoto_default_empty).showImageOnFail(R.drawable.myprofile_addphoto_default_empty).cacheInMemory(true).cacheOnDisk(true).build();
        if (this.photoBitmap != null) {
            // INVISIBLE hides the hint but keeps its layout space.
            this.profileImageTitle.setVisibility(View.INVISIBLE);
        } else {
            this.profileImageTitle.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(imageUri, this.profileImageView, d, new ProfileImageLoadListener(this));
    }

    /**
     * Runs ProfileNameChangeRunnable on a new thread; handlePhotoOption(2) reaches it after a
     * display-name edit.
     */
    private void startGalleryUpload() {
        new Thread(new ProfileNameChangeRunnable(this)).start();
    }

    /**
     * Runs ProfileStatusChangeRunnable on a new thread; handlePhotoOption(3) reaches it after a
     * status edit.
     */
    private void startCameraUpload() {
        new Thread(new ProfileStatusChangeRunnable(this)).start();
    }

    // Offers the installed crop apps, or shows the uncropped photo when none is available
    private void startCropIntent() {
        ArrayList<SelectorItem> arrayList = new ArrayList<SelectorItem>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        // With no context or package manager, nothing happens, not even the fallback.
        if (!(this.context == null || this.context.getPackageManager() == null)) {
            List<ResolveInfo> queryIntentActivities = this.context.getPackageManager().queryIntentActivities(intent, 0);
            if (queryIntentActivities.size() == 0) {
                fallbackWithoutCrop();
            } else {
                // The extras ask for a 200x200, 1:1, scaled result returned inline, which is why
                // request 2 in onActivityResult reads the bitmap from the "data" extra.
                intent.setData(this.photoUri);
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                // Each allowed app gets its own copy of the intent pinned to its component, so all
                // share the extras but each targets one app.
                for (ResolveInfo resolveInfo : queryIntentActivities) {
                    SelectorItem selectorItem = new SelectorItem();
                    selectorItem.label = this.context.getPackageManager().getApplicationLabel(resolveInfo.activityInfo.applicationInfo);
                    if (isCropAppAllowed(selectorItem.label.toString())) {
                        selectorItem.icon = this.context.getPackageManager().getApplicationIcon(resolveInfo.activityInfo.applicationInfo);
                        selectorItem.intent = new Intent(intent);
                        selectorItem.intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                        arrayList.add(selectorItem);
                    }
                }
                // After filtering: no apps shows the uncropped preview, one app is launched at
                // once with request code 2, and several are offered in a chooser whose click
                // listener receives the same list.
                if (arrayList.size() == 0) {
                    fallbackWithoutCrop();
                } else if (arrayList.size() == 1) {
                    startActivityForResult(arrayList.get(0).intent, OPTION_PICK_GALLERY);
                } else {
                    SelectorAdapter selectorAdapter = new SelectorAdapter(this.context, arrayList);
                    StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(this.context);
                    statusDialogBuilder.setTitle(R.string.ok_choose_crop_apps);
                    statusDialogBuilder.setAdapter(selectorAdapter, new ProfileChoiceClickListener(this, arrayList));
                    statusDialogBuilder.setOnCancelListener(new ProfileCancelListener(this));
                    statusDialogBuilder.show();
                }
            }
        }
    }

    /**
     * Shows photoUri at preview size and reports that no crop app was found; photoBitmap is left
     * as it is.
     */
    private void fallbackWithoutCrop() {
        showPreview(this.photoUri);
        Toast.makeText(this.context, R.string.ok_cannot_find_image_crop_app, Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty name shows the formatted placeholder string instead; updateStatusMessage below does
     * the same for the status.
     */
    private void updateDisplayName() {
        CharSequence format;
        if (this.displayName.isEmpty()) {
            format = this.textFormatter.format(getString(R.string.optional));
        } else {
            format = this.textFormatter.format(this.displayName);
        }
        this.displayNameText.setText(format);
    }

    private void updateStatusMessage() {
        CharSequence format;
        if (this.statusMessage.isEmpty()) {
            format = this.textFormatter.format(getString(R.string.side_menu_profile_status));
        } else {
            format = this.textFormatter.format(this.statusMessage);
        }
        this.statusMsgText.setText(format);
    }

    /**
     * Uses request code 3 (OPTION_CAPTURE_CAMERA), which onActivityResult handles as a gallery
     * pick; OfflineManager.setLongDelay is called before the picker opens.
     */
    public void openGallery() {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        OfflineManager.setLongDelay();
        startActivityForResult(intent, OPTION_CAPTURE_CAMERA);
    }

    /**
     * Uses request code 1 and points the camera's output at the temp file, so the result handler
     * reads the photo from that file rather than from the returned intent.
     */
    public void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(getTempImageFile(this)));
        startActivityForResult(intent, RESULT_OK);
    }

    public void openImageViewer() {
        // Opens the zoom viewer with fileType 11 through startActivity, so no result comes back.
        Intent intent = new Intent(this, ImgViewZoom.class);
        intent.putExtra("fileType", 11);
        startActivity(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        this.imageHelper.apply();
        AppLogger.logDebug(this.logTag, "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + intent);
        // Cancelled or failed results are ignored entirely; only -1 proceeds.
        if (resultCode == -1) {
            switch (requestCode) {
                case RESULT_OK /*1*/:
                    // The photo is read back from the temp file path and recompressed, and the new
                    // photoUri goes to CropLauncher. processPickedImage must run first so the crop
                    // step sees the rotated copy.
                    this.photoUri = Uri.fromFile(getTempImageFile(this));
                    processPickedImage(this.photoUri, 1);
                    new CropLauncher(this.photoUri, this);
                    break;
                case OPTION_PICK_GALLERY /*2*/:
                    // Request 2 is the crop-intent result, whose bitmap arrives in the "data"
                    // extra; without extras nothing changes.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        this.photoBitmap = (Bitmap) extras.getParcelable("data");
                        this.profileImageView.setImageBitmap(this.photoBitmap);
                        this.profileImageView.setVisibility(View.VISIBLE);
                        handlePhotoOption(RESULT_OK);
                    }
                    break;
                case OPTION_CAPTURE_CAMERA /*3*/:
                    // For a gallery pick the returned URI is recompressed and then cropped, as for
                    // the camera; a null URI skips both steps.
                    this.photoUri = intent.getData();
                    if (this.photoUri != null) {
                        processPickedImage(this.photoUri, OPTION_CAPTURE_CAMERA);
                        new CropLauncher(this.photoUri, this);
                    }
                    break;
                case Crop.REQUEST_CROP /*6709*/:
                    try {
                        // Decodes the crop output into photoBitmap, shows it and sends option 1.
                        // An IOException skips the display and the option and only prints the
                        // stack trace.
                        this.photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(intent));
                        setCroppedImage(intent, this.profileImageView);
                        handlePhotoOption(RESULT_OK);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Runs of whitespace collapse to one space and the ends are trimmed, e.g. "
                    // my   name " becomes "my name". Option 2 then runs ProfileNameChangeRunnable
                    // when online.
                    this.displayName = intent.getExtras().getString("Text").replaceAll("\\s+", " ").trim();
                    updateDisplayName();
                    handlePhotoOption(OPTION_PICK_GALLERY);
                    break;
                case 5:
                    // Same cleanup for the status text, followed by option 3.
                    this.statusMessage = intent.getExtras().getString("Text").replaceAll("\\s+", " ").trim();
                    updateStatusMessage();
                    handlePhotoOption(OPTION_CAPTURE_CAMERA);
                    break;
                default:
            }
        }
    }

    public void onClick(View v) {
    	switch (v.getId()) {
        	case R.id.profile_image_view:
				// Looking the dialog up by its tag stops a second tap from opening another copy
				// while one is shown.
				PhotoChoiceDialog photoChoiceDialog = (PhotoChoiceDialog) getSupportFragmentManager().findFragmentByTag("PhotoSelectionDialog");
        		if (photoChoiceDialog == null) {
        			photoOptions.clear();
        			// With a saved photo the list has three entries, starting with view. Without
        			// one, the view entry is left out and the other two move up one place.
        			File file = new File(URI.create("file://" + Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "profile/profile.jpeg"));
        			if (file.exists()) {
        	            photoOptions.add(0, getResources().getString(R.string.ok_text_view_photo));
					    photoOptions.add(1, getResources().getString(R.string.ok_text_choose_photo_from_gallery));
					    photoOptions.add(2, getResources().getString(R.string.ok_text_capture_by_camera));
					}
					else {
						photoOptions.add(0, getResources().getString(R.string.ok_text_choose_photo_from_gallery));
					    photoOptions.add(1, getResources().getString(R.string.ok_text_capture_by_camera));
					}
        			photoChoiceDialog = PhotoChoiceDialog.newInstance(getResources().getString(R.string.ok_text_choose_photos), photoOptions);
			        photoChoiceDialog.show(getSupportFragmentManager(), "PhotoSelectionDialog");
        		}
        		
        		break;
			case R.id.rlMaskingId:
			case R.id.btMaskingId:
			    new MaskingIdCopyHelper(this).showCopyMaskingIdDialog(this.maskingIdText);
			    return;
			case R.id.rlDisplayName:
			case R.id.btDisplayName:
			// intentTwo and bundleTwo are declared in this case but stay in scope for the status
			// case below, which assigns both again before use.
			Intent intentTwo;
			Bundle bundleTwo;
    			bundleTwo = new Bundle();
    			bundleTwo.putString("Text", this.displayName);
                bundleTwo.putString("Title", getString(R.string.contact_text_display_name_content));
                bundleTwo.putInt("MaxLength", MAX_NAME_LENGTH);
                intentTwo = new Intent(this.context, EditTextActivity.class);
                intentTwo.putExtras(bundleTwo);
                // Request 4 returns the edited display name; the status editor below uses request
                // 5 and the 100-character limit.
                startActivityForResult(intentTwo, 4);
				break;
			case R.id.rlStatusMsg:
			case R.id.btStatusMsg:
				bundleTwo = new Bundle();
    			bundleTwo.putString("Text", this.statusMessage);
                bundleTwo.putString("Title", getString(R.string.contact_text_what_up_content));
                bundleTwo.putInt("MaxLength", MAX_STATUS_LENGTH);
                intentTwo = new Intent(this.context, EditTextActivity.class);
                intentTwo.putExtras(bundleTwo);
                startActivityForResult(intentTwo, 5);
				break;

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AppUtils.enableSecureWindow(this);
        // imageHelper must exist before any result arrives, since onActivityResult calls it first.
        imageHelper = new LocaleUpdater(getApplicationContext());

        setContentView(R.layout.layout_profile_user);
        profileImageLayout = (RelativeLayout) findViewById(R.id.profile_image_layout);
        profileImageView = (CircleImageView) findViewById(R.id.profile_image_view);
        syncStatusText = (TextView) findViewById(R.id.textview_sync_contacts_status);
        maskingIdText = (TextView) findViewById(R.id.tvMaskingId);
        displayNameText = (TextView) findViewById(R.id.tvDisplayName);
        statusMsgText = (TextView) findViewById(R.id.tvStatusMsg);
        profileImageTitle = (TextView) findViewById(R.id.profile_image_title);
        
        RelativeLayout rlMaskingId = (RelativeLayout) findViewById(R.id.rlMaskingId);
        RelativeLayout rlDisplayName = (RelativeLayout) findViewById(R.id.rlDisplayName);
        RelativeLayout rlStatusMsg = (RelativeLayout) findViewById(R.id.rlStatusMsg);
        
        Button btMaskingId = (Button) findViewById(R.id.btMaskingId);
        Button btDisplayName = (Button) findViewById(R.id.btDisplayName);
        Button btStatusMsg = (Button) findViewById(R.id.btStatusMsg);
        
        rlMaskingId.setOnClickListener(this);
        rlDisplayName.setOnClickListener(this);
        rlStatusMsg.setOnClickListener(this);
        btMaskingId.setOnClickListener(this);
        btDisplayName.setOnClickListener(this);
        btStatusMsg.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        
        // initProfile runs last because it writes into the views bound above.
        initProfile();
    } 

    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the close item; onMenuItemSelected finishes the activity on it.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.close)).setShowAsAction(6);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Item 1, the close item, and 16908332 both finish the activity; other items go to the
     * superclass.
     */
    public boolean onMenuItemSelected(int i, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case RESULT_OK /*1*/:
            case 16908332:
                finish();
                return true;
            default:
                return super.onMenuItemSelected(i, menuItem);
        }
    }

    /**
     * onActivityEnd here pairs with onActivityStart in onResume, and the phone status is refreshed
     * on both transitions.
     */
    protected void onPause() {
        super.onPause();
        OfflineManager.getInstance(this).onActivityEnd();
        updatePhoneStatus();
    }

    protected void onResume() {
        super.onResume();
        OfflineManager.getInstance(this).onActivityStart();
        updatePhoneStatus();
    }
}
