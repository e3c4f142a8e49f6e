/*
 * Resolves the si expression function: the first argument names one piece of display, layout,
 * alarm, volume, build or package state, and call returns it from render info, brokers, helper
 * utilities, android.os.Build or Settings.System. The constructor registers the option argument
 * and the usage examples with DocumentedFunction. call compares the trimmed key case-insensitively
 * against each branch in turn. Before reading a value, many branches set an update interval or
 * merge update flags on the ExpressionContext, but only when that context reports that it collects
 * them. Running out of arguments is reported as a FunctionException with the message "Invalid
 * number of arguments".
 */
package org.lansaza.lib.parser.functions;

import android.os.SystemClock;
import android.provider.Settings;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import k.c.a.b_2;

import org.lansaza.engine.R;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.LocationMode;
import org.lansaza.lib.brokers.RingerMode;
import org.lansaza.lib.brokers.SystemBroker;
import org.lansaza.lib.brokers.VolumeBroker;
import org.lansaza.lib.options.VolumeStream;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.AlarmHelper;
import org.lansaza.lib.utils.LauncherUtils;
import org.lansaza.lib.utils.PackageHelper;
import org.lansaza.lib.utils.ScreenUtils;

public class SystemInfo extends DocumentedFunction {

    /**
     * Registers the si name and a string resource, the single option argument, and the examples in
     * display order. alarmd and the uptime example are written as full expressions with
     * addExample, most others give just the argument text to addArgumentExample, and lmode and
     * ringer pass every constant of their enum to addEnumExample.
     */
    public SystemInfo() {
        super("si", R.string.function_system, 1, 2);
        addArgument(ArgType.OPTION, "type", R.string.function_system_arg_param, false);
        addExample(String.format("$df(\"EEE hh:mma\", si(%s))$", "alarmd"), R.string.function_system_example_alarmd);
        addArgumentExample("alarmt", R.string.function_system_example_alarmt);
        addArgumentExample("alarmon", R.string.function_system_example_alarmon);
        addExample(String.format("Next alarm $tf(si(%s))$", "alarmd"), R.string.function_system_example_alarmdt);
        addArgumentExample("land", R.string.function_system_example_landscape);
        addArgumentExample("locked", R.string.function_system_example_locked);
        addEnumExample(String.format("$si(%s)$", "lmode"), R.string.function_system_example_lmode, EnumSet.allOf(LocationMode.class));
        addExample(String.format("Uptime: $tf(df(S) - df(S, si(%s)))$", "boot"), R.string.function_system_example_uptime);
        // The screen and screenc examples are only registered when KEnv reports screens; call
        // answers those keys either way.
        if (KEnv.getEnv().hasScreens()) {
            addArgumentExample("screen", R.string.function_system_example_screen);
            addArgumentExample("screenc", R.string.function_system_example_screenc);
        }
        addArgumentExample("volr", R.string.function_system_example_volr);
        addArgumentExample("vola", R.string.function_system_example_vola);
        addEnumExample("$si(ringer)$", R.string.function_system_example_ringer, EnumSet.allOf(RingerMode.class));
        addArgumentExample("rwidth", R.string.function_system_example_rwidth);
        addArgumentExample("rheight", R.string.function_system_example_rheight);
        addArgumentExample("rratio", R.string.function_system_example_rratio);
        addArgumentExample("model", R.string.function_system_example_model);
        addArgumentExample("man", R.string.function_system_example_manufacturer);
        addArgumentExample("build", R.string.function_system_example_build);
        addArgumentExample("aver", R.string.function_system_example_aver);
        addArgumentExample("mindex", R.string.function_system_example_mindex);
        addArgumentExample("mindex, 1", R.string.function_system_example_mindex2);
        addArgumentExample("lnchname", R.string.function_system_example_lnchname);
        addArgumentExample("lnchpkg", R.string.function_system_example_lnchpkg);
        addArgumentExample("pkgname, si(lnchpkg)", R.string.function_system_example_pkgname);
        addArgumentExample("pkgver", R.string.function_system_example_pkgver);
        addArgumentExample("pkgvern, si(lnchpkg)", R.string.function_system_example_pkgvern);
        addExample("$si(system, screen_brightness)$", R.string.function_system_example_sbright);
        addArgumentExample("swidth", R.string.function_system_example_swidth);
        addArgumentExample("sheight", R.string.function_system_example_sheight);
        addArgumentExample("sdpi", R.string.function_system_example_sdpi);
        addArgumentExample("sdensity", R.string.function_system_example_sdensity);
        addArgumentExample("skpi", R.string.function_system_example_skpi);
    }

    @Override
    public Object call(Iterator<Object> arguments, ExpressionContext ctx) throws FunctionException {
        KContext.RenderInfo info = ctx.getKContext().getRenderInfo();
        try {
            // The key is stringified and trimmed, so " LAND " still matches below. With no first
            // argument, next() throws NoSuchElementException, which is caught at the end of the
            // method.
            String param = arguments.next().toString().trim();
            if ("rwidth".equalsIgnoreCase(param)) {
                // The render width is divided by the pixel count of one unit and then rounded: a
                // width of 1080 with toPixels(1.0) at 2.5 gives 432. rheight does the same with
                // the height.
                return Math.round(info.getWidth() / ctx.getKContext().toPixels(1.0));
            } else if ("rheight".equalsIgnoreCase(param)) {
                return Math.round(info.getHeight() / ctx.getKContext().toPixels(1.0));
            } else if ("rratio".equalsIgnoreCase(param)) {
                // This guard recurs in the branches: update intervals and flags are only recorded
                // when the context collects them, so other evaluations read the value without
                // touching the update state.
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(262144L);
                }
                // The ratio is unitless, so unlike rwidth and rheight it is neither divided nor rounded.
                return info.getRatio();
            } else if ("screen".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(262144L);
                }
                // The render-info screen position is shifted up by one: a getScreenX() of 0
                // returns 1, and 2 returns 3. screenc, screeny and screenyc add the same offset to
                // the maximum and vertical positions.
                return ctx.getKContext().getRenderInfo().getScreenX() + 1;
            } else if ("screenc".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(262144L);
                }
                return ctx.getKContext().getRenderInfo().getMaxScreenX() + 1;
            } else if ("screeny".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(262144L);
                }
                return ctx.getKContext().getRenderInfo().getScreenY() + 1;
            } else if ("screenyc".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(262144L);
                }
                return ctx.getKContext().getRenderInfo().getMaxScreenY() + 1;
            } else if ("lmode".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(8388608L);
                    ctx.setUpdateInterval(524288L);
                }
                return ((SystemBroker) ctx.getKContext().getBroker(BrokerType.SETTINGS)).getLocationMode();
            } else if ("alarmon".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(8388608L);
                    ctx.setUpdateInterval(524288L);
                }
                // The settings broker is requested and its return value dropped; the alarm values
                // below come from AlarmHelper, not from the broker. alarmt and alarmd repeat this
                // call.
                ctx.getKContext().getBroker(BrokerType.SETTINGS);
                // Returns the strings "1" or "0", not integers as land and locked do. It returns
                // "1" when AlarmHelper.containsDigit finds a digit in the next-alarm text.
                return AlarmHelper.containsDigit(AlarmHelper.getNextAlarmText(ctx.getContext())) ? "1" : "0";
            } else if ("alarmt".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(8388608L);
                    ctx.setUpdateInterval(524288L);
                }
                ctx.getKContext().getBroker(BrokerType.SETTINGS);
                return AlarmHelper.getNextAlarmText(ctx.getContext());
            } else if ("alarmd".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(8388608L);
                    ctx.setUpdateInterval(524288L);
                }
                ctx.getKContext().getBroker(BrokerType.SETTINGS);
                return AlarmHelper.getNextAlarm(ctx.getContext());
            } else if ("vola".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    // Volume reads merge VOLUME_UPDATE instead of setting an interval; vola, volr
                    // and ringer all use this same flag.
                    ctx.mergeUpdateFlags(KUpdateFlags.VOLUME_UPDATE);
                }
                // VolumeStream.ALARM supplies the stream type handed to the volume broker; volr
                // passes RINGER's stream type the same way.
                return ((VolumeBroker) ctx.getKContext().getBroker(BrokerType.VOLUME)).getVolume(VolumeStream.ALARM.getStreamType());
            } else if ("volr".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.mergeUpdateFlags(KUpdateFlags.VOLUME_UPDATE);
                }
                return ((VolumeBroker) ctx.getKContext().getBroker(BrokerType.VOLUME)).getVolume(VolumeStream.RINGER.getStreamType());
            } else if ("ringer".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.mergeUpdateFlags(KUpdateFlags.VOLUME_UPDATE);
                }
                return ((VolumeBroker) ctx.getKContext().getBroker(BrokerType.VOLUME)).getRingerMode2();
            } else if ("boot".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(16L);
                }
                // SystemClock.elapsedRealtime() is the milliseconds since boot, sleep included. It
                // is subtracted from the rb() value of the context date-time, and the result is
                // wrapped in b_2; the constructor's uptime example subtracts this value from
                // df(S).
                return new b_2(ctx.getKContext().getDateTime().rb() - SystemClock.elapsedRealtime());
            } else if ("land".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.mergeUpdateFlags(KUpdateFlags.VISIBILITY_UPDATE);
                }
                return ScreenUtils.instance.isLandscape(ctx.getContext()) ? 1 : 0;
            } else if ("locked".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(524288L);
                }
                // Returns 1 when the render info lacks the INTERACTIVE flag and 0 when it has it.
                return !ctx.getKContext().getRenderInfo().hasFlag(KContext.RenderFlag.INTERACTIVE) ? 1 : 0;
            } else if ("model".equalsIgnoreCase(param)) {
                // The four Build fields are read directly and set no update interval or flags,
                // unlike the branches above.
                return android.os.Build.MODEL;
            } else if ("man".equalsIgnoreCase(param)) {
                return android.os.Build.MANUFACTURER;
            } else if ("build".equalsIgnoreCase(param)) {
                return android.os.Build.DISPLAY;
            } else if ("aver".equalsIgnoreCase(param)) {
                return android.os.Build.VERSION.RELEASE;
            } else if ("mindex".equalsIgnoreCase(param)) {
                if (ctx.hasUpdateFlags()) {
                    ctx.setUpdateInterval(16777216L);
                }
                // mindex takes an optional step count, 0 by default, and walks that many parents
                // up from the module found at "/.": a count of 1 gives the parent's index. If no
                // module is found, or the chain runs out first, the result is 0. A negative count
                // skips the loop and returns the starting module's index.
                int steps = 0;
                if (arguments.hasNext()) {
                    steps = nextInt(arguments);
                }
                RenderModule module = ctx.getKContext().getRenderModule("/.");
                while (steps > 0 && module != null) {
                    steps--;
                    module = module.getParent();
                }
                return module != null ? module.getIndex() : 0;
            } else if ("lnchpkg".equalsIgnoreCase(param)) {
                return LauncherUtils.getHomeLauncherPackage(ctx.getContext());
            } else if ("lnchname".equalsIgnoreCase(param)) {
                // When the launcher package comes back as "unknown" in any letter case, this
                // throws the same invalid-parameter error as an unrecognised key, rather than
                // returning a label.
                String pkg = LauncherUtils.getHomeLauncherPackage(ctx.getContext());
                if (!"unknown".equalsIgnoreCase(pkg)) {
                    return PackageHelper.getAppLabel(ctx.getContext(), pkg);
                }
                throw new FunctionException("Invalid system info parameter: " + param);
            } else if ("pkgname".equalsIgnoreCase(param)) {
                // With no second argument, pkgname, pkgver and pkgvern look up this application's
                // own package name from the Android context.
                String pkg = arguments.hasNext() ? nextString(arguments) : ctx.getContext().getPackageName();
                return PackageHelper.getAppLabel(ctx.getContext(), pkg);
            } else if ("pkgver".equalsIgnoreCase(param)) {
                String pkg = arguments.hasNext() ? nextString(arguments) : ctx.getContext().getPackageName();
                return PackageHelper.getVersionName(ctx.getContext(), pkg);
            } else if ("pkgvern".equalsIgnoreCase(param)) {
                String pkg = arguments.hasNext() ? nextString(arguments) : ctx.getContext().getPackageName();
                return PackageHelper.getVersionCode(ctx.getContext(), pkg);
            } else if ("sheight".equalsIgnoreCase(param)) {
                return ScreenUtils.getScreenHeightDp(ctx.getContext());
            } else if ("swidth".equalsIgnoreCase(param)) {
                return ScreenUtils.getScreenWidthDp(ctx.getContext());
            } else if ("sdpi".equalsIgnoreCase(param)) {
                // Density times the 160 dpi baseline, rounded: a density of 2.75 gives 440.
                // sdensity returns the unscaled factor.
                return Math.round(ScreenUtils.getDensity(ctx.getContext()) * 160);
            } else if ("sdensity".equalsIgnoreCase(param)) {
                return ScreenUtils.getDensity(ctx.getContext());
            } else if ("skpi".equalsIgnoreCase(param)) {
                // The same pixels-per-unit factor that rwidth and rheight divide by.
                return ctx.getKContext().toPixels(1.0);
            } else if ("system".equalsIgnoreCase(param)) {
                // system needs a second argument naming a Settings.System key, and that key
                // overwrites param. A key with no stored value returns "" instead of null, and any
                // exception from the lookup is rethrown carrying only its message.
                if (arguments.hasNext()) {
                    param = nextString(arguments);
                    try {
                        String value = Settings.System.getString(ctx.getContext().getContentResolver(), param);
                        return value == null ? "" : value;
                    } catch (Exception e1) {
                        throw new FunctionException(e1.getMessage());
                    }
                } else {
                    throw new FunctionException("Invalid number of arguments");
                }
            } else {
                // Unrecognised keys end here, and the message carries the trimmed key.
                throw new FunctionException("Invalid system info parameter: " + param);
            }
        } catch (NoSuchElementException e) {
            // Reached when the first argument is missing, when the second argument of system is
            // missing, and whenever nextInt or nextString runs past the end with this exception.
            throw new FunctionException("Invalid number of arguments");
        }
    }


    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_information_outline;
    }
}
