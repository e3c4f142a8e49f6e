/*
 * Requires notification access for presets carrying any of three flag bits, and counts as
 * satisfied when NotificationHelper.hasAccess is true. Resolving opens the helper's access intent
 * for a result under getId. A RESULT_OK answer refreshes both the notification broker and the
 * music broker's service before reporting the NOTIFICATIONS flag.
 */
package org.lansaza.lib.editor.validate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.NotificationHelper;
import org.lansaza.lib.utils.UniqueStaticID;

class NotificationsPresetCheck extends PresetCheck {

    private static final String TAG = KLog.makeLogTag(NotificationsPresetCheck.class);
    /**
     * Set once at class initialization and used as the request code for the access screen.
     */
    private static final int typeId = UniqueStaticID.nextId();

    protected NotificationsPresetCheck(Context context) {
        super(context, R.string.dialog_notification_title, R.string.dialog_notification_desc, CommunityMaterial.a_2.cmd_dns);
    }

    @Override
    public KUpdateFlags onResult(Context context, int resultCode, Object result) {
        if (resultCode == Activity.RESULT_OK) {
            KBrokerManager brokerManager = KBrokerManager.getInstance(context);
            NotificationBroker notificationBroker = (NotificationBroker) brokerManager.getBroker(BrokerType.NOTIFICATION);
            // Both brokers are refreshed on the same grant; any other result code is logged and
            // yields NONE.
            notificationBroker.refresh();
            MusicBroker musicBroker = (MusicBroker) brokerManager.getBroker(BrokerType.MUSIC);
            musicBroker.refreshService();
            return KUpdateFlags.NOTIFICATIONS;
        } else {
            KLog.w(TAG, "Denied notifications access: " + result);
        }
        return KUpdateFlags.NONE;
    }

    @Override
    public int getId() {
        return typeId;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return NotificationHelper.hasAccess(context);
    }

    @Override
    public boolean appliesTo(Context context, Preset preset, boolean fullCheck) {
        // Three separate single-flag tests joined by OR, so a preset needs only one of the bits
        // for the check to apply.
        return preset.getFlags().hasFlags(16384L) ||
               preset.getFlags().hasFlags(32768L) ||
               preset.getFlags().hasFlags(2097152L);
    }

    @Override
    public void resolve(Activity activity) {
        Intent i = NotificationHelper.getAccessIntent();
        // The request code is getId, which ValidationDialog.handleResult uses to route the answer
        // back to onResult.
        activity.startActivityForResult(i, getId());
    }
}
