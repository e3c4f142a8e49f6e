package com.google.android.gms.auth.api.identity;

import androidx.annotation.G;

/**
 * 用于保存密码的客户端。通过 {@link b} 创建实例。
 */
public interface a extends com.google.android.gms.common.api.j<g_2> {

    /**
     * 保存用户的登录凭据。
     *
     * @param savePasswordRequest 一个 {@link SavePasswordRequest} 对象，其中包含保存密码所需的信息（必填）
     * @return 带有 {@link SavePasswordResult} 的任务
     */
    com.google.android.gms.tasks.k<SavePasswordResult> h(@G SavePasswordRequest savePasswordRequest);
}
