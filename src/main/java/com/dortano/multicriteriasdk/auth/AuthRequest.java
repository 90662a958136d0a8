/*
 * Plain value holder for the three strings of an auth request; they are set once in the
 * constructor and have getters but no setters.
 */
package com.dortano.multicriteriasdk.auth;

/**
 * 鉴权请求体（转为 JSON 发送）：宿主 manifest 中配置的 accessKey、包名、签名摘要。
 */
public class AuthRequest {

    private String accessKey;
    private String packageName;
    private String sign;

    public AuthRequest(String accessKey, String packageName, String sign) {
        this.accessKey = accessKey;
        this.packageName = packageName;
        this.sign = sign;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSign() {
        return sign;
    }
}
