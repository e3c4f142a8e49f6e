/*
 * Evaluates the "si" expression function, which turns a key given as the first argument into a
 * value read from the device, the render state or system settings. The init block only builds help
 * content: one declared argument plus examples, with some examples chosen by build type or
 * animation settings. evaluate normalizes the key, and when the parse context collects flags it
 * records which content flags the result depends on. One `when` then sends the key to its source:
 * Build fields, DisplayUtils, the render state, package and launcher helpers, or the settings and
 * volume brokers from BrokerManager. Branches that need more input take it from the same argument
 * iterator, and running out becomes a FunctionException.
 */
package org.lansaza.lib.parser.functions

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import java.util.EnumSet
import java.util.Locale
import java.util.NoSuchElementException
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.lansaza.config.BuildEnv
import org.lansaza.config.SystemColorsConfig
import org.lansaza.lib.ApiUtils
import org.lansaza.lib.KContext
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationMode
import org.lansaza.lib.brokers.RingerMode
import org.lansaza.lib.brokers.SystemSettingsBroker
import org.lansaza.lib.brokers.VolumeBroker
import org.lansaza.lib.extensions.toArgbString
import org.lansaza.lib.options.VolumeStream
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.utils.NextAlarmUtils
import org.lansaza.lib.utils.DeviceState
import org.lansaza.lib.utils.DisplayUtils
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.ProxyLauncher
import uc.R

/**
 * Registered under the name "si" and has no fields of its own, so each call depends only on its
 * arguments, the passed context and the device state it reads.
 */
class SystemInfoFunction : DocumentedFunction("si", R.string.function_system_title, R.string.function_system_desc, 1, 2) {

    /**
     * Runs per instance and only records help entries. Every key put into an example here must
     * also be handled in evaluate, or that example fails with "Invalid system info parameter".
     */
    init {
        addArgument(ArgType.OPTION, "type", R.string.function_system_arg_param, false)
        // The escaped dollar signs stay literal, so with KEY_ALARMD this produces the text
        // $df("EEE hh:mma", si(alarmd))$.
        addExample(String.format("\$df(\"EEE hh:mma\", si(%s))\$", KEY_ALARMD), R.string.function_system_example_alarmd)
        addFunctionExample(KEY_ALARMT, R.string.function_system_example_alarmt)
        addFunctionExample(KEY_ALARMON, R.string.function_system_example_alarmon)
        addExample(String.format("Next alarm \$tf(si(%s))\$", KEY_ALARMD), R.string.function_system_example_alarmdt)
        addFunctionExample(KEY_VISIBLE, R.string.function_system_example_visible)
        addFunctionExample(KEY_LAND, R.string.function_system_example_landscape)
        // Exactly one of the two examples is added. evaluate still accepts both keys on any build
        // and gives them the same value.
        if (BuildEnv.isWatch()) {
            addFunctionExample(KEY_AMBIENT, R.string.function_system_example_ambient)
        } else {
            addFunctionExample(KEY_LOCKED, R.string.function_system_example_locked)
        }
        // Every LocationMode constant is passed with the example, matching the values the lmode
        // branch can return.
        addExampleWithOptions(String.format("\$si(%s)\$", KEY_LMODE), R.string.function_system_example_lmode, EnumSet.allOf(LocationMode::class.java))
        addExample(String.format("Uptime: \$tf(df(S) - df(S, si(%s)))\$", KEY_BOOT), R.string.function_system_example_uptime)
        // The screen and screenc examples appear only when the animation settings report
        // animations. The keys themselves are always accepted.
        if (ApiUtils.animationSettings().hasAnimations()) {
            addFunctionExample(KEY_SCREEN, R.string.function_system_example_screen)
            addFunctionExample(KEY_SCREENC, R.string.function_system_example_screenc)
        }
        addFunctionExample(KEY_VOL_RINGER, R.string.function_system_example_volr)
        addFunctionExample(KEY_VOL_ALARM, R.string.function_system_example_vola)
        addExampleWithOptions("\$si($KEY_RINGER)\$", R.string.function_system_example_ringer, EnumSet.allOf(RingerMode::class.java))
        addFunctionExample(KEY_DARKMODE, R.string.function_system_example_dark_theme)
        addFunctionExample(KEY_DARKWP, R.string.function_system_example_dark_wp)
        addFunctionExample(KEY_POWERSAVE, R.string.function_system_example_powersave)
        addFunctionExample(KEY_WPCOLOR1, R.string.function_system_example_wallpaper_color_1)
        addFunctionExample(KEY_WPCOLOR2, R.string.function_system_example_wallpaper_color_2)
        addFunctionExample(KEY_RWIDTH, R.string.function_system_example_rwidth)
        addFunctionExample(KEY_RHEIGHT, R.string.function_system_example_rheight)
        addFunctionExample(KEY_RRATIO, R.string.function_system_example_rratio)
        addFunctionExample(KEY_MODEL, R.string.function_system_example_model)
        addFunctionExample(KEY_MAN, R.string.function_system_example_manufacturer)
        addFunctionExample(KEY_BUILD, R.string.function_system_example_build)
        addFunctionExample(KEY_AVER, R.string.function_system_example_aver)
        addFunctionExample(KEY_MINDEX, R.string.function_system_example_mindex)
        addFunctionExample(KEY_MCOUNT, R.string.function_system_example_mcount)
        // Shows the optional second argument of mindex, which walks one level up the module tree
        // before the index is read.
        addFunctionExample("$KEY_MINDEX, 1", R.string.function_system_example_mindex2)
        addFunctionExample(KEY_LNCH_NAME, R.string.function_system_example_lnchname)
        addFunctionExample(KEY_LNCH_PKG, R.string.function_system_example_lnchpkg)
        // A nested si call supplies the launcher package as the pkgname argument, so the label of
        // the current launcher is shown.
        addFunctionExample("$KEY_PKG_NAME, si($KEY_LNCH_PKG)", R.string.function_system_example_pkgname)
        addFunctionExample(KEY_PKG_VER, R.string.function_system_example_pkgver)
        addFunctionExample("$KEY_PKG_VERN, si($KEY_LNCH_PKG)", R.string.function_system_example_pkgvern)
        addExample("\$si($KEY_SYSTEM, screen_brightness)\$", R.string.function_system_example_sbright)
        addFunctionExample(KEY_SWIDTH, R.string.function_system_example_swidth)
        addFunctionExample(KEY_SHEIGHT, R.string.function_system_example_sheight)
        addFunctionExample(KEY_SDPI, R.string.function_system_example_sdpi)
        addFunctionExample(KEY_SDENSITY, R.string.function_system_example_sdensity)
        addFunctionExample(KEY_SKPI, R.string.function_system_example_skpi)
        addFunctionExample(KEY_WPZOOMED, R.string.function_system_example_wpzoomed)
        // The number is the shade amount: 50 becomes shade 1000 - 50 * 10 = 500 in the colour
        // branch.
        addFunctionExample("$KEY_SYSCA1, 50", R.string.function_system_example_sysc1)
        addFunctionExample("$KEY_SYSCA2, 80", R.string.function_system_example_sysc2)
        addFunctionExample("$KEY_SYSCN1, 20", R.string.function_system_example_sysc3)
    }

    @SuppressLint("DefaultLocale")
    @Throws(DocumentedFunction.FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, parseContext: ExpressionContext): Any? {
        val ctx = parseContext.appContext
        val renderInfo = parseContext.kContext.renderState
        val key = try {
            // Trimming every character up to a space removes spaces and control characters.
            // Lowercasing with Locale.ROOT gives the same result on any device locale, so " AlarmD
            // " matches "alarmd".
            arguments.next().toString().trim { it <= ' ' }.lowercase(Locale.ROOT)
        } catch (e: NoSuchElementException) {
            // An empty argument list is reported as a FunctionException rather than a raw iterator
            // error.
            throw FunctionException("Invalid number of arguments")
        }

        // Flags are only recorded when the context asks for them. The `when` has no else, so keys
        // not listed here set no flag in this block, though some branches below set their own.
        if (parseContext.hasFlags()) {
            when (key) {
                KEY_ALARMD, KEY_ALARMT, KEY_LMODE, KEY_ALARMON -> {
                    parseContext.setFlagBits(ContentFlags.FLAG_SETTINGS)
                    parseContext.setFlagBits(ContentFlags.FLAG_VISIBILITY)
                }
                KEY_SCREENC, KEY_SCREEN, KEY_SCREENY, KEY_SCREENYC, KEY_RRATIO -> parseContext.setFlagBits(ContentFlags.FLAG_SCREEN)
                KEY_VISIBLE -> parseContext.setFlagBits(ContentFlags.FLAG_VISIBILITY)
                KEY_VOL_ALARM, KEY_VOL_RINGER, KEY_RINGER -> parseContext.setFlagBits(ContentFlags.FLAG_VOLUME)
                // These are the dark mode, wallpaper zoom, system palette and wallpaper colour
                // keys. All of them set the same FLAG_BIT_31.
                KEY_DARKMODE, KEY_WPZOOMED, KEY_SYSCA1, KEY_SYSCA2, KEY_SYSCA3, KEY_SYSCN1, KEY_SYSCN2, KEY_WPCOLOR1, KEY_WPCOLOR2, KEY_WPCOLOR3 -> parseContext.setFlagBits(ContentFlags.FLAG_BIT_31)
            }
        }

        // This try turns any NoSuchElementException raised while a branch reads extra arguments
        // into the same "Invalid number of arguments" error.
        return try {
            when (key) {
                KEY_SHEIGHT -> DisplayUtils.getScreenHeightDp(ctx)
                KEY_LOCKED, KEY_AMBIENT -> {
                    if (parseContext.hasFlags()) {
                        parseContext.setFlagBits(ContentFlags.FLAG_VISIBILITY)
                    }
                    // Returns Int 0 when the INTERACTIVE render flag is set and 1 otherwise.
                    // Several other keys return the Strings "1" and "0" instead, so callers see
                    // different types.
                    if (renderInfo.hasRenderFlag(KContext.RenderFlag.INTERACTIVE)) 0 else 1
                }
                KEY_ALARMON -> {
                    // Ensures the system broker is active before reading the alarm
                    getSystemBroker(ctx)
                    // The next-alarm text is checked for validity, so an absent or empty alarm
                    // gives "0".
                    if (NextAlarmUtils.isValidAlarmString(NextAlarmUtils.getNextAlarmText(ctx))) "1" else "0"
                }
                KEY_VISIBLE -> {
                    if (parseContext.hasFlags()) {
                        parseContext.setFlagBits(ContentFlags.FLAG_VISIBILITY)
                    }
                    // Reads the VISIBLE render flag from the render state of this evaluation, not
                    // from the device.
                    if (renderInfo.hasRenderFlag(KContext.RenderFlag.VISIBLE)) "1" else "0"
                }
                KEY_MAN -> Build.MANUFACTURER
                KEY_BUILD -> Build.DISPLAY
                KEY_AVER -> Build.VERSION.RELEASE
                KEY_DARKWP -> if (getSystemBroker(ctx).isDarkWallpaper) "1" else "0"
                // The render width is divided by the scale for one unit, then rounded. For
                // example, 1080 / 2.5 = 432.
                KEY_RWIDTH -> (renderInfo.width / parseContext.kContext.scaleDimension(1.0)).roundToInt()
                KEY_RHEIGHT -> (renderInfo.height / parseContext.kContext.scaleDimension(1.0)).roundToInt()
                KEY_MINDEX -> {
                    if (parseContext.hasFlags()) {
                        parseContext.setFlagBits(ContentFlags.FLAG_BIT_24)
                    }
                    // The optional second argument sets how many levels to climb. It defaults to
                    // 0, and a zero or negative value skips the loop.
                    var levels = if (arguments.hasNext()) nextInt(arguments) else 0
                    // Starts from the module returned for "/." and follows parent links. If the
                    // chain runs out first, current becomes null and the result is 0.
                    var current = parseContext.kContext.getModule("/.")
                    while (levels > 0 && current != null) {
                        levels--
                        current = current.parent
                    }
                    current?.index ?: 0
                }
                KEY_MCOUNT -> {
                    if (parseContext.hasFlags()) {
                        parseContext.setFlagBits(ContentFlags.FLAG_BIT_24)
                    }
                    // Climbs the tree the same way as mindex, then counts the modules of the
                    // reached module's parent. The count is 0 when that parent is missing or is
                    // not a LayerModule.
                    var levels = if (arguments.hasNext()) nextInt(arguments) else 0
                    var current = parseContext.kContext.getModule("/.")
                    while (levels > 0 && current != null) {
                        levels--
                        current = current.parent
                    }
                    (current?.parent as? LayerModule)?.moduleCount ?: 0
                }
                KEY_PKG_NAME -> {
                    // With no package argument, the app's own package is used.
                    val pkg = if (arguments.hasNext()) nextString(arguments) else ctx.packageName
                    // An empty label is replaced by "Unknown".
                    with(PackageUtils.getAppLabel(ctx, pkg)) { if (isNotEmpty()) this else "Unknown" }
                }
                KEY_PKG_VERN -> {
                    val pkg = if (arguments.hasNext()) nextString(arguments) else ctx.packageName
                    PackageUtils.getVersionCodeFor(ctx, pkg)
                }
                KEY_PKG_VER -> {
                    val pkg = if (arguments.hasNext()) nextString(arguments) else ctx.packageName
                    PackageUtils.getVersionName(ctx, pkg)
                }
                // The aspect ratio is dimensionless, so it is not divided by the scale factor
                // used for rwidth and rheight.
                KEY_RRATIO -> renderInfo.aspectRatio
                KEY_RINGER -> getVolumeBroker(ctx).ringerMode
                // Reads the volume of the main stream type behind VolumeStream.RINGER. The alarm
                // branch does the same with VolumeStream.ALARM.
                KEY_VOL_RINGER -> getVolumeBroker(ctx).getVolume(VolumeStream.RINGER.mainStreamType)
                KEY_VOL_ALARM -> getVolumeBroker(ctx).getVolume(VolumeStream.ALARM.mainStreamType)
                KEY_SWIDTH -> DisplayUtils.getScreenWidthDp(ctx)
                KEY_SDENSITY -> DisplayUtils.getDensity(ctx)
                // DPI is density times 160, rounded. For example, density 2.75 gives 440.
                KEY_SDPI -> (DisplayUtils.getDensity(ctx) * 160f).roundToInt()
                KEY_SKPI -> parseContext.kContext.scaleDimension(1.0)
                // The page position and counts are 0-based in the render state and are returned
                // 1-based: pageY 0 gives 1.
                KEY_SCREENY -> renderInfo.pageY + 1
                KEY_SCREENYC -> renderInfo.halfCountY + 1
                KEY_SCREENC -> renderInfo.halfCountX + 1
                KEY_SCREEN -> renderInfo.pageX + 1
                KEY_LNCH_PKG -> ProxyLauncher.getLauncherPackage(ctx)
                // When the launcher package comes back as "unknown", an empty string is returned
                // instead of looking up a label.
                KEY_LNCH_NAME -> with(ProxyLauncher.getLauncherPackage(ctx)) { if ("unknown" == this) "" else PackageUtils.getAppLabel(ctx, this) }
                KEY_WPCOLOR1 -> getSystemBroker(ctx).wallpaperColors.primaryColor.toArgbString()
                KEY_WPCOLOR2 -> getSystemBroker(ctx).wallpaperColors.secondaryColor.toArgbString()
                KEY_WPCOLOR3 -> getSystemBroker(ctx).wallpaperColors.tertiaryColor.toArgbString()
                // All five palette keys share one path and differ only in the palette they pass to
                // the settings broker.
                KEY_SYSCA1, KEY_SYSCA2, KEY_SYSCA3, KEY_SYSCN1, KEY_SYSCN2 -> {
                    if (!arguments.hasNext()) throw FunctionException("Shade amount not provided (0-100)")
                    // The amount is inverted into a shade: 0 gives 1000, 20 gives 800, 80 gives
                    // 200 and 100 gives 0. The range is not checked here.
                    val shade = 1000 - nextInt(arguments) * 10
                    val palette = when (key) {
                        KEY_SYSCA1 -> SystemColorsConfig.Companion.MaterialPalette.ACCENT1
                        KEY_SYSCA2 -> SystemColorsConfig.Companion.MaterialPalette.ACCENT2
                        KEY_SYSCA3 -> SystemColorsConfig.Companion.MaterialPalette.ACCENT3
                        KEY_SYSCN1 -> SystemColorsConfig.Companion.MaterialPalette.NEUTRAL1
                        KEY_SYSCN2 -> SystemColorsConfig.Companion.MaterialPalette.NEUTRAL2
                        else -> throw FunctionException("Invalid palette")
                    }
                    getSystemBroker(ctx).getMaterialColor(palette, shade).toArgbString()
                }
                KEY_DARKMODE -> if (getSystemBroker(ctx).isDarkMode()) "1" else "0"
                KEY_POWERSAVE -> if (DeviceState.isPowerSaveMode(ctx)) "1" else "0"
                // Always "0" while in preview. Outside preview it follows the ZOOMING render flag.
                KEY_WPZOOMED -> if (!parseContext.kContext.isPreview && renderInfo.hasRenderFlag(KContext.RenderFlag.ZOOMING)) "1" else "0"
                KEY_SYSTEM -> {
                    // The setting name is required. A missing name is reported before any lookup.
                    if (!arguments.hasNext()) throw FunctionException("Invalid number of arguments")
                    val property = nextString(arguments)
                    try {
                        // A setting that does not exist comes back null and is returned as an
                        // empty string.
                        Settings.System.getString(ctx.contentResolver, property) ?: ""
                    } catch (e: Exception) {
                        // Any error from the settings lookup is rethrown as a FunctionException
                        // with the same message.
                        throw FunctionException(e.message)
                    }
                }
                KEY_ALARMT -> {
                    // Ensures the system broker is active before reading the alarm
                    getSystemBroker(ctx)
                    NextAlarmUtils.getNextAlarmText(ctx)
                }
                KEY_ALARMD -> {
                    // Ensures the system broker is active before reading the alarm
                    getSystemBroker(ctx)
                    NextAlarmUtils.getNextAlarmTime(ctx)
                }
                KEY_BOOT -> {
                    if (parseContext.hasFlags()) {
                        // Requests minute ticks, since the value depends on the current time.
                        parseContext.setFlagBits(ContentFlags.FLAG_TICK_MINUTE)
                    }
                    val now = parseContext.kContext.time.millis
                    val upTime = SystemClock.elapsedRealtime()
                    // Boot time is "now" minus the time since boot. For example, now = 10,000,000
                    // ms and uptime = 3,600,000 ms gives 6,400,000. "Now" comes from the context's
                    // time, so it matches the other date functions evaluated in the same pass.
                    DateTime(now - upTime)
                }
                KEY_MODEL -> Build.MODEL
                KEY_LAND -> {
                    if (parseContext.hasFlags()) {
                        parseContext.setFlagBits(ContentFlags.FLAG_VISIBILITY)
                    }
                    // Returns Int 1 or 0 from the device orientation. Flagging visibility above
                    // lets the result be recomputed when the layout changes.
                    if (DisplayUtils.isLandscape(ctx)) 1 else 0
                }
                // Returns the broker's location mode value, which is one of the LocationMode
                // options listed in the examples.
                KEY_LMODE -> getSystemBroker(ctx).getLocationMode()
                else -> throw FunctionException("Invalid system info parameter: $key")
            }
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }
    }

    /**
     * Supplies the drawable shown for this function in the help list.
     */
    override fun getIcon(): Int {
        return R.drawable.ic_function_si
    }

    /**
     * Every key is lowercase because evaluate lowercases its input. A constant containing an
     * uppercase letter could never match.
     */
    companion object {
        private const val KEY_RWIDTH = "rwidth"
        private const val KEY_RHEIGHT = "rheight"
        private const val KEY_RRATIO = "rratio"
        private const val KEY_MINDEX = "mindex"
        private const val KEY_MCOUNT = "mcount"
        private const val KEY_LMODE = "lmode"
        private const val KEY_VOL_RINGER = "volr"
        private const val KEY_VOL_ALARM = "vola"
        private const val KEY_RINGER = "ringer"
        private const val KEY_LNCH_PKG = "lnchpkg"
        private const val KEY_LNCH_NAME = "lnchname"
        private const val KEY_PKG_NAME = "pkgname"
        private const val KEY_PKG_VER = "pkgver"
        private const val KEY_PKG_VERN = "pkgvern"
        private const val KEY_SWIDTH = "swidth"
        private const val KEY_SHEIGHT = "sheight"
        private const val KEY_SDPI = "sdpi"
        private const val KEY_SDENSITY = "sdensity"
        private const val KEY_SKPI = "skpi"
        private const val KEY_SYSTEM = "system"
        private const val KEY_POWERSAVE = "powersave"
        private const val KEY_DARKMODE = "darkmode"
        private const val KEY_DARKWP = "darkwp"
        private const val KEY_WPCOLOR1 = "wpcolor1"
        private const val KEY_WPCOLOR2 = "wpcolor2"
        private const val KEY_WPCOLOR3 = "wpcolor3"
        private const val KEY_WPZOOMED = "wpzoomed"
        private const val KEY_SYSCA1 = "sysca1"
        private const val KEY_SYSCA2 = "sysca2"
        private const val KEY_SYSCA3 = "sysca3"
        private const val KEY_SYSCN1 = "syscn1"
        private const val KEY_SYSCN2 = "syscn2"
        private const val KEY_ALARMD = "alarmd"
        private const val KEY_VISIBLE = "visible"
        private const val KEY_ALARMT = "alarmt"
        private const val KEY_ALARMON = "alarmon"
        private const val KEY_LAND = "land"
        private const val KEY_LOCKED = "locked"
        private const val KEY_AMBIENT = "ambient"
        private const val KEY_BOOT = "boot"
        private const val KEY_MODEL = "model"
        private const val KEY_MAN = "man"
        private const val KEY_BUILD = "build"
        private const val KEY_AVER = "aver"
        private const val KEY_SCREEN = "screen"
        private const val KEY_SCREENC = "screenc"
        private const val KEY_SCREENY = "screeny"
        private const val KEY_SCREENYC = "screenyc"

        /**
         * The broker registered for SETTINGS is cast to SystemSettingsBroker. Any other type would make
         * this cast throw.
         */
        private fun getSystemBroker(context: Context): SystemSettingsBroker {
            return BrokerManager
                    .getInstance(context)
                    .getBroker(BrokerType.SETTINGS) as SystemSettingsBroker
        }

        /**
         * Fetched from BrokerManager on every call, so the volume branches always use the broker
         * currently registered for VOLUME, cast to VolumeBroker.
         */
        private fun getVolumeBroker(context: Context): VolumeBroker {
            return BrokerManager
                    .getInstance(context)
                    .getBroker(BrokerType.VOLUME) as VolumeBroker
        }
    }
}
