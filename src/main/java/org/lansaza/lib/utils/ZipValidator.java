/*
 * Decides whether a file is a readable zip archive, with a time limit on the check.
 * isZipValidWithTimeout runs a ZipCheckTask on a new thread pool and waits up to the given
 * milliseconds. The task calls isZipIntact, which walks the entries with a ZipInputStream and
 * opens each one through ZipFile. A timeout, an interruption or a failure in the task all give
 * false.
 */
package org.lansaza.lib.utils;

import org.lansaza.lib.Logger;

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

public class ZipValidator {
    private static final String TAG = Logger.getTag(ZipValidator.class);

    public static boolean isZipValidWithTimeout(File file, int timeoutMs){
        final ExecutorService executor = Executors.newCachedThreadPool();
        // Each call makes its own pool and shuts it down in finally, so no executor outlives the
        // check.
        final Future<Boolean> check = executor.submit(new ZipCheckTask(file));
        try {
            return check.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            return false;
        } catch (Exception ex) {
            Logger.error(TAG, "Unable to open file from provider", ex);
            return false;
        } finally {
            check.cancel(true); // this method will stop the running underlying task
            executor.shutdown();
        }
    }

    static boolean isZipFile(File file){
        return isZipIntact(file);
    }

    private static boolean isZipIntact(File file) {
        ZipFile zipfile = null;
        ZipInputStream zis = null;
        // The archive is read two ways: the stream walks entries in file order while ZipFile opens
        // each entry by name, so both readers must be able to parse the file.
        try {
            zipfile = new ZipFile(file);
            zis = new ZipInputStream(new FileInputStream(file));
            ZipEntry ze = zis.getNextEntry();
            // An archive with no entries counts as invalid.
            if(ze==null) {
                return false;
            }
            while (ze!=null) {
                InputStream in = zipfile.getInputStream(ze);
                in.close();
                ze.getCrc();
                ze.getCompressedSize();
                ze.getName();
                ze = zis.getNextEntry();
            }
            return true;
        }
        catch (IOException e){}
        finally {
            if(zipfile!=null){
                try{
                    zipfile.close();
                }
                catch (IOException e){
                    // A failure closing the ZipFile returns false from finally, overriding a true
                    // result from the scan.
                    return false;
                }
            }
            if(zis!=null){
                try{
                    zis.close();
                }
                catch (IOException e){ }
            }
        }
        return false;
    }

    private static class ZipCheckTask implements Callable<Boolean>{
        private final File file;
        private ZipCheckTask(File file){
            this.file = file;
        }

        @Override
        public Boolean call() throws Exception {
            return ZipValidator.isZipFile(file);

        }
    }
}
