/*
 * Places a phone call from the app. dialPhone first checks for a SIM card, then lists the device's
 * SIM numbers: from TelecomManager phone accounts on Android M and later, or from the telephony
 * siminfo provider before that. With more than one entry it shows MakeCallDialog so the user picks
 * a card; otherwise it starts ACTION_CALL directly. Any exception falls back to opening the dialer
 * with the number filled in, where the user still has to press call.
 */
package com.rallefen.hmdoctor.common.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rallefen.hmdoctor.common.dialog.MakeCallDialog;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class PhoneCallUtil {

    /**
     * 电话监听器
     */
    public interface CallCompleteListener {
        /**
         * 拨打完成后调用回调接口
         */
        void onCallComplete();
    }

    /**
     * 拨打电话
     *
     * @param context context
     * @param number  电话号码
     * @param l       拨打完成回调
     */
    public static void dialPhone(final Context context, final String number, final CallCompleteListener l) {
        try {
            if (hasSimCard(context)) {
                ArrayList<String> simNumbers;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    simNumbers = getPhoneAccountNumbers(context);
                } else {
                    simNumbers = getSimNumbers(context);
                }
                // Zero entries and one entry both take the direct ACTION_CALL path without
                // choosing an account.
                if (simNumbers.size() > 1) {
                    MakeCallDialog makeCallDialog = new MakeCallDialog(context, new MakeCallDialog.OnCallCardSelectedListener() {
                        @Override
                        public void onCardSelected(int pos) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // pos indexes the call-capable account list. Before M there is
                                    // no account to pick, so the dialer is opened instead.
                                    callWithPhoneAccount(context,pos,number);
                                } else {
                                    openDialer(context,number);
                                }
                            } catch (Exception e) {
                                LogUtil.e("error" + e.getLocalizedMessage());
                                openDialer(context,number);
                            }
                            // The listener runs once the call or dialer activity has been started,
                            // not when the call ends, and it also runs after the fallback.
                            if (l != null) {
                                l.onCallComplete();
                            }
                        }
                    }, simNumbers);
                    makeCallDialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));
                    context.startActivity(intent);
                    if (l != null) {
                        l.onCallComplete();
                    }
                }
            } else {
                ToastUtils.toast(context, "请插入SIM卡");
            }
        } catch (Exception e) {
            // Any failure lands here, for example missing call permission or no activity for
            // ACTION_CALL. The dialer needs no call permission, and the listener is still
            // notified.
            LogUtil.e("error" + e.getLocalizedMessage());
            openDialer(context,number);
            if (l != null) {
                l.onCallComplete();
            }
        }
    }

    /**
     * 判断设备是否已经插入SIM卡
     *
     * @param context Context
     * @return 是否已经插入SIM卡
     */
    public static boolean hasSimCard(Context context) {
        // Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no card. Every other state returns
        // true, including locked or not-ready states.
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mgr.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 用户选择第几张卡拨打电话
     *
     * @param context context
     * @param pos     sim卡：0,1...
     * @param number  拨打的号码
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void callWithPhoneAccount(Context context, int pos, String number) {

        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager == null) return;
        // The account list is read again at call time, so pos is taken to point at the same
        // account as the dialog entry the user chose. The dialog's list comes from
        // getPhoneAccountNumbers, which adds one entry per handle with a non-empty id, in list
        // order.
        List<PhoneAccountHandle> accountHandlerList = telecomManager.getCallCapablePhoneAccounts();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accountHandlerList.get(pos));
        context.startActivity(intent);
    }

    /**
     * 通过PhoneAccount获取电话号码
     *
     * @param context context
     * @return 电话号码数组
     */
    @SuppressLint("MissingPermission")
    public static ArrayList<String> getPhoneAccountNumbers(Context context) {
        // Returns one entry per call-capable account with a non-empty id. Each entry is the line
        // number reported for that account, which may be null or empty. dialPhone uses the size to
        // decide whether to show the dialog and hands the list to it.
        ArrayList<String> numbers = new ArrayList<>();
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // Without a TelecomManager or an account list, the result is an empty list, which
        // dialPhone treats like a single line.
        if (telecomManager == null) return numbers;

        List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
        if (phoneAccountHandleList == null) return numbers;

        for (PhoneAccountHandle phoneAccountHandle : phoneAccountHandleList) {
            String number = telecomManager.getLine1Number(phoneAccountHandle);
            String id = phoneAccountHandle.getId();
            LogUtil.i("number:" + number + ",id:" + id);
            if (!TextUtils.isEmpty(id)) {
                numbers.add(number);
            }
        }

        return numbers;
    }

    /**
     * 直接打开系统的 电话拨号器
     *
     * @param context context
     * @param number  电话号码
     */
    public static void openDialer(Context context, String number) {
        // ACTION_DIAL only shows the dialer with the number entered; the user must still start the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+number));
        context.startActivity(intent);
    }

    /**
     * 用于6.0以下手机
     *
     * @param context
     * @return
     */
    public static ArrayList<String> getSimNumbers(Context context) {
        ArrayList<String> numbers = new ArrayList<>();
        String SIMINFO = "content://telephony/siminfo";
        Uri uri = Uri.parse(SIMINFO);

        // Queries the siminfo rows with an explicit column list. A null cursor yields an empty
        // list, and the cursor is closed after the loop.
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, new String[]{"_id", "icc_id", "sim_id",
                "display_name", "carrier_name", "name_source", "color", "number", "display_number_format",
                "data_roaming", "mcc", "mnc"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LogUtil.i("getColumnIndex" + cursor.getString(cursor.getColumnIndex("_id")));
                String simId = cursor.getString(cursor.getColumnIndex("sim_id"));
                // Rows whose sim_id is -1 are skipped. Every other row logs its slot, carrier and
                // display name, then adds its number column, which may be null.
                if (!simId.equals("-1")) {
                    LogUtil.i("卡槽ID:" + simId);
                    LogUtil.i("运行商:" + cursor.getString(cursor.getColumnIndex("carrier_name")));
                    LogUtil.i("显示名:" + cursor.getString(cursor.getColumnIndex("display_name")));
                    String mobileNum = cursor.getString(cursor.getColumnIndex("number"));
                    LogUtil.i("电话号码:" + mobileNum);
                    numbers.add(mobileNum);
                }
            }
            cursor.close();
        }

        return numbers;
    }
}
