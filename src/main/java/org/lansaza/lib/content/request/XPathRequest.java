/*
 * Parses XML content from a stream, file or string source and evaluates an XPath expression on it,
 * storing the string result in a StringCache. loadFromSource reads the source into one string,
 * evaluateXPath cleans and parses it into a DOM document and evaluates the expression, and
 * createCache wraps the result. The expression comes from XPathRequestBuilder and is copied once
 * at construction. The XPath object is created on first evaluation and reused, while a new parser
 * is built for each call.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.StringCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Request evaluating an XPath expression on XML content
 *
 */
public class XPathRequest extends
        ContentRequest<String, StringCache, XPathRequest> {

    private final String expression;

    /**
     * Lazily created in evaluateXPath and shared by later evaluations on this request.
     */
    private XPath xpath = null;

    protected XPathRequest(@NonNull Context context, XPathRequestBuilder builder) {
        super(context, builder);
        this.expression = XPathRequestBuilder.getExpression(builder);
    }

    /**
     * items must not be null, since replaceAll is called on it directly.
     */
    private String evaluateXPath(String items) throws Exception {
        if (xpath == null) {
            xpath = XPathFactory.newInstance().newXPath();
        }
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Keep external entities out of the parsed document where the parser allows it
        try {
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // Not every parser supports these features
        }
        DocumentBuilder builder = builderFactory.newDocumentBuilder();

        // Removes characters XML 1.0 does not allow, plus the byte order mark U+FEFF, and trims
        // surrounding whitespace. This keeps stray control characters, or a leading mark or blank
        // line before the XML declaration, from making the parser reject the document.
        items = items.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]|\\uFEFF", "").trim();

        Document doc = builder.parse(new InputSource(new StringReader(items)));
        // The expression is compiled on each call. With STRING, the result is the string value of
        // the first selected node, or an empty string when nothing matches, so the default "/"
        // yields all text of the document joined together.
        return xpath.compile(expression).evaluate(doc, XPathConstants.STRING).toString();
    }

    @NonNull
    @Override
    protected StringCache createCache(@NonNull ContentSource source, @Nullable String items) {
        return new StringCache.Builder(source, items).build();
    }

    @NonNull
    @Override
    protected StringCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        // Branches on the source's declared output class and casts the loaded content to match.
        // Streams and files are decoded with the platform default charset, and any other class
        // throws UnsupportedOperationException.
        if (source.getOutputClass().equals(InputStream.class)) {
            try (final InputStream i = (InputStream) source.load(context)) {
                return createCache(source, evaluateXPath(IOUtils.toString(i, Charset.defaultCharset())));
            }
        } else if (source.getOutputClass().equals(File.class)) {
            return createCache(source, evaluateXPath(FileUtils.readFileToString((File) source.load(context), Charset.defaultCharset())));
        } else if (source.getOutputClass().equals(String.class)) {
            return createCache(source, evaluateXPath( (String) source.load(context)));
        }
        throw new UnsupportedOperationException("Source is not supported");
    }

    @NonNull
    @Override
    protected Class<StringCache> getCacheClass() {
        return StringCache.class;
    }

    @NonNull
    @Override
    protected Class<String> getOutputClass() {
        return String.class;
    }

    @NonNull
    @Override
    protected EmptySource createDefaultSource(@Nullable KContext ctx) {
        return new StringSource();
    }


    /**
     * Text Builder
     */
    public static class XPathRequestBuilder extends RequestBuilder<XPathRequestBuilder, String, XPathRequest> {

        /**
         * Default expression selecting the document root.
         */
        private String expression = "/";

        protected XPathRequestBuilder(@NonNull ContentRequestQueue queue, @NonNull String url) {
            super(queue, url);
        }

        @Override
        protected XPathRequest createRequest(@NonNull Context context) {
            return new XPathRequest(context, this);
        }

        public XPathRequestBuilder setExpression(@NonNull String expression) {
            this.expression = expression;
            return this;
        }

        static String getExpression(XPathRequestBuilder builder) {
            return builder.expression;
        }
    }

}
