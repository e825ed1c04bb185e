/*
 * Decodes image files into Bitmaps downsampled by a power of two, and in the save variants writes
 * the result as a JPEG under a directory on external storage. Each public method first reads only
 * the dimensions (inJustDecodeBounds), then picks a scale by halving width and height against a
 * limit, then decodes with buildDecodeOptions(scale) as inSampleSize. Files of 256 KB or less keep
 * scale 1, and the save methods then return the input path without writing anything. The two
 * decode methods log any Exception or OutOfMemoryError and return null.
 */
package com.rensario.ec.encchat.util.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rensario.encchat.app.AppSettings;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageReducer {

    public static Bitmap decodeReduced(final File file, final InputStream in) {
        Bitmap tempB = null;
        int scale = 1;
        try {
            final BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
            bitmap_options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bitmap_options);

            // size / 1024 truncates to whole KB, so the gate opens only from 257 * 1024 = 263,168
            // bytes; anything smaller decodes at full resolution.
            long size = file.length();
            if ((size / 1024) > 256) {
                AppSettings.notificationsEnabled = true;
                int w = bitmap_options.outWidth;
                int h = bitmap_options.outHeight;
                // Halving stops before either side would drop below 700: a 4000x3000 image goes to
                // 2000x1500 (scale 2), then 1000x750 (scale 4), and stops because 500 < 700,
                // giving scale 4.
                while ((w / 2) >= 700 && (h / 2) >= 700) {
                    w /= 2;
                    h /= 2;
                    scale *= 2;
                }
            }
            AppLogger.logInfo("DataAccessUtil", "writeCommonPhoto:efile size before: scale" + scale);

            // With inSampleSize = scale, the decoder returns about width/scale by height/scale
            // pixels, e.g. about 1000x750 for the example above.
            return BitmapFactory.decodeFile(file.getPath(), buildDecodeOptions(scale));
        } catch (final Exception e) {
            AppLogger.logError("ImgReducingUtil", "reduce:e:" + e);
        } catch (final OutOfMemoryError oome) {
            AppLogger.logError("ImgReducingUtil", "reduce:e:" + oome);
        }

        return tempB;
    }


    /**
     * Unlike decodeReduced, halving continues while either half is at least size, so it stops only
     * once both halves fall below size: 4000x3000 with size 500 goes to 2000x1500, 1000x750, then
     * 500x375, giving scale 8.
     */
    public static Bitmap decodeScaled(final File file, int size) {
        Bitmap tempB = null;
        int scale = 1;
        try {
            final BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
            bitmap_options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bitmap_options);

            long filesize = file.length();
            // The same 256 KB gate applies, so a small file decodes at full size no matter what
            // size asks for.
            if ((filesize / 1024) > 256) {
                AppSettings.notificationsEnabled = true;
                int w = bitmap_options.outWidth;
                int h = bitmap_options.outHeight;
                while ((w / 2) >= size || (h / 2) >= size) {
                    w /= 2;
                    h /= 2;
                    scale *= 2;
                }
            }
            AppLogger.logInfo("DataAccessUtil", "writeCommonPhoto:efile size before: scale" + scale);

            return BitmapFactory.decodeFile(file.getPath(), buildDecodeOptions(scale));
        } catch (final Exception e) {
            AppLogger.logError("ImgReducingUtil", "reduce:e:" + e);
        } catch (final OutOfMemoryError oome) {
            AppLogger.logError("ImgReducingUtil", "reduce:e:" + oome);
        }
        return tempB;
    }


    /**
     * inSampleSize is applied exactly when it is a power of two, which every caller's doubling
     * loop produces. ARGB_8888 takes 4 bytes per pixel, so a 1000x750 result needs about 3 MB.
     * inTempStorage gives the decoder a 32 KB scratch buffer.
     */
    private static BitmapFactory.Options buildDecodeOptions(int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        options.inDither = false;                     //Disable Dithering mode
        options.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inTempStorage = new byte[32 * 1024];
        return options;
    }


    /**
     * Accepts null so a finally block can call it even when the stream was never opened; a close
     * failure is swallowed so it cannot replace the method's result.
     */
    private static void closeQuietly(final FileOutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (final IOException ignored) {
        }
    }


    /**
     * Writes a JPEG at quality 90 to dir/fileName under DataAccessUtil.ROOT_DIR on external
     * storage and returns its path, but only for files over 256 KB; smaller files return their own
     * path unchanged. An existing file of that name is deleted first. mkdir creates just the last
     * directory level, so its parent must already exist for the write to succeed.
     */
    public static String reduceAndSave(final File file, final String dir, final String fileName) {

        int scale = 1;
        final BitmapFactory.Options options_jobj = new BitmapFactory.Options();
        options_jobj.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options_jobj);

        AppLogger.logInfo("ImgREducingUtil", "reduce:" + file.length());

        final long size = file.length();
        if ((size / 1024) > 256) {
            AppSettings.notificationsEnabled = true;
            int w = options_jobj.outWidth;
            int h = options_jobj.outHeight;
            while ((w / 2) >= 700 && (h / 2) >= 700) {
                w /= 2;
                h /= 2;
                scale *= 2;
            }
            AppLogger.logInfo("DataAccessUtil", "writeCommonPhoto:efile size before: scale" + scale);


            // A decode that returns null fails at compress with a NullPointerException, which the
            // catch below turns into the directory path.
            final Bitmap tempB = BitmapFactory.decodeFile(file.getPath(), buildDecodeOptions(scale));
            final File picDir = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + dir);
            if (!picDir.exists()) {
                picDir.mkdir();
            }
            final File destFile = new File(picDir, fileName);

            if (destFile.exists()) {
                destFile.delete();
            }

            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(destFile);
                tempB.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
                // The stream is closed inside the try, so the path is returned only after the
                // bytes reach the file; the finally call then has nothing left to close.
                stream.close();
                tempB.recycle();


                return destFile.getPath();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(stream);
            }
            // When saving fails, the target directory's path is returned
            return picDir.getPath();
        }
        return file.getPath();
    }


    /**
     * Works like reduceAndSave, but rotates the decoded bitmap by rotation degrees before saving.
     * Files of 256 KB or less come back as their own path without any rotation. An
     * OutOfMemoryError while writing returns an empty string instead of a path.
     */
    public static String reduceRotateAndSave(final File file, final String dir, final String fileName, final int rotation) {


        int scale = 1;
        AppLogger.logInfo("ImgReducingUtil", "reduce_test");
        final BitmapFactory.Options options_jobj = new BitmapFactory.Options();
        options_jobj.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options_jobj);

        AppLogger.logInfo("ImgREducingUtil", "reduce:" + file.length());

        long size = file.length();
        if ((size / 1024) > 256) {
            AppSettings.notificationsEnabled = true;
            int w = options_jobj.outWidth;
            int h = options_jobj.outHeight;
            while ((w / 2) >= 700 && (h / 2) >= 700) {
                w /= 2;
                h /= 2;
                scale *= 2;
            }
            AppLogger.logInfo("DataAccessUtil", "writeCommonPhoto:efile size before: scale" + scale);
            Bitmap tempB = BitmapFactory.decodeFile(file.getPath(), buildDecodeOptions(scale));

            // Rotation 0 skips building a second bitmap. A 90 or 270 turn swaps width and height,
            // which the log after compress shows.
            if (rotation != 0) {
                tempB = ImageSelector.rotateBitmap(tempB, rotation);
            }
            final File picDir = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + dir);
            if (!picDir.exists()) {
                picDir.mkdir();
            }
            final File destFile = new File(picDir, fileName);

            if (destFile.exists()) {
                destFile.delete();
            }

            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(destFile);
                tempB.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                AppLogger.logInfo("ImgReducingUtil", "tempB aaa:" + tempB.getWidth() + ":" + tempB.getHeight());
                stream.flush();
                stream.close();
                tempB.recycle();

                AppLogger.logInfo("ImgReducingUtil", "reduce:rotation:" + rotation + ":" + destFile.getPath() + ":" + destFile.getName() + ":" + destFile.getAbsolutePath());

                return destFile.getPath();
            } catch (final Exception e) {
                AppLogger.logInfo("ImgReducingUtil", "reduce:e:" + e);
            } catch (final OutOfMemoryError oome) {
                AppLogger.logInfo("ImgReducingUtil", "reduce:e:" + oome);
                return "";
            } finally {
                closeQuietly(stream);
            }
            // When saving fails, the target directory's path is returned
            return picDir.getPath();
        }
        return file.getPath();
    }
}
