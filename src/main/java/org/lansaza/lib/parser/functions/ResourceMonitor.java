/*
 * Evaluates the "rm" function, which reports CPU, memory and filesystem figures from the resources
 * broker. CPU and memory names return right away and ignore any second argument. Otherwise the
 * optional second argument picks the filesystem path: "int" means the data directory, an existing
 * path is used as given, and anything else falls back to external storage. The fs names then query
 * that path. The update interval is recorded once, before any argument is read.
 */
package org.lansaza.lib.parser.functions;

import android.os.Environment;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.ResourcesBroker;
import org.lansaza.lib.parser.ExpressionContext;

public class ResourceMonitor extends DocumentedFunction {

    private static final String logTag = KLog.makeLogTag(ResourceMonitor.class);

    public ResourceMonitor() {
        super("rm", R.string.function_res, 1, 2);
        addArgument(ArgType.OPTION, "type", R.string.function_res_arg_param, false);
        addArgument(ArgType.OPTION, "fs", R.string.function_res_arg_fs, true);

        addExpressionExample(String.format("$rm(%s)$%%", "cidle"), R.string.function_res_example_cidle);
        addExpressionExample(String.format("$rm(%s)$%%", "cused"), R.string.function_res_example_cused);
        addExpressionExample(String.format("$rm(%s)$%%", "cusr"), R.string.function_res_example_cusr);
        addExpressionExample(String.format("$rm(%s)$%%", "csys"), R.string.function_res_example_csys);

        addExpressionExample(String.format("$rm(%s)$Mhz", "fmin"), R.string.function_res_example_fmin);
        addExpressionExample(String.format("$rm(%s)$Mhz", "fmax"), R.string.function_res_example_fmax);
        addExpressionExample(String.format("$rm(%s)$Mhz", "fcur"), R.string.function_res_example_fcur);

        addExpressionExample(String.format("$rm(%s)$MB", "mtot"), R.string.function_res_example_mtot);
        addExpressionExample(String.format("$rm(%s)$MB", "mfree"), R.string.function_res_example_mfree);
        addExpressionExample(String.format("$rm(%s)$MB", "mused"), R.string.function_res_example_mused);

        addExpressionExample(String.format("$rm(%s)$MB", "fstot"), R.string.function_res_example_fstot);
        addExpressionExample(String.format("$rm(%s)$MB", "fsfree"), R.string.function_res_example_fsfree);
        addExpressionExample(String.format("$rm(%s)$MB", "fsused"), R.string.function_res_example_fsused);

        // The "int" variants measure the internal data directory instead of external storage.
        addExpressionExample(String.format("$rm(%s, int)$MB", "fstot"), R.string.function_res_example_fstot_int);
        addExpressionExample(String.format("$rm(%s, int)$MB", "fsfree"), R.string.function_res_example_fsfree_int);

        // A quoted path as the second argument selects that location when it exists.
        addExpressionExample(String.format("$rm(%s, \"/sdcard/external_sd\")$MB", "fsfree"), R.string.function_res_example_fsfree_extsd);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext ctx) throws FunctionException {

        if (ctx.hasUpdateFlags()) {
            ctx.setUpdateInterval(8L);
        }

        try {
            String param = args.next().toString().trim();

            ResourcesBroker resbk = (ResourcesBroker) ctx.getKContext().getBroker(BrokerType.RESOURCES);

            if ("cidle".equalsIgnoreCase(param)) {
                return resbk.getCpuInfo().getIdle();
            }

            if ("cusr".equalsIgnoreCase(param)) {
                return resbk.getCpuInfo().getUser();
            }

            if ("csys".equalsIgnoreCase(param)) {
                return resbk.getCpuInfo().getSystem();
            }

            if ("cused".equalsIgnoreCase(param)) {
                // Used CPU is user plus system, so 12 and 5 give 17 in whatever units getUser and
                // getSystem return.
                return resbk.getCpuInfo().getUser() + resbk.getCpuInfo().getSystem();
            }

            if ("fcur".equalsIgnoreCase(param)) {
                return resbk.getCpuInfo().getCurrentFrequency();
            }

            if ("fmax".equalsIgnoreCase(param)) {
                return resbk.getCpuInfo().getMaxFrequency();
            }

            if ("fmin".equalsIgnoreCase(param)) {
                return resbk.getCpuInfo().getMinFrequency();
            }

            if ("mtot".equalsIgnoreCase(param)) {
                return resbk.getMemInfo().getTotal();
            }

            if ("mfree".equalsIgnoreCase(param)) {
                return resbk.getMemInfo().getFree();
            }

            if ("mused".equalsIgnoreCase(param)) {
                return resbk.getMemInfo().getUsed();
            }

            // The path is worked out only after the CPU and memory names have been ruled out, so
            // those names never read the second argument.
            String path;
            if (args.hasNext()) {
                String fsParam = args.next().toString().trim();
                // The keyword is lower-cased first, so "INT" also selects the data directory.
                if (fsParam.toLowerCase().equals("int")) {
                    path = Environment.getDataDirectory().getAbsolutePath();
                } else {
                    File f = new File(fsParam);
                    // A path that does not exist silently falls back to external storage, so
                    // "/sdcard/missing" reports the external storage directory.
                    if (f.exists()) {
                        path = f.getAbsolutePath();
                    } else {
                        path = KEnv.getExternalStorageDir().getAbsolutePath();
                    }
                }
            } else {
                // With no second argument, the path is always the external storage directory.
                String fsParam = "ext";
                if (fsParam.toLowerCase().equals("ext")) {
                    path = KEnv.getExternalStorageDir().getAbsolutePath();
                } else {
                    path = "ext";
                }
            }

            if ("fstot".equalsIgnoreCase(param)) {
                return resbk.getFsInfo(path).getTotal();
            }

            if ("fsfree".equalsIgnoreCase(param)) {
                return resbk.getFsInfo(path).getFree();
            }

            if ("fsused".equalsIgnoreCase(param)) {
                return resbk.getFsInfo(path).getUsed();
            }

            throw new FunctionException("Invalid battery parameter: " + param);
        } catch (NoSuchElementException nse) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_gauge;
    }
}
