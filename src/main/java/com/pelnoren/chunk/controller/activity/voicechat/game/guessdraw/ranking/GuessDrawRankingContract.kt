/*
 * Defines the MVP contract for the draw-and-guess ranking screen. A presenter asks the model to
 * load a ranking for a type and a period. The model reports back through its callback, and the
 * presenter then drives the view's head-state, podium, empty, success and failure hooks. The
 * presenter also hands the view its list adapter, the current type and a shared click listener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity

interface GuessDrawRankingContract {
    /**
     * The presenter calls these hooks on the view. Only getBottomView returns anything, and its
     * result may be null.
     */
    interface IView : MVPFrameContract.IView<Fragment> {
        /**
         * 根据类型初始化头状态，并且默认进行选中
         */
        fun onInitHeadViewStateMVP()

        /**
         * 根据类型初始化头状态，并且默认进行选中
         */
        fun onInitHeadViewStatePlay()

        /**
         * 根据类型初始化头状态，并且默认进行选中
         */
        fun onInitHeadViewStateTacit()

        /**
         * 根据类型进行进行领奖时间和领奖提示赋值
         */
        fun onGuessRankingTimeAndTipState(state: Int = 0)

        /**
         * 根据类型进行进行领奖时间和领奖提示赋值
         */
        fun onGuessRankingTimeAndTipSuccess(num: Int, lastUpdateTime: Long, startTime: Long, endTime: Long)

        /**
         * 核心数据请求成功
         */
        fun onGuessRankingSuccess()

        /**
         * 请求失败
         */
        fun onGuessRankingFailure(errno: Int, msg: String?)

        /**
         * 请求页面为空
         */
        fun onGuessRankingEmpty(resId: Int, message: String? = "")

        /**
         * 颁奖台有数据,隐藏空布局
         */
        fun onGuessRankingPodium()

        /**
         * 颁奖台显示第一名
         */
        fun onGuessRankingPodium1(ranks : GuessRankingBodyEntity?)

        /**
         * 颁奖台显示第二名
         */
        fun onGuessRankingPodium2(ranks : GuessRankingBodyEntity?)

        /**
         * 颁奖台显示第三名
         */
        fun onGuessRankingPodium3(ranks : GuessRankingBodyEntity?)

        /**
         * 填充空布局的第一名
         */
        fun onEmptyGuessRankPodiumOther()

        /**
         * 填充空布局的默认样式
         */
        fun onGuessRankingPodiumSetHead()

        /**
         * 填充空布局的默认样式
         */
        fun onGuessRankingPodiumSetHeadRemoveState()

        /**
         * 获取布局的最底部，以及距离
         */
        fun getBottomView(): View?
    }

    interface IModel : MVPFrameContract.IModel {
        fun setCallback(mCallback: GuessRankingCallback)
        /**
         * When callers go through this interface and omit showLoading, it is false. Overriding
         * implementations inherit that default and cannot declare their own.
         */
        fun request(mContext: Context, type: Int, period : Int, showLoading :Boolean = false)
        interface GuessRankingCallback {
            // info is nullable, so a receiver must handle a success that carries no entity.
            fun onGuessRankingSuccess(info: GuessRankingEntity?)
            fun onGuessRankingFailure(errno: Int, msg: String?)
        }
    }

    /**
     * This is an abstract class and not an interface because it extends the MVP presenter base
     * class, which it constructs, and a Kotlin interface cannot extend a class.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun request(showLoading :Boolean = false)
        /**
         * type defaults to 4 when omitted. Overrides keep that default because Kotlin forbids
         * redeclaring default values on overriding functions.
         */
        abstract fun setPendantAvatarView(mPendantAvatarView: PendantAvatarView?, type: Int = 4)
        abstract val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
        abstract val surplusHeight: Int
        abstract val currentType: Int
        abstract val onBaseClickListener: OnBaseClickListener
    }
}
