/*
 * Base for parsers that turn a ContentSource into a typed output. Subclasses say which sources
 * they accept and name their output class. The default cache key joins the source key and that
 * class's simple name as key/Name.
 */
package org.lansaza.lib.content.parser;

import android.content.Context;
import android.support.annotation.NonNull;

import org.lansaza.lib.content.source.ContentSource;

public abstract class ContentParser<OutputType> {

    public abstract OutputType transform(@NonNull Context ctx, @NonNull ContentSource source) throws Exception;

    protected abstract Class<OutputType> getOutputType();

    public abstract boolean isSourceSupported(@NonNull ContentSource source);

    public String getCacheKey(@NonNull ContentSource source) {
        return source.getKey() + "/" + getOutputType().getSimpleName();
    }

    public static class Builder<B extends ContentParser.Builder<B>> {

    }

}
