package org.lansaza.lib.content.source;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.lansaza.lib.KContext;

public class ProviderContentSource extends ContentSource<InputStream> {

    private final Uri uri;

    private ProviderContentSource(String source) {
        super(source);
        uri = Uri.parse(source);
    }

    @Override
    public Class<InputStream> getOutputType() {
        return InputStream.class;
    }

    @Override
    protected InputStream loadContent(Context context, ContentFetchOptions options) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        // The stream goes to the caller, which must close it. The resolver reports a missing item
        // as FileNotFoundException, which is a kind of IOException.
        return resolver.openInputStream(uri);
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
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public long getLastModified(Context context) {
        return 0;
    }


    protected static class Factory extends ContentSource.Factory {

        @Override
        public boolean matches(String source) {
            return source.startsWith("content://");
        }

        @Override
        public ContentSource createSource(String source, KContext ctx) {
            return new ProviderContentSource(source);
        }
    }
}
