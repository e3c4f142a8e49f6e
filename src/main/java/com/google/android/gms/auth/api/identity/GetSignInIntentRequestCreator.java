/*
 * Rebuilds GetSignInIntentRequest objects from a Parcel by reading the id-tagged fields that its
 * writeToParcel stores.
 */
package com.google.android.gms.auth.api.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * 用于创建 {@link GetSignInIntentRequest}。
 */
public final class GetSignInIntentRequestCreator implements Parcelable.Creator<GetSignInIntentRequest> {

    @Override
    public final GetSignInIntentRequest createFromParcel(Parcel in) {
        // Reads until the parcel position reaches end. Each header comes from X and its field id
        // from O; ids 1, 2 and 3 fill serverClientId, hostedDomainFilter and sessionId through G,
        // and any other id goes to h0. An absent id leaves its variable null, and a repeated id
        // keeps the value read last.
        int end = SafeParcelReader.i0(in);
        String serverClientId = null;
        String hostedDomainFilter = null;
        String sessionId = null;

        while (in.dataPosition() < end) {
            int readHeader = SafeParcelReader.X(in);
            int fieldId = SafeParcelReader.O(readHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        SafeParcelReader.h0(in, readHeader);
                    } else {
                        sessionId = SafeParcelReader.G(in, readHeader);
                    }
                } else {
                    hostedDomainFilter = SafeParcelReader.G(in, readHeader);
                }
            } else {
                serverClientId = SafeParcelReader.G(in, readHeader);
            }
        }
        SafeParcelReader.N(in, end);
        // A parcel without id 1 hands a null server client id to the constructor's u.k call.
        return new GetSignInIntentRequest(serverClientId, hostedDomainFilter, sessionId);
    }

    @Override
    public final GetSignInIntentRequest[] newArray(int size) {
        return new GetSignInIntentRequest[size];
    }
}
