package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Credential class for email authentication.
 */
@SafeParcelable.Class(creator = "EmailAuthCredentialCreator")
public class EmailAuthCredential extends AuthCredential {

    @Override
    public @NonNull
    String e2() {
        // The constructor guarantees that the password or the link is set. When both are set, this
        // returns "password".
        if (!TextUtils.isEmpty(b)) {
            return "password";
        }

        return "emailLink";
    }

    @Override
    public @NonNull
    String d2() {
        // Returns "password" for both password and email-link credentials.
        return "password";
    }

    @Override
    public final @RecentlyNonNull
    AuthCredential k2() {
        // Copies all five fields, so the cached state and the linking flag carry over to the copy.
        return new EmailAuthCredential(a_4, b, c, d, h);
    }

    /**
     * Email of the user.
     */
    @SafeParcelable.Field(id = 1, getter = "getEmail")
    private String a_4;

    /**
     * Password of the user.
     */
    @SafeParcelable.Field(id = 2, getter = "getPassword")
    private @Nullable
    String b;

    /**
     * Sign-in link; used when no password is set.
     */
    @SafeParcelable.Field(id = 3, getter = "getSignInLink")
    private final @Nullable
    String c;

    /**
     * Cached state, taken from the user in {@link #k3(FirebaseUser)}.
     */
    @SafeParcelable.Field(id = 4, getter = "getCachedState")
    private @Nullable
    String d;

    /**
     * Whether this credential is used for linking.
     */
    @SafeParcelable.Field(id = 5, getter = "isForLinking")
    private boolean h;

    @SafeParcelable.Constructor
    EmailAuthCredential(
            @SafeParcelable.Param(id = 1) String email,
            @SafeParcelable.Param(id = 2) @Nullable String password,
            @SafeParcelable.Param(id = 3) @Nullable String signInLink,
            @SafeParcelable.Param(id = 4) @Nullable String cachedState,
            @SafeParcelable.Param(id = 5) boolean forLinking) {
        // Throws on a null or empty email.
        this.a_4 = Preconditions.checkNotEmpty(email);
        // At least one of password or link must be non-empty; having both is allowed. Parcels go
        // through this check too.
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(signInLink)) {
            throw new IllegalArgumentException("Cannot create an EmailAuthCredential without a password or emailLink.");
        }

        this.b = password;
        this.c = signInLink;
        this.d = cachedState;
        this.h = forLinking;
    }

    /**
     * Checks whether the given link parses to an action code link of operation type 4.
     *
     * @return <code>true</code> if it does or <code>false</code> if not.
     */
    public static boolean w3(@RecentlyNonNull String link) {
        // Null and empty links return false without being parsed.
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        e_2 emailActionCodeLink = e_2.f(link);
        // The parse may return null, and a link that fails to parse counts as false.
        return emailActionCodeLink != null && emailActionCodeLink.e() == 4;
    }

    /**
     * Takes the cached state from the user, marks this credential for linking and returns it.
     *
     * @param firebaseUser Current instance of the user.
     * @return This credential instance.
     */
    public final @RecentlyNonNull
    EmailAuthCredential k3(@RecentlyNonNull FirebaseUser firebaseUser) {
        // Changes this instance in place rather than a copy, overwriting any earlier cached state.
        d = firebaseUser.B5();
        h = true;
        return this;
    }

    /**
     * Returns whether or not this credential has a sign-in link.
     *
     * @return <code>true</code> if this credential has a sign-in link or <code>false</code> if not.
     */
    public final boolean o3() {
        return !TextUtils.isEmpty(c);
    }

    /**
     * Ids must match the constructor params. Null strings are left out and read back as null.
     */
    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int mark = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, a_4, false);
        SafeParcelWriter.writeString(out, 2, b, false);
        SafeParcelWriter.writeString(out, 3, c, false);
        SafeParcelWriter.writeString(out, 4, d, false);
        SafeParcelWriter.writeBoolean(out, 5, h);
        SafeParcelWriter.finishObjectHeader(out, mark);
    }

    public final @RecentlyNullable
    String getPassword() {
        return b;
    }

    public final @RecentlyNullable
    String getSignInLink() {
        return c;
    }

    public final @RecentlyNullable
    String getCachedState() {
        return d;
    }

    public final boolean isForLinking() {
        return h;
    }

    public final @RecentlyNonNull
    String getEmail() {
        return a_4;
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<EmailAuthCredential> CREATOR = new EmailAuthCredentialCreator();
}
