// Stand-in for Tencent IM SDK (com.tencent.imsdk): user profiles. The profiles are kept in process: a test (or
// any caller) registers them with setUserProfile; a user nobody registered has an empty nick name and avatar.
package com.tencent.imsdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    /** Error code: profiles asked for while no user is logged in, or for no user. */
    public static final int ERR_PROFILE = 6014;

    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private final Map<String, TIMUserProfile> profiles = new LinkedHashMap<>();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** Stand-in hook: stores (or replaces) a user's profile. */
    public void setUserProfile(TIMUserProfile profile) {
        if (profile != null) {
            synchronized (profiles) {
                profiles.put(profile.getIdentifier(), profile);
            }
        }
    }

    /** One profile per identifier asked for, in that order; reported on the main thread. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            IMDispatch.error(cb, ERR_PROFILE, "not logged in");
            return;
        }
        if (identifiers == null || identifiers.isEmpty()) {
            IMDispatch.error(cb, ERR_PROFILE, "no user given");
            return;
        }
        List<TIMUserProfile> result = new ArrayList<>();
        synchronized (profiles) {
            for (String id : identifiers) {
                TIMUserProfile p = profiles.get(id);
                result.add(p != null ? p : new TIMUserProfile(id));
            }
        }
        IMDispatch.success(cb, result);
    }
}
