/*
 * File-system helpers that turn arbitrary text into file names and back into readable titles, plus
 * copying, streaming and recursive deletion handed to Apache Commons IO. The methods are static,
 * share no state and can be called in any order. toDisplayName relies on stripExtension to drop
 * the folder path and extension before it reformats the rest.
 */
package org.lansaza.lib.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * An empty or null name yields "" with no extension at all. Underscore, hyphen and space
     * become '_', letters and digits (in any script) are kept, and everything else is dropped, so
     * "My-File (v2).txt" with "json" gives "My_File_v2txt.json".
     */
    public static String makeSafeFileName(String name, String extension) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '_' || c == '-' || c == ' ') {
                nameBuilder.append('_');
            } else if (Character.isLetter(c) || Character.isDigit(c)) {
                nameBuilder.append(c);
            }
        }
        return nameBuilder.append('.').append(extension).toString();
    }

    public static void copyFile(File src, File dest) throws IOException {
        // Null arguments are reported as IOException, so callers handle them the same way as the
        // copy's other I/O failures.
        if (src == null) {
            throw new IOException("Source is null");
        }
        if (dest == null) {
            throw new IOException("Destination is null");
        }
        org.apache.commons.io.FileUtils.copyFile(src, dest);
    }

    public static long writeFileTo(File src, OutputStream dest) throws IOException {
        return org.apache.commons.io.FileUtils.copyFile(src, dest);
    }

    public static void writeStreamToFile(InputStream src, File dest) throws IOException {
        org.apache.commons.io.FileUtils.copyInputStreamToFile(src, dest);
    }

    public static void deleteRecursively(File f) {
        if (f != null && f.exists()) {
            if (f.isDirectory()) {
                // Children are deleted before their directory because a non-empty directory can't
                // be removed; listFiles returns null on an I/O error, and that case is skipped.
                // The result of delete is ignored, so failures are silent.
                File[] children = f.listFiles();
                if (children != null) {
                    for (File c : children) {
                        deleteRecursively(c);
                    }
                }
            }
            f.delete();
        }
    }

    /**
     * Example: "dir/my_fileName.txt" is reduced to "my_fileName" and becomes "my file Name" before
     * capitalizeWords is applied.
     */
    @androidx.annotation.Nullable
    public static String toDisplayName(@androidx.annotation.Nullable String fileName) {
        String txt = stripExtension(fileName);
        if (TextUtils.isEmpty(txt)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(txt.charAt(0));

        // prev starts at 0, so the first character never triggers a split: "aBc" stays "aBc".
        char prev = 0;
        for (int i = 1; i < txt.length(); i++) {
            char ch = txt.charAt(i);

            if (ch == '_' || ch == '-') {
                ch = ' ';
            }
            // Split camel case words
            if (prev != 0) {
                if (Character.isLowerCase(prev) && Character.isUpperCase(ch)) {
                    sb.append(" ");
                }
            }
            sb.append(ch);
            prev = ch;
        }
        return StringUtils.capitalizeWords(sb.toString());
    }

    @androidx.annotation.NonNull
    public static String stripExtension(@androidx.annotation.Nullable String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        // getName drops the directories and the text from the last dot is cut, so
        // "a/archive.tar.gz" gives "archive.tar" and ".profile" gives "".
        String name = new File(src).getName();
        return name.lastIndexOf('.') >= 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
