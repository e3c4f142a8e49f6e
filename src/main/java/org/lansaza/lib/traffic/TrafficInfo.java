package org.lansaza.lib.traffic;

import com.google.gson.annotations.SerializedName;

/**
 * Bytes received and sent, in total and over mobile, for one day of {@link TrafficHistory} or a
 * sum of days.
 */
public class TrafficInfo {

    @SerializedName(value = "total_rx")
    private long mTotalRxBytes = 0;
    @SerializedName(value = "total_tx")
    private long mTotalTxBytes = 0;
    @SerializedName(value = "mobile_rx")
    private long mMobileRxBytes = 0;
    @SerializedName(value = "mobile_tx")
    private long mMobileTxBytes = 0;

    /**
     * Add increments of all traffic
     */
    final void addTotalBytes(long rxTotal, long txTotal) {
        mTotalRxBytes += rxTotal;
        mTotalTxBytes += txTotal;
    }

    /**
     * Add increments of mobile traffic
     */
    final void addMobileBytes(long rxMobile, long txMobile) {
        mMobileRxBytes += rxMobile;
        mMobileTxBytes += txMobile;
    }

    /**
     * Add info
     *
     * @param otherInfo   the info to be added
     */
    final void add(TrafficInfo otherInfo) {
        mTotalRxBytes += otherInfo.mTotalRxBytes;
        mTotalTxBytes += otherInfo.mTotalTxBytes;
        mMobileRxBytes += otherInfo.mMobileRxBytes;
        mMobileTxBytes += otherInfo.mMobileTxBytes;
    }

    /**
     * @return total bytes received
     */
    public long getTotalRx() {
        return mTotalRxBytes;
    }

    /**
     * @return total bytes transmitted
     */
    public long getTotalTx() {
        return mTotalTxBytes;
    }

    /**
     * @return received bytes using mobile
     */
    public long getMobileRx() {
        return mMobileRxBytes;
    }

    /**
     * @return transmitted bytes using mobile
     */
    public long getMobileTx() {
        return mMobileTxBytes;
    }
}
