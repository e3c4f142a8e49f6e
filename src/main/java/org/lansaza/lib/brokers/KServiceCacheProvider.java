package org.lansaza.lib.brokers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.lansaza.api.FileUtils;
import org.lansaza.lib.KLog;

public class KServiceCacheProvider extends ContentProvider {

    private static final String TAG = KLog.makeLogTag(KServiceCacheProvider.class);
    private static final String AUTHORITY = "cache";

    /**
     * Exactly two path segments are required; forcefile creates missing parent directories and an
     * empty file so a descriptor can be opened, and setup failures are rethrown as
     * FileNotFoundException.
     */
    private File resolveFile(Uri uri, boolean forcefile) throws FileNotFoundException {
        List<String> uriSegments = uri.getPathSegments();
        if (uriSegments.size() != 2) {
            throw new FileNotFoundException("Wrong number of parameters");
        }
        checkSegment(uriSegments.get(0));
        checkSegment(uriSegments.get(1));
        File file;
        if (uriSegments.get(0).equals(AUTHORITY)) {
            file = FileUtils.getFile(getContext(), "service", uriSegments.get(1));
        } else {
            file = new File(getContext().getDir(uriSegments.get(0), Context.MODE_PRIVATE), uriSegments.get(1));
        }

        try {
            if (forcefile && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (forcefile && !file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return file;
    }

    /**
     * Path segments arrive decoded, so this also catches an encoded slash, besides empty, dot and
     * dot-dot segments that would leave the chosen directory.
     */
    private static void checkSegment(String segment) throws FileNotFoundException {
        if (segment == null || segment.length() == 0
                || ".".equals(segment) || "..".equals(segment)
                || segment.indexOf('/') >= 0 || segment.indexOf(File.separatorChar) >= 0) {
            throw new FileNotFoundException("Invalid path segment");
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = resolveFile(uri, true);
        // Only the exact mode w opens write-only with truncation; every other mode, including rw
        // or wa, opens read-only.
        if ("w".equals(mode)) {
            return ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_WRITE_ONLY
                            | ParcelFileDescriptor.MODE_TRUNCATE);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 only when an existing file was deleted; an invalid URI or missing file gives
        // 0, and nothing is created.
        boolean deleted = false;
        try {
            File file = resolveFile(uri, false);
            if (file.exists()) {
                deleted = file.delete();
            }
        } catch (FileNotFoundException e) {
            // Invalid uri, nothing to delete
        }
        return deleted ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "application/json";
    }

    /**
     * Returns an empty string when the file cannot be opened or read.
     */
    public static String readCache(Context ctx, String group, String name) {
        String out = "";
        try {
            Uri uri = buildCacheUri(ctx, group, name);
            KLog.debug(TAG, "Cache read: %s/%s",group, name);
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            out = IOUtils.toString(in);
            in.close();
        } catch (IOException e) {
            KLog.verbose(TAG, "Cache read failed: " + group + "/" + name, e);
        }
        return out;
    }
    /**
     * Goes through openFile's w mode, so existing content is truncated first; returns false on any
     * I/O failure.
     */
    public static boolean writeCache(Context ctx, String group, String name, String content) {
        boolean ok = true;
        try {
            Uri uri = buildCacheUri(ctx, group, name);
            OutputStream out = ctx.getContentResolver().openOutputStream(uri, "w");
            KLog.debug(TAG, "Cache write: %s/%s", group, name);
            out.write(content.getBytes());
            out.close();
        } catch (IOException e) {
            KLog.verbose(TAG, "Cache write failed: " + group + "/" + name, e);
            ok = false;
        }
        return ok;
    }

    private static Uri buildCacheUri(Context ctx, String group, String name) {
        return Uri.parse(String.format("content://%s/%s/%s",
                String.format("%s.%s", ctx.getPackageName(), AUTHORITY),
                group, name));
    }
}
