/*
 * Describes read-calendar access for the AppPermission flow: one manifest permission, an icon and
 * strings, a request code, and a preset feature check. On grant it enables the calendar broker,
 * but only after confirming the grant.
 */
package org.lansaza.lib.permission;

import static android.Manifest.permission.READ_CALENDAR;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.CalendarBroker;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import resources.R;

public class CalendarPermission extends AppPermission {

    /**
     * Shared by all instances and assigned once at class initialization from RequestCodes.next.
     */
    private final static int requestCode = RequestCodes.next();

    @Override
    public @NonNull String[] getPermissions() {
        return new String[] { READ_CALENDAR };
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_calendar;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_calendar;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_calendar_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_calendar);
    }

    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        // The grant is re-checked with isGranted before the broker, cast to CalendarBroker, is
        // enabled. TICK_HOUR is returned either way.
        if (isGranted(context)) {
            ((CalendarBroker) BrokerManager.getInstance(context).getBroker(BrokerType.CALENDAR)).setEnabled(true);
        }
        return ContentFlags.TICK_HOUR;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // Relevant only when the preset's feature flags contain 128.
        return preset.getFeatureFlags().hasFeature(128);
    }

}
