/*
 * Declares the callbacks a mood list uses to hand user actions (paging, avatar and follow taps,
 * comments, likes, singing, sharing, gifts and a play check) to whoever implements it; the
 * interface holds no state and sets no order of calls.
 */
package com.pelnoren.chunk.controller.activity.mood.accompany

import com.pelnoren.chunk.controller.presenter.home.MoodHomePresenter
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo
import com.pelnoren.chunk.model.home.mood.MoodRankEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface IMoodListActionListener {

    /**
     * 加载更多
     */
    fun loadingMore(offset: Long, type: Int)


    /**
     * 加载首屏数据
     */
    fun loadData(type: Int)

    /**
     * 跳到用户详情
     */
    fun onAvatarClick(user: BaseUserEntity)

    /**
     * 点击关注
     */
    fun onFollowClick(user: BaseUserEntity)

    /**
     * 显示排行榜
     * @param [list]
     */
    fun omMoodRankDialog(list: ArrayList<MoodRankEntity>?)

    /**
     * 显示更多
     */
    fun onMoreClick(moodHomeInfo: MoodHomeInfo, isPrivate: Boolean)


    /**
     * Opens the comment input for one mood item; commentDraftType and position are passed through
     * unchanged, so their meaning is fixed by the implementer.
     */
    fun openCommentInputPanel(homeInfo: MoodHomeInfo, commentDraftType: Int, position: Int)

    /**
     * defaultComment is nullable, so an implementer must also handle a call that names no comment.
     */
    fun openCommentPanel(moodHomeInfo: MoodHomeInfo, defaultComment: MoodHomeInfo.CommentsBean?)

    /**
     *点赞
     */
    fun like(feedId: String, userId: Int, cover: String, @MoodHomePresenter.LickActionSourceDef source: Int)

    /**
     * 一起欢唱
     */
    fun singOrChorus(homeInfo: MoodHomeInfo)


    /**
     * 分享心情
     */
    fun shareMood(moodHomeInfo: MoodHomeInfo)

    /**
     * 礼物入口
     */
    fun onGiftClick(moodId: String, moodAuthorName: String)

    /**
     * Answers whether playback may go ahead; needNotice is passed so the implementer can choose
     * whether to inform the user as well as return the answer.
     */
    fun canPlay(needNotice: Boolean): Boolean
}
