/*
 * Packs minimum, maximum and average heart rate into a Parcelable; writeToParcel and
 * HeartRateCreator must keep the same field order, since all three are plain ints.
 */
package org.lansaza.lib.services.model

import android.os.Parcel
import android.os.Parcelable

data class FitnessHeartRate(
    val minHeartRateValue: Int,
    val maxHeartRateValue: Int,
    val avgHeartRateValue: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(minHeartRateValue)
            writeInt(maxHeartRateValue)
            writeInt(avgHeartRateValue)
        }
    }

    class HeartRateCreator : Parcelable.Creator<FitnessHeartRate> {
        override fun createFromParcel(parcel: Parcel): FitnessHeartRate = with(parcel) {
            // Arguments run left to right, so the reads map to min, max and avg in write order;
            // swapping them would mix the values without any error.
            FitnessHeartRate(readInt(), readInt(), readInt())
        }

        override fun newArray(size: Int): Array<FitnessHeartRate?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FitnessHeartRate> = HeartRateCreator()
    }
}
