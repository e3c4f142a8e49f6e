package com.google.firebase.auth;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

/**
 * Utility class for constructing phone number credentials.
 */
public class PhoneAuthProvider {

    /**
     * Both constants equal the "phone" string returned by PhoneAuthCredential.d2 and e2. Keep them
     * in step.
     */
    @RecentlyNonNull
    public static final String b = "phone";

    @RecentlyNonNull
    public static final String c = "phone";

    private FirebaseAuth a_4;

    /**
     * Creates a {@link PhoneAuthCredential} from a verification ID and an SMS code.
     */
    @NonNull
    public static PhoneAuthCredential a(
            @RecentlyNonNull String verificationId, @RecentlyNonNull String smsCode) {
        // The result has auto-create enabled. An empty ID or code throws from the credential's
        // constructor check.
        return PhoneAuthCredential.K2(verificationId, smsCode);
    }

    /**
     * Returns a provider for the {@link FirebaseAuth} instance of the default app.
     *
     * @return initialized instance
     */
    @Deprecated
    @NonNull
    public static PhoneAuthProvider b() {
        // Each call builds a new provider, and nothing is cached. FirebaseApp.getInstance() throws
        // if the default app has not been initialized.
        return new PhoneAuthProvider(FirebaseAuth.getInstance(FirebaseApp.getInstance()));
    }

    /**
     * Returns a provider for the given {@link FirebaseAuth} instance.
     *
     * @param firebaseAuth the {@link FirebaseAuth} instance to use.
     * @return initialized instance
     */
    @Deprecated
    @NonNull
    public static PhoneAuthProvider c(@RecentlyNonNull FirebaseAuth firebaseAuth) {
        return new PhoneAuthProvider(firebaseAuth);
    }

    /**
     * Starts a phone number verification flow with the given options.
     *
     * @param options the verification options.
     */
    public static void d(@RecentlyNonNull q options) {
        // A null argument fails here with NullPointerException before options.c() is dereferenced.
        Preconditions.checkNotNull(options);
        options.c().h0(options);
    }

    /**
     * Starts a phone number verification flow with options built from the given arguments.
     *
     * @param phoneNumber The user's phone number.
     * @param timeout The timeout value.
     * @param unit The type of time unit to use with the timeout.
     * @param activity The parent activity of the flow.
     * @param callbacks The callbacks for the verification events.
     */
    @Deprecated
    public void e(
            @RecentlyNonNull String phoneNumber,
            long timeout,
            @RecentlyNonNull TimeUnit unit,
            @RecentlyNonNull Activity activity,
            @RecentlyNonNull a callbacks) {
        // The builder is bound to the FirebaseAuth this provider was created with. The timeout and
        // its unit are always set together.
        q.a builder = q.b(a_4);
        builder.h(phoneNumber);
        builder.i(timeout, unit);
        builder.c(activity);
        builder.d(callbacks);
        d(builder.a());
    }

    /**
     * Starts a phone number verification flow with options built from the given arguments,
     * including the resend token when one is given.
     *
     * @param phoneNumber The user's phone number.
     * @param timeout The timeout value.
     * @param unit The type of time unit to use with the timeout.
     * @param activity The parent activity of the flow.
     * @param callbacks The callbacks for the verification events.
     * @param forceResendingToken An optional resend token.
     */
    @Deprecated
    public void f(
            @RecentlyNonNull String phoneNumber,
            long timeout,
            @RecentlyNonNull TimeUnit unit,
            @RecentlyNonNull Activity activity,
            @RecentlyNonNull a callbacks,
            @Nullable ForceResendingToken forceResendingToken) {
        q.a builder = q.b(a_4);
        builder.h(phoneNumber);
        builder.i(timeout, unit);
        builder.c(activity);
        builder.d(callbacks);
        // A null token is allowed. In that case builder.e is never called, and the request
        // otherwise matches e().
        if (forceResendingToken != null) {
            builder.e(forceResendingToken);
        }
        d(builder.a());
    }

    private PhoneAuthProvider(FirebaseAuth firebaseAuth) {
        this.a_4 = firebaseAuth;
    }

    /**
     * Parcelable token without fields.
     */
    @SafeParcelable.Class(creator = "DefaultForceResendingTokenCreator")
    public static class ForceResendingToken extends AbstractSafeParcelable {
        @RecentlyNonNull
        public static final Parcelable.Creator<ForceResendingToken> CREATOR =
                new DefaultForceResendingTokenCreator();

        @SafeParcelable.Constructor
        ForceResendingToken() {
            // Default empty constructor
        }

        /**
         * Creates a new force resending token.
         *
         * @return a {@link ForceResendingToken}.
         */
        @RecentlyNonNull
        public static ForceResendingToken d2() {
            // Each call returns a new instance. Tokens carry no state of their own.
            return new ForceResendingToken();
        }

        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            // Only an empty header is written because the class has no fields. The creator must
            // read back an object with nothing in it.
            int headerStart = SafeParcelWriter.beginObjectHeader(out);
            SafeParcelWriter.finishObjectHeader(out, headerStart);
        }
    }

    /**
     * Callbacks for the events of a phone number verification.
     */
    public abstract static class a {
        /**
         * One logger is shared by every callback instance, tagged "PhoneAuthProvider".
         */
        private static final com.google.android.gms.common.s.a a =
                new com.google.android.gms.common.s.a("PhoneAuthProvider");

        /**
         * Called with a credential once verification has completed.
         *
         * @param credential the {@link PhoneAuthCredential}.
         */
        public abstract void c(
                @RecentlyNonNull PhoneAuthCredential credential);

        /**
         * Called when verification fails.
         *
         * @param e representing the error that occurred.
         */
        public abstract void d(@RecentlyNonNull FirebaseException e);

        /**
         * Called with the verification ID and a resend token. Does nothing by default.
         *
         * @param verificationId used to identify the pending phone authentication.
         * @param forceResendingToken the resend token.
         */
        public void b(
                @RecentlyNonNull String verificationId,
                @RecentlyNonNull ForceResendingToken forceResendingToken) {}

        /**
         * Called when SMS auto retrieval times out. Logs the timeout by default.
         *
         * @param s representing the verificationId of the request that timed out.
         */
        public void a(@RecentlyNonNull String s) {
            // A subclass that overrides this method loses the log line unless it calls super.
            a.g("Sms auto retrieval timed-out.");
        }
    }
}
