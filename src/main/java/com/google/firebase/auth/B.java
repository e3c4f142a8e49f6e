/*
 * Rebuilds a PhoneAuthCredential from a SafeParcelable-format parcel. createFromParcel reads each
 * tagged field into a local, chosen by its field id, until it reaches the object's end offset,
 * then passes all seven locals to the constructor.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator that reads {@link PhoneAuthCredential} from a parcel.
 */
public final class B implements Parcelable.Creator<PhoneAuthCredential> {

  @Override
  public final PhoneAuthCredential createFromParcel(final Parcel parcel) {
    // Fields absent from the parcel keep these null or false defaults.
    String firstString = null;
    String secondString = null;
    boolean firstFlag = false;
    String thirdString = null;
    boolean secondFlag = false;
    String fourthString = null;
    String fifthString = null;

    // This is the end offset of this object's data, and the loop stops there.
    int data = SafeParcelReader.validateObjectHeader(parcel);

    while (parcel.dataPosition() < data) {
      int header = SafeParcelReader.readHeader(parcel);
      // Ids 1 to 7 map to the constructor's arguments in the same order.
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          firstString = SafeParcelReader.createString(parcel, header);
          break;

        case 2:
          secondString = SafeParcelReader.createString(parcel, header);
          break;

        case 3:
          firstFlag = SafeParcelReader.readBoolean(parcel, header);
          break;

        case 4:
          thirdString = SafeParcelReader.createString(parcel, header);
          break;

        case 5:
          secondFlag = SafeParcelReader.readBoolean(parcel, header);
          break;

        case 6:
          fourthString = SafeParcelReader.createString(parcel, header);
          break;

        case 7:
          fifthString = SafeParcelReader.createString(parcel, header);
          break;

        default:
          // Other ids are skipped by their recorded size, so extra fields do not break parsing.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }

    // Throws unless reading ended exactly at the end offset.
    SafeParcelReader.ensureAtEnd(parcel, data);
    return new PhoneAuthCredential(firstString, secondString, firstFlag, thirdString, secondFlag,
        fourthString, fifthString);
  }

  @Override
  public final PhoneAuthCredential[] newArray(final int size) {
    return new PhoneAuthCredential[size];
  }
}
