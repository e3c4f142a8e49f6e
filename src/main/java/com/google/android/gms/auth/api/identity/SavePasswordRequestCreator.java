/*
 * Rebuilds SavePasswordRequest objects from a Parcel written by its writeToParcel.
 */
package com.google.android.gms.auth.api.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * 用于创建 {@link SavePasswordRequest}。
 */
public final class SavePasswordRequestCreator implements Parcelable.Creator<SavePasswordRequest> {

    @Override
    public final SavePasswordRequest createFromParcel(Parcel in) {
        int end = SafeParcelReader.i0(in);
        SignInPassword signInPassword = null;
        String sessionId = null;
        // Loops until the position reaches end. Id 1 decodes a nested SignInPassword through C
        // with that class's CREATOR, id 2 reads the session id through G, and any other id goes to
        // h0. Fields that are never read stay null.
        while (in.dataPosition() < end) {
            int readHeader = SafeParcelReader.X(in);
            int fieldId = SafeParcelReader.O(readHeader);
            if (fieldId == 1) {
                signInPassword = SafeParcelReader.C(in, readHeader, SignInPassword.CREATOR);
            } else if (fieldId != 2) {
                SafeParcelReader.h0(in, readHeader);
            } else {
                sessionId = SafeParcelReader.G(in, readHeader);
            }
        }
        SafeParcelReader.N(in, end);
        return new SavePasswordRequest(signInPassword, sessionId);
    }

    @Override
    public final SavePasswordRequest[] newArray(int size) {
        return new SavePasswordRequest[size];
    }
}
