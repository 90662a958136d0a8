/*
 * Holds the intent action strings the app uses for its broadcasts, each built by putting the
 * running package name in front so the actions belong to this package. Every field stays null
 * until init runs, so init must be called once with a Context before any action is read.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;

public class BroadcastActions {

    public static String chatMsgAction ;

    public static String mainMsgCountAction;

    public static String waitCallCancelAction;

    public static String updateMainDataAction;

    public static String picRefreshAction;

    public static String deleteSessionAction;

    public static String dataTypeSelectAction;

    public static String xmppLoginStateAction;

    public static String loadBigPicAction;

    public static String clinicSickAction;

    public static String orderPayWxpayAction;

    public static String callReminderAction;

    /**
     * Example: with package name a.b, chatMsgAction becomes a.b.chat.msg. Calling init again just
     * rebuilds the same strings.
     */
    public static void init(Context context){

        String packageName =context.getPackageName();

        chatMsgAction = packageName + ".chat.msg";

        mainMsgCountAction = packageName + ".main.msg.count";

        waitCallCancelAction = packageName + ".waitcall.cancel.broadcast";

        updateMainDataAction = packageName + ".update.main.data";

        picRefreshAction = packageName + ".data.pic.refresh";

        deleteSessionAction = packageName + ".DELETE_SESSION_BROADCAST";

        dataTypeSelectAction = packageName + ".DATATYPE_SELECT";

        xmppLoginStateAction = packageName + ".xmpploginstate";

        loadBigPicAction = packageName + ".loadbigpic.consultdata";

        clinicSickAction = packageName + ".clinicsick";

        orderPayWxpayAction = packageName + ".orderpay.wxpay";

        callReminderAction = packageName + ".call.reminder";

    }
}
