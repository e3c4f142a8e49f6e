/*
 * Describes one weather provider plugin, an Android service, and the capabilities it declares.
 * Instances come from a PackageManager lookup, either by ComponentName or from a ResolveInfo, and
 * both paths fill the label and package fields and then read the service's manifest meta-data
 * through readMetadata; they can also be rebuilt from JSON using the SerializedName keys. The
 * Parcelable form carries only the package, service, forecast days, hourly hours, both rain flags
 * and the hidden flag, in a fixed order that writeToParcel and the Parcel constructor must share.
 */
package org.lansaza.lib.weather;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.Logger;
import org.lansaza.lib.serialization.JsonExtensionsKtKt;

public class WeatherPlugin implements Parcelable {
    private static final String TAG = Logger.getTag(WeatherPlugin.class);

    @SerializedName("pkg")
    private String mPkg;

    @SerializedName("service")
    private String mService;

    @SerializedName("name")
    private String mName;

    @SerializedName("forecast_days")
    private int mForecastDays;

    /**
     * JSON keys and meta-data keys differ for the same value: JSON uses "hourly_forecast_hours"
     * while readMetadata reads "forecast_hourly_hours", and the step is "hourly_forecast_step"
     * against "forecast_hourly_step".
     */
    @SerializedName("hourly_forecast_hours")
    private int mHourlyForecast;

    @SerializedName("hourly_forecast_step")
    private int mHourlyStep;

    @SerializedName("chance_of_rain")
    private boolean mHasChanceOfRain;

    @SerializedName("precipitations")
    private boolean mHasPrecipitations;

    @SerializedName("extra_info")
    private String mExtraInfo;

    @SerializedName("settings_activity")
    private String mSettingsActivity;

    /**
     * Stays false unless the meta-data or JSON sets it, so plugins are listed by default.
     */
    @SerializedName("hidden")
    private boolean mHidden = false;

    private WeatherPlugin() {
    }

    /**
     * Throws NameNotFoundException when no service matches the component; GET_META_DATA is needed,
     * otherwise info.metaData would not be filled for readMetadata.
     */
    public static WeatherPlugin fromComponent(
            @NonNull PackageManager pm,
            @NonNull ComponentName componentName) throws PackageManager.NameNotFoundException {
        ServiceInfo info = pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);

        WeatherPlugin plugin = new WeatherPlugin();
        plugin.mPkg = info.packageName;
        plugin.mService = info.name;
        plugin.mName = info.loadLabel(pm).toString();
        // Must run after mPkg is assigned, because readMetadata uses the package name to load the
        // plugin's resources for extra_info_res.
        plugin.readMetadata(pm, info.metaData);
        return plugin;
    }

    public static WeatherPlugin fromJson(@NonNull String data) {
        return JsonExtensionsKtKt.fromJson(data, WeatherPlugin.class);
    }

    /**
     * Same result as fromComponent, but reuses an already resolved ServiceInfo, so no lookup can
     * fail here.
     */
    public static WeatherPlugin fromResolveInfo(
            @NonNull PackageManager pm,
            @NonNull ResolveInfo resolveInfo) {

        WeatherPlugin plugin = new WeatherPlugin();
        plugin.mPkg = resolveInfo.serviceInfo.packageName;
        plugin.mService = resolveInfo.serviceInfo.name;
        plugin.mName = resolveInfo.loadLabel(pm).toString();
        plugin.readMetadata(pm, resolveInfo.serviceInfo.metaData);

        return plugin;
    }

    private void readMetadata(@NonNull PackageManager pm, @Nullable Bundle metadata) {
        // With no meta-data every capability keeps its field default: 0 days and hours, step 0
        // rather than the meta-data default of 1, false flags and null strings.
        if (metadata == null) {
            return;
        }
        mForecastDays = metadata.getInt("forecast_days", 0);
        mHourlyForecast = metadata.getInt("forecast_hourly_hours", 0);
        mHourlyStep = metadata.getInt("forecast_hourly_step", 1);
        mHasChanceOfRain = metadata.getBoolean("rain_chance", false);
        mHasPrecipitations = metadata.getBoolean("rain", false);
        mSettingsActivity = metadata.getString("settings_activity", "");
        mHidden = metadata.getBoolean("hidden", false);
        // A string resource id takes precedence over a literal "extra_info" string; when the id is
        // present the literal is ignored.
        if (metadata.containsKey("extra_info_res")) {
            try {
                // Resources come from the plugin's own package, so the id is resolved against that
                // package's resource table; on any failure the error is logged and mExtraInfo
                // stays null.
                Resources res = pm.getResourcesForApplication(mPkg);
                mExtraInfo = res.getString(metadata.getInt("extra_info_res"));
            } catch (Exception e) {
                Logger.error(TAG, "Unable to resolve plugin extra info", e);
            }
        } else {
            mExtraInfo = metadata.getString("extra_info", "");
        }
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getForecastDays() {
        return mForecastDays;
    }

    public int getHourlyForecastHours() {
        return mHourlyForecast;
    }

    public int getHourlyStep() {
        return mHourlyStep;
    }

    /**
     * Short form of the component, for example "com.example/.WeatherService" when the service
     * class sits in the package.
     */
    public String getComponentShortName() {
        return getComponent().flattenToShortString();
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPkg;
    }

    public String getServiceName() {
        return mService;
    }

    @NonNull
    public ComponentName getComponent() {
        // Joins package and service as "pkg/service"; ServiceInfo.name is fully qualified, so the
        // string parses into a complete ComponentName.
        return ComponentName.unflattenFromString(mPkg + "/" + mService);
    }

    @Nullable
    public ComponentName getSettingsComponent() {
        // A null or empty settings activity yields null; otherwise the activity is resolved inside
        // the plugin's own package.
        if (!StringUtils.isEmpty(mSettingsActivity)) {
            return ComponentName.unflattenFromString(mPkg + "/" + mSettingsActivity);
        }
        return null;
    }

    public boolean hasChanceOfRain() {
        return mHasChanceOfRain;
    }

    public boolean hasPrecipitations() {
        return mHasPrecipitations;
    }

    public boolean isHidden() {
        return mHidden;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract with the Parcel constructor; adding or moving a field here
        // requires the same change there.
        dest.writeString(this.mPkg);
        dest.writeString(this.mService);
        dest.writeInt(this.mForecastDays);
        dest.writeByte((byte) (this.mHasChanceOfRain ? 1 : 0));
        dest.writeByte((byte) (this.mHasPrecipitations ? 1 : 0));
        dest.writeInt(this.mHourlyForecast);
        dest.writeByte((byte) (this.mHidden ? 1 : 0));
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; mHidden is set to false
     * first so a parcel ending before the flag still yields a visible plugin.
     */
    protected WeatherPlugin(Parcel in) {
        this.mHidden = false;
        this.mPkg = in.readString();
        this.mService = in.readString();
        this.mForecastDays = in.readInt();
        this.mHasChanceOfRain = in.readByte() != 0;
        this.mHasPrecipitations = in.readByte() != 0;
        this.mHourlyForecast = in.readInt();
        // Older parcels may not carry the hidden flag
        if (in.dataAvail() > 0) {
            this.mHidden = in.readByte() != 0;
        }
    }

    /**
     * Required by Parcelable; it delegates to the Parcel constructor so the read order lives in
     * one place.
     */
    public static final Parcelable.Creator<WeatherPlugin> CREATOR = new Parcelable.Creator<WeatherPlugin>() {
        @Override
        public WeatherPlugin createFromParcel(Parcel source) {
            return new WeatherPlugin(source);
        }

        @Override
        public WeatherPlugin[] newArray(int size) {
            return new WeatherPlugin[size];
        }
    };
}
