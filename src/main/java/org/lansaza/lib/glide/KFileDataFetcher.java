/*
 * Serves a KFile to Glide from the local KFileDiskCache. loadData() asks the cache for a file and
 * opens it as a stream, which Glide later closes through cleanup(). Cancelling does nothing, so a
 * started load runs to the end.
 */
package org.lansaza.lib.glide;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;
import org.lansaza.lib.caching.KFileDiskCache;

public class KFileDataFetcher implements DataFetcher<InputStream> {

    private final static String logTag = KLog.makeLogTag(KFileDataFetcher.class);

    private final Context context;
    private final KFile file;
    /**
     * Kept so cleanup() can close what loadData() opened; stays null if opening failed.
     */
    private InputStream stream;

    public KFileDataFetcher(Context context, KFile file) {
        this.context = context;
        this.file = file;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        try {
            KFileDiskCache diskCache = KFileDiskCache.getInstance(context);
            File cacheFile = diskCache.getFile(context, file, true);
            // A null result becomes a FileNotFoundException, so it takes the same failure path as
            // any other error.
            if (cacheFile != null) {
                stream = new FileInputStream(cacheFile);
                callback.onDataReady(stream);
            } else {
                throw new FileNotFoundException("File is null: " + file);
            }
        } catch (Exception e) {
            // Any error, including one from the cache, is logged and passed to Glide through
            // onLoadFailed instead of being thrown.
            KLog.d(logTag, "Unable to fetch " + file + ": " + e.getMessage());
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try { stream.close(); } catch (Exception ignored) {}
        }
    }

    @Override
    public void cancel() {
        // No actions
    }

    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        // Reported as local data because it is read from a file on disk.
        return com.bumptech.glide.load.DataSource.LOCAL;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }
}
