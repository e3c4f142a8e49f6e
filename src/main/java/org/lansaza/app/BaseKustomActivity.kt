/*
 * Adds shared toolbar, snackbar, list-state, edge-to-edge and settings support on top of
 * AppCompatActivity for subclasses to build on. setContentView installs the view with id toolbar
 * as the action bar, which setToolBarTitle and setToolBarNavigationIcon then adjust, and home
 * presses go through onNavigateHome. Between onResume and onPause a ContentObserver on
 * LocalConfigProvider's URI calls onConfigChanged on the main looper. The layout manager state of
 * a RecyclerView with id listview is saved and restored under LAYOUT_MANAGER_STATE_KEY. Nested
 * property delegates keep Boolean, String, Int and string-set values in the private "editor"
 * SharedPreferences.
 */
package org.lansaza.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import resources.AppResources
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.lansaza.config.PermissionRequest
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.AppLogger
import org.lansaza.lib.analytics.ActivityEventLogger
import org.lansaza.lib.dialogs.ConfirmDialogs
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.extensions.typeName
import org.lansaza.lib.utils.DisplayUtils

abstract class BaseKustomActivity : AppCompatActivity() {

    /**
     * getScreenTitle() is read once, when this runs, so the logger keeps that title even if the
     * screen title later changes.
     */
    protected open fun createAnalyticsTracker(): ActivityEventLogger {
        return ActivityEventLogger(this, getScreenTitle())
    }

    abstract fun getScreenTitle(): String

    protected open fun getShortAppName(): String {
        return getString(AppResources.string.app_name_short)
    }

    /**
     * Runs on the main thread from configObserver whenever provider content changes while the
     * activity is resumed; overrides must call super.
     */
    @CallSuper
    open fun onConfigChanged() {
    }

    /**
     * Reached from onOptionsItemSelected for android.R.id.home; by default it behaves like a back
     * press.
     */
    protected open fun onNavigateHome() {
        onBackPressed()
    }

    /**
     * The lambda given to requestWithRationale shows a confirm dialog with the request's rationale
     * text and calls request(this) once the user confirms.
     */
    protected fun handleRequest(request: PermissionRequest) {
        request.requestWithRationale(this) {
            ConfirmDialogs.showPermissionRequest(this, request.rationaleRes) {
                request.request(this)
            }
        }
    }

    /**
     * Does nothing unless the listview view is a RecyclerView with a layout manager and the bundle
     * holds a state under LAYOUT_MANAGER_STATE_KEY.
     */
    private fun restoreListState(savedInstanceState: Bundle?) {
        (findViewById<View>(AppResources.id.listview) as? RecyclerView)?.let {
            val listState = savedInstanceState?.getParcelable<Parcelable>(LAYOUT_MANAGER_STATE_KEY)
            if (listState != null) {
                it.getLayoutManager()?.onRestoreInstanceState(listState)
            }
        }
    }

    /**
     * Writes nothing when there is no RecyclerView, no layout manager or no state to save, so
     * restoreListState then finds no entry.
     */
    private fun saveListState(savedInstanceState: Bundle) {
        (findViewById<View>(AppResources.id.listview) as? RecyclerView)?.let { view ->
            view.getLayoutManager()?.onSaveInstanceState()?.let {
                savedInstanceState.putParcelable(LAYOUT_MANAGER_STATE_KEY, it)
            }
        }
    }

    /**
     * ic_launcher shows the logo and no icon; example: ic_launcher gives no icon, up off and
     * toolbar_logo VISIBLE; another id shows that drawable, turns up on and hides the logo; null
     * shows no icon and hides the logo. Nothing happens without a toolbar.
     */
    fun setToolBarNavigationIcon(@DrawableRes resId: Int? = null) {
        findViewById<Toolbar>(AppResources.id.toolbar)?.also { toolbar ->
            val icon = resId?.takeIf { it != AppResources.drawable.ic_launcher }
                    ?.let { ContextCompat.getDrawable(this, it) }

            supportActionBar?.setDisplayHomeAsUpEnabled(icon != null)

            findViewById<ImageView>(AppResources.id.toolbar_logo)?.setVisibility(
                    if (resId == null || resId != AppResources.drawable.ic_launcher) View.GONE else View.VISIBLE)

            toolbar.setNavigationIcon(icon)
        }
    }

    /**
     * A title that nullIfEmpty maps to null hides the title. A null titleStyle falls back to
     * NORMAL, whose text appearance goes onto the toolbar.
     */
    @SuppressLint("DefaultLocale")
    @JvmOverloads
    fun setToolBarTitle(title: String? = "", titleStyle: KActivityToolbarTitleStyle? = KActivityToolbarTitleStyle.NORMAL) {
        supportActionBar?.also { actionBar ->
            if (title.nullIfEmpty() != null) {
                actionBar.setDisplayShowTitleEnabled(true)
                actionBar.title = title
                findViewById<Toolbar>(AppResources.id.toolbar)?.setTitleTextAppearance(this, (titleStyle
                        ?: KActivityToolbarTitleStyle.NORMAL).textAppearance)
            } else {
                actionBar.title = ""
                actionBar.setDisplayShowTitleEnabled(false)
            }
        }
    }

    /**
     * Clears the app bar background and makes both system bars translucent, so content would run
     * under them without the padding below.
     */
    protected fun applyEdgeToEdgeInsets() {
        findViewById<AppBarLayout>(AppResources.id.appbar)?.setBackgroundColor(Color.TRANSPARENT)

        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.also {
            // Adds the status bar height above and the navigation bar height below on top of the
            // existing padding, so each call pads again.
            it.setPadding(it.paddingLeft, it.paddingTop +
                    dpToPx(DisplayUtils.getStatusBarHeight(this)).toInt(), it.paddingRight, it.paddingBottom +
                    dpToPx(DisplayUtils.getNavigationBarHeight(this)).toInt())
        }
    }

    /**
     * Text is chosen in order: a non-empty message, then the textId string when it is not 0, then
     * the error's localizedMessage, else "". Example: textId set together with an error uses the
     * string, and length defaults to LONG because an error was given.
     */
    @AnyThread
    fun showSnackBar(message: String? = null, @StringRes textId: Int = 0, error: Throwable? = null, length: Int = if (error != null) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT) {
        val snackbarText = if (message.isNullOrEmpty()) {
            when {
                textId != 0 -> getString(textId)
                error != null -> error.localizedMessage
                else -> ""
            }
        } else message

        // Without a view with id snackbar, or when creating the snackbar throws here, the message
        // is shown as a toast instead.
        findViewById<View>(AppResources.id.snackbar)?.also {
            try {
                runOnUiThread {
                    Snackbar.make(it, snackbarText, length).show()
                }
            } catch (e: Exception) {
                AppLogger.warn(this.typeName, "Unable to create snack bar: ${e.message}")
                showToast(snackbarText)
            }
        } ?: run {
            showToast(snackbarText)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Excludes the whole window hierarchy from autofill.
        window?.decorView?.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onNavigateHome()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Paired with the register call in onResume, so changes made while paused are not
        // delivered.
        contentResolver.unregisterContentObserver(configObserver)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        restoreListState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // notifyForDescendants is true, so changes to URIs below the provider's content URI also
        // trigger configObserver.
        contentResolver.registerContentObserver(LocalConfigProvider.getContentUri(this), true, configObserver)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        saveListState(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Layouts without a toolbar keep the default action bar; with one, up is shown and the
        // home icon hidden.
        findViewById<Toolbar>(AppResources.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(false)
            }
        }
    }

    /**
     * The main-looper Handler makes onChange, and so onConfigChanged, run on the UI thread.
     */
    private val configObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            onConfigChanged()
        }
    }

    /**
     * Created on first delegate access; all delegates share this file, keyed by their preference
     * names.
     */
    private val editorPreferences: SharedPreferences by lazy { getSharedPreferences("editor", Context.MODE_PRIVATE) }

    /**
     * Simple property delegate for a {@link Boolean} setting
     */
    protected class BooleanPreference(val preference: String,
                                      val defaultValue: Boolean = false) : ReadWriteProperty<BaseKustomActivity, Boolean> {
        override fun getValue(thisRef: BaseKustomActivity, property: KProperty<*>): Boolean {
            return thisRef.editorPreferences.getBoolean(preference, defaultValue)
        }

        override fun setValue(thisRef: BaseKustomActivity, property: KProperty<*>, value: Boolean) {
            // apply() updates the in-memory value at once and writes to disk in the background.
            thisRef.editorPreferences.edit().putBoolean(preference, value).apply()
        }
    }

    /**
     * Simple property delegate for a {@link String} setting
     */
    protected class StringPreference(val preference: String,
                                     val default: String = "") : ReadWriteProperty<BaseKustomActivity, String> {
        override fun getValue(thisRef: BaseKustomActivity, property: KProperty<*>): String {
            // A null default lets an absent key fall back to the delegate's default.
            return thisRef.editorPreferences.getString(preference, null) ?: default
        }

        override fun setValue(thisRef: BaseKustomActivity, property: KProperty<*>, value: String) {
            thisRef.editorPreferences.edit().putString(preference, value).apply()
        }
    }

    /**
     * Simple property delegate for an {@link Integer} setting
     */
    protected class IntPreference(val preference: String,
                                  val defaultValue: Int = 0) : ReadWriteProperty<BaseKustomActivity, Int> {
        override fun getValue(thisRef: BaseKustomActivity, property: KProperty<*>): Int {
            return thisRef.editorPreferences.getInt(preference, defaultValue)
        }

        override fun setValue(thisRef: BaseKustomActivity, property: KProperty<*>, value: Int) {
            thisRef.editorPreferences.edit().putInt(preference, value).apply()
        }
    }

    /**
     * Simple property delegate for a set of strings, stored comma separated; a non zero limit caps the stored items
     */
    protected class StringSetPreference(val preference: String,
                                        val default: Set<String> = setOf(),
                                        private val limit: Int = 0) : ReadWriteProperty<BaseKustomActivity, Set<String>> {
        override fun getValue(thisRef: BaseKustomActivity, property: KProperty<*>): Set<String> {
            // Values are not escaped: an item containing a comma reads back as several items. An
            // empty stored string reads back as an empty set.
            return thisRef.editorPreferences.getString(preference, null)?.let {
                if (it.isEmpty()) setOf() else it.split(",").toSet()
            } ?: default
        }

        override fun setValue(thisRef: BaseKustomActivity, property: KProperty<*>, value: Set<String>) {
            // A non-zero limit keeps the first items in set iteration order; example:
            // {"a","b","c"} with limit 2 stores "a,b". A negative limit makes take throw
            // IllegalArgumentException.
            thisRef.editorPreferences.edit().putString(preference,
                    (if (limit != 0) value.toList().take(limit) else value).joinToString(separator = ",")).apply()
        }
    }

    companion object {

        /**
         * Bundle key under which saveListState stores and restoreListState reads the list's layout
         * manager state.
         */
        const val LAYOUT_MANAGER_STATE_KEY = "STATE_LIST_LAYOUT_MANAGER"
    }

}
