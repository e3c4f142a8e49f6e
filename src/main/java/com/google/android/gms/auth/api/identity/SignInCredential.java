/*
 * Holds one sign-in credential: a required id plus an optional display name, given name, family
 * name, profile picture Uri, password and Google ID token. The class is final, and all seven
 * fields are final and set once in the public constructor, so an instance does not change after
 * creation. writeToParcel stores the fields under ids 1 to 7 in declaration order. equals needs
 * s.b to accept every one of the seven field pairs.
 */
package com.google.android.gms.auth.api.identity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.H;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.u;

/**
 * 登录凭据。
 */
@SafeParcelable.a(creator = "SignInCredentialCreator")
public final class SignInCredential extends AbstractSafeParcelable {

    /**
     * SignInCredentialCreator decodes instances and has to map ids 1 to 7 back to the constructor
     * parameters in the same order.
     */
    public static final Parcelable.Creator<SignInCredential> CREATOR = new SignInCredentialCreator();

    /**
     * 凭据标识，不能为空。
     */
    @SafeParcelable.c_2(id = 1, getter = "getId")
    private final String id;

    @H
    @SafeParcelable.c_2(id = 2, getter = "getDisplayName")
    private final String displayName;

    @H
    @SafeParcelable.c_2(id = 3, getter = "getGivenName")
    private final String givenName;

    @H
    @SafeParcelable.c_2(id = 4, getter = "getFamilyName")
    private final String familyName;

    @H
    @SafeParcelable.c_2(id = 5, getter = "getProfilePictureUri")
    private final Uri profilePictureUri;

    @H
    @SafeParcelable.c_2(id = 6, getter = "getPassword")
    private final String password;

    @H
    @SafeParcelable.c_2(id = 7, getter = "getGoogleIdToken")
    private final String googleIdToken;

    @SafeParcelable.b
    public SignInCredential(@SafeParcelable.e_2(id = 1) String id,
                            @SafeParcelable.e_2(id = 2) @H String displayName,
                            @SafeParcelable.e_2(id = 3) @H String givenName,
                            @SafeParcelable.e_2(id = 4) @H String familyName,
                            @SafeParcelable.e_2(id = 5) @H Uri profilePictureUri,
                            @SafeParcelable.e_2(id = 6) @H String password,
                            @SafeParcelable.e_2(id = 7) @H String googleIdToken) {
        // Only id goes through u.g; the six other values are stored as given and may be null, as
        // their annotations mark.
        this.id = u.g(id);
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.profilePictureUri = profilePictureUri;
        this.password = password;
        this.googleIdToken = googleIdToken;
    }

    @H
    public final String getPassword() {
        return password;
    }

    @H
    public final Uri getProfilePictureUri() {
        return profilePictureUri;
    }

    @H
    public final String getDisplayName() {
        return displayName;
    }

    @H
    public final String getFamilyName() {
        return familyName;
    }

    @H
    public final String getGivenName() {
        return givenName;
    }

    @Override
    public final boolean equals(@H Object o) {
        if (!(o instanceof SignInCredential)) {
            return false;
        }
        SignInCredential that = (SignInCredential) o;
        // Includes password and googleIdToken, so two credentials with the same id and names still
        // differ if either of these differs.
        return s.b(this.id, that.id) && s.b(this.displayName, that.displayName) && s.b(this.givenName, that.givenName) && s.b(this.familyName, that.familyName) && s.b(this.profilePictureUri, that.profilePictureUri) && s.b(this.password, that.password) && s.b(this.googleIdToken, that.googleIdToken);
    }

    @Override
    public final int hashCode() {
        // Takes the same seven fields as equals, in the same order.
        return s.c(this.id, this.displayName, this.givenName, this.familyName, this.profilePictureUri, this.password, this.googleIdToken);
    }

    @H
    public final String getGoogleIdToken() {
        return googleIdToken;
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 1, getId(), false);
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 2, getDisplayName(), false);
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 3, getGivenName(), false);
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 4, getFamilyName(), false);
        // The Uri is the only Parcelable field, so it is the only one written with S and the
        // caller's flags; every string goes through Y.
        com.google.android.gms.common.internal.safeparcel.a.S(parcel, 5, getProfilePictureUri(), flags, false);
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 6, getPassword(), false);
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 7, getGoogleIdToken(), false);
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, start);
    }
}
