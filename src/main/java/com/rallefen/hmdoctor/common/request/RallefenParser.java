/*
 * Turns each raw response string into the callback's result type with one shared Gson instance;
 * the hooks before and after each request do nothing.
 */
package com.rallefen.hmdoctor.common.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.xutils.common.util.LogUtil;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * 接口返回的是一层JSON对象（status、errMsg、upnotice与数据字段并列），按回调的结果类型用Gson解析。
 */
public class RallefenParser implements ResponseParser<String> {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        LogUtil.d(result);
        // A null body gives a null result without calling Gson.
        if (result == null) {
            return null;
        }
        // String results are handed back unchanged, with no JSON parsing.
        if (resultClass == String.class) {
            return result;
        }
        // The generic type is used when present, so parameterized results such as lists keep their
        // element type; otherwise the raw class is used.
        return GSON.fromJson(result, resultType != null ? resultType : resultClass);
    }
}
