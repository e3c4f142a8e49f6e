/*
 * Abstract credential adding three nullable string accessors, K2, T2 and r2, for subclasses to
 * supply.
 */
package com.google.firebase.auth;

import androidx.annotation.RecentlyNullable;

public abstract class OAuthCredential extends AuthCredential {

    @RecentlyNullable
    public abstract String K2();

    @RecentlyNullable
    public abstract String T2();

    @RecentlyNullable
    public abstract String r2();
}
