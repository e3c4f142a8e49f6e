/*
 * Creator for PhoneAuthProvider.ForceResendingToken, which has no parceled fields. Every header
 * found is passed to h0 before N is called.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class I implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int validate = SafeParcelReader.i0(in);
        while (in.dataPosition() < validate) {
            int header = SafeParcelReader.X(in);
            switch (SafeParcelReader.O(header)) {
                default:
                    SafeParcelReader.h0(in, header);
                    break;
            }
        }
        SafeParcelReader.N(in, validate);
        // Whatever the parcel held, the result is a new token from the no-argument constructor.
        return new PhoneAuthProvider.ForceResendingToken();
    }

    @Override
    public final Object[] newArray(int size) {
        return new PhoneAuthProvider.ForceResendingToken[size];
    }
}
