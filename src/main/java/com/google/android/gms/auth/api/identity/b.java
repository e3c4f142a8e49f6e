/*
 * Static factories for two client kinds, each built from an Activity or a Context. a and b return
 * a save-password client of type a, and c and d return a sign-in client of type c_2. Each call
 * creates a new client object.
 */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.G;

import com.google.android.gms.common.internal.u;

/**
 * 创建保存密码客户端和登录客户端的入口。
 */
public final class b {

    /**
     * Private, so the class is used only through its static methods.
     */
    private b() {
    }

    /**
     * 返回 {@link a} 的新实例。
     */
    public static a a(@G Activity activity) {
        // g_2.b().c() runs a fresh builder whose b is never called, so these options carry a null
        // session id.
        return new com.google.android.gms.internal.auth_api.k(u.k(activity), g_2.b().c());
    }

    /**
     * 返回 {@link a} 的新实例。
     */
    public static a b(@G Context context) {
        return new com.google.android.gms.internal.auth_api.k(u.k(context), g_2.b().c());
    }

    /**
     * 返回 {@link c_2} 的新实例。
     */
    public static c_2 c(@G Activity activity) {
        return new com.google.android.gms.internal.auth_api.o(u.k(activity), m.c().c());
    }

    /**
     * 返回 {@link c_2} 的新实例。
     */
    public static c_2 d(@G Context context) {
        return new com.google.android.gms.internal.auth_api.o(u.k(context), m.c().c());
    }
}
