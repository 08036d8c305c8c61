/*
 * Declares the MVP contract for the game voice-room home page, split into a model that fetches
 * data, a view that shows it and a presenter that sits between them. The model reports room-list
 * and family-room results through one RoomGuessCallback that it stores, while want-play summaries
 * go to a callback passed with each sync call. The view receives rooms with want-play data, tag
 * tabs, errors, loading and refresh state, and permission-gated actions.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.game

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo

interface VoiceRoomHomeGameContract {

    interface IModel : MVPFrameContract.IModel {
        //请求房间列表
        fun requestRoom(mContext: Context)

        //请求家族房间
        fun requestFamily(mContext: Context)

        fun syncWantPlayInfo(context: Context, callback: IWantPlaySyncCallback)//请求想玩的房间信息

        /**
         * In VoiceRoomHomeGameModel this callback is held in a nullable field, so room and family
         * results that arrive before it is set are dropped.
         */
        fun setCallback(mCallback: RoomGuessCallback)

        /**
         * Family requests have their own success and failure pair, so the receiver can tell a
         * family response from a room-list response.
         */
        interface RoomGuessCallback {
            fun onRequestSuccess(entity: VoiceRoomResultEntity)

            fun onRequestFailed(errno: Int, errMsg: String?)

            fun onRequestFamilyFailed(errno: Int, errMsg: String?)

            fun onRequestFamilySuccess(entity: VoiceRoomResultEntity)
        }

        /**
         * Passed with each sync call rather than stored, so separate syncs each report to their
         * own caller.
         */
        interface IWantPlaySyncCallback {
            fun onRequestSuccess(wantPlayList: List<RoomListWantPlayInfo>)
            fun onRequestFail(errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<Fragment>, HomeRedirection {
        //房间和tab的接口
        fun onRequestSuccess(roomList: List<Any?>?, wantPlayInfo: List<RoomListWantPlayInfo>?)

        fun onReceiveTaleAndFragments(tables: Collection<VoiceRoomTagsEntity>?)

        //请求房间失败
        fun onRequestFail(errno: Int, errMsg: String?, childFragmentShowError: Boolean)

        // 同步预约信息
        fun onReceivedSyncWantPlayInfo(playList: List<RoomListWantPlayInfo>)

        //家族房间
        fun onRequestFamilySuccess(roomList: List<Any?>?)

        fun onRequestFamilyFail(errno: Int, errMsg: String?)

        fun onReceiveShowCreateView(showCreate: Boolean)

        // 接收显示对于方面loading
        fun onReceivedShowLoading()
        // 接收关闭对于方面loading
        fun onReceivedHideLoading()
        // 反馈是否可以下拉或者上拉刷新
        fun onReceivedLoadingSwipeable(enable : Boolean)
        // 接收做一件事权限去判断
        fun onReceivedPermissionCheck(runnable: Runnable)
        // 释放预览房间卡片
        fun onReceivedReleasePreviewRoomCardInstructions()
        // 回到页面，要显示以前的状态
        fun onReceivedViewResumed();

        fun registerActivityResultLauncher();
    }

    /**
     * An abstract class rather than an interface because it extends the MVPFrameContract presenter
     * class.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        //房间列表分类的数据请求
        abstract fun requestRoom(tagType: Int)

        //创建房间按钮
        abstract fun createRoom()

        // 重新进入房间
        abstract fun enterMyRoom()

        // 打开想玩主面板
        abstract fun openWantPlayDialog( wantPlayList: List<RoomListWantPlayInfo>)
    }
}
