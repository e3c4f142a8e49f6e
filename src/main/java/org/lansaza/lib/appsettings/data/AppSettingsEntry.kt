/*
 * Models one row of the settings screen and builds the shared translation and feedback rows. Rows
 * are made through create, which applies a configure block to the new entry. The screen then reads
 * the title and text, each preferring a string resource over a plain string, and runs
 * clickCallback with the entry itself. The fields are mutable, so a row can be changed after
 * creation, for example its visibility or loading state.
 */
package org.lansaza.lib.appsettings.data

import android.content.Context
import android.text.SpannedString
import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.lansaza.app.BaseSettingsActivity
import org.lansaza.lib.extensions.openUri
import org.lansaza.lib.serialization.getLabel
import resources.R

data class AppSettingsEntry(
    val key: String = "",
    val type: AppSettingsEntryType = AppSettingsEntryType.SETTINGS_OPTION,
    @StringRes var titleRes: Int? = null,
    var titleString: CharSequence? = null,
    @StringRes var textPrefixRes: Int? = null,
    var textPrefix: String? = null,
    var textSuffix: CharSequence? = null,
    @DrawableRes var iconDrawableRes: Int? = null,
    var hideLeftControlIcon: Boolean = false,
    var isRadioButton: Boolean = false,
    var isRadioButtonChecked: Boolean = false,
    var isLoading: Boolean = false,
    var value: Any? = null,
    var visible: Boolean = true,
    var clickCallback: ((AppSettingsEntry) -> Unit)? = null,
    var shouldStoreValue: (Any) -> Boolean = {_ -> true },
    var entryEnabled: Boolean = true,
) {

    // Joins the prefix and the value text: a resource prefix gets a trailing space, but a plain
    // textPrefix does not. Example: a prefix resource "Units" with value 10 gives "Units 10". A
    // non-null textSuffix replaces the value text entirely.
    fun getText(context: Context): CharSequence =
        TextUtils.concat(
            SpannedString(textPrefixRes?.let { context.getString(it) + " " } ?: textPrefix ?: ""),
            textSuffix ?: SpannedString(getValueText(context))
        )

    fun getTitle(context: Context): CharSequence =
        titleRes?.let { context.getString(it) } ?: titleString ?: ""

    // Enum values are shown through getLabel and anything else through toString. A null value
    // gives an empty string.
    private fun getValueText(context: Context): String = value?.let {
        when (it) {
            is Enum<*> -> it.getLabel(context)
            else -> it.toString()
        }
    } ?: ""

    companion object {
        /**
         * Key and type both have defaults, so create { ... } yields a settings option row with an
         * empty key.
         */
        fun create(
            key: String = "",
            type: AppSettingsEntryType = AppSettingsEntryType.SETTINGS_OPTION,
            configure: (AppSettingsEntry.() -> Unit)? = null
        ) = AppSettingsEntry(key, type).apply {
            configure?.invoke(this)
        }

        /**
         * Only the exact id "localazy" picks the Localazy row, which becomes a notice when
         * isEnabled is true. Any other provider gets the standard translations row, and isEnabled
         * is ignored.
         */
        fun BaseSettingsActivity.createTranslationEntry(translationProvider: String, isEnabled: Boolean = false) =
            if (translationProvider == "localazy") {
                create(
                    type = if (isEnabled) AppSettingsEntryType.SETTINGS_NOTICE else AppSettingsEntryType.SETTINGS_OPTION
                ) {
                    localazyConfigure(this@createTranslationEntry, this)
                }
            } else {
                create { settingsTranslationConfigure(this@createTranslationEntry, this) }
            }

        /** The feedback entry shows only while remote config enables it; it mails the maker. */
        fun createFeedbackEntry(activity: BaseSettingsActivity, isEnabled: Boolean, isNotice: Boolean) =
            create(
                type = if (isNotice) AppSettingsEntryType.SETTINGS_NOTICE else AppSettingsEntryType.SETTINGS_OPTION
            ) {
                titleRes = R.string.settings_feedback
                textPrefixRes = R.string.settings_feedback_desc
                iconDrawableRes = R.drawable.ic_settings_icon_support
                visible = isEnabled
                clickCallback = { activity.openUri("mailto:support@app.example") }
            }

        /**
         * The title and text are fixed English strings, so they are not resolved through the
         * Context like the other rows.
         */
        private fun localazyConfigure(activity: BaseSettingsActivity, entry: AppSettingsEntry) =
            entry.apply {
                titleString = "Translate with Localazy"
                textPrefix = "Help translating ExampleApp in your language or fix any translation bug you found"
                iconDrawableRes = R.drawable.ic_localazy
                clickCallback = { openTranslatorUrl(activity, it) }
            }

        private fun openTranslatorUrl(activity: BaseSettingsActivity, entry: AppSettingsEntry) {
            activity.openUri("https://translate.example/translate")
        }

        /**
         * Works like localazyConfigure but sets string resources, so getTitle and getText resolve
         * them through the Context.
         */
        private fun settingsTranslationConfigure(activity: BaseSettingsActivity, entry: AppSettingsEntry) =
            entry.apply {
                titleRes = R.string.settings_translations
                textPrefixRes = R.string.settings_translations_desc
                iconDrawableRes = R.drawable.ic_settings_icon_translate
                clickCallback = { openTranslatorUrlFromSettings(activity, it) }
            }

        private fun openTranslatorUrlFromSettings(activity: BaseSettingsActivity, entry: AppSettingsEntry) {
            activity.openUri("https://translate.example/translate")
        }
    }
}
