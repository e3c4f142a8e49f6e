package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.G;
import androidx.annotation.H;

import com.google.android.gms.common.api.ApiException;

/**
 * 登录客户端。通过 {@link b} 创建实例。
 */
public interface c_2 extends com.google.android.gms.common.api.j<m> {

    /**
     * 开始登录流程。
     *
     * @param beginSignInRequest 要使用的请求（必填）
     * @return 带有 {@link BeginSignInResult} 的任务
     */
    com.google.android.gms.tasks.k<BeginSignInResult> k(@G BeginSignInRequest beginSignInRequest);

    /**
     * 从登录意图中提取登录凭据。
     *
     * @param intent 登录结果意图，可为空
     * @return 来自给定意图的 {@link SignInCredential} 对象
     * @throws ApiException 提取失败时抛出
     */
    SignInCredential c(@H Intent intent) throws ApiException;

    /**
     * 获取登录用的 {@link PendingIntent}。
     *
     * @param getSignInIntentRequest 要使用的请求（必填）
     * @return 带有 {@link PendingIntent} 的任务
     */
    com.google.android.gms.tasks.k<PendingIntent> a(@G GetSignInIntentRequest getSignInIntentRequest);

    /**
     * Takes no arguments. Its task carries no result value, so callers can only observe completion
     * or failure.
     */
    com.google.android.gms.tasks.k<Void> j();
}
