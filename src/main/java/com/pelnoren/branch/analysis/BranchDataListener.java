package com.pelnoren.branch.analysis;

import org.json.JSONObject;

/**
 * Callbacks are invoked from BranchManager.buildSession; exactly one of the two methods runs per
 * session callback.
 */
public interface BranchDataListener {
    /**
     * 成功建立会话,并成功获取branch缓存数据
     *  该接口产生的回调用户将只获取到用户第一次选取数据，当用户开发了新页面，需要重新获取分享
     * @param referringParams branch异步获取的分享跳转参数等
     */
    void onBuildSessionWithData(JSONObject referringParams);

    /**
     * 初始化失败
     * @param errorCode error code
     * @param msg error msg
     */
    void onBuildSessionWithoutData(int errorCode, String msg);

}
