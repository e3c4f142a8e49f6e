/*
 * Once the app verification task completes, starts a phone verification from the options in a. A
 * failed task is logged, and the request goes ahead with a null token and identifier. session.K2()
 * chooses between e.q, which needs a.d(), and e.s, which needs a.l(); all other arguments are
 * shared.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.H9;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.internal.zzag;

final class U implements OnCompleteListener<com.google.firebase.auth.internal.S> {
  final FirebaseAuth b;
  final q a;

  @Override
  public final void onComplete(Task<com.google.firebase.auth.internal.S> task) {

    String appToken, appIdentifier;
    if (!task.isSuccessful()) {
      String message = "Error while validating application identity: ";
      if(task.getException() != null){
        String newMessage = String.valueOf(task.getException().getMessage());
        // String.valueOf turns a null message into "null", and that text is appended; only an
        // empty message leaves the prefix alone.
        message = newMessage.length() != 0 ? message.concat(newMessage) : new String(message);
      }

      Log.e("FirebaseAuth", message);
      Log.e("FirebaseAuth", "Proceeding without any application identifier.");
      appToken = null;
      appIdentifier = null;
    } else {
      appToken = task.getResult().a();
      appIdentifier = task.getResult().b();
    }

    long timeout = a.e();

    PhoneAuthProvider.a callbacks =
        b.U(a.d(), a.f());
    // checkNotNull throws if a.i() is null, and a non-null value that is not a zzag fails the
    // cast.
    zzag session =
        (zzag) Preconditions.checkNotNull(a.i());

    if (session.K2()) {
      // Only whether a.h() is set is passed, as a boolean, not its value.
      b.e.q(
          session,
          Preconditions.checkNotNull(a.d()),
          b.i,
          timeout,
          a.h() != null,
          a.j(),
          appToken,
          appIdentifier,
          H9.a(),
          callbacks,
          a.g(),
          a.k());
    } else {
      b.e.s(
          session,
          Preconditions.checkNotNull(a.l()),
          b.i,
          timeout,
          a.h() != null,
          a.j(),
          appToken,
          appIdentifier,
          H9.a(),
          callbacks,
          a.g(),
          a.k());
    }
  }

  U(FirebaseAuth firebaseAuth, q phoneAuthOptions){
    b=firebaseAuth;
    a=phoneAuthOptions;
  };
}
