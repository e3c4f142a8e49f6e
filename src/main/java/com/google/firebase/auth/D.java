/*
 * Rebuilds a PhoneMultiFactorInfo from a SafeParcelable-format parcel. It reads tagged fields 1 to
 * 4 into locals up to the object's end offset, then calls the constructor with them.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator that reads {@link PhoneMultiFactorInfo} from a parcel.
 */
public final class D implements Parcelable.Creator<PhoneMultiFactorInfo> {

  @Override
  public final PhoneMultiFactorInfo createFromParcel(final Parcel parcel) {
    String uid = null;
    String displayName = null;
    // Stays 0 when field 3 is absent from the parcel.
    long enrollmentTimestamp = 0;
    String phoneNumber = null;

    // This is the end offset of this object's data, and reading stops there.
    int data = SafeParcelReader.validateObjectHeader(parcel);

    while (parcel.dataPosition() < data) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          uid = SafeParcelReader.createString(parcel, header);
          break;

        case 2:
          displayName = SafeParcelReader.createString(parcel, header);
          break;

        case 3:
          enrollmentTimestamp = SafeParcelReader.readLong(parcel, header);
          break;

        case 4:
          phoneNumber = SafeParcelReader.createString(parcel, header);
          break;

        default:
          // Fields with ids other than 1 to 4 are skipped by their recorded size.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }

    // Throws if reading did not end exactly at the end offset.
    SafeParcelReader.ensureAtEnd(parcel, data);

    return new PhoneMultiFactorInfo(uid, displayName, enrollmentTimestamp, phoneNumber);
  }

  @Override
  public final PhoneMultiFactorInfo[] newArray(final int size) {
    return new PhoneMultiFactorInfo[size];
  }
}
