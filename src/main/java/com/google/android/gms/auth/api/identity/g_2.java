/*
 * Options object for the save-password client that holds one session id. c exposes the id and a
 * places it in a Bundle. Instances come from the nested builder, which b creates fresh and a.a
 * copies from existing options.
 */
package com.google.android.gms.auth.api.identity;

import android.os.Bundle;

import androidx.annotation.G;
import androidx.annotation.H;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.u;

/**
 * 传递给 {@link b} 中保存密码客户端的选项对象。
 */
public class g_2 implements com.google.android.gms.common.api.a.d_2.f_2 {

    private final String sessionId;

    public g_2(String sessionId) {
        this.sessionId = sessionId;
    }

    public static a b() {
        return new a();
    }

    public final Bundle a() {
        Bundle bundle = new Bundle();
        // A null sessionId is still put under the "session_id" key, with a null value.
        bundle.putString("session_id", sessionId);
        return bundle;
    }

    public final String c() {
        return sessionId;
    }

    @Override
    public boolean equals(@H Object o) {
        // Any g_2 equals any other g_2 whatever its session id, and hashCode depends only on the
        // class, so the two agree.
        return o instanceof g_2;
    }

    @Override
    public int hashCode() {
        return s.c(g_2.class);
    }

    /**
     * 创建 {@link g_2} 的生成器。
     */
    public static final class a {
        private String sessionId;

        private a() {
        }

        public static a a(g_2 asOptions) {
            a builder = new a();
            String sessionId = asOptions.c();
            // The check keeps a null session id away from b, which passes its argument through
            // u.g.
            if (sessionId != null) {
                builder.b(sessionId);
            }
            return builder;
        }

        /**
         * 设置会话标识，不能为空。
         */
        public final a b(@G String sessionId) {
            this.sessionId = u.g(sessionId);
            return this;
        }

        /**
         * If b was never called, the result carries a null session id, as the options built in b
         * do.
         */
        public final g_2 c() {
            return new g_2(this.sessionId);
        }
    }
}
