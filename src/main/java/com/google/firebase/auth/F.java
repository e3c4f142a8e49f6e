/*
 * Rebuilds a TwitterAuthCredential from a SafeParcelable-format parcel. It reads string fields 1
 * and 2 up to the object's end offset and passes them to the constructor in that order.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator that reads {@link TwitterAuthCredential} from a parcel.
 */
public final class F implements Parcelable.Creator<TwitterAuthCredential> {

  @Override
  public final TwitterAuthCredential createFromParcel(final Parcel parcel) {

    // Either value stays null when its field id is missing from the parcel.
    String firstValue = null;
    String secondValue = null;

    int data = SafeParcelReader.validateObjectHeader(parcel);

    while (parcel.dataPosition() < data) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          firstValue = SafeParcelReader.createString(parcel, header);
          break;

        case 2:
          secondValue = SafeParcelReader.createString(parcel, header);
          break;

        default:
          // Other field ids are skipped by their recorded size.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }

    // Throws unless reading ended exactly at the end offset.
    SafeParcelReader.ensureAtEnd(parcel, data);
    return new TwitterAuthCredential(firstValue, secondValue);
  }

  @Override
  public final TwitterAuthCredential[] newArray(final int size) {
    return new TwitterAuthCredential[size];
  }
}
