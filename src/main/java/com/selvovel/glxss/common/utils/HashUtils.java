package com.selvovel.glxss.common.utils;

import java.util.Locale;

/**
 * 信息转哈希值工具类
 */

public class HashUtils {

    /**
     * hash
     *
     * @param code1 第一个值
     * @param code2 第二个值
     * @return 格式化字符串的哈希值
     */
    public static int hash(Integer code1, Integer code2) {
        return String.format(Locale.CHINA,"", code1, code2).hashCode();
    }
}
