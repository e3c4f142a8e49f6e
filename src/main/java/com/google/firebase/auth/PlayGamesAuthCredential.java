/*
 * Wraps a single non-empty server auth code as a credential for the provider id returned by d2. r2
 * turns an instance into a zzxv, k2 copies it, and writeToParcel stores the code under id 1 for
 * CREATOR to read back.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.zzxv;

@SafeParcelable.Class(creator = "PlayGamesAuthCredentialCreator")
public class PlayGamesAuthCredential extends AuthCredential {

    /**
     * Rebuilds an instance by reading field id 1 and calling the annotated constructor.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<PlayGamesAuthCredential> CREATOR =
            new PlayGamesAuthCredentialCreator();

    @SafeParcelable.Field(id = 1, getter = "getServerAuthCode")
    private final String serverAuthCode;

    @SafeParcelable.Constructor
    PlayGamesAuthCredential(@NonNull @SafeParcelable.Param(id = 1) String serverAuthCode) {
        // checkNotEmpty throws for a null or empty code, so every instance holds a non-empty one.
        this.serverAuthCode = Preconditions.checkNotEmpty(serverAuthCode);
    }

    /**
     * Builds a {@link zzxv} from the provider and server auth code of the given credential.
     *
     * @param authCredential The instance of {@link PlayGamesAuthCredential}.
     * @param perAppId An optional ID passed along with the credential.
     * @return A {@link zzxv} instance for the Play Games credential.
     */
    public static zzxv r2(
            @NonNull PlayGamesAuthCredential authCredential, @Nullable String perAppId) {
        // Throws on a null credential before any field is read.
        Preconditions.checkNotNull(authCredential);
        // The code goes in the sixth slot, perAppId in the seventh and the provider id from d2 in
        // the third; every other slot is null.
        return new zzxv(
                null,
                null,
                authCredential.d2(),
                null,
                null,
                authCredential.serverAuthCode,
                perAppId,
                null,
                null);
    }

    @RecentlyNonNull
    @Override
    public final AuthCredential k2() {
        // Copies through the constructor, which checks the code again.
        return new PlayGamesAuthCredential(serverAuthCode);
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, serverAuthCode, false);
        SafeParcelWriter.finishObjectHeader(out, headerStart);
    }

    @NonNull
    @Override
    public String d2() {
        return "playgames.google.com";
    }

    @NonNull
    @Override
    public String e2() {
        return "playgames.google.com";
    }
}
