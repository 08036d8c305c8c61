/*
 * Defines the MVP contract for the guess-song room list. The model fetches rooms for a given
 * offset and reports back through IRoomListCallback. The presenter drives first load, paging,
 * search and room clicks, and it also supplies the list adapter. The view only receives coarse
 * outcomes: loading, success with a hasMore flag, failure, or empty.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.room

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.adapter.voicechat.home.GuessSongRoomListAdapter
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity

class GuessSongRoomContract : MVPFrameContract {
    interface IModel : MVPFrameContract.IModel {
        fun requestRoomList(context: Context, offset: Int, callback: GuessSongRoomContract.IModel.IRoomListCallback)

        interface IRoomListCallback {
            // The success callback gives back an offset alongside the rooms, so the caller can
            // tell which page the result belongs to.
            fun onRoomListSuccess(roomList: List<VoiceChatCardEntity>, offset: Int)
            fun onRoomListFailed(errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<Fragment> {
        fun onLoading()
        fun onRoomListSuccess(hasMore: Boolean)
        fun onRoomListFailed()
        fun onRoomListEmpty()
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun loadData()
        abstract fun loadMore()
        abstract fun searchRoom()
        abstract fun offsetAdapter(): GuessSongRoomListAdapter?
        abstract fun roomClick(roomInfo: VoiceChatCardEntity)
    }
}
