/*
 * Places a phone call to a number, letting the user pick a SIM when more than one is found.
 * makeCall checks for a SIM and lists SIM numbers, through the telecom service on API 23 and up or
 * a telephony content provider below that. It then shows MakeCallDialog for several cards or fires
 * ACTION_CALL directly otherwise. Any exception falls back to toCall, which only opens the dialer.
 * The optional MakeCall callback runs after a call or dial intent is started, but not when no SIM
 * is found.
 */
package com.rallefen.hmdoctor.common.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rallefen.hmdoctor.common.dialog.MakeCallDialog;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 拨打电话
 */
public class MakeCallUtil {

    public static void makeCall(final Context context, final String num, final MakeCall makeCall) {
        try {
            //判断手机中是否插入SIM卡 没有插入时不获取SIM状态
            if (hasSimCard(context)) {
                ArrayList<String> list;
                if (Build.VERSION.SDK_INT >= 23)
                    list = getSims(context);
                else
                    list = getSimsByCR(context);
                // An empty or one-entry list takes the direct-call branch, so one SIM and zero
                // listed SIMs behave alike.
                if (list.size() > 1) {
                    MakeCallDialog dialog = new MakeCallDialog(context, new MakeCallDialog.OnCallCardSelectedListener() {
                        @Override
                        public void onCardSelected(int position) {
                            try {
                                // position is the index the user picked in the dialog; if the call
                                // fails, for example with an out-of-range index, the dialer opens
                                // instead and the callback still runs.
                                call(context, position, num);
                            } catch (Exception e) {
                                LogUtil.e("error" + e.getLocalizedMessage());
                                toCall(context, num);
                            }
                            if (makeCall != null) {
                                makeCall.call();
                            }
                        }
                    }, list);
                    dialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + num));
                    context.startActivity(intent);
                    if (makeCall != null) {
                        makeCall.call();
                    }
                }

            } else {
                ToastUtils.toast(context, "请插入SIM卡");
            }
        } catch (Exception e) {
            LogUtil.e("error" + e.getLocalizedMessage());
            toCall(context, num);
            if (makeCall != null)
                makeCall.call();
        }
    }

    /**
     * Only the absent and unknown states count as no SIM; every other state, including locked or
     * not-ready ones, returns true.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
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
     * 用于选择的SIM卡拨打电话
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void call(Context context, int id, String telNum) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
            context.startActivity(intent);
            return;
        }
        TelecomManager telecomManager;
        telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // With no telecom service nothing is started and no error is raised.
        if (telecomManager != null) {
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + telNum));
            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(id));
            context.startActivity(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("MissingPermission")
    public static ArrayList<String> getSims(Context context) {
        ArrayList<String> list = new ArrayList<>();

        TelecomManager telecomManager;
        telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null) {
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
            if (phoneAccountHandleList != null) {
                for (PhoneAccountHandle handle : phoneAccountHandleList) {
                    String number = telecomManager.getLine1Number(handle);
                    String id = handle.getId();
                    LogUtil.i("number:" + number + ",id:" + id);
                    if (!TextUtils.isEmpty(id)) {
                        //有手机信号的卡
                        list.add(number);
                    }
                }
            }
        }
        return list;
    }

    /**
     * ACTION_DIAL only fills the number into the dialer; the user still has to press call, and no
     * call permission is needed.
     */
    public static void toCall(Context context, String num) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
        context.startActivity(intent);
    }

    /**
     * 通过查询数据库获取SIM卡列表
     */
    public static ArrayList<String> getSimsByCR(Context context) {
        ArrayList<String> list = new ArrayList<>();
        Uri uri = Uri.parse("content://telephony/siminfo");
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[]{"_id", "icc_id", "sim_id", "display_name",
                        "carrier_name", "name_source", "color", "number", "display_number_format", "data_roaming",
                        "mcc", "mnc"}, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LogUtil.i("getColumnIndex" + cursor.getString(cursor.getColumnIndex("_id")));
                String simId = cursor.getString(cursor.getColumnIndex("sim_id"));
                if (!simId.equals("-1")) {
                    LogUtil.i("卡槽ID:" + simId);
                    LogUtil.i("运行商:" + cursor.getString(cursor.getColumnIndex("carrier_name")));
                    LogUtil.i("显示名:" + cursor.getString(cursor.getColumnIndex("display_name")));
                    String num = cursor.getString(cursor.getColumnIndex("number"));
                    LogUtil.i("电话号码:" + num);
                    list.add(num);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Callback run after makeCall has started a call or dial screen.
     */
    public interface MakeCall {
        void call();
    }
}
