/*
 * Defines the MVP contract for the guess-song home page, with a Fragment-backed view, an abstract
 * presenter and a network model. The presenter is typed with IView and IModel, so it sits between
 * user actions such as quick match, team-up and style selection and the model's requests. Each
 * model request reports back through its own callback interface with a success or failure method.
 * The view exposes loading-state, animation, newbie-task, teaching and style-refresh hooks for the
 * presenter to drive.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.home

import android.content.Context
import android.util.SparseArray
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.home.GuessSongHomeInfo
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity
import com.pelnoren.chunk.model.room.BaseUserEntity

class GuessSongHomeContract : MVPFrameContract {
    /**
     * The view is bound to a Fragment, which the presenter can use as its UI host.
     */
    interface IView : MVPFrameContract.IView<Fragment> {
        fun showNewbieTask(show: Boolean, showRemind: Boolean)
        fun onLoading()
        fun onLoadingSuccess(homeInfo: GuessSongHomeInfo)
        fun onLoadingFailed()
        fun onAnimStart()
        fun onAnimStop()
        fun loadAnim()
        /**
         * Selected styles are keyed by int in a SparseArray, not held in a list.
         */
        fun refreshSelectStyle(selectStyle: SparseArray<GuessSongStyleV2Entity>)
        fun showTeach(show: Boolean)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun medalsDetail()
        abstract fun onNewbieTask()
        abstract fun loadData()
        abstract fun onQuickMatch()
        abstract fun onUserClick(userInfo: BaseUserEntity)
        abstract fun onTeamUp()
        abstract fun onShowHelpDialog()
        abstract fun selectStyle()
        abstract fun onTeachClick()
        abstract fun toExploits()
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * source may be null, and the request is still made without it.
         */
        fun requestData(context: Context, source: String?, callback: IGuessSongHomeCallback)
        fun requestQuickMatch(context: Context, styleIds: String, callback: IQuickMatchCallback)
        fun requestStyle(context: Context, callback: IGuessSongStyleCallback)
        /**
         * Each callback pair carries either the parsed result or an int error code with an
         * optional message.
         */
        interface IGuessSongHomeCallback {
            fun onGuessSongHomeSuccess(homeInfo: GuessSongHomeInfo)
            fun onGuessSongHomeFailed(error: Int, errMsg: String?)
        }

        interface IQuickMatchCallback {
            fun onQuickMatchSuccess(roomId: String)
            fun onQuickMatchFailed(error: Int, errMsg: String?)
        }

        interface IGuessSongStyleCallback {
            fun onGuessSongStyleSuccess(roomId: String?)
            fun onGuessSongStyleFailed(error: Int, errMsg: String?)
        }
    }
}
