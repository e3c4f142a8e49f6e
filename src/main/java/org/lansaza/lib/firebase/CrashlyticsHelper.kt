/*
 * Installs a process-wide uncaught-exception handler that reports the crash to Firebase
 * Crashlytics with memory figures and subclass-supplied extras, then kills the process. setup
 * stores the two flags read later by handleSilentException, then registers the handler. Non-fatal
 * exceptions go through handleSilentException, which logs, records to Crashlytics when reporting
 * is enabled and Firebase is initialized, and may show a toast. readLogcat separately dumps recent
 * log lines into a builder.
 */
package org.lansaza.lib.firebase

import android.content.Context
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.Toast

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics


import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import org.lansaza.lib.KLog

/**
 * Subclasses supply only getExtras; the handler set up here is process-wide, so the last instance
 * to run setup wins.
 */
abstract class CrashlyticsHelper {

    private val mRuntime : Runtime by lazy { Runtime.getRuntime() }
    private var crashReportingEnabled: Boolean = false
    private var silentReportingEnabled: Boolean = false
    private var callback: CrashCallback? = null

    /**
     * Pairs added as Crashlytics custom keys on each reported exception, including during a fatal
     * crash.
     */
    abstract fun getExtras(context: Context): Map<String, String>

    /**
     * Set once handling starts, so a second uncaught exception, from this or another thread,
     * returns at once instead of reporting again.
     */
    private var handlingFatal : Boolean = false

    @Synchronized
    fun setup(context: Context, crashReportingEnabled: Boolean, silentReportingEnabled: Boolean) {
        KLog.i(logTag, "Setting up crash manager")
        this.silentReportingEnabled = silentReportingEnabled
        this.crashReportingEnabled = crashReportingEnabled
        registerCrashHandler(context)
    }

    private fun registerCrashHandler(context: Context) {
        KLog.w(logTag, "Registering crash handler")
        // Replaces any previously installed default handler without chaining to it, so that
        // handler no longer runs.
        Thread.setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler { thread, throwable ->
            handleFatal(context, thread, throwable)
        })
    }

    private fun setCrashExtras(context: Context) {
        // Skipped entirely when no FirebaseApp has been initialized.
        if (FirebaseApp.getApps(context).isNotEmpty()) {
            try {
                // Used heap is total minus free: with 64 MB total and 24 MB free, 40 MB is used,
                // and with a 256 MB maximum, 216 MB is reported available.
                val usedMemory = mRuntime.totalMemory() - mRuntime.freeMemory()
                FirebaseCrashlytics.getInstance().setCustomKey("used_memory", usedMemory)
                FirebaseCrashlytics.getInstance().setCustomKey("available_memory", mRuntime.maxMemory() - usedMemory)

                val keys = getExtras(context)
                for (entry in keys.entries) {
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.key, entry.value)
                }
            } catch (e: Exception) {
                // A failure while setting extras is itself recorded as a non-fatal, and any error
                // doing that is ignored.
                KLog.w(logTag, "Unable to set extras", e)
                try {
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (ignore: Exception) {
                }

            }
        }

    }

    fun handleSilentException(context: Context, e: Throwable) {
        KLog.e(logTag, "Exception: " + e.message, e)
        // Crashlytics is called only when reporting is enabled and Firebase is initialized.
        if (crashReportingEnabled && FirebaseApp.getApps(context).isNotEmpty()) {
            setCrashExtras(context)
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        if (silentReportingEnabled) {
            // The toast is posted to the main looper because this method can run on any thread,
            // including a crashing one.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Appends the last maxLines log lines, with timestamps, each followed by the system line
     * separator; an IOException appends its message instead.
     */
    fun readLogcat(result: StringBuilder, maxLines: Int) {
        val cmd = "logcat -d -v time -t " + maxLines
        try {
            val process = mRuntime.exec(cmd)
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            try {
                var line: String?
                do {
                    // Reads until end of stream; the finally block closes the reader and destroys
                    // the process even if reading throws.
                    line = reader.readLine()
                    if (line != null) {
                        result.append(line).append(lineSeparator)
                    }
                } while (line != null)
            } finally {
                reader.close()
                process.destroy()
            }
        } catch (e: IOException) {
            result.append(e.message)
        }

    }

    /**
     * Reports the crash and calls the callback, then kills the process in the finally block
     * whether or not reporting threw.
     */
    private fun handleFatal(context: Context, thread: Thread, throwable: Throwable) {
        if (handlingFatal) {
            return
        }
        try {
            handlingFatal = true
            KLog.e(logTag, "FATAL: " + thread.name + ", PID: " + Process.myPid())
            handleSilentException(context, throwable)
            callback?.onCrash(context, thread, throwable)
        } catch (e: Exception) {
            // A DeadObjectException is dropped without logging; any other failure is logged, with
            // errors from logging itself ignored.
            if (e !is DeadObjectException) {
                try {
                    KLog.e(logTag, "Error reporting crash", e)
                } catch (ignore: Exception) {
                }

            }
        } finally {
            Process.killProcess(Process.myPid())
            // Reached only if killProcess returns.
            System.exit(10)
        }

    }

}

private val logTag: String = KLog.makeLogTag(CrashlyticsHelper::class.java)
/**
 * Appended after each logcat line in readLogcat.
 */
private val lineSeparator = System.getProperty("line.separator")
