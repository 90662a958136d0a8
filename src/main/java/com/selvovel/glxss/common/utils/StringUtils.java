package com.selvovel.glxss.common.utils;

import java.math.BigDecimal;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * String 处理
 */
public class StringUtils {

    private final static Pattern NUMERIC_PATTERN = Pattern.compile("[0-9]*");

    /**
     * 检测字符串是否合法
     *
     * @param value 输入
     * @return true 字符串合法
     */
    public static boolean isValid(String value) {
        return value != null && !"".equals(value.trim()) && !"null".equalsIgnoreCase(value.trim());
    }

    /**
     * 检测字符串是否为空
     *
     * @param value 输入
     * @return true 字符串为空
     */
    public static boolean isEmpty(String value) {
        return !isValid(value);
    }

    public static boolean isNotEmpty(String value) {
        return isValid(value);
    }


    /**
     * 随机生成数字
     *
     * @param length 长度
     * @return 随机数字
     */
    public static String randomDigits(int length) {
        Random random = new Random();
        String result = new BigDecimal((random.nextDouble() + 1) * Math.pow(10, length)).toPlainString();
        return result.substring(1, length + 1);
    }
}
