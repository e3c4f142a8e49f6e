/*
 * Describes one bitmap load from a file and turns it into a CacheEntry, reusing the entry held by
 * the CacheManager when it can. Callers chain the public setters for size limits, blur, mode and
 * cache options, then call fetch. fetch builds a key from the URI, size limits and blur, reloads
 * the entry when needed, and stores it unless caching is off. CacheEntry then reads the file back
 * through the protected getters, notably getStream and getFileLastModified. Whether the file is
 * cover art or a notification icon is worked out once, in the constructor.
 */
package org.lansaza.lib.bitmaps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.lansaza.engine.R;
import org.lansaza.lib.KLog;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.utils.MathHelper;

public class CacheRequest {
    private final static String logTag = KLog.makeLogTag(CacheRequest.class);

    private final String uriString;
    private final File file;

    private final CacheManager cacheManager;

    private boolean forceCheck = false;
    private boolean noCache = false;
    private float blurRadius = 0f;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private BitmapMode bitmapMode = BitmapMode.BITMAP;
    private boolean coverArt = false;
    private boolean notificationIcon = false;
    private boolean largeNotificationIcon = false;

    protected CacheRequest(@NonNull CacheManager manager, @NonNull File file) {
        this.cacheManager = manager;
        this.file = file;
        // The URI string is computed once here because every fetch builds its cache key from it.
        this.uriString = this.file.toURI().toASCIIString();
        this.coverArt = MusicBroker.isCoverartFile(this.file);
        this.notificationIcon = NotificationBroker.isIconFile(this.file);
        this.largeNotificationIcon = NotificationBroker.isLargeIconFile(this.file);
    }

    public CacheRequest setNoCache(boolean noCache) {
        this.noCache = noCache;
        return this;
    }

    public CacheRequest setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
        return this;
    }

    public CacheRequest setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    protected int getMaxWidth() {
        // Clamps the requested width to the manager's limit. For example, a limit of 1024 and a
        // request of 2000 give 1024; with no request, the limit alone applies.
        return Math.min(cacheManager.getBitmapMaxSize(), maxWidth);
    }

    protected boolean hasMaxWidth() {
        // True only after setMaxWidth was given a value below Integer.MAX_VALUE, which tells a
        // real request apart from the unset default.
        return maxWidth < Integer.MAX_VALUE;
    }

    public CacheRequest setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    protected int getMaxHeight() {
        return Math.min(cacheManager.getBitmapMaxSize(), maxHeight);
    }

    protected boolean hasMaxHeight() {
        return maxHeight < Integer.MAX_VALUE;
    }

    public CacheRequest setBitmapMode(BitmapMode bitmapMode) {
        this.bitmapMode = bitmapMode;
        return this;
    }

    protected BitmapMode getBitmapMode() {
        return bitmapMode;
    }

    public CacheRequest setBlurRadius(float radius) {
        this.blurRadius = radius;
        return this;
    }

    protected float getBlurRadius() {
        return blurRadius;
    }

    /**
     * Reloads when there is no stored entry, when the entry is dirty, or when forceCheck is set
     * and the mode is not VECTOR. A reloaded entry that is not valid raises FileNotFoundException
     * and is not stored. With noCache set, a valid entry is returned but not stored either.
     */
    public CacheEntry fetch() throws IOException, IllegalArgumentException {
        CacheEntry entry = cacheManager.getEntry(cacheKey());
        if (entry == null ||
                ((getBitmapMode() != BitmapMode.VECTOR && forceCheck) || entry.isDirty())) {
            if (entry == null) {
                entry = new CacheEntry(this,
                        cacheManager.getKContext(),
                        cacheManager.getBitmapBaseScaling());
            }
            entry.reload();
            if (!entry.isValid()) {
                throw new FileNotFoundException("Unable to load bitmap");
            }
            if (!noCache) {
                cacheManager.setEntry(cacheKey(), entry);
            }
        }
        return entry;
    }

    protected String getPath() {
        return file.getAbsolutePath();
    }

    protected InputStream getStream(Context context) throws IOException {
        // A notification icon is a file named after a resource id, inside a folder named after the
        // app package. For example, folder pkg and file 123 open resource 123 of pkg. An id of 0,
        // an unknown package or an unreadable plain file all fall through to the transparent
        // placeholder, so the caller gets a stream instead of an error in those cases.
        if (notificationIcon) {
            int resId = MathHelper.parseInt(file.getName(), 0);
            String pkgName = file.getParentFile().getName();
            if (resId != 0) {
                try {
                    return context.getPackageManager()
                            .getResourcesForApplication(pkgName)
                            .openRawResource(resId);
                } catch (PackageManager.NameNotFoundException e) {
                    KLog.w(logTag, "Unable to find pkg for resource: " + e.getMessage());
                }
            }
        } else if (file.exists() && file.canRead()) {
            return new FileInputStream(file);
        }
        return context.getResources().openRawResource(R.raw.ic_transparent_placeholder);
    }

    protected File getFile() {
        return file;
    }

    protected boolean isCoverArt() {
        return coverArt;
    }

    protected boolean isLargeNotificationIcon() {
        return largeNotificationIcon;
    }

    protected long getFileLength() {
        return file.length();
    }

    protected long getFileLastModified() {
        // Cover art takes its time from the music broker's last cover update instead of from the
        // file. Any other file that is missing or unreadable gives 0.
        if (isCoverArt()) {
            return getMusicBroker().getLastCoverUpdate();
        }

        if (file.exists() && file.canRead()) {
            return file.lastModified();
        }

        return 0;
    }

    private MusicBroker getMusicBroker() {
        return (MusicBroker)KBrokerManager.getInstance(
                cacheManager.getKContext().getAppContext()).getBroker(BrokerType.MUSIC);
    }

    /**
     * fetch uses this key both to look up and to store, so the two match for the same settings.
     */
    private String cacheKey() {
        // Example: maxWidth 250 and maxHeight 130 give uri + "|250x130|0.0" when there is no blur.
        // The separators keep differing sizes and blur values from giving the same text.
        return uriString + "|" + maxWidth + "x" + maxHeight + "|" + blurRadius;
    }
}
