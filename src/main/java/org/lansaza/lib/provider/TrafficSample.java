/*
 * Holds four counters, total and mobile, received and sent; Gson serializes them under snake_case
 * names, and each starts at zero.
 */
package org.lansaza.lib.provider;

import com.google.gson.annotations.SerializedName;

public class TrafficSample {

    @SerializedName("total_rx")
    private long totalRx = 0;
    @SerializedName("total_tx")
    private long totalTx = 0;
    @SerializedName("mobile_rx")
    private long mobileRx = 0;
    @SerializedName("mobile_tx")
    private long mobileTx = 0;

}
