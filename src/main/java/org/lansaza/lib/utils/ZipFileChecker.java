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

import org.lansaza.lib.AppLogger;

/**
 * Utility class to check if a ZIP file is readable
 */
public class ZipFileChecker {

    private final static String LOG_TAG = AppLogger.tagFor(ZipFileChecker.class);

    static boolean isValidZip(File file) {
        return checkZip(file);
    }

    /**
     * timeout is in milliseconds. A timeout, interrupt or failure returns false rather than
     * throwing.
     */
    public static boolean isZipValidWithTimeout(File file, int timeout) {
        // A new thread pool is created on every call.
        ExecutorService executor = Executors.newCachedThreadPool();
        Future<Boolean> future = executor.submit(new FileValidationTask(file));

        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
                // Timed out or failed: treated as invalid
        } catch (Exception e) {
            AppLogger.warnWithException(LOG_TAG, "Unable to open file from provider", e);
        } finally {
            // Interrupts a still-running check. This has no effect once the task has finished.
            future.cancel(true); // Interrupt the validation task
            executor.shutdown(); // Let the pool's thread end once the task returns
        }
        return false; // Indicate invalid file (due to timeout or error)
    }

    private static boolean checkZip(File file) {
        ZipFile zipCheck = null;
        ZipInputStream is = null;
        boolean result = true;

        try {
            // The archive is read twice: once through ZipFile, from its central directory, and
            // once through ZipInputStream, entry by entry.
            zipCheck = new ZipFile(file);

            is = new ZipInputStream(new FileInputStream(file));

            ZipEntry ze = is.getNextEntry();
            if (ze == null) {
                result = false; // empty archive -> file invalid
            }

            while (ze != null) {
                // Each entry found by the sequential stream is also opened through the ZipFile, so
                // both views of the archive must agree.
                InputStream in = zipCheck.getInputStream(ze);
                in.close();

                // Unpack the entry to make sure that it is readable
                ze.getCrc();
                ze.getCompressedSize();
                ze.getName();

                ze = is.getNextEntry();
            }
        } catch (IOException e) {
            result = false; // exception occurred -> file invalid
        }
        if (zipCheck != null) {
            try {
                zipCheck.close();
            } catch (IOException e) {
                // A failure to close the ZipFile returns false even when every entry was read.
                return false; // exception occurred -> file invalid
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // Ignored, the result is already known
            }
        }
        return result;
    }

    private static class FileValidationTask implements Callable<Boolean> {
        private final File file;

        private FileValidationTask(File file) {
            this.file = file;
        }

        @Override
        public Boolean call() throws Exception {
            return isValidZip(file);
        }
    }
}
