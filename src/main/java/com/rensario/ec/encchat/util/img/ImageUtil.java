/*
 * Drives choosing and sending a photo: it builds the take/choose/view photo dialog, routes
 * activity results for camera, gallery and crop requests either to ImageSelectorUtil with an
 * ImgSaveCallback or to a background ImgResultThread, and decodes down-sampled, rotated bitmaps.
 * prepareDataForUpload writes a picked bitmap through DataAccessUtil with a fresh AES key, saves a
 * JPEG thumbnail bounded to 500 pixels, registers the file with DbFacade and reports back through
 * onFilesSelected or onFailed. Both hooks are empty here and take effect only when a subclass
 * overrides them.
 */
package com.rensario.ec.encchat.util.img;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Closeable;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ImageUtil  {


    public void onFilesSelected(String[] paths) {
    }

    public void onFailed(String error) {
    }

    protected int mode;
    Bitmap bitmap;
    public boolean enabled = true;

    public ImageUtil(int mode) {
        this.mode = mode;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads only the bounds first, then decodes with a sample size. Example: 1200x900 gives scale
     * 4, since halving at scale 2 still leaves 300x225 (both at least 150) but at scale 4 gives
     * 150x112. A 5000x5000 image would reach 32 and is capped to 10. A missing file returns null.
     */
    Bitmap decodeSampledBitmap(Activity context, File imgFile) {

        FileInputStream fis = null;
        Bitmap bitmap = null;

        try {
            // Decode image size only
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream ins = new FileInputStream(imgFile);
            try {
                BitmapFactory.decodeStream(ins, null, options);
            } finally {
                closeQuietly(ins);
            }

            int IMAGE_MAX_SIZE = 150;
            int scale = 1;

            while ((options.outWidth / scale / 2 >= IMAGE_MAX_SIZE)
                    && (options.outHeight / scale / 2 >= IMAGE_MAX_SIZE)) {
                scale *= 2;
            }

            int MAX_PRELOAD_SIZE = 10;

            if (scale > MAX_PRELOAD_SIZE) {
                scale = MAX_PRELOAD_SIZE;
            }

            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;

            Uri imageUri = Uri.fromFile(imgFile);

            // Rotation is read from the file and applied after decoding, so a non-zero orientation
            // replaces the bitmap with a rotated one.
            int orientation = ImageSelector
                    .getCameraOrientation(context, imageUri,
                            imgFile.getPath());

            fis = new FileInputStream(imgFile);
            bitmap = BitmapFactory.decodeStream(fis, null, sampleOptions);

            if (orientation != 0) {
                bitmap = ImageSelector.rotateBitmap(bitmap, orientation);

            }
        } catch (FileNotFoundException e) {

        } finally {
            closeQuietly(fis);
        }

        return bitmap;
    }

    /**
     * Shows the dialog with the view-photo option hidden; take-photo and choose-photo each get
     * their own listener holding the dialog.
     */
    public static void showPhotoDialog(Activity activity) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_dialog_item1);
        dialog.setTitle(null);
        FrameLayout viewPhoto = (FrameLayout) dialog
                .findViewById(R.id.viewPhoto);
        if (viewPhoto != null)
            viewPhoto.setVisibility(View.GONE);

        View takePhoto = dialog.findViewById(R.id.takePhoto);
        takePhoto.setOnClickListener(new TakePhotoClickListener(activity, dialog));

        View choosePhoto = dialog.findViewById(R.id.choosePhoto);
        choosePhoto.setOnClickListener(new ImgPickerOptionListener(activity,
                dialog));
        dialog.show();
    }

    public static void launchPicker(Activity activity, int mode) {


        new ImageSelectorUtil().selectImageSource(activity, mode);


    }

    /**
     * hideView decides whether the view-photo row is shown; when shown, tapping it opens the image
     * for the given jid.
     */
    public static void showPhotoDialogWithView(Activity mContext,
                                               String jid, boolean hideView) {

        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_dialog_item1);
        dialog.setTitle(null);
        FrameLayout viewPhoto = (FrameLayout) dialog
                .findViewById(R.id.viewPhoto);
        if (viewPhoto != null) {
            if (hideView) {
                viewPhoto.setVisibility(View.GONE);
            } else {
                viewPhoto.setVisibility(View.VISIBLE);
                viewPhoto.setOnClickListener(new ImgZoomOpenListener(mContext,
                        jid, dialog));
            }
        }
        View takePhoto = dialog.findViewById(R.id.takePhoto);
        takePhoto.setOnClickListener(new ImgCameraOptionListener(mContext,
                dialog));

        View choosePhoto = dialog.findViewById(R.id.choosePhoto);
        choosePhoto.setOnClickListener(new ImgGalleryOptionListener(
                mContext,
                dialog));
        View viewPhotoOption = dialog.findViewById(R.id.viewPhoto);

        // A view holds only one click listener, so this replaces the ImgZoomOpenListener set above
        // and is the one that runs when the view-photo row is tapped.
        viewPhotoOption.setOnClickListener(new ImgZoomOpenWithLogListener(
                mContext, jid, dialog));

        dialog.show();
    }

    /**
     * Wraps the activity and jid in an ImgSaveCallback and lets ImageSelectorUtil process the
     * result with it.
     */
    final void handleCloseCamera(Activity mContext, int requestCode,
                                 int resultCode, Intent data, final String jid) {
        ImgSaveCallback mediaItem = new ImgSaveCallback(this,
                mContext, jid);
        new ImageSelectorUtil().onActivityResult(mContext, requestCode,
                resultCode, data, mediaItem);

    }

    /**
     * Processes the result on a new ImgResultThread instead of the calling thread.
     */
    private void handleCust(Activity activity, int requestCode,
                            int resultCode, Intent data, final String jid) {
        new ImgResultThread(this, requestCode, activity,
                data, resultCode, jid).start();

    }

    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data, final String jid) {
        // Camera-crop, crop, gallery-crop and Crop results always go to ImageSelectorUtil. Camera
        // and gallery results are handled on a new thread, and only on RESULT_OK. Other codes are
        // ignored.
        switch (requestCode) {
            case ImageSelectorUtil.REQUEST_CAMERA_CROP:
                handleCloseCamera(activity, requestCode, resultCode, data,
                        jid);
                break;
            case ImageSelectorUtil.REQUEST_CROP:
                AppLogger.logInfo("ImgUtil", "xxxxxxxxxxxxxxxxxxxx");
                handleCloseCamera(activity, requestCode, resultCode, data,
                        jid);
                break;


            case ImageSelectorUtil.REQUEST_CAMERA:
            case ImageSelectorUtil.REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK)
                    handleCust(activity, requestCode, resultCode, data, jid);
                break;
            case ImageSelectorUtil.REQUEST_GALLERY_CROP:
                handleCloseCamera(activity, requestCode, resultCode, data,
                        jid);
                break;
            case Crop.REQUEST_CROP:
                handleCloseCamera(activity, requestCode, resultCode, data,
                        jid);
                break;

        }
    }


    /**
     * A null bitmap reports failure at once. Both the given bitmap and the resized copy are
     * recycled at the end, so callers must not use the bitmap after this returns.
     */
    public void prepareDataForUpload(Activity activity, Bitmap bitmap,
                                     String receiver) {
        AppLogger.logInfo("ImgSendToFriendHelper", "prepareDataForUpload:" + bitmap);
        if (null == bitmap) {
            onFailed(activity.getString(R.string.error_filenotfound));
            return;
        }

        String newName;
        {

            // send_enc comes from DbFacade.isMuted for the receiver; it decides whether the photo
            // is written with the key and whether the key is passed to storeEncryptedFile.
            boolean send_enc = DbFacade.isMuted(activity, receiver);
            // The time-based name is used for the main photo, the thumbnail file and both name
            // arguments of storeEncryptedFile.
            newName = "IMG_" + System.currentTimeMillis();
            AppLogger.logInfo("ImgSendToFriendHelper", "refId11:" + newName
                    + ":" + newName);

            AesKey key = CryptoUtils.generateAesKey();
            if (DataAccessUtil.getInstance().writeCommonPhoto(
                    activity, bitmap, newName, send_enc, key)) {
                AppLogger.logInfo("ImgSendToFriendHelper", "photoWrite");
                int height = 500;
                int width = 500;
                Bitmap resizedBitmap;
                // Keeps the aspect ratio within 500x500: a 2000x1000 image gives 500x250 and an
                // 800x1200 image gives 333x500; a square image takes the else branch and stays
                // 500x500.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    height = (height * bitmap.getHeight()) / bitmap.getWidth();
                } else {
                    width = (width * bitmap.getWidth()) / bitmap.getHeight();
                }
                resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
                        true);

                File file = new File(Environment.getExternalStorageDirectory()
                        + DataAccessUtil.ROOT_DIR + "photo_tb/" + newName);
                File dir = file.getParentFile();
                if (dir.mkdirs()) {
                    DataAccessUtil.createNoMediaFile(dir);
                }

                FileOutputStream fos;
                try {
                    // If the thumbnail file cannot be opened the error is printed and the method
                    // still goes on to register the photo.
                    fos = new FileOutputStream(file);

                    try {
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    } finally {
                        closeQuietly(fos);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                resizedBitmap.recycle();
                bitmap.recycle();
                onFilesSelected(DbFacade.storeEncryptedFile(activity, receiver,
                        10, newName, newName, "EncChat Images/",
                        "", send_enc ? key : null));

            } else {
                onFailed(activity.getString(R.string.error_filenotfound));
            }

        }

    }


}
