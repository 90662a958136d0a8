/*
 * Asks the IM friendship manager for one user's profile and reports the result through
 * ProfileCallback.
 */
package com.rallefen.hmdoctor.chat.call;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class ProfileFetcher  {

    /**
     * 获取用户资料
     * @param identify 用户标识
     * @param callback 回调
     */
    public static void fetchProfile(final String identify, final ProfileCallback callback){
        // The SDK call takes a list, so the single identify is wrapped in a one-element list.
        List<String> users = new ArrayList<>();
        users.add(identify);
        TIMFriendshipManager.getInstance().getUsersProfile(users, false, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.i(i+","+s);
                // The SDK error code and text are only logged; the callback gets back the identify
                // that failed.
                callback.onProfileError(identify);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                callback.onProfilesLoaded(timUserProfiles);
            }
        });
    }

    public interface ProfileCallback {
        void onProfilesLoaded(List<TIMUserProfile> profiles);
        void onProfileError(String userId);
    }
}
