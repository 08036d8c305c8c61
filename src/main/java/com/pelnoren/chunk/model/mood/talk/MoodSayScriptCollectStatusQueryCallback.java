package com.pelnoren.chunk.model.mood.talk;

/**
 * Both methods are called on the main thread by the manager, once per query.
 */
public interface MoodSayScriptCollectStatusQueryCallback {

    /**
     * 查询当前心情宣言的收藏状态成功回调
     * @param scriptId 查询收藏状态的心情宣言id
     * @param isCollected 心情宣言当前是否已被收藏
     * */
    void onSayScriptCollectStatusQuerySucceed(int scriptId, boolean isCollected);

    /**
     * 查询当前心情宣言的收藏状态失败回调
     * @param scriptId 查询收藏状态的心情宣言id
     * @param errno 查询收藏状态的请求失败错误码
     * @param errMsg 查询收藏状态的请求失败提示信息
     * */
    void onSayScriptCollectStatusQueryFailed(int scriptId, int errno, String errMsg);
}
