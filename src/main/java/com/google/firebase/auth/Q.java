/*
 * When run, passes the auth instance to each element of its d field, casting each one to
 * FirebaseAuth.a.
 */
package com.google.firebase.auth;

final class Q implements Runnable {
    @Override
    public final void run() {
        for (Object listener : a.d) {
            ((FirebaseAuth.a) listener).a(a);
        }
    }

    final FirebaseAuth a;

    Q(FirebaseAuth firebaseAuth) {
        a = firebaseAuth;
    }
}
