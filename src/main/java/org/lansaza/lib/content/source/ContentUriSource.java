package org.lansaza.lib.content.source;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import org.lansaza.lib.KContext;

public class ContentUriSource extends ContentSource<InputStream> {

    /**
     * Parsed once at construction. The base class keeps the string form as the key.
     */
    private final Uri uri;

    private ContentUriSource(@NonNull String uri) {
        super(uri);
        this.uri = Uri.parse(uri);
    }

    @Override
    public boolean isCached(@NonNull Context context) {
        return true;
    }

    @Override
    public boolean exists(@NonNull Context context) {
        // Returns false even when the URI can be opened.
        return false;
    }

    @NonNull
    @Override
    public Class<InputStream> getOutputClass() {
        return InputStream.class;
    }

    @Override
    public long getLastModified(@NonNull Context context) {
        return 0;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    protected InputStream fetch(@NonNull Context c, @NonNull SourceOptions options) throws IOException {
        // ContentResolver.openInputStream throws FileNotFoundException when the URI cannot be
        // opened. The caller owns the returned stream and must close it.
        return c.getContentResolver().openInputStream(uri);
    }

    protected static class ContentUriSourceFactory extends ContentSourceFactory {
        @Override
        public ContentSource create(@NonNull String identifier, @Nullable KContext ctx) {
            return new ContentUriSource(identifier);
        }

        @Override
        public boolean matches(@NonNull String identifier) {
            // A case-sensitive prefix test.
            return identifier.startsWith("content://");
        }
    }
}
