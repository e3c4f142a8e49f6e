/*
 * Builds and drives an AppIntro-based intro for first runs and upgrades. onCreate either adds only
 * the changelog slide, when the launching intent asks for it, or runs setupSlides, which picks
 * welcome, permission, changelog and end slides from mEditorConfig and the current permissions.
 * Permission results come back through onRequestPermissionsResult, which runs grant hooks, stores
 * a fallback location when location is refused, and moves the pager on. Skip and done presses lead
 * either to a per-slide action or to finishAndLaunchApp, which saves the shown version and the
 * intro flag, may relaunch the app and closes the activity.
 */
package org.lansaza.lib.intro

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import c.a.a_2
import com.github.paolorotolo.appintro.AppIntro
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import d.b.a.b.b_2
import d.b.d.d_2
import d.b.i_2
import java.util.TimeZone
import java.util.concurrent.Callable
import k.a.a.b.g_2
import org.lansaza.lib.KConfig
import org.lansaza.lib.KEditorConfig
import org.lansaza.lib.KEditorEnv
import org.lansaza.lib.KEnv
import org.lansaza.lib.KLog
import org.lansaza.lib.KSchedulers
import org.lansaza.lib.R
import org.lansaza.lib.extensions.logTagOf
import org.lansaza.lib.geocode.GeocoderUtils
import org.lansaza.lib.icons.KTypeface
import org.lansaza.lib.location.LocationOption
import org.lansaza.lib.permission.Permission
import org.lansaza.lib.utils.ThemeUtils
import org.lansaza.lib.utils.UniqueStaticID

abstract class KustomIntroPage : AppIntro() {

    /**
     * Must be assigned before onCreate builds slides, because setupSlides, onSlideChanged and
     * finishAndLaunchApp all read or write it, and an unset lateinit throws on access.
     */
    lateinit var mEditorConfig: KEditorConfig

    /**
     * Adds slides only when demo is true or the current app version code equals 337. The
     * notification slide is added only on API 23 and up. The last slide carries
     * missedCallsSlideId, so onSkipPressed maps its left button to the unread info page.
     */
    private fun addMajorChangesSlide(demo: Boolean = false) {
        val lastVersionCode = KEnv.getAppVersionCode(this)
        if (demo || lastVersionCode == 337) {
            addSlide(IconIntroSlide.Builder("New Icon",
                    "Kustom has a new, modern, adaptive Logo and Icon. Thanks to Sam Example and Lee Sample for winning the contest!")
                    .setIcon(KTypeface.Icon.kst_logo)
                    .build())
            if (KEnv.hasApiLevel(23)) {
                addSlide(IconIntroSlide.Builder("Kustom Notification!",
                        "To respect Oreo restrictions Kustom now offers a fully customizable notification! By default is shown only if needed. You can disable it in the settings or make your own!")
                        .setIcon(CommunityMaterial.Icon.cmd_notification_clear_all)
                        .build())
            }
            addSlide(IconIntroSlide.Builder("Missed calls and SMS unread", getString(R.string.required_plugin_desc))
                    .setIcon(CommunityMaterial.Icon.cmd_inbox_arrow_down)
                    .setAlwaysShowLeftButton(true)
                    .setLeftButtonText(getString(R.string.action_more_info))
                    .setId(missedCallsSlideId)
                    .build())
        }
    }

    private fun setupSlides() {
        // Skip is offered from the start only when storage and location are both already granted;
        // onSlideChanged recomputes this for each slide.
        showSkipButton(hasRequiredPermissions())

        // Welcome and support slides appear only until the intro has been marked shown.
        if (!mEditorConfig.isIntroShown) {
            // Welcome slides
            addWelcomeSlide()
            addSupportSlide()
        }

        addPermissionSlides()

        if (shouldShowChangelog()) {
            addMajorChangesSlide()
            addChangelogSlide()
        }

        // Fresh installs, and returning users with no new version, always end with the end slide.
        // An upgrade run ends on the changelog unless a subclass returns true from
        // shouldShowEndSlide.
        if (!shouldShowChangelog() || shouldShowEndSlide()) {
            addEndSlide()
        }
    }

    private fun finishAndLaunchApp() {
        // Saving the current version makes shouldShowChangelog false on later runs until the
        // version code grows again.
        mEditorConfig.lastChangelogShown = KEnv.getAppVersionCode(this)
        mEditorConfig.isIntroShown = true

        // callingActivity is null when the intro was not started for a result, and only then is
        // the app relaunched. NEW_TASK with CLEAR_TASK starts the launch activity in a fresh task
        // instead of on top of the old one.
        if (callingActivity == null && shouldLaunchAppOnExit()) {
            packageManager.getLaunchIntentForPackage(packageName)?.let {
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(it)
            }
        }

        finish()
    }

    private fun addChangelogSlide() {
        // The slide carries changelogSlideId, so a skip press on it opens the app's own market
        // page instead of finishing.
        addSlide(HtmlSlide.newInstance(changelogSlideId, "help/changelog.html",
                R.string.dialog_changelog_title, R.string.settings_rate))
    }

    private fun addSupportSlide() {
        addSlide(SupportIntroSlide.Builder(
                getString(R.string.intro_support),
                getString(R.string.intro_support_desc)).build())
    }

    private fun addWelcomeSlide() {
        addSlide(IconIntroSlide.Builder(
                getString(R.string.app_name),
                String.format("%s. %s",
                        getString(R.string.intro_welcome),
                        getString(R.string.intro_swipe)))
                .setIcon(KTypeface.Icon.kst_logo)
                .build())
    }

    private fun shouldShowChangelog(): Boolean {
        // True only for a returning user whose version grew. For example, isIntroShown true,
        // version 340 and lastChangelogShown 337 give true. A first run gives false because
        // isIntroShown is still false.
        return mEditorConfig.isIntroShown && KEnv.getAppVersionCode(this) > mEditorConfig.lastChangelogShown
    }

    /**
     * Requires both groups. This gates the early skip button, back navigation and the permission
     * part of the skip rule in onSlideChanged.
     */
    protected open fun hasRequiredPermissions() : Boolean {
        return Permission.EXTERNAL_STORAGE.hasAllPermissions(this) && Permission.LOCATION.hasAllPermissions(this)
    }

    /**
     * Subclasses return true to append the end slide after a changelog run as well.
     */
    protected open fun shouldShowEndSlide() : Boolean {
        return false
    }

    protected open fun addEndSlide() {
        addSlide(IconIntroSlide.Builder(
                getString(R.string.intro_end),
                getString(R.string.intro_end_desc))
                .setIcon(CommunityMaterial.Icon.cmd_emoticon_cool)
                .setLeftButtonText("") // Empty text hides the left button
                .build())
    }

    protected open fun addPermissionSlides() {
        // One slide is added for each missing permission group, so with both granted none appear.
        if (!Permission.EXTERNAL_STORAGE.hasAllPermissions(this)) {
            addSlide(IconIntroSlide.Builder(
                    Permission.EXTERNAL_STORAGE.getShortName(this),
                    Permission.EXTERNAL_STORAGE.getLabel(this))
                    .setIcon(Permission.EXTERNAL_STORAGE.icon)
                    .setPermissions(Permission.EXTERNAL_STORAGE.androidPermissions)
                    .build())
        }
        if (!Permission.LOCATION.hasAllPermissions(this)) {
            addSlide(IconIntroSlide.Builder(
                    Permission.LOCATION.getShortName(this),
                    Permission.LOCATION.getLabel(this))
                    .setIcon(Permission.LOCATION.icon)
                    .setPermissions(Permission.LOCATION.androidPermissions)
                    .setId(locationSlideId)
                    .build())
        }
    }

    /**
     * Subclasses return false to close the intro without relaunching the app.
     */
    protected open fun shouldLaunchAppOnExit(): Boolean {
        return true;
    }

    protected fun goToNextSlide() {
        // Moves the pager forward by one position; called after each handled permission result.
        pager.currentItem = pager.currentItem + 1
    }

    override fun onBackPressed() {
        // Back does not leave the intro until both storage and location are granted.
        if (!hasRequiredPermissions()) {
            // Do nothing if required permission is not granted
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        a_2.a(this)
        super.onCreate(savedInstanceState)

        setIndicatorColor(ThemeUtils.instance.getColorResource(this, R.color.kustom_dark_accent),
                        ThemeUtils.instance.getColorResource(this, R.color.kustom_intro_title))

        // The SHOW_CHANGELOG extra bypasses setupSlides entirely, so no welcome or permission
        // slides appear even if permissions are missing.
        if (intent?.getBooleanExtra("org.lansaza.intro.SHOW_CHANGELOG", false) == true) {
            addChangelogSlide()
        } else {
            setupSlides()
        }

        // If we didn't end up with any slides, finish
        if (slides.size == 0) {
            // With the base hooks this is reached only if an overridden addEndSlide adds nothing,
            // since setupSlides otherwise always adds either the end slide or the changelog slide.
            finishAndLaunchApp()
        }

        // Show indicator if more than one slide
        showPagerIndicator(slides.size != 1)

        // Show "Done" if only one slide
        if (slides.size == 1) {
            // A lone slide uses the close label for its done button.
            setDoneText(getString(R.string.action_close))
        }
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        KLog.debug(logTagOf(this), "Done")
        // Done always ends in finishAndLaunchApp, so the shown version and intro flag are saved.
        finishAndLaunchApp()
    }

    @SuppressLint("CheckResult")
    override fun onRequestPermissionsResult(requestCode: Int, perm: Array<String>, res: IntArray) {
        // Only results for the slides' shared request code are handled here. The pager then
        // advances, and every result is still passed to super.
        if (requestCode == IntroSlide.permissionRequestCode()) {
            if (Permission.EXTERNAL_STORAGE.matchesAnyPermission(perm)) {
                // Grant hooks run only when every permission of the group is held, not merely the
                // ones in this result.
                if (Permission.EXTERNAL_STORAGE.hasAllPermissions(this)) {
                    Permission.EXTERNAL_STORAGE.onGranted(this)
                }
            }
            if (Permission.LOCATION.matchesAnyPermission(perm)) {
                if (Permission.LOCATION.hasAllPermissions(this)) {
                    Permission.LOCATION.onGranted(this)
                } else {
                    // Without location permission, store a fixed location as fallback
                    i_2.a(Callable<Unit> {
                        // Geocodes the device IP and falls back to
                        // GeocoderUtils.getDefaultAddress() when that returns null. The address is
                        // then stored with the default time zone as location option 0.
                        val address = GeocoderUtils.geocodeIp(this) ?: GeocoderUtils.getDefaultAddress()
                        KConfig.getInstance(this).setLocationOption(0,
                            LocationOption.fromAddress(this, address, TimeZone.getDefault()).toJson())
                    })
                    .b(KSchedulers.fileScheduler())
                    .a(b_2.a())
                    .a(d_2<Unit> {
                        // The success callback runs the same grant hook as a real grant. The error
                        // callback only logs, so the hook is not called.
                        Permission.LOCATION.onGranted(this)
                    }, d_2<Throwable> {
                        KLog.error(logTagOf(this), "Unable to get fixed location", it)
                    })
                }
            }
            // Advances whether the permission was granted or refused, so a refusal does not hold
            // the user on its slide.
            goToNextSlide()
        }
        super.onRequestPermissionsResult(requestCode, perm, res)
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        KLog.debug(logTagOf(this), "Skipped: %s", currentFragment)
        // The slide id picks the action. Changelog, settings and missed-calls slides open an
        // external page and leave the intro open; any other slide finishes it.
        val skippedSlideId = (currentFragment as KustomSlide).id
        when (skippedSlideId) {
            changelogSlideId -> KEditorEnv.openOwnMarketPage(this)
            settingsSlideId -> KEditorEnv.openWebsite(this)
            missedCallsSlideId -> KEditorEnv.openUnreadInfo(this)
            else -> finishAndLaunchApp()
        }
    }

    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)
        KLog.debug(logTagOf(this), "Switched from %s to %s", oldFragment, newFragment)
        // Let a KustomSlide decide about its skip button, otherwise use defaults
        val newSkipText = when (newFragment) {
            is KustomSlide -> newFragment.skipText ?: ""
            else -> ""
        }
        // The button shows when the slide declares itself skippable, or when required permissions
        // are granted and the check on newSkipText returns false.
        showSkipButton(when (newFragment) {
            is KustomSlide -> newFragment.isSkippable
            else -> false
        } || (hasRequiredPermissions() && !g_2.a(newSkipText)))

        setSkipText(newSkipText)

        // Show that the intro was seen if we ended up on the last slide
        if (slides.indexOf(newFragment) == slides.size - 1) {
            mEditorConfig.isIntroShown = true
        }
    }

    companion object {
        /**
         * Each id is taken once from UniqueStaticID.nextId() when the companion initializes.
         * Slides receive them through setId or newInstance, and onSkipPressed compares against
         * them.
         */
        private val changelogSlideId = UniqueStaticID.nextId()
        private val settingsSlideId = UniqueStaticID.nextId()
        private val locationSlideId = UniqueStaticID.nextId()
        private val missedCallsSlideId = UniqueStaticID.nextId()
    }
}
