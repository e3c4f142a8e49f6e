/*
 * Accumulated received and sent byte counts, both overall and for mobile, serialized under the
 * keys in its annotations. addTraffic adds deltas to the running totals, so repeated calls sum
 * rather than overwrite.
 */
package org.lansaza.lib.services;

import com.google.gson.annotations.SerializedName;

public class TrafficService$TrafficInfo {

    @SerializedName(a = "total_rx")
    private long mTotalRxBytes = 0;

    @SerializedName(a = "total_tx")
    private long mTotalTxBytes = 0;

    @SerializedName(a = "mobile_rx")
    private long mMobileRxBytes = 0;

    @SerializedName(a = "mobile_tx")
    private long mMobileTxBytes = 0;

    final void addTraffic(long totalRxBytes, long totalTxBytes, long mobileRxBytes, long mobileTxBytes) {
        mTotalRxBytes += totalRxBytes;
        mTotalTxBytes += totalTxBytes;
        mMobileRxBytes += mobileRxBytes;
        mMobileTxBytes += mobileTxBytes;
    }
}
