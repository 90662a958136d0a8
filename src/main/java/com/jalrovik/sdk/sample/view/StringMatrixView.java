/*
 * Draws a table of strings on a rounded translucent background: a header row of column titles,
 * then one row per map, with each cell found by its column's key. onMeasure derives the height
 * from the row count, line height, padding, dividers and layout margins. It also splits the width
 * inside the margins evenly into columnWidth, which onDraw uses to place vertical dividers and
 * cells. drawCell centers each value in its column and truncates it with an ellipsis when it is
 * too wide or longer than the shared 20-entry width buffer. onDraw draws nothing unless there are
 * at least two columns and one data row.
 */
package com.jalrovik.sdk.sample.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.rallefen.hmdoctor.R;

import java.util.List;
import java.util.Map;

public class StringMatrixView extends View {
    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    /**
     * Recomputed on every measure pass as the width inside the left and right margins divided by
     * the column count.
     */
    private int columnWidth;
    private int cellPadding;
    private int lineHeight;
    private int descent;
    private int ascent;

    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint dividerPaint;
    private int dividerWidth;
    /**
     * Scratch buffer reused by every drawCell call; its length of 20 caps how many characters of a
     * cell get measured.
     */
    private float[] charWidths;
    // width of the "..." suffix, truncated to an integer
    private int ellipsisWidth;
    private RectF bounds;

    /**
     * first is the key looked up in each row map, second is the title drawn in the header.
     */
    private List<Pair<String, String>> columns;
    private List<Map<String, Object>> rows;

    public StringMatrixView(Context context) {
        super(context);
        init(context);
    }

    public StringMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StringMatrixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(res.getDimension(R.dimen.sp13));

        float[] ellipsis3Dots = new float[3];
        textPaint.getTextWidths("...", ellipsis3Dots);
        ellipsisWidth = sumWidths(ellipsis3Dots, ellipsis3Dots.length);

        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        descent = fm.descent;
        ascent = fm.ascent;

        lineHeight = descent - ascent;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(res.getColor(R.color.white_25));

        bounds = new RectF();

        cellPadding = 20;
        dividerWidth = 2;

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(res.getColor(R.color.black_20));
        dividerPaint.setStyle(Paint.Style.FILL);

        charWidths = new float[20];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Margins change only when the parent supplies margin layout params; otherwise earlier
        // values, initially zero, stay in use.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            marginLeft = mlp.leftMargin;
            marginTop = mlp.topMargin;
            marginRight = mlp.rightMargin;
            marginBottom = mlp.bottomMargin;
        }

        // one extra row for the header
        int numberOfRows = rows != null ? 1 + rows.size() : 0;
        int numberOfColumns = columns != null ? columns.size() : 0;

        // n rows are separated by n-1 dividers.
        int dividersInsets = numberOfRows > 0 ? dividerWidth * (numberOfRows - 1) : 0;

        // Example: 3 data rows make 4 rows; with padding 20, line height 17, zero margins and 2px
        // dividers, the height is 57*4 + 2*3 = 234.
        int desiredHeight =
                (cellPadding + lineHeight + cellPadding) * numberOfRows
                        + marginTop
                        + marginBottom
                        + dividersInsets;
        setMeasuredDimension(
                getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec), desiredHeight);

        int measuredWidth = getMeasuredWidth() - marginLeft - marginRight;
        // Integer division drops the remainder, so up to numberOfColumns-1 pixels on the right
        // stay unused.
        columnWidth = numberOfColumns > 0 ? measuredWidth / numberOfColumns : measuredWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        int numberOfColumns = columns != null ? columns.size() : 0;
        int numberOfRows = rows != null ? rows.size() : 0;

        // With a single column or no data rows the view stays blank, though onMeasure still
        // reserves height for it.
        if (numberOfColumns > 1 && numberOfRows > 0) {
            bounds.set(0, 0, canvasWidth, canvasHeight);
            canvas.drawRoundRect(bounds, 10, 10, backgroundPaint);

            // Ascent is negative, so subtracting it moves from the top of the padded line down to
            // the text baseline.
            float topTableHeaderLineY = marginTop + cellPadding - ascent;
            for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
                int x = columnWidth * columnIndex + marginLeft;
                // The first column has no divider on its left edge.
                if (columnIndex != 0) {
                    bounds.set(x, 0, x + dividerWidth, canvasHeight);
                    canvas.drawRect(bounds, dividerPaint);
                }

                Pair<String, String> column = columns.get(columnIndex);
                drawCell(
                        canvas,
                        topTableHeaderLineY,
                        x,
                        column.second,
                        textPaint,
                        columnWidth);
            }

            // columnTopY is the bottom of the previous row's text. Each row then adds padding, a
            // divider, more padding and the ascent to reach its own baseline.
            float columnTopY = topTableHeaderLineY + descent;
            for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
                float rowDividerTopY = columnTopY + cellPadding;
                bounds.set(0, rowDividerTopY, canvasWidth, rowDividerTopY + dividerWidth);
                canvas.drawRect(bounds, dividerPaint);

                float y = rowDividerTopY + dividerWidth + cellPadding - ascent;

                Map<String, Object> row = rows.get(rowIndex);
                for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
                    int x = columnWidth * columnIndex + marginLeft;

                    // A missing key or a null value is drawn as "----".
                    Object cell = row.get(columns.get(columnIndex).first);
                    drawCell(
                            canvas,
                            y,
                            x,
                            cell != null ? String.valueOf(cell) : "----",
                            textPaint,
                            columnWidth);
                }

                columnTopY = y + descent;
            }
        }
    }

    private void drawCell(
            Canvas canvas, float y, int x, String text, Paint paint, int maxCellWidth) {
        int textLen = text.length();
        // Returns how many characters were measured, never more than 20.
        int numberOfChars = paint.getTextWidths(text, 0, Math.min(textLen, 20), charWidths);
        int desiredWidth = sumWidths(charWidths, numberOfChars);
        // Text is drawn whole only if it was fully measured and fits, so strings longer than 20
        // characters always take the ellipsis path.
        if (desiredWidth <= maxCellWidth && numberOfChars >= textLen) {
            int textOffset = (maxCellWidth - desiredWidth) / 2;
            canvas.drawText(text, x + textOffset, y, paint);
        } else {
            // drop characters until the text and the ellipsis fit into the cell
            while (numberOfChars > 0 && desiredWidth > (maxCellWidth - ellipsisWidth)) {
                // Example: cell width 100, ellipsis width 12, 20 characters of width 8 (total
                // 160); characters are dropped until at most 88 remain, leaving 11 characters.
                desiredWidth -= charWidths[--numberOfChars];
            }
            String truncatedText = text.substring(0, numberOfChars).concat("...");
            // The offset is computed from the kept characters' width alone, without the ellipsis.
            int textOffset = (maxCellWidth - desiredWidth) / 2;
            canvas.drawText(truncatedText, x + textOffset, y, paint);
        }
    }

    /**
     * Adds the first len widths as floats and truncates only once at the end, so fractional widths
     * are not lost per character.
     */
    static int sumWidths(float[] widths, int len) {
        float sum = 0.f;
        for (int i = 0; i < len; i++) {
            sum += widths[i];
        }
        return (int) sum;
    }
}
