/*
 * Turns a string into lowercase pinyin initials. Each char above 128 is looked up with pinyin4j
 * and contributes the first letter of its first reading, other chars are copied as they are, and
 * non-word characters are stripped at the end.
 */
package com.rallefen.hmdoctor.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 获取拼音首字母
 */
public class PinyinUtil {

    /**
     * 获取拼音首字母
     */
    public static String getPinyinInitials(String source) {
        StringBuffer initials = new StringBuffer();
        char[] chars = source.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        //给format设置输出类型
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        //设置格式的转换
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < chars.length; i++) {
            //判断字符是否为汉字
            if (chars[i] > 128) {
                try {
                    // A char with several readings uses only the first one. A char that pinyin4j
                    // does not know gives null and is dropped.
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    if (pinyin != null) {
                        initials.append(pinyin[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                initials.append(chars[i]);
            }
        }
        // Example: "张三 a1!" first becomes "zs a1!", and removing the space and the ! leaves
        // "zsa1".
        return initials.toString().replaceAll("\\W", "").trim();
    }
}
