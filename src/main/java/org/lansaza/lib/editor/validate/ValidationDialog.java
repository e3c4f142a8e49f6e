/*
 * Collects preset checks keyed by id and shows the unmet ones that apply to a preset, either as a
 * dialog list or as a snackbar naming them. Clicking a listed item runs that check's resolve and
 * dismisses the dialog. The activity result later comes back through handleResult, which picks the
 * check by request code. Every access to the map is synchronized on the map itself.
 */
package org.lansaza.lib.editor.validate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import b.a.a.l;
import b.h.a.b.a.a_2;
import b.h.a.e.h_2;
import b.h.a.e_2;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import k.a.a.b.g_2;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.render.Preset;

public class ValidationDialog {

    private static final String TAG = KLog.makeLogTag(ValidationDialog.class);

    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, PresetCheck> checks = new HashMap<>();
    private final Context context;
    /**
     * Holds the most recently shown dialog so the click listener can dismiss it. It stays null
     * until showDialog builds one.
     */
    private l dialog;

    public ValidationDialog(Context context) {
        this.context = context;

        addCheck(new PermissionPresetCheck(this.context, Permission.e));
        addCheck(new PermissionPresetCheck(this.context, Permission.d));
        addCheck(new PermissionPresetCheck(this.context, Permission.f));
        addCheck(new PermissionPresetCheck(this.context, Permission.g));
        addCheck(new FitnessPresetCheck(this.context));
        addCheck(new NotificationsPresetCheck(this.context));
    }

    /**
     * Builds a fresh adapter on each call, adding an item for every check that applies and is not
     * yet satisfied. The order follows the hash map's iteration, not the order in which checks
     * were added.
     */
    private a_2<ValidationItem> buildItems(Activity activity, Preset preset, boolean fullCheck) {
        a_2<ValidationItem> itemAdapter = new a_2<>();
        synchronized (checks) {
            for (Map.Entry<Integer, PresetCheck> check : checks.entrySet()) {
                PresetCheck presetCheck = check.getValue();
                if (presetCheck.appliesTo(context, preset, fullCheck) && !presetCheck.isSatisfied(context)) {
                    itemAdapter.c(new ValidationItem(check.getValue()));
                }
            }
        }
        itemAdapter.a((h_2<ValidationItem>) (view, adapter, item, position) -> {
            item.getCheck().resolve(activity);
            // Read into a local once, so the null test and the dismiss use the same reference. A
            // failure while dismissing is only logged, and the click is still reported as handled.
            l currentDialog = dialog;
            if (currentDialog != null) {
                try {
                    currentDialog.dismiss();
                } catch (Exception e) {
                    KLog.w(TAG, "Unable to dismiss validation dialog: " + e.getMessage());
                }
            }
            return true;
        });
        return itemAdapter;
    }

    public void showDialog(Activity activity, Preset preset, boolean fullCheck) {
        e_2<ValidationItem> fastAdapter = buildItems(activity, preset, fullCheck);
        // Nothing is shown when a() of the built adapter is zero, so a preset that meets every
        // requirement produces no dialog.
        if (fastAdapter.a() == 0) {
            return;
        }
        l.a_2 builder = new l.a_2(activity);
        builder.f(R.string.dialog_requirements_title);
        builder.c(R.string.action_ignore);
        builder.a(fastAdapter, null);
        dialog = builder.d();
    }

    public void showSnackbar(Activity activity, Preset preset) {
        e_2 fastAdapter = buildItems(activity, preset, false);
        if (fastAdapter.a() == 0) {
            return;
        }
        View snackView = activity.findViewById(R.id.snackbar);
        if (snackView != null) {
            // Collects the title of each pending check. The titles are joined with commas after
            // the requirements title, so checks A and B give that title followed by ": A, B".
            String[] msg = new String[fastAdapter.a()];
            for (int i = 0; i < fastAdapter.a(); i++) {
                msg[i] = ((ValidationItem) fastAdapter.g(i)).getCheck().getTitle();
            }
            Snackbar snackbar = Snackbar.make(snackView,
                    String.format("%s: %s", activity.getString(R.string.dialog_requirements_title),
                    g_2.a(msg, ", ")), Snackbar.LENGTH_INDEFINITE);
            // The fix action reopens the full dialog with fullCheck false, which matches the set
            // of checks the snackbar listed.
            snackbar.setAction(R.string.action_fix_now, v -> showDialog(activity, preset, false));
            snackbar.l();
        }
    }

    public void addCheck(PresetCheck check) {
        synchronized (checks) {
            this.checks.put(check.getId(), check);
        }
    }

    public KUpdateFlags handleResult(int requestCode, int resultCode, Object result) {
        synchronized (checks) {
            if (checks.containsKey(requestCode)) {
                return this.checks.get(requestCode).onResult(context, resultCode, result);
            }
        }
        // Null, rather than NONE, signals that no registered check owns this request code.
        return null;
    }

}
