/*
 * Limits text input to a number no greater than 99 with at most maxDecimals digits after the
 * point. Android calls filter for each edit: returning null keeps the input, and returning the
 * replaced span of dest refuses it.
 */
package com.rallefen.hmdoctor.expertvisit.filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;

public class DecimalInputFilter implements InputFilter {
    public int maxDecimals=1;//小数点后可输入个数
    Pattern pattern;
    public DecimalInputFilter(int maxDecimals) {
        pattern=Pattern.compile("[0-9]*");
        this.maxDecimals=maxDecimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destText = dest.toString();
        System.out.println(destText);
        // An empty source is a deletion and is always kept.
        if ("".equals(source.toString())){
            return null;
        }
        Matcher matcher=pattern.matcher(source);

        // Only digit input, or a single point when dest has none yet, goes on to the checks below.
        // Any other input returns null here at once.
        if (destText.contains(".")){
            if(!matcher.matches()){
                return null;
            }
        }else{
            if(!matcher.matches()&&!source.equals(".")){
                return null;
            }
        }
        //验证输入金额的大小
        if(!source.toString().equals("")){
            try {
                // Checks the value with the input placed at the cursor, e.g. "9"+"9" = 99
                // passes and "99"+"1" = 991 is refused. Returning the replaced span discards the
                // input, and a parse failure is refused the same way.
                double val=Double.parseDouble(destText.substring(0, dstart)+source.toString()+destText.substring(dend));
                if(val>99){
                    return dest.subSequence(dstart, dend);
                }
                // "99" followed by "." parses as 99.0, so that input is refused.
                if (val==99&&source.toString().equals(".")){
                    return dest.subSequence(dstart, dend);
                }
            }catch(Exception e){
                LogUtil.i(e.getMessage());
                return dest.subSequence(dstart, dend);
            }
        }
        //验证小数位精度是否正确
        if (destText.contains(".")) {
            // With maxDecimals 1 and dest "1.2", typing at the end gives dend 3 minus point index
            // 1 = 2, which is greater than 1, so it is refused. Typing before the point gives 0
            // and is kept.
            if (dend - destText.indexOf(".") > maxDecimals) {
                return dest.subSequence(dstart, dend);
            }
        }
        return null;
    }
}
