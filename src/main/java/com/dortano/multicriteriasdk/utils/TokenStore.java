package com.dortano.multicriteriasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortano.multicriteriasdk.BleSdkFacade;

/**
 * 鉴权通过后服务端发的 token，存于 SharedPreferences，清除后即视为未鉴权。
 */
public class TokenStore {

    private static final String PREFS = "multi_sdk_auth";
    private static final String KEY_TOKEN = "access_token";
    private static TokenStore instance;

    private String token;

    public static synchronized TokenStore getInstance() {
        if (instance == null) {
            instance = new TokenStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        if (BleSdkFacade.getApplication() == null) {
            return null;
        }
        return BleSdkFacade.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void saveToken(String token) {
        this.token = token;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
    }

    public synchronized String getToken() {
        if (token == null) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                token = prefs.getString(KEY_TOKEN, null);
            }
        }
        return token;
    }

    public synchronized void clearToken() {
        token = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(KEY_TOKEN).apply();
        }
    }
}
