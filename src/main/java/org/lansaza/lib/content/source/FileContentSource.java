/*
 * Wraps a local filesystem path, given either as a bare absolute path or as a file:/ URL, and
 * resolves it to a File once at construction. The source string passed to the parent keeps its
 * original form. All status queries read the file directly, with no caching layer in between.
 */
package org.lansaza.lib.content.source;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.KContext;

/**
 * Source for local paths. fetch returns the File without checking it, so callers use
 * exists or getLastModified to test it.
 */
public class FileContentSource extends ContentSource<File> {

    private final File file;

    private FileContentSource(String source) {
        super(source);
        if (source.startsWith("file:")) {
            source = StringUtils.replace(source, "file:/", "/");
        }
        this.file = new File(source);
    }

    @Override
    public Class<File> getOutputClass() {
        return File.class;
    }

    @Override
    protected File fetch(Context context, SourceOptions options) throws IOException {
        return file;
    }

    @Override
    public boolean isCached(Context context) {
        return false;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean exists(Context context) {
        return file.exists() && file.canRead();
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public long getLastModified(Context context) {
        // A missing or unreadable file reports 0 rather than a timestamp.
        return file.canRead() ? file.lastModified() : 0;
    }

    protected static class Factory extends ContentSource.ContentSourceFactory {

        @Override
        public boolean matches(String source) {
            // Only these two prefixes match, so a relative path or "file:" without a slash is not
            // handled by this factory.
            return source.startsWith("/") || source.startsWith("file:/");
        }

        @Override
        public ContentSource create(String source, KContext ctx) {
            return new FileContentSource(source);
        }
    }
}
