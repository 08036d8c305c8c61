/*
 * Sets out the MVP pieces of the guess-word ranking screen. The presenter exposes screen state, a
 * click listener and a list adapter, and starts loads through request. The model fetches the
 * ranking and reports success or failure through a GuessRankingCallback registered with
 * setCallback. The view gets podium, time and tip, empty-state, header-layout and result
 * callbacks.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity

/**
 *  猜词游戏-排行榜接口
 */
interface GuessWordRankingContract {

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract val surplusHeight : Int
        abstract val currentType : Int
        abstract val onBaseClickListener : OnBaseClickListener   //监听器
        abstract val adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>

        /**
         * A Kotlin override inherits these defaults and cannot redeclare them, so callers that
         * leave out type always pass 4.
         */
        abstract fun setPendantAvatarView(mPendantAvatarView: PendantAvatarView?, type : Int = 4)
        /**
         * Leaving out the argument loads without asking for a loading indicator.
         */
        abstract fun request(showLoading: Boolean = false)    //网络请求
    }

    interface IView : MVPFrameContract.IView<Fragment> {

        fun onGuessRankingPodiumSetHead()

        //赛事冠军
        fun onGuessRankingPodium1(ranks : GuessRankingBodyEntity?)
        //赛事亚军
        fun onGuessRankingPodium2(ranks : GuessRankingBodyEntity?)
        //赛事季军
        fun onGuessRankingPodium3(ranks : GuessRankingBodyEntity?)

        //刷新时间或者tip
        fun onGuessRankingTimeAndTipSuccess(num : Int, lastUpdateTime : Long, startTime : Long, endTime: Long)
        /**
         * Callers that leave out state pass 0.
         */
        fun onGuessRankingTimeAndTipState(state : Int = 0)

        //无排行时空布局
        fun onEmptyGuessRankPodiumTacit()
        fun onEmptyGuessRankPodiumOther()

        //移出或者加载头像
        fun onGuessRankingPodiumSetHeadRemoveState()

        fun onInitHeadViewStateMVP()
        fun onInitHeadViewStatePlay()
        fun onInitHeadViewStateShowOneAvatar()
        fun onInitHeadViewStateShowDoubleAvatar()
        fun onInitHeadViewStateTacit()
        fun onInitHeadViewStateWitty()

        // 成功响应
        fun onGuessRankingSuccess()
        // 网络请求失败
        fun onGuessRankingFailure(errno: Int, msg: String?)
        //空页展示
        fun onGuessRankingEmpty(resId: Int, message: String? = "")

        /**
         * Can be null, so callers must check before using the bottom view.
         */
        fun getBottomView() : View?
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * 发起请求
         * @param type : 请求的排行榜类型
         */
        fun request(mContext: Context, type: Int, period : Int, showLoading: Boolean = false)

        /**
         * The model keeps this callback and reports each request's result through it, so it must
         * be set before results come back.
         */
        fun setCallback(mCallback: GuessRankingCallback)

        interface GuessRankingCallback {
            fun onGuessRankingSuccess(info: GuessRankingEntity?)
            fun onGuessRankingFailure(errno: Int, msg: String?)
        }
    }
}
