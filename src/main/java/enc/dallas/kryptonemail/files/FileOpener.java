package enc.dallas.kryptonemail.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Opens a file in whichever app handles its type.
 */
public class FileOpener {

    public static void openFile(Activity activity, File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("No such file: " + file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(file));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
