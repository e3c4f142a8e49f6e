/*
 * Wraps a non-empty token and secret as a credential for the provider id returned by d2. r2 copies
 * them into a zzxv, k2 makes a copy through the constructor, and writeToParcel stores them under
 * ids 1 and 2 for CREATOR to read back.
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
 * Represents a Twitter credential.
 */
@SafeParcelable.Class(creator = "TwitterAuthCredentialCreator")
public class TwitterAuthCredential extends AuthCredential {

  /**
   * Rebuilds an instance by reading ids 1 and 2 and calling the annotated constructor.
   */
  @RecentlyNonNull
  public static final Parcelable.Creator<TwitterAuthCredential> CREATOR =
      new TwitterAuthCredentialCreator();

  @SafeParcelable.Field(id = 1, getter = "getToken")
  private String token;

  @SafeParcelable.Field(id = 2, getter = "getSecret")
  private String secret;

  @SafeParcelable.Constructor
  TwitterAuthCredential(
      @NonNull @SafeParcelable.Param(id = 1) String token,
      @NonNull @SafeParcelable.Param(id = 2) String secret) {
    // checkNotEmpty throws for a null or empty value. The token is checked first, so when both are
    // invalid the error concerns the token.
    this.token = Preconditions.checkNotEmpty(token);
    this.secret = Preconditions.checkNotEmpty(secret);
  }

  /**
   * Builds a {@link zzxv} from the token, provider and secret of the given credential.
   *
   * @param authCredential The instance of {@link TwitterAuthCredential}.
   * @param perAppId An optional ID passed along with the credential.
   * @return A {@link zzxv} instance corresponding to a Twitter credential.
   */
  public static zzxv r2(
      @NonNull TwitterAuthCredential authCredential, @Nullable String perAppId) {
    // Throws on a null credential before any field is read.
    Preconditions.checkNotNull(authCredential);
    // The token goes in the second slot, the provider id in the third, the secret in the fifth and
    // perAppId in the seventh; the sixth slot, which PlayGamesAuthCredential fills, stays null.
    return new zzxv(
        null,
        authCredential.token,
        authCredential.d2(),
        null,
        authCredential.secret,
        null,
        perAppId,
        null,
        null);
  }

  @RecentlyNonNull
  @Override
  public final AuthCredential k2() {
    return new TwitterAuthCredential(token, secret);
  }

  @Override
  public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
    int headerStart = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeString(out, 1, token, false);
    SafeParcelWriter.writeString(out, 2, secret, false);
    SafeParcelWriter.finishObjectHeader(out, headerStart);
  }

  @NonNull
  @Override
  public String d2() {
    return "twitter.com";
  }

  @NonNull
  @Override
  public String e2() {
    return "twitter.com";
  }
}
