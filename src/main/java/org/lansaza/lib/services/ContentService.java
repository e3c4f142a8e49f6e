/*
 * Fetches remote content by URI into an on-disk cache for callers that look it up by id. getFile
 * registers or replaces the request for an id and returns the file only once it has been
 * downloaded. Each update downloads every due request over HTTP through a temporary file, then
 * schedules the next fetch after the configured update interval, or after a growing delay on
 * failure. When anything was downloaded it trims the cache folder, deleting the oldest files that
 * no current request refers to.
 */
package org.lansaza.lib.services;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.lansaza.api.FileUtils;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.utils.FileHelper;
import org.lansaza.lib.utils.HTTPHelper;

public class ContentService extends KService {
    private static final String TAG = KLog.makeLogTag(ContentService.class);

    /**
     * Fixed URI whose mapped cache file serves as the temporary download target; every download
     * reuses this same path.
     */
    final static String TMP_FILE_URI = "temp://uri";
    final static int MAX_HTTP_CACHE_SIZE = 20 * 1024 * 1024; // 20 MB
    final static int MAX_CONTENT_CACHE_SIZE = 10 * 1024 * 1024; // 10 MB

    final ConcurrentHashMap<String, ContentService$DownloadRequest> mRequests = new ConcurrentHashMap<>();
    private final OkHttpClient mHTTPClient;

    public ContentService(KServiceManager manager, ServiceType type) {
        super(manager, type);
        mHTTPClient = new OkHttpClient();
        // The HTTP response cache is only set up outside the editor; if creating it fails,
        // requests run without one.
        if (!isEditor()) {
            File cacheDir = new File(getContext().getCacheDir(), "http");
            try {
                mHTTPClient.setCache(new Cache(cacheDir, MAX_HTTP_CACHE_SIZE));
            } catch (IOException e) {
                KLog.i(TAG, "Unable to create http cache");
            }
        }
    }

    public File getFile(String id, String uri, int options) {
        File result = null;
        if (uri != null && id != null) {
            synchronized (mRequests) {
                // A known id whose URI has changed gets a fresh request, so its retry state and
                // cached-file link start over. The lock keeps this check and replacement atomic
                // against other getFile calls.
                if (!mRequests.containsKey(id) || !mRequests.get(id).mUri.equals(uri)) {
                    mRequests.put(id, new ContentService$DownloadRequest(getContext(), uri, options));
                }
                ContentService$DownloadRequest request = mRequests.get(id);
                // Returns null until the first download has produced a non-empty file, so callers
                // poll again after a later update.
                if (request.isCached()) {
                    result = request.getCacheFile();
                }
            }
        } else {
            KLog.d(TAG, "getFile null id/uri: " + id + "/" + uri);
        }
        return result;
    }

    public void clearRequests() {
        // Once cleared, every file in the content folder counts as unreferenced and may be purged
        // on the next pass.
        mRequests.clear();
    }


    @Override
    protected void onVisibilityChanged(boolean visible) {
    }

    @Override
    protected boolean onUpdate(KUpdateFlags flags, boolean force) {
        boolean changed = processDownloads();
        if (changed) {
            // Purging runs only after at least one download succeeded in this pass.
            purgeCache();
        }
        if (changed) {
            // Flag value 1024 marks the successful download pass in the shared flags.
            flags.add(1024);
        }
        return changed;
    }

    private void purgeCache() {
        TreeMap<Long, File> contentCacheFiles = new TreeMap<>();
        HashSet<String> validRequestsIds = new HashSet<>();
        // Requests are matched to files by file name, so any file still tied to a request is never
        // deleted.
        for (ContentService$DownloadRequest request : mRequests.values()) {
            validRequestsIds.add(request.getCacheFile().getName());
        }
        long totalSize = 0;
        for (File file : getContentCacheDir().listFiles()) {
            // The total includes referenced files too, so the loop below can stop with candidates
            // exhausted while the size is still over the limit.
            totalSize += file.length();
            if (!validRequestsIds.contains(file.getName())) {
                contentCacheFiles.put(file.lastModified(), file);
            }
        }
        KLog.v(TAG, "Total cache size %d < %d", totalSize, MAX_CONTENT_CACHE_SIZE);
        // Delete the oldest unreferenced files until the cache is below 80% of the limit
        while (totalSize > MAX_CONTENT_CACHE_SIZE - MAX_CONTENT_CACHE_SIZE / 5 && !contentCacheFiles.isEmpty()) {
            File file = contentCacheFiles.pollFirstEntry().getValue();
            if (file != null) {
                KLog.d(TAG, "Purging cache entry: %s", file.getAbsolutePath());
                totalSize -= file.length();
                file.delete();
            }
        }
    }

    private boolean processDownloads() {
        boolean updated = false;
        long cacheLife = getConfig().getUpdateInterval();
        for (ContentService$DownloadRequest request : mRequests.values()) {
            long now = System.currentTimeMillis();
            // A request is due once its next-attempt time has passed; new requests start at zero
            // and are due immediately.
            if (request.getUri() != null && request.getNextRetry() <= now) {
                try {
                    String uri = HTTPHelper.encodeUrl(request.getUri(), "UTF-8");
                    KLog.d(TAG, "Downloading %s", uri);
                    Request httpRequest = HTTPHelper.buildRequest(uri);
                    Response response = mHTTPClient.newCall(httpRequest).execute();
                    if (!response.isSuccessful()) {
                        // A non-success status closes the body and is turned into an IOException,
                        // so it takes the same backoff path as a network failure.
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }

                    File tempFile = buildCacheFile(getContext(), TMP_FILE_URI);
                    // The download goes to a temporary file first, and the cache file is only
                    // written after the whole body has arrived.
                    FileUtils.copyToFile(response.body().byteStream(), tempFile);
                    FileHelper.copyFile(tempFile, request.getCacheFile());
                    tempFile.delete();
                    request.resetRetry();
                    // On success the retry count resets and the next fetch is set one configured
                    // update interval later.
                    request.setNextRetry(now + cacheLife);
                    updated = true;
                } catch (Exception e) {
                    // 1, 2, 4, 8, 16, ... min
                    long delay = (long) (Math.pow(2, request.getRetryCount()) * 60 * 1000);
                    long next = now + delay;
                    request.incrementRetry();
                    request.setNextRetry(next);
                    KLog.v(TAG, "Failed: " + request.getUri() + ", retry: " + next + "ms", e);
                }
            }
        }
        return updated;
    }

    static File buildCacheFile(Context context, String uri) {
        // A null URI gives a null file; otherwise the file lives in the "content" cache folder
        // under a name derived from the URI.
        return uri != null ? FileUtils.getCacheFile(context, "content", FileUtils.uriToFileName(uri)) : null;
    }

    private File getContentCacheDir() {
        return new File(getContext().getCacheDir(), "content");
    }
}
