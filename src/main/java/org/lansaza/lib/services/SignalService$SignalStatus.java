/*
 * Holds the latest wifi and phone signal readings as a plain object, each field written to JSON
 * under the key in its annotation. Getters are public, while setters are protected, so only this
 * package or subclasses change the values.
 */
package org.lansaza.lib.services;

import android.net.wifi.WifiManager;

import com.google.gson.annotations.SerializedName;

public class SignalService$SignalStatus {

    @SerializedName(a = "wifi_rssi")
    private int mWifiRssi = 6;

    @SerializedName(a = "wifi_level")
    private int mWifiLevel = 4;

    @SerializedName(a = "phone_level")
    private int mPhoneLevel = 3;

    @SerializedName(a = "phone_asu_level")
    private int mPhoneAsuLevel = 9;

    @SerializedName(a = "phone_dbm")
    private int mPhoneDbm = 5;

    public int getWifiRssi() {
        return mWifiRssi;
    }

    /**
     * Setting the RSSI also recomputes the wifi level. calculateSignalLevel spreads it over 10
     * buckets, so the level lands in 0..9; for example, -200 gives 0.
     */
    protected void setWifiRssi(int wifiRssi) {
        this.mWifiRssi = wifiRssi;
        mWifiLevel = WifiManager.calculateSignalLevel(mWifiRssi, 10);
    }

    public int getWifiLevel() {
        return mWifiLevel;
    }

    public int getPhoneLevel() {
        return mPhoneLevel;
    }

    protected void setPhoneLevel(int phoneLevel) {
        this.mPhoneLevel = phoneLevel;
    }

    public int getPhoneAsuLevel() {
        return mPhoneAsuLevel;
    }

    protected void setPhoneAsuLevel(int phoneAsuLevel) {
        this.mPhoneAsuLevel = phoneAsuLevel;
    }

    public int getPhoneDbm() {
        return mPhoneDbm;
    }

    protected void setPhoneDbm(int phoneDbm) {
        this.mPhoneDbm = phoneDbm;
    }
}
