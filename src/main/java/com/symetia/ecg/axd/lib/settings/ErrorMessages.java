/*
 * Holds the validation error texts and codes for request fields such as phys_sign, source,
 * ecg_card_no, app_id, user_name, sex, birthday and phone_number. Each message names the field and
 * adds a Chinese suffix meaning empty (为空), too long (超长) or badly formatted (格式错误). Codes are
 * five-digit strings, and only some messages have a code field, which shares its name prefix with
 * the message. The fields are public and non-final, so any code can reassign them, and every later
 * reader sees the new text.
 */
package com.symetia.ecg.axd.lib.settings;

public class ErrorMessages {

	public static String physSignTooLongMessage = "phys_sign超长";
	public static String physSignTooLongCode = "11218";
	public static String ecgModeFormatMessage = "ecg_mode格式错误";
	public static String ecgModeFormatCode = "11220";
	public static String sourceEmptyMessage = "source为空";
	public static String sourceFormatMessage = "source格式错误";
	public static String sourceFormatCode = "11217";
	public static String appEcgIdTooLongMessage = "app_ecg_id超长";
	public static String appEcgIdTooLongCode = "11216";
	public static String ecgIdEmptyMessage = "ecg_id为空";
	/**
	 * ecgDataNotFoundAltMessage further down holds the same text, but it is a separate field, so
	 * reassigning one leaves the other unchanged.
	 */
	public static String ecgDataNotFoundMessage = "未找到心电数据";
	public static String ecgDataNotFoundCode = "11213";

	public static String ecgCardNoEmptyMessage = "ecg_card_no为空";
	public static String ecgCardNoTooLongMessage = "ecg_card_no超长";
	public static String ecgCardNoFormatMessage = "ecg_card_no格式错误";
	public static String ecgCardNoFormatCode = "11214";
	public static String ecgCardKeyEmptyMessage = "ecg_card_key为空";
	/**
	 * This field and the next hold identical text, and the code that goes with them is 11207.
	 */
	public static String ecgCardKeyTooLongAltMessage = "ecg_card_key超长";
	public static String ecgCardKeyTooLongAltMessageUnused = "ecg_card_key超长";
	public static String ecgCardKeyTooLongCode = "11207";
	public static String appIdEmptyMessage = "app_id为空";
	public static String appIdTooLongMessage = "app_id超长";
	public static String appIdFormatMessage = "app_id格式错误";
	public static String appIdFormatCode = "11208";
	public static String appSecretEmptyMessage = "app_secret为空";
	public static String appSecretTooLongMessage = "app_secret超长";

	/**
	 * Among the user fields, user_name has codes for both the empty and the too-long case. sex,
	 * birthday, phone_number and user_id each have a single code, for either a format error or a
	 * length error.
	 */
	public static String userNameEmptyCode = "11201";
	public static String userNameEmptyMessage = "user_name为空";
	public static String userNameTooLongMessage = "user_name超长";
	public static String userNameTooLongCode = "11202";
	public static String sexEmptyMessage = "sex为空";
	public static String sexFormatMessage = "sex格式错误";
	public static String sexFormatCode = "11203";
	public static String birthdayEmptyMessage = "birthday为空";
	public static String birthdayFormatMessage = "birthday格式错误";
	public static String birthdayFormatCode = "11204";
	public static String phoneNumberEmptyMessage = "phone_number为空";
	public static String phoneNumberFormatMessage = "phone_number格式错误";
	public static String phoneNumberTooLongMessage = "phone_number超长";
	public static String phoneNumberTooLongCode = "11209";
	public static String userIdEmptyMessage = "user_id为空";
	public static String userIdFormatMessage = "user_id格式错误";
	public static String userIdTooLongMessage = "user_id超长";
	public static String userIdTooLongCode = "11205";

	public static String pacemakerIndFormatMessage = "pacemaker_ind格式错误";
	public static String pacemakerIndFormatCode = "11210";

	public static String idCardFormatMessage = "id_card格式错误";
	public static String idCardFormatCode = "11212";

	public static String ecgNoEmptyMessage = "ecg_no为空";
	public static String ecgNoTooLongMessage = "ecg_no超长";
	public static String ecgDataNotFoundAltMessage = "未找到心电数据";
	public static String ecgNoTooLongCode = "11206";

}
