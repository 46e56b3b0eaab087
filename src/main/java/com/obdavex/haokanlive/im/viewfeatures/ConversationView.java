/*
 * Callbacks a conversation screen implements: error text, incoming TIMMessage objects, group cache
 * info, the loaded conversation list, and showing or hiding a loading state.
 */
package com.obdavex.haokanlive.im.viewfeatures;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

public interface ConversationView {
    void showErrorMessage(String errorMessage);

    void onMessageReceived(TIMMessage message);

    void onGroupCacheInfoLoaded(TIMGroupCacheInfo groupCacheInfo);

    void showLoading();

    void hideLoading();

    void onConversationListLoaded(List<TIMConversation> conversationList);
}
