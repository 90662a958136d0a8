/*
 * Static helpers that answer auth questions by reading TokenStore and AppUtils; they hold no state
 * of their own.
 */
package com.dortano.multicriteriasdk.auth;

import com.dortano.multicriteriasdk.utils.AppUtils;
import com.dortano.multicriteriasdk.utils.StringUtils;
import com.dortano.multicriteriasdk.utils.TokenStore;

/**
 * 鉴权状态：鉴权通过后 TokenStore 中才有 token。
 */
public class AuthUtils {

    /** 是否已通过鉴权（持有服务端发的 token） */
    public static boolean hasAuth() {
        return !StringUtils.isEmpty(TokenStore.getInstance().getToken());
    }

    /**
     * Returns the stored token as is, so callers should check hasAuth first.
     */
    public static String getAccessToken() {
        return TokenStore.getInstance().getToken();
    }

    /** 宿主应用能否取得签名摘要 */
    public static boolean isAppSignValid() {
        return !StringUtils.isEmpty(AppUtils.getAppSignature());
    }
}
