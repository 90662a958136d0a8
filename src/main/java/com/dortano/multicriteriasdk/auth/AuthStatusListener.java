/*
 * Single-method callback through which an auth outcome is handed back as an AuthStatus.
 */
package com.dortano.multicriteriasdk.auth;

import com.dortano.multicriteriasdk.utils.AuthStatus;

/**
 * SDK 鉴权结果回调（code 10000 为通过）。
 */
public interface AuthStatusListener {
    void onAuthStatus(AuthStatus authStatus);
}
