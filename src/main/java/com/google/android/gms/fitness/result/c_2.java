/*
 * Rebuilds a BleDevicesResult from a Parcel by reading field headers until the data position
 * reaches end. Id 1 is read as a list of BleDevice and id 2 as a Status. Any other id goes to h0
 * and is not stored, and a field whose id never appears reaches the constructor as null.
 */
package com.google.android.gms.fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.BleDevice;

import java.util.ArrayList;

public final class c_2 implements Parcelable.Creator<BleDevicesResult> {
    @Override // android.os.Parcelable.Creator
    public final BleDevicesResult createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.i0(parcel);
        ArrayList arrayList = null;
        Status status = null;
        // Fields may arrive in any order, since only each header's id decides which variable is
        // filled; a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            if (fieldId == 1) {
                arrayList = SafeParcelReader.L(parcel, header, BleDevice.CREATOR);
            } else if (fieldId != 2) {
                SafeParcelReader.h0(parcel, header);
            } else {
                status = SafeParcelReader.C(parcel, header, Status.CREATOR);
            }
        }
        SafeParcelReader.N(parcel, end);
        return new BleDevicesResult(arrayList, status);
    }

    @Override // android.os.Parcelable.Creator
    public final BleDevicesResult[] newArray(int i) {
        // Allocates an array of length i whose entries all start as null.
        return new BleDevicesResult[i];
    }
}
