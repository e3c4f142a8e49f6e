/*
 * Exposes device resource readings to expressions under the name rm. The first argument is a key
 * that picks a CPU, frequency, memory or filesystem figure, and an optional second argument names
 * the filesystem. evaluate reads every figure from the resources broker held by the expression
 * context, so the function keeps no readings of its own. Keys are trimmed and matched ignoring
 * case. CPU and memory keys return at once, and the filesystem path is resolved only for the
 * remaining keys. The constructor registers both arguments and one documented example per key,
 * including the internal-storage and explicit-path forms.
 */
package org.lansaza.lib.parser.functions;

import android.os.Environment;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.Logger;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.ResourceBroker;
import org.lansaza.lib.parser.ExpressionContext;

import res.R;

/**
 * Function for resources usage
 */
public class ResourceFunction extends DocumentedFunction {

    private static final String LOG_TAG = Logger.getTag(ResourceFunction.class);

    /**
     * Keys accepted as the first argument; evaluate compares them with equalsIgnoreCase, so
     * "CIDLE" matches as well as "cidle".
     */
    private static final String CPU_IDLE_KEY = "cidle";
    private static final String CPU_USER_KEY = "cusr";
    private static final String CPU_SYS_KEY = "csys";
    private static final String CPU_USED_KEY = "cused";

    private static final String FREQ_MIN_KEY = "fmin";
    private static final String FREQ_MAX_KEY = "fmax";
    private static final String FREQ_CUR_KEY = "fcur";

    private static final String MEM_TOTAL_KEY = "mtot";
    private static final String MEM_FREE_KEY = "mfree";
    private static final String MEM_USED_KEY = "mused";

    /**
     * The filesystem keys are the only ones that read the optional second argument.
     */
    private static final String FS_TOTAL_KEY = "fstot";
    private static final String FS_FREE_KEY = "fsfree";
    private static final String FS_USED_KEY = "fsused";

    public ResourceFunction() {
        // Takes one or two arguments, and the second only affects the fs keys.
        super("rm", R.string.function_res_title, R.string.function_res_desc, 1, 2);
        addArgument(ArgType.OPTION, "type", R.string.function_res_arg_param, false);
        addArgument(ArgType.OPTION, "fs", R.string.function_res_arg_fs, true);
        // Each example pairs an expression with a unit suffix; the doubled percent sign in the
        // format string yields one literal % in the example text.
        addExample(String.format("$rm(%s)$%%", CPU_IDLE_KEY), R.string.function_res_example_cidle);
        addExample(String.format("$rm(%s)$%%", CPU_USED_KEY), R.string.function_res_example_cused);
        addExample(String.format("$rm(%s)$%%", CPU_USER_KEY), R.string.function_res_example_cusr);
        addExample(String.format("$rm(%s)$%%", CPU_SYS_KEY), R.string.function_res_example_csys);
        addExample(String.format("$rm(%s)$Mhz", FREQ_MIN_KEY), R.string.function_res_example_fmin);
        addExample(String.format("$rm(%s)$Mhz", FREQ_MAX_KEY), R.string.function_res_example_fmax);
        addExample(String.format("$rm(%s)$Mhz", FREQ_CUR_KEY), R.string.function_res_example_fcur);
        addExample(String.format("$rm(%s)$MB", MEM_TOTAL_KEY), R.string.function_res_example_mtot);
        addExample(String.format("$rm(%s)$MB", MEM_FREE_KEY), R.string.function_res_example_mfree);
        addExample(String.format("$rm(%s)$MB", MEM_USED_KEY), R.string.function_res_example_mused);
        addExample(String.format("$rm(%s)$MB", FS_TOTAL_KEY), R.string.function_res_example_fstot);
        addExample(String.format("$rm(%s)$MB", FS_FREE_KEY), R.string.function_res_example_fsfree);
        addExample(String.format("$rm(%s)$MB", FS_USED_KEY), R.string.function_res_example_fsused);
        // With "int", the figures come from the data directory instead of external storage.
        addExample(String.format("$rm(%s, int)$MB", FS_TOTAL_KEY), R.string.function_res_example_fstot_int);
        addExample(String.format("$rm(%s, int)$MB", FS_FREE_KEY), R.string.function_res_example_fsfree_int);
        addExample(String.format("$rm(%s, \"/sdcard/external_sd\")$MB", FS_FREE_KEY), R.string.function_res_example_fsfree_extsd);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_function_rm;
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ExpressionContext ctx) throws FunctionException {
        // The per-second tick bit is set only when the context tracks flags.
        if (ctx.hasFlags()) {
            ctx.setFlagBits(ContentFlags.FLAG_TICK_SECOND);
        }

        try {
            // A missing first argument makes next() throw NoSuchElementException, which is
            // reported below as a wrong argument count.
            String name = parameters.next().toString().trim();
            ResourceBroker resources = (ResourceBroker) ctx.getKContext().getBroker(BrokerType.RESOURCES);
            // Every path below overwrites this value before any filesystem query is made.
            String filesystem = "ext";

            if (CPU_IDLE_KEY.equalsIgnoreCase(name)) {
                return resources.getCpuInfo().getIdle();
            } else if (CPU_USER_KEY.equalsIgnoreCase(name)) {
                return resources.getCpuInfo().getUser();
            } else if (CPU_SYS_KEY.equalsIgnoreCase(name)) {
                return resources.getCpuInfo().getSystem();
            } else if (CPU_USED_KEY.equalsIgnoreCase(name)) {
                // cused is the sum of the user and system shares, so user 12 and system 5 give 17.
                return resources.getCpuInfo().getUser() + resources.getCpuInfo().getSystem();
            } else if (FREQ_CUR_KEY.equalsIgnoreCase(name)) {
                return resources.getCpuInfo().getCurrentFrequency();
            } else if (FREQ_MAX_KEY.equalsIgnoreCase(name)) {
                return resources.getCpuInfo().getMaxFrequency();
            } else if (FREQ_MIN_KEY.equalsIgnoreCase(name)) {
                return resources.getCpuInfo().getMinFrequency();
            } else if (MEM_TOTAL_KEY.equalsIgnoreCase(name)) {
                return resources.getMemoryInfo().getTotal();
            } else if (MEM_FREE_KEY.equalsIgnoreCase(name)) {
                return resources.getMemoryInfo().getFree();
            } else if (MEM_USED_KEY.equalsIgnoreCase(name)) {
                return resources.getMemoryInfo().getUsed();
            }

            // Only filesystem keys get this far. "int" in any case selects the data directory. Any
            // other value is used only when that path exists; otherwise the external storage
            // directory is used.
            if (parameters.hasNext()) {
                // For example, "/sdcard/external_sd" is used only if that path exists on the
                // device; a misspelt path falls back to external storage without an error.
                String filesystemId = parameters.next().toString().trim();
                if (filesystemId.toLowerCase().equals("int")) {
                    filesystem = Environment.getDataDirectory().getAbsolutePath();
                } else {
                    File f = new File(filesystemId);
                    if (f.exists()) {
                        filesystem = f.getAbsolutePath();
                    } else {
                        filesystem = ApiUtils.getExternalStorageDir().getAbsolutePath();
                    }
                }
            } else if ("ext".toLowerCase().equals("ext")) {
                // Without a second argument, the external storage directory is used.
                filesystem = ApiUtils.getExternalStorageDir().getAbsolutePath();
            }

            // Each fs key passes the resolved absolute path to the broker and returns one field of
            // the result.
            if (FS_TOTAL_KEY.equalsIgnoreCase(name)) {
                return resources.getFilesystemInfo(filesystem).getTotal();
            } else if (FS_FREE_KEY.equalsIgnoreCase(name)) {
                return resources.getFilesystemInfo(filesystem).getFree();
            } else if (FS_USED_KEY.equalsIgnoreCase(name)) {
                return resources.getFilesystemInfo(filesystem).getUsed();
            }

            // Any key that matched none of the CPU, memory or filesystem keys ends here.
            throw new FunctionException("Invalid battery parameter: " + name);
        } catch (NoSuchElementException e) {
            // Only a missing first argument lands here, because hasNext guards the optional second
            // one.
            throw new FunctionException("Invalid number of arguments");
        }
    }
}
