/*
 * Declares the view, model and presenter roles for a screen that lists, collects, deletes and
 * opens a user's accompaniment tracks. The model does not return results. It reports them through
 * the IRequestListener passed to setCallback, so that listener must be set before any request is
 * issued. Request methods take a row position only so the matching listener callback can hand it
 * back.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.accompany

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.accompany.AccompanyBeatUploadEntity
import com.pelnoren.chunk.model.accompany.AccompanyInfo

interface UserHomeAccompanyContract {

    /**
     * The view only reacts to results: it refreshes rows, shows empty, failure and end-of-list
     * states, and exposes its current item count.
     */
    interface IView : MVPFrameContract.IView<Fragment> {
        fun notifyAdapter()
        fun notifyItemChangedById(beatId: Int)
        fun notifyCollectState(position: Int)
        fun onReceivedShowRoomRestrictWarning()
        fun onAccompanyListSuccess()
        fun onAccompanyListFailed(errCode: Int, errMsg: String?)
        fun onAccompanyEmpty()
        fun onAccompanyNoMoreData()
        fun deleteData(position: Int)
        fun onReceivedAdapterItemCount(): Int
        fun onReceivedSetDataOrAddData(isFirst: Boolean, list: List<AccompanyInfo>?)
    }

    /**
     * Nullable contexts and ids let the implementation return early, and it then skips its
     * listener callback as well.
     */
    interface IModel : MVPFrameContract.IModel {
        fun setCallback(callback: IRequestListener)
        /**
         * offset is sent as given, and userId is added to the request only when non-null.
         */
        fun requestAccompanyList(context: Context?, offset: Long, userId: String?)
        /**
         * position is not sent to the server. onAccompanyCollectSuccess echoes it back so the
         * caller knows which row to update.
         */
        fun requestCollectAccompany(context: Context?, beatId: Int, type: String?, position: Int)
        fun limitedMicQueueRestrict(context: Context?, roomId: String?, accompanyInfo: AccompanyInfo)
        /**
         * context is non-null here, unlike the other requests, so this call never exits early for
         * lack of one.
         */
        fun requestDeleteAccompany(context: Context, beatId: Int, position: Int)

        /**
         * Each request maps to one success and one failure method, and the model calls only one of
         * them per finished request.
         */
        interface IRequestListener {
            fun onAccompanyListSuccess(list: List<AccompanyInfo>?, data: AccompanyBeatUploadEntity?)
            fun onAccompanyListFailed(errCode: Int, errMsg: String?)
            fun onAccompanyCollectSuccess(position: Int)
            fun onAccompanyCollectFailed(errCode: Int, errMsg: String?)
            fun onLimitedMicQueueRestrictSuccess(accompanyInfo: AccompanyInfo)
            fun onLimitedMicQueueRestrictFailed(errCode: Int, errMsg: String?)
            fun deleteUploadAccompanySuccess(position: Int)
            fun deleteUploadAccompanyFail(errno: Int, errMsg: String?)

        }

    }

    /**
     * An abstract class rather than an interface so it can extend the base presenter.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun openAccompanyGuide()
        abstract fun copyUrl()
        abstract fun requestAccompanyList()
        abstract fun onCollectAccompany(accompanyInfo: AccompanyInfo, position: Int)
        abstract fun toAccompanyDetail(songInfo: AccompanyInfo)
        abstract fun onOpenAccompanySingTypeSelectActivity(accompanyInfo: AccompanyInfo)
        abstract fun onRoomSong(accompany: AccompanyInfo)
        abstract fun onMoodRecord(accompanyInfo: AccompanyInfo)
        abstract fun deleteAccompany(info: AccompanyInfo, position: Int)
    }
}
