/*
 * Holds the values behind a phone sign-in credential and accepts them only in one of four
 * combinations, which the constructor checks. K2 builds the session-info-plus-SMS-code combination
 * and T2 builds the phone-number-plus-temporary-proof one, both with auto-create on. clone and k2
 * copy through the same constructor. writeToParcel stores the seven fields under the ids 1 to 7
 * used by the Field and Param annotations, so CREATOR can rebuild the object. The fields are not
 * final because k3 changes autoCreate after construction.
 */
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
 * Represents a phone auth credential.
 */
@SafeParcelable.Class(creator = "PhoneAuthCredentialCreator")
public class PhoneAuthCredential extends AuthCredential implements Cloneable {

    /**
     * Rebuilds an instance from a Parcel by reading the field ids written in writeToParcel and
     * calling the annotated constructor.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<PhoneAuthCredential> CREATOR = new PhoneAuthCredentialCreator();

    /**
     * Set from the verification ID in K2; it must be non-empty together with smsCode for that
     * combination to pass the constructor check.
     */
    @Nullable
    @SafeParcelable.Field(id = 1, getter = "getSessionInfo")
    private String sessionInfo;

    @Nullable
    @SafeParcelable.Field(id = 2, getter = "getSmsCode")
    private String smsCode;

    /**
     * When true, a credential may be built from just a phone number or just an enrollment ID, with
     * no session info or SMS code.
     */
    @SafeParcelable.Field(id = 3, getter = "getHasVerificationProof")
    private boolean hasVerificationProof;

    @Nullable
    @SafeParcelable.Field(id = 4, getter = "getPhoneNumber")
    private String phoneNumber;

    @SafeParcelable.Field(id = 5, getter = "getAutoCreate")
    private boolean autoCreate;

    @Nullable
    @SafeParcelable.Field(id = 6, getter = "getTemporaryProof")
    private String temporaryProof;

    @Nullable
    @SafeParcelable.Field(id = 7, getter = "getMfaEnrollmentId")
    private String mfaEnrollmentId;

    @SafeParcelable.Constructor
    PhoneAuthCredential(
            @Nullable @SafeParcelable.Param(id = 1) String sessionInfo,
            @Nullable @SafeParcelable.Param(id = 2) String smsCode,
            @SafeParcelable.Param(id = 3) boolean hasVerificationProof,
            @Nullable @SafeParcelable.Param(id = 4) String phoneNumber,
            @SafeParcelable.Param(id = 5) boolean autoCreate,
            @Nullable @SafeParcelable.Param(id = 6) String temporaryProof,
            @Nullable @SafeParcelable.Param(id = 7) String mfaEnrollmentId) {
        // Passes when any one combination holds: proof with a phone number and no enrollment ID;
        // proof with an enrollment ID and no phone number; session info and SMS code; or phone
        // number and temporary proof. TextUtils.isEmpty treats null and empty alike, so K2 with an
        // empty verification ID fails every branch and checkArgument throws
        // IllegalArgumentException.
        Preconditions.checkArgument(
                (hasVerificationProof && !TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(mfaEnrollmentId))
                        || (hasVerificationProof
                        && TextUtils.isEmpty(phoneNumber)
                        && !TextUtils.isEmpty(mfaEnrollmentId))
                        || (!TextUtils.isEmpty(sessionInfo) && !TextUtils.isEmpty(smsCode))
                        || (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(temporaryProof)),
                "Cannot create PhoneAuthCredential without either "
                        + "verificationProof, sessionInfo, temporary proof, or enrollment ID.");

        this.sessionInfo = sessionInfo;
        this.smsCode = smsCode;
        this.hasVerificationProof = hasVerificationProof;
        this.phoneNumber = phoneNumber;
        this.autoCreate = autoCreate;
        this.temporaryProof = temporaryProof;
        this.mfaEnrollmentId = mfaEnrollmentId;
    }

    /**
     * Creates a credential with auto-create enabled from a verification ID and an SMS code.
     *
     * @param verificationId the verification ID, stored as the session info.
     * @param smsCode the SMS code.
     * @return a {@link PhoneAuthCredential}.
     */
    @RecentlyNonNull
    public static PhoneAuthCredential K2(
            @RecentlyNonNull String verificationId, @RecentlyNonNull String smsCode) {
        // Fills only the session-info-and-SMS-code combination, since the proof flag is false and
        // the phone number is null, so both strings must be non-empty or construction throws.
        return new PhoneAuthCredential(verificationId, smsCode, false, null, true, null, null);
    }

    /**
     * Creates a credential with auto-create enabled from a phone number and a temporary proof.
     *
     * @param phoneNumber the phone number.
     * @param temporaryProof the temporary proof.
     * @return a {@link PhoneAuthCredential}.
     */
    @RecentlyNonNull
    public static PhoneAuthCredential T2(
            @RecentlyNonNull String phoneNumber, @RecentlyNonNull String temporaryProof) {
        // Fills only the phone-number-and-temporary-proof combination, so both arguments must be
        // non-empty.
        return new PhoneAuthCredential(null, null, false, phoneNumber, true, temporaryProof, null);
    }

    @RecentlyNonNull
    @Override
    public final PhoneAuthCredential clone() {
        // Going through the constructor re-runs the combination check. The SMS code comes from
        // getSmsCode(), which is not final, so a subclass override decides the copied value.
        return new PhoneAuthCredential(
                sessionInfo,
                getSmsCode(),
                hasVerificationProof,
                phoneNumber,
                autoCreate,
                temporaryProof,
                mfaEnrollmentId);
    }

    @RecentlyNonNull
    @Override
    public final AuthCredential k2() {
        // Returns the same copy as clone, typed as the base AuthCredential.
        return clone();
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        // The ids written here must match the Field annotations, or the creator would hand a value
        // to the wrong constructor argument.
        int headerStart = SafeParcelWriter.beginObjectHeader(out);

        SafeParcelWriter.writeString(out, 1, sessionInfo, false);
        SafeParcelWriter.writeString(out, 2, getSmsCode(), false);
        SafeParcelWriter.writeBoolean(out, 3, hasVerificationProof);
        SafeParcelWriter.writeString(out, 4, phoneNumber, false);
        SafeParcelWriter.writeBoolean(out, 5, autoCreate);
        SafeParcelWriter.writeString(out, 6, temporaryProof, false);
        SafeParcelWriter.writeString(out, 7, mfaEnrollmentId, false);

        SafeParcelWriter.finishObjectHeader(out, headerStart);
    }

    @NonNull
    @Override
    public String d2() {
        return "phone";
    }

    @RecentlyNullable
    public final String getSessionInfo() {
        return sessionInfo;
    }

    @NonNull
    @Override
    public String e2() {
        return "phone";
    }

    @RecentlyNullable
    public final String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Clears the auto-create flag; the argument is ignored.
     */
    @RecentlyNonNull
    public final PhoneAuthCredential k3(boolean autoCreate) {
        this.autoCreate = false;
        return this;
    }

    public final boolean getAutoCreate() {
        return autoCreate;
    }

    @RecentlyNullable
    public String getSmsCode() {
        return smsCode;
    }

    @RecentlyNullable
    public final String getTemporaryProof() {
        return temporaryProof;
    }
}
