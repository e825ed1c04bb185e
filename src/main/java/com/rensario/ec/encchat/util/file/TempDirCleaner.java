/*
 * Thread started by FileCleaner.clearTempDirectory that empties two temporary trees, the one named
 * by DataAccessUtil.tempDir and the temp folder under the app root on external storage; the
 * directories themselves stay.
 */
package com.rensario.ec.encchat.util.file;

import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;

import java.io.File;

final class TempDirCleaner extends Thread {
    TempDirCleaner() {
    }

    @Override
    public void run() {
        FileCleaner.deleteRecursively(new File(DataAccessUtil.tempDir()));
        FileCleaner.deleteRecursively(new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + DataAccessUtil.TEMP_DIR));
    }
}
