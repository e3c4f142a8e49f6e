/*
 * Base for content fetched from a URI into a local cache file, which subclasses then parse. update
 * downloads through HTTPCall into a temp file, copies it over the cache file, schedules the next
 * check and marks the request dirty before calling onUpdateComplete. A file URI is read in place
 * and never downloaded. Subclasses read the file with getData or getCacheFile, rebuild their
 * parsed form when isDirty is true, and call clearDirty afterwards. Failures push the next attempt
 * out with a doubling delay.
 */
package org.lansaza.lib.content;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.lansaza.api.CacheHelper;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.utils.FileHelper;
import org.lansaza.lib.utils.HTTPCall;

public abstract class DownloadRequest {
    private static final String logTag = KLog.makeLogTag(DownloadRequest.class);

    private final String uri;
    private final File cacheFile;
    private final int widgetId;
    private final int type;

    /**
     * Earliest time in milliseconds for the next network check. 0 means no check has run yet,
     * which update uses to allow a cached first response.
     */
    private long nextUpdateTime = 0;
    private int failureCount = 0;

    /**
     * Starts true so that a subclass's first read parses the file. lastModified and cacheLength
     * hold the file state seen at the last clearDirty, and are used to detect changes to local
     * files.
     */
    private boolean dirty = true;
    private long lastModified = 0;
    private long cacheLength = 0;

    public DownloadRequest(Context context, String uri, int widgetId, int type) {
        this.uri = uri;
        this.cacheFile = resolveCacheFile(context, uri);
        this.widgetId = widgetId;
        this.type = type;
    }

    public boolean isCached() {
        // A file URI counts as cached even when the file is missing or empty, because it is read
        // in place.
        return ((cacheFile.exists() && cacheFile.length() > 0) || isLocalFile());
    }

    public File getCacheFile() {
        return cacheFile;
    }

    /**
     * Returns true only when new content was written to the cache file. For a file URI nothing is
     * fetched, and the result is whether the file changed since the last clearDirty.
     */
    public boolean update(Context context, boolean force) {
        long currentTime = System.currentTimeMillis();

        if (isLocalFile()) {
            return isDirty();
        } else {
            long intervalTime = KConfig.getInstance(context).getNetworkUpdateInterval();

            // Unless forced, calls made before nextUpdateTime do nothing.
            if (!force && nextUpdateTime > currentTime) {
                return false;
            }

            try {
                // Only the very first check of an already cached file may be served from cache
                boolean useCache = !force && nextUpdateTime == 0 && isCached();
                try (Response response = new HTTPCall.Builder(context, uri)
                        .withNoEncode()
                        .withNoCache(!useCache)
                        .build().execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }

                    // networkResponse is null only when OkHttp answered entirely from its cache,
                    // so nothing new was downloaded.
                    if (useCache && response.networkResponse() == null) {
                        // Served from cache, so don't check again for a few minutes
                        nextUpdateTime =  currentTime + (5 * 60 * 1000);
                    } else {
                        File temp = getTempFile(context);

                        if (response.body() != null) {
                            FileUtils.copyInputStreamToFile(response.body().byteStream(), temp);
                        }
                        // The copy and the state changes take the same instance lock that
                        // subclasses hold while reading the file, so those reads do not interleave
                        // with the copy.
                        synchronized (this) {
                            FileHelper.copyFile(temp, getCacheFile());
                            temp.delete();
                            // Waits for the configured interval or the server's max-age, whichever
                            // is longer. OkHttp gives -1 for a missing max-age, so the interval
                            // then wins. For example, an interval of 30 min and a max-age of 3600
                            // s give 60 min.
                            nextUpdateTime = currentTime + Math.max(
                                    intervalTime,
                                    (response.cacheControl().maxAgeSeconds() * 1000L)
                            );
                            failureCount = 0;
                            dirty = true;
                        }
                        onUpdateComplete();
                        KLog.d(logTag, "Downloaded '%s' in %sms, retry in %smins",
                                uri,
                                System.currentTimeMillis() - currentTime,
                                ((nextUpdateTime - currentTime) / (60 * 1000)));
                        return true;
                    }
                }
            } catch (Exception e) {
                // The delay doubles with each failure in a row: 1, 2, 4, 8 minutes and so on. A
                // successful download resets the count.
                nextUpdateTime = currentTime +
                        (long)((Math.pow(2, failureCount) * 60000.0));
                failureCount++;
                KLog.w(logTag, "Failed: '" + uri + "', retry in " +
                        ((nextUpdateTime - currentTime) / (60 * 1000)) + "mins", e);

            }
        }
        return false;
    }

    protected void onUpdateComplete() {
        // by default do nothing
    }

    protected boolean isDirty() {
        // Remote content is dirty only while the flag is set. Once the flag is cleared, a local
        // file becomes dirty again when its modification time or length differ from the values
        // saved by clearDirty.
        if (isLocalFile() && !dirty) {
            return lastModified != cacheFile.lastModified()
                    || cacheLength != cacheFile.length();
        }

        return dirty;
    }

    protected void clearDirty() {
        dirty = false;
        lastModified = cacheFile.lastModified();
        cacheLength = cacheFile.length();
    }

    public boolean hasValidUri() {
        return uri != null && uri.contains("://");
    }

    public String getUri() {
        return uri;
    }

    public int getType() {
        return type;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public KUpdateFlags getFlags() {
        return KUpdateFlags.FLAG_UPDATE_CONTENT_TEXT;
    }

    protected String getData() throws IOException {
        return FileUtils.readFileToString(getCacheFile(),
                Charset.defaultCharset());
    }

    public boolean isLocalFile() {
        return isFileUri(uri);
    }

    private File getTempFile(Context context) {
        return resolveCacheFile(context, "temp://uri");
    }

    private static boolean isFileUri(String uri) {
        return uri != null && uri.toLowerCase().startsWith("file:/");
    }

    /**
     * A file URI maps to its path by dropping the 'file:' prefix, so 'file:/sdcard/a.txt' gives
     * '/sdcard/a.txt'. Any other URI maps to a file in the 'content' cache folder, named by a hash
     * of the URI. A null URI yields null.
     */
    private static File resolveCacheFile(Context context, String uri) {
        File file = null;

        if (uri != null) {
            if (isFileUri(uri)) {
                try {
                    String path = uri.substring(5);
                    file = new File(path);
                } catch (Exception ignore) {
                }
            }

            if (file == null) {
                file = CacheHelper.getCacheFile(context, "content", CacheHelper.getHash(uri));
            }
        }

        return file;
    }
}
