/*
 * Runnable that, when run, passes the captured event to every listener in auth.c. It then calls a
 * on every listener in auth.b with the auth instance.
 */
package com.google.firebase.auth;

import com.google.firebase.auth.internal.a;
import com.google.firebase.u.c_2;

final class P implements Runnable {

    final FirebaseAuth auth;
    final c_2 event;

    P(FirebaseAuth auth, c_2 event) {
        this.auth = auth;
        this.event = event;
    }

    @Override
    public final void run() {
        // Every listener in c sees the event before any listener in b runs.
        for (a l : auth.c) {
            l.a(event);
        }

        for (FirebaseAuth.b listener : auth.b) {
            listener.a(auth);
        }
    }
}
