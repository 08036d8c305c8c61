/*
 * Declares the model, view and presenter roles for the voice room home screen on top of
 * MVPFrameContract. The model exposes room, family and want-play requests and uses two callback
 * styles: a RoomGuessCallback stored through setCallback, and an IWantPlaySyncCallback passed with
 * each syncWantPlayInfo call. The view lists hooks for loading, permissions, tabs and request
 * results, and the abstract presenter lists the user actions it must implement.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo

interface VoiceRoomHomeContract {
    interface IModel : MVPFrameContract.IModel {
        /**
         * The parameter is nullable, so the model may hold no callback at all. requestRoom and
         * requestFamily take no callback of their own.
         */
        fun setCallback(mCallback: RoomGuessCallback?)

        fun requestRoom(mContext: Context?)

        fun requestFamily(mContext: Context?)

        /**
         * callback is non-null and supplied per call, unlike the RoomGuessCallback kept through
         * setCallback.
         */
        fun syncWantPlayInfo(context: Context?, callback: IWantPlaySyncCallback)

        interface RoomGuessCallback {
            // playMode and entity may be null. tagType appears on both success and failure, so a
            // receiver can match either outcome to the same tag.
            fun onRequestSuccess(
                playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                entity: VoiceRoomResultEntity?, tagType: Int)

            fun onRequestFailed(errno: Int, errMsg: String?, tagType: Int)
        }

        /**
         * 同步想玩信息
         */
        interface IWantPlaySyncCallback {
            fun onRequestSuccess(wantPlayList: List<RoomListWantPlayInfo>?)

            fun onRequestFail(errno: Int, errMsg: String?)
        }
    }

    /**
     * Binds Fragment? as the MVP view type and also implements HomeRedirection.
     */
    interface IView : MVPFrameContract.IView<Fragment?>, HomeRedirection {
        fun onReceivedShowLoading()

        fun onReceivedHideLoading()

        fun onReceivedPermissionCheck(runnable: Runnable?)

        fun onReceiveTaleAndFragments(tables: Collection<VoiceRoomTagsEntity>?)

        fun onReceivedReleasePreviewRoomCardInstructions()

        fun registerActivityResultLauncher()

        fun onReceivedLoadingSwipeable(enable: Boolean)

        fun onReceivedSyncWantPlayInfo(playList: List<RoomListWantPlayInfo>?)
        fun onReceiveShowCreateView(showCreate: Boolean)

        fun onReceivedViewResumed()
        /**
         * roomList is typed List<Any>?, so its items can be of mixed types and a view must check
         * each one. wantPlayInfo is a nullable mutable list, and flashDuetRoomConfig is nullable.
         */
        fun onRequestSuccess(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, roomList: List<Any>?,tagType: Int, wantPlayInfo: MutableList<RoomListWantPlayInfo>?,newOfDrawguess: Boolean, flashDuetRoomConfig: VoiceRoomResultEntity.FlashRoomConfig?)

        fun onRequestFail(errno: Int, errMsg: String?, tagType: Int)
    }

    /**
     * Extends MVPFrameContract.IPresenter bound to this contract's IView and IModel. A concrete
     * presenter must implement all seven abstract actions below.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun createRoom()
        abstract fun openVoiceChatRoomPreviewActivity(playModeEnum: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?)
        abstract fun requestRoom()
        abstract fun enterMyRoom()
        abstract fun requestQuickJoinRoom(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?)
        abstract fun openWantPlayDialog(wantPlayList: List<RoomListWantPlayInfo>?)
        abstract fun openFlashRoomActivity()
    }
}
