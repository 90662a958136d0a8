/*
 * Builds the socket address for the logged-in doctor and restarts the background socket service
 * with it. startWebSocketService stops any running service and folds the doctor's role list into a
 * single role code. It then encrypts and URL-encodes each query value through urlEncoder and
 * starts the service with a connection item carrying the address and its reconnect and heartbeat
 * intervals.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;
import android.content.Intent;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.websocket.WebSocketService;
import com.rallefen.websocket.bean.WebSocketItem;
import com.rallefen.xutils.mycustom.ParamsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class WebSocketUtil {

    private WebSocketUtil() {

    }

    /**
     * 启动websocket服务
     * @param mContext
     */
    public static void startWebSocketService(Context mContext) {

        //先关闭，防止有两个连接
        Intent intentServer = new Intent(mContext, WebSocketService.class);
        mContext.stopService(intentServer);

        // Stays null when the role list holds neither id 4 nor id 5, and that null is still passed
        // on to encryption.
        String roleId = null;

        boolean isOutpatientsOnline = false;
        boolean isExpert = false;
        List<UserInfo.DocroleListBean> docroleList = HmApplication.getUserInfo().docroleList;
        // Only doctorroleId 4 and 5 set a flag; other ids are ignored, and a repeated id just sets
        // the same flag again.
        for (UserInfo.DocroleListBean bean : docroleList) {
            switch (bean.doctorroleId) {
                case 4:
                    isOutpatientsOnline = true;
                    break;
                case 5:
                    isExpert = true;
                    break;
            }
        }

        // Collapses the two flags into one code: ids 4 and 5 together give "99", only 4 gives "4",
        // only 5 gives "5".
        if (isExpert && isOutpatientsOnline) {
            roleId = "99";
        } else if (isOutpatientsOnline) {
            roleId = "4";
        } else if (isExpert) {
            roleId = "5";
        }

        String ip = mContext.getResources().getString(R.string.ipHttp);

        // Each value is encrypted with ParamsUtils.encrptyPwdStr and then URL-encoded, so reserved
        // characters in the result cannot split the query string.
        String uri = "ws://" + ip + "/doc/outpat?" +
                "typeId=" + urlEncoder(ParamsUtils.encrptyPwdStr("4", "YOUR_PARAM_KEY")) +
                "&docId=" + urlEncoder(ParamsUtils.encrptyPwdStr(HmApplication.getUserInfo().getDocId(), "YOUR_PARAM_KEY")) +
                "&roleId=" + urlEncoder(ParamsUtils.encrptyPwdStr(roleId,"YOUR_PARAM_KEY"));

        LogUtil.i("websocket uri:" + uri);
        Intent intent = new Intent(mContext, WebSocketService.class);
        WebSocketItem socketItem = new WebSocketItem();
        socketItem.setSocketUri(uri);
        // Reconnect after 10 × 1000 = 10 000 ms and send a heartbeat every 60 × 1000 = 60 000 ms.
        socketItem.setReConnectTime(10 * 1000L);
        socketItem.setSendHeartTime(60 * 1000L);
        socketItem.setTypeId("4");
        intent.setAction("rallefen.socket.start");
        // The whole connection setup reaches the service only through this extra key, together
        // with the action set above.
        intent.putExtra("websocket.extra.item", socketItem);
        mContext.startService(intent);
    }

    /**
     * Returns null if UTF-8 encoding is reported unsupported; the caller then concatenates the
     * text "null" into the URI.
     */
    private static String urlEncoder(String uri) {

        String u = null;

        try {
            u = URLEncoder.encode(uri, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return u;
    }
}
