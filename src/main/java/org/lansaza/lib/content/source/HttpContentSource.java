/*
 * Represents an http, https, ftp or ftps URL whose bytes are kept in the shared ContentDiskCache,
 * and every query delegates to that cache using the parsed Uri. The factory percent-encodes the
 * path before construction, so both the stored source and the Uri hold the normalized form.
 * Loading either downloads the URL or only looks up the cached copy, depending on the options. In
 * the status queries, cache IOExceptions become false or 0.
 */
package org.lansaza.lib.content.source;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import k.a.a.b.g_2;

import org.lansaza.lib.KContext;
import org.lansaza.lib.caching.ContentDiskCache;

public class HttpContentSource extends ContentSource<File> {

    private final Uri uri;

    private HttpContentSource(String source) {
        super(source);
        uri = Uri.parse(getSource());
    }

    @Override
    public Class<File> getOutputType() {
        return File.class;
    }

    @Override
    protected File loadContent(Context context, ContentFetchOptions options) throws IOException {
        File outFile;
        // Downloading happens only when both flags are true. If either flag is false, only
        // getCachedFile is consulted.
        if (options.getDownloadIfNotLocal() && options.getNetworkAvailable()) {
            outFile = ContentDiskCache.getInstance(context).download(uri);
        } else {
            outFile = ContentDiskCache.getInstance(context).getCachedFile(uri);
        }
        return outFile;
    }

    @Override
    public boolean isCached(Context context) {
        try {
            return ContentDiskCache.getInstance(context).isCached(uri);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean existsLocally(Context context) {
        try {
            return ContentDiskCache.getInstance(context).existsLocally(uri);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public boolean isAvailable(Context context) {
        // Availability depends on the cache knowing a modification time. A URL whose time is 0,
        // including after an IOException, counts as unavailable.
        return getLastModified(context) > 0;
    }

    @Override
    public long getLastModified(Context context) {
        try {
            return ContentDiskCache.getInstance(context).getLastModified(uri);
        } catch (IOException e) {
            return 0;
        }
    }

    protected static class Factory extends ContentSource.Factory {

        private static final Pattern URL_PATTERN = Pattern.compile("(.*)://+([^/]*)/(.*)");

        @Override
        public boolean matches(String source) {
            // The g_2.g test must pass first. The Uri parse then accepts only the four schemes
            // below, ignoring case, and any exception counts as no match.
            if (!(g_2.g(source, "http") || g_2.g(source, "ftp"))) {
                return false;
            }
            try {
                Uri uri = Uri.parse(source);
                return "http".equalsIgnoreCase(uri.getScheme())
                        || "https".equalsIgnoreCase(uri.getScheme())
                        || "ftp".equalsIgnoreCase(uri.getScheme())
                        || "ftps".equalsIgnoreCase(uri.getScheme());
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        public ContentSource createSource(String source, KContext ctx) {
            source = normalizeUrl(source);
            return new HttpContentSource(source);
        }

        /**
         * Encodes the path part of the url
         * @param url the url to be encoded
         * @return the encoded url
         */
        private static String normalizeUrl(String url) {
            Matcher matcher = URL_PATTERN.matcher(url);
            if (matcher.find()) {
                int matchLen = matcher.groupCount();
                String protocol = matcher.group(1);
                String domain = matcher.group(2);
                String location = matchLen > 2 ? Uri.encode(matcher.group(3), "@#&=*+-_.,:!?()/~'%") : "";
                return protocol + "://" + domain + "/" + location;
            } else {
                return url;
            }
        }
    }
}
