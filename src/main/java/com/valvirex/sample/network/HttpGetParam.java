/*
 * Plain holder pairing a request address with the kind of data expected.
 */
package com.valvirex.sample.network;

public class HttpGetParam {
    // 地址
    public String url;

    // 获取的数据类型
    public String type;
}
