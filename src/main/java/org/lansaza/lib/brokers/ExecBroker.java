/*
 * Runs shell commands in the background and serves their last output from a cache keyed by the
 * normalized command line. executeCommand returns the cached output at once. When that output is
 * stale and not already queued, it marks the request queued and passes it to mExecPublisher. The
 * chain from createExecObserver then calls runCommand and posts a SHELL update. runCommand waits
 * at most EXEC_TIMEOUT milliseconds for a Worker thread. The queued flag stays set until setOutput
 * clears it.
 */
package org.lansaza.lib.brokers;

import android.text.TextUtils;
import android.util.Log;

import d.b.i.b_2;
import d.b.i.e_2;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

import k.a.a.a.d_2;
import k.a.a.b.g_2;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KSchedulers;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.annotation.Event;
import org.lansaza.lib.utils.StringHelper;

/**
 * Broker to access to system shell
 * <p>
 * It uses a cache to avoid unnecessary queries and it runs them in a background threads.
 */
public class ExecBroker extends KBroker {

    private static final String TAG = KLog.makeLogTag(ExecBroker.class);

    /**
     * Milliseconds runCommand waits for the Worker before it reports "Timeout".
     */
    private static final int EXEC_TIMEOUT = 3000;

    /**
     * One ExecRequest per normalized command line; entries are created under the map's own lock
     * and removed only in onVisibilityChanged.
     */
    private final ConcurrentHashMap<String, ExecRequest> mCache;
    private final e_2<ExecRequest> mExecPublisher;
    private d.b.b.b_2 mExecObserver;

    protected ExecBroker(KBrokerManager brokerManager) {
        super(brokerManager);
        mCache = new ConcurrentHashMap<>();
        mExecPublisher = b_2.<ExecRequest>g().f();
    }

    private d.b.b.b_2 createExecObserver() {
        return mExecPublisher
                .a(KSchedulers.getExecScheduler())
                .a((d.b.d.e_2<ExecRequest, ExecRequest>) request -> {
                    runCommand(request);
                    return request;
                })
                .a(d.b.a.b.b_2.a())
                .a(
                        (d.b.d.d_2<ExecRequest>) r -> {
                            postUpdate(KUpdateFlags.SHELL);
                        },
                        e -> KLog.error(TAG, "Unable to query calendar", e)
                );
    }

    @Override
    protected void onShutdown() {
        if (mExecObserver != null && !mExecObserver.b()) {
            mExecObserver.c();
            // Requests still queued on the disposed observer never run, so the next ask queues
            // them again.
            for (ExecRequest request : mCache.values()) {
                request.mInUpdateQueue = false;
            }
        }
    }

    @Override
    protected void onVisibilityChanged(boolean enabled) {
        if (!enabled && isEditor()) {
            synchronized (mCache) {
                // After this, the next executeCommand for any command creates a fresh, immediately
                // stale request and runs it again.
                mCache.clear();
            }
        }
    }

    /**
     * Helper thread waiting for a process to exit
     */
    private static class Worker extends Thread {
        private final Process mProcess;
        /**
         * Stays null until both streams are handled and waitFor returns, and also stays null when
         * the Worker hits an exception; runCommand reads null as not finished. The volatile write
         * makes mOutput and mError visible once a non-null value is read.
         */
        private volatile Integer mExit;
        private String mOutput = "";
        private String mError = "";

        private Worker(Process process) {
            mProcess = process;
        }

        @Override
        public void run() {
            // The error stream is handled on its own thread while this thread handles the input
            // stream; join waits for it before the exit code is read.
            Thread errReader = new Thread(() -> {
                try {
                    mError = d_2.a(mProcess.getErrorStream(), Charset.defaultCharset());
                } catch (IOException ignore) {
                }
            });
            try {
                errReader.start();
                mOutput = d_2.a(mProcess.getInputStream(), Charset.defaultCharset());
                errReader.join();
                mExit = mProcess.waitFor();
            } catch (InterruptedException | IOException ignore) {
                return;
            }
        }
    }

    @Event
    public static class ExecRequest {
        private String[] mOutput = null;
        private String mError = null;
        private int mExitCode = 0;

        private long mLastExec = 0;
        private boolean mInUpdateQueue = false;

        private final String mCommandLine;
        private final int mTimeout;

        private String getCommandLine() {
            return mCommandLine;
        }

        private boolean isStale() {
            // Counts whole seconds since the last run, and a new request with mLastExec 0 is stale
            // at once. With a timeout of 60, 59.9 s gives 59 and is fresh, while 60.0 s gives 60
            // and is stale.
            return (System.currentTimeMillis() - mLastExec) / 1000 >= mTimeout;
        }

        private ExecRequest(String commandLine, int timeout) {
            mCommandLine = commandLine;
            mTimeout = timeout;
        }

        public String getOutput(int numLines, boolean showErrors) {
            if (mOutput == null || mOutput.length == 0) {
                // With no output lines, the error text is shown only when showErrors is set and
                // the exit code is nonzero; otherwise the result is empty.
                return showErrors && mExitCode != 0 ? mError : "";
            } else {
                return StringHelper.join(mOutput, "\r\n", numLines);
            }
        }

        public void setOutput(String output) {
            // Splits on LF or CRLF, so "a\r\nb" gives two lines. The timestamp and queued flag are
            // reset even for "Timeout" or "IOError" text, so a failed run waits a full timeout.
            mOutput = TextUtils.isEmpty(output) ? null : output.split("\\r?\\n");
            mLastExec = System.currentTimeMillis();
            mInUpdateQueue = false;
        }

        public void setError(String error) {
            error = g_2.a(error, 0, 500);
            mError = g_2.e(error);
        }

        public void markQueued() {
            mInUpdateQueue = true;
        }

        public void setExitCode(int exitCode) {
            mExitCode = exitCode;
        }

        public boolean isQueued() {
            return mInUpdateQueue;
        }
    }

    private ExecRequest runCommand(ExecRequest request) {
        KLog.debug(TAG, "Exec: " + g_2.b(request.getCommandLine(), "%", "%%"));
        String output;
        String error = "";
        int exitCode = 0;
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        Worker worker = null;

        try {
            // Runs through sh -c, so the shell parses the whole line, including pipes and quoting.
            proc = runtime.exec(new String[]{"sh", "-c", request.getCommandLine()});

            worker = new Worker(proc);
            worker.start();
            worker.join(EXEC_TIMEOUT);
            if (worker.mExit == null) {
                Log.w(TAG, "Timed out");
                output = "Timeout";
            } else {
                output = worker.mOutput;
                error = worker.mError;
                exitCode = proc.exitValue();
            }
        } catch (InterruptedException ex) {
            worker.interrupt();
            // Restores the interrupt status that the thrown exception cleared, so callers still
            // see it.
            Thread.currentThread().interrupt();
            Log.w(TAG, "Interrupted: " + ex.getMessage());
            output = "Interrupted";
        } catch (IOException | NullPointerException ex) {
            ex.printStackTrace();
            Log.w(TAG, "IOError: " + ex.getMessage());
            output = "IOError";
        } finally {
            if (proc != null) {
                // The process is destroyed on every path, including timeout, so a hung command
                // does not keep running.
                proc.destroy();
            }
        }
        request.setOutput(output);
        request.setError(error);
        request.setExitCode(exitCode);
        return request;
    }

    /**
     * Returns the cached output of a shell command, queueing a new execution when it is stale
     *
     * @param cmdLine  command to run
     * @param timeout  seconds before the output is considered stale
     * @param numLines number of output lines to return
     */
    public String executeCommand(String cmdLine, int timeout, int numLines) {
        if (TextUtils.isEmpty(cmdLine) || timeout < 1) {
            return "";
        }
        // Normalized and trimmed so equivalent spellings share one cache entry; the timeout from
        // the first call for a line is the one kept.
        cmdLine = StringHelper.normalize(cmdLine, false).trim();

        synchronized (mCache) {
            if (!mCache.containsKey(cmdLine)) {
                mCache.put(cmdLine, new ExecRequest(cmdLine, timeout));
            }
        }
        ExecRequest request = mCache.get(cmdLine);

        // Stale output is still returned below, and the new result arrives later with the SHELL
        // update.
        if (request.isStale() && !request.isQueued()) {
            request.markQueued();
            if (mExecObserver == null || mExecObserver.b()) {
                mExecObserver = createExecObserver();
            }
            mExecPublisher.b(request);
        }
        return request.getOutput(numLines, isEditor());
    }
}
