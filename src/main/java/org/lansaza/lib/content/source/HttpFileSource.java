/*
 * Provides HTTP(S) and FTP(S) resources as local files through HttpDiskCache, either downloading
 * them or returning a cached copy depending on the fetch options. Existence, cache state and
 * availability are all answered by the disk cache, with an IOException turned into false or zero.
 * The nested factory recognises matching URIs and normalises them with ApiClient before building a
 * source.
 */
package org.lansaza.lib.content.source;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.http.ApiClient;
import org.lansaza.http.HttpDiskCache;
import org.lansaza.lib.KContext;

public class HttpFileSource extends ContentSource<File> {

    private final Uri uri;

    @Override
    public boolean exists(@NonNull Context context) {
        // A resource counts as existing only when the cache reports a positive last-modified time.
        // A cache error yields 0, so it also means not existing.
        return getLastModified(context) > 0;
    }

    @Override
    public boolean isCached(@NonNull Context context) {
        try {
            return HttpDiskCache.getOrCreate(context).getCachedFile(uri) != null;
        } catch (IOException e) {
            return false;
        }
    }

    @NonNull
    @Override
    public Class<File> getOutputClass() {
        return File.class;
    }

    @Override
    public long getLastModified(@NonNull Context context) {
        try {
            return HttpDiskCache.getOrCreate(context).getLastModified(uri);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        try {
            return HttpDiskCache.getOrCreate(context).isAvailable(uri);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    protected File fetch(@NonNull Context context, @NonNull SourceOptions options) throws IOException {
        // Without permission to download, or without network, only the cached file is returned,
        // which may be absent. Otherwise the cache fetches the URI into a file.
        if (!options.getDownloadIfNotLocal() || !options.getNetworkAvailable()) {
            return HttpDiskCache.getOrCreate(context).getCachedFile(uri);
        } else {
            return HttpDiskCache.getOrCreate(context).fetchToFile(uri);
        }
    }

    private HttpFileSource(@NonNull String uri) {
        super(uri);
        // Parses the URI stored by the superclass rather than the argument, so both hold the same
        // string.
        this.uri = Uri.parse(getUri());
    }

    public static class HttpFileSourceFactory extends ContentSourceFactory {

        @Override
        public ContentSource<?> create(@NonNull String uri, @Nullable KContext ctx) {
            return new HttpFileSource(ApiClient.normalizeUrl(uri));
        }

        @Override
        public boolean matches(@NonNull String uri) {
            // Cheap prefix check before parsing; "http" also covers "https", and "ftp" covers
            // "ftps".
            if (!StringUtils.startsWithIgnoreCase(uri, "http") && !StringUtils.startsWithIgnoreCase(uri, "ftp")) {
                return false;
            }
            try {
                if (!URLUtil.isValidUrl(uri)) {
                    return false;
                }
                Uri hUri = Uri.parse(uri);
                // The exact scheme check rejects strings that only share the prefix, such as a
                // scheme "httpx". Any parsing exception means no match.
                return "http".equalsIgnoreCase(hUri.getScheme())
                        || "https".equalsIgnoreCase(hUri.getScheme())
                        || "ftp".equalsIgnoreCase(hUri.getScheme())
                        || "ftps".equalsIgnoreCase(hUri.getScheme());

            } catch (Exception e) {
                return false;
            }
        }

    }
}
