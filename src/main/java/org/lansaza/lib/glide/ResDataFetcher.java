package org.lansaza.lib.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;

public class ResDataFetcher implements DataFetcher<InputStream> {

    private final Context context;
    private final String resourceUri;
    private InputStream stream;

    public ResDataFetcher(Context context, String resourceUri) {
        this.context = context;
        this.resourceUri = resourceUri;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        try {
            String[] parts = resourceUri.replace("res://", "").split("/");
            String packageName = parts[0];
            int resId = Integer.parseInt(parts[1]);
            PackageManager pm = context.getPackageManager();
            // A zero resource id stands for the application icon
            if (resId == 0) {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                resId = info.icon;
            }
            // A package that is not installed, or an id with no resource, throws and goes to
            // onLoadFailed.
            Resources res = pm.getResourcesForApplication(packageName);
            stream = res.openRawResource(resId);
            callback.onDataReady(stream);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        // Null when loading failed before a stream was opened, so there is nothing to close.
        if (stream != null) {
            try { stream.close(); } catch (Exception ignored) {}
        }
    }

    @Override
    public void cancel() {
        // No actions
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }
}
