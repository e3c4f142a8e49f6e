/*
 * Loads notification icons named by KUri references in the "icon" section and turns the broker's
 * Icon objects into Drawables. The path selects the icon kind and a numeric key, parsed the same
 * way as in the bitmap source. A large-icon request falls back to the small icon. Non-notification
 * URIs, and every failure during the lookup, surface as IOException. Nothing is cached, and the
 * modification time is read from the URI.
 */
package org.lansaza.lib.content.source;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import java.io.IOException;
import java.util.List;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUri;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.utils.MathHelper;

public class KUriDrawableContentSource extends ContentSource<Drawable> {

    private static final String LOG_TAG = KLog.makeLogTag(KUriBitmapContentSource.class);

    private final KUri uri;

    private KUriDrawableContentSource(String source) {
        super(source);
        uri = new KUri.Builder(source).build();
    }

    @Override
    public Class<Drawable> getOutputType() {
        return Drawable.class;
    }

    @Override
    protected Drawable loadContent(Context context, ContentFetchOptions options) throws IOException {
        KBrokerManager bMgr = KBrokerManager.getInstance(context);
        List<String> paths = uri.toUri().getPathSegments();

        if (uri.getType().equals("notification")) {
            // Everything in this block is rethrown as an IOException whose cause is the original
            // exception. That includes the IOExceptions thrown below, as well as index and cast
            // errors.
            try {
                NotificationBroker nb = (NotificationBroker) bMgr.getBroker(BrokerType.NOTIFICATION);
                String type = paths.get(2);
                String pkgArg = paths.get(3);
                // "s7" gives key 7 with isShort true, and "7" gives 7 with isShort false.
                boolean isShort = pkgArg.startsWith("s");

                int hashCode = MathHelper.toInt(isShort ? pkgArg.substring(1) : pkgArg);

                // Any kind other than "small", not only "large", takes the large-icon path.
                if ("small".equals(type)){
                    Icon smallIcon = nb.getSmallIcon(hashCode, isShort);
                    if (smallIcon == null) {
                        throw new IOException("Unable to open icon for: " + uri);
                    }
                    return smallIcon.loadDrawable(context);
                } else {
                    // Fall back to the small icon when there is no large one
                    Icon largeIcon = nb.getLargeIcon(hashCode, isShort);
                    if (largeIcon == null) {
                        largeIcon = nb.getSmallIcon(hashCode, isShort);
                        if (largeIcon == null) {
                            throw new IOException("Unable to open icon for: " + uri);
                        }
                    }
                    // Reaching this line means at least one of the two icons was non-null, and
                    // that icon is the one drawn.
                    return largeIcon.loadDrawable(context);
                }
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        } else {
            throw new IOException("Unsupported parceled bitmap: " + uri.getUriString());
        }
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
                // Segment 0 is parsed as the modification time. A failure is logged as a warning
                // and gives 0.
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
            // Builds a KUri only to test its section, so this factory matches just icon-section
            // KUris. The bitmap factory, by contrast, accepts any KUri.
            return KUri.isKUri(source) && new KUri.Builder(source).build().getSection().equals("icon");
        }

        @Override
        public ContentSource createSource(String source, KContext ctx) {
            return new KUriDrawableContentSource(source);
        }
    }

}
