/*
 * Wraps a sleep duration in seconds as a Parcelable holding a single long, written by
 * writeToParcel and read back by SleepCreator.
 */
package org.lansaza.lib.services.model

import android.os.Parcel
import android.os.Parcelable

data class FitnessSleep(val durationSecondsValue: Long) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(durationSecondsValue)
        }
    }

    class SleepCreator : Parcelable.Creator<FitnessSleep> {
        override fun createFromParcel(parcel: Parcel): FitnessSleep = with(parcel) {
            // Reads back the one long written above, unchanged, whatever its sign.
            FitnessSleep(readLong())
        }

        override fun newArray(size: Int): Array<FitnessSleep?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FitnessSleep> = SleepCreator()
    }
}
