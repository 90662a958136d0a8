/*
 * Turns chat text into a SpannableStringBuilder in which every match of the emoticon pattern is
 * drawn as a 20dp square image from the app's emoticon assets.
 */
package com.rallefen.hmdoctor.chat.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;

public class EmoticonSpanner {

    public static SpannableStringBuilder toSpannable(String text, Context context) {
        LogUtil.i("processStatic:");
        SpannableStringBuilder hyperSpan = new SpannableStringBuilder(text);
        Pattern emotionPattern = Pattern.compile("");
        Matcher emotionMatcher = emotionPattern.matcher(text);
        while (emotionMatcher.find()) {
            String tempText = emotionMatcher.group();
            Bitmap bitmap;
            // The asset name comes from the key's position in EmojiTable.emojiIndex, so a key at
            // index 3 loads emoticon/3.gif; a key absent from the map gives emoticon/null.gif,
            // which fails to open unless such an asset exists.
            String png="emoticon/"+EmojiTable.emojiIndex.get(tempText)+".gif";

            LogUtil.i("tempText:"+tempText+",png:"+png);
            try {
                InputStream input = context.getAssets().open(png);
                bitmap= BitmapFactory.decodeStream(input);
                /**缩放图片**/
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Bounds fix the drawn size at 20dp on each side, whatever the bitmap's own pixel
                // size.
                drawable.setBounds(0, 0, DensityUtil.dip2px(20),DensityUtil.dip2px(20));
                // The span covers exactly the matched characters; EXCLUSIVE_EXCLUSIVE keeps text
                // typed at either edge outside the image span.
                hyperSpan.setSpan(new ImageSpan(drawable),
                        emotionMatcher.start(),
                        emotionMatcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return hyperSpan;
    }

}
