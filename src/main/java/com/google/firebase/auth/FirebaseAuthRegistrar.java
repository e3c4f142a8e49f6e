/*
 * Supplies Firebase's component system with two components. The first is a FirebaseAuth component,
 * also exposed under the b type, which depends on d_2 and is built by the a0.a factory. The second
 * is a library-version component named fire-auth.
 */
package com.google.firebase.auth;

import androidx.annotation.Keep;
import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Arrays;
import java.util.List;

/**
 * {@link ComponentRegistrar} that registers the {@link FirebaseAuth} component and the
 * "fire-auth" library version.
 */
@Keep
@KeepForSdk
public class FirebaseAuthRegistrar implements ComponentRegistrar {

    public static final int zza = 0;

    @Override
    @Keep
    public @RecentlyNonNull
    List<Component<?>> getComponents() {
        // Arrays.asList wraps an array, so the returned list is fixed-size and callers cannot add
        // or remove components.
        return Arrays.asList(
                Component.builder(FirebaseAuth.class, com.google.firebase.auth.internal.b.class)
                        .add(Dependency.j(com.google.firebase.d_2.class))
                        .factory(a0.a)
                        .e()
                        .build(),
                com.google.firebase.x.h_2.a("fire-auth", "20.0.4")
        );
    }
}
