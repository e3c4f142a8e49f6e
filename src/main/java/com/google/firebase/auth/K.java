/*
 * Decodes an EmailAuthCredential from a safe-parcel. Ids 1 to 4 are the strings email, password,
 * emailLink and tenantId, id 5 is the boolean forceEmailLinkSignIn, and any other id is passed to
 * h0.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class K implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int validate = SafeParcelReader.i0(in);
        String email = null;
        String password = null;
        String emailLink = null;
        String tenantId = null;
        // Stays false when field 5 is missing, as in a parcel holding only fields 1 to 4.
        boolean forceEmailLinkSignIn = false;
        while (in.dataPosition() < validate) {
            int header = SafeParcelReader.X(in);
            switch (SafeParcelReader.O(header)) {
                case 1:
                    email = SafeParcelReader.G(in, header);
                    break;
                case 2:
                    password = SafeParcelReader.G(in, header);
                    break;
                case 3:
                    emailLink = SafeParcelReader.G(in, header);
                    break;
                case 4:
                    tenantId = SafeParcelReader.G(in, header);
                    break;
                case 5:
                    forceEmailLinkSignIn = SafeParcelReader.P(in, header);
                    break;
                default:
                    SafeParcelReader.h0(in, header);
                    break;
            }
        }
        SafeParcelReader.N(in, validate);
        // Arguments follow field ids 1 to 5. Any of the four strings may still be null here if its
        // field was absent.
        return new EmailAuthCredential(email, password, emailLink, tenantId, forceEmailLinkSignIn);
    }

    @Override
    public final Object[] newArray(int size) {
        return new EmailAuthCredential[size];
    }
}
