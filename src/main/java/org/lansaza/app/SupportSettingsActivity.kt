/*
 * Builds the support settings screen as a list of entries, each with a title, an optional
 * description, an icon and a click callback. loadSettingEntries returns the entries in display
 * order, and one private builder produces each entry except the feedback one. Each builder pairs
 * with an open method that opens a fixed web address, the store listing or an in-app action.
 * onCreate only sets the toolbar title, and the base class loads and shows the entries.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import org.lansaza.config.BuildEnv
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.extensions.openUri
import org.lansaza.lib.extensions.startAction
import org.lansaza.lib.utils.setupToolbar
import settingsresources.R

class SupportSettingsActivity : BaseSettingsActivity() {

    override val analyticsName: String
        get() = "settings_support"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.support))
    }

    /**
     * The list order is the order the seven entries appear on screen.
     */
    public override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        return listOf(
            buildKnowledgeBaseEntry(),
            buildRedditEntry(),
            buildForumEntry(),
            AppSettingsEntry.createFeedbackEntry(
                this,
                remoteConfig.feedbackEnabled,
                false,
            ),
            buildRateEntry(),
            buildChangelogEntry(),
            buildPrivacyEntry(),
        )
    }

    /**
     * Each builder fills a create block, and the callback runs only when the user taps the entry.
     */
    private fun buildKnowledgeBaseEntry(): AppSettingsEntry = AppSettingsEntry.create {
        titleRes = R.string.support_kustom_kb_title
        textPrefixRes = R.string.support_kustom_kb_desc
        iconDrawableRes = R.drawable.ic_help
        clickCallback = { openKnowledgeBase() }
    }

    private fun openKnowledgeBase() {
        // This opens a fixed web address through openUri, and the forum and Reddit entries follow
        // the same pattern.
        openUri("https://app.example")
    }

    private fun buildRedditEntry(): AppSettingsEntry = AppSettingsEntry.create {
        titleRes = R.string.support_reddit_title
        textPrefixRes = R.string.support_reddit_desc
        iconDrawableRes = R.drawable.ic_logo_reddit
        clickCallback = { openReddit() }
    }

    private fun openReddit() {
        openUri("https://reddit.com/r/example")
    }

    private fun buildForumEntry(): AppSettingsEntry = AppSettingsEntry.create {
        titleRes = R.string.support_kustom_forum_title
        textPrefixRes = R.string.support_kustom_forum_desc
        iconDrawableRes = R.drawable.ic_forum
        clickCallback = { openForum() }
    }

    private fun openForum() {
        openUri("https://forum.app.example")
    }

    private fun buildRateEntry(): AppSettingsEntry = AppSettingsEntry.create {
        titleRes = R.string.settings_rate
        textPrefixRes = R.string.settings_rate_desc
        iconDrawableRes = R.drawable.ic_settings_icon_rate
        clickCallback = { openRateApp() }
    }

    private fun openRateApp() {
        // The application context, not the activity, is handed to the store-listing opener.
        BuildEnv.openStoreListing(applicationContext)
    }

    private fun buildChangelogEntry(): AppSettingsEntry = AppSettingsEntry.create {
        titleRes = R.string.dialog_changelog_title
        textPrefixRes = R.string.dialog_changelog_desc
        iconDrawableRes = R.drawable.ic_settings_icon_changelog
        clickCallback = { openChangelog() }
    }

    private fun openChangelog() {
        // The changelog opens as an in-app action rather than a web page.
        startAction("org.lansaza.APP_CHANGELOG")
    }

    /**
     * This entry sets no textPrefixRes, so it shows only a title and an icon.
     */
    private fun buildPrivacyEntry(): AppSettingsEntry = AppSettingsEntry.create {
        titleRes = R.string.settings_privacy_policy
        iconDrawableRes = R.drawable.ic_privacy_policy
        clickCallback = { openPrivacyPolicy() }
    }

    private fun openPrivacyPolicy() {
        // startAction's block configures the intent before it is sent, and here it adds the title
        // and page extras.
        startAction("org.lansaza.APP_HTML_ACTIVITY") { putPrivacyPolicyExtras(this) }
    }

    /**
     * The HTML viewer is given the screen title and a bundled asset path. The path names one fixed
     * English file, so every locale shows the same page.
     */
    private fun putPrivacyPolicyExtras(intent: Intent) {
        intent.putExtra(
            "kustom.extra.ACTIVITY_TITLE",
            getString(R.string.settings_privacy_policy)
        )
        intent.putExtra(
            "kustom.extra.ASSET_FILE_NAME",
            "help/privacy_en.html"
        )
    }

}
