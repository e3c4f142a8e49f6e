/*
 * Supplies Glide with an InputStream for a KFile by asking the KFileCache singleton for a local
 * copy and opening it. loadData does the lookup and the open inside the call and hands the stream
 * to onDataReady. Any exception, including a missing cache entry, is logged and passed to
 * onLoadFailed. The opened stream is kept in a field so that cleanup can close it after Glide has
 * read it.
 */
package org.lansaza.lib.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.KFile;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.caching.KFileCache;

public class CachedFileFetcher implements DataFetcher<InputStream> {

    private static final String TAG = AppLogger.tagFor(CachedFileFetcher.class);
    private final Context context;
    private final KFile file;
    /**
     * Kept after loadData so that cleanup() can close it once Glide has read it. It stays null if the
     * load failed before the file was opened.
     */
    private InputStream stream;

    public CachedFileFetcher(@NonNull Context context, @NonNull KFile file) {
        this.context = context;
        this.file = file;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        // Close errors are ignored, since there is nothing left to report them to at this point.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * No-op: a loadData that is already running is not interrupted and still calls its callback.
     */
    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            File cached = KFileCache.getInstance(context).getCachedFile(context, file, true);
            if (cached != null) {
                stream = new FileInputStream(cached);
                callback.onDataReady(stream);
            } else {
                // A null result is turned into an exception so that it takes the same logging and
                // onLoadFailed path as an I/O failure.
                throw new FileNotFoundException("File is null: " + file);
            }
        } catch (Exception e) {
            AppLogger.warn(TAG, "Unable to fetch " + file + ": " + e.getMessage());
            callback.onLoadFailed(e);
        }
    }

}
