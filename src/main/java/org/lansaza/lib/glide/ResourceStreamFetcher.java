package org.lansaza.lib.glide;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;

public class ResourceStreamFetcher implements DataFetcher<InputStream> {

    private final Context context;
    private final String resourcePath;
    private InputStream stream;

    public ResourceStreamFetcher(Context context, String resourcePath) {
        this.context = context;
        this.resourcePath = resourcePath;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            // Path is "res://<package>/<resource id>", an id of 0 stands for the app icon
            String[] split = resourcePath.replace("res://", "").split("/");
            String packageName = split[0];
            int resId = Integer.parseInt(split[1]);

            PackageManager pm = context.getPackageManager();
            if (resId == 0) {
                // An unknown package throws NameNotFoundException here or in
                // getResourcesForApplication, and it is reported as a failed load.
                PackageItemInfo info = pm.getApplicationInfo(packageName, 0);
                resId = info.icon;
            }
            Resources res = pm.getResourcesForApplication(packageName);

            stream = res.openRawResource(resId);

            callback.onDataReady(stream);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }
}
