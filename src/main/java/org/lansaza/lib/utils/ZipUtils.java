/*
 * Reads ZIP archives either as one-pass streams or, for a File, through a random-access ZipFile.
 * The stream-based methods wrap the caller's InputStream in a buffered ZipInputStream and walk the
 * entries in order, so each call consumes the stream, and closing the ZipInputStream also closes
 * the caller's stream. Entry names are matched exactly, except in findEntryNames, which applies a
 * wildcard pattern.
 */
package org.lansaza.lib.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;

public class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Searches for an entry given its name and returns its time, or 0 if not found
     */
    public static long getEntryTime(@androidx.annotation.NonNull InputStream data, @androidx.annotation.NonNull String fileName) throws IOException {
        // The whole archive is scanned even after a match, so with duplicate names the last
        // entry's time wins. getTime gives -1 when an entry has no time set.
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(data));
        long time = 0;
        ZipEntry entry;
        while ((entry = zipInputStream.getNextEntry()) != null) {
            if (entry.getName().equals(fileName)) {
                time = entry.getTime();
            }
        }
        try {
            zipInputStream.close();
        } catch (Exception ignored) {
        }
        return time;
    }

    /**
     * Creates an InputStream of a specific entry
     */
    public static InputStream openEntryStream(@androidx.annotation.NonNull File zipFile, @androidx.annotation.NonNull String entryName) throws IOException {

        // On success the ZipFile stays open until the returned entry stream is closed, which
        // closes it too.
        final ZipFile zip = new ZipFile(zipFile);
        ZipEntry entry = zip.getEntry(entryName);
        if (entry != null) {
            return new FilterInputStream(zip.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        zip.close();
                    }
                }
            };
        }
        // When the entry is missing no stream will own the ZipFile, so it is closed here before
        // the exception is thrown.
        try {
            zip.close();
        } catch (Exception ignored) {
        }

        throw new IOException("File not found in zip stream: " + entryName);
    }

    /**
     * Searches the stream with a given entry name, returning a ZipInputStream positioned
     * at the correct entry
     */
    public static ZipInputStream seekToEntry(@androidx.annotation.NonNull InputStream data, @androidx.annotation.NonNull String entryName) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(data));
        ZipEntry entry;
        while ((entry = zipInputStream.getNextEntry()) != null) {
            if (entry.getName().equals(entryName)) {
                // The stream is returned open and positioned at the entry's data, so reads yield
                // only that entry. The caller must close it, which also closes data.
                return zipInputStream;
            }
        }
        try {
            zipInputStream.close();
        } catch (Exception ignored) {
        }
        throw new IOException("File not found in zip stream: " + entryName);
    }

    @androidx.annotation.NonNull
    public static String[] findEntryNames(@androidx.annotation.NonNull InputStream data, @androidx.annotation.NonNull String pattern) throws IOException {
        List<String> result = new ArrayList<>();
        // Both the pattern and the entry names are normalised to '/' separators before matching,
        // so "res\\*.json" matches the entry "res/a.json".
        pattern = FilenameUtils.normalize(pattern, true);
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(data))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String fileName;
                if (FilenameUtils.wildcardMatch(FilenameUtils.normalize(entry.getName(), true), pattern)) {
                    // Only the base name is kept, so "a/x.json" and "b/x.json" both add "x.json"
                    // and the array can contain duplicates.
                    fileName = FilenameUtils.getName(entry.getName());
                    result.add(fileName);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
