/*
 * Rebuilds BeginSignInRequest.GoogleIdTokenRequestOptions from a Parcel by reading six id-tagged
 * fields and passing them to the constructor in id order.
 */
package com.google.android.gms.auth.api.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * 用于创建 {@link BeginSignInRequest.GoogleIdTokenRequestOptions}。
 */
public final class i_2 implements Parcelable.Creator<BeginSignInRequest.GoogleIdTokenRequestOptions> {

    @Override
    public final BeginSignInRequest.GoogleIdTokenRequestOptions[] newArray(int size) {
        return new BeginSignInRequest.GoogleIdTokenRequestOptions[size];
    }

    @Override
    public final BeginSignInRequest.GoogleIdTokenRequestOptions createFromParcel(Parcel in) {
        int end = SafeParcelReader.i0(in);
        // The two booleans default to false, and the three strings and the list default to null,
        // so a field missing from the parcel reaches the constructor with that default.
        boolean supported = false;
        String serverClientId = null;
        String nonce = null;
        boolean filterByAuthorizedAccounts = false;
        String hostedDomainFilter = null;
        ArrayList<String> authorizedAccounts = null;
        while (in.dataPosition() < end) {
            int readHeader = SafeParcelReader.X(in);
            // Ids 1 and 4 are booleans read through P, ids 2, 3 and 5 are strings read through G,
            // id 6 is the account list read through I, and any other id goes to h0. A repeated id
            // keeps its last value.
            switch (SafeParcelReader.O(readHeader)) {
                case 1:
                    supported = SafeParcelReader.P(in, readHeader);
                    break;

                case 2:
                    serverClientId = SafeParcelReader.G(in, readHeader);
                    break;

                case 3:
                    nonce = SafeParcelReader.G(in, readHeader);
                    break;

                case 4:
                    filterByAuthorizedAccounts = SafeParcelReader.P(in, readHeader);
                    break;

                case 5:
                    hostedDomainFilter = SafeParcelReader.G(in, readHeader);
                    break;

                case 6:
                    authorizedAccounts = SafeParcelReader.I(in, readHeader);
                    break;

                default:
                    SafeParcelReader.h0(in, readHeader);
            }
        }
        SafeParcelReader.N(in, end);
        // The argument order matches field ids 1 to 6: supported flag, server client id, nonce,
        // account filter flag, hosted domain filter, then the account list.
        return new BeginSignInRequest.GoogleIdTokenRequestOptions(supported, serverClientId, nonce, filterByAuthorizedAccounts, hostedDomainFilter, authorizedAccounts);
    }

}
