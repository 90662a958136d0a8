// Stand-in for Tencent IM SDK (com.tencent.imsdk): receives new incoming messages (registered on TIMManager).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /**
     * @return true to stop passing the messages to the listeners registered after this one
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
