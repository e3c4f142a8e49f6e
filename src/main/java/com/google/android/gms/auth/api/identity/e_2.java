/*
 * Rebuilds BeginSignInResult objects from a Parcel, where the only field read is a PendingIntent
 * under id 1.
 */
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * 用于创建 {@link BeginSignInResult}。
 */
public final class e_2 implements Parcelable.Creator<BeginSignInResult> {

    @Override
    public final BeginSignInResult createFromParcel(Parcel in) {
        int end = SafeParcelReader.i0(in);
        PendingIntent pendingIntent = null;
        while (in.dataPosition() < end) {
            int readHeader = SafeParcelReader.X(in);
            // Any header whose id is not 1 goes to h0. If id 1 never appears, a null intent is
            // passed to the BeginSignInResult constructor.
            if (SafeParcelReader.O(readHeader) != 1) {
                SafeParcelReader.h0(in, readHeader);
            } else {
                pendingIntent = SafeParcelReader.C(in, readHeader, PendingIntent.CREATOR);
            }
        }
        SafeParcelReader.N(in, end);
        return new BeginSignInResult(pendingIntent);
    }

    @Override
    public final BeginSignInResult[] newArray(int size) {
        return new BeginSignInResult[size];
    }
}
