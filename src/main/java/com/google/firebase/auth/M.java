/*
 * Callback pair bound to one auth instance and one user.
 */
package com.google.firebase.auth;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.internal.p;

final class M implements p {

    final FirebaseAuth auth;
    final FirebaseUser user;

    M(FirebaseAuth auth, FirebaseUser user) {
        this.auth = auth;
        this.user = user;
    }

    @Override
    public final void k0(Status status) {
        // Status codes 17011, 17021 and 17005 all lead to auth.F(), and any other code is ignored.
        if (status.k2() == 17011 || status.k2() == 17021 || status.k2() == 17005) {
            auth.F();
        }
    }

    @Override
    public final void zza() {
        // Y runs only when auth.f is set and its a() equals the user's a() ignoring case.
        if (auth.f != null && auth.f.a()
            .equalsIgnoreCase(user.a())) {
            auth.Y();
        }
    }
}
