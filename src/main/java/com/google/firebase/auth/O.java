/*
 * Runnable that, when run, calls a on the captured FirebaseAuth.a listener with the captured auth
 * instance.
 */
package com.google.firebase.auth;

final class O implements Runnable {

    final FirebaseAuth auth;
    final FirebaseAuth.a listener;

    O(FirebaseAuth auth, FirebaseAuth.a listener) {
        this.auth = auth;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.a(auth);
    }
}
