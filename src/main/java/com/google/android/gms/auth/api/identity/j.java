/*
 * Rebuilds BeginSignInRequest.PasswordRequestOptions from a Parcel, where the only field is a
 * boolean under id 1.
 */
package com.google.android.gms.auth.api.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * 用于创建 {@link BeginSignInRequest.PasswordRequestOptions}。
 */
public final class j implements Parcelable.Creator<BeginSignInRequest.PasswordRequestOptions> {

    @Override
    public final BeginSignInRequest.PasswordRequestOptions createFromParcel(Parcel in) {
        int end = SafeParcelReader.i0(in);
        boolean supported = false;
        while (in.dataPosition() < end) {
            int readHeader = SafeParcelReader.X(in);
            // Headers with any other id go to h0. Without id 1, supported stays false and the
            // options are built with false.
            if (SafeParcelReader.O(readHeader) != 1) {
                SafeParcelReader.h0(in, readHeader);
            } else {
                supported = SafeParcelReader.P(in, readHeader);
            }
        }
        SafeParcelReader.N(in, end);
        return new BeginSignInRequest.PasswordRequestOptions(supported);
    }

    @Override
    public final BeginSignInRequest.PasswordRequestOptions[] newArray(int size) {
        return new BeginSignInRequest.PasswordRequestOptions[size];
    }
}
