/*
 * Turns chat text into what the screen shows. Face tokens of the form
 * #[face/png/f_static_NNN.png]# are drawn as images from the app's assets by processStatic (small)
 * and processGif (larger). faceToText instead replaces each token with its name from
 * R.array.face_name. exJsonTStr builds the notice text for a message extension by its type, and
 * uses dateFormat to reword the meeting time.
 */
package com.rallefen.hmdoctor.chat.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.rallefen.android.shinowxmpp.beans.ExtensionJson;
import com.rallefen.hmdoctor.R;
import com.rallefen.xutils.otherutils.DensityUtil;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;

public class MsgStrUtils {

	private MsgStrUtils() {
	}

	/**
	 * 显示静态图
	 */
	public static SpannableStringBuilder processStatic(String content,
			Context context, Activity mActivity) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			// Stripping the leading "#[" and trailing "]#" leaves the asset path, such as
			// "face/png/f_static_012.png".
			String png = tempText.substring("#[".length(), tempText.length()
					- "]#".length());
			try {
				// 从 assets 中读取匹配到的表情图片
				Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets()
						.open(png));
				// The bounds fix the face at 15dp square. Spans are set on the unchanged builder,
				// so the matcher's offsets in content point to the same characters in sb.
				Drawable d = new BitmapDrawable(context.getResources(), bitmap);
				d.setBounds(0, 0,
						DensityUtil.dip2px(mActivity, 15f),
						DensityUtil.dip2px(mActivity, 15f));
				// 用一个ImageSpan来包装图片

				ImageSpan span = new ImageSpan(d,ImageSpan.ALIGN_BASELINE);

				// 将该图片替换字符串中规定的位置中
				sb.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (IOException e) {
				// A face whose asset cannot be opened stays as plain token text.
				e.printStackTrace();
			}
		}
		return sb;
	}

	/**
	 * 显示动态图
	 */
	public static SpannableStringBuilder processGif(TextView gifTextView,
			String content, Context context, Activity mActivity) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			String png = tempText.substring("#[".length(), tempText.length()
					- "]#".length());
			try {
				// 从 assets 中读取匹配到的表情图片
				Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets()
						.open(png));
				Drawable d = new BitmapDrawable(context.getResources(), bitmap);
				// Parsing is the same as in processStatic, but faces are drawn at 27dp and wrapped
				// in MyImageSpan.
				d.setBounds(0, 0,
						DensityUtil.dip2px(mActivity, 27f),
						DensityUtil.dip2px(mActivity, 27f));
				// 用一个ImageSpan来包装图片
				MyImageSpan span = new MyImageSpan(d);

				// 将该图片替换字符串中规定的位置中
				sb.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb;
	}

	public static String faceToText(String content, Context mContext) {

		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		String str = content;
		while (m.find()) {
			String tempText = m.group();
			String png = tempText.substring("#[".length(), tempText.length()
					- "]#".length());
			// Characters 18 to 20 of the path are the three digits, because "face/png/f_static_"
			// is 18 characters long: "face/png/f_static_012.png" gives index 12 into face_name.
			int index = Integer.parseInt(png.substring(18, 21));
			// replace swaps every copy of the token, so a repeated face is handled on its first
			// match and later matches find nothing left to replace.
			str = str.replace("#[" + png + "]#", mContext.getResources()
					.getStringArray(R.array.face_name)[index]);
		}
		return str;
	}
	/**
	 * 动态聊天记录 里的module
	 *
	 */
	public static String exJsonTStr(ExtensionJson jsonItem) {
		String str = "";
		// Types 5 and 100 to 104 get a fixed sentence, and any other type yields an empty string.
		// Patient and doctor names from d are shortened with maxEms and a limit of 4.
		switch (jsonItem.t) {
			case 5:
				str = "[视频通话]";
				break;
			case 100:
				str = "患者" + MyTextUtils.maxEms(jsonItem.d.get("n"), 4) + "的会诊于"+dateFormat(jsonItem.d.get("ti"))+"开始，请您准时参加！";
				break;
			case 101:
				str = "患者" + MyTextUtils.maxEms(jsonItem.d.get("n"), 4) + "的会诊，已取消，请知悉！";
				break;
			case 102:
				// Unlike type 100, this case inserts the raw "ti" value without passing it through
				// dateFormat.
				str = "患者" + MyTextUtils.maxEms(jsonItem.d.get("n"), 4) + "的会诊已经安排成功，会诊时间为："
						+ jsonItem.d.get("ti") + "，请通知患者尽快付款！";
				break;
			case 103:
				str = "患者" + MyTextUtils.maxEms(jsonItem.d.get("n"), 4) + "的会诊建议已更新！";
				break;
			case 104:
				str = "医生" + MyTextUtils.maxEms(jsonItem.d.get("fn"), 4) + "为患者"
						+ MyTextUtils.maxEms(jsonItem.d.get("n"), 4) + "的会诊，已成功邀请专家"
						+ jsonItem.d.get("zj") + "，请确认并付款！";
				break;
			default:
				break;
		}
		return str;
	}

	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy年MM月dd日 HH:mm", dropping the seconds. A time that is
	 * missing or does not parse is logged and returned as it is.
	 */
	public static String dateFormat(String time) {
		// A new formatter is made on each call so that no SimpleDateFormat is shared, since it is
		// not thread-safe.
		SimpleDateFormat fmPlayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = fmPlayTime.parse(time);
		} catch (ParseException | NullPointerException e) {
			LogUtil.e(e.toString());
			return time;
		}
		SimpleDateFormat fmPlayTime1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String str = fmPlayTime1.format(date);
		return str;
	}
}
