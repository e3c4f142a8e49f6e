/*
 * Downloads remote content into a size-bounded file cache and exposes it as text, XPath results or
 * an RSS feed. Callers register DownloadRequest objects by token through getOrCreateRequest; each
 * refresh walks them in processRequests, downloads those whose retry time has passed and, when
 * anything was written, trims the cache in purgeCache and raises an update flag. Each request
 * keeps its own schedule, exponential backoff after failure and the configured download interval
 * after success, and drops its parsed data after each successful download.
 */
package org.lansaza.lib.brokers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.b.a.g;
import org.b.a.i;
import org.b.a.o;
import org.lansaza.api.FileUtils;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.utils.FileHelper;
import org.lansaza.lib.utils.HTTPHelper;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContentService extends KService {

    static final String TAG = KLog.makeLogTag(ContentService.class);

    /**
     * Requests keyed by caller token; a token holds one URI at a time and is replaced when the URI
     * changes.
     */
    final ConcurrentHashMap<String,DownloadRequest> mRequests = new ConcurrentHashMap<>();
    static final int MAX_CONTENT_CACHE_SIZE = 10*1024*1024;
    static final int MAX_HTTP_CACHE_SIZE = 20*1024*1024;
    /**
     * Pseudo-URI whose cache file serves as the shared download staging file.
     */
    static final String TMP_FILE_URI = "temp://uri";

    private final OkHttpClient mHTTPClient;

    public ContentService(KServiceManager manager, ServiceType type) {
        super(manager, type);
        mHTTPClient = new OkHttpClient();
        // The OkHttp disk cache under cacheDir/http is attached only when isEnabled returns false.
        if (!isEnabled()) {
            File cacheDir = new File(getContext().getCacheDir(), "http");
            mHTTPClient.setCache(new Cache(cacheDir, MAX_HTTP_CACHE_SIZE));
        }
    }

    /**
     * Maps a URI to a file in the content cache folder via FileUtils.toFileName; a null URI yields
     * null.
     */
    static File getCacheFile(Context ctx, String uri) {
        return (uri != null) ? FileUtils.getFile(ctx, "content", FileUtils.toFileName(uri)) : null;
    }

    /**
     * Files whose names match an active request's cache file are kept; the rest are deleted
     * oldest-first by modification time until the total reaches the target size.
     */
    private void purgeCache() {
        long totalSize = 0;
        TreeMap<Long,File> files = new TreeMap<>();
        HashSet<String> cached = new HashSet<>();

        for (DownloadRequest request : mRequests.values()) {
            cached.add(request.getCacheFile().getName());
        }

        for (File file : getContentCacheDir().listFiles()) {
            long size = file.length();
            totalSize += size;

            if (!cached.contains(file.getName())) {
                files.put(file.lastModified(), file);
            }
        }
        KLog.debug(TAG, "Total cache size %d < %d", totalSize, MAX_CONTENT_CACHE_SIZE);
        // With the 10 MiB limit the target is 10485760 * 8 / 10 = 8388608 bytes.
        long optSize = MAX_CONTENT_CACHE_SIZE * 8 / 10;
        // Stops at the target or when only kept files remain, so the total can stay above target.
        while (totalSize > optSize && !files.isEmpty()) {
            Map.Entry<Long,File> entry = files.pollFirstEntry();
            File f = entry.getValue();
            if (f != null) {
                KLog.verbose(TAG, "Purging cache entry: %s", f.getAbsolutePath());
                totalSize -= f.length();
                f.delete();
            }
        }
    }

    /**
     * Requests with no URI or a future retry time are skipped; only completed downloads set the
     * returned flag.
     */
    private boolean processRequests() {
        boolean modified = false;
        long timeBetweenRequests = getConfig().getDownloadInterval();
        for (DownloadRequest request : mRequests.values()) {
            long now = System.currentTimeMillis();
            if (request.getUri() == null || request.getNextRetry() > now) {
                continue;
            }
            try {
                String url = HTTPHelper.encodeUrl(request.getUri(), "UTF-8");
                KLog.verbose(TAG, "Downloading %s", url);

                Request rq = HTTPHelper.buildRequest(getContext(), url, false);
                Response response = mHTTPClient.newCall(rq).execute();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }

                    // The body is written to the staging file first and then copied over the cache
                    // file, so a transfer failing midway leaves the previous cached copy intact.
                    File tmp = getCacheFile(getContext(), TMP_FILE_URI);
                    FileUtils.copyToFile(response.body().byteStream(), tmp);
                    FileHelper.copyFile(tmp, request.getCacheFile());
                    tmp.delete();
                } finally {
                    // Closing in finally releases the connection even when the status check or
                    // copy throws.
                    response.body().close();
                }

                // reset clears the retry count and parsed data, so later reads load the fresh
                // file.
                request.reset();
                request.setNextRetry(now + timeBetweenRequests);
                modified = true;
            }
            catch (Exception e) {
                // Backoff is 60000 ms times 2 to the retry count, so a count of 3 waits 8 minutes;
                // the count is bumped only after the interval is computed.
                long retryInterval = 1000 * 60 * 1; // 1 minute base retry interval
                retryInterval *= Math.pow(2, request.getRetryCount());
                long retryAt = now + retryInterval;
                request.incrementRetryCount();
                request.setNextRetry(retryAt);
                KLog.debug(TAG, "Failed: " + request.getUri() + ", retry: " + retryAt + "ms", e);
            }
        }
        return modified;
    }

    private File getContentCacheDir() {
        return new File(getContext().getCacheDir(), "content");
    }

    /**
     * A new request, with fresh retry state and no parsed data, replaces the old one when the
     * token is unknown or mapped to another URI; the check-and-put locks the map itself.
     */
    public DownloadRequest getOrCreateRequest(@NonNull String token, @NonNull String uri) {
        synchronized (mRequests) {
            if (!mRequests.containsKey(token) || !mRequests.get(token).mUri.equals(uri)) {
                mRequests.put(token, new DownloadRequest(getContext(), uri));
            }
        }
        return mRequests.get(token);
    }

    public void clearRequests() {
        mRequests.clear();
    }

    @Override
    protected boolean refresh(KUpdateFlags sKUpdateFlags, boolean force) {
        boolean modified = processRequests();
        if (modified) {
            purgeCache();
        }
        if (modified) {
            sKUpdateFlags.add(2048);
        }
        return modified;
    }

    @Override
    protected void onEnabledChanged(boolean isInitializing) {

    }

    /**
     * Holds one URI's cache file, retry schedule and lazily built parse results; reset drops those
     * results once the file is rewritten.
     */
    public static class DownloadRequest {

        private final File mCacheFile;
        final String mUri;
        private long mNextRetry = 0;
        private int mRetryCount = 0;
        private String mData = null;
        private DocumentBuilder mDocumentBuilder;
        private XPath mXPath;
        private HashMap<String, String> mParserCache = null;
        private i mRSSFeed;

        DownloadRequest(Context ctx, String uri) {
            this.mUri = uri;
            mCacheFile = ContentService.getCacheFile(ctx, uri);
        }

        void setNextRetry(long interval) {
            mNextRetry = interval;
        }

        final void incrementRetryCount() {
            this.mRetryCount++;
        }

        final void reset() {
            mRetryCount = 0;
            if (mParserCache != null) {
                mParserCache.clear();
            }
            mRSSFeed = null;
            mData = null;
        }

        final int getRetryCount() {
            return mRetryCount;
        }

        final String getUri() {
            return mUri;
        }

        private HashMap<String, String> getParserCache() {
            if (mParserCache == null) {
                mParserCache = new HashMap<>();
            }
            return mParserCache;
        }

        /**
         * Results are memoized per expression string until reset; the parser and XPath objects are
         * built on first use and reused.
         */
        public String evaluateXPath(String xpath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
            if (getParserCache().containsKey(xpath)) {
                return getParserCache().get(xpath);
            }
            if (mXPath == null) {
                XPathFactory factory = XPathFactory.newInstance();
                mXPath = factory.newXPath();
            }

            if (mDocumentBuilder == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                mDocumentBuilder = factory.newDocumentBuilder();
                // Never resolve external entities of downloaded documents
                mDocumentBuilder.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
            }
            // Every character outside printable ASCII, including newlines and tabs, is removed
            // before parsing, so non-ASCII text is lost.
            String xml = getData()
                    .replaceAll("[^\\x20-\\x7e]", "")
                    .trim();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            Document doc = mDocumentBuilder.parse(byteArrayInputStream);
            XPathExpression expr = mXPath.compile(xpath);
            getParserCache().put(xpath, expr.evaluate(doc, XPathConstants.STRING).toString());
            return mParserCache.get(xpath);
        }

        public boolean isCached() {
            return mCacheFile.exists() && mCacheFile.length() > 0;
        }

        public File getCacheFile() {
            return mCacheFile;
        }

        /**
         * Reads the file once; a failed read leaves mData null so the next call retries, and an
         * absent or empty file yields an empty string.
         */
        public String getData() {
            if (isCached() && mData == null) {
                try {
                    mData = FileHelper.readToString(getCacheFile());
                } catch (IOException e) {
                    KLog.debug(TAG, "Unable to read cache into string", e);
                }
            }
            return mData != null ? mData : "";
        }

        /**
         * Parses the current data once and keeps the result until reset.
         */
        public i getRssFeed() {
            if (mRSSFeed == null) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getData().getBytes(StandardCharsets.UTF_8));
                o reader = new o(new g());
                mRSSFeed = reader.a(byteArrayInputStream);
            }
            return mRSSFeed;
        }

        public long getNextRetry() {
            return mNextRetry;
        }
    }

}
