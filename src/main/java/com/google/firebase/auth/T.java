/*
 * Holds the arguments for a phone verification until the app verification task finishes. It then
 * hands them, plus the app identifier and token, to g0 on the stored auth instance. A failed task
 * is logged, and the call still goes ahead with both values null.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Consumes the app verification task and then continues the phone verification, passing the
 * task's result if it was successful and nulls otherwise.
 */
final class T implements OnCompleteListener<com.google.firebase.auth.internal.S> {

    final FirebaseAuth h;

    final String a;

    final long b;

    final TimeUnit c;

    final PhoneAuthProvider.a d;

    final Activity e;

    final Executor f;

    final boolean g;

    @Override
    public final void onComplete(Task<com.google.firebase.auth.internal.S> task) {
        String appIdentifier;
        String appToken;

        if (!task.isSuccessful()) {
            // A null exception gives an empty suffix, so the logged message is just the prefix.
            String message =
                    "Error while validating application identity: "
                            + (task.getException() != null
                            ? task.getException().getMessage()
                            : "");
            Log.e("FirebaseAuth", message.length() != 0 ? message : new String(message));
            Log.e("FirebaseAuth", "Proceeding without any application identifier.");
            appToken = null;
            appIdentifier = null;
        } else {
            // The result's a() feeds appToken and b() feeds appIdentifier. g0 takes the identifier
            // before the token, so the argument order below must be kept.
            appToken = task.getResult().a();
            appIdentifier = task.getResult().b();
        }
        h.g0(
                a,
                b,
                c,
                d,
                e,
                f,
                g,
                appIdentifier,
                appToken);
    }

    /**
     * Fields a to h are stored in the order g0 receives them, with b paired with the unit in c.
     */
    T(
            FirebaseAuth firebaseAuth,
            String phoneNumber,
            long timeoutMillis,
            TimeUnit timeUnit,
            PhoneAuthProvider.a callbacks,
            Activity activity,
            Executor executor,
            boolean verifyAppIdentity) {
        this.h = firebaseAuth;
        this.a = phoneNumber;
        this.b = timeoutMillis;
        this.c = timeUnit;
        this.d = callbacks;
        this.e = activity;
        this.f = executor;
        this.g = verifyAppIdentity;
    }
}
