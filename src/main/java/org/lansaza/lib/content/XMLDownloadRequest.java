/*
 * Answers XPath queries against a downloaded XML file, returning each result as a string and
 * keeping results in a map keyed by path. The document is parsed on the first query and again
 * whenever the base class reports the file dirty, which also empties the result map. After a
 * download, onUpdateComplete reruns every stored path so the map holds fresh values.
 */
package org.lansaza.lib.content;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.lansaza.lib.utils.StringHelper;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLDownloadRequest extends DownloadRequest {
    private XPath xpath;
    private Document document;
    private HashMap<String,String> results = null;

    public XMLDownloadRequest(Context context, String uri, int widgetId, int filter) {
        super(context, uri, widgetId, filter);
    }

    /**
     * Returns 'Loading...' before any content exists. The path is passed through
     * StringHelper.toASCII, and that converted form is both the expression compiled and the map
     * key.
     */
    public String query(String path) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        if (!isCached()) {
            return "Loading...";
        }

        final String safePath = StringHelper.toASCII(path, false);

        if (xpath == null) {
            xpath = XPathFactory.newInstance().newXPath();
        }

        if (document == null || isDirty()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignore) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            final String data;
            synchronized (this) {
                // Control characters that XML does not allow, and any byte order mark, are
                // removed before parsing; tabs, newlines and accented letters are kept.
                data = getData().replaceAll("[\\x00-\\x08\\x0b\\x0c\\x0e-\\x1f\\ufeff]", "").trim();
            }
            // The cleaned text is turned into UTF-8 bytes and parsed from them, so the parser
            // reads the same encoding the bytes were written in.
            document = builder.parse(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));

            if (results != null) {
                results.clear();
            }

            clearDirty();
        }

        if (getResultCache().containsKey(safePath)) {
            return getResultCache().get(safePath);
        } else {
            XPathExpression expr = xpath.compile(safePath);
            // Evaluating as STRING gives the text of the first matching node, or an empty string
            // when nothing matches.
            String output = expr.evaluate(document, XPathConstants.STRING).toString();
            getResultCache().put(safePath, output);
            return results.get(safePath);
        }
    }

    @Override
    protected void onUpdateComplete() {
        // Iterate over a copy, querying may clear the cache
        for (String key : new ArrayList<>(getResultCache().keySet())) {
            try {
                query(key);
            } catch (Exception ignore) {
            }
        }
    }

    private HashMap<String, String> getResultCache() {
        if (results == null) {
            results = new HashMap<>();
        }
        return results;
    }
}
