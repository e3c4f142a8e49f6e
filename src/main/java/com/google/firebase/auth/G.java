/*
 * Rebuilds a UserProfileChangeRequest from a safe-parcel by reading field headers until the end
 * position returned by i0. It keeps fields 2 to 5, and any other id, including 1, goes to h0. A
 * field absent from the parcel keeps its default of null or false.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class G implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int validate = SafeParcelReader.i0(in);
        String displayName = null;
        String fieldThree = null;
        boolean deleteAttribute = false;
        boolean deleteAttribute2 = false;
        // Each pass reads one header with X, and the switch on O(header) picks the field by its
        // id.
        while (in.dataPosition() < validate) {
            int header = SafeParcelReader.X(in);
            switch (SafeParcelReader.O(header)) {
                case 2:
                    displayName = SafeParcelReader.G(in, header);
                    break;
                case 3:
                    fieldThree = SafeParcelReader.G(in, header);
                    break;
                case 4:
                    deleteAttribute = SafeParcelReader.P(in, header);
                    break;
                case 5:
                    deleteAttribute2 = SafeParcelReader.P(in, header);
                    break;
                default:
                    SafeParcelReader.h0(in, header);
                    break;
            }
        }
        // N is called with the same end position once the loop stops, before the object is built.
        SafeParcelReader.N(in, validate);
        // Arguments follow field ids 2, 3, 4, 5. Swapping the two strings or the two booleans
        // would still compile but mix up values.
        return new UserProfileChangeRequest(displayName, fieldThree, deleteAttribute, deleteAttribute2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UserProfileChangeRequest[size];
    }
}
