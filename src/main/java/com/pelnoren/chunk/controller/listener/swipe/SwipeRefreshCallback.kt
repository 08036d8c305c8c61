/*
 * Groups the contracts for a swipe-refresh list: Action carries the user's refresh or load-more
 * request to the business side, View reports the outcome back to the screen, and
 * SwipeRefreshAttribute switches each gesture on or off.
 */
package com.pelnoren.chunk.controller.listener.swipe

/**
 * describe :SwipeRefresh控件的回调合集对象
 *   Action（行为）：交互触发业务，异步刷新数据（如网络访问结束时更新Adapter数据）
 *   View（视图）：业务回环至视图层改变View样式（如更新“刷新时间”）
 */
interface SwipeRefreshCallback {

    companion object{
        /**
         * Refresh and LoadMore are distinct single bits, 0x01 and 0x02.
         */
        @SwipeRefreshAttributeType const val Refresh = 0x01
        @SwipeRefreshAttributeType const val LoadMore = 0x02
    }

    /**
     * Source retention means the annotation only marks fields and parameters for readers and
     * tools; it is gone after compilation and enforces nothing at runtime.
     */
    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE_PARAMETER)
    @Retention(AnnotationRetention.SOURCE)
    annotation class SwipeRefreshAttributeType

    interface ViewPage2PageCallback {
        fun onPageIn()
        fun onPageOut()
    }

    interface Action {
        /**列表首次初始化数据或刷新数据*/
        fun doRefresh()
        /**列表加载更多数据*/
        fun doLoadMore()
        /**恢复可操作状态*/
        fun resumeLoading()
    }

    interface SwipeRefreshAttribute {
        fun enableRefresh(canRefresh: Boolean)
        fun enableLoadMore(canLoadMore: Boolean)
    }

    interface View {
        /**
         * 刷新的动作被触发
         */
        fun onReceivedRefresh()
        /**
         *   当本次加载结束时，更新当前刷新/加载是否可用的状态（适用于刷新和加载更多的场景）
         *   （如无更多数据，则状态为不可用；如网络异常、或请求异常时暂时可用）
         */
        fun onReceivedLoadFinish(canRefresh: Boolean, canLoadMore: Boolean)
    }
}
