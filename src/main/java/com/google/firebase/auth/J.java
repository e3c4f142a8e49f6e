/*
 * Rebuilds a zze from a safe-parcel with seven fields. Ids 1 to 3 and 5 to 7 are strings read with
 * G, and id 4 is a nested zzxv read with C using zzxv.CREATOR. Any other id goes to h0, and absent
 * fields stay null.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzxv;

public final class J implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int validate = SafeParcelReader.i0(in);
        String fieldOne = null;
        String fieldTwo = null;
        String fieldThree = null;
        zzxv fieldFour = null;
        String fieldFive = null;
        String fieldSix = null;
        String fieldSeven = null;
        while (in.dataPosition() < validate) {
            int header = SafeParcelReader.X(in);
            switch (SafeParcelReader.O(header)) {
                case 1:
                    fieldOne = SafeParcelReader.G(in, header);
                    break;
                case 2:
                    fieldTwo = SafeParcelReader.G(in, header);
                    break;
                case 3:
                    fieldThree = SafeParcelReader.G(in, header);
                    break;
                case 4:
                    // The nested value is decoded by zzxv's own creator, so that class decides its
                    // internal layout.
                    fieldFour = SafeParcelReader.C(in, header, zzxv.CREATOR);
                    break;
                case 5:
                    fieldFive = SafeParcelReader.G(in, header);
                    break;
                case 6:
                    fieldSix = SafeParcelReader.G(in, header);
                    break;
                case 7:
                    fieldSeven = SafeParcelReader.G(in, header);
                    break;
                default:
                    SafeParcelReader.h0(in, header);
                    break;
            }
        }
        SafeParcelReader.N(in, validate);
        // Arguments follow field ids 1 to 7, so the zzxv sits fourth, among six strings whose
        // order must not be shuffled.
        return new zze(fieldOne, fieldTwo, fieldThree, fieldFour, fieldFive, fieldSix, fieldSeven);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zze[size];
    }
}
