package org.lansaza.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A specialized implementation of {@link BaseImageDownloader}, useful for
 * loading KFile Uris, in addition to http and file Uris.
 */
class KImageDownloader extends BaseImageDownloader {

    /**
     * The context given to the constructor, kept for building KFileManager and for PackageManager
     * lookups.
     */
    private final Context appContext;

    /**
     * Instantiates a new kustom image downloader.
     *
     * @param context the context
     */
    public KImageDownloader(Context context) {
        super(context);
        appContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        InputStream is = null;
        if (KFile.isValidUri(imageUri)) {
            KFileManager kfm = new KFileManager(appContext, imageUri);
            KFile file = new KFile(Uri.parse(imageUri));
            is = kfm.getStream(file);
        } else if (imageUri.startsWith("res://")) {
            try {
                String[] parts = imageUri.replace("res://", "").split("/");
                String pkg = parts[0];
                int resId = Integer.parseInt(parts[1]);
                PackageManager pm = appContext.getPackageManager();
                // An id of 0 selects the package's application icon from its ApplicationInfo
                // instead of a specific resource.
                if (resId == 0) {
                    ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
                    resId = ai.icon;
                }
                // The id is resolved against the other package's resource table, not this app's.
                Resources resources = pm.getResourcesForApplication(pkg);
                is = resources.openRawResource(resId);
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        } else {
            is = super.getStreamFromOtherSource(imageUri, extra);
        }
        return is;
    }

    public static class KDiskCache extends LruDiskCache {

        public KDiskCache(Context context, long cacheMaxSize) throws IOException {
            super(StorageUtils.getIndividualCacheDirectory(context),
                    DefaultConfigurationFactory.createFileNameGenerator(),
                    cacheMaxSize);
        }

        @Override
        public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
            return !TextUtils.isEmpty(imageUri) && !KFile.isValidUri(imageUri) && !imageUri.startsWith("res://") && super.save(imageUri, imageStream, listener);
        }

        @Override
        public boolean save(String imageUri, Bitmap bitmap) throws IOException {
            // Same filter as the stream overload, applied before a decoded bitmap is saved.
            return !TextUtils.isEmpty(imageUri) && !KFile.isValidUri(imageUri) && !imageUri.startsWith("res://") && super.save(imageUri, bitmap);
        }

    }

}
