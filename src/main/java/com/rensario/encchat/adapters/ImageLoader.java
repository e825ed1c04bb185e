/*
 * Loads a bitmap for a URL through three tiers. It tries a static memory cache keyed by the URL's
 * hashCode, then a file of that name in AppSettings.tempDirectory, then an HTTP download into that
 * file. Each construction resets the shared directory and calls load at once, so a memory hit
 * finishes before the constructor returns. Misses go to a pool of five threads shared by all
 * instances. There ImageLoadTask downloads the bitmap and hands it back through setBitmap and
 * onLoadFinished.
 */
package com.rensario.encchat.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public String url;
    final int mode;
    /**
     * The last bitmap delivered through setBitmap; null until a load finishes, and after a failed
     * download.
     */
    public Bitmap currentBitmap = null;
    ExecutorService executor;
    private static final ExecutorService sharedExecutor = Executors.newFixedThreadPool(5);
    /**
     * The true argument makes the map access-ordered, and the synchronized wrapper lets pool
     * threads and callers share it. Entries are removed only by clearCache.
     */
    static Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    String cacheSubdir = DataAccessUtil.ROOT_DIR;
    private Map<ImageView, String> imageViewUrls=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Context context;

    public ImageLoader(Context context, String url)
    {
        this.mode = 0;
        // Uses external storage when mounted, else the app cache directory. Every new instance
        // recomputes this shared directory, so it follows the storage state at the latest
        // construction.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            AppSettings.tempDirectory = new File(Environment.getExternalStorageDirectory(), cacheSubdir + "MapCache/");
        else
            AppSettings.tempDirectory = context.getCacheDir();
        if(!AppSettings.tempDirectory.exists()) {
            AppSettings.tempDirectory.mkdirs();
        }

        // All instances share one pool of 5 threads.
        executor = sharedExecutor;

        this.url = url;
        this.context = context;
        load(url);
    }



    /**
     * Scales the thumbnail to newWidth and centres it vertically in a newWidth by newHeight
     * bitmap. For example, 200x100 into 400x400 scales by 2 to 400x200 and is shifted down
     * (400-200)/2 = 100 pixels. A taller result gets a negative margin and is cropped evenly top
     * and bottom.
     */
    private Bitmap scaleToWidth(Bitmap thumbnail, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float originalWidth = thumbnail.getWidth(), originalHeight = thumbnail.getHeight();
        Canvas canvas = new Canvas(scaledBitmap);
        float scale = newWidth / originalWidth;
        float ymargin = (newHeight - (originalHeight * scale)) / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postTranslate(0, ymargin);
        scaleMatrix.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(thumbnail, scaleMatrix, paint);
        return scaledBitmap;
    }

    @SuppressLint("NewApi")
    private Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        FileInputStream imageStream = null;
        try {

            //decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            //decode at full size
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            imageStream = new FileInputStream(f);
            // inSampleSize 1 decodes every pixel, so memory use matches the full image size.
            bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
            if (bitmap == null)
                return null;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            float densityX = metrics.scaledDensity;
            float densityY = metrics.scaledDensity;
            int mDispWidth;
            int mDispHeight;
            // getSize is used above API 13; older versions use getWidth and getHeight.
            int _sdkVersion = Build.VERSION.SDK_INT;
            if (_sdkVersion > 13)
            {
                Point size = new Point();
                display.getSize(size);
                mDispWidth = size.x;
                mDispHeight = size.y;
            }
            else
            {
                mDispWidth = display.getWidth();
                mDispHeight = display.getHeight();
            }
            // Compares the display width in pixels; for example, a 720-wide screen gets the
            // decoded bitmap unchanged.
            if (mDispWidth < 1080)
            {
                imageStream.close();
                return bitmap;
            }
            else
            {
                imageStream.close();
                // create a matrix object
                Matrix matrix = new Matrix();
                matrix.postScale(densityX, densityY);
                // resize the bit map
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                // The unscaled source is recycled once the scaled copy exists, so only the copy
                // may be used.
                bitmap.recycle();
                return resizedBitmap;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the early null return and every exception path; closing a stream that was
            // already closed has no effect.
            if (imageStream != null) {
                try { imageStream.close(); } catch (IOException ignored) {}
            }
        }
        return null;
    }

    public static void clearCache() {
        if(bitmapCache != null)
            bitmapCache.clear();
    }

    /**
     * Copies in 1 KB chunks until end of stream. A read or write error ends the copy and is thrown
     * to the caller, which holds the partial output. Neither stream is closed here.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(IOException ex){ throw ex; }
    }

    /**
     * The request carries the URL to the pool thread, where ImageLoadTask reads request.url.
     */
    private void loadAsync(String imageUrl) {
        ImageRequest request = new ImageRequest(this, imageUrl);
        Runnable task = new ImageLoadTask(this, request);
        executor.submit(task);
    }

    /**
     * Tries the cached file first. On a miss, it downloads into that same file and decodes it. Any
     * failure, including OutOfMemoryError, returns null; any but OutOfMemoryError also deletes the
     * file, so a download that broke off is fetched again next time.
     */
    final Bitmap downloadBitmap(String url) {
        // The disk file is named by the URL's hashCode, the same key the memory cache uses; a hash
        // of -1234 gives the file "-1234".
        File file = new File(AppSettings.tempDirectory, String.valueOf(url.hashCode()));

        //from SD cache
        Bitmap b = decodeFile(file);
        if (b == null)
        {
            //from web
            Bitmap bitmap = null;
            try
            {
                URL imageUrl = new URL(url);
                HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
                // Connecting and reading each time out after 30 seconds. A timeout lands in the
                // catch below, which deletes the partial file.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                // closed also when the copy fails, before the partial file is deleted below
                try (OutputStream os = new FileOutputStream(file))
                {
                    copyStream(is, os);
                }
                conn.disconnect();
                // Decoding the written file applies the same display scaling as a disk hit, and
                // the file stays as the disk cache.
                bitmap = decodeFile(file);
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
                if (ex instanceof OutOfMemoryError)
                {
                    bitmap = null;
                }
                else
                {
                    bitmap = null;
                    file.delete();
                }
            }
            return bitmap;
        }
        else
        {
            return b;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.currentBitmap = bitmap;
    }

    /**
     * On a memory hit it is synchronous; otherwise it is asynchronous. Either way the result
     * arrives through setBitmap and then onLoadFinished, with currentBitmap null when the download
     * failed.
     */
    public void load(String url) {
        //load from cache
        String key = String.valueOf(url.hashCode());

        // A null cached value counts as a miss and triggers a new download.
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null)
        {
            setBitmap(bitmap);
            onLoadFinished();
        }
        else
        {
            loadAsync(url);
        }
    }

    /**
     * Runs on the caller's thread for memory hits and on a pool thread after downloads, so any UI
     * work here has to be posted to the main thread.
     */
    public void onLoadFinished() {
        // do nothing
    }

}
