/*
 * Draws day headers for a RecyclerView whose adapter is a BloodSugarHistoryAdapter, plus a header
 * pinned to the top of the list. getItemOffsets reserves headerHeight px above each item the
 * adapter marks as first of its day, and 1 px above every other item. onDraw paints a header band
 * and date label, or a 1 px divider, into that space. onDrawOver then paints the pinned header
 * over the children. All three methods do nothing for any other adapter type, and they share the
 * pixel sizes and paints built in the constructor.
 */
package com.rallefen.hmdoctor.healthcheck.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.healthcheck.adapter.BloodSugarHistoryAdapter;

/**
 * 列表吸顶头部
 */

public class StickHeaderDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Height in px of both the inline and the pinned headers; it must match the gap reserved in
	 * getItemOffsets so each band fills exactly the space above a first-of-day item.
	 */
	private int headerHeight; // 吸顶头高,单位px
	private Paint headerPaint; // 吸顶头背景画笔

	private int headerTextPadding; // 吸顶头内部文字padding,单位px
	private Paint textPaint; // 头文字画笔
	/**
	 * Scratch rect refilled by getTextBounds before each drawText, so no rect is allocated per
	 * frame.
	 */
	private Rect textBounds; // 头部文字所占矩形

	private Paint dividerPaint; // 分割线画笔

	public StickHeaderDecoration(Context context) {
		// At density 2.0, 40dp becomes (int)(80 + 0.5) = 80 px.
		this.headerHeight = dpToPx(context, 40);
		this.headerTextPadding = dpToPx(context, 12);

		this.textBounds = new Rect();

		headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		headerPaint.setColor(ContextCompat.getColor(context, R.color.b20));

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(dpToPx(context, 14));
		textPaint.setColor(ContextCompat.getColor(context, R.color.t10));

		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint.setColor(ContextCompat.getColor(context, R.color.l20));
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (parent.getAdapter() instanceof BloodSugarHistoryAdapter) {
			final BloodSugarHistoryAdapter adapter = (BloodSugarHistoryAdapter) parent.getAdapter();

			int childCount = parent.getChildCount();

			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				int position = parent.getChildLayoutPosition(child);
				boolean firstOfDay = adapter.isFirstOfDay(position);

				int left = parent.getPaddingLeft();
				int right = parent.getWidth() - parent.getPaddingRight();

				if (firstOfDay) {
					// The band runs from headerHeight above the child's top down to its top, which
					// is the gap getItemOffsets reserved.
					c.drawRect(left, child.getTop() - headerHeight, right, child.getTop(), headerPaint);

					textPaint.getTextBounds(adapter.getDateLabel(position), 0, adapter.getDateLabel(position).length(), textBounds);
					// The baseline is the band top plus half the band plus half the text height,
					// which centres the text vertically: with headerHeight 80 and text height 20,
					// it sits 50 px below the band top.
					c.drawText(adapter.getDateLabel(position), left + headerTextPadding, child.getTop() - headerHeight + headerHeight / 2 + textBounds.height() / 2, textPaint);
				} else {
					// The 1 px line fills the 1 px gap reserved for items that are not first of
					// their day.
					c.drawRect(left, child.getTop() - 1, right, child.getTop(), dividerPaint);
				}
			}
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (parent.getAdapter() instanceof BloodSugarHistoryAdapter) {

			BloodSugarHistoryAdapter adapter = (BloodSugarHistoryAdapter) parent.getAdapter();
			LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

			// The pinned header always shows the date label of the topmost visible item.
			int position = layoutManager.findFirstVisibleItemPosition();
			if (position != RecyclerView.NO_POSITION) {

				View childInContact = layoutManager.findViewByPosition(position);

				// Checks whether the next item starts a new day; if it does, that item's inline
				// header is about to push the pinned one up.
				boolean isFirstDay = adapter.isFirstOfDay(position + 1);

				int top = parent.getPaddingTop();
				int left = parent.getPaddingLeft();
				int right = parent.getWidth() - parent.getPaddingRight();

				int bottom;
				if (isFirstDay) {
					// bottom shrinks below headerHeight once the top item's bottom edge scrolls
					// above it; a child bottom of 30 with headerHeight 80 gives 30.
					bottom = Math.min(headerHeight, childInContact.getBottom());

					c.drawRect(left, childInContact.getTop() + top - headerHeight, right, top + bottom, headerPaint);

					textPaint.getTextBounds(adapter.getDateLabel(position), 0, adapter.getDateLabel(position).length(), textBounds);
					// The label moves up by headerHeight - bottom so it rides with the shrinking
					// band; with bottom 30 and headerHeight 80 it moves 50 px up.
					c.drawText(adapter.getDateLabel(position), left + headerTextPadding, top + headerHeight / 2 + textBounds.height() / 2 - (headerHeight - bottom), textPaint);
				} else {
					// No day change follows, so a full-height band is pinned just below the top
					// padding.
					c.drawRect(left, top, right, headerHeight + top, headerPaint);

					textPaint.getTextBounds(adapter.getDateLabel(position), 0, adapter.getDateLabel(position).length(), textBounds);
					c.drawText(adapter.getDateLabel(position), left + headerTextPadding, top + headerHeight / 2 + textBounds.height() / 2, textPaint);
				}

				c.save();
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (parent.getAdapter() instanceof BloodSugarHistoryAdapter) {
			BloodSugarHistoryAdapter adapter = (BloodSugarHistoryAdapter) parent.getAdapter();
			// These offsets must match what onDraw paints: headerHeight above first-of-day items
			// and 1 px above all others.
			if (adapter.isFirstOfDay(parent.getChildLayoutPosition(view))) {
				outRect.top = headerHeight;
			} else {
				outRect.top = 1;
			}
		}
	}

	private int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
