package widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import org.lansaza.lib.extensions.startActivitySafely

/** Helps the user place this app's first widget. */
object AddWidgetHelper {

    /**
     * Asks the launcher to pin this app's widget where it can; otherwise opens the home screen so
     * the widget can be added from the launcher's widget list.
     */
    fun addWidget(activity: Activity) {
        val manager = AppWidgetManager.getInstance(activity)
        val provider = manager?.getInstalledProvidersForPackage(activity.packageName, null)?.firstOrNull()
        if (provider != null && manager.isRequestPinAppWidgetSupported
            && manager.requestPinAppWidget(provider.provider, null, null)) return
        activity.startActivitySafely(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
