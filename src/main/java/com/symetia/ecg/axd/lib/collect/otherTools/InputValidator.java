/*
 * Static checks for user-entered form fields: dates, identifiers, lengths, a phone number, gender
 * and flag codes, and ID card length. Null handling differs between them: some return false,
 * isValidFlag and isValidIdCard accept null or empty as valid, and the checks that read the length
 * or run a regex without a null test throw NullPointerException on null.
 */
package com.symetia.ecg.axd.lib.collect.otherTools;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    public static boolean isValidDate(String input) {
        // 以下是利用JAVA的内建函数来判断是否为 有效日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Strict parsing rejects impossible dates: "2021-02-30" throws ParseException and the
            // method returns false, and null input also ends in the catch.
            formatter.setLenient(false);
            formatter.parse(input);
            //extract three elements from  the date
            String[] temp = input.split("-");
            // parse accepts a valid prefix, so "2021-02-03x" parses, but this digit check then
            // fails on the segment "03x".
            for (String a : temp) {
                //每一段必须全为数字
                if (!a.matches("[0-9]+")) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isValidIdentifier20(String input) {
        // Allows letters, digits, underscore, plus, equals and hyphen (literal because it ends the
        // class), 1 to 20 characters over the whole input.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_+=-]{1,20}$");
        return pattern.matcher(input).matches();
    }

    public static boolean isWithin20Chars(String input) {
        return input.length() <= 20;
    }

    public static boolean isNonEmptyUpTo40(String input) {
        if (input == null)     //空指针不抛出异常
            return false;

        if (input.length() == 0)    // 不允许空字符串
            return false;

        return input.length() <= 40;
    }

    public static boolean isNonEmptyUpTo20(String input) {
        if (input.length() == 0) // 不允许空字符串
            return false;

        return input.length() <= 20;
    }

    public static boolean isValidIdentifier30(String input) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_+=-]{1,30}$");
        return pattern.matcher(input).matches();
    }

    public static boolean isPresentUpTo20(String input) {
        if (input == null)
            return false;

        if (input.length() == 0) // 不允许空字符串
            return false;

        return input.length() <= 20;
    }

    public static boolean isValidGender(String string) {
        if (string == null)
            return false;

        try {
            // parseInt accepts forms such as "01" or "+2", which pass as 1 and 2, while anything
            // non-numeric is caught and rejected.
            int flag = Integer.parseInt(string);
            if (flag == 1 || flag == 2)
                return true;

        } catch (NumberFormatException e) {
            return false;
        }

        return false;
    }

    public static boolean isWithin11Chars(String input) {
        return input.length() <= 11;
    }

    public static boolean isValidPhone(String input) {
        // Requires exactly 11 digits with a 1 first, so spaces, dashes or a leading country code
        // fail.
        Pattern pattern = Pattern.compile("^1[0-9]{10}$");
        return pattern.matcher(input).matches();
    }

    /**
     * Null or empty counts as valid, so the field is optional; otherwise only -1, 0 and 1 pass,
     * and "2" parses but returns false.
     */
    public static boolean isValidFlag(String input) {
        if (input == null)
            return true;

        if (input.length() == 0)
            return true;

        try {
            int flag = Integer.parseInt(input);
            if (flag == -1 || flag == 0 || flag == 1)
                return true;
        } catch (NumberFormatException e) {
            return false;
        }

        return false;
    }

    public static boolean isWithin100Chars(String input) {
        return input.length() <= 100;
    }

    public static boolean isValidIdCard(String input) {
        if (input == null)
            return true;

        if (input.length() == 0)
            return true;

        // Only the length is checked, not the characters; null or empty is accepted as an absent
        // value.
        return input.length() == 15 || input.length() == 18;
    }

    /**
     * Gives the same result as isPresentUpTo20, in one expression.
     */
    public static boolean isNullSafeUpTo20(String input) {
        return input != null && input.length() > 0 && input.length() <= 20;
    }

    public static boolean isNullSafeUpTo40(String input) {
        return input != null && input.length() > 0 && input.length() <= 40;
    }

    public static boolean isLengthUpTo20(String input) {
        return input.length() <= 20;
    }

    public static boolean isShortText20(String input) {
        return input.length() <= 20;
    }

    private static boolean matchesPattern(String pattern, String input) {
        // matches() requires the whole input to fit the pattern, not just a substring.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        return m.matches();
    }
}
