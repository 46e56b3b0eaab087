// Stand-in for the Tencent IM SDK's TIMMessageListener: receives the messages of the logged-in
// user's conversations (registered with TIMManager.addMessageListener).
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /**
     * Returns true to stop the messages from reaching the listeners added after this one.
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
