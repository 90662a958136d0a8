/*
 * Fetches one IM user's profile through the SDK's friendship manager and passes the result list to
 * the caller's CallBack. The callback fires only on success, so a caller waiting on it hears
 * nothing when the request fails.
 */
package com.rallefen.hmdoctor.chat.util;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 获取IM用户资料
 */
public class TIMUserInfo {

    private TIMUserInfo() {
    }

    /**
     * 获取一个用户的资料，成功时回调；失败只记录日志
     *
     * @param identify 用户标识
     */
    public static void getUserInfo(String identify, final CallBack callBack) {
        List<String> users = new ArrayList<>();
        users.add(identify);
        TIMFriendshipManager.getInstance().getUsersProfile(users, false, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.e("getUsersProfile failed: " + code + " desc:" + desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                // The list goes to the caller as the SDK returns it, without a check for empty or
                // null.
                callBack.backSuccess(result);
            }
        });
    }

    public interface CallBack {
        void backSuccess(List<TIMUserProfile> result);
    }
}
