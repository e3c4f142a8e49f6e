package org.lansaza.lib.content.source;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import org.lansaza.lib.utils.StringUtils;
import org.lansaza.http.HttpClient;
import org.lansaza.http.HttpClient2;
import org.lansaza.lib.KContext;

public class HttpFileSource extends Source<File> {

    private final Uri uri;

    @Override
    public boolean hasContent(@NonNull Context context) {
        return getContentLength(context) > 0;
    }

    @Override
    public boolean isCached(@NonNull Context context) {
        try {
            return HttpClient.getClient(context).exists(uri);
        } catch (IOException e) {
            return false;
        }
    }

    @NonNull
    @Override
    public Class<File> getType() {
        return File.class;
    }

    @Override
    public long getContentLength(@NonNull Context context) {
        try {
            return HttpClient.getClient(context).getLength(uri);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public boolean isAvailableOffline(@NonNull Context context) {
        try {
            return HttpClient.getClient(context).isAvailableOffline(uri);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    protected File openStream(@NonNull Context context, @NonNull SourceOptions options) throws IOException {
        if (options.isCacheAllowed() && options.isOfflineAllowed()) {
            return HttpClient.getClient(context).openCached(uri);
        } else {
            return HttpClient.getClient(context).open(uri);
        }
    }

    private HttpFileSource(@NonNull String uri) {
        super(uri);
        this.uri = Uri.parse(getUri());
    }

    protected static class Factory extends Source.Factory {

        @Override
        public Source create(@NonNull String uri, @Nullable KContext ctx) {
            return new HttpFileSource(HttpClient2.normalize(uri));
        }

        @Override
        public boolean isSupportedUrl(@NonNull String uri) {
            if (!StringUtils.S2(uri, "http") && !StringUtils.S2(uri, "ftp")) {
                return false;
            }
            try {
                if (!URLUtil.isValidUrl(uri)) {
                    return false;
                }
                Uri hUri = Uri.parse(uri);
                return "http".equalsIgnoreCase(hUri.getScheme())
                        || "https".equalsIgnoreCase(hUri.getScheme())
                        || "ftp".equalsIgnoreCase(hUri.getScheme())
                        || "ftps".equalsIgnoreCase(hUri.getScheme());

            } catch (Exception e) {
                return false;
            }
        }

    }
}
