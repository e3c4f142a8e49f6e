/*
 * Produces bitmaps for KUri references by asking the broker for the URI's type, not by reading
 * files. Music URIs return the music broker's cover art. Notification URIs return a notification's
 * large bitmap, keyed by a number parsed from the path. Any other type fails with an IOException.
 * Nothing is cached, and the modification time comes from the URI itself.
 */
package org.lansaza.lib.content.source;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.List;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUri;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.utils.MathHelper;

public class KUriBitmapContentSource extends ContentSource<Bitmap> {

    private static final String LOG_TAG = KLog.makeLogTag(KUriBitmapContentSource.class);

    private final KUri uri;

    private KUriBitmapContentSource(String source) {
        super(source);
        uri = new KUri.Builder(source).build();
    }

    @Override
    public Class<Bitmap> getOutputType() {
        return Bitmap.class;
    }

    @Override
    protected Bitmap loadContent(Context context, ContentFetchOptions options) throws IOException {
        KBrokerManager bMgr = KBrokerManager.getInstance(context);
        List<String> paths = uri.toUri().getPathSegments();
        if (uri.getType().equals("music")) {
            return ((MusicBroker) bMgr.getBroker(BrokerType.MUSIC)).getCoverArt();
        } else if (uri.getType().equals("notification")) {
            // Segment 2 names the image kind and segment 3 holds the key, where a leading "s"
            // marks the short form. "s42" gives hashCode 42 with isShort true, and "42" gives 42
            // with isShort false. A path with fewer than four segments throws
            // IndexOutOfBoundsException, not IOException.
            String type = paths.get(2);
            String pkgArg = paths.get(3);
            boolean isShort = pkgArg.startsWith("s");

            int hashCode = MathHelper.toInt(isShort ? pkgArg.substring(1) : pkgArg);

            // Only "large" is served here; any other kind falls through to the IOException below.
            if ("large".equals(type)) {
                return ((NotificationBroker) bMgr.getBroker(BrokerType.NOTIFICATION)).getLargeBitmap(hashCode, isShort);
            }

        }
        throw new IOException("Unsupported parceled bitmap: " + uri.getUriString());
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
        try {
            if (uri.getType().equals("notification")) {
                // Segment 0 is read as the timestamp. A parse failure is logged as a warning and
                // gives 0.
                return Long.parseLong(uri.getSegment(0));
            }
        } catch (Exception ex) {
            KLog.warning(LOG_TAG, "Unable to parse uri: " + this);
        }
        return 0;
    }

    protected static class Factory extends ContentSource.Factory {

        @Override
        public boolean matches(String source) {
            return KUri.isKUri(source);
        }

        @Override
        public ContentSource createSource(String source, KContext ctx) {
            return new KUriBitmapContentSource(source);
        }
    }

}
