/*
 * Runs the onboarding flow. It builds a fixed list of candidate slides and hands it to
 * SlidesViewModel for filtering against the set of shown slide ids and any ids named in the
 * intent, then shows the filtered list in a pager. The next button runs a slide's optional
 * nextBtnFn and advances. The last page, or an empty list, launches the app loader, sometimes the
 * changelog, and finishes. The GO_PRO slide opens a paywall for result, and its outcome or a
 * license change marks that slide shown and advances. shownSlides is the shared state:
 * markSlideShown appends to it, and filtering, paywall checks and finish tracking read it.
 */
package org.lansaza.app

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withTimeoutOrNull
import onboarding.Slide
import org.lansaza.ads.AdsManager
import org.lansaza.billing.LicenseState
import org.lansaza.config.BuildEnv
import org.lansaza.config.ChangelogConfig
import org.lansaza.config.PresetSpace
import org.lansaza.config.LicenseDebugSettings
import org.lansaza.config.WidgetSettings
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.*
import org.lansaza.lib.KLog as Logger
import com.google.firebase.analytics.FirebaseAnalytics
import org.lansaza.lib.onboarding.viewmodel.SlidesViewModel
import org.lansaza.lib.remoteconfig.RemoteConfigBase
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2 as RemoteConfigHolder
import org.lansaza.lib.utils.RequestCodes
import org.lansaza.lib.widget.AdvancedViewPager
import org.lansaza.lib.widget.CheckableIconActionCard
import pager.SlidesPagerAdapter
import transformers.PageTransformer
import widgets.AddWidgetHelper

/**
 * Onboarding activity showing the slides that have not been shown yet.
 */
@AndroidEntryPoint(RedesignedLicenseActivity::class)
open class OnBoardingActivity : Hilt_OnBoardingActivity() {

    /**
     * Read and written through the IntPreference delegate. openAppAndFinish compares it with the
     * version code, skips the changelog screen while it is 0, and then stores the current version.
     */
    private var lastShownChangelog: Int by IntPreference(LAST_CHANGELOG_SHOWN_KEY)
    /**
     * Each assignment goes through the StringSetPreference delegate as a whole new set, which is
     * why markSlideShown rebuilds the set instead of mutating it.
     */
    private var shownSlides: Set<String> by StringSetPreference(SHOWN_SLIDES_KEY)
    private var appIntroShown: Boolean by BooleanPreference(INTRO_SHOWN_KEY)

    /**
     * Set in onCreate after its observer is registered. onResume and the paywall coroutine call
     * filterSlides through it, and the null check covers any call made before that.
     */
    private var viewModel: SlidesViewModel? = null
    /**
     * Makes showPayWallModal launch the paywall at most once per activity instance, even though
     * every selection of the GO_PRO page calls it. It is never reset.
     */
    private var payWallRequested = false

    private val backAllowed = true
    private val themeResId = R.style.KustomTheme_Dark

    /**
     * Registered as a field initializer so it exists before the activity starts. A non-OK result
     * (unless debug-restricted) goes to showGoProSlide, which marks the slide and advances after
     * consent. An OK result, or any result while debug-restricted, marks GO_PRO and advances only
     * if that page is still current.
     */
    private val payWallLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode != RESULT_OK && !LicenseDebugSettings.getInstance(this).isDebugRestricted()) {
            // Paywall closed without a result
            showGoProSlide()
        } else if (isGoProSlideCurrent()) {
            markSlideShown(SLIDE_GO_PRO)
            advancePage()
        }
    }

    override val analyticsName: String = "onboarding"

    @Override
    fun isNavigationEnabled(): Boolean = false

    @Override
    fun isBackAllowed(): Boolean = backAllowed

    override val darkThemeRes: Int get() = themeResId

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_onboarding_activity)
        Logger.info(logTag(), "Starting: spaceId ${getSpaceFromIntent()}")
        applyEdgeToEdgeInsets()

        setToolBarTitle(getString(R.string.app_name), KActivityToolbarTitleStyle.SMALL)
        setToolBarNavigationIcon(R.mipmap.ic_launcher)

        // Legacy intro flag: reset it and treat welcome and community as already shown
        if (appIntroShown) {
            appIntroShown = false
            shownSlides = setOf(SLIDE_WELCOME, SLIDE_COMMUNITY)
        }

        // No list is produced here. The first one arrives once onResume calls filterSlides, and
        // every later emission rebuilds the pager through showSlides. Null emissions are ignored.
        val vm = ViewModelProvider(this).get(SlidesViewModel::class.java)
        vm.getSlides().observe(this) { list ->
            if (list != null) {
                showSlides(list)
            }
        }
        viewModel = vm

        // Runs after the legacy reset above, so the firstRun it reads reflects the rewritten
        // shownSlides.
        checkPaywallAndShow()
    }

    @Override
    override fun onDestroy() {
        // Detaches the dots, adapter and page listener. The listener's closure holds the slides
        // list and the activity.
        findViewById<TabLayout>(R.id.onboarding_dots)?.setupWithViewPager(null)
        findViewById<AdvancedViewPager>(R.id.onboarding_pager)?.apply {
            adapter = null
            setOnPageSelected(null)
        }
        super.onDestroy()
    }

    @Override
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Advances whatever the request code or grant results are. requestSlidePermissions returns
        // false after requesting, so the page advance for the permissions slide happens here
        // instead.
        advancePage()
    }

    @Override
    override fun onResume() {
        super.onResume()
        // Filters again on every resume, so conditions that changed while the user was away (a
        // granted permission, an added widget) are evaluated again against the same lazily built
        // candidate list.
        viewModel?.filterSlides(this, shownSlides, getSlideIdsFromIntent(), slideList())
    }

    override fun onLicenseStateChanged(state: LicenseState, isPremium: Boolean) {
        super.onLicenseStateChanged(state, isPremium)
        // The license-side counterpart of payWallLauncher. It acts only when premium,
        // debug-restricted and GO_PRO is on screen.
        if (isPremium && LicenseDebugSettings.getInstance(this).isDebugRestricted() && isGoProSlideCurrent()) {
            markSlideShown(SLIDE_GO_PRO)
            advancePage()
        }
    }

    /**
     * Evaluated once through the lazy firstRun, so marking WELCOME later in the session does not
     * change it.
     */
    private fun computeFirstRun(): Boolean = SLIDE_WELCOME !in shownSlides

    private fun checkPaywallAndShow() {
        // Decides from firstRun, shownSlides, the build's paywall flag and the debug restriction
        // whether remote config is worth waiting for. If not, nothing is fetched.
        if (!SlideVisibility.shouldFetchPaywallFlag(
                firstRun,
                shownSlides,
                BuildEnv.isPaywallEnabled(),
                LicenseDebugSettings.getInstance(this).isDebugRestricted()
            )
        ) return

        lifecycleScope.launch(Dispatchers.IO) {
            val config = RemoteConfigHolder.getInstance(applicationContext)
            // Waits on the IO dispatcher for remote config setup (when the holder is a
            // RemoteConfigBase), then reads "onboarding_paywall". Past PAYWALL_TIMEOUT_MS the
            // block yields null.
            val rcFlag = withTimeoutOrNull(PAYWALL_TIMEOUT_MS) {
                (config as? RemoteConfigBase)?.awaitSetup()
                config.getConstant("onboarding_paywall") == "true"
            }
            if (SlideVisibility.isGoProPaywallVisible(rcFlag, shownSlides)) {
                // Filters again so the GO_PRO slide's shouldShowFn, which reads the same constant,
                // can pass now that config is available.
                viewModel?.filterSlides(this@OnBoardingActivity, shownSlides, getSlideIdsFromIntent(), slideList())
            }
        }
    }

    private fun showSlides(slides: List<Slide>) {
        // Evaluated for debugging only, results are not used
        logTag()
        getSlideIdsFromIntent().joinToString(",")
        slides.joinToString(",")

        // An empty list shows only the progress view while openAppAndFinish runs. Otherwise the
        // button and pager are shown, and the app bar follows the first slide's setting.
        findViewById<MaterialButton>(R.id.onboarding_button)?.setVisible(slides.isNotEmpty())
        findViewById<AdvancedViewPager>(R.id.onboarding_pager)?.setVisible(slides.isNotEmpty())
        findViewById<View>(R.id.appbar)?.setVisible(slides.firstOrNull()?.scrollTitleToActionBar == true)
        findViewById<View>(R.id.list_item_progress)?.setVisible(slides.isEmpty())

        if (slides.isEmpty()) {
            openAppAndFinish()
            return
        }

        findViewById<AdvancedViewPager>(R.id.onboarding_pager)?.apply pager@{
            scrollDurationFactor = 6.0
            setPageTransformer(true, PageTransformer())

            // Indexes the slides list captured by this call. Dots appear only when the slide
            // allows them and there is more than one slide. Button visibility and text follow the
            // slide.
            setOnPageSelected { pos ->
                val slide = slides[pos.toInt()]
                this@OnBoardingActivity.findViewById<View>(R.id.appbar)?.setVisible(slide.scrollTitleToActionBar)
                this@OnBoardingActivity.findViewById<TabLayout>(R.id.onboarding_dots)
                    ?.fadeInOrOut(slide.showPageIndicator && slides.size > 1, duration = 100L)

                this@OnBoardingActivity.findViewById<MaterialButton>(R.id.onboarding_button)?.let {
                    it.visibility = if (slide.showNextButton) View.VISIBLE else View.GONE
                    it.setText(slide.nextBtnTextResId)
                }

                // Show pay wall modal on top of the GoPro slide
                if (slide.slideId == SLIDE_GO_PRO) {
                    showPayWallModal()
                }
            }

            this@OnBoardingActivity.findViewById<TabLayout>(R.id.onboarding_dots)?.setupWithViewPager(this, true)

            this@OnBoardingActivity.findViewById<MaterialButton>(R.id.onboarding_button)?.apply {
                setOnClickListener {
                    // A null nextBtnFn counts as "advance". Functions that finish the activity or
                    // request permissions return false. The slide is marked shown after advancing,
                    // so on the last page openAppAndFinish has already run. Example: with the
                    // location card checked, the permissions slide requests permissions, does not
                    // advance here, and is marked. onRequestPermissionsResult advances later.
                    val slide = slides[this@pager.currentItem]
                    val willAdvance = slide.nextBtnFn?.invoke() ?: true
                    if (willAdvance) {
                        advancePage()
                    }
                    slide.slideId?.let { markSlideShown(it) }
                }
            }

            // Set last, after the listener and dots are wired to this pager.
            adapter = SlidesPagerAdapter(supportFragmentManager, slides)
        }
    }

    private fun openAppAndFinish() {
        // Tracks completion before leaving. Only this path and onAddWidgetFinished call it.
        markOnboardingFinished()
        startAction("org.lansaza.APP_LOADER") { val intent = this
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (this@OnBoardingActivity.intent?.getStringExtra("kustom.extra.PRESET_URI") == null) {
                val presetUri = this@OnBoardingActivity.intent?.data?.toString()
                if (presetUri?.startsWith("kfile://") == true) {
                    intent.putExtra("kustom.extra.PRESET_URI", presetUri)
                }
            }
            getSpaceFromIntent()?.let { spaceId ->
                intent.putExtra("kustom.extra.SPACE_ID", spaceId.toUri().toString())
            }
        }

        val currentVersion = getVersionCode()
        Logger.info(logTag(), "Release: $currentVersion, lastChangelog: $lastShownChangelog")
        // Example: stored 118 with version 120 opens the changelog and stores 120. Stored 0 with
        // version 120 stores 120 without opening it. A forced changelog opens even when the
        // versions match, unless the stored value is 0.
        if (lastShownChangelog < currentVersion || ChangelogConfig.getInstance(this).isForced()) {
            if (lastShownChangelog != 0) {
                startAction("org.lansaza.APP_CHANGELOG")
            }
            lastShownChangelog = currentVersion
        }
        finish()
    }

    private fun markOnboardingFinished() {
        // SlideVisibility.shouldTrackFinish gates this on firstRun and shownSlides. If it allows,
        // FINISHED is added and one analytics event is logged.
        if (!SlideVisibility.shouldTrackFinish(firstRun, shownSlides)) return
        markSlideShown(SLIDE_FINISHED)
        FirebaseAnalytics.getInstance(this).logEvent(ONBOARDING_FINISHED_EVENT, Bundle())
    }

    fun markSlideShown(slideId: String) {
        // Appending an id already present changes nothing, because toSet drops the duplicate while
        // keeping insertion order.
        shownSlides = (shownSlides.toMutableList() + slideId).toSet()
    }

    private fun getSlideIdsFromIntent(): Array<String> {
        // Reads a comma-separated id list, for example "a,b" becomes [a, b]. A missing extra gives
        // an empty array.
        return intent?.extras
            ?.getString("kustom.onboarding.extra.SLIDES")
            ?.split(',')
            ?.toTypedArray() ?: emptyArray()
    }

    protected fun getSpaceFromIntent(): PresetSpace? {
        // Null when the extra is absent. Otherwise PresetSpace.fromUri parses the string.
        return intent?.getStringExtra("kustom.extra.SPACE_ID")?.let {
            PresetSpace.fromUri(it)
        }
    }

    /**
     * Built on the first slideList() call, in onResume or the paywall coroutine, so string and
     * button choices are fixed for the activity's life. firstRun is first read in
     * checkPaywallAndShow.
     */
    private val slides by lazy { buildSlides() }
    private val firstRun by lazy { computeFirstRun() }

    private fun slideList(): List<Slide> {
        return slides
    }

    fun advancePage() {
        // Does nothing without a pager. The last page runs the finish flow instead of moving.
        val viewPager = findViewById<AdvancedViewPager>(R.id.onboarding_pager) ?: return
        if (viewPager.isLastPage()) {
            openAppAndFinish()
        } else {
            viewPager.nextPage()
        }
    }

    private fun isGoProSlideCurrent(): Boolean {
        val viewPager = findViewById<AdvancedViewPager>(R.id.onboarding_pager) ?: return false
        // False when the pager or its SlidesPagerAdapter is missing. Otherwise it asks the adapter
        // for the current page's slide id.
        val adapter = viewPager.adapter as? SlidesPagerAdapter ?: return false
        return adapter.getSlideId(viewPager.currentItem) == SLIDE_GO_PRO
    }

    private fun showPayWallModal() {
        if (payWallRequested) return
        if (SLIDE_GO_PRO in shownSlides) return
        payWallRequested = true
        // An action intent restricted to this app's package, with extras marking the paywall as a
        // modal opened from onboarding.
        val intent = Intent("org.lansaza.APP_PAY_WALL").apply {
            setPackage(packageName)
            putExtra("kustom.extra.PAY_WALL_SOURCE", "onboarding")
            putExtra("kustom.extra.PAY_WALL_MODAL", true)
        }
        payWallLauncher.launch(intent)
    }

    private fun showGoProSlide() {
        if (SLIDE_GO_PRO in shownSlides) return
        // Marked first so the paywall is not launched again and later filtering drops the slide.
        // The advance waits for AdsManager's consent callback and happens only if GO_PRO is still
        // current.
        markSlideShown(SLIDE_GO_PRO)
        AdsManager.gatherConsent(this) {
            if (isGoProSlideCurrent()) {
                advancePage()
            }
        }
    }

    private fun canPinWidget(): Boolean {
        val appWidgetManager = AppWidgetManager.getInstance(this) ?: return false
        return appWidgetManager.isRequestPinAppWidgetSupported
    }

    /**
     * Candidate slides in presentation order before filtering. In each shouldShowFn, the second
     * parameter is treated as "already shown." The community and battery lambdas return false, so
     * those slides are not selected.
     */
    private fun buildSlides(): List<Slide> = listOfNotNull(
        Slide(
            slideId = SLIDE_WELCOME,
            imageResId = R.layout.k_onboarding_slide_welcome,
            titleResId = R.string.support_onboarding_welcome_title,
            descriptionResId = R.string.support_onboarding_welcome_text,
            scrollTitleToActionBar = false,
            nextBtnTextResId = R.string.support_onboarding_welcome_letsgo,
        ),
        Slide(
            slideId = SLIDE_PRIVACY,
            imageResId = R.layout.k_onboarding_slide_terms,
            titleResId = R.string.settings_privacy_policy,
            description = getString(R.string.privacy_policy_content),
            nextBtnTextResId = R.string.action_accept,
            shouldShowFn = { _, alreadyShown ->
                BuildEnv.isPrivacyConsentRequired() && !alreadyShown
            }
        ),
        Slide(
            slideId = SLIDE_COMMUNITY,
            imageResId = R.layout.k_onboarding_slide_community,
            titleResId = R.string.support_onboarding_community_title,
            descriptionResId = R.string.support_onboarding_community_text,
            shouldShowFn = { _, _ ->
                false
            }
        ),
        Slide(
            slideId = SLIDE_PERMISSIONS,
            imageResId = if (BuildEnv.isForegroundServiceBuild()) {
                R.layout.k_onboarding_slide_permissions_fg
            } else {
                R.layout.k_onboarding_slide_permissions
            },
            titleResId = R.string.support_onboarding_permissions_title,
            descriptionResId = R.string.support_onboarding_permissions_text,
            shouldShowFn = { context, alreadyShown ->
                !alreadyShown && !context.hasPermission("android.permission.ACCESS_COARSE_LOCATION")
                        && !context.hasPermission("android.permission.ACCESS_FINE_LOCATION")
                        && BuildEnv.isForegroundServiceBuild()
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && !context.hasPermission("android.permission.POST_NOTIFICATIONS")
            },
            nextBtnFn = ::requestSlidePermissions,
        ),
        Slide(
            slideId = SLIDE_BATTERY,
            imageResId = R.layout.k_onboarding_slide_battery,
            titleResId = R.string.settings_battery_optimization_warning,
            description = BatteryOptimizationActivity.buildWarningHtml(applicationContext),
            showNextButton = false,
            shouldShowFn = { _, _ ->
                false
            }
        ),
        Slide(
            slideId = SLIDE_APP_ON_SD_CARD,
            imageResId = R.layout.k_onboarding_slide_app_moved_to_sd,
            titleResId = R.string.intro_app_moved_to_sd_title,
            descriptionResId = R.string.intro_app_moved_to_sd_desc,
            showPageIndicator = false,
            nextBtnTextResId = R.string.action_close,
            shouldShowFn = { context, _ -> context.isInstalledOnSdCard() },
            nextBtnFn = { closeActivity() }
        ),
        Slide(
            slideId = SLIDE_GO_PRO,
            imageResId = R.layout.k_onboarding_slide_go_pro,
            titleResId = R.string.loader_item_pro,
            showNextButton = false,
            shouldShowFn = { context, _ ->
                firstRun && SLIDE_GO_PRO !in shownSlides && BuildEnv.isPaywallEnabled()
                        && !LicenseDebugSettings.getInstance(context).isDebugRestricted()
                        && RemoteConfigHolder.getInstance(context).getConstant("onboarding_paywall") == "true"
            }
        ),
        Slide(
            slideId = SLIDE_NO_ACTIVE_SPACE,
            imageResId = R.layout.k_onboarding_slide_add_widget,
            titleResId = R.string.support_onboarding_add_widget_title,
            descriptionResId = R.string.widget_add_first,
            showPageIndicator = false,
            nextBtnTextResId = if (canPinWidget()) {
                R.string.support_onboarding_add_widget_button
            } else {
                R.string.action_close
            },
            shouldShowFn = { _, _ ->
                BuildEnv.getVariant() == PresetVariant.getWidgets()
                        && WidgetSettings.listWidgetIds(this).isEmpty()
            },
            nextBtnFn = ::onAddWidgetFinished
        ),
        Slide(
            slideId = SLIDE_EMERGENCY_UNLOCK,
            imageResId = R.layout.k_onboarding_slide_emergency_unlock,
            titleResId = R.string.intro_emergency_unlock,
            descriptionResId = R.string.intro_emergency_unlock_desc,
            shouldShowFn = { _, alreadyShown ->
                !alreadyShown && BuildEnv.getVariant() == PresetVariant.getLockscreens()
            },
        ),
    )

    private fun onAddWidgetFinished(): Boolean {
        // Finishes without the loader or changelog steps. Returning false keeps the click handler
        // from advancing.
        markOnboardingFinished()
        AddWidgetHelper.addWidget(this)
        finish()
        return false
    }

    private fun closeActivity(): Boolean {
        // Ends the activity without marking onboarding finished or launching the loader. Returning
        // false stops the click handler from advancing.
        finish()
        return false
    }

    private fun requestSlidePermissions(): Boolean {
        // Collects permissions from the checked cards. Bluetooth and background location are added
        // only with location checked on a build with Bluetooth, gated by API level. Example: API
        // 33 with both cards checked and no Bluetooth requests three permissions. With nothing
        // checked it returns true, so the click advances at once.
        val perms = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notifCard = findViewById<CheckableIconActionCard?>(R.id.support_permission_notification)
            if (notifCard?.isChecked == true) {
                perms += "android.permission.POST_NOTIFICATIONS"
            }
        }
        val locationCard = findViewById<CheckableIconActionCard?>(R.id.support_permission_location)
        if (locationCard?.isChecked == true) {
            perms += "android.permission.ACCESS_FINE_LOCATION"
            perms += "android.permission.ACCESS_COARSE_LOCATION"
            if (BuildEnv.hasBluetooth()) {
                perms += "android.permission.BLUETOOTH"
                perms += "android.permission.BLUETOOTH_ADMIN"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    perms += "android.permission.ACCESS_BACKGROUND_LOCATION"
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    perms += "android.permission.BLUETOOTH_ADVERTISE"
                    perms += "android.permission.BLUETOOTH_CONNECT"
                    perms += "android.permission.BLUETOOTH_SCAN"
                }
            }
        }
        if (perms.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, perms.toTypedArray(), PERMISSION_REQUEST_CODE)
            return false
        }
        return true
    }

    companion object {
        /**
         * Request code used for permission requests
         */
        val PERMISSION_REQUEST_CODE = RequestCodes.next()

        /**
         * Upper bound, in milliseconds, on waiting for remote config in checkPaywallAndShow. When
         * it is exceeded the paywall flag is null.
         */
        const val PAYWALL_TIMEOUT_MS = 15_000L

        const val LAST_CHANGELOG_SHOWN_KEY = "last_changelog_shown"
        const val INTRO_SHOWN_KEY = "intro_shown"
        const val SHOWN_SLIDES_KEY = "onboarding_shown_slides"

        /**
         * Slide ids are what shownSlides stores and what the intent's SLIDES extra names.
         */
        const val SLIDE_WELCOME = "kustom.slide.WELCOME"
        const val SLIDE_COMMUNITY = "kustom.slide.COMMUNITY"
        const val SLIDE_PRIVACY = "kustom.slide.PRIVACY"
        const val SLIDE_PERMISSIONS = "kustom.slide.PERMISSIONS"
        const val SLIDE_APP_ON_SD_CARD = "kustom.slide.APP_ON_SD_CARD"
        const val SLIDE_NO_ACTIVE_SPACE = "kustom.slide.NO_ACTIVE_SPACE"
        const val SLIDE_PICK_STORAGE = "kustom.slide.PICK_STORAGE"
        const val SLIDE_BATTERY = "kustom.slide.BATTERY"
        const val SLIDE_GO_PRO = "kustom.slide.GO_PRO"
        const val SLIDE_EMERGENCY_UNLOCK = "kustom.slide.EMERGENCY_UNLOCK"
        /**
         * Not a page. It is added by markOnboardingFinished to record completion.
         */
        const val SLIDE_FINISHED = "kustom.slide.FINISHED"

        const val ONBOARDING_FINISHED_EVENT = "onboarding_finished"
    }
}
