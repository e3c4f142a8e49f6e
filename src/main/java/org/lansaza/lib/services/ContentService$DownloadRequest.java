/*
 * Holds one content download: the source URI, the cache file that URI maps to, and the retry count
 * and next-attempt time that ContentService uses for scheduling and backoff. The cache path is
 * derived once in the constructor.
 */
package org.lansaza.lib.services;

import android.content.Context;

import java.io.File;

class ContentService$DownloadRequest {

    final String mUri;
    private final File mCacheFile;
    private final int mOptions;

    /**
     * Zero makes a new request due on the first update pass, since the scheduler compares this
     * against the current time.
     */
    private long mNextRetry = 0;
    private int mRetryCount = 0;

    ContentService$DownloadRequest(Context context, String uri, int options) {
        mUri = uri;
        mOptions = options;
        mCacheFile = ContentService.buildCacheFile(context, uri);
    }

    final void incrementRetry() {
        mRetryCount++;
    }

    final void resetRetry() {
        mRetryCount = 0;
    }

    final int getRetryCount() {
        return mRetryCount;
    }

    final boolean isCached() {
        // An empty file counts as not cached, so a zero-byte result is never handed to callers.
        return mCacheFile.exists() && mCacheFile.length() > 0;
    }

    final File getCacheFile() {
        return mCacheFile;
    }

    final String getUri() {
        return mUri;
    }

    final void setNextRetry(long nextRetry) {
        mNextRetry = nextRetry;
    }

    public long getNextRetry() {
        return mNextRetry;
    }
}
