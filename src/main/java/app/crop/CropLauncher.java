/*
 * Starts a square crop of an image in the given activity, writing the result to a file named
 * cropped in the app's cache directory.
 */
package app.crop;

import android.app.Activity;
import android.net.Uri;

import com.soundcloud.android.crop.Crop;

import java.io.File;

public class CropLauncher {

    public CropLauncher(Uri sourceUri, Activity activity) {

        // With a null source or activity the constructor returns and no crop starts.
        if (sourceUri == null || activity == null) {
            return;
        }

        Crop.of(sourceUri, Uri.fromFile(new File(activity.getCacheDir(), "cropped"))).asSquare().start(activity);
    }
}
