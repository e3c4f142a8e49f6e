/*
 * Base type for loadable content named by a URI string; that string is also its key, equality and
 * hash. fromString turns a string into a concrete source by asking each registered factory in a
 * fixed order and using the first one that matches. load and loadWithOptions both mark the source
 * as loaded and then delegate to the subclass's fetch. load always passes options with
 * downloading, network and cache turned off.
 */
package org.lansaza.lib.content.source;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.KContext;

public abstract class ContentSource<OutputType> {

    private static final String TAG = AppLogger.tagFor(ContentSource.class);

    /**
     * Order sets precedence, because fromString uses the first factory whose matches accepts the
     * string. Moving a broad matcher ahead of a narrower one would hide the narrower one.
     */
    private final static ContentSourceFactory[] FACTORIES = new ContentSourceFactory[] {
        new BrokerFileSource.BrokerFileSourceFactory(),
        new NotificationIconSource.NotificationIconSourceFactory(),
        new ParcelableBitmapSource.ParcelableBitmapSourceFactory(),
        new ResourceSource.ResourceSourceFactory(),
        new HttpFileSource.HttpFileSourceFactory(),
        new ContentUriSource.ContentUriSourceFactory(),
        new FileSource.FileSourceFactory()
    };

    private final String uri;
    /**
     * Set before fetch runs, so it stays true even when fetch throws.
     */
    private boolean loaded = false;

    @Nullable
    public static ContentSource fromString(@Nullable String sourceStr, @Nullable KContext ctx) {
        if (StringUtils.isEmpty(sourceStr)) {
            return null;
        }
        for (ContentSourceFactory factory : FACTORIES) {
            if (factory.matches(sourceStr)) {
                return factory.create(sourceStr, ctx);
            }
        }
        return null;
    }

    protected ContentSource(@NonNull String uri) {
        this.uri = uri;
    }

    @NonNull
    public final String getKey() {
        return getUri();
    }

    public abstract boolean isCached(@NonNull Context context);

    public abstract boolean exists(@NonNull Context context);

    @NonNull
    public abstract Class<OutputType> getOutputClass();

    public abstract long getLastModified(@NonNull Context context);

    public abstract boolean isRemote();

    public boolean isVolatile() {
        return false;
    }

    public final OutputType load(@NonNull Context context) throws IOException {
        // Fixed options with downloading, network and cache all off. Callers that need other
        // settings use loadWithOptions.
        SourceOptions options = new SourceOptions.SourceOptionsBuilder()
                .setDownloadIfNotLocal(false)
                .setNetworkAvailable(false)
                .setUseCache(false)
                .build();
        loaded = true;
        return fetch(context, options);
    }

    public final OutputType loadWithOptions(@NonNull Context context, @NonNull SourceOptions options) throws IOException {
        loaded = true;
        return fetch(context, options);
    }

    @Nullable
    protected abstract OutputType fetch(@NonNull Context context, @NonNull SourceOptions options) throws IOException;

    @Override
    public boolean equals(Object obj) {
        // Compares only the URI key, so sources of different subclasses with the same URI are
        // equal. This agrees with hashCode.
        return (obj instanceof ContentSource && ((ContentSource) obj).getKey().equals(getKey()));
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @NonNull
    public final String getUri() {
        return uri;
    }

    /**
     * True until load or loadWithOptions has been called at least once.
     */
    public boolean isUnloaded() {
        return !loaded;
    }

    public boolean isAvailable(@NonNull Context context) {
        return true;
    }

    @Override
    public String toString() {
        return getKey();
    }

    /**
     * matches tests an identifier and create builds the source for it. Both abstract methods are
     * package-private, so only classes in this package can supply factories.
     */
    public abstract static class ContentSourceFactory {
        abstract boolean matches(@NonNull String identifier);
        abstract ContentSource<?> create(@NonNull String identifier, @Nullable KContext ctx);
    }
}
