package com.google.firebase.auth;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Contains the profile information to be updated for a user.
 */
@SafeParcelable.Class(creator = "UserProfileChangeRequestCreator")
@SafeParcelable.Reserved({1})
public class UserProfileChangeRequest extends AbstractSafeParcelable {

  /** Use this class to construct a profile change request. */
  public static class a {
    /**
     * c and d are removal flags. Once a null call sets one, a later non-null call stores the value
     * but leaves the flag true.
     */
    private boolean c;
    private boolean d;
    @Nullable private String a;
    @Nullable private Uri b;

    /**
     * Builds an instance based on the current state of the builder.
     *
     * @return A new instance of {@code UserProfileChangeRequest}.
     */
    @NonNull
    public UserProfileChangeRequest a() {
      // The photo URI is sent as its string form, and null stays null. The constructor parses it
      // back into h.
      return new UserProfileChangeRequest(
          a, b == null ? null : b.toString(), c, d);
    }

    /** @return The display name set on this builder. */
    @RecentlyNullable
    @com.google.android.gms.common.annotation.a
    public String b() {
      return a;
    }

    /** @return The photo URI set on this builder. */
    @RecentlyNullable
    @com.google.android.gms.common.annotation.a
    public Uri c() {
      return b;
    }

    /**
     * Sets a new display name, or marks the display name for removal when it is null.
     *
     * @param displayName The new display name.
     * @return This builder.
     */
    @NonNull
    public a d(@Nullable String displayName) {
      // Null only marks the name for removal and keeps any name set earlier. For example, d("x")
      // then d(null) sends "x" with the removal flag true.
      if (displayName == null) {
        c = true;
      } else {
        a = displayName;
      }
      return this;
    }

    /**
     * Sets a new photo URI, or marks the photo URI for removal when it is null.
     *
     * @param photoUri The new photo URI.
     * @return This builder.
     */
    @NonNull
    public a e(@Nullable Uri photoUri) {
      if (photoUri == null) {
        d = true;
      } else {
        b = photoUri;
      }
      return this;
    }
  }

  @RecentlyNonNull
  public static final Parcelable.Creator<UserProfileChangeRequest> CREATOR =
      new UserProfileChangeRequestCreator();

  @Nullable
  @SafeParcelable.Field(id = 2, getter = "getDisplayName")
  private String displayName;

  @Nullable
  @SafeParcelable.Field(id = 3, getter = "getPhotoUrl")
  private String photoUrl;

  @SafeParcelable.Field(id = 4, getter = "shouldRemoveDisplayName")
  private boolean removeDisplayName;

  @SafeParcelable.Field(id = 5, getter = "shouldRemovePhotoUri")
  private boolean removePhotoUri;

  // h is not parceled. It is rebuilt from photoUrl in the constructor, so it always mirrors
  // photoUrl.
  @Nullable private Uri h;

  @SafeParcelable.Constructor
  UserProfileChangeRequest(
      @Nullable @SafeParcelable.Param(id = 2) String displayName,
      @Nullable @SafeParcelable.Param(id = 3) String photoUrl,
      @SafeParcelable.Param(id = 4) boolean removeDisplayName,
      @SafeParcelable.Param(id = 5) boolean removePhotoUri) {
    this.displayName = displayName;
    this.photoUrl = photoUrl;
    this.removeDisplayName = removeDisplayName;
    this.removePhotoUri = removePhotoUri;
    // A null or empty URL gives null, for example "" becomes null. Any other text goes to
    // Uri.parse, which does not validate it.
    this.h = TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl);
  }

  @Override
  public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
    // Id 1 is reserved by the class annotation, so fields start at 2. Id 1 must not be reused.
    int headerStart = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeString(out, 2, getDisplayName(), false);
    SafeParcelWriter.writeString(out, 3, photoUrl, false);
    SafeParcelWriter.writeBoolean(out, 4, removeDisplayName);
    SafeParcelWriter.writeBoolean(out, 5, removePhotoUri);
    SafeParcelWriter.finishObjectHeader(out, headerStart);
  }

  /** @return The display name of the user to set. */
  @RecentlyNullable
  public String getDisplayName() {
    return displayName;
  }

  /** @return The photo URI parsed from the photo URL, or null if the URL is empty. */
  @RecentlyNullable
  public Uri d2() {
    return h;
  }

  public final boolean shouldRemoveDisplayName() {
    return removeDisplayName;
  }

  public final boolean shouldRemovePhotoUri() {
    return removePhotoUri;
  }

  @RecentlyNullable
  public final String getPhotoUrl() {
    return photoUrl;
  }
}
