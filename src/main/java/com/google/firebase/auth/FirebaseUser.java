/*
 * Abstract parcelable user: subclasses supply the identity and profile data, and the concrete
 * methods here forward account operations to the FirebaseAuth instance looked up from y5().
 * Methods that take arguments first check them with u.k or u.g, except J4, R4 and t5, which check
 * nothing. They then return whatever task the auth instance produces. E3, t5 and a4 do not call a
 * single auth method. Each first makes the same d0 call that e2 makes with forceRefresh false,
 * then chains b0, d0 or c0 onto that task through o. w3 instead passes a new Y to i0.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.u;
import com.google.android.gms.internal.firebase_auth_api.zzwv;

import java.util.List;

public abstract class FirebaseUser extends AbstractSafeParcelable implements x {

    @androidx.annotation.G
    public abstract FirebaseUser w5(@RecentlyNonNull List<? extends x> list);

    @androidx.annotation.G
    public abstract zzwv z5();

    @androidx.annotation.G
    public abstract com.google.firebase.d_2 y5();

    @Override
    @androidx.annotation.G
    public abstract String a();

    @RecentlyNonNull
    public abstract FirebaseUser x5();

    public abstract void A5(@androidx.annotation.G zzwv v);

    @androidx.annotation.G
    public abstract List<? extends x> K2();

    /**
     * forceRefresh goes to d0 unchanged, and the task it returns comes back directly, with no
     * further chaining.
     */
    @androidx.annotation.G
    public com.google.android.gms.tasks.k<k> e2(boolean forceRefresh) {
        return FirebaseAuth.getInstance(y5()).d0(this, forceRefresh);
    }

    @Override
    @RecentlyNullable
    public abstract String d0();

    @Override
    @RecentlyNullable
    public abstract String B();

    @Override
    @androidx.annotation.G
    public abstract String C();

    @Override
    @RecentlyNullable
    public abstract Uri Q0();

    @Override
    @RecentlyNullable
    public abstract String getEmail();

    @RecentlyNonNull
    public abstract String B5();

    @RecentlyNonNull
    public abstract String C5();

    @androidx.annotation.G
    public abstract n r2();

    public abstract void D5(@RecentlyNonNull List<MultiFactorInfo> mfaEnrollments);

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<AuthResult> h3(
        @RecentlyNonNull AuthCredential credential) {
        // The check runs before the auth instance is looked up. h3 and o3 differ only in whether
        // j0 or f0 receives the credential.
        u.k(credential);
        return FirebaseAuth.getInstance(y5()).j0(this, credential);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<AuthResult> o3(
        @RecentlyNonNull AuthCredential credential) {
        u.k(credential);
        return FirebaseAuth.getInstance(y5()).f0(this, credential);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<AuthResult> d4(
        @RecentlyNonNull Activity activity, @RecentlyNonNull h_2 provider) {
        u.k(activity);
        u.k(provider);
        return FirebaseAuth.getInstance(y5()).s0(activity, provider, this);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<AuthResult> g4(
        @RecentlyNonNull Activity activity, @RecentlyNonNull h_2 provider) {
        u.k(activity);
        u.k(provider);
        return FirebaseAuth.getInstance(y5()).t0(activity, provider, this);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<AuthResult> p4(
        @RecentlyNonNull String provider) {
        // String arguments here and in t4 and w4 go through u.g, while object arguments elsewhere
        // go through u.k.
        u.g(provider);
        return FirebaseAuth.getInstance(y5()).k0(this, provider);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> d2() {
        return FirebaseAuth.getInstance(y5()).u0(this);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> E3() {
        // Starts with the same call as e2(false). The b0 built with this user is attached through
        // o to the resulting task.
        return FirebaseAuth.getInstance(y5()).d0(this, false)
            .o(new b0(this));
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> k3(
        @RecentlyNonNull AuthCredential credential) {
        u.k(credential);
        return FirebaseAuth.getInstance(y5()).e0(this, credential);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> L4(
        @RecentlyNonNull UserProfileChangeRequest request) {
        u.k(request);
        return FirebaseAuth.getInstance(y5()).l0(this, request);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> t4(@RecentlyNonNull String email) {
        u.g(email);
        return FirebaseAuth.getInstance(y5()).m0(this, email);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> w4(@RecentlyNonNull String newPassword) {
        u.g(newPassword);
        return FirebaseAuth.getInstance(y5()).o0(this, newPassword);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> J4(
        @RecentlyNonNull PhoneAuthCredential credential) {
        // Unlike the other credential methods, no check on credential is made before it reaches
        // n0.
        return FirebaseAuth.getInstance(y5()).n0(this, credential);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> R4(
        @RecentlyNonNull String newEmail) {
        // Passes a null ActionCodeSettings, so R4 behaves as t5 without settings.
        return t5(newEmail, null);
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> t5(@RecentlyNonNull String newEmail,
        @androidx.annotation.H ActionCodeSettings actionCodeSettings) {
        // Neither newEmail nor actionCodeSettings is checked here. Both are captured in d0
        // together with this user and are only used by the chained step.
        return FirebaseAuth.getInstance(y5()).d0(this, false)
            .o(new d0(this, newEmail, actionCodeSettings));
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> a4(
        @RecentlyNonNull ActionCodeSettings actionCodeSettings) {
        // Same pattern as t5, but c0 captures only this user and the settings.
        return FirebaseAuth.getInstance(y5()).d0(this, false)
            .o(new c0(this, actionCodeSettings));
    }

    @androidx.annotation.G
    public com.google.android.gms.tasks.k<Void> w3() {
        // The same auth instance is both the callee and the argument to Y, so Y is tied to the
        // instance this user belongs to.
        FirebaseAuth auth = FirebaseAuth.getInstance(y5());
        return auth.i0(this, new Y(auth));
    }

    public abstract boolean U2();

    @RecentlyNullable
    public abstract String T2();

    @RecentlyNullable
    public abstract FirebaseUserMetadata k2();

    @RecentlyNullable
    public abstract List<String> v5();
}
