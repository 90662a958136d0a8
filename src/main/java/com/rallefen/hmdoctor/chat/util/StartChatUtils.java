/*
 * Checks that a chat partner is known before a chat starts and reports the result through
 * ChatBackListener. All the work happens in the constructor. An empty imId fails at once, and a
 * contact already stored locally goes straight to the final check. An unknown contact triggers
 * onLoading and a network lookup, and the result is saved as a stranger contact. startChatActivity
 * is the shared last step and only validates the ids before calling onSuccess.
 */
package com.rallefen.hmdoctor.chat.util;

import android.app.Activity;
import android.content.Context;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.bean.ContactorContactor;
import com.rallefen.hmdoctor.common.bean.ContactorInfoBeans;
import com.rallefen.hmdoctor.common.dao.UserDataDao;
import com.rallefen.hmdoctor.common.net.RequestPersonalInfo;
import com.rallefen.xutils.otherutils.MyTextUtils;

/**
 * 工具类,判断是否好友 若不是则请求网络获取信息
 */
public class StartChatUtils {
    private Activity mActivity;
    private Context mContext;
    private UserDataDao dataDao;
    private ChatBackListener listener;
    private int flag;
    private boolean isVideo = false;// 是否为视频
    private String imId;

    public interface ChatBackListener {
        void onSuccess();

        void onFailure(String error);

        void onLoading();
    }

    public StartChatUtils(Activity activity, Context context, String imId, int flag,
                          boolean isVideo, ChatBackListener listener) {
        this.mActivity = activity;
        this.mContext = context;
        this.imId = imId;
        this.flag = flag;
        this.isVideo = isVideo;// 是否为视频
        dataDao = new UserDataDao(mContext);
        this.listener = listener;

        if (MyTextUtils.isEmpty(imId)) {
            listener.onFailure("im_id不能为空");
        } else {
            ContactorContactor infos = dataDao
                    .selectContactByImId(imId);
            if (infos == null) {
                listener.onLoading();
                // The lookup is keyed by the partner's imId and the signed-in doctor's id from
                // HmApplication.
                new RequestPersonalInfo(mContext, imId,
                        HmApplication.getUserInfo().getDocId(),
                        new RequestPersonalInfo.BackListener() {
                            @Override
                            public void onSuccess(ContactorInfoBeans beans) {
                                // A false status passes the server's errMsg on. A true status is
                                // stored first, and only an insert that returns a positive row id
                                // goes on to the final check.
                                if (beans.status) {
                                    int id = dataDao
                                            .insertContactStranger(beans.contactor);
                                    if (id > 0) {
                                        ContactorContactor item = beans.contactor;
                                        startChatActivity(item.imId, item.name,
                                                item.imageId, item.realId + "", item.userStatus, item.loginRoleId + "");
                                    } else {
                                        listener.onFailure("数据有问题，请联系管理员");
                                    }
                                } else {
                                    listener.onFailure(beans.errMsg);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                listener.onFailure(msg);
                            }
                        }, false);
            } else {
                // realId and loginRoleId are turned into strings with + "" before the check.
                startChatActivity(infos.imId, infos.name,
                        infos.imageId, infos.realId + "", infos.userStatus, infos.loginRoleId + "");
            }
        }
    }

    /**
     * An empty imId or id fails with a message; otherwise onSuccess is called with no arguments.
     */
    private void startChatActivity(String imId, String name,
                                   String imageId, String id, int userStatus, String rlId) {
        if (MyTextUtils.isEmpty(imId)) {
            listener.onFailure("im_id不能为空，请联系管理员");
        } else if (MyTextUtils.isEmpty(id)) {
            listener.onFailure("id不能为空，请联系管理员");
        } else {
            listener.onSuccess();
        }
    }
}
