package org.lansaza.widget.picker

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.os.Bundle
import org.lansaza.app.OnBoardingActivity
import org.lansaza.config.PresetSpace
import org.lansaza.config.WidgetSettings
import org.lansaza.config.variants.PresetVariant

/**
 * Catches configuration intent and wraps the results within the space id extra.
 * This activity will finish in case the widget id is invalid.
 *
 * @see [WidgetSettings]
 */
class WidgetConfigureActivity : OnBoardingActivity() {

    /**
     * In case this is a configuration intent, check whether the widget exists and attach
     * the id in the space id extra.
     */
    private fun attachSpaceIdExtra() {
        intent?.let { intent ->
            // In case this is an widget undergoing configuration, look if this is a new
            // widget and attach the object id if so
            if (intent.action == AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
                    && getSpaceFromIntent() == null) {
                // -1 means the intent carries no widget id, so nothing is attached.
                val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
                // Removing the extra makes later calls on this intent, such as the one from
                // onResume, read -1 and skip.
                intent.removeExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)
                if (widgetId != -1) {
                    val isValid = WidgetSettings.listWidgetIds(this)
                            .contains(widgetId)
                    if (!isValid) {
                        // Discard the intent in case the id is invalid.
                        // See [WidgetSettings#listWidgetIds]
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    // The space id pairs the widget variant's default with the widget id, stored
                    // as a URI string.
                    intent.putExtra("kustom.extra.SPACE_ID",
                            PresetSpace(PresetVariant.widget(), widgetId)
                                    .toUri()
                                    .toString())
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the extra is already in the intent when
        // OnBoardingActivity.onCreate runs.
        attachSpaceIdExtra()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        attachSpaceIdExtra()
        super.onResume()
    }
}
