/*
 * Positions a result flag along a range bar and colours it. Each public entry maps the value to a
 * fraction from 0 to 1 of the bar, either per segment (three or two equal segments) or linearly
 * over min to max. place then turns that fraction into pixels, keeps the flag inside the bar and
 * applies the normal or abnormal colour. segment gives the clamped ratio within one segment, so
 * values outside min to max pin to the bar ends. The four alternate names for the three-segment
 * method, and placeFlag for the two-segment one, only delegate.
 */
package com.rallefen.hmdoctor.healthcheck.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.R;

/**
 * 测量结果标签（flag）在刻度条上的定位与着色。
 * 刻度条按参考范围分段：三段式（偏低 / 正常 / 偏高，分界为正常下限与正常上限）或两段式（偏低 / 正常，分界为正常下限）。
 * 标签放在其数值所在段内按比例的位置，居中对准该点；正常值用 t10，异常值用 t30（与列表页的结果文字一致）。
 */
public class FlagColorUtils {

    /**
     * 三段式刻度：min~normalMin 偏低，normalMin~normalMax 正常，normalMax~max 偏高。
     *
     * @param equalSegments true：三段等宽；false：整条刻度按 min~max 线性
     * @param flagWidthRes  标签宽度的尺寸资源（用于居中），0 表示按标签实际宽度
     */
    public static void setRangeFlagColor(Context context, int totalWidth, LinearLayout flagLayout, TextView flagText,
                                         double min, double max, double normalMin, double normalMax, double value,
                                         boolean equalSegments, int flagWidthRes) {
        // Example with equal segments, min 0, normalMin 60, normalMax 100, max 160 and value 130:
        // the value is above normalMax, so position = (2 + 30/60) / 3 ≈ 0.83.
        double position;
        if (equalSegments) {
            if (value < normalMin) {
                position = segment(min, normalMin, value) / 3;
            } else if (value <= normalMax) {
                // A value exactly at normalMin or normalMax counts as normal and lands on the 1/3
                // or 2/3 boundary.
                position = (1 + segment(normalMin, normalMax, value)) / 3;
            } else {
                position = (2 + segment(normalMax, max, value)) / 3;
            }
        } else {
            // Linear mode ignores the normal bounds for placement; they still decide the colour
            // below.
            position = segment(min, max, value);
        }
        boolean normal = value >= normalMin && value <= normalMax;
        place(context, totalWidth, flagLayout, flagText, position, normal, flagWidthRes);
    }

    public static void placeValueFlag(Context context, int totalWidth, LinearLayout flagLayout, TextView flagText,
                                      double min, double max, double normalMin, double normalMax, double value,
                                      boolean equalSegments, int flagWidthRes) {
        setRangeFlagColor(context, totalWidth, flagLayout, flagText, min, max, normalMin, normalMax, value, equalSegments, flagWidthRes);
    }

    public static void drawRangeFlag(Context context, int totalWidth, LinearLayout flagLayout, TextView flagText,
                                     double min, double max, double normalMin, double normalMax, double value,
                                     boolean equalSegments, int flagWidthRes) {
        setRangeFlagColor(context, totalWidth, flagLayout, flagText, min, max, normalMin, normalMax, value, equalSegments, flagWidthRes);
    }

    public static void placeRangeFlag(Context context, int totalWidth, LinearLayout flagLayout, TextView flagText,
                                      double min, double max, double normalMin, double normalMax, double value,
                                      boolean equalSegments, int flagWidthRes) {
        setRangeFlagColor(context, totalWidth, flagLayout, flagText, min, max, normalMin, normalMax, value, equalSegments, flagWidthRes);
    }

    public static void positionFlag(Context context, int totalWidth, LinearLayout flagLayout, TextView flagText,
                                    double min, double max, double normalMin, double normalMax, double value,
                                    boolean equalSegments, int flagWidthRes) {
        setRangeFlagColor(context, totalWidth, flagLayout, flagText, min, max, normalMin, normalMax, value, equalSegments, flagWidthRes);
    }

    /**
     * 两段式刻度（如血氧）：min~normalMin 偏低，normalMin~max 正常，两段等宽。
     */
    public static void setFlagColor(Context context, int totalWidth, LinearLayout flagLayout, TextView flagText,
                                    double min, double max, double normalMin, double value) {
        double position;
        if (value < normalMin) {
            // Example with min 80, normalMin 94, max 100 and value 97: position = (1 + 3/6) / 2 =
            // 0.75.
            position = segment(min, normalMin, value) / 2;
        } else {
            position = (1 + segment(normalMin, max, value)) / 2;
        }
        // Passing 0 makes place measure the flag's own width for centring.
        place(context, totalWidth, flagLayout, flagText, position, value >= normalMin, 0);
    }

    public static void placeFlag(Context context, int totalWidth, LinearLayout flagLayout, TextView flagText,
                                 double min, double max, double normalMin, double value) {
        setFlagColor(context, totalWidth, flagLayout, flagText, min, max, normalMin, value);
    }

    /**
     * value 在 from~to 内的比例（0~1，超出时取端点）；from 与 to 相同时取 0.5。
     */
    private static double segment(double from, double to, double value) {
        // This guard avoids dividing by zero when a segment has no width.
        if (to == from) {
            return 0.5;
        }
        double f = (value - from) / (to - from);
        return Math.max(0, Math.min(1, f));
    }

    /**
     * 把标签居中放在刻度条 position（0~1）处，不超出刻度条两端：标签在 flagLayout 内时用 flagLayout 的左内边距定位，
     * 否则平移标签本身。
     */
    private static void place(Context context, int totalWidth, LinearLayout flagLayout, TextView flagText,
                              double position, boolean normal, int flagWidthRes) {
        int flagWidth;
        if (flagWidthRes != 0) {
            flagWidth = context.getResources().getDimensionPixelSize(flagWidthRes);
        } else {
            // Measuring with UNSPECIFIED specs gives the text's natural width even before layout
            // has run.
            flagText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            flagWidth = flagText.getMeasuredWidth();
        }
        // Example: totalWidth 300, position 0.5 and flagWidth 40 give left = 150 - 20 = 130.
        // Position 0 gives -20, which the next line raises to 0.
        int left = (int) Math.round(position * totalWidth) - flagWidth / 2;
        // If the flag is wider than the bar, totalWidth - flagWidth is negative and the outer max
        // still makes left 0.
        left = Math.max(0, Math.min(left, totalWidth - flagWidth));
        if (flagText.getParent() == flagLayout) {
            // Only the left padding is replaced; the other three are read back so they keep their
            // values.
            flagLayout.setPadding(left, flagLayout.getPaddingTop(), flagLayout.getPaddingRight(), flagLayout.getPaddingBottom());
        } else {
            flagText.setTranslationX(left);
        }
        // The colour depends only on the normal flag passed in, not on the position.
        flagText.setTextColor(ContextCompat.getColor(context, normal ? R.color.t10 : R.color.t30));
        flagText.setVisibility(View.VISIBLE);
    }
}
