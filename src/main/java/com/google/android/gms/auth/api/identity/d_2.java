/*
 * Rebuilds BeginSignInRequest objects from a Parcel by reading id-tagged fields.
 */
package com.google.android.gms.auth.api.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * 用于创建 {@link BeginSignInRequest}。
 */
public final class d_2 implements Parcelable.Creator<BeginSignInRequest> {

    @Override
    public final BeginSignInRequest createFromParcel(Parcel in) {
        int end = SafeParcelReader.i0(in);
        BeginSignInRequest.PasswordRequestOptions passwordRequestOptions = null;
        BeginSignInRequest.GoogleIdTokenRequestOptions googleIdOptions = null;
        String sessionId = null;
        // Stays false when the parcel has no id 4, just as the two option objects and sessionId
        // stay null when their ids are missing.
        boolean autoSelectEnabled = false;
        // Loops until the position reaches end and dispatches on the id that O takes from each
        // header. Ids 1 and 2 decode nested option objects through C with their own CREATORs, id 3
        // reads the session id through G, id 4 reads the auto-select flag through P, and any other
        // id goes to h0.
        while (in.dataPosition() < end) {
            int readHeader = SafeParcelReader.X(in);
            switch (SafeParcelReader.O(readHeader)) {
                case 1:
                    passwordRequestOptions = SafeParcelReader.C(in, readHeader, BeginSignInRequest.PasswordRequestOptions.CREATOR);
                    break;

                case 2:
                    googleIdOptions = SafeParcelReader.C(in, readHeader, BeginSignInRequest.GoogleIdTokenRequestOptions.CREATOR);
                    break;

                case 3:
                    sessionId = SafeParcelReader.G(in, readHeader);
                    break;

                case 4:
                    autoSelectEnabled = SafeParcelReader.P(in, readHeader);
                    break;

                default:
                    SafeParcelReader.h0(in, readHeader);
            }
        }
        SafeParcelReader.N(in, end);
        // The arguments follow field ids 1 to 4 in order.
        return new BeginSignInRequest(passwordRequestOptions, googleIdOptions, sessionId, autoSelectEnabled);
    }

    @Override
    public final BeginSignInRequest[] newArray(int size) {
        return new BeginSignInRequest[size];
    }
}
