/*
 * Resolves a KFile reference to a local File through KFileDiskCache, which also answers the
 * cached, modified and local-presence queries. The factory may add the file manager's search path
 * to both the source string and the KFile. As a result, the same reference under different search
 * paths produces distinct sources. The status queries turn cache IOExceptions into false or 0,
 * while loadContent lets them propagate.
 */
package org.lansaza.lib.content.source;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import k.a.a.b.g_2;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.caching.KFileDiskCache;

public class KFileContentSource extends ContentSource<File> {

    private final KFile file;

    private KFileContentSource(String source, KFile file) {
        super(source);
        this.file = file;
    }

    @Override
    public Class<File> getOutputType() {
        return File.class;
    }

    @Override
    protected File loadContent(Context context, ContentFetchOptions options) throws IOException {

        KFileDiskCache cache = KFileDiskCache.getInstance(context);
        // Looks up an existing cached copy first and uses it only when it is present and the
        // options do not ask for a download. With setDownloadIfNotLocal(true), fetchFile is always
        // called, even when a cached file exists.
        File cachedFile = cache.getCachedFile(context, file, false);

        if (cachedFile != null && !options.getDownloadIfNotLocal()) {
            return cachedFile;
        }

        return cache.fetchFile(context, file);
    }

    @Override
    public boolean isCached(Context context) {
        try {
            return KFileDiskCache.getInstance(context).isCached(context, file);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public long getLastModified(Context context) {
        try {
            return KFileDiskCache.getInstance(context).getLastModified(file);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public boolean existsLocally(Context context) {
        try {
            return KFileDiskCache.getInstance(context).existsLocally(file);
        } catch (IOException e) {
            return false;
        }
    }

    protected static class Factory extends ContentSource.Factory {

        @Override
        public boolean matches(String source) {
            return KFile.isKFileUri(source);
        }

        @Override
        public ContentSource createSource(String source, KContext ctx) {
            KFile file = new KFile.Builder(source).build();
            // Append the search path so each filter gets its own source
            if (file.needsSearch() && ctx != null) {
                KFileManager kFileManager = ctx.getFileManager();
                // This step is skipped when the manager is null or the g_2.a test on its search
                // string holds; in that case the source and file stay as first built.
                if (kFileManager != null && !g_2.a((CharSequence) kFileManager.getSearchString())) {
                    // For example, source S with search path P becomes "S/search:P", and the KFile
                    // is rebuilt with P so that the two agree.
                    source += "/search:" + kFileManager.getSearchPath();
                    file = new KFile.Builder(file)
                            .setSearchPath(kFileManager.getSearchPath())
                            .build();
                }
            }
            return new KFileContentSource(source, file);
        }
    }
}
