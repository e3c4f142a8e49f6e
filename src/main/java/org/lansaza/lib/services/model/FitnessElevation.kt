/*
 * Carries an elevation in meters and a floor count as a Parcelable. Only those two values are
 * parcelled, and elevationConverted is derived from the meters whenever an instance is built,
 * including one restored by ElevationCreator.
 */
package org.lansaza.lib.services.model

import android.os.Parcel
import android.os.Parcelable
import org.lansaza.lib.utils.UnitHelper

data class FitnessElevation(
    val elevationMetersValue: Float,
    val floorsValue: Int
) : Parcelable {

    // Elevation converted once through UnitHelper at construction
    val elevationConverted: Float = UnitHelper.metersToFeet(elevationMetersValue.toDouble()).toFloat()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // elevationConverted is not written; the constructor computes it again after reading. This
        // order must match the readFloat then readInt in ElevationCreator.
        with(dest) {
            writeFloat(elevationMetersValue)
            writeInt(floorsValue)
        }
    }

    class ElevationCreator : Parcelable.Creator<FitnessElevation> {
        override fun createFromParcel(parcel: Parcel): FitnessElevation = with(parcel) {
            FitnessElevation(readFloat(), readInt())
        }

        override fun newArray(size: Int): Array<FitnessElevation?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FitnessElevation> = ElevationCreator()
    }
}
