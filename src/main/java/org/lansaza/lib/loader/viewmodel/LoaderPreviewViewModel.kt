/*
 * Keeps the preview screen's state: observeLoader streams stored settings into viewStyle and
 * bgStyle and rebuilds previewDrawable on each emission, while the save methods write choices back
 * through LoaderSettings. Work runs on Dispatchers.Default, and each LiveData update is made from
 * a Main coroutine. All three LiveData fields start as null until settings arrive.
 */
package org.lansaza.lib.loader.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.app.WallpaperManager
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bc.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.config.BuildEnv
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.extensions.hasPermission
import org.lansaza.lib.loader.LoaderSettings
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.widget.CheckerboardDrawable

class LoaderPreviewViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Created on first access, so the settings instance is looked up only when observing or saving
     * begins.
     */
    val loader by lazy {
        createLoader(application)
    }

    val bgStyle = MutableLiveData<PreviewBGStyle>(null)
    val previewDrawable = MutableLiveData<Drawable?>(null)
    val viewStyle = MutableLiveData<LoaderListViewStyle>(null)

    private fun createLoader(application: Application): LoaderSettings {
        return LoaderSettings.getInstance(application)
    }

    fun observeLoader() = viewModelScope.launch(Dispatchers.Default) {
        loader.observeSettings().collect { styles ->

            viewModelScope.launch(Dispatchers.Main) {
                viewStyle.value = styles.listViewStyle
                bgStyle.value = styles.previewBGStyle
                // This starts its own Default coroutine, so previewDrawable is updated after
                // viewStyle and bgStyle, in a separate Main hop.
                buildPreviewDrawable(styles.previewBGStyle)
            }
        }
    }

    /**
     * Sets value directly, so callers must be on the main thread.
     */
    fun clearPreviewDrawable() {
        previewDrawable.value = null
    }

    @SuppressLint("MissingPermission")
    fun buildPreviewDrawable(bgStyle: PreviewBGStyle) = viewModelScope.launch(Dispatchers.Default) {
        val context = getApplication<Application>()
        val alphaBg = CheckerboardDrawable()
        // The window background is kept only by the fallback branch; the light and dark patterns
        // overwrite it below.
        alphaBg.backgroundColor = context.themeColor(android.R.attr.windowBackground)
        alphaBg.cellSize = 10.dpToPx().toInt()
        alphaBg.lightColor = ContextCompat.getColor(context, R.color.k_white_a1)
        alphaBg.darkColor = ContextCompat.getColor(context, R.color.k_black_a1)
        // Bounds are a square of twice the drawable's size on each side.
        alphaBg.setBounds(0, 0, alphaBg.size * 2, alphaBg.size * 2)

        val drawable: Drawable? = when (bgStyle) {
            PreviewBGStyle.SYSTEM_BACKGROUND -> {
                // Without access to the wallpaper no background is shown
                if (BuildEnv.isPlayBuild()
                    || !context.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
                    null
                } else {
                    try {
                        // Any exception from the wallpaper lookup gives null, the same result as
                        // having no permission.
                        WallpaperManager.getInstance(context).fastDrawable
                    } catch (ex: Exception) {
                        // Do nothing.
                        null
                    }
                }
            }
            PreviewBGStyle.LIGHT_ALPHA_PATTERN -> {
                val bgColor = ContextCompat.getColor(context, R.color.k_light_grey_900)
                // Light pattern: the same checkerboard with a light grey base instead of the
                // window background.
                alphaBg.backgroundColor = bgColor
                alphaBg
            }
            PreviewBGStyle.DARK_ALPHA_PATTERN -> {
                val bgColor = ContextCompat.getColor(context, R.color.k_dark_grey_900)
                alphaBg.backgroundColor = bgColor
                alphaBg
            }
            else -> {
                // Any other style gets the checkerboard on the theme's window background.
                alphaBg
            }
        }

        // The drawable is built off the main thread but must be published on Main.
        viewModelScope.launch(Dispatchers.Main) {
            previewDrawable.value = drawable
        }
    }

    fun saveViewStyle(viewStyle: LoaderListViewStyle) = viewModelScope.launch(Dispatchers.Default) {
        // Stored as the enum's toString text; viewStyle is not updated here directly.
        loader.write(LoaderSettings.listViewStyleKey, viewStyle.toString())
    }

    fun saveBgStyle(bgStyle: PreviewBGStyle) = viewModelScope.launch(Dispatchers.Default) {
        // Stored as text under previewBgStyleKey; bgStyle and previewDrawable are not changed by
        // this call.
        loader.write(LoaderSettings.previewBgStyleKey, bgStyle.toString())
    }
}
