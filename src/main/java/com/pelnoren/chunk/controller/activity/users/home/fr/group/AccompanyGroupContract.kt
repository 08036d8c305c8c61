/*
 * Declares the MVP contract for a screen that lists, creates, shares and removes accompany groups
 * (playlist-like entities). The presenter is typed on this view and model, and the model sends its
 * results back through a listener registered with setCallback. List results come back as entities
 * plus a count and a load-more flag, and creation and deletion results are reported separately.
 * The view turns those results into list updates (set, append, single-item change or removal),
 * empty and loading states, dialog visibility and scroll position.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.group

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.room.MicQueueUserEntity
import com.pelnoren.chunk.model.user.UserAccompanyGroupEntity

interface AccompanyGroupContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<AccompanyGroupContract.IView, AccompanyGroupContract.IModel>() {
        /**
         * The defaults make a plain call a first-page request with loading shown: an offsetTime of
         * 0 is sent as-is, and the model treats only values above zero as load-more.
         */
        abstract fun requestAccompanyGroup(needLoading: Boolean = true, offsetTime:Long = 0)
        abstract fun shareAccompanyGroup(data: UserAccompanyGroupEntity?)
        abstract fun showCreateAccompanyGroupDialog()
        abstract fun requestCreateAccompanyGroup(groupName: String)
        abstract fun openAccompanyGroupDetail(isDeleted: Boolean, playlistId: String?)
        abstract fun setReplaceSong(userEntity: MicQueueUserEntity?)
        /**
         * Takes the same parameters as the view's onReceivedNotifySingleAdapter, so it can change
         * one list item without reloading the whole list.
         */
        abstract fun notifySingleAdapter(playlistId: String?, cover: String?, name: String?, count: Int, collectNum: Long, status: Int)
        abstract fun removeSingleAdapter(playlistId: String?)
    }

    interface IModel : MVPFrameContract.IModel {
        interface IRequestListener {
            /**
             * playlistNum holds whichever count the request parsed, which is the playlist count
             * for a user's groups and the collect count for collected ones. isLoadMore is true
             * only when the request's offsetTime was above zero.
             */
            fun onRequestAccompanyGroupSuccess(playlists: MutableList<UserAccompanyGroupEntity>?, playlistNum: Int, isLoadMore: Boolean)
            fun onRequestAccompanyGroupFail(errno: Int, errMsg: String?)
            /**
             * Each value is read with the org.json opt getters, so a missing field arrives as that
             * getter's default (maxBeatNum becomes 0) rather than raising an error.
             */
            fun onRequestCreateAccompanyGroupSuccess(playlistId: String?, name: String?, maxBeatNum: Long)
            fun onRequestCreateAccompanyGroupFail(errno: Int, errMsg: String?)
            /**
             * The playlistId here is the argument passed to deleteAccompanyGroup, echoed back, not
             * a value taken from the response.
             */
            fun onDeleteAccompanyGroupSuccess(playlistId: String?)
            fun onDeleteAccompanyGroupFail(errno: Int, errMsg: String?)
        }

        /**
         * The model reaches the listener only through safe calls, so passing null or never calling
         * this silently discards every result and error.
         */
        fun setCallback(callback: IRequestListener?)
        /**
         * userId and source may be null, and null ones are left out of the request instead of
         * being sent empty.
         */
        fun requestAccompanyGroup(context: Context, userId: String?, source: String?, offsetTime: Long)
        fun requestCollectAccompanyGroup(context: Context, offsetTime: Long)
        fun requestCreateAccompanyGroup(context: Context, groupName: String, source: String?)
        fun deleteAccompanyGroup(context: Context, playlistId: String?)
    }

    interface IView : MVPFrameContract.IView<Fragment> {
        fun hasData(): Boolean
        /**
         * Mutable count that the view exposes so the total can be read and updated alongside
         * onReceivedAdapterNotifyNum.
         */
        var playlistNum: Int
        fun receiveChangeAdapterType(shareAccompany: Boolean, groupType: String)
        fun isNeedRequestData(accompanyGroupEnum: AccompanyGroupEnum, accompanyOperateEnum: AccompanyOperateEnum): Boolean
        fun onReceivedAdapterAddData(t: UserAccompanyGroupEntity?)
        fun onReceivedAdapterAddData(playlists: List<UserAccompanyGroupEntity>)
        fun onReceivedAdapterSetData(playlists: List<UserAccompanyGroupEntity>)
        fun onReceivedAdapterNotifyNum(playlistNum: Int)
        fun onReceivedRefreshDataComplete(noMoreData: Boolean)
        fun onReceivedChangeRefreshViewUi()
        fun onReceivedShowHead(hasHead: Boolean)
        fun onReceivedShowEmpty(isShareAccompany: Boolean, groupType: String)
        fun onReceivedShowOtherUserEmpty()
        fun onReceivedRvScrollTop()
        fun onReceivedShowCreateAccompanyGroupDialog()
        fun onReceivedShowCreateAccompanyGroupDialogDismiss()
        fun onReceivedShowCreateAccompanyGroupCancelLoading()
        fun onReceivedNotifySingleAdapter(playlistId: String?, cover: String?, name: String?, count: Int, collectNum: Long, status: Int)
        fun onReceivedRemoveSingleAdapter(playlistId: String): Boolean
        fun onReceivedNotifySingleStatusAdapter(playlistId: String?, status: Int)
        fun onReceivedShowCreateBtn(showCreateBtn: Boolean)
        fun onReceivedShowSuccess()
        fun onReceivedShowLoading(isFromUserHome: Boolean)
        fun isShowLoading(): Boolean
        fun onReceivedShowFail()
    }
}
