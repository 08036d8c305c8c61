/*
 * Declares the MVP contract for the song-guess ranking screen: the view callbacks for the bottom
 * info, empty state, podium slots and errors, the model request with its result callback, and the
 * presenter members the screen reads. Data moves from IModel.request through GuessRankingCallback,
 * and the callback must be registered with setCallback before a response arrives. The presenter
 * owns the list adapter and a currentType that picks which ranking is shown.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity

interface GuessSongRankingContract {

    interface IView : MVPFrameContract.IView<Fragment> {
        /**
         * The state defaults to 0 when a caller passes none.
         */
        fun onGuessRankingTimeAndTipState(state:Int = 0)
        /**
         * 底部数据
         */
        fun onGuessRankingTimeAndTipSuccess(num:Int, lastUpdateTime:Long, startTime:Long, endTime:Long):Unit
        /**
         * 空布局
         */
        fun onGuessRankingEmpty(resId:Int, msg:String? = "")

        fun onGuessRankingSuccess()

        fun onGuessRankingFailure(errno: Int, msg: String?)

        fun onGuessRankingPodiumSetHead()

        fun onInitHeadViewStatePlay()
        fun onInitHeadViewStateMVP()

        fun onGuessRankingPodiumSetHeadRemoveState()


        fun onGuessRankingPodium()

        /**
         * Each podium slot receives a nullable entry, so an implementation has to handle a missing
         * first, second or third place.
         */
        fun onGuessRankingPodium1(ranks: GuessRankingBodyEntity?)

        fun onGuessRankingPodium2(ranks: GuessRankingBodyEntity?)

        fun onGuessRankingPodium3(ranks: GuessRankingBodyEntity?)


        fun onEmptyGuessRankPodiumOther()
        /**
         * 底部view
         */
        val bottomView:View?


    }

    interface IModel : MVPFrameContract.IModel {


        /**
         *  type 1: correct rank, otherwise mvp rank
         *  period is only sent when greater than 0
         */
        fun request(mContext: Context, type: Int, period: Int, showLoading: Boolean = false):Unit

        /**
         * GuessSongRankingModel keeps a single callback, so a second call replaces the first
         * rather than adding to it.
         */
        fun setCallback(mCallback: GuessRankingCallback):Unit
        interface GuessRankingCallback {
            fun onGuessRankingSuccess(info: GuessRankingEntity?)
            fun onGuessRankingFailure(errno: Int, msg: String?)

        }


    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>

        /**
         * Loading defaults to hidden.
         */
        abstract fun request(showLoading: Boolean = false):Unit

        abstract val currentType: Int

        abstract val surplusHeight:Int
        /**
         * The avatar type defaults to 4 when a caller passes none.
         */
        abstract fun setPendantAvatarView(mPendantAvatarView: PendantAvatarView?, type:Int = 4):Unit
        abstract val onBaseClickListener: OnBaseClickListener
    }

}
