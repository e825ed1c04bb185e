package com.dralafen;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache contract
 *
 */
@Deprecated
public interface DiskCache {

    /**
     * @return Cache directory
     */
    public abstract File getDirectory();

    /**
     * Returns file object for incoming URI. File object can reference to non-existing file.
     */
    public abstract File getFile (String uri);

    /**
     * Saves bitmap in cache by URI
     *
     * @return <b>true</b> - if bitmap was saved successfully; <b>false</b> - if bitmap wasn't saved in cache
     * @throws IOException
     */
    public abstract boolean putBitmap(String uri, Bitmap bitmap) throws IOException;

    /**
     * Saves stream in cache by URI
     *
     * @return <b>true</b> - if stream was saved successfully; <b>false</b> - if stream wasn't saved in cache
     * @throws IOException
     */
    public abstract boolean putStream(String uri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

    /**
     * Removes image file associated with incoming URI
     *
     * @return <b>true</b> - if file was deleted successfully; <b>false</b> - if file wasn't deleted
     */
    public abstract boolean remove(String uri);

    /**
     * Removes all cache files
     */
    public abstract void clear();

    /**
     * TimedDiskCache does not override this, so flushing leaves its in-memory timestamp map
     * untouched.
     */
    public abstract void flush();
}
