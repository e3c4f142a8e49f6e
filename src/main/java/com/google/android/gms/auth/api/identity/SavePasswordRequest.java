/*
 * Carries a SignInPassword and an optional session id for a save-password call and moves them
 * across a Parcel. Instances come from the nested builder a, which d2 starts empty and k2 copies
 * from an existing request, and a() completes the build. writeToParcel stores the password under
 * id 1 and the session id under id 2; SavePasswordRequestCreator reads them back and calls the
 * same package-private constructor.
 */
package com.google.android.gms.auth.api.identity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.G;
import androidx.annotation.H;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.u;

/**
 * 与 {@link com.google.android.gms.auth.api.identity.a#h(SavePasswordRequest)} 一起传递以保存用户的登录凭据。
 */
@SafeParcelable.a(creator = "SavePasswordRequestCreator")
public class SavePasswordRequest extends AbstractSafeParcelable {

    public static final Parcelable.Creator<SavePasswordRequest> CREATOR = new SavePasswordRequestCreator();

    /**
     * 用户登录您应用程序的凭据。
     */
    @SafeParcelable.c_2(id = 1, getter = "getSignInPassword")
    private final SignInPassword signInPassword;

    /**
     * 此字段不对外公开。
     */
    @SafeParcelable.c_2(id = 2, getter = "getSessionId")
    @H
    private final String sessionId;

    @SafeParcelable.b
    SavePasswordRequest(@SafeParcelable.e_2(id = 1) SignInPassword signInPassword,
                        @SafeParcelable.e_2(id = 2) @H String sessionId) {
        // The builder's b stores its argument as given, so this u.k call is the only step applied
        // to signInPassword on both the builder path and the parcel path.
        this.signInPassword = u.k(signInPassword);
        this.sessionId = sessionId;
    }

    public static a d2() {
        return new a();
    }

    public static a k2(SavePasswordRequest savePasswordRequest) {
        u.k(savePasswordRequest);
        a builder = d2().b(savePasswordRequest.getSignInPassword());
        // Because of this check, c, whose parameter is marked non-null, is only called with a real
        // session id.
        if (savePasswordRequest.sessionId != null) {
            builder.c(savePasswordRequest.sessionId);
        }
        return builder;
    }

    public SignInPassword getSignInPassword() {
        return signInPassword;
    }

    @Override
    public boolean equals(@H Object o) {
        if (!(o instanceof SavePasswordRequest)) {
            return false;
        }
        SavePasswordRequest that = (SavePasswordRequest) o;
        return s.b(this.signInPassword, that.signInPassword) && s.b(this.sessionId, that.sessionId);
    }

    @Override
    public int hashCode() {
        return s.c(this.signInPassword, this.sessionId);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
        // The nested password object is written with the caller's flags, while the session id
        // string at id 2 takes none.
        com.google.android.gms.common.internal.safeparcel.a.S(parcel, 1, getSignInPassword(), flags, false);
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 2, this.sessionId, false);
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, start);
    }

    /**
     * 创建 {@link SavePasswordRequest} 的构建器。
     */
    public static final class a {
        private SignInPassword signInPassword;

        @H
        private String sessionId;

        /**
         * If b was never called, a null signInPassword reaches the constructor's u.k.
         */
        public final SavePasswordRequest a() {
            return new SavePasswordRequest(this.signInPassword, this.sessionId);
        }

        /**
         * 用户登录您应用程序的凭据。
         *
         * @param signInPassword {@link SignInPassword}（必填）
         */
        public final a b(@G SignInPassword signInPassword) {
            this.signInPassword = signInPassword;
            return this;
        }

        public final a c(@G String str) {
            this.sessionId = str;
            return this;
        }
    }
}
