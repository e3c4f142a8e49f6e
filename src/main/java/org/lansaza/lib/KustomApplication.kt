package org.lansaza.lib

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Process
import android.util.Log
import androidx.multidex.MultiDex
import androidx.startup.AppInitializer
import androidx.work.Configuration
import androidx.work.WorkManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import net.danlew.android.joda.JodaTimeInitializer
import org.lansaza.config.BuildEnv
import org.lansaza.config.LocaleSettings
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.utils.AppDebugInfo
import org.lansaza.lib.utils.PackageUtils
import resources.R
import java.io.File
import java.util.Locale

/**
 * This `Application` instance will be initialized a single time per process.
 */
@SuppressLint("CheckResult")
abstract class KustomApplication : Application(), Configuration.Provider {

    /**
     * Lazily creates Work manager config
     */
    private val workConfigLazy = lazy {
        // Built once, on the first request for workManagerConfiguration. Building it also starts
        // the background WorkManager init in createWorkConfig.
        createWorkConfig(this)
    }

    /**
     * Invoked when a singleton instance of [Configuration] is required.
     */
    override val workManagerConfiguration: Configuration
        get() = workConfigLazy.value

    /**
     * Base instance initialization
     *
     * @param base instance of [Context] attatched to base
     * @see Application.attachBaseContext
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super.attachBaseContext, because it needs the attached base context.
        MultiDex.install(this)
    }

    /**
     * Called when the application is starting, before any activity, service, or receiver objects
     * (excluding content providers) have been created.
     * Implementations should be as quick as possible (for example using lazy initialization of
     * state) since the time spent in this function directly impacts the performance of
     * starting the first activity, service, or receiver in a process.
     * If you override this method, be sure to call `super.onCreate()`.
     *
     * @see Application.onCreate
     */
    override fun onCreate() {
        super.onCreate()
        // The pid tells processes apart in the log, since this class is created once per process.
        AppLogger.info(LOG_TAG, buildVersionInfo() + " starting...")
        // Installed before any of the async chains below start, so their errors that reach
        // RxJavaPlugins go to RxErrorHandler.
        initRxErrorHandler()
        AppDebugInfo.sendReport(this)

        // Init Joda time
        Single
            .fromCallable { initJodaTime(this) }
            .subscribeOn(Schedulers.io())
            .subscribe(NoOpConsumer, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    AppLogger.warnWithException(LOG_TAG, "Unable to initialize JodaTime!", throwable)
                    AppDebugInfo.reportException(this@KustomApplication, throwable)
                }
            })

        // The four chains below run independently. Nothing here orders their completion relative
        // to each other.
        Single
            .fromCallable { initAppEnvironment(this) }
            .subscribeOn(AppSchedulers.cpuScheduler())
            .subscribe(JodaInitDoneConsumer,
                       object : Consumer<Throwable> {
                           override fun accept(throwable: Throwable) {
                               AppLogger.warn(LOG_TAG, "Unable to register job scheduler!")
                               AppDebugInfo.reportException(this@KustomApplication, throwable)
                           }
                       })


        // Init proper locale
        Single.fromCallable { localeOf(this) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Locale> {
                override fun accept(locale: Locale) {
                    LocaleSettings
                        .get(this@KustomApplication)
                        .applyLocale(this@KustomApplication)
                }
            })

        // Init WorkManager.
        Single
            .fromCallable { initWorkManagerAsync(this) }
            .subscribeOn(Schedulers.io())
            .subscribe(WorkInitResultConsumer,
                       object : Consumer<Throwable> {
                           override fun accept(t: Throwable) {
                               AppLogger.warnWithException(LOG_TAG, "Unable to initialize WorkManager!", t)
                               AppDebugInfo.reportException(this@KustomApplication, t)
                           }
                       })
    }

    /**
     * Called when the operating system has determined that it is a good time for a
     * process to trim unneeded memory from its process.  This will happen for
     * example when it goes in the background and there is not enough memory to keep
     * as many background processes running as desired.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    private fun initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(RxErrorHandler)
    }

    private object RxErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // Undeliverable errors are only logged. Every other error goes to the current thread's
            // uncaught exception handler.
            when (e) {
                is UndeliverableException -> {
                    AppLogger.errorWithException("RX", e.message ?: "Cannot configure RX Handler", e)
                }
                else -> {
                    val currentThread = Thread.currentThread()
                    val uncaughtExceptionHandler = currentThread.uncaughtExceptionHandler
                    uncaughtExceptionHandler?.uncaughtException(currentThread, e)
                }
            }
        }
    }

    companion object AppCompanion {

        private val LOG_TAG = AppLogger.tagFor(KustomApplication::class.java)

        @JvmStatic
        private fun initJodaTime(app: KustomApplication) =
            AppInitializer.getInstance(app).initializeComponent(JodaTimeInitializer::class.java)

        @JvmStatic
        private fun initAppEnvironment(app: KustomApplication) = AppEnvironment.init(app)

        @JvmStatic
        private fun localeOf(app: KustomApplication): Locale =
            LocaleSettings
            .get(app)
            .locale

        @JvmStatic
        private fun initWorkManagerAsync(app: KustomApplication): WorkManager {
            return WorkManager.getInstance(app)
        }

        /**
         * Create alternate configuration for WorkManager, which enables async init
         */
        @JvmStatic
        private fun createWorkConfig(app: KustomApplication): Configuration {
            // Also passed as the default process name, so WorkManager uses that process when it
            // schedules work.
            val processServiceName = NotificationSettings.get(app).processServiceName

            val workConfig = Configuration.Builder()
                .setInitializationExceptionHandler { throwable: Throwable ->
                    AppLogger.errorWithException(
                        LOG_TAG,
                        "Work manager init error (will try to delete DB)",
                        throwable
                    )
                    // On an init error, the work database file in noBackupFilesDir is deleted. A
                    // failed delete is logged and not rethrown.
                    AppDebugInfo.reportException(app, throwable)
                    try {
                        val workDbFile = File(app.noBackupFilesDir, "androidx.work.workdb")
                        if (workDbFile.exists()) {
                            workDbFile.delete()
                        }
                    } catch (t: Exception) {
                        AppLogger.errorWithException(LOG_TAG, "Unable to delete DB", t)
                    }
                }
                .setMinimumLoggingLevel(if (BuildEnv.isDebug()) Log.DEBUG else Log.INFO)
                .setDefaultProcessName(processServiceName)
                .build()

            try {
                // When init is disabled for this build, the config is returned without starting
                // WorkManager.
                if (BuildEnv.isWorkManagerInitDisabled(app)) {
                    return workConfig
                }
                Single
                        .fromCallable { startWorkManager(processServiceName, app, workConfig) }
                        .subscribeOn(Schedulers.computation())
                            .subscribe(WorkInitLogger, WorkInitErrorLogger)


            } catch (e: Exception) {
                // Failures here are reported, but the config is still returned so WorkManager can
                // be configured.
                AppDebugInfo.reportException(app, e)
            }
            return workConfig
        }

        @JvmStatic
        private fun startWorkManager(processServiceName: String, app: KustomApplication, workConfig: Configuration): Boolean {
            // Returns true only when this call did the initialization. Returns false when
            // WorkManager was already initialized. WorkInitLogger logs these as "done" or "not
            // needed".
            var started = false
            WorkManager.let { workManager ->
                if (!workManager.isInitialized()) {
                    AppLogger.info(LOG_TAG, "Init work manager in process: $processServiceName")
                    workManager.initialize(app, workConfig)
                    started = true
                }
            }
            return started
        }

        private object JodaInitDoneConsumer : Consumer<Unit> {
            override fun accept(ignored: Unit) {
                Single.never<Unit>()
            }
        }

        private object WorkInitResultConsumer : Consumer<WorkManager> {
            override fun accept(t: WorkManager) {
            }
        }

        private object NoOpConsumer : Consumer<Any> {
            override fun accept(ignored: Any) {
            }
        }

        private object WorkInitLogger : Consumer<Boolean> {
            override fun accept(started: Boolean) {
                AppLogger.info(LOG_TAG, "Work manager init ${if (started) "done" else "not needed"}")
            }
        }

        private object WorkInitErrorLogger : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                AppLogger.errorWithException(LOG_TAG, "Work manager init error", t)
            }
        }
    }

    private fun buildVersionInfo(): String {
        val packageVersion = PackageUtils.getVersionName(this, packageName)
        val pid = Process.myPid()
        val appName = getString(R.string.app_name)
        return "$appName v$packageVersion [pid:$pid]"
    }
}
