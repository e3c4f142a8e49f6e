package org.lansaza.config

import android.app.Application
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import org.lansaza.app.BuildConfig
import org.lansaza.config.variants.AppVariant
import org.lansaza.config.variants.PresetVariant
import java.io.File

/**
 * What this build is: flags read from [BuildConfig] (build type, market, stage and the app
 * flavour) and the process the code runs in. Nothing here grants a licence: pro comes only from
 * the licence validators.
 */
object BuildEnv {

    private const val MARKET_GOOGLE = "google"
    private const val STAGE_PROD = "prod"
    private const val BUILD_TYPE_RELEASE = "release"

    private const val ENV_WALLPAPER = "klwp"
    private const val ENV_WIDGET = "kwgt"
    private const val ENV_LOCKSCREEN = "klck"
    private const val ENV_WATCHFACE = "kwch"

    /** The editor process suffix, as AppEnvironment.EDITOR_PROCESS. */
    private const val EDITOR_PROCESS = "editor"

    /** The app flavour: klwp, kwgt, klck or kwch (KEnvType's extensions). */
    private val env: String = BuildConfig.FLAVOR_env.lowercase()

    @Volatile
    private var experimentalMode = false

    /** Name of this process; null when it cannot be read. */
    private val processName: String? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            runCatching { File("/proc/self/cmdline").readText().trim { it <= ' ' } }.getOrNull()
        }
    }

    // The build environment itself (the older code reaches the members below through these)

    @JvmStatic
    fun getInstance(): BuildEnv = this

    @JvmStatic
    fun current(): BuildEnv = this

    @JvmStatic
    fun getCurrent(): BuildEnv = this

    @JvmStatic
    fun instance(): BuildEnv = this

    @JvmStatic
    fun getBuildConfig(): BuildEnv = this

    @JvmStatic
    fun getDefaults(): BuildEnv = this

    // Variants

    /** The app variant of this flavour; a flavour without its own variant (watch) maps to klwp. */
    @JvmStatic
    fun appVariant(): AppVariant = when (env) {
        ENV_WIDGET -> AppVariant.kwgtVariant
        ENV_LOCKSCREEN -> AppVariant.klckVariant
        else -> AppVariant.klwpVariant
    }

    @JvmStatic
    fun variant(): AppVariant = appVariant()

    @JvmStatic
    fun currentVariant(): AppVariant = appVariant()

    @JvmStatic
    fun get(): AppVariant = appVariant()

    @JvmStatic
    fun buildVariant(): AppVariant = appVariant()

    @JvmStatic
    val buildVariant: AppVariant
        get() = appVariant()

    /** The preset variant this app edits by default. */
    @JvmStatic
    val presetVariant: PresetVariant
        get() = appVariant().defaultPresetVariant

    @JvmStatic
    fun getVariant(): PresetVariant = presetVariant

    @JvmStatic
    fun getAppVariant(): PresetVariant = presetVariant

    @JvmStatic
    fun getDefaultVariant(): PresetVariant = presetVariant

    /** Preset variant of the spaces this app creates. */
    @JvmStatic
    fun spaceType(): PresetVariant = presetVariant

    /** The first space of this app's preset variant. */
    @JvmStatic
    fun getDefaultSpace(): PresetSpace = PresetSpace(presetVariant, 0)

    @JvmStatic
    fun isWatch(): Boolean = env == ENV_WATCHFACE

    @JvmStatic
    fun isWatchBuild(): Boolean = isWatch()

    @JvmStatic
    fun isWatchSupported(): Boolean = isWatch()

    /** Whether flows and touch actions choose their target device (phone or watch). */
    @JvmStatic
    fun isShowTarget(): Boolean = isWatch()

    @JvmStatic
    fun hasAmbientMode(): Boolean = isWatch()

    @JvmStatic
    fun hasCircularPreview(): Boolean = isWatch()

    /** Only a watch build makes its own spaces (the loader's spaces screen adds and deletes them). */
    @JvmStatic
    fun canCreateSpaces(): Boolean = isWatch()

    @JvmStatic
    fun isLockScreen(): Boolean = env == ENV_LOCKSCREEN

    /** Types without animations do not track the interactive state. */
    @JvmStatic
    fun ignoresInteractiveFlag(): Boolean =
        env != ENV_WALLPAPER && env != ENV_LOCKSCREEN && env != ENV_WATCHFACE

    @JvmStatic
    fun appName(): String = if (isWatch()) "KWCH" else presetVariant.storeSearchString

    @JvmStatic
    fun appVersion(): String = BuildConfig.VERSION_NAME

    // Build type and stage

    @JvmStatic
    fun isDebug(): Boolean = BuildConfig.DEBUG

    /** Same as [isDebug]: whether this is a debug build does not depend on the context. */
    @JvmStatic
    fun isDebug(@Suppress("UNUSED_PARAMETER") context: Context): Boolean = isDebug()

    @JvmStatic
    fun isDebugBuild(): Boolean = isDebug()

    @JvmStatic
    fun isDebugMode(): Boolean = isDebug()

    @JvmStatic
    fun isDeveloperBuild(): Boolean = isDebug()

    /** Debug builds and every stage other than prod. */
    @JvmStatic
    fun isDevBuild(): Boolean = isDebug() || BuildConfig.FLAVOR_stage != STAGE_PROD

    @JvmStatic
    fun isReleaseBuild(): Boolean = BuildConfig.BUILD_TYPE == BUILD_TYPE_RELEASE

    @JvmStatic
    fun isLoggingEnabled(): Boolean = isDebug()

    @JvmStatic
    fun isStrictModeEnabled(): Boolean = isDebug()

    @JvmStatic
    fun isCrashlyticsEnabled(): Boolean = !isDebug()

    @JvmStatic
    fun isPresetVersionEntryEnabled(): Boolean = isDebug()

    // Market

    @JvmStatic
    fun isPlayBuild(): Boolean = BuildConfig.FLAVOR_market == MARKET_GOOGLE

    @JvmStatic
    fun isStoreBuild(): Boolean = isPlayBuild()

    @JvmStatic
    fun isFeaturedEnabled(): Boolean = isPlayBuild()

    /** Only store-installed copies of a Play build are valid; other markets always are. */
    @JvmStatic
    fun isValidBuild(context: Context): Boolean =
        !isPlayBuild() || runCatching {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)?.lowercase()
                ?.let { it.contains("com.android.vending") || it.contains("com.amazon.venezia") } == true
        }.getOrDefault(false)

    @JvmStatic
    fun isPrivacyConsentRequired(): Boolean = isPlayBuild()

    @JvmStatic
    fun isLoginEnabled(): Boolean = isPlayBuild()

    // Licence and billing (switches only; the validators decide who is licensed)

    @JvmStatic
    fun isBillingEnabled(): Boolean = isPlayBuild()

    @JvmStatic
    fun isInAppEnabled(): Boolean = isBillingEnabled()

    @JvmStatic
    fun isPaywallEnabled(): Boolean = isBillingEnabled()

    @JvmStatic
    fun isProKeyEnabled(): Boolean = isPlayBuild()

    @JvmStatic
    fun isSeparateKeySupported(): Boolean = isProKeyEnabled()

    @JvmStatic
    fun isSeparateKeyEnabled(): Boolean = isProKeyEnabled()

    /** No build carries a licence of its own. */
    @JvmStatic
    fun hasProLicense(): Boolean = false

    @JvmStatic
    fun isProBuild(): Boolean = hasProLicense()

    @JvmStatic
    fun isPro(): Boolean = hasProLicense()

    /** BuildConfig names no lite flavour. */
    @JvmStatic
    fun isFullBuild(): Boolean = true

    /**
     * The in-app product id (MarketLicenseProvider's in-app validator buys and checks it).
     * BuildConfig names none: [PRO_SKU_PLACEHOLDER] stands for it.
     */
    @JvmStatic
    fun getProSku(): String = PRO_SKU_PLACEHOLDER

    /** Placeholder in-app product id: no store product of this app is known to the tree. */
    const val PRO_SKU_PLACEHOLDER = "pro_license_placeholder"

    @JvmStatic
    fun getPrimarySku(): String = getProSku()

    /** Native ad unit of the loader's ad cards: Google's sample unit (no account unit is configured). */
    @JvmStatic
    fun nativeAdUnitId(): String = "ca-app-pub-3940256099942544/2247696110"

    @JvmStatic
    fun getLicenseSku(): String = getProSku()

    @JvmStatic
    fun getLicenseKey(): String = getProSku()

    @JvmStatic
    fun getInAppSkus(): List<String> = listOf(getProSku()).filter { it.isNotEmpty() }

    /** Lowest pro key release accepted: Int.MAX_VALUE (strictest: no pro key release counts as new enough). */
    @JvmStatic
    fun getProKeySkus(): Int = Int.MAX_VALUE

    /** No Play Pass product is configured, so the purchased one is kept. */
    @JvmStatic
    fun getPlayPassSku(): String? = null

    /** Adds the Play referrer (source package and campaign) to a store uri. */
    @JvmStatic
    fun appendCampaign(uri: String, source: String, campaign: String): String =
        Uri.parse(uri).buildUpon()
            .appendQueryParameter("referrer", "utm_source=$source&utm_campaign=$campaign")
            .build()
            .toString()

    // Features reached only through the companion apps

    @JvmStatic
    fun hasFitnessFeature(): Boolean = false

    @JvmStatic
    fun isFitnessUnlocked(): Boolean = hasFitnessFeature()

    @JvmStatic
    fun hasUnreadFeature(): Boolean = false

    @JvmStatic
    fun isUnreadUnlocked(): Boolean = hasUnreadFeature()

    @JvmStatic
    fun hasPluginSupport(): Boolean = true

    @JvmStatic
    fun hasBluetooth(): Boolean = true

    @JvmStatic
    fun isEditorEnabled(): Boolean = true

    // Location requirements: whether background access is asked for too

    @JvmField
    val LOCATION_PRIVILEGES_REQUIRED: Boolean = BuildConfig.FLAVOR_market == MARKET_GOOGLE

    @JvmStatic
    fun requirementLevel(): Boolean = LOCATION_PRIVILEGES_REQUIRED

    @JvmStatic
    fun weatherLocationRequirement(): Boolean = LOCATION_PRIVILEGES_REQUIRED

    @JvmStatic
    fun locationRequirementMode(): Boolean = LOCATION_PRIVILEGES_REQUIRED

    // Services, notifications and rendering

    @JvmStatic
    fun isServiceEnabled(): Boolean = false

    /** Widgets and lock screens run a foreground service. */
    @JvmStatic
    fun isForegroundNotificationRequired(): Boolean = env == ENV_WIDGET || env == ENV_LOCKSCREEN

    @JvmStatic
    fun isForegroundServiceBuild(): Boolean = isForegroundNotificationRequired()

    @JvmStatic
    fun canRequestIgnoreBatteryOptimizations(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @JvmStatic
    fun hasBatteryExemptionSupport(): Boolean = canRequestIgnoreBatteryOptimizations()

    /** Material You colours exist from Android 12. */
    @JvmStatic
    fun isDynamicColorsAllowed(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    @JvmStatic
    fun canPersistColors(): Boolean = true

    @JvmStatic
    fun isNoParallelRenderDefault(): Boolean = false

    @JvmStatic
    fun isParallelRenderDisabledByDefault(): Boolean = isNoParallelRenderDefault()

    // Experimental mode, set from ExperimentalSettings

    @JvmStatic
    fun setExperimentalMode(enabled: Boolean) {
        experimentalMode = enabled
    }

    @JvmStatic
    fun isExperimentalEnabled(): Boolean = experimentalMode

    @JvmStatic
    fun isExperimental(): Boolean = experimentalMode

    // Processes

    /** True in the editor process ("<package>:editor"); false in the main (service) process. */
    @JvmStatic
    fun isEditorProcess(@Suppress("UNUSED_PARAMETER") context: Context): Boolean = isEditor()

    /**
     * True when this wallpaper build is not the live wallpaper set, so it only draws previews
     * (e.g. in the system picker). Other builds have no such state: false.
     */
    @JvmStatic
    fun isPreview(context: Context): Boolean = env == ENV_WALLPAPER &&
        WallpaperManager.getInstance(context).wallpaperInfo?.packageName != context.packageName

    @JvmStatic
    fun isEditor(): Boolean =
        processName?.endsWith(":" + EDITOR_PROCESS) == true

    @JvmStatic
    fun isEditor(context: Context): Boolean = isEditorProcess(context)

    /** The editor/service switch for AppSettings.getStorageDir: true in the editor process. */
    @JvmStatic
    fun storageDirOption(context: Context): Boolean = isEditorProcess(context)

    /** WorkManager runs in the service process only (its default process). */
    @JvmStatic
    fun isWorkManagerInitDisabled(context: Context): Boolean = isEditorProcess(context)

    @JvmStatic
    fun getFileProviderAuthority(context: Context): String = "${context.packageName}.fileprovider"

    // Store pages

    @JvmStatic
    fun openStorePage(context: Context, packageName: String = context.packageName) {
        openUri(context, "market://details?id=$packageName")
    }

    @JvmStatic
    fun openStoreListing(context: Context, packageName: String = context.packageName) {
        openStorePage(context, packageName)
    }

    /** Opens the store page of [packageName], with the campaign on Google Play. */
    @JvmStatic
    fun openStore(context: Context, packageName: String, campaign: String? = null) {
        if (campaign != null && isPlayBuild()) {
            openUri(context, appendCampaign("market://details?id=$packageName", context.packageName, campaign))
        } else {
            openStorePage(context, packageName)
        }
    }

    private fun openUri(context: Context, uri: String) {
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            // No store app: nothing to open.
        }
    }
}
