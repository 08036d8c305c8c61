/*
 * Contract each home page child implements, so the host can ask it to reload and can receive its
 * loading-state changes and record-button clicks through a listener that may be null.
 */
package com.pelnoren.chunk.controller.activity.voicechat.sharkbite

interface SharkBiteHomePageChild {
    /**
     * 刷新内容数据
     */
    fun refresh()

    /**
     * 设置内部 Fragment 监听
     */
    fun setChildFragmentListener(listener: SharkBiteHomePageFragmentListener?)

    // Start------------------------------------------------------------------------------------------------------------>
    // Fragment 监听相关
    interface SharkBiteHomePageFragmentListener {
        /**
         * 加载进度状态改变
         *
         * @param isLoading 是否加载中
         */
        fun onLoadingStateChanged(isLoading: Boolean)



        /**
         * 鲨鱼记录按钮被点击
         */
        fun onSharkBiteRecordsClicked()
    }
    // End<------------------------------------------------------------------------------------------------------------
}
