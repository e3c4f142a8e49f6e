/*
 * Base activity that sets a layout's toolbar as the action bar, saves and restores a
 * RecyclerView's scroll position through the instance-state bundle, and forwards changes under the
 * local config content URI to onConfigChanged while the activity is resumed. It also offers snack
 * bars that fall back to toasts, helpers for the toolbar title and navigation icon, edge-to-edge
 * padding, and property delegates that read and write typed values in a private "editor"
 * SharedPreferences file. The delegates reach those preferences through the activity passed as
 * thisRef, so they can only back properties of KActivity subclasses.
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
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.lansaza.apptheme.R
import org.lansaza.config.PermissionRequest
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.KLog as AppLog
import org.lansaza.lib.analytics.ActivityEventLogger as AnalyticsTracker
import org.lansaza.lib.dialogs.ConfirmDialogs
import org.lansaza.lib.extensions.typeName
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.utils.DisplayUtils

/**
 * Slim base activity class for all Activities
 */
abstract class KActivity : AppCompatActivity() {

    /**
     * Name given to the tracker built by createAnalyticsTracker; each subclass must supply it.
     */
    abstract val analyticsName: String

    /**
     * Opened lazily because property initializers run before the activity has a base context, so
     * an eager getSharedPreferences call would fail; every preference delegate below shares this
     * one instance.
     */
    private val appPreferences: SharedPreferences by lazy {
        getSharedPreferences("editor", Context.MODE_PRIVATE)
    }
    /**
     * Callbacks are posted to the main looper, so onConfigChanged runs on the UI thread; the
     * observer is registered only between onResume and onPause.
     */
    private val configObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            onConfigChanged()
        }
    }

    protected open val shortAppName: String
        get() = getString(R.string.app_name_short)

    /**
     * Called on each change notification for the config URI; overrides must call super.
     */
    @CallSuper
    open fun onConfigChanged() {}

    /**
     * Overridable factory; the base tracker tags its events with analyticsName.
     */
    protected open fun createAnalyticsTracker(): AnalyticsTracker {
        return AnalyticsTracker(this, analyticsName)
    }

    /**
     * Shows the request dialog when the request needs it, running the request once confirmed
     */
    protected fun handleRequest(request: PermissionRequest) {
        // The lambda is the callback handed to requestPermission; when it runs it shows a confirm
        // dialog with the request's rationale, and confirming calls requestPermission again with
        // no callback argument.
        request.requestPermission(this) {
            ConfirmDialogs.showPermissionRequest(this, request.rationaleResId) { request.requestPermission(this) }
        }
    }

    /**
     * Callable from any thread, since the snack bar itself is posted with runOnUiThread; the
     * duration defaults to LENGTH_LONG only when a throwable is passed.
     */
    @AnyThread
    fun showSnackBar(
        text: String? = null,
        @StringRes textId: Int = 0,
        throwable: Throwable? = null,
        duration: Int = if (throwable != null) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT
    ) {
        // Sources are tried in order: non-empty text, then textId, then the throwable's message,
        // else an empty string; for example text = "" with textId set uses getString(textId) even
        // if a throwable is also given.
        val errorText = when {
            !text.isNullOrEmpty() -> text
            textId != 0 -> getString(textId)
            throwable != null -> throwable.localizedMessage
            else -> ""
        }
        // Needs a view with id snackbar in the current layout; without one the message goes to a
        // toast instead.
        findViewById<View>(R.id.snackbar)?.let {
            // On the UI thread runOnUiThread runs the block at once, so a failure in Snackbar.make
            // lands in this catch and falls back to a toast.
            try {
                runOnUiThread {
                    Snackbar.make(it, errorText, duration).show()
                }
            } catch (e: Exception) {
                AppLog.warn(typeName, "Unable to create snack bar: ${e.message}")
                showToast(this, errorText)
            }
        } ?: run {
            showToast(this, errorText)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Excludes the whole window, descendants included, from autofill.
        window?.decorView?.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onStart, by which time the list view built in onCreate exists.
        restoreListState(savedInstanceState)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Adds the list position after the framework has written its own state into the same
        // bundle.
        saveListState(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Any layout with a toolbar id gets it as the support action bar showing the up arrow; the
        // home button itself stays disabled.
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.let { bar ->
                bar.setDisplayHomeAsUpEnabled(true)
                bar.setHomeButtonEnabled(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // notifyForDescendants is true, so changes to URIs below the config URI also trigger
        // onConfigChanged; changes made while paused are not delivered.
        contentResolver.registerContentObserver(LocalConfigProvider.uri(this), true, configObserver)
    }

    override fun onPause() {
        super.onPause()
        contentResolver.unregisterContentObserver(configObserver)
    }

    /**
     * Up behaves like back by default; override to navigate elsewhere.
     */
    protected open fun onHomePressed() {
        onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Consumed here so the toolbar up arrow always goes through onHomePressed.
        if (item.itemId == android.R.id.home) {
            onHomePressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing unless the listview id is a RecyclerView with a layout manager and the bundle
     * holds a state under LIST_STATE_KEY.
     */
    private fun restoreListState(savedInstanceState: Bundle?) {
        (findViewById<View>(R.id.listview) as? RecyclerView)?.let { listView ->
            savedInstanceState?.getParcelable<Parcelable>(LIST_STATE_KEY)?.let { listState ->
                listView.layoutManager?.let { layoutManager ->
                    layoutManager.onRestoreInstanceState(listState)
                }
            }
        }
    }

    /**
     * Writes nothing when there is no RecyclerView, no layout manager, or the manager returns no
     * state.
     */
    private fun saveListState(savedInstanceState: Bundle) {
        (findViewById<View>(R.id.listview) as? RecyclerView)?.let { listView ->
            listView.layoutManager?.let { layoutManager ->
                layoutManager.onSaveInstanceState()?.let { listState ->
                    savedInstanceState.putParcelable(LIST_STATE_KEY, listState)
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @JvmOverloads
    fun setToolBarTitle(
        title: String? = "",
        titleStyle: KActivityToolbarTitleStyle? = KActivityToolbarTitleStyle.NORMAL
    ) {
        supportActionBar?.let { actionBar ->
            val finalTitle = title.nullIfEmpty()
            if (finalTitle != null) {
                actionBar.setDisplayShowTitleEnabled(true)
                actionBar.title = finalTitle
                // set the title style
                findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
                    toolbar.setTitleTextAppearance(this, (titleStyle ?: KActivityToolbarTitleStyle.NORMAL).textAppearance)
                }
            } else {
                // Clears the old title as well as hiding it.
                actionBar.title = ""
                actionBar.setDisplayShowTitleEnabled(false)
            }
        }
    }

    /**
     * The launcher mipmap is treated as a logo: passing it shows toolbar_logo and leaves no
     * navigation icon or up arrow. Any other id becomes the navigation icon and enables up; null
     * removes both.
     */
    fun setToolBarNavigationIcon(@DrawableRes icon: Int? = null) {
        findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            val homeIconDrawable = if (icon != null && icon != R.mipmap.ic_launcher) {
                AppCompatResources.getDrawable(this, icon)
            } else null
            supportActionBar?.setDisplayHomeAsUpEnabled(homeIconDrawable != null)
            findViewById<ImageView>(R.id.toolbar_logo)?.let { logo ->
                logo.visibility = if (icon != null && icon == R.mipmap.ic_launcher) View.VISIBLE else View.GONE
            }
            toolbar.navigationIcon = homeIconDrawable
        }
    }

    /**
     * Makes the app bar transparent, lets the window draw under the status and navigation bars,
     * then pads the first content child by those bar heights.
     */
    protected fun applyEdgeToEdgeInsets() {
        // Remove the background from the AppBar
        findViewById<AppBarLayout>(R.id.appbar)?.apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
        // Make status and navigation bars translucent and let the layout extend under them
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // Apply extra padding to the content so it does not go under the system bars
        val contentView = findViewById<View>(android.R.id.content) as? ViewGroup ?: return
        // The bar heights are added to the existing padding, so calling this twice pads twice.
        val layout = contentView.getChildAt(0) ?: return
        // Heights from DisplayUtils go through dpToPx before being added.
        val topPadding = layout.paddingTop + DisplayUtils.getStatusBarHeight(this).dpToPx().toInt()
        val bottomPadding = layout.paddingBottom + DisplayUtils.getNavigationBarHeight(this).dpToPx().toInt()
        layout.setPadding(
            layout.paddingLeft,
            topPadding,
            layout.paddingRight,
            bottomPadding
        )
    }

    /**
     * A missing key reads as default; writes use apply, so the disk write is asynchronous but the
     * next read already sees the new value.
     */
    protected class StringPreference(
        val preference: String,
        val default: String = ""
    ) : ReadWriteProperty<KActivity, String> {

        override fun getValue(thisRef: KActivity, property: KProperty<*>): String =
            thisRef.appPreferences.getString(preference, null) ?: default

        override fun setValue(thisRef: KActivity, property: KProperty<*>, value: String) {
            thisRef.appPreferences.edit().putString(preference, value).apply()
        }
    }

    /**
     * maxSize 0 means no limit; otherwise only the last maxSize entries in the set's iteration
     * order are stored.
     */
    protected class StringSetPreference(
        val preference: String,
        val default: Set<String> = emptySet(),
        private val maxSize: Int = 0
    ) : ReadWriteProperty<KActivity, Set<String>> {

        /**
         * Entries are joined with commas, so an entry containing a comma reads back as several
         * entries. An empty set is written as "", which reads back as an empty set, not
         * default.
         */
        override fun getValue(thisRef: KActivity, property: KProperty<*>): Set<String> =
            thisRef.appPreferences.getString(preference, null)?.let {
                if (it.isEmpty()) emptySet() else it.split(",").toSet()
            } ?: default

        override fun setValue(thisRef: KActivity, property: KProperty<*>, value: Set<String>) {
            thisRef.appPreferences.edit().putString(
                preference,
                if (maxSize != 0) {
                    // For example maxSize 2 with a set iterating a, b, c stores "b,c".
                    value.toList().takeLast(maxSize).joinToString(",")
                } else {
                    value.toList().joinToString(",")
                }
            ).apply()
        }
    }

    /**
     * A missing key reads as default; a key holding a non-int value makes getInt throw.
     */
    protected class IntPreference(
        val preference: String,
        val default: Int = 0
    ) : ReadWriteProperty<KActivity, Int> {

        override fun getValue(thisRef: KActivity, property: KProperty<*>): Int =
            thisRef.appPreferences.getInt(preference, default)

        override fun setValue(thisRef: KActivity, property: KProperty<*>, value: Int) {
            thisRef.appPreferences.edit().putInt(preference, value).apply()
        }
    }

    /**
     * A missing key reads as default; a key holding a non-boolean value makes getBoolean throw.
     */
    protected class BooleanPreference(
        val preference: String,
        val default: Boolean = false
    ) : ReadWriteProperty<KActivity, Boolean> {

        override fun getValue(thisRef: KActivity, property: KProperty<*>): Boolean =
            thisRef.appPreferences.getBoolean(preference, default)

        override fun setValue(thisRef: KActivity, property: KProperty<*>, value: Boolean) {
            thisRef.appPreferences.edit().putBoolean(preference, value).apply()
        }
    }

    companion object {
        /**
         * Bundle key shared by saveListState and restoreListState.
         */
        const val LIST_STATE_KEY = "STATE_LIST_LAYOUT_MANAGER"
    }
}
