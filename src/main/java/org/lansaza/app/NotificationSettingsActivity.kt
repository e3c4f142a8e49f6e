/*
 * Builds the notification settings screen with two entries: notification mode and notification
 * visibility. The effective mode comes from stored config, but a stored DISABLED value is ignored
 * while battery optimization is active. Changes to the mode pass through a version-dependent
 * shouldStoreValue check. On P and later, the check compares the requested mode with the system
 * channel state and sends the user to system settings when they differ. On O, it blocks DISABLED
 * behind a battery optimization warning dialog. The visibility entry is enabled only when the
 * effective mode is not DISABLED.
 */
package org.lansaza.app

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.dialogs.CustomDialogView
import org.lansaza.lib.extensions.createAlertDialogBuilder
import org.lansaza.lib.extensions.startActivitySafely
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.options.NotifyVisibility
import org.lansaza.lib.utils.setupToolbar

class NotificationSettingsActivity : BaseSettingsActivity() {

    /**
     * Loads the stored notification mode; a disabled mode only counts while battery optimization
     * is inactive, otherwise it falls back to auto
     */
    private val notifyMode: NotifyMode
        get() {
            var mode: NotifyMode? = configProvider.getEnum("settings_notifymode", NotifyMode::class)
            if (mode == NotifyMode.DISABLED && NotificationSettings.isBatteryOptimizationEnabled(this)) {
                mode = null
            }
            // Example: a stored DISABLED value with battery optimization active becomes null here
            // and yields AUTO, and a missing stored value also yields AUTO.
            return mode ?: NotifyMode.AUTO
        }

    /**
     * Shows a warning dialog informing the user that the Battery optimization is active for this app
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun showBatteryOptimizationDialog() {
        // Cancel only dismisses the dialog, and the positive button asks for an exemption. The
        // extra info button opens a help page through startActivitySafely. None of these paths
        // changes the stored mode.
        createAlertDialogBuilder()
                .setView(
                        CustomDialogView(this)
                                .addText(R.string.dialog_optimization_enabled_warning)
                                .addLineBreak()
                                .addText(R.string.dialog_optimization_disable_howto)
                                .addLineBreak()
                                .addButton(R.string.action_more_info) {
                                    startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/battery")))
                                }
                )
                .setTitle(R.string.dialog_warning_title)
                .setNegativeButton(android.R.string.cancel, DismissClickListener)
                .setPositiveButton(R.string.open_battery_optimization_settings,
                        DialogInterface.OnClickListener { _, _ ->
                            NotificationSettings.requestBatteryOptimizationExemption(this@NotificationSettingsActivity)
                        })
                .show()
    }

    /**
     * True only if notifications are enabled for the app and the given channel is not muted
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun isNotificationChannelEnabled(context: Context, channelId: String?): Boolean {
        // App-wide notifications must be on before the channel is checked at all, so a blocked app
        // returns false for every channel.
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        return if (notificationManagerCompat.areNotificationsEnabled()) {
            // A null or empty id returns false. If no channel exists for the id, importance is
            // null, which differs from IMPORTANCE_NONE, so the result is true.
            !TextUtils.isEmpty(channelId)
                    && (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel(channelId)?.importance != NotificationManager.IMPORTANCE_NONE
        } else {
            false
        }
    }

    /**
     * Opens the system notification page for this package. FLAG_ACTIVITY_NEW_TASK is needed
     * because callers pass the application context, which is not an Activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun openNotificationSettings(context: Context) {
        context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(title = getString(R.string.settings_category_notification))
    }

    /**
     * Builds the entries again on each load, so notifyMode and the battery optimization state are
     * read fresh every time.
     */
    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        return listOf(
                AppSettingsEntry.create("settings_notifymode") {
                    titleRes = R.string.settings_notifymode
                    iconDrawableRes = R.drawable.ic_settings_icon_notification_mode
                    value = notifyMode
                    // Below M the entry is shown but cannot be edited.
                    entryEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    // Returning false rejects the new value
                    shouldStoreValue = (
                            when {
                                // Exactly one validator is chosen by SDK level when the entry is
                                // built, not when a value is submitted.
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                                    { value ->
                                        val config = NotificationSettings.getInstance(this@NotificationSettingsActivity)
                                        var result = true
                                        // The system channel state must be changed in the system settings
                                        if ((NotifyMode.DISABLED.toString() == value) == isNotificationChannelEnabled(applicationContext, config.notificationTag)) {
                                            openNotificationSettings(applicationContext)
                                            result = false
                                        }
                                        result
                                    }
                                }
                                // Applies only on O, since P and later were handled above. Its
                                // dialog needs M, which O satisfies.
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                                    { value ->
                                        var result = true
                                        // The incoming value is compared with the enum constant's
                                        // toString, so only the exact DISABLED string triggers the
                                        // check.
                                        if (NotifyMode.DISABLED.toString() == value) {
                                            // DISABLED is accepted only while battery optimization
                                            // is off, which matches the rule the notifyMode getter
                                            // uses when reading.
                                            if (NotificationSettings.isBatteryOptimizationEnabled(applicationContext)) {
                                                showBatteryOptimizationDialog()
                                                result = false
                                            }
                                        }
                                        result
                                    }
                                }
                                else -> {
                                    { true }
                                }
                            }
                    )
                },
                AppSettingsEntry.create("settings_notifyvisibility") {
                    titleRes = R.string.settings_notifyvisibility
                    // key is this entry's own key, settings_notifyvisibility. getEnum may return
                    // null when nothing is stored.
                    value = configProvider.getEnum(key, NotifyVisibility::class)
                    iconDrawableRes = R.drawable.ic_settings_icon_notification_visibility
                    // Visibility is locked while the effective mode is DISABLED. The notifyMode
                    // getter only keeps DISABLED while battery optimization is inactive.
                    entryEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notifyMode != NotifyMode.DISABLED
                }
        )
    }

    /**
     * Identifies this screen to BaseSettingsActivity's analytics.
     */
    override val analyticsName: String
        get() = "settings_notification"

}
