package com.pelnoren.chunk.model.mood.talk;

import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;

/**
 * The manager calls these on the main thread for each collect or uncollect, including ones made by
 * others.
 */
public interface MoodSayScriptCollectStatusSubscriber {

    /**
     * 通知指定的心情宣言已被收藏
     * @param scriptId 收藏状态变更的心情宣言id
     * @param noticeScript 当前被收藏的心情宣言
     */
    void onScriptCollected(int scriptId, MoodScriptDetailEntity noticeScript);

    /**
     * 通知指定的心情宣言已被取消收藏
     * @param scriptId 收藏状态变更的心情宣言id
     */
    void onScriptUncollected(int scriptId);
}
