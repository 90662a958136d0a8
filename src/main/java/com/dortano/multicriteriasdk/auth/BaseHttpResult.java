/*
 * Gson target for the server envelope; the fields are filled by reflection and have no setters.
 */
package com.dortano.multicriteriasdk.auth;

import com.google.gson.JsonElement;

/**
 * SDK 服务端应答：{"code": 10000, "msg": "...", "data": ...}，code 为 10000 表示成功。
 */
public class BaseHttpResult {

    public static final int CODE_SUCCESS = 10000;

    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }

    /**
     * A missing code field leaves code at 0, which counts as failure.
     */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
