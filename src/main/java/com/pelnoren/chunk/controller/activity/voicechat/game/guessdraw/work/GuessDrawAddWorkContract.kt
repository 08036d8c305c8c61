/*
 * Declares the three MVP roles for adding works to the gallery. The presenter asks the model to
 * load pages of addable works or to submit chosen ids. The model answers through IRequestListener,
 * which must be registered with setCallBack before any result can reach it, and the view receives
 * the limits and the list rows.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.GuessDrawGalleryAddWorkEntity
import com.pelnoren.chunk.model.guess.GuessDrawGalleryAddableEntity

interface GuessDrawAddWorkContract {
    interface IModel : MVPFrameContract.IModel {
        fun setCallBack(callBack : IRequestListener)

        fun requestWorks(context: Context, offsetTime: Long)

        fun addWorksToGallery(context: Context, idsList: List<Int>)

        interface IRequestListener {
            // offsetTime is echoed back on both outcomes so the receiver can tell a first page (0)
            // from a later one.
            fun requestWorksSuccess(entity :GuessDrawGalleryAddableEntity, offsetTime: Long)
            fun requestWorksFail(errorNo : Int, errMsg: String?, offsetTime: Long)
            fun addWorksToGallerySuccess()
            fun addWorksToGalleryFail(errorNo : Int, errMsg: String?)
        }
    }
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun setWorksLimitNum(remainCapacity: Int, singleAddLimit: Int)
        fun requestWorkFailed()

        fun setListData(list: List<GuessDrawGalleryAddWorkEntity>, offsetTime: Long)
    }
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestAddableWorks(offsetTime : Long)

        abstract fun addWorks(idsList : List<Int>)
    }
}
