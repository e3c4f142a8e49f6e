/*
 * Feeds a list of settings entries to a RecyclerView, picking a layout and view holder for each
 * entry type and giving each holder a default click action. Only assigning a new list to entries
 * triggers a diff against the old one. Default clicks change no settings themselves: they work out
 * the new value and pass it, with the entry, to clickListener.
 */
package org.lansaza.lib.appsettings.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import org.lansaza.config.BuildEnv
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.dialogs.ListDialogs
import org.lansaza.lib.widget.DiffAdapter
import org.lansaza.lib.widget.IconListItem
import res.R

class SettingsAdapter : RecyclerView.Adapter<SettingsViewHolder>(), DiffAdapter {
    /**
     * Starts empty. Every assignment, even of an equal list, runs afterChange below.
     */
    var entries: List<AppSettingsEntry> by EntriesObserver(emptyList(), this)
    /**
     * Receives the entry and its new value as a string. With no listener set, default clicks have
     * no effect.
     */
    var clickListener: ((AppSettingsEntry, String) -> Unit)? = null

    // Default click handling: switches toggle their value, enum values open a choice dialog
    private fun onEntryClicked(context: Context): (AppSettingsEntry) -> Unit = { entry ->
        when (entry.type) {
            AppSettingsEntryType.SETTINGS_SWITCH -> {
                // The switch is toggled from its Boolean form: true sends "" and false, null or a
                // non-Boolean sends "true", so off is sent as an empty string.
                val newValue = (entry.value as? Boolean) != true
                clickListener?.invoke(entry, if (newValue) "true" else "")
            }

            else -> {
                val value: Any? = entry.value
                // Entries that are neither switches nor enum-valued have no default action.
                if (value is Enum<*>) {
                    ListDialogs.showSingleChoice(
                        context,
                        entry.titleRes,
                        enum = value
                    ) { selected ->
                        clickListener?.invoke(entry, selected)
                    }
                }
            }
        }
    }

    /**
     * Runs the same click a tap would, for the first entry with this key. An unknown key does
     * nothing.
     */
    fun performClickByKey(context: Context, key: String) {
        entries.firstOrNull { it.key == key }?.let {
            val callback = it.clickCallback ?: onEntryClicked(context)
            callback(it)
        }
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        val entry = entries[position]
        val context = holder.itemView.context
        // The default callback is built on each bind so that dialogs use this holder's context.
        holder.bind(entry, onEntryClicked(context))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is the ordinal returned by getItemViewType, so both must use the same enum
        // order.
        val type = AppSettingsEntryType.values()[viewType]
        val view: View
        when (type) {
            AppSettingsEntryType.SETTINGS_HEADER -> {
                view = inflater.inflate(
                    R.layout.k_settings_activity_header,
                    parent,
                    false
                ) as TextView
                return TextViewHolder(view)
            }

            AppSettingsEntryType.SETTINGS_WARNING,
            AppSettingsEntryType.SETTINGS_NOTICE -> {
                view = inflater.inflate(
                    R.layout.k_settings_activity_warning,
                    parent,
                    false
                ) as FrameLayout
                return SettingsEntryViewHolder(view, type)
            }

            AppSettingsEntryType.SETTINGS_DIVIDER -> {
                view = inflater.inflate(R.layout.k_settings_activity_divider, parent, false)
                return DividerViewHolder(view)
            }

            AppSettingsEntryType.SETTINGS_VERSION_INFO -> {
                view = inflater.inflate(R.layout.k_settings_activity_app_info, parent, false)
                return AppInfoViewHolder(view)
            }

            AppSettingsEntryType.SETTINGS_WEATHER_PLUGIN -> {
                view = inflater.inflate(
                    R.layout.k_settings_activity_weather_plugin_install,
                    parent,
                    false
                )
                // The install button does not depend on the entry, so it is wired once at
                // creation. The row is then bound like a divider and forwards only row clicks.
                view.findViewById<MaterialButton>(R.id.settings_weather_plugin_install)!!
                    .setOnClickListener { openWeatherPlugin(it) }
                return DividerViewHolder(view)
            }

            else -> {
                view = inflater.inflate(
                    R.layout.k_settings_activity_option,
                    parent,
                    false
                ) as IconListItem
                return OptionViewHolder(view, type)
            }
        }
    }

    override fun onViewRecycled(holder: SettingsViewHolder) {
        // Clears per-row state, such as click listeners or tap counters, before the holder is
        // reused.
        holder.reset()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = entries.size
    override fun getItemViewType(position: Int): Int {
        return entries[position].type.ordinal
    }

    private class EntriesObserver(
        initialValue: List<AppSettingsEntry>,
        private val adapter: SettingsAdapter
    ) : ObservableProperty<List<AppSettingsEntry>>(initialValue) {
        /**
         * Hands the old and new lists to dispatchDiff with a check that treats two entries as the
         * same when their keys are equal.
         */
        override fun afterChange(
            property: KProperty<*>,
            oldValue: List<AppSettingsEntry>,
            newValue: List<AppSettingsEntry>
        ) = adapter.dispatchDiff(
            adapter,
            oldValue,
            newValue,
            { oldItem, newItem -> oldItem.key == newItem.key }
        )

    }

    private fun openWeatherPlugin(view: View) {
        BuildEnv.openStorePage(view.context, "org.lansaza.weather")
    }
}
