package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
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
import org.lansaza.lib.content.cache.TextResult;
import org.lansaza.lib.content.source.DefaultSourceFactory;
import org.lansaza.lib.content.source.Source;
import org.lansaza.lib.content.source.SourceFactory;
import org.w3c.dom.Document;

/**
 * Request evaluating an XPath expression on XML content
 *
 */
public class XPathRequest extends
        BaseRequest<String, TextResult, XPathRequest> {

    private final String expression;

    private XPath xpath = null;

    protected XPathRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
        this.expression = Builder.getExpression(builder);
    }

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

        items = items.replaceAll("[^\\x20-\\x7e]", "").trim();

        Document doc = builder.parse(IOUtils.toInputStream(items, Charset.defaultCharset()));
        return xpath.compile(expression).evaluate(doc, XPathConstants.STRING).toString();
    }

    @NonNull
    @Override
    protected TextResult buildItem(@NonNull Source source, @Nullable String items) {
        return new TextResult.Builder(source, items).build();
    }

    @NonNull
    @Override
    protected TextResult loadItem(@NonNull Context context, @NonNull Source source) throws Exception {
        if (source.getType().equals(InputStream.class)) {
            try (final InputStream i = (InputStream) source.getContent(context)) {
                return buildItem(source, evaluateXPath(IOUtils.toString(i, Charset.defaultCharset())));
            }
        } else if (source.getType().equals(File.class)) {
            return buildItem(source, evaluateXPath(FileUtils.readFileToString((File) source.getContent(context), Charset.defaultCharset())));
        } else if (source.getType().equals(String.class)) {
            return buildItem(source, evaluateXPath( (String) source.getContent(context)));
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
    public static class Builder extends BaseRequest.Builder<Builder, String, XPathRequest> {

        private String expression = "/";

        protected Builder(@NonNull ContentRequestFactory factory, @NonNull String url) {
            super(factory, url);
        }

        @Override
        protected XPathRequest build(@NonNull Context context) {
            return new XPathRequest(context, this);
        }

        public Builder setExpression(@NonNull String expression) {
            this.expression = expression;
            return this;
        }

        static String getExpression(Builder builder) {
            return builder.expression;
        }
    }

}
