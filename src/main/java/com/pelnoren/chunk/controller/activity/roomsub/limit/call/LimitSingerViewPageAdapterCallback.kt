/*
 * Declares the callbacks that the singer pages use to report taps, retries and list results back
 * to their host, which holds the data, the loading dialog and the submit button state.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.call

import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity

/**
 * Each singer fragment holds at most one implementation, stored through its setCallback method.
 */
interface LimitSingerViewPageAdapterCallback {

    /**
     * 添加歌手到本地
     */
    fun onAddSingerToLocal(info: LimitSingerEntity)

    /**
     * 图除本地
     */
    fun onRemoveSingerToLocal(info: LimitSingerEntity)

    /**
     * 清空点歌列表
     */
    fun onRequestSingerEmpty()

    /**
     * 热门歌手重新加载
     */
    fun onSingerHotRetry()

    /**
     * 重新加载点歌列表
     */
    fun onSingerSelectedRetry()

    /**
     * 功能初始化
     */
    fun init()

    /**
     * 显示Dialog
     */
    fun showLoadIng(show: Boolean)

    /**
     * 允许提交
     */
    fun onAllowSubmissionStatus()

    /**
     * 封禁提交按钮
     */
    fun onProhibitSubmissionStatus()

    /**
     * 有数据变化
     */
    fun setDataChanges()
}
