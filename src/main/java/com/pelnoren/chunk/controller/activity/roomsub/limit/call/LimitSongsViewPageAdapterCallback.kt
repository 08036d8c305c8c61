/*
 * Declares the callbacks a songs page uses to hand removals, favourites, clearing, retries and
 * submit-button changes to its host.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.call

import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity

/**
 * Compared with the singer callback, it adds onRequestCollection and has no hot-list retry or
 * showLoadIng member.
 */
interface LimitSongsViewPageAdapterCallback {

    /**
     * 从本地移除歌曲
     */
    fun onRemoveSongsToLocal(info: LimitSongsEntity)

    /**
     * 加入收藏
     */
    fun onRequestCollection(tag: LimitSongsEntity)

    /**
     * 图除已选列表
     */
    fun onRequestSongsEmpty()

    /**
     * 重新加载已选歌曲列表
     */
    fun onSongsSelectedRetry()

    /**
     * 功能初始化
     */
    fun init()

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
