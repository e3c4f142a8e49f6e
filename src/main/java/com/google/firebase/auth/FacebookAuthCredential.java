/*
 * Holds a single access token as a parcelable credential whose provider id and sign-in method are
 * the same fixed string. The token is checked when the object is constructed and written to parcel
 * field 1. k2 copies the credential, and r2 hands the token to a zzxv together with the provider
 * id and an optional tenant id, leaving every other zzxv argument null.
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

/**
 * Credential class for Facebook authentication.
 */
@SafeParcelable.Class(creator = "FacebookAuthCredentialCreator")
public class FacebookAuthCredential extends AuthCredential {

  /**
   * Converts a {@link FacebookAuthCredential} to a {@link zzxv}.
   *
   * @param credential the credential to convert
   * @param tenantId an optional tenantId
   * @return converted credential, of type {@link zzxv}
   */
  @NonNull
  public static zzxv r2(
          @NonNull FacebookAuthCredential credential, @Nullable String tenantId) {
    // Throws if credential is null, before its token is read.
    Preconditions.checkNotNull(credential);
    return new zzxv(
        null,
        credential.a_4,
        credential.d2(),
        null,
        null,
        null,
        tenantId,
        null,
        null);
  }


  @Override
  public final @RecentlyNonNull
  AuthCredential k2() {
    // The copy goes through the same constructor, so the token passes the non-empty check again.
    return new FacebookAuthCredential(a_4);
  }

  /**
   * Facebook access token.
   */
  @SafeParcelable.Field(id = 1, getter = "getAccessToken")
  private final String a_4;

  @Override
  public @NonNull
  String d2() {
    return "facebook.com";
  }

  @Override
  public @NonNull
  String e2() {
    return "facebook.com";
  }

  @Override
  public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
    int mark = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeString(out, 1, a_4, false);
    SafeParcelWriter.finishObjectHeader(out, mark);
  }

  @SafeParcelable.Constructor
  FacebookAuthCredential(@SafeParcelable.Param(id = 1) String accessToken) {
    // Rejects a null or empty token, so every instance built by this constructor carries a
    // non-empty token.
    this.a_4 = Preconditions.checkNotEmpty(accessToken);
  }

  @RecentlyNonNull
  public static final Parcelable.Creator<FacebookAuthCredential> CREATOR =
      new FacebookAuthCredentialCreator();
}
