/*
 * Small file utilities: copying between files and streams through commons-io FileUtils, and
 * deriving names from paths. getDisplayName builds on getBaseName to turn a file name into a
 * human-readable title. sanitizeFileName goes the other way, reducing free text to letters, digits
 * and underscores plus an extension.
 */
package org.lansaza.lib.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public class FileHelper {

    public static void copyFile(final File src, final File dest) throws IOException {
        FileUtils.copyFile(src, dest);
    }

    /**
     * Returns the number of bytes copied, as commons-io FileUtils.copyFile does for an output
     * stream.
     */
    public static long copyFileToStream(final File src, final OutputStream dest) throws IOException {
        return FileUtils.copyFile(src, dest);
    }

    public static void copyStreamToFile(final InputStream src, final File dest) throws IOException {
        FileUtils.copyInputStreamToFile(src, dest);
    }

    /**
     * Strips the directory and everything from the last dot onward. For example
     * "/a/b/report.v2.txt" gives "report.v2", a name with no dot is returned whole, and ".profile"
     * gives "".
     */
    public static String getBaseName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        File f = new File(filePath);
        String fileName = f.getName();
        if (fileName.lastIndexOf('.') >= 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        return fileName;
    }

    /**
     * Example: "/x/my_fileName.txt" has base "my_fileName". The underscore becomes a space, and a
     * space goes in before the 'N' because it follows a lower-case 'e'. That gives "my file Name"
     * before capitalizing.
     */
    public static String getDisplayName(String filePath) {
        String fileName = getBaseName(filePath);
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char lastChar = 0;
        // The first character is copied as is and never becomes lastChar, so it is not converted
        // and no space is inserted between it and the second character.
        sb.append(fileName.charAt(0));
        for(int i=1; i < fileName.length(); i++){
            char thisChar = fileName.charAt(i);
            if (thisChar == '_' || thisChar == '-') {
                thisChar = ' ';
            }
            if (lastChar != 0
                    && Character.isLowerCase(lastChar)
                    && Character.isUpperCase(thisChar)) {
                sb.append(" ");
            }
            sb.append(thisChar);
            lastChar = thisChar;
        }
        return StringUtils.capitalize(sb.toString());
    }

    /**
     * Example: name "My File-1!" with ext "png" gives "My_File_1.png". Spaces, dashes and
     * underscores become '_', and every other non-letter, non-digit is dropped. An empty name
     * returns "" with no extension.
     */
    public static String sanitizeFileName(String name, String ext) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i=0; i < name.length(); i++){
            char thisChar = name.charAt(i);
            if (thisChar == '_' || thisChar == '-' || thisChar == ' ') {
                sb.append('_');
            } else if (Character.isLetter(thisChar) || Character.isDigit(thisChar)) {
                sb.append(thisChar);
            }
        }
        sb.append('.').append(ext);
        return sb.toString();
    }
}
