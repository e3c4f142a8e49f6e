/*
 * Requires fitness access for presets that carry one particular flag bit. The check counts as
 * unmet while the fitness broker has a connection result whose M() call is false. resolve starts
 * that result's resolution with getId as the request code. onResult, reached through that code,
 * refreshes the broker and returns the FITNESS flag on success.
 */
package org.lansaza.lib.editor.validate;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import k.c.a.b_2;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.FitnessBroker;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.UniqueStaticID;

class FitnessPresetCheck extends PresetCheck {

    private static final String TAG = KLog.makeLogTag(FitnessPresetCheck.class);
    /**
     * Set once at class initialization. It doubles as the request code that routes the activity
     * result back to this check.
     */
    private static final int typeId = UniqueStaticID.nextId();

    protected FitnessPresetCheck(Context context) {
        super(context, R.string.dialog_fitness_title, R.string.dialog_fitness_desc, CommunityMaterial.a_2.cmd_heart);
    }

    @Override
    public KUpdateFlags onResult(Context context, int resultCode, Object result) {
        if (resultCode == Activity.RESULT_OK) {
            FitnessBroker fitnessBroker = (FitnessBroker) KBrokerManager.getInstance(context).getBroker(BrokerType.FITNESS);
            fitnessBroker.requestRefresh();
            // Issues a query right after the refresh request, passing 240L and null as its
            // remaining arguments.
            fitnessBroker.queryValueDefault(new b_2().Bb().rb(), 240L, null);
            return KUpdateFlags.FITNESS;
        } else {
            KLog.w(TAG, "Unable to get Fitness access, data: " + result);
        }
        return KUpdateFlags.NONE;
    }

    @Override
    public int getId() {
        return typeId;
    }

    @Override
    public boolean isSatisfied(Context context) {
        KBrokerManager kbm = KBrokerManager.getInstance(context);
        FitnessBroker fitnessBroker = (FitnessBroker) kbm.getBroker(BrokerType.FITNESS);
        ConnectionResult connectionResult = fitnessBroker.getConnectionResult();
        // No connection result yet counts as satisfied, so the check is not listed.
        if (connectionResult == null) {
            return true;
        }
        return !connectionResult.M();
    }

    @Override
    public boolean appliesTo(Context context, Preset preset, boolean fullCheck) {
        return preset.getFlags().hasFlags(4194304L);
    }

    @Override
    public void resolve(Activity activity) {
        try {
            KBrokerManager kbm = KBrokerManager.getInstance(activity);
            FitnessBroker fitnessBroker = (FitnessBroker) kbm.getBroker(BrokerType.FITNESS);
            // A null connection result throws here and is caught along with every other failure,
            // so a failed resolve only logs a warning.
            fitnessBroker.getConnectionResult().startResolutionForResult(activity, getId());
        } catch (Exception e) {
            KLog.w(TAG, "Unable to resolve fitness connection");
        }
    }
}
