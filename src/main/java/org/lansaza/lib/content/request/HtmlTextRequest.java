/*
 * Turns text loaded from a stream, file or string source into a TextResult, converting HTML markup
 * to its displayed text unless the builder asked for plain text. loadItem reads the source content
 * into one string, and buildItem passes it through stripHtml and wraps it. The Builder's plainText
 * flag is copied into the request once, at construction.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.lansaza.lib.utils.StringUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.TextResult;
import org.lansaza.lib.content.source.DefaultSourceFactory;
import org.lansaza.lib.content.source.Source;
import org.lansaza.lib.content.source.SourceFactory;

/**
 * Request for text items. Provides different conversion methods
 *
 */
public class HtmlTextRequest extends
        BaseRequest<String, TextResult, HtmlTextRequest> {

    /**
     * Copied from the builder. When true, the loaded text is kept exactly as read; when false, it
     * is rendered through Html.fromHtml.
     */
    private final boolean plainText;

    protected HtmlTextRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
        this.plainText = Builder.isPlainText(builder);
    }

    private String stripHtml(String txt) {
        // When StringUtils.H0 reports true for the text, or plainText is set, the text is returned
        // as given. Otherwise tags are dropped and entities decoded, so "<b>a &amp; b</b>" becomes
        // "a & b".
        if (!StringUtils.H0(txt) && !plainText) {
            txt = Html.fromHtml(txt).toString();
        }
        return txt;
    }

    @NonNull
    @Override
    protected TextResult buildItem(@NonNull Source source, @Nullable String items) {
        return new TextResult.Builder(source, stripHtml(items)).build();
    }

    @NonNull
    @Override
    protected TextResult loadItem(@NonNull Context context, @NonNull Source source) throws Exception {
        // The branch is chosen by the type the source reports, and the content is cast to that
        // type. Streams and files are decoded with the platform default charset, and any other
        // type throws UnsupportedOperationException.
        if (source.getType().equals(InputStream.class)) {
            // try-with-resources closes the stream after it has been read, even if reading fails.
            try (final InputStream i = (InputStream) source.getContent(context)) {
                return buildItem(source, IOUtils.toString(i, Charset.defaultCharset()));
            }
        } else if (source.getType().equals(File.class)) {
            return buildItem(source, FileUtils.readFileToString((File) source.getContent(context), Charset.defaultCharset()));
        } else if (source.getType().equals(String.class)) {
            return buildItem(source, (String )source.getContent(context));
        }
        throw new UnsupportedOperationException("Source is not supported");
    }

    @NonNull
    @Override
    protected Class<TextResult> getResultClass() {
        return TextResult.class;
    }

    @NonNull
    @Override
    protected Class<String> getSourceClass() {
        return String.class;
    }

    @NonNull
    @Override
    protected SourceFactory createSource(@Nullable KContext ctx) {
        return new DefaultSourceFactory();
    }


    /**
     * Text Builder
     */
    public static class Builder extends BaseRequest.Builder<Builder, String, HtmlTextRequest> {

        /**
         * Defaults to false, so HTML conversion is applied unless setPlainText(true) is called.
         */
        private boolean plainText = false;

        protected Builder(@NonNull ContentRequestFactory factory, @NonNull String url) {
            super(factory, url);
        }

        @Override
        protected HtmlTextRequest build(@NonNull Context context) {
            return new HtmlTextRequest(context, this);
        }

        public Builder setPlainText(boolean plainText) {
            this.plainText = plainText;
            return this;
        }

        /**
         * Static accessor the request constructor uses to read the flag from its builder.
         */
        static boolean isPlainText(Builder builder) {
            return builder.plainText;
        }
    }

}
