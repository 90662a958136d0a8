/*
 * Restricts an edit field to a non-negative decimal number that is no larger than a maximum and
 * has a limited count of digits after the point. Android calls filter on each edit. Returning null
 * accepts the new text, while returning the replaced slice of dest keeps the old text and so
 * rejects the edit.
 */
package com.rallefen.hmdoctor.common.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;

/**
 * 用于控制最大值和小数点后的位数
 *
 */

public class DecimalInputFilter implements InputFilter {

    private double MAX_VALUE = 1;
    private int maxDecimalDigits = 1;
    Pattern digitPattern = Pattern.compile("[0-9]*");

    /**
     * 使用构造函数传入参数
     *
     * @param decimalDigits 小数点后的位数
     */
    public DecimalInputFilter(int decimalDigits, double maxValue) {
        maxDecimalDigits = decimalDigits;
        MAX_VALUE = maxValue;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        String s = dest.toString();
        System.out.println(s);
        // An empty source is a deletion, and deletions are always accepted.
        if ("".equals(source.toString())) {
            return null;
        }
        Matcher m = digitPattern.matcher(source);
        // Once the field already has a point, only plain digits may be inserted, so a second point
        // is refused. Without a point in the field, one point among digits is allowed.
        if (s.contains(".")) {
            if (!m.matches())
                return dest.subSequence(dstart, dend);
        } else {
            if (!source.toString().matches("[0-9]*\\.?[0-9]*")) {
                return dest.subSequence(dstart, dend);
            }
        }


        if (!source.toString().equals("")) {
            try {
                // The value is checked as the text would read after the edit. For example,
                // with a max of 100, "10" plus "5" gives 105 and the edit is dropped. A value
                // equal to the max cannot take a trailing ".".
                double destValue = Double.parseDouble(s.substring(0, dstart) + source.toString() + s.substring(dend));
                if (destValue > MAX_VALUE) {
                    return dest.subSequence(dstart, dend);
                } else if (destValue == MAX_VALUE) {
                    if (source.toString().equals(".")) {
                        return dest.subSequence(dstart, dend);
                    }
                }
            } catch (Exception e) {
                LogUtil.i(e.getMessage());
                // Text that does not parse as a number, such as a lone point, is rejected.
                return dest.subSequence(dstart, dend);
            }
        }

        if (s.contains(".")) {
            // Counts the characters between the point and the end of the edit. Example: with two
            // decimals allowed and 1.25 in the field, typing at the end gives 4 minus 1, which is
            // 3, so the edit is dropped.
            if (dend - s.indexOf(".") > maxDecimalDigits) {
                return dest.subSequence(dstart, dend);
            }
        }
        return null;
    }
}
