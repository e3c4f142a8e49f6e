/*
 * Setting for one of several numbered locations. The stored key is the given key with the position
 * appended, and the default name comes from LocationOption for that position. Tapping opens a
 * location picker. A picked id is stored; clearing stores an empty value only once location
 * permission is held, and asks for the permission otherwise. Every stored change invalidates the
 * location broker's cache.
 */
package org.lansaza.lib.settings.preference;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.lansaza.lib.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.editor.dialogs.LocationPickerDialog;
import org.lansaza.lib.location.LocationOption;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.Dialogs;

public class LocationSettingItem extends SettingItem {
    private final int position;

    private boolean allowAutomatic = true;

    /**
     * Passed to the picker's setTimezoneVisible.
     */
    private boolean allowCurrent = true;

    public LocationSettingItem(String key, int position) {
        // For example, key "location" with position 2 reads and writes "location2".
        super(key + Integer.toString(position));
        this.position = position;
    }

    @Override
    protected String getDefaultValue(Context context) {
        return LocationOption.getDefaultLocationName(context, position);
    }

    public LocationSettingItem setAllowAutomatic(boolean allow) {
        allowAutomatic = allow;
        return this;
    }

    public LocationSettingItem setAllowCurrent(boolean allow) {
        allowCurrent = allow;
        return this;
    }

    @Override
    protected String formatValue(Context ctx, String value) {
        String text = "";
        // Empty means automatic, as does a value LocationOption cannot parse or one marked as GPS.
        if (TextUtils.isEmpty(value)) {
            text = ctx.getString(R.string.settings_location_automatic);
        } else {
            LocationOption option = LocationOption.fromPreference(value);
            if(option == null || option.isGps()) {
                text = ctx.getString(R.string.settings_location_automatic);
            } else {
                text = option.toString();
            }
        }
        return text;
    }

    @Override
    public boolean performAction(Context context) {
        // Fetched once before the dialog opens, so both callbacks invalidate the same broker
        // instance.
        final LocationBroker broker = (LocationBroker) KBrokerManager.getInstance(context)
                .getBroker(BrokerType.LOCATION);
        new LocationPickerDialog.Builder(context)
                .setTimezoneVisible(allowCurrent)
                .setAutomatic(allowAutomatic)
                .setListener(new LocationPickerDialog.OnLocationSelection() {
                    @Override
                    public void onLocationSelected(String id) {
                        setValue(context, id);
                        broker.invalidateCache();
                    }

                    @Override
                    public void onCleared() {
                        if (!Permission.locationPermission.hasAllPermissions(context)) {
                            // The context must be an Activity here because it is cast directly.
                            // Nothing is stored, so the user has to clear again after granting.
                            Dialogs.requestPermission((Activity) context, Permission.locationPermission);
                        } else {
                            // The empty string is the automatic state that formatValue shows with
                            // the automatic label.
                            setValue(context, "");
                            broker.invalidateCache();
                        }
                    }
                })
                .build()
                .show();
        return true;
    }
}
