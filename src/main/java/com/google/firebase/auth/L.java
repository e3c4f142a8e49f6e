/*
 * Reads a FacebookAuthCredential from a safe-parcel whose only known field, id 1, is the access
 * token string. Every other id is skipped with h0.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class L implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int validate = SafeParcelReader.i0(in);
        String accessToken = null;
        while (in.dataPosition() < validate) {
            int header = SafeParcelReader.X(in);
            switch (SafeParcelReader.O(header)) {
                case 1:
                    accessToken = SafeParcelReader.G(in, header);
                    break;
                default:
                    SafeParcelReader.h0(in, header);
                    break;
            }
        }
        SafeParcelReader.N(in, validate);
        // If field 1 was absent, accessToken is still null when passed to the constructor.
        return new FacebookAuthCredential(accessToken);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FacebookAuthCredential[size];
    }
}
