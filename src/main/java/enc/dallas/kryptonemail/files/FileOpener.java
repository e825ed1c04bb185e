package enc.dallas.kryptonemail.files;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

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
        // Handed out through the app's FileProvider: the file may be in the app's private folder.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), FileUtils.getMimeType(file));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
