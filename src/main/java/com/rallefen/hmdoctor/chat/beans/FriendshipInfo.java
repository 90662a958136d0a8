/*
 * Process-wide set of friend IM accounts; every method locks the single instance, so calls from
 * several threads see one consistent set.
 */
package com.rallefen.hmdoctor.chat.beans;

import java.util.HashSet;
import java.util.Set;

/**
 * 本地关系链：好友的IM账号
 */
public class FriendshipInfo {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static FriendshipInfo instance = new FriendshipInfo();

    private final Set<String> friends = new HashSet<>();

    private FriendshipInfo() {
    }

    public static FriendshipInfo getInstance() {
        return instance;
    }

    /**
     * Null accounts are ignored, so the set never holds null.
     */
    public synchronized void addFriend(String identify) {
        if (identify != null) {
            friends.add(identify);
        }
    }

    /**
     * A null account returns false, since null is never added.
     */
    public synchronized boolean isFriend(String identify) {
        return friends.contains(identify);
    }

    /**
     * 退出登录时清除本地关系链
     */
    public synchronized void clear() {
        friends.clear();
    }
}
