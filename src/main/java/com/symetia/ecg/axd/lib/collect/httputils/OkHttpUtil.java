/*
 * Sends form posts asynchronously and hands each outcome to a caller-supplied NetCall. A lazily
 * created singleton holds a client with long timeouts and a TLS socket factory, while postData
 * builds its own client on every call, with shorter connect and write timeouts and with TLS and
 * cleartext connection specs. Each map entry becomes one multipart form part, and the outcome is
 * delivered on OkHttp's background thread rather than the caller's thread.
 */
package com.symetia.ecg.axd.lib.collect.httputils;

import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8"); // json  数据类型
    private OkHttpClient httpClient;
    /**
     * Volatile so that a thread skipping the lock in getInstance still sees a fully constructed
     * object.
     */
    private static volatile OkHttpUtil instance = null;
    /**
     * Zero-length array used only as the monitor that guards creation of the singleton.
     */
    private static final byte[] lock = new byte[0];

    private OkHttpUtil() {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // 超时时间（秒）
        httpBuilder.readTimeout(100, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(60, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(60, TimeUnit.SECONDS);
        httpBuilder.sslSocketFactory(createSslSocketFactory());
        httpClient = httpBuilder.build();
    }

    /**
     * Double-checked locking: the outer null test avoids locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building one.
     */
    public static OkHttpUtil getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new OkHttpUtil();
            }
        }
        return instance;
    }

    /**
     * @param url 请求接口api
     * @param map post请求参数集合
     * @描述 okhttp3异步的multipart表单post请求，结果在回调中返回
     */
    public void postData(String url, Map<String, String> map, final NetCall callback) {
        MultipartBody.Builder Param = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (map != null) {
            String key;
            // The logging expression sits in the loop's update clause, so it runs after each body
            // and logs the key and value that were just added as a part.
            for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); Log.d("post http", (new StringBuilder())
                    .append("post_Params===").append(key).append("====").append(map.get(key)).toString())) {
                key = (String) iterator.next();
                Param.addFormDataPart(key, map.get(key));
            }
        }

        MultipartBody formBody = Param.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Log.i("blb", "start to upload data");

        // 超时时间（秒）
        new OkHttpClient.Builder().connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
                .newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(call, e);
                Log.i("blb", "error msg:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // OkHttp calls this for any HTTP response, including error status codes, and the
                // body is passed on unread, so consuming and closing it is left to the callback.
                callback.success(call, response);
            }
        });
    }

    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            //使用系统默认信任的证书机构
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }


    /**
     * For each postData call, OkHttp invokes exactly one of these two methods, on its worker
     * thread.
     */
    public interface NetCall {
        void success(Call call, Response response);

        void failed(Call call, IOException e);
    }

}
