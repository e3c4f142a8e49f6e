/*
 * Holds the parameters of a sign-in intent request: a server client id, an optional hosted domain
 * filter and an optional session id, and carries them across a Parcel. Callers build instances
 * with the nested builder a, which d2 starts empty and r2 copies from an existing request, and a()
 * finishes the build. writeToParcel stores the fields under ids 1 to 3.
 * GetSignInIntentRequestCreator reads those ids back and calls the same package-private
 * constructor, so the builder path and the parcel path end in one place.
 */
package com.google.android.gms.auth.api.identity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.H;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.u;

/**
 * 与 {@link com.google.android.gms.auth.api.identity.c_2#a(GetSignInIntentRequest)} 一起传递以请求登录意图。
 */
@SafeParcelable.a(creator = "GetSignInIntentRequestCreator")
public class GetSignInIntentRequest extends AbstractSafeParcelable {

    /**
     * The Parcelable framework rebuilds instances through this creator, which maps field ids 1, 2
     * and 3 back to the constructor arguments in that order.
     */
    public static final Parcelable.Creator<GetSignInIntentRequest> CREATOR = new GetSignInIntentRequestCreator();

    /**
     * 服务器客户端 ID（必填）。
     */
    @SafeParcelable.c_2(id = 1, getter = "getServerClientId")
    private final String serverClientId;

    /**
     * 托管域过滤条件，可为空。
     */
    @SafeParcelable.c_2(id = 2, getter = "getHostedDomainFilter")
    @H
    private final String hostedDomainFilter;

    /**
     * 此字段不对外公开。
     */
    @SafeParcelable.c_2(id = 3, getter = "getSessionId")
    @H
    private String sessionId;

    @SafeParcelable.b
    GetSignInIntentRequest(@SafeParcelable.e_2(id = 1) String serverClientId,
                           @SafeParcelable.e_2(id = 2) @H String hostedDomainFilter,
                           @SafeParcelable.e_2(id = 3) @H String sessionId) {
        // serverClientId goes through u.k here and again in the builder's c, so a request decoded
        // from a parcel passes the same step as one built by hand.
        this.serverClientId = u.k(serverClientId);
        this.hostedDomainFilter = hostedDomainFilter;
        this.sessionId = sessionId;
    }

    public static a d2() {
        return new a();
    }

    public static a r2(GetSignInIntentRequest getSignInIntentRequest) {
        u.k(getSignInIntentRequest);
        a builder = d2()
                .c(getSignInIntentRequest.getServerClientId())
                .b(getSignInIntentRequest.getHostedDomainFilter());
        // sessionId is read from the field because this class declares no getter for it; when it
        // is null, the builder keeps its own null default.
        if (getSignInIntentRequest.sessionId != null) {
            builder.d(getSignInIntentRequest.sessionId);
        }
        return builder;
    }

    @H
    public String getHostedDomainFilter() {
        return hostedDomainFilter;
    }

    @Override
    public boolean equals(@H Object o) {
        if (!(o instanceof GetSignInIntentRequest)) {
            return false;
        }
        GetSignInIntentRequest that = (GetSignInIntentRequest) o;
        // Compares the same three fields that hashCode uses, in the same order.
        return s.b(this.serverClientId, that.serverClientId) && s.b(this.hostedDomainFilter, that.hostedDomainFilter) && s.b(this.sessionId, that.sessionId);
    }

    @Override
    public int hashCode() {
        return s.c(this.serverClientId, this.hostedDomainFilter, this.sessionId);
    }

    public String getServerClientId() {
        return serverClientId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 1, getServerClientId(), false);
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 2, getHostedDomainFilter(), false);
        // The ids 1, 2 and 3 written here must stay in step with the cases in
        // GetSignInIntentRequestCreator.
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 3, this.sessionId, false);
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, start);
    }

    /**
     * 创建 {@link GetSignInIntentRequest} 的构建器。
     */
    public static final class a {

        private String serverClientId;

        @H
        private String hostedDomainFilter;

        @H
        private String sessionId;

        /**
         * Passes the builder's current values straight to the constructor; if c was never called,
         * serverClientId is still null when it reaches u.k.
         */
        public final GetSignInIntentRequest a() {
            return new GetSignInIntentRequest(this.serverClientId, this.hostedDomainFilter, this.sessionId);
        }

        public final a b(@H String str) {
            this.hostedDomainFilter = str;
            return this;
        }

        /**
         * 设置服务器客户端 ID。
         *
         * @param str 字符串（必填）
         */
        public final a c(String str) {
            this.serverClientId = u.k(str);
            return this;
        }

        public final a d(@H String str) {
            this.sessionId = str;
            return this;
        }
    }
}
