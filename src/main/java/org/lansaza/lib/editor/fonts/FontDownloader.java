/*
 * Downloads font files into a cache folder and hands each finished file to a FontCallback.
 * loadFont answers at once from a non-empty cached file, or starts an HTTP call and keeps one
 * FontCall per request key in activeCalls. The two a(...) methods registered through call.a(this)
 * later remove that entry. On a usable response they also copy the body into the cache file and
 * post the callback to the main thread. Callers and those callbacks share activeCalls, so every
 * check-then-act on it runs inside synchronized (activeCalls).
 */
package org.lansaza.lib.editor.fonts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import i.K;
import i.N;
import i.m;
import i.n;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lansaza.lib.KLog;
import org.lansaza.lib.utils.FileHelper;
import org.lansaza.lib.utils.HTTPCall;

class FontDownloader implements n {
    private static final String tag = KLog.makeLogTag(FontDownloader.class);
    /**
     * Single shared instance; the Context given to the first getInstance call fixes cacheDir for
     * every later caller.
     */
    private static FontDownloader instance;

    /**
     * Pending downloads keyed by the request string built in loadFont; an entry lives from call
     * start until one of the a(...) methods removes it.
     */
    private final ConcurrentHashMap<String, FontCall> activeCalls = new ConcurrentHashMap<>();
    private final File cacheDir;

    private FontDownloader(@NonNull Context context) {
        // Fonts are kept in a 'fonts' subfolder of the external cache dir, created here if absent.
        this.cacheDir = new File(context.getExternalCacheDir(), "fonts");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    static String getTag() {
        return tag;
    }

    protected synchronized static FontDownloader getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FontDownloader(context);
        }
        return instance;
    }

    /**
     * Order of outcomes: a pending call with the same key is reused with this callback, a
     * non-empty cached file is delivered synchronously on the caller's thread, and otherwise a new
     * call starts. Example: a recycled row asks for font A, then for font B with the same
     * callback; the A call is cancelled and dropped, so only B can reach that row.
     */
    void loadFont(@NonNull Context context, @NonNull String fontName, @NonNull String uri, @NonNull FontCallback callback) {
        File file = fontFile(fontName);
        K request = new K.a_2().b(uri).a();
        String key = request.g().toString();
        synchronized (activeCalls) {
            // Cancel all pending requests for the same callback and a different font
            ArrayList<String> toRemove = new ArrayList<>();
            for(Map.Entry<String,FontCall> e : activeCalls.entrySet()) {
                if (!e.getKey().equals(key) && e.getValue().getCallback() == callback) {
                    e.getValue().cancel();
                    toRemove.add(e.getKey());
                }
            }
            for (String k : toRemove) {
                activeCalls.remove(k);
            }
            // A zero-length cache file counts as missing and is fetched again.
            if (activeCalls.containsKey(key) || !file.exists() || file.length() <= 0) {
                if (activeCalls.containsKey(key)) {
                    // Only the callback is swapped, so the previous callback is not notified for
                    // this call.
                    activeCalls.get(key).setCallback(callback);
                } else {
                    m call = HTTPCall
                            .create(context, key)
                            .newCall();
                    FontCall fontCall = new FontCall(call, file, fontName).setCallback(callback);
                    activeCalls.put(key, fontCall);
                    // The entry is stored before call.a(this), so a fast response already finds it
                    // in activeCalls.
                    call.a(this);
                }
            } else {
                callback.onFontLoaded(file, fontName);
            }
        }
    }

    @Override
    public void a(m call, IOException e) {
        KLog.warn(tag, "Unable to download font: " + e.getMessage());
        String key = call.ob().g().toString();
        synchronized (activeCalls) {
            activeCalls.remove(key);
        }
    }

    @Override
    public void a(m call, N response) throws IOException {
        String key = call.ob().g().toString();
        FontCall fontCall = null;
        synchronized (activeCalls) {
            if (activeCalls.containsKey(key)) {
                fontCall = activeCalls.get(key);
            }
        }

        if (fontCall != null && response.g()) {
            KLog.debug(tag, "Downloaded font: " + fontCall.getFontName());
            try {
                // The copy finishes before the notify is posted, so the callback reads a complete
                // file.
                FileHelper.copyStreamToFile(response.a().a(), fontCall.getFile());
            } finally {
                try {
                    response.a().close();
                } catch (Exception ignored) {
                }
            }
            FontCall finalCall = fontCall;
            // Posted to the main looper because callbacks such as the preview ViewHolder change
            // views.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            finalCall.notifyCallback();
                        }
                    });
        } else {
            KLog.warn(tag, "Failed '" + fontCall + "': " + response.h());
            try {
                response.a().close();
            } catch (Exception ignored) {
            }
        }
        synchronized (activeCalls) {
            activeCalls.remove(key);
        }
    }

    private File fontFile(@NonNull String name) {
        return new File(cacheDir, name);
    }

    protected interface FontCallback {
        void onFontLoaded(@NonNull File file, @NonNull String fontName);
    }

    protected static class FontCall {
        private final m call;
        private final File file;
        private final String fontName;
        private FontCallback callback;

        protected FontCall(@NonNull m call, @NonNull File file, @NonNull String fontName) {
            this.call = call;
            this.file = file;
            this.fontName = fontName;
        }

        protected FontCall setCallback(@Nullable FontCallback callback) {
            this.callback = callback;
            return this;
        }

        protected void notifyCallback() {
            if (this.callback != null) {
                this.callback.onFontLoaded(file, fontName);
            }
        }

        @Nullable
        protected FontCallback getCallback() {
            return callback;
        }

        protected File getFile() {
            return file;
        }

        protected String getFontName() {
            return fontName;
        }

        @Override
        public String toString() {
            return fontName;
        }

        /**
         * Skips cancel when call.qb() is true, and logs any exception instead of throwing, so the
         * cleanup loop in loadFont always goes on.
         */
        protected void cancel() {
            try {
                if (!call.qb()) {
                    call.cancel();
                }
            } catch (Exception ex) {
                KLog.warn(tag, "Unable to cancel HTTP call: " + ex.getMessage());
            }
        }

    }
}
