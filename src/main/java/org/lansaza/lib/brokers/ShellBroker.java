/*
 * Runs shell commands and serves their output from a cache keyed by the normalized command line.
 * getCommandOutput always answers from the cache. When a command's timeout has elapsed and it is
 * not already queued, the command is pushed through a serialized subject whose subscription is
 * created lazily. Each command runs with sh -c on the timeout scheduler and is waited on for at
 * most three seconds. Its output, error and exit code are written back into the CachedCommand, and
 * a SHELL event is then dispatched on the main thread so callers ask again and read the new
 * output.
 */
package org.lansaza.lib.brokers;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.annotation.Event;
import org.lansaza.lib.utils.StringUtils;

public class ShellBroker extends BaseBroker {

    /**
     * Milliseconds runCommand waits for the process before treating it as timed out.
     */
    private static final int EXEC_TIMEOUT = 3000;
    private static final String TAG = AppLogger.tagFor(ShellBroker.class);

    private final ConcurrentHashMap<String, CachedCommand> mCache = new ConcurrentHashMap<>();
    private final Subject<CachedCommand> mExecPublisher;
    /**
     * Null until the first command is queued, and recreated whenever it has been disposed.
     */
    private Disposable mExecObserver;

    protected ShellBroker(BrokerManager mgr) {
        super(mgr);
        mExecPublisher = PublishSubject
                .<CachedCommand>create()
                .toSerialized();
    }

    private Disposable createExecSubscription() {
        return mExecPublisher
                .observeOn(AppSchedulers.timeoutScheduler())
                .map(c -> runCommand(c))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> onCommandFinished(c), error -> AppLogger
                        .warnWithException(TAG, "Unable to query calendar", error));
    }

    /**
     * On timeout, I/O failure or interruption, the output becomes the marker text "Timeout",
     * "IOError" or "Interrupted", and the exit code stays 0. That text is what callers then read.
     */
    private CachedCommand runCommand(CachedCommand cachedCommand) {
        Process process = null;
        WaitThread waiter = null;
        String output = "";
        String error = "";
        int exitCode = 0;
        Runtime run = Runtime.getRuntime();

        try {
            // Running through sh -c lets the command line use shell syntax such as pipes and
            // redirection.
            process = run.exec(new String[]{"sh", "-c", cachedCommand.getCommandLine()});
            waiter = new WaitThread(process);
            waiter.start();

            // The exit value is still null here if WaitThread has not finished within the wait.
            waiter.join(EXEC_TIMEOUT);

            Integer exitValue = waiter.getExitValue();
            if (exitValue == null) {
                Log.w(TAG, "Timed out");
                output = "Timeout";
            } else {
                output = waiter.mOutput;
                error = waiter.mError;
                exitCode = process.exitValue();
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            Log.w(TAG, "IOError: " + e.getMessage());
            output = "IOError";
        } catch (InterruptedException e) {
            waiter.interrupt();
            Thread.currentThread()
                  .interrupt();
            Log.w(TAG, "Interrupted: " + e.getMessage());
            output = "Interrupted";
        } finally {
            // Destroying the process on every path also ends one that outlived the wait.
            if (process != null) {
                process.destroy();
            }
        }
        // setOutput also stamps the run time and clears the queued flag, so the next expiry counts
        // from this completion.
        cachedCommand.setOutput(output);
        cachedCommand.setError(error);
        cachedCommand.setExitCode(exitCode);
        return cachedCommand;
    }

    private void onCommandFinished(CachedCommand ignored) throws Throwable {
        notifyEvent(ContentFlags.SHELL);
    }

    @Override
    protected void stopObserving() {
        if (mExecObserver != null && !mExecObserver.isDisposed()) {
            mExecObserver.dispose();
            // Commands still queued on the disposed subscription never run, so the next ask
            // queues them again.
            for (CachedCommand cachedCommand : mCache.values()) {
                cachedCommand.mInUpdateQueue = false;
            }
        }
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        // The cache is dropped only when disabling in debug mode; otherwise the cached outputs and
        // their timers are kept.
        if (!enabled && isDebugMode()) {
            synchronized (mCache) {
                mCache.clear();
            }
        }
    }

    /**
     * Executes a command and returns it's output. If command is not in cache it's stored and
     * executed immediately, otherwise execution happens only if specified timeout is expired
     * in seconds.
     *
     * @param commandLine  command line
     * @param timeoutSecs  timeout to expire
     * @param outputMaxLns maximum number of lines of output to be returned
     */
    public String getCommandOutput(
            String commandLine,
            int timeoutSecs,
            int outputMaxLns) {
        // Blank commands or timeouts below 1 second return "" without creating a cache entry.
        if (TextUtils.isEmpty(commandLine) || timeoutSecs < 1) {
            return "";
        }
        // Trimming makes command lines that differ only in surrounding whitespace share one entry.
        String command = StringUtils.toAsciiPrintable(commandLine, false)
                .trim();
        // The check and put are locked together, so the first caller's timeout is kept; later
        // calls with a different timeoutSecs do not change it.
        synchronized (mCache) {
            if (!mCache.containsKey(command)) {
                mCache.put(command, new CachedCommand(command, timeoutSecs));
            }
        }

        CachedCommand cachedCommand = mCache.get(command);
        // A new entry has a last run time of 0, so it expires at once and is queued. Until that
        // run finishes, the call returns "".
        if (cachedCommand.checkExpired() && !cachedCommand.isQueued()) {
            cachedCommand.markQueued();
            if (mExecObserver == null || mExecObserver.isDisposed()) {
                mExecObserver = createExecSubscription();
            }
            mExecPublisher.onNext(cachedCommand);
        }
        return cachedCommand.getOutput(outputMaxLns, isDebugMode());
    }

    /**
     * Reads the process output while it runs, so a full pipe cannot block it, and waits for it to
     * exit so the caller can apply a timeout.
     */
    private static class WaitThread extends Thread {

        private final Process mProcess;
        /**
         * Volatile because it is written by this thread and read by the runner after join; it
         * stays null until waitFor returns.
         */
        private volatile Integer mExit;
        private String mOutput = "";
        private String mError = "";

        private WaitThread(Process process) {
            mProcess = process;
        }

        @Override
        public void run() {
            // Standard error is drained on its own thread while standard output is read here, so
            // neither pipe can fill and stall the process.
            Thread errReader = new Thread(() -> {
                try {
                    mError = IOUtils.toString(mProcess.getErrorStream(), Charset.defaultCharset());
                } catch (IOException ignore) {
                }
            });
            try {
                errReader.start();
                mOutput = IOUtils.toString(mProcess.getInputStream(), Charset.defaultCharset());
                errReader.join();
                // Reached only after both streams hit end of input; an exception leaves the exit
                // value null.
                mExit = mProcess.waitFor();
            } catch (InterruptedException | IOException ignore) {
                // Ignore
            }
        }

        public Integer getExitValue() {
            return mExit;
        }
    }

    @Event
    public static class CachedCommand {
        private final String mCommandLine;
        private final int mTimeout;

        private String[] mOutput = null;
        private String mError = null;
        private int mExitCode = 0;
        /**
         * Last completion time in epoch milliseconds; 0 makes the first expiry check true.
         */
        private long mLastExec = 0;
        private boolean mInUpdateQueue = false;

        private CachedCommand(@NonNull String command, int timeout) {
            this.mCommandLine = command;
            this.mTimeout = timeout;
        }

        private String getCommandLine() {
            return mCommandLine;
        }

        /**
         * Whole seconds are compared. With a timeout of 60, 59,999 ms elapsed gives 59 and is not
         * expired; 60,000 ms is.
         */
        private boolean checkExpired() {
            long elapsed = System.currentTimeMillis() - mLastExec;
            return (elapsed / 1000) >= mTimeout;
        }

        public String getOutput(int lines, boolean showError) {
            if (mOutput == null || mOutput.length == 0) {
                // With no output lines, error text is shown only when asked for and the exit code
                // is non-zero.
                return showError && mExitCode != 0 ? mError : "";
            } else {
                return StringUtils.join(mOutput, "\r\n", lines);
            }
        }

        public boolean isQueued() {
            return mInUpdateQueue;
        }

        public void setError(String error) {
            // Keeps at most the first 500 characters, then trims them.
            mError = org.apache.commons.lang3.StringUtils.trim(org.apache.commons.lang3.StringUtils.substring(error, 0, 500));
        }

        public void setExitCode(int exitCode) {
            mExitCode = exitCode;
        }

        public void markQueued() {
            mInUpdateQueue = true;
        }

        public void setOutput(String output) {
            // Splits on both \n and \r\n line endings; empty output is stored as null, so
            // getOutput takes its error branch.
            mOutput = TextUtils.isEmpty(output) ? null : output.split("\\r?\\n");
            mLastExec = System.currentTimeMillis();
            mInUpdateQueue = false;
        }
    }

}
