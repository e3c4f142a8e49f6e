/*
 * Gives settings screens a shared list that loads, shows and saves entries. A subclass supplies
 * its entries through loadSettingEntries. The view model runs that load and publishes the result,
 * and an observer passes it to the adapter. A change made in the list goes through the entry's
 * store check, is written to the config store, and triggers a reload. Reloads also run on every
 * resume and whenever the config store reports a change.
 */
package org.lansaza.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.reflect.KClass
import org.lansaza.config.PermissionRegistry
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.model.SettingsAdapter
import org.lansaza.lib.appsettings.viewmodel.EntryListViewModel
import org.lansaza.lib.extensions.toConfigKey
import org.lansaza.lib.remoteconfig.RemoteConfig
import org.lansaza.lib.utils.setupToolbar
import org.lansaza.lib.widget.ListDividerView

@AndroidEntryPoint(ThemedActivity::class)
abstract class BaseSettingsActivity : Hilt_BaseSettingsActivity() {

    @Inject lateinit var remoteConfig: RemoteConfig

    /**
     * Null until onCreate assigns it; every use goes through ?. so calls made before then do
     * nothing.
     */
    private var viewModel: EntryListViewModel? = null

    /**
     * Created on first access, which is setupList inside onCreate.
     */
    private val settingsAdapter: SettingsAdapter by lazy {
        createSettingsAdapter()
    }

    /**
     * Built lazily on first use; its change callback reloads this activity's entries.
     */
    protected val configProvider: ConfigStore by lazy {
        createProvider()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupList, which looks up the list and divider views in
        // it.
        setContentView(getLayoutResId())
        setupToolbar(appBarId = R.id.appbar)
        setupList()
        viewModel = ViewModelProvider(this).get(EntryListViewModel::class.java).apply {
            // Each list the view model publishes replaces the adapter's entries.
            entries.observe(this@BaseSettingsActivity, {
                submitList(it)
            })
        }
        settingsAdapter.clickListener = { entry, value ->
            onEntryValueChanged(entry, value)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only when READ_CALENDAR was part of this request and every calendar permission is now
        // granted is the settings_calendars entry clicked again through the adapter.
        when {
            ("android.permission.READ_CALENDAR" in permissions) && PermissionRegistry.calendarPermission.areAllGranted(this) -> {
                settingsAdapter.performClickByKey(this, "settings_calendars")
            }
        }
    }

    @LayoutRes
    open fun getLayoutResId(): Int {
        return R.layout.k_base_settings_activity
    }

    override fun onResume() {
        super.onResume()
        reloadSettings()
    }


    private fun setupList() {
        findViewById<RecyclerView>(R.id.listview)?.apply {
            layoutManager = LinearLayoutManager(this@BaseSettingsActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
                reverseLayout = false
            }
            adapter = settingsAdapter
            // The top divider starts hidden and is handed to a scroll listener from
            // ListDividerView; a layout without it skips this step.
            this@BaseSettingsActivity.findViewById<View>(R.id.list_divider_top)?.let { dividerView ->
                dividerView.visibility = View.INVISIBLE
                ListDividerView.createScrollListener(dividerView).also {
                    addOnScrollListener(it)
                }
            }
        }
    }

    private fun createSettingsAdapter(): SettingsAdapter {
        return SettingsAdapter()
    }

    private fun createProvider(): SettingsProvider {
        return SettingsProvider(this, applicationContext)
    }

    @SuppressLint("CheckResult")
    protected fun <T> loadAsync(
        longCall: suspend () -> T,
        resultCall: (T) -> Unit,
    ) {
        // The outcome arrives as a Result and is unpacked by onResultReceived.
        viewModel?.launchWithResult(longCall) {
            onResultReceived(resultCall, it)
        }
    }

    private inline fun <T> onResultReceived(
        resultCall: (T) -> Unit,
        result: Result<T>
    ) {
        // A successful null value never reaches resultCall; a failure shows its message, or
        // "Error" when it has none, in a snackbar.
        result.fold(
            onSuccess = {
                it?.let(resultCall)
            },
            onFailure = { e ->
                showSnackBar(e.message ?: "Error")
            }
        )
    }

    protected fun reloadSettings() {
        // A null list from the subclass becomes an empty one before it reaches the view model.
        viewModel?.loadEntries {
            loadSettingEntries().orEmpty()
        }
    }

    protected fun startActivityOf(clazz: KClass<out BaseSettingsActivity>) {
        startActivity(Intent(this, clazz.java))
    }

    protected fun notifySettingChanged(key: String) {
        settingsAdapter.performClickByKey(this, key)
    }

    private fun submitList(data: List<AppSettingsEntry>?) {
        settingsAdapter.entries = data!!
    }

    private fun onEntryValueChanged(entry: AppSettingsEntry, value: String) {
        // The entry's own predicate decides; when it returns false nothing is written and no
        // reload happens.
        if (entry.shouldStoreValue.invoke(value)) {
            saveEntryValue(entry, value)
        }
    }

    fun saveEntryValue(
        entry: AppSettingsEntry,
        value: String
    ) {
        // If the key has no config form, the value is dropped and nothing reloads; otherwise the
        // write is followed by a reload so the list shows the stored value.
        entry.key.toConfigKey()?.let { key ->
            configProvider.setString(key, value)
            reloadSettings()
        }
    }

    open fun getCategoryTitle(): String {
        return getString(R.string.settings_category_settings)
    }

    abstract suspend fun loadSettingEntries(): List<AppSettingsEntry>?

    private class SettingsProvider(
        val activity: BaseSettingsActivity,
        context: Context,
    ) : ConfigStore(context, false) {
        // Reloads the owning activity's entries whenever the store reports a change.
        override fun onSettingsChanged() {
            activity.reloadSettings()
        }
    }
}
