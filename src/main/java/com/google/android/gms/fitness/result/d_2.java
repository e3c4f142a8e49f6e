/*
 * Rebuilds a DailyTotalResult from a Parcel, reading headers until the data position reaches end.
 * Id 1 fills the Status and id 2 fills the DataSet. Any other id is handed to h0 and dropped, and
 * either value stays null if its id never appears.
 */
package com.google.android.gms.fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.DataSet;

public final class d_2 implements Parcelable.Creator<DailyTotalResult> {
    @Override // android.os.Parcelable.Creator
    public final DailyTotalResult createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.i0(parcel);
        Status status = null;
        DataSet dataSet = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            // Here id 1 is the status, whereas in c_2 id 1 is the device list, so the two readers
            // cannot be swapped.
            if (fieldId == 1) {
                status = SafeParcelReader.C(parcel, header, Status.CREATOR);
            } else if (fieldId != 2) {
                SafeParcelReader.h0(parcel, header);
            } else {
                dataSet = SafeParcelReader.C(parcel, header, DataSet.CREATOR);
            }
        }
        SafeParcelReader.N(parcel, end);
        // The constructor takes the status first and the data set second, the same order as their
        // ids.
        return new DailyTotalResult(status, dataSet);
    }

    @Override // android.os.Parcelable.Creator
    public final DailyTotalResult[] newArray(int i) {
        return new DailyTotalResult[i];
    }
}
