/*
 * Defines the MVP contract for the voice-room home chat screen. The presenter starts hot-room or
 * family-room requests and room creation. The model runs the network calls and reports back
 * through RoomGuessCallback. The view receives loading, tab, room-list and error updates in turn.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.chat

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity

interface VoiceRoomHomeChatContract {
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestRoom(tagType: Int)
        abstract fun createRoom()
    }

    interface IView: MVPFrameContract.IView<Fragment?>, HomeRedirection {
        fun registerActivityResultLauncher()
        fun onReceivedHideLoading()
        fun onReceivedShowLoading()
        fun onReceivedPermissionCheck(runnable: Runnable)
        fun onReceiveTaleAndFragments(tables: Collection<VoiceRoomTagsEntity>?)
        fun onRequestSuccess(roomList: List<Any>?)
        /**
         * The presenter passes true for childFragmentShowError whenever it already holds a
         * non-empty tab list, and false otherwise.
         */
        fun onRequestFail(errno: Int, errMsg: String?, childFragmentShowError: Boolean)
        fun onRequestFamilySuccess(roomList: List<Any>?)
        fun onRequestFamilyFail(errno: Int, errMsg: String?)
        fun onReceivedLoadingSwipeable(enable: Boolean)
        fun onReceivedViewResumed()
        fun onReceivedReleasePreviewRoomCardInstructions()
    }

    interface IModel: MVPFrameContract.IModel {
        fun setCallback(mCallback: RoomGuessCallback)
        fun requestRoom(mContext: Context)
        fun requestFamily(mContext: Context)

        /**
         * The hot-list and family-list results arrive on separate methods, so the implementer can
         * tell the two requests apart.
         */
        interface RoomGuessCallback {
            fun onRequestSuccess(entity: VoiceRoomResultEntity)
            fun onRequestFailed(errno: Int, errMsg: String?)
            fun onRequestFamilySuccess(entity: VoiceRoomResultEntity)
            fun onRequestFamilyFailed(errno: Int, errMsg: String?)
        }
    }
}
