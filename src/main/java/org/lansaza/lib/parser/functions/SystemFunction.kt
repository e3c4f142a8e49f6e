/*
 * Evaluates an expression function that maps a text key to a device, display, render, launcher,
 * package, alarm, volume, wallpaper-colour or system-setting value. The init block registers one
 * argument and a set of usage examples with the base class. evaluate normalizes the first argument
 * and dispatches on it in a single when. Some branches read extra arguments, and each branch
 * returns a number, a string, a DateTime or a value taken from a broker. Before reading a value
 * that can change, most branches record flag bits or content flags on the ExpressionContext, but
 * only when that context collects flags. Broker-backed keys fetch SystemBroker or VolumeBroker
 * from BrokerManager on every call through the companion helpers.
 */
package org.lansaza.lib.parser.functions

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import org.joda.time.DateTime
import org.lansaza.config.BuildEnv
import org.lansaza.config.SystemColorsConfig
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationMode
import org.lansaza.lib.brokers.RingerMode
import org.lansaza.lib.brokers.SystemBroker
import org.lansaza.lib.brokers.VolumeBroker
import org.lansaza.lib.extensions.toArgbString
import org.lansaza.lib.options.VolumeStream
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.utils.DisplayPowerUtils
import org.lansaza.lib.utils.DisplayUtils
import org.lansaza.lib.utils.NextAlarmUtils
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.ProxyLauncher
import res.R
import kotlin.math.roundToInt
import java.util.EnumSet
import java.util.Locale

/**
 * The class declares no fields of its own. Its documentation state lives in the base class and is
 * filled in by the add* calls in init, while evaluate works only on its arguments and the
 * ExpressionContext.
 */
class SystemFunction : DocumentedFunction("si", R.string.function_system_title, R.string.function_system_desc, 1, 2) {


    init {
        // Only one argument, an OPTION named "type", is declared. The extra values some keys take
        // (a shade, a package name, a parent count or a settings key) are read ad hoc inside
        // evaluate.
        addArgument(ArgType.OPTION, "type", R.string.function_system_arg_param, false)

        // The escaped dollar signs stay literal, so the example text carries the $...$ markers
        // around nested calls. String.format inserts the key constant, so the text follows any
        // change to the constant.
        addExample(String.format("\$df(\"EEE hh:mma\", si(%s))\$", KEY_ALARMD), R.string.function_system_example_alarmd)
        addFunctionExample(KEY_ALARMT, R.string.function_system_example_alarmt)
        addFunctionExample(KEY_ALARMON, R.string.function_system_example_alarmon)
        addExample(String.format("Next alarm \$tf(si(%s))\$", KEY_ALARMD), R.string.function_system_example_alarmdt)
        addFunctionExample(KEY_VISIBLE, R.string.function_system_example_visible)
        addFunctionExample(KEY_LAND, R.string.function_system_example_landscape)
        // Only one of the ambient and locked examples is shown, chosen by
        // BuildEnv.hasAmbientMode(). evaluate accepts both keys either way and gives them the same
        // answer.
        if (BuildEnv.hasAmbientMode()) {
            addFunctionExample(KEY_AMBIENT, R.string.function_system_example_ambient)
        } else {
            addFunctionExample(KEY_LOCKED, R.string.function_system_example_locked)
        }
        // Every LocationMode value is passed along with this example, and RingerMode is handled
        // the same way further down.
        addExampleWithOptions(String.format("\$si(%s)\$", KEY_LMODE), R.string.function_system_example_lmode, EnumSet.allOf(LocationMode::class.java))
        addExample(String.format("Uptime: \$tf(df(S) - df(S, si(%s)))\$", KEY_BOOT), R.string.function_system_example_uptime)
        // The screen examples are listed only when the environment type reports animations.
        // evaluate answers the screen keys in every environment.
        if (AppEnvironment.getEnvType().hasAnimations()) {
            addFunctionExample(KEY_SCREEN, R.string.function_system_example_screen)
            addFunctionExample(KEY_SCREENC, R.string.function_system_example_screenc)
        }
        addFunctionExample(KEY_VOLR, R.string.function_system_example_volr)
        addFunctionExample(KEY_VOLA, R.string.function_system_example_vola)
        addExampleWithOptions("\$si(ringer)\$", R.string.function_system_example_ringer, EnumSet.allOf(RingerMode::class.java))
        // These literal keys are spelled the same as the KEY_DARKMODE, KEY_DARKWP, KEY_POWERSAVE
        // and KEY_WPCOLOR constants, so they match the branches in evaluate.
        addFunctionExample("darkmode", R.string.function_system_example_dark_theme)
        addFunctionExample("darkwp", R.string.function_system_example_dark_wp)
        addFunctionExample("powersave", R.string.function_system_example_powersave)
        addFunctionExample("wpcolor1", R.string.function_system_example_wallpaper_color_1)
        addFunctionExample("wpcolor2", R.string.function_system_example_wallpaper_color_2)
        addFunctionExample(KEY_RWIDTH, R.string.function_system_example_rwidth)
        addFunctionExample(KEY_RHEIGHT, R.string.function_system_example_rheight)
        addFunctionExample(KEY_RRATIO, R.string.function_system_example_rratio)
        addFunctionExample(KEY_MODEL, R.string.function_system_example_model)
        addFunctionExample(KEY_MAN, R.string.function_system_example_manufacturer)
        addFunctionExample(KEY_BUILD, R.string.function_system_example_build)
        addFunctionExample(KEY_AVER, R.string.function_system_example_aver)
        addFunctionExample(KEY_MINDEX, R.string.function_system_example_mindex)
        addFunctionExample(KEY_MCOUNT, R.string.function_system_example_mcount)
        // The extra ", 1" makes evaluate walk up one parent module before it reads the index.
        addFunctionExample(KEY_MINDEX + ", 1", R.string.function_system_example_mindex2)
        addFunctionExample(KEY_LNCHNAME, R.string.function_system_example_lnchname)
        addFunctionExample(KEY_LNCHPKG, R.string.function_system_example_lnchpkg)
        addFunctionExample(KEY_PKGNAME + ", si(" + KEY_LNCHPKG + ")", R.string.function_system_example_pkgname)
        addFunctionExample(KEY_PKGVER, R.string.function_system_example_pkgver)
        addFunctionExample(KEY_PKGVERN + ", si(" + KEY_LNCHPKG + ")", R.string.function_system_example_pkgvern)
        addExample("\$si(system, screen_brightness)\$", R.string.function_system_example_sbright)
        addFunctionExample(KEY_SWIDTH, R.string.function_system_example_swidth)
        addFunctionExample(KEY_SHEIGHT, R.string.function_system_example_sheight)
        addFunctionExample(KEY_SDPI, R.string.function_system_example_sdpi)
        addFunctionExample(KEY_SDENSITY, R.string.function_system_example_sdensity)
        addFunctionExample(KEY_SKPI, R.string.function_system_example_skpi)
        addFunctionExample(KEY_WPZOOMED, R.string.function_system_example_wpzoomed)
        // The number after the key is the shade that evaluate turns into a palette step. For
        // example, 50 becomes step 500 and 80 becomes step 200.
        addFunctionExample(KEY_SYSCA1 + ", 50", R.string.function_system_example_sysc1)
        addFunctionExample(KEY_SYSCA2 + ", 80", R.string.function_system_example_sysc2)
        addFunctionExample(KEY_SYSCN1 + ", 20", R.string.function_system_example_sysc3)
    }

    override fun getIcon(): Int {
        return R.drawable.ic_function_si
    }

    /**
     * Reads the key from the first argument and returns its value. Extra arguments are consumed
     * only by the branches that need them. An empty argument iterator and an unknown key both end
     * in FunctionException. Errors from Settings are also rethrown as FunctionException.
     */
    @SuppressLint("DefaultLocale")
    @Throws(FunctionException::class)
    public override fun evaluate(args: Iterator<Any>, expressionContext: ExpressionContext): Any? {
        val renderState = expressionContext.kContext.renderState
        val appContext = expressionContext.appContext
        try {
            // The key is compared case-insensitively. Trimming every character up to and including
            // space removes spaces and control characters from both ends, so " Screen " matches
            // "screen". Locale.ROOT keeps lowercasing independent of the device language.
            var mode = args.next().toString().trim { it <= ' ' }.lowercase(Locale.ROOT)

            when (mode) {
                KEY_SCREEN -> {
                    // The flag bit is set only when the context collects flags. The four screen
                    // keys and rratio all set the same bit.
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(262144L)
                    }
                    // The page index is reported one-based, so pageX 0 returns 1. countX is raised
                    // by one the same way in the next branch.
                    return renderState.pageX + 1
                }
                KEY_SCREENC -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(262144L)
                    }
                    return renderState.countX + 1
                }
                KEY_SCREENY -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(262144L)
                    }
                    return renderState.pageY + 1
                }
                KEY_SCREENYC -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(262144L)
                    }
                    return renderState.countY + 1
                }
                // Converts the render width back to unscaled units and rounds it. For example, a
                // width of 1080 with scaleDimension(1.0) at 2.75 gives 392.7, which returns 393.
                KEY_RWIDTH -> return (renderState.width / expressionContext.kContext.scaleDimension(1.0)).roundToInt()
                KEY_RHEIGHT -> return (renderState.height / expressionContext.kContext.scaleDimension(1.0)).roundToInt()
                KEY_RRATIO -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(262144L)
                    }
                    // The ratio is unitless and not rounded, so the result stays fractional.
                    return renderState.aspectRatio
                }
                KEY_VISIBLE -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(524288L)
                    }
                    // This branch returns the strings "1" and "0". The landscape and
                    // ambient/locked branches return the Ints 1 and 0.
                    return if (renderState.hasRenderFlag(KContext.RenderFlag.VISIBLE)) "1" else "0"
                }
                KEY_LAND -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_VISIBILITY)
                    }
                    return if (DisplayUtils.isLandscape(appContext)) 1 else 0
                }
                KEY_AMBIENT, KEY_LOCKED -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(524288L)
                    }
                    // Both keys return 1 whenever the render state lacks the INTERACTIVE flag, so
                    // they always give the same result.
                    return if (!renderState.hasRenderFlag(KContext.RenderFlag.INTERACTIVE)) 1 else 0
                }
                KEY_BOOT -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(16L)
                    }
                    val dt = expressionContext.kContext.time
                    // The boot moment is the context's current time minus
                    // SystemClock.elapsedRealtime(), which counts milliseconds since boot
                    // including deep sleep. For example, a time of 1,000,000,000 ms with 3,600,000
                    // ms elapsed gives a boot time of 996,400,000 ms.
                    val boot = dt.getMillis() - SystemClock.elapsedRealtime()
                    return DateTime(boot)
                }
                KEY_MODEL -> return Build.MODEL
                KEY_BUILD -> return Build.DISPLAY
                KEY_AVER -> return Build.VERSION.RELEASE
                KEY_MAN -> return Build.MANUFACTURER
                KEY_LNCHPKG -> {
                    return ProxyLauncher.getDefaultLauncherPackage(appContext)
                }
                KEY_LNCHNAME -> {
                    val pkgName = ProxyLauncher.getDefaultLauncherPackage(appContext)
                    // The helper's "unknown" result is turned into an empty name, and the app-name
                    // lookup is skipped.
                    return if (pkgName != "unknown") {
                        PackageUtils.getAppName(appContext, pkgName)
                    } else {
                        ""
                    }
                }
                KEY_PKGNAME -> {
                    // With no second argument, the host app's own package name is used. The two
                    // version keys below follow the same rule.
                    val pkgName = if (args.hasNext()) args.nextText() else appContext.packageName
                    val appName = PackageUtils.getAppName(appContext, pkgName)
                    // An empty app name becomes the text "Unknown".
                    return if (appName.isNotEmpty()) appName else "Unknown"
                }
                KEY_PKGVERN -> {
                    val pkgName = if (args.hasNext()) args.nextText() else appContext.packageName
                    return PackageUtils.getVersionCode(appContext, pkgName)
                }
                KEY_PKGVER -> {
                    val pkgName = if (args.hasNext()) args.nextText() else appContext.packageName
                    return PackageUtils.getVersionName(appContext, pkgName)
                }
                KEY_SDENSITY -> return DisplayUtils.getDensity(appContext)
                KEY_SHEIGHT -> return DisplayUtils.getScreenHeight(appContext)
                KEY_SKPI -> return expressionContext.kContext.scaleDimension(1.0)
                // Converts the density factor to dots per inch on the 160 baseline and rounds it.
                // For example, 2.625 becomes 420.
                KEY_SDPI -> return (DisplayUtils.getDensity(appContext) * 160).roundToInt()
                KEY_SWIDTH -> return DisplayUtils.getScreenWidth(appContext)
                KEY_ALARMD -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(8388608L)
                        expressionContext.setFlagBits(524288L)
                    }
                    // The returned broker is not used here. The call only fetches the settings
                    // service from BrokerManager before NextAlarmUtils is queried, and alarmon and
                    // alarmt do the same.
                    getSystemBroker(appContext)
                    return NextAlarmUtils.getNextAlarmTime(appContext)
                }
                KEY_ALARMON -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(8388608L)
                        expressionContext.setFlagBits(524288L)
                    }
                    getSystemBroker(appContext)
                    // Returns "1" only when the next-alarm text passes
                    // NextAlarmUtils.isValidAlarmString.
                    return if (NextAlarmUtils.isValidAlarmString(NextAlarmUtils.getNextAlarmText(appContext))) "1" else "0"
                }
                KEY_ALARMT -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(8388608L)
                        expressionContext.setFlagBits(524288L)
                    }
                    getSystemBroker(appContext)
                    return NextAlarmUtils.getNextAlarmText(appContext)
                }
                KEY_LMODE -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(8388608L)
                        expressionContext.setFlagBits(524288L)
                    }
                    return getSystemBroker(appContext).locationMode
                }
                KEY_VOLR -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_VOLUME)
                    }
                    return getVolumeBroker(appContext).getVolume(VolumeStream.RINGER.mainStreamType)
                }
                KEY_VOLA -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_VOLUME)
                    }
                    return getVolumeBroker(appContext).getVolume(VolumeStream.ALARM.mainStreamType)
                }
                KEY_RINGER -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_VOLUME)
                    }
                    return getVolumeBroker(appContext).ringerMode
                }
                KEY_POWERSAVE -> {
                    return if (DisplayPowerUtils.isPowerSaveEnabled(appContext)) "1" else "0"
                }
                KEY_DARKMODE -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_WALLPAPER)
                    }
                    return if (getSystemBroker(appContext).isDarkMode) "1" else "0"
                }
                KEY_DARKWP -> {
                    // Returns the inverse of isLightPalette, so a light palette gives "0". This
                    // branch records no content flag.
                    return if (getSystemBroker(appContext).isLightPalette) "0" else "1"
                }
                KEY_WPCOLOR1 -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_WALLPAPER)
                    }
                    return getSystemBroker(appContext).colorScheme.primary.toArgbString()
                }
                KEY_WPCOLOR2 -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_WALLPAPER)
                    }
                    return getSystemBroker(appContext).colorScheme.secondary.toArgbString()
                }
                "wpcolor3" -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_WALLPAPER)
                    }
                    return getSystemBroker(appContext).colorScheme.tertiary.toArgbString()
                }
                KEY_WPZOOMED -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_WALLPAPER)
                    }
                    // Returns "0" in the isPreview2 state even while the ZOOMING render flag is
                    // set.
                    return if (!expressionContext.kContext.isPreview2 && renderState.hasRenderFlag(KContext.RenderFlag.ZOOMING)) "1" else "0"
                }
                KEY_MCOUNT -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(16777216L)
                    }
                    // The optional second argument is the number of parent levels to climb, and it
                    // defaults to 0. A count of zero or less leaves the module unchanged.
                    var count = if (args.hasNext()) args.nextInt() else 0
                    var module = expressionContext.kContext.getModule("/.")
                    // The walk stops early once a parent is null. The null module then makes the
                    // branch return 0.
                    while (count > 0 && module != null) {
                        module = module.parent
                        count--
                    }
                    val parent = module?.parent
                    // Counts the siblings of the reached module through its parent, but only when
                    // that parent is a LayerModule. Any other parent, or none, gives 0.
                    return if (parent is LayerModule) {
                        parent.moduleCount
                    } else 0
                }
                KEY_MINDEX -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.setFlagBits(16777216L)
                    }
                    var count = if (args.hasNext()) args.nextInt() else 0
                    var module = expressionContext.kContext.getModule("/.")
                    while (count > 0 && module != null) {
                        module = module.parent
                        count--
                    }
                    // Returns the index of the module reached after climbing. A missing module
                    // gives 0.
                    return module?.index ?: 0
                }
                KEY_SYSCA1, KEY_SYSCA2, KEY_SYSCA3, KEY_SYSCN1, KEY_SYSCN2 -> {
                    if (expressionContext.hasFlags()) {
                        expressionContext.addContentFlags(ContentFlags.FLAG_UPDATE_WALLPAPER)
                    }
                    // The five palette keys all require a shade as the second argument.
                    if (!args.hasNext()) {
                        throw FunctionException("Shade amount not provided (0-100)")
                    }
                    val shade = args.nextInt()
                    val option = when (mode) {
                        KEY_SYSCA1 -> SystemColorsConfig.Companion.MaterialPalette.ACCENT1
                        KEY_SYSCA2 -> SystemColorsConfig.Companion.MaterialPalette.ACCENT2
                        KEY_SYSCA3 -> SystemColorsConfig.Companion.MaterialPalette.ACCENT3
                        KEY_SYSCN1 -> SystemColorsConfig.Companion.MaterialPalette.NEUTRAL1
                        else -> SystemColorsConfig.Companion.MaterialPalette.NEUTRAL2
                    }
                    // Each shade unit is ten palette steps, counted down from 1000. Shade 0 gives
                    // 1000, 20 gives 800 and 100 gives 0.
                    return getSystemBroker(appContext).getSystemColor(option, 1000 - shade * 10)
                            .toArgbString()
                }
                KEY_SYSTEM -> {
                    if (!args.hasNext()) {
                        throw FunctionException("Invalid number of arguments")
                    }
                    val key = args.nextText()
                    var out: String
                    try {
                        // Settings.System.getString returns null for a key that has no value, and
                        // that null becomes an empty string.
                        out = Settings.System.getString(appContext.contentResolver, key) ?: ""
                    } catch (e: Exception) {
                        // Only the exception message is kept when the error is rethrown as
                        // FunctionException.
                        throw FunctionException(e.message)
                    }
                    return out
                }
                else -> {
                    // The key in the message has already been trimmed and lowercased.
                    throw FunctionException("Invalid system info parameter: $mode")
                }
            }
        } catch (e: NoSuchElementException) {
            // This handler catches the NoSuchElementException that args.next() throws when no
            // arguments are given, and reports it as a wrong argument count.
            throw FunctionException("Invalid number of arguments")
        }

    }

    /**
     * Each key is lowercase because evaluate lowercases its input before matching. A key written
     * with uppercase letters here would never match.
     */
    companion object {
        // Screen count
        private const val KEY_SCREEN = "screen"
        private const val KEY_SCREENC = "screenc"
        private const val KEY_SCREENY = "screeny"
        private const val KEY_SCREENYC = "screenyc"
        // Visibility
        private const val KEY_VISIBLE = "visible"
        // Locked
        private const val KEY_AMBIENT = "ambient"
        private const val KEY_LOCKED = "locked"
        // Location
        private const val KEY_LMODE = "lmode"
        // Alarm
        private const val KEY_ALARMD = "alarmd"
        private const val KEY_ALARMT = "alarmt"
        private const val KEY_ALARMON = "alarmon"
        // System
        private const val KEY_LAND = "land"
        // Model
        private const val KEY_AVER = "aver"
        private const val KEY_BUILD = "build"
        private const val KEY_MAN = "man"
        private const val KEY_MODEL = "model"
        // Boot
        private const val KEY_BOOT = "boot"
        // Screen size
        private const val KEY_RWIDTH = "rwidth"
        private const val KEY_RHEIGHT = "rheight"
        private const val KEY_RRATIO = "rratio"

        // Standard mode
        private const val KEY_SYSTEM = "system"
        private const val KEY_DARKMODE = "darkmode"
        private const val KEY_DARKWP = "darkwp"
        private const val KEY_POWERSAVE = "powersave"
        private const val KEY_WPCOLOR1 = "wpcolor1"
        private const val KEY_WPCOLOR2 = "wpcolor2"
        private const val KEY_WPCOLOR3 = "wpcolor3"
        private const val KEY_WPZOOMED = "wpzoomed"
        private const val KEY_SYSCA1 = "sysca1"
        private const val KEY_SYSCA2 = "sysca2"
        private const val KEY_SYSCA3 = "sysca3"
        private const val KEY_SYSCN1 = "syscn1"
        private const val KEY_SYSCN2 = "syscn2"
        private const val KEY_SWIDTH = "swidth"
        private const val KEY_SHEIGHT = "sheight"
        private const val KEY_SDPI = "sdpi"
        private const val KEY_SDENSITY = "sdensity"
        private const val KEY_SKPI = "skpi"
        // Launcher
        private const val KEY_LNCHPKG = "lnchpkg"
        private const val KEY_LNCHNAME = "lnchname"
        // Package
        private const val KEY_PKGNAME = "pkgname"
        private const val KEY_PKGVER = "pkgver"
        private const val KEY_PKGVERN = "pkgvern"
        // Ringer & volume
        private const val KEY_VOLA = "vola"
        private const val KEY_VOLR = "volr"
        private const val KEY_RINGER = "ringer"
        // Module count
        private const val KEY_MCOUNT = "mcount"
        private const val KEY_MINDEX = "mindex"

        /**
         * The broker is looked up again on every call. The `as` cast throws ClassCastException if
         * the SETTINGS service is not a SystemBroker.
         */
        private fun getSystemBroker(context: Context): SystemBroker {
            return BrokerManager.getInstance(context)
                .getService(BrokerType.SETTINGS) as SystemBroker
        }

        /**
         * Works the same way as getSystemBroker, but for the VOLUME service, and it serves volr,
         * vola and ringer.
         */
        private fun getVolumeBroker(context: Context): VolumeBroker {
            return BrokerManager.getInstance(context)
                .getService(BrokerType.VOLUME) as VolumeBroker
        }
    }

}
