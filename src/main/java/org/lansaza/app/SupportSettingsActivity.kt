package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import org.lansaza.config.BuildEnv
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.extensions.openAction
import org.lansaza.lib.extensions.openUrl
import settingsresources.R

class SupportSettingsActivity : BaseSettingsActivity() {

    override val screenName: String
        get() = "settings_support"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.support))
    }

    /**
     * Rebuilt on every load, so the feedback entry reflects the current remote config value each
     * time.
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

    private fun buildKnowledgeBaseEntry(): AppSettingsEntry = AppSettingsEntry.create {
        title = R.string.support_kustom_kb_title
        description = R.string.support_kustom_kb_desc
        icon = R.drawable.ic_help
        onClick = { openKnowledgeBase() }
    }

    private fun openKnowledgeBase() {
        openUrl(this, "https://app.example")
    }

    private fun buildRedditEntry(): AppSettingsEntry = AppSettingsEntry.create {
        title = R.string.support_reddit_title
        description = R.string.support_reddit_desc
        icon = R.drawable.ic_logo_reddit
        onClick = { openReddit() }
    }

    private fun openReddit() {
        openUrl(this, "https://reddit.com/r/example")
    }

    private fun buildForumEntry(): AppSettingsEntry = AppSettingsEntry.create {
        title = R.string.support_kustom_forum_title
        description = R.string.support_kustom_forum_desc
        icon = R.drawable.ic_forum
        onClick = { openForum() }
    }

    private fun openForum() {
        openUrl(this, "https://forum.app.example")
    }

    private fun buildRateEntry(): AppSettingsEntry = AppSettingsEntry.create {
        title = R.string.settings_rate
        description = R.string.settings_rate_desc
        icon = R.drawable.ic_settings_icon_rate
        onClick = { openRateApp() }
    }

    private fun openRateApp() {
        BuildEnv.openStoreListing(applicationContext)
    }

    private fun buildChangelogEntry(): AppSettingsEntry = AppSettingsEntry.create {
        title = R.string.dialog_changelog_title
        description = R.string.dialog_changelog_desc
        icon = R.drawable.ic_settings_icon_changelog
        onClick = { openChangelog() }
    }

    private fun openChangelog() {
        // Launched by action string, so whichever activity declares this action handles it.
        openAction(this, "org.lansaza.APP_CHANGELOG")
    }

    /**
     * Only entry without a description; just a title and icon are set.
     */
    private fun buildPrivacyEntry(): AppSettingsEntry = AppSettingsEntry.create {
        title = R.string.settings_privacy_policy
        icon = R.drawable.ic_privacy_policy
        onClick = { openPrivacyPolicy() }
    }

    private fun openPrivacyPolicy() {
        openAction(this, "org.lansaza.APP_HTML_ACTIVITY") { putPrivacyPolicyExtras(it) }
    }

    /**
     * The HTML activity reads these two extras: the toolbar title and an asset path.
     */
    private fun putPrivacyPolicyExtras(intent: Intent) {
        intent.putExtra(
            "kustom.extra.ACTIVITY_TITLE",
            getString(R.string.settings_privacy_policy)
        )
        // Path is fixed to the English file whatever the device locale.
        intent.putExtra(
            "kustom.extra.ASSET_FILE_NAME",
            "help/privacy_en.html"
        )
    }

}
