/*
 * Checks whether a file is a readable ZIP archive, with an optional time limit on the check.
 * isValidArchiveWithTimeout runs the check on a worker thread and returns false on timeout or
 * failure. The check walks every entry with a ZipInputStream and opens each entry through a
 * ZipFile, so both readers must handle the file without an IOException.
 */
package org.lansaza.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.lansaza.lib.KLog;

public class ArchiveHelper {

    private static final String LOG_TAG = KLog.makeLogTag(ArchiveHelper.class);


    static boolean isValidZip(File file) {
        return checkZipEntries(file);
    }

    /**
     * Returns false when either reader throws an IOException, when the stream yields no entries,
     * or when closing the ZipFile fails.
     */
    private static boolean checkZipEntries(File file) {
        boolean valid = true;
        ZipFile zipFile = null;
        ZipInputStream zipInputStream = null;
        try {
            zipFile = new ZipFile(file);
            zipInputStream = new ZipInputStream(new FileInputStream(file));
            ZipEntry entry;
            entry = zipInputStream.getNextEntry();
            if (entry == null) {
                // An archive without entries is not valid
                valid = false;
            }
            while (entry != null) {
                // Opening and closing each entry through zipFile means an entry that ZipFile
                // cannot open raises an IOException, which marks the file invalid.
                InputStream stream = zipFile.getInputStream(entry);
                stream.close();
                entry.getCrc();
                entry.getCompressedSize();
                entry.getName();
                entry = zipInputStream.getNextEntry();
            }
        } catch (IOException e) {
            valid = false;
        }

        // A failure to close zipFile returns false at once, even if every entry was read.
        try {
            if (zipFile != null) {
                zipFile.close();
            }
        } catch (IOException e) {
            return false;
        }

        // A failure to close the stream is ignored and leaves the result unchanged.
        try {
            if (zipInputStream != null) {
                zipInputStream.close();
            }
        } catch (IOException ignored) {
        }

        return valid;
    }

    /**
     * The timeout is in milliseconds. For example, 500 waits at most half a second and then
     * returns false.
     */
    public static boolean isValidArchiveWithTimeout(File file, int timeout) {
        ExecutorService executor = Executors.newCachedThreadPool();
        Future<Boolean> task = executor.submit(new ArchiveTest(file));
        boolean result;
        try {
            result = task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            result = false;
        } catch (Exception e) {
            KLog.warning(LOG_TAG, "Unable to open file from provider", e);
            result = false;
        } finally {
            // Runs on every path, so the worker is interrupted and the executor shut down once a
            // result or a timeout is reached.
            task.cancel(true);
            executor.shutdown();
        }

        return result;
    }

    private static class ArchiveTest implements Callable<Boolean> {
        private final File file;

        private ArchiveTest(File file) {
            this.file = file;
        }

        @Override
        public Boolean call() throws Exception {
            return isValidZip(file);
        }
    }
}
