/*
 * Declares the model, view and presenter roles for the liked-works screen. The presenter asks the
 * model for a page by offset time, the model answers through IRequestListener, and the view
 * receives the resulting rows or a failure notice.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work.liked

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.GuessDrawLikedWorksEntity
import com.pelnoren.chunk.model.guess.GuessDrawLikedWorksEntity.LikedWorksEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface GuessDrawLikedWorkContract {
    interface IModel : MVPFrameContract.IModel {
        fun setCallBack(callBack: IRequestListener)
        fun requestWorks(context: Context, offsetTime: Long)
        interface IRequestListener {
            // Passes back the offsetTime the request was made with, so a result can be matched to
            // a first load (0) or a later page.
            fun requestWorksSuccess(entity: GuessDrawLikedWorksEntity, offsetTime: Long)
            fun requestWorksFail(errorNo: Int, errMsg: String?)
        }
    }

    interface IView: MVPFrameContract.IView<FragmentActivity> {
        fun setListData(list: List<GuessDrawLikedWorksEntity.LikedWorksEntity>, offsetTime: Long)
        fun requestLikedFailed()
    }

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestLikedWorks(offsetTime: Long)
        abstract fun onAvatarClick(user: BaseUserEntity)
    }
}
