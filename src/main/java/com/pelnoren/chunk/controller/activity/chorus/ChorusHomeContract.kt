/*
 * Declares the MVP contract for a chorus list screen whose view is a Fragment. The presenter
 * reports the current page type, requests list pages by offset, and handles playback and
 * navigation for a single mood. The model fetches the recommend, buddy or hot list by offset and
 * reports back through the listener given to setCallback. The view receives list success or
 * failure with that same offset, loading toggles, playback notices and single-item refreshes.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.BaseUserEntity

interface ChorusHomeContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 获取当前页面状态
         * */
        abstract val currentType: String

        /**
         * 请求列表数据
         * */
        abstract fun requestChorusList(offset: Long)

        abstract fun playSound(moodInfo: BaseMoodInfo, currentPlayId: String?)
        abstract fun startChorus(moodInfo: BaseMoodInfo)
        abstract fun openUserDialog(user: BaseUserEntity?)
        abstract fun openMoodDetail(moodInfo: BaseMoodInfo)

        /**
         * 停止播放音频
         * */
        abstract fun stopPlay();
    }

    interface IModel : MVPFrameContract.IModel {
        fun requestChorusRecommendList(context: Context, offset: Long)
        fun requestChorusBuddyList(context: Context, offset: Long)
        fun requestChorusHotList(context: Context, offset: Long)

        /**
         * 请求列表数据相关的回调
         * */
        interface IRequestChorusListListener {
            // The requested offset is passed back with both outcomes, so the receiver can match a
            // result to the page it asked for.
            fun onChorusListSuccess(moodList: List<BaseMoodInfo>, offset: Long)
            fun onChorusListFailed(errCode: Int, errMsg: String?, offset: Long)
        }

        fun setCallback(callback: IRequestChorusListListener?)
    }

    interface IView : MVPFrameContract.IView<Fragment> {
        /**
         * 显示/隐藏 加载弹层
         * @isShow true 显示
         * */
        fun showLoading(isShow: Boolean)

        /**
         * 请求列表初次渲染成功
         * @moodList 列表数据
         * @offset 列表offset
         * */
        fun onChorusListDataSuccess(moodList: List<BaseMoodInfo>?, offset: Long)

        /**
         * 请求列表初次数据失败
         * @errCode 错误码
         * @errMsg 错误信息提示
         * @offset 列表offset
         * */
        fun onChorusListDataFailed(errCode: Int, errMsg: String?, offset: Long)

        /**
         * 根据当前页面状态提供当前VIew状态，如是否加载完成，是否停止加载等相关状态信息
         * */
        fun provideCurrentLoadingState()

        /**
         * 通知各个fragment播放ID mood的音乐
         * */
        fun playStarted(moodId: String?)

        /**
         * 局部刷新单个mood数据
         * @param baseMoodInfo 声音作品数据
         * @param feedId 声音作品ID
         * @param moodStatus 当前播放状态
         * @param mCommentNum 评论数
         * @param giftPrice 礼物价格
         * */
        fun refreshSingleMoodData(baseMoodInfo: BaseMoodInfo?, feedId: String?, moodStatus: Int, mCommentNum: Int, giftPrice: Long)

        /**
         * 停止所有播放音乐
         * */
        fun stopPlay();
    }

}
