/*
 * Holds active and total calories as a Parcelable, writing both floats in order and rebuilding
 * them through CREATOR in that same order.
 */
package org.lansaza.lib.services.model

import android.os.Parcel
import android.os.Parcelable

data class FitnessCalories(
    val activeCaloriesValue: Float,
    val totalCaloriesValue: Float
) : Parcelable {
    // Calories not spent on activity: total minus active
    val inactiveCalories: Float get() = totalCaloriesValue - activeCaloriesValue

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the two constructor values are written; inactiveCalories, for example 2000 total
        // minus 500 active giving 1500, is computed again after reading.
        with(dest) {
            writeFloat(activeCaloriesValue)
            writeFloat(totalCaloriesValue)
        }
    }

    class CaloriesCreator : Parcelable.Creator<FitnessCalories> {
        override fun createFromParcel(parcel: Parcel): FitnessCalories = with(parcel) {
            // Arguments are evaluated left to right, so the first float read becomes
            // activeCaloriesValue.
            FitnessCalories(readFloat(), readFloat())
        }

        override fun newArray(size: Int): Array<FitnessCalories?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FitnessCalories> = CaloriesCreator()
    }
}
