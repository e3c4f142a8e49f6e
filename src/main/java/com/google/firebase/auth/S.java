/*
 * Callback for a FirebaseAuth instance: a successful response goes to FirebaseAuth.X with both
 * flags true, and a failure status is checked in k0.
 */
package com.google.firebase.auth;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzwv;

final class S implements com.google.firebase.auth.internal.M {
  @Override
  public final void a(zzwv response, FirebaseUser user) {
    FirebaseAuth.X(a, user, response, true, true);
  }

  @Override
  public final void k0(Status status) {

    int statusCode = status.getStatusCode();

    // Only these three codes call F; any other status is ignored.
    if ((statusCode == 17011 || statusCode == 17021 || statusCode == 17005)) {
      this.a.F();
    }
  }

  final FirebaseAuth a;

  S(FirebaseAuth firebaseAuth) {
    a = firebaseAuth;
  }
}
