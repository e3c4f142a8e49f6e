/*
 * Turns a string into a readable local image file. A KFile URI goes through the context's file
 * manager, a "file:" or absolute path is used only if it exists and is readable, and an http(s)
 * URL becomes a content-broker download request. resolve tries the value first and then the
 * optional default URI. For URLs, a newest-first list of pending requests lets an earlier cached
 * download stand in while the newest one is not cached yet.
 */
package org.lansaza.lib.bitmaps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.util.LinkedList;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.ContentBroker;
import org.lansaza.lib.content.BitmapDownloadRequest;

/**
 * Class resolving a value and returning a bitmap
 */
public class BitmapResolver {

    private static final String logTag = KLog.makeLogTag(BitmapResolver.class);
    private final KContext context;

    /**
     * Newest request at the head; created on the first URL value.
     */
    private LinkedList<BitmapDownloadRequest> pendingRequests;
    private String defaultUri;

    public BitmapResolver(@NonNull KContext context) {
        this.context = context;
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public BitmapResolver setDefaultUri(@Nullable String defaultUri) {
        this.defaultUri = defaultUri;
        return this;
    }

    @Nullable
    public File resolve(String value) {
        File file = loadFile(value);
        if (file == null) {
            if (!TextUtils.isEmpty(defaultUri)) {
                file = loadFile(defaultUri);
            }
        }
        return file;
    }

    @Nullable
    private synchronized File loadFile(String value) {
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
        }

        File file = null;

        if (KFile.isValidUri(value)) {
            KFile kFile = new KFile.Builder(value).build();
            file = context.getFileManager().getFile(kFile);
        } else if (value != null && (value.toLowerCase().startsWith("file:/") || value.startsWith("/"))) {
            try {
                // The prefix test ignores case, but the cut only happens for a lowercase "file:/";
                // substring(5) keeps the leading slash, so "file:/sdcard/x.png" becomes
                // "/sdcard/x.png".
                File f = new File(value.startsWith("file:/") ? value.substring(5) : value);
                if (f.exists() && f.canRead()) {
                    file = f;
                }
            } catch (Exception e) {
                KLog.w(logTag, "Unable to get file from uri " + value + ": " + e.getMessage());
            }

        } else if (value != null && (value.toLowerCase().startsWith("http://") || value.toLowerCase().startsWith("https://"))
                && URLUtil.isValidUrl(value.toLowerCase())) {
            // A new request is made on every call and tied to the current widget ID.
            BitmapDownloadRequest request = ((ContentBroker) context.getBroker(BrokerType.CONTENT)).createBitmapRequest(value, context.getRenderInfo().getWidgetId());
            if (pendingRequests == null) {
                pendingRequests = new LinkedList<>();
            }
            pendingRequests.addFirst(request);
            // Walk the pending requests starting from the newest one and use the
            // first cached file found, pruning the oldest entries once a file is found.
            // Older requests that are not cached yet are dropped.
            for (int i=0;i<pendingRequests.size();i++) {
                BitmapDownloadRequest pendingRequest = pendingRequests.get(i);

                if (file == null && pendingRequest.isCached()) {
                    file = pendingRequest.getCacheFile();
                } else if (file != null) {
                    // Prune this entry and all older ones
                    while (pendingRequests.size() > i) {
                        pendingRequests.removeLast();
                    }
                } else if (i > 0) {
                    // Drops an uncached request that is not the newest; i-- makes up for the shift
                    // so no element is skipped.
                    pendingRequests.remove(i--);
                }
            }
        }

        return file;
    }

}
