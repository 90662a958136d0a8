/*
 * Static helpers that restyle an existing Button in place, each setting its background, then its
 * text color, then its label. styleButton, setLeftButton and setRightButton only forward to the
 * theme or hollow theme variants, so changing those variants changes every caller of the aliases
 * too.
 */
package com.rallefen.hmdoctor.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.R;

/**
 * @description 描述: 按钮样式
 *
 */
public class ButtonStyleUtils {

	/**
	 * The ResourceType suppression is needed because a drawable id is passed to getColorStateList,
	 * which expects a color resource id; the solid theme button uses the same text selector.
	 */
	@SuppressLint("ResourceType")
    public static void setRedButton(Context ctx, Button btn, String btnStr) {
		btn.setBackgroundResource(R.drawable.bg_btnred_selector);
		btn.setTextColor(ContextCompat.getColorStateList(ctx, R.drawable.bg_btntext_selector));
		btn.setText(btnStr);
	}

	@SuppressLint("ResourceType")
    public static void setThemeButton(Context ctx, Button btn, String btnStr) {
		btn.setBackgroundResource(R.drawable.bg_btntheme_selector);
		btn.setTextColor(ContextCompat.getColorStateList(ctx, R.drawable.bg_btntext_selector));
		btn.setText(btnStr);
	}

	@SuppressLint("ResourceType")
    public static void setThemeHollowButton(Context ctx, Button btn, String btnStr) {
		btn.setBackgroundResource(R.drawable.bg_btntheme_ho_selector);
		btn.setTextColor(ContextCompat.getColorStateList(ctx, R.drawable.bg_btntext_ho_selector));
		btn.setText(btnStr);
	}

	/**
	 * getColor resolves to one int, so this text color does not follow pressed or enabled state
	 * the way the selector variants do.
	 */
	public static void setGrayButton(Context ctx, Button btn, String btnStr) {
		btn.setBackgroundResource(R.drawable.bg_btngray);
		btn.setTextColor(ContextCompat.getColor(ctx, R.color.t41));
		btn.setText(btnStr);
	}

	public static void styleButton(Context ctx, Button btn, String btnStr) {
		setThemeButton(ctx, btn, btnStr);
	}

	public static void setLeftButton(Context ctx, Button btn, String btnStr) {
		setThemeHollowButton(ctx, btn, btnStr);
	}

	public static void setRightButton(Context ctx, Button btn, String btnStr) {
		setThemeButton(ctx, btn, btnStr);
	}
}
