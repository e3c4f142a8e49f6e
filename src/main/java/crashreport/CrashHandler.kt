/*
 * Installs a process-wide uncaught exception handler from init and reports through one shared
 * path. Uncaught throwables chosen by shouldHandle are logged, recorded, passed to the callback
 * and end the process with status 10, while the rest are only recorded with the thread name.
 * recordException always logs, then optionally uploads to Crashlytics with memory and subclass
 * extras and shows a toast.
 */
package crashreport

import android.content.Context
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import kotlin.system.exitProcess
import kotlin.text.startsWith

import org.lansaza.lib.Logger
import org.lansaza.lib.firebase.CrashCallback

/**
 * Utility class to report crashes and other exceptions
 *
 * @constructor Create empty Crash handler
 */
abstract class CrashHandler {

  private var crashlyticsEnabled: Boolean = false

  private var toastEnabled: Boolean = false

  /**
   * Set on the first fatal throwable and never cleared, so a throwable raised during reporting
   * returns at once.
   */
  private var crashing: Boolean = false

  private var callback: CrashCallback? = null

  private var reportAllErrors = false

  private val runtime: Runtime by lazy { lookupRuntime() }

  private fun handleFatal(
    context: Context,
    thread: Thread,
    throwable: Throwable,
  ) {
    if (crashing) return

    // The inner catch only covers Exception, but the finally still exits with status 10 if an
    // Error escapes the reporting.
    try {
      try {
        crashing = true
        Logger.error(TAG, "FATAL: ${thread.name}, PID: ${android.os.Process.myPid()}")
        recordException(context, throwable)

        // Call callback
        callback?.onCrash(context, thread, throwable)
      } catch (e: Exception) {
        // A DeadObjectException from reporting is dropped without being logged.
        if (e !is DeadObjectException) {
          try {
            Logger.exception(TAG, "Error reporting crash", e)
          } catch (_: Exception) {
          }
        }
      }
    } finally {
      exitProcess(10)
    }
  }

  private fun addMemoryExtras(context: Context) {
    try {
      // Used is total minus free, and available is max minus used: total 64 MB, 16 MB free and max
      // 256 MB give 48 MB used and 208 MB available.
      val memoryUsed = runtime.totalMemory() - runtime.freeMemory()
      FirebaseCrashlytics.getInstance().setCustomKey("used_memory", memoryUsed)
      FirebaseCrashlytics.getInstance()
        .setCustomKey("available_memory", runtime.maxMemory() - memoryUsed)

      for ((key, value) in collectExtras(context)) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
      }
    } catch (e: Exception) {
      Logger.warning(TAG, "Unable to set extras", e)
      try {
        FirebaseCrashlytics.getInstance().recordException(e)
      } catch (_: Exception) {
      }
    }
  }

  private fun shouldHandle(
    thread: Thread,
    e: Throwable,
  ): Boolean {
    if (reportAllErrors) return true

    // Database errors are only recorded, they do not bring the app down
    return !e.javaClass.name.startsWith("android.database")
  }

  /**
   * Appends the last lines of logcat, one per line; on IOException the exception message is
   * appended instead.
   */
  fun appendLogcat(
    result: StringBuilder,
    lines: Int,
  ) {
    try {
      val process =
        runtime
          .exec("logcat -d -v time -t $lines")
      val bufferedReader =
        BufferedReader(
          InputStreamReader(process.inputStream),
        )
      try {
        var line = bufferedReader.readLine()
        while (line != null) {
          result.append(line).append(NL)
          line = bufferedReader.readLine()
        }
      } finally {
        bufferedReader.close()
        process.destroy()
      }
    } catch (e: IOException) {
      result.append(e.message)
    }
  }

  fun recordException(
    context: Context?,
    throwable: Throwable,
  ) {
    Logger.exception(TAG, "Exception: ${throwable.message}", throwable)
    if (crashlyticsEnabled) {
      try {
        context?.let { addMemoryExtras(it) }
        FirebaseCrashlytics.getInstance().recordException(throwable)
      } catch (e: Exception) {
        Logger.warning(TAG, "Unable to send crash to crashlytics", e)
      }
    }
    if (toastEnabled && context != null) {
      // Posted to the main looper so the toast can be shown whatever thread recorded the
      // exception.
      Handler(Looper.getMainLooper()).post {
        showErrorToast(context, throwable, this)
      }
    }
  }

  fun recordExceptionWithMessage(
    context: Context?,
    throwable: Throwable,
    message: String,
  ) {
    // The original throwable becomes the cause of the wrapper.
    recordException(context, RuntimeException(message, throwable))
  }

  fun reportException(
    context: Context?,
    throwable: Throwable,
  ) = recordException(context, throwable)

  /**
   * Flags are stored before the handler is installed so the handler sees them; calling init again
   * installs a new handler with the new context.
   */
  @Synchronized
  fun init(
    context: Context,
    enableCrashlytics: Boolean = true,
    enableToast: Boolean = false,
    reportAll: Boolean = false,
  ) {
    toastEnabled = enableToast
    crashlyticsEnabled = enableCrashlytics
    reportAllErrors = reportAll
    registerHandler(context)
  }

  fun setCallback(callback: CrashCallback) {
    this.callback = callback
  }

  abstract fun collectExtras(context: Context): Map<String, String>

  /** Registers the new uncaught exception handler  */
  private fun registerHandler(context: Context) {
    Logger.info(TAG, "Registering crash handler")
    // Replaces the default handler for all threads; the lambda captures this instance and the
    // context given to init.
    Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
      onUncaughtException(this, context, thread, throwable)
    }
  }

  private fun lookupRuntime(): Runtime {
    return Runtime.getRuntime()
  }

  companion object {
    private val TAG = Logger.makeLogTag(CrashHandler::class.java)
    private val NL = System.getProperty("line.separator")

    private fun showErrorToast(
      context: Context?,
      throwable: Throwable,
      instance: CrashHandler,
    ) {
      Toast.makeText(context, "E: ${throwable.message}", Toast.LENGTH_LONG).show()
      Logger.debug(
        TAG,
        "Info: ${
          context?.let {
            instance.collectExtras(it)
              .map { "${it.key} -> ${it.value}" }.joinToString("\n")
          }
        }",
      )
    }

    private fun onUncaughtException(
      instance: CrashHandler,
      context: Context,
      thread: Thread,
      throwable: Throwable,
    ) {
      with(instance) {
        if (shouldHandle(thread, throwable)) {
          handleFatal(context, thread, throwable)
        } else {
          recordExceptionWithMessage(context, throwable, "Thread: ${thread.name}")
        }
      }
    }
  }
}
