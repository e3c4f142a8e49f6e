/*
 * Rebuilds a PlayGamesAuthCredential from a SafeParcelable-format parcel. Only field 1, a string,
 * is kept, and any other field id is skipped.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator that reads {@link PlayGamesAuthCredential} from a parcel.
 */
public final class E
    implements Parcelable.Creator<PlayGamesAuthCredential> {

  @Override
  public final PlayGamesAuthCredential createFromParcel(final Parcel parcel) {
    // Stays null if field 1 is absent, and the constructor then receives null.
    String value = null;

    int data = SafeParcelReader.validateObjectHeader(parcel);

    while (parcel.dataPosition() < data) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          value = SafeParcelReader.createString(parcel, header);
          break;

        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }

    // Throws if parsing stopped short of, or went past, the object's end offset.
    SafeParcelReader.ensureAtEnd(parcel, data);

    return new PlayGamesAuthCredential(value);
  }

  @Override
  public final PlayGamesAuthCredential[] newArray(final int size) {
    return new PlayGamesAuthCredential[size];
  }
}
