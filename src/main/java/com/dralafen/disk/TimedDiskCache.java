/*
 * Extends the library's base disk cache with expiry by age. Each save stamps the file with the
 * current time, both as its modification time and in an in-memory map, and get deletes any file
 * older than the limit. A file missing from the map, such as one left from an earlier run, is
 * judged by its on-disk modification time, and that time is then kept in the map. remove and clear
 * drop map entries so the map stays in step with the files.
 */
package com.dralafen.disk;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TimedDiskCache extends BaseDiskCache {
    private final Map<File, Long> lastModifiedTimes = Collections.synchronizedMap(new HashMap<File, Long>());
    private final long maxAgeMillis;

    public TimedDiskCache(File cacheDir, long maxAge) {
        this(cacheDir, null, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
    }

    public TimedDiskCache(File cacheDir, File reserveCacheDir, long maxAge) {
        this(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
    }

    public TimedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long maxAge) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
        // The constructor takes the limit in seconds; for example, maxAge 3600 becomes 3,600,000
        // ms.
        this.maxAgeMillis = maxAge * 1000;
    }

    private void touch(String key) {
        File image = getFile(key);
        long currentTime = System.currentTimeMillis();
        image.setLastModified(currentTime);
        lastModifiedTimes.put(image, currentTime);
    }

    @Override
    public File get(String key) {
        File image = super.get(key);
        if (image != null && image.exists()) {
            boolean cached;
            Long existingTime = lastModifiedTimes.get(image);
            if (existingTime == null) {
                cached = false;
                existingTime = image.lastModified();
            } else {
                cached = true;
            }

            // Example: a stored time of 1,000,000 and a current time of 4,700,000 give an age of
            // 3,700,000, which is above a 3,600,000 limit, so the file is deleted; an age exactly
            // equal to the limit is kept.
            if (System.currentTimeMillis() - existingTime > maxAgeMillis) {
                image.delete();
                lastModifiedTimes.remove(image);
            } else if (!cached) {
                lastModifiedTimes.put(image, existingTime);
            }
        }
        // The File is returned even after it was deleted here, so callers must check exists().
        return image;
    }

    @Override
    public boolean save(String key, Bitmap bitmap) throws IOException {
        final boolean result = super.save(key, bitmap);
        touch(key);
        return result;
    }

    @Override
    public boolean save(String key, InputStream stream, IoUtils.CopyListener listener) throws IOException {
        final boolean result = super.save(key, stream, listener);
        touch(key);
        return result;
    }

    @Override
    public boolean remove(String key) {
        lastModifiedTimes.remove(getFile(key));
        return super.remove(key);
    }

    @Override
    public void clear() {
        super.clear();
        lastModifiedTimes.clear();
    }
}
