/*
 * Keeps a disk cache of KFile content using Glide's DiskLruCache, with one instance for the editor
 * and one for the service, each capped at 100 MiB. get(context, kFile) looks up the entry under
 * the KFile's unique ID and returns the cached file if it is still current. Otherwise it streams
 * the content into a new entry and stores its source metadata in value slots 1 to 4, with the data
 * in slot 0. Failed loads are recorded in a static map that both instances share, and retries back
 * off exponentially until a load succeeds or invalidateAttempts clears the records.
 */
package org.lansaza.lib;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.utils.PackageHelper;

/**
 * Local disk cache for the content of {@link KFile} instances.
 *
 * An entry is invalidated when its source file has been modified or when the version
 * of its source package has changed.
 */
public class KFileCache implements Closeable {

    static String getLogTag() {
        return logTag;
    }

    private static final String logTag = KLog.makeLogTag(KFileCache.class);
    /**
     * Holds at most two instances, keyed "service" or "editor"; every access holds this map's
     * lock.
     */
    private static final HashMap<String, KFileCache> instances = new HashMap<>();
    /**
     * Failure records keyed by KFile unique ID; static, so both cache instances see the same
     * back-off state, and every access synchronizes on the map.
     */
    private static final HashMap<String, Attempt> attempts = new HashMap<>();

    /**
     * Opened with app version 1 and five values per entry: slot 0 is the content file, slots 1 to
     * 4 are strings written in get().
     */
    private final transient DiskLruCache diskCache;


    /**
     * Stores file cache entry details
     */
    private static class Entry {

        private final String uriString;
        private final File sourceFile;
        private final String sourcePkg;
        private final long sourceVersion;

        /**
         * Rebuilds metadata from slots 1 to 4; an empty source file string gives a null file and
         * an empty version string gives 0.
         */
        public Entry(DiskLruCache.Value entry) throws IOException {
            this.uriString = entry.getString(1);
            String sourceFileString = entry.getString(2);
            // Only the path part of the stored URI is kept, so "file:/sdcard/a.png" becomes the
            // file "/sdcard/a.png".
            this.sourceFile = StringUtils.isEmpty(sourceFileString) ? null : new File(Uri.parse(sourceFileString).getPath());
            this.sourcePkg = entry.getString(3);
            String sourceVersionString = entry.getString(4);
            this.sourceVersion = StringUtils.isEmpty(sourceVersionString) ? 0 : Long.parseLong(sourceVersionString);
        }

        /**
         * sourceVersion means a modification time when a readable source file exists and a package
         * version code otherwise. Example: stored 1000 with the file last modified at 2000 is
         * expired; stored package version 5 with 6 installed is expired.
         */
        public boolean isExpired(@NonNull Context context) {
            boolean expired = false;
            // Check using modification files
            if (sourceFile != null && sourceFile.exists() && sourceFile.canRead()) {
                expired = sourceVersion < sourceFile.lastModified();
                if (expired) {
                    KLog.v(logTag, "Expired file modified: %s", sourceVersion);
                }
            // Otherwise check using package version
            } else if (!StringUtils.isEmpty(sourcePkg) && sourceVersion != 0) {
                int version = PackageHelper.getVersionCode(context, sourcePkg);
                // An installed version code of 0 never expires the entry.
                expired = version != 0 && (sourceVersion < version);
                if (expired) {
                    KLog.v(logTag, "Expired package version: %s", sourceVersion);
                }
            }
            return expired;
        }
    }
        /**
     * Records KFile get history details
     */
    private static class Attempt {

        private int failureCount = 0;
        private long lastFailureTime = 0;

        /**
         * Created on the first failure, so the count starts at 1, which gives a 2 second wait.
         */
        public Attempt() {
            this.failureCount = 1;
            this.lastFailureTime = System.currentTimeMillis();
        }

        public boolean isRetryDue() {
            return System.currentTimeMillis() > getRetryTime();
        }

        /**
         * Waits 2^failureCount seconds after the last failure: 1 failure gives 2 s, 2 give 4 s, 3
         * give 8 s.
         */
        public long getRetryTime() {
            return lastFailureTime + ((int) Math.pow(2, failureCount)  * 1000);
        }

        public int getRetryDelaySecs() {
            return ((int) Math.pow(2, failureCount)  * 1000)/1000;
        }

        /**
         * Restarts the wait from now and doubles its length.
         */
        public void recordFailure() {
            this.lastFailureTime = System.currentTimeMillis();
            failureCount ++;
        }

    }

    /**
     * Picks the instance by context kind and creates it lazily under the map lock; if
     * DiskLruCache.open throws, nothing is stored and the next call tries again.
     */
    @NonNull
    public static KFileCache get(@NonNull Context context) throws IOException {
        final boolean isServiceContext = !KEnv.isEditor(context);
        final String key = isServiceContext ?  "service" : "editor";
        synchronized (instances) {
            if (!instances.containsKey(key)) {
                File path;
                if (isServiceContext) {
                    path = KEnv.getKFileServiceCache(context);
                } else {
                    path = KEnv.getKFileEditorCache(context);
                }
                // 100 * 1024 * 1024 = 104,857,600 bytes.
                KFileCache kFileCache = new KFileCache(path, 100 * 1024L * 1024L);
                instances.put(key, kFileCache);
            }
            return instances.get(key);
        }
    }

    /**
     * Drops every back-off record, including those added through the other instance, because the
     * map is static.
     */
    public void invalidateAttempts() {
        synchronized (attempts) {
            attempts.clear();
        }
    }

    private KFileCache(@NonNull File directory, long bytesMax) throws IOException {
        this.diskCache = DiskLruCache.open(directory, 1, 5, bytesMax);
    }

    /**
     * Returns the cached content file, or null when the entry is missing or stale and cannot be
     * reloaded now.
     */
    @Nullable
    public File get(@NonNull Context context, @NonNull KFile kFile) {
        String key = kFile.toUniqueID();
        Entry entry = null;
        InputStream inputStream = null;
        DiskLruCache.Editor editor = null;
        try {

            DiskLruCache.Value value = diskCache.get(key);
            if (value != null) {
                entry = new Entry(value);
            }

            // Return the cached file if it has been loaded and has not expired
            if (value != null && !entry.isExpired(context)) {
                return value.getFile(0);
            }

            // Check if the last cache attempt has failed, and skip if it was too recent
            synchronized (attempts) {
                // Back-off only applies once the cached copy is missing or expired; a failure
                // within the last 2^n seconds returns null without touching the disk cache.
                if (attempts.containsKey(key) &&  !attempts.get(key).isRetryDue()) {
                    return null;
                }
            }

            KLog.d(logTag, "Reloading: %s %s", key, entry != null ? "[expired]" : "");

            // DiskLruCache returns null while another edit on this key is in progress; that case
            // falls through to return null without recording a failure.
            editor = diskCache.edit(key);
            if (editor != null) {
                File cacheFile = editor.getFile(0);
                KFileStream kFileStream = kFile.toStream(context);
                inputStream = kFileStream.getInputStream();
                // Writes the content into slot 0 first; the metadata below is what Entry reads
                // back later.
                FileUtils.copyToFile(inputStream, cacheFile);
                editor.set(1, kFile.toUriString());
                editor.set(2, kFileStream.getSourceFileUri());
                editor.set(3, kFileStream.getSourcePkg());
                editor.set(4, String.valueOf(kFileStream.getSourceVersion()));
                // Only a committed edit clears the key's failure record.
                editor.commit();

                synchronized (attempts) {
                    attempts.remove(key);
                }

                // Reads the entry again to return the published file for slot 0.
                return diskCache.get(key).getFile(0);
            }
        } catch (IOException e) {
            // Any IOException from the lookup, the stream or the copy counts as one failure: the
            // first failure creates a record and later ones lengthen the wait.
            synchronized (attempts) {
                if (!attempts.containsKey(key)) {
                    attempts.put(key, new Attempt());
                } else {
                    attempts.get(key).recordFailure();
                }
                KLog.w(logTag, "Cache get failed for " + key + ": " + e.getMessage() + ", retry: " + attempts.get(key).getRetryDelaySecs() + " secs");
            }
        } finally {
            if (editor != null) {
                // Discards a half-written entry when the commit was not reached.
                editor.abortUnlessCommitted();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignore) {

                }
            }

        }
        return null;
    }

    @Override
    public void close() throws IOException {
        diskCache.close();
    }
}
