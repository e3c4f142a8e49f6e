/*
 * Parcelable metadata exposing two long values, through c1 and o0.
 */
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public interface FirebaseUserMetadata extends SafeParcelable {

    long c1();

    long o0();

}
