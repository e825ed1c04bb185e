/*
 * Picks an image for an ImageItem from the camera or from a gallery chooser, then decodes it
 * downsampled and upright. selectImage(701 or 702) launches the external activity, and the host
 * activity must pass its onActivityResult call through to this class, which maps the request code
 * to nextAction. The shared imageUri field carries the target across that round trip: a cache-file
 * URI for the camera, or the returned content URI for the gallery. nextAction reads the file,
 * decodes it with ImageReducer.decodeReduced, rotates it by its EXIF orientation and hands it to
 * item.setBitmap; failures go to item.onError.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;
import com.rensario.encchat.util.SelectorAdapter;
import com.rensario.encchat.util.SelectorItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageSelector {


    /**
     * onActivityResult matches on these request codes, so they must not clash with codes the host
     * activity uses for its own startActivityForResult calls.
     */
    public static final int REQUEST_CAMERA = 610;
    public static final int REQUEST_GALLERY = 611;
    public static final int REQUEST_CROP = 612;
    /**
     * These are internal modes for nextAction. selectImage takes 701 or 702 instead and maps them
     * to MODE_CAMERA or MODE_LIBRARY.
     */
    public static final int MODE_CROP = 1;
    public static final int MODE_FILE_PATH = 2;
    public static final int MODE_CAMERA = 3;
    public static final int MODE_LIBRARY = 4;
    /**
     * Launches every intent and receives the results; the crop and cancel listeners in this
     * package also read it.
     */
    Activity activity;

    private String[] pendingItems = null;
    private int popupMode = 0;
    /**
     * Set by launchCamera before the capture and by onActivityResult for gallery picks. nextAction
     * and launchCropApp read it, and CaptureCancelListener deletes its content and clears it.
     */
    public Uri imageUri = null;

    public ImageSelector(final Activity a) {
        this.activity = a;
    }

    /**
     * Maps the EXIF orientation tag of the file at path to the degrees to rotate: 0, 90, 180 or
     * 270. Mirrored or unknown tags, and any read error, give 0. uri is used only to notify
     * content observers; the tag is read from path.
     */
    public static int getCameraOrientation(final Context context, final Uri uri, final String path) {

        int orientation_result = 0;

        try {

            context.getContentResolver().notifyChange(uri, null);

            final File imageFile = new File(path);

            final ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            AppLogger.logInfo("imgSelectorUtil", "getCameraPhotoOrientation:orientation:" + orientation);

            // For example, tag ROTATE_90 returns 90, which nextAction passes to rotateBitmap to
            // stand the picture upright.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation_result = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation_result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation_result = 90;
                    break;
            }

        } catch (final Exception e) {
            AppLogger.logError("ImgSelectorUtil", "getCameraPhotoOrientation:e:" + e);
        }

        return orientation_result;
    }


    /**
     * Returns a new bitmap turned by degree, with filtering on. A 90 or 270 turn swaps the sides,
     * so 4000x3000 becomes 3000x4000. src is not recycled here, and callers skip degree 0.
     */
    public static Bitmap rotateBitmap(final Bitmap src, final float degree) {

        // create new matrix object
        final Matrix matrix = new Matrix();

        // setup rotation degree
        matrix.postRotate(degree);

        final Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        return bmp;
    }


    private void reset() {
    }

    /**
     * Loads the image that imageUri names into item. Camera and file-path modes read imageUri's
     * own path; library mode first resolves the content URI to a file path. Each branch reports
     * failure through item.onError with its own fixed message.
     */
    private void nextAction(final int mode, final ImageItem item) {

        AppLogger.logInfo("imgSelectorUtil", "nextAction:" + imageUri + ":" + mode + ":" + item);

        switch (mode) {
            // MODE_CROP only starts a crop activity for imageUri; nothing is loaded into item
            // here.
            case MODE_CROP: {
                launchCropApp();
                break;
            }
            // MODE_FILE_PATH has no body of its own and falls through to the camera branch.
            case MODE_FILE_PATH:

            case MODE_CAMERA: {

                AppLogger.logInfo("imgSelectorUtil", "nextActionCC:");

                // For the camera, imageUri is the file URI built in launchCamera, so getPath() is
                // the cache file's path.
                final String path = imageUri.getPath();

                Bitmap bitmap = null;

                AppLogger.logInfo("imgSelectorUtil", "nextActionCC1:" + path);
                InputStream in = null;
                try {
                    final File f = new File(path);

                    AppLogger.logInfo("imgSelectorUtil", "nextActionCC2:" + f);

                    in = new FileInputStream(f);

                    // decodeReduced already returns null on Exception or OutOfMemoryError; this
                    // catch keeps any other Throwable from skipping the close below.
                    try {
                        AppLogger.logInfo("imgSelectorUtil", "nextActionCC2a");

                        bitmap = ImageReducer.decodeReduced(f, in);

                    } catch (final Throwable t) {
                        AppLogger.logInfo("imgSelectorUtil", "Throwable:t:" + t);
                        t.printStackTrace();
                    }

                    AppLogger.logInfo("imgSelectorUtil", "nextActionCC2b:" + bitmap);

                    if (in != null) {
                        try {
                            in.close();
                        } catch (final IOException ex) {
                        }
                    }

                    AppLogger.logInfo("imgSelectorUtil", "nextActionCC2c");

                    try {
                        AppLogger.logInfo("imgSelectorUtil", "nextActionCC3");

                        // Orientation is read from the path after the stream is closed. If the
                        // bitmap is null and the orientation is nonzero, rotateBitmap throws and
                        // the catch reports 1202; with orientation 0, the null bitmap goes to
                        // setBitmap as it is.
                        final int orientation = getCameraOrientation(activity, imageUri, imageUri.getPath());

                        AppLogger.logInfo("imgSelectorUtil", "nextActionCC4");

                        if (orientation != 0) {
                            bitmap = rotateBitmap(bitmap, orientation);
                        }

                        AppLogger.logInfo("imgSelectorUtil", "nextActionCC5");

                        item.setBitmap(bitmap);

                        AppLogger.logInfo("imgSelectorUtil", "nextActionCC6");

                    } catch (final Exception e) {
                        AppLogger.logError("ImgSelectortil", "nextAction:fileNotFound:e:" + e);
                        // in was usually closed already above; closing a FileInputStream a second
                        // time has no effect.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (final IOException ex) {
                            }
                        }
                        if (item != null) {
                            item.onError(0, "Unexpected Result 1202");
                        }
                    }

                } catch (final Exception e) {
                    // Reached when the file cannot be opened, for example when the capture was
                    // never written.
                    AppLogger.logError("ImgSelectortil", "nextAction:fileNotFound:e:" + e);
                    if (in != null) {
                        try {
                            in.close();
                        } catch (final IOException ex) {
                        }
                    }
                    if (item != null) {
                        item.onError(0, "Unexpected Result 1202");
                    }
                }


                // The capture file is deleted on a separate thread once decoding is over, on error
                // paths as well. In MODE_FILE_PATH this deletes whatever file imageUri names.
                new Thread(new TempFileDeleter(this, path)).start();
                break;
            }
            // The picked file stays where it is; only its decoded copy goes to item.
            case MODE_LIBRARY: {

                final String selectedImagePath = DataAccessUtil.getInstance().getPathFromUri(activity, imageUri);

                AppLogger.logInfo("imgSelectorUtil", "nextActionAA:mode_normal_library:" + selectedImagePath);
                // Read before the stream is opened; a failure here gives orientation 0 rather than
                // an error.
                final int orientation = getCameraOrientation(activity, imageUri, selectedImagePath);
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    final File f = new File(selectedImagePath);

                    AppLogger.logInfo("imgSelectorUtil", "nextActionAA1:" + f);

                    in = new FileInputStream(f);

                    AppLogger.logInfo("imgSelectorUtil", "nextActionAA2:" + in);

                    bitmap = ImageReducer.decodeReduced(f, in);

                    AppLogger.logInfo("imgSelectorUtil", "nextActionAA3:" + bitmap);

                    if (in != null) {
                        try {
                            in.close();
                        } catch (final IOException ex) {
                        }
                    }

                    AppLogger.logInfo("imgSelectorUtil", "nextActionAA4:" + bitmap);
                    if (orientation != 0) {
                        bitmap = rotateBitmap(bitmap, orientation);
                    }

                    AppLogger.logInfo("imgSelectorUtil", "nextActionAA5:" + bitmap);
                    item.setBitmap(bitmap);

                    AppLogger.logInfo("imgSelectorUtil", "nextActionAA6");

                } catch (final Exception e) {
                    AppLogger.logError("ImgSelectorUtil", "nextAction:libmode:e:" + e);
                    if (in != null) {
                        try {
                            in.close();
                        } catch (final IOException ex) {
                        }
                    }
                    if (item != null) {
                        item.onError(0, "Unexpected Result 1203");
                    }
                }
                break;
            }
            default: {
                AppLogger.logError("ImgSelectorUtil", "nextAction:mode:" + mode + ":" + item);
                if (item != null) {
                    item.onError(0, "Unexpected Result 1201");
                }
                break;
            }
        }

    }

    /**
     * Sets imageUri before launching, so the REQUEST_CAMERA result can be decoded from the cache
     * file. new File does not create the file; the camera app writes it.
     */
    private void launchCamera() {

        AppLogger.logInfo("ImgSelectorUtil", "selectFromCamera");
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond timestamp keeps repeated captures from sharing a name. The file sits in
        // the app's cache and is deleted after decoding; the camera gets it through the app's
        // FileProvider, while imageUri keeps the file URI that the result is read from.
        final File file = new File(activity.getCacheDir(), "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageUri = Uri.fromFile(file);
        // The authority must match a FileProvider declared with the cache directory among its
        // paths, or getUriForFile throws IllegalArgumentException.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        AppLogger.logInfo("ImgSelectorUtil", "selectFromCamera:mImageCaptureUri:" + imageUri);

        try {
            // The result is read from imageUri's file, not from the returned data, whatever this
            // extra makes the camera put there.
            cameraIntent.putExtra("return-data", true);

            activity.startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } catch (final ActivityNotFoundException e) {
            AppLogger.logError("ImgSelectorUtil", "E0:" + e);
        }

    }

    private void launchGallery() {
        AppLogger.logInfo("ImgSelectorUtil", "selectFromGallery");
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(galleryIntent, KryptoApplication.getInstance().getResources().getString(R.string.Complete_action_using)), REQUEST_GALLERY);

    }

    private void launchCropApp() {

        final ArrayList<SelectorItem> cropOptions = new ArrayList<SelectorItem>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        final List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);

        final int size = list.size();
        if (size == 0) {

            Toast.makeText(activity,
                    KryptoApplication.getInstance().getResources().getString(R.string.ok_cannot_find_image_crop_app), Toast.LENGTH_SHORT).show();

        } else {
            // The extras ask for a 200x200 crop at a 1:1 aspect ratio, returned in the result
            // data.
            intent.setData(imageUri);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            if (size == 1) {
                // A copy pinned to the one resolved component, so no system chooser appears.
                final Intent i = new Intent(intent);
                final ResolveInfo res = list.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                activity.startActivityForResult(i, REQUEST_CROP);
            } else {
                for (final ResolveInfo res : list) {
                    final SelectorItem item = new SelectorItem();
                    item.label = activity.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    item.icon = activity.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    // Each entry gets its own copy of the intent; setComponent on one shared
                    // intent would leave every entry pointing at the last app.
                    item.intent = new Intent(intent);
                    item.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    cropOptions.add(item);
                }


                final SelectorAdapter adapter = new SelectorAdapter(activity.getApplicationContext(), cropOptions);

                final StatusDialogBuilder builder = new StatusDialogBuilder(activity);
                builder.setTitle(activity.getResources().getString(R.string.dialog_choooseCropApp));
                builder.setAdapter(adapter, new CropAppClickListener(this, cropOptions));
                builder.setOnCancelListener(new CaptureCancelListener(this));
                builder.show();
            }
        }
    }


    /**
     * Only 701 (camera) and 702 (gallery) launch anything; any other value, including the MODE_
     * constants, does nothing. popupMode first takes the raw argument and is then replaced by the
     * matching mode.
     */
    public void selectImage(final int mode) {

        AppLogger.logInfo("ImgSelectorUtil", "popupSelectImg:" + mode);
        this.popupMode = mode;

        reset();

        switch (mode) {
            case 701: {
                this.popupMode = MODE_CAMERA;
                launchCamera();
                break;
            }
            case 702: {
                this.popupMode = MODE_LIBRARY;
                launchGallery();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Call this from the host's onActivityResult with the ImageItem that should receive the
     * picture. A result other than RESULT_OK returns without any callback, and any request code
     * not matched below reports an error to imageItem.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, ImageItem imageItem) {

        AppLogger.logInfo("ImgSelectorUtil", "onActivityResult:" + requestCode + ":" + resultCode + ":" + imageUri + ":" + Activity.RESULT_OK + ":" + data);

        try {
            if (resultCode != Activity.RESULT_OK) {
                AppLogger.logInfo("ImgSelectorUtil", "xxxxxxxxxxxxxxxxxxxxx");
                return;
            }

            AppLogger.logInfo("ImgSelectorUtil", "resultCode:" + resultCode);

            switch (requestCode) {
                case REQUEST_CAMERA: {
                    nextAction(MODE_CAMERA, imageItem);
                    break;
                }
                case REQUEST_GALLERY: {

                    // Overwrites imageUri, so a camera URI left from an earlier launch is dropped
                    // here.
                    imageUri = data.getData();

                    try {

                        // A null URI ends the call without any callback.
                        if (imageUri != null) {

                            final String selectedImagePath = DataAccessUtil.getInstance().getPathFromUri(activity, imageUri);
                            final File f = new File(selectedImagePath);
                            long fileSize = f.length();
                            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes; a larger file
                            // reports onError with an empty message and is not decoded. A path
                            // that names no file reads as length 0 and passes.
                            long MAXSIZE = 1024 * 1024 * 5;

                            if (fileSize > MAXSIZE) {
                                if (imageItem != null) {
                                    imageItem.onError(0, "");
                                }
                            } else {
                                nextAction(MODE_LIBRARY, imageItem);
                            }
                        }

                    } catch (final Exception e) {
                        AppLogger.logError("ImgSelectorUtil", "file not found");
                        imageItem.onError(0, "");

                    }

                    break;
                }
                default:
                    if (imageItem != null) {
                        imageItem.onError(0, "Unexpected Result 1204");
                    }
                    break;
            }

        } catch (final Exception e) {
            AppLogger.logError("ImgSelectorUtil", "onActivityResult:e:" + e);
            if (imageItem != null) {
                imageItem.onError(0, "Unexpected Result 1204");
            }
        }
    }
}
