/*
 * Runnable that, when run, calls a on the captured FirebaseAuth.b listener with the captured auth
 * instance.
 */
package com.google.firebase.auth;

final class N implements Runnable {

    final FirebaseAuth auth;
    final FirebaseAuth.b listener;

    N(FirebaseAuth auth, FirebaseAuth.b listener) {
        this.auth = auth;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.a(auth);
    }
}
