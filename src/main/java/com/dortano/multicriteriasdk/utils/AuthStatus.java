package com.dortano.multicriteriasdk.utils;

/**
 * SDK 鉴权结果：code 为 10000 表示鉴权通过，其他为失败（10001~10003 为鉴权被拒，-1 为网络 / 解析错误）。
 */
public class AuthStatus {

    private int code;
    private String msg;

    public AuthStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "AuthStatus{code=" + code + ", msg=" + msg + "}";
    }
}
