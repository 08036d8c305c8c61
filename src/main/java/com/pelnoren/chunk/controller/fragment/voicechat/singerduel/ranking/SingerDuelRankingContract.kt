/*
 * Defines the model, view and presenter roles of the singer-duel ranking screen. The model fetches
 * a ranking by type and period and reports back through SingerDuelRankingCallback. The view
 * exposes separate rendering steps: loading, the three podium slots, list rows, the user's own
 * entry, the period tip, and the empty and failure states. The presenter handles avatar taps, the
 * period dialog and requests, and exposes the current ranking type.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.ranking

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingBodyEntity
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingEntity
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingOneselfEntity

class SingerDuelRankingContract {

    interface IModel : MVPFrameContract.IModel {
        /**
         * Must be set before onRequest; the model drops results when no callback is set.
         */
        fun setCallback(c: SingerDuelRankingCallback)

        /**
         * In SingerDuelRankingModel, type 0 requests the win ranking and any other value requests
         * the snippet ranking; period is sent only when it is above 0.
         */
        fun onRequest(ctx: Context?, type: Int, period: Int)

        interface SingerDuelRankingCallback {

            fun onRankingSuccess(info: SingerDuelRankingEntity?)

            fun onRankingFailure(errno: Int, msg: String?)

        }
    }

    interface IView : MVPFrameContract.IView<Fragment> {

        fun onRankingLoading()

        fun onRankingSuccess()

        fun onRankingPodiumSetHead()

        fun onGuessRankingPodium1(bodyEntity: SingerDuelRankingBodyEntity?)

        fun onGuessRankingPodium2(bodyEntity: SingerDuelRankingBodyEntity?)

        fun onGuessRankingPodium3(bodyEntity: SingerDuelRankingBodyEntity?)

        fun onRankingNotifyAdapterData(ranks: ArrayList<SingerDuelRankingBodyEntity>?, from: Int, hasFooter: Boolean)

        fun onRankingFailure(errno: Int, msg: String?)

        fun onRankingClearAdapterData()

        fun onRankingEmpty(msg: String? = "")

        fun onRankingShowMe(oneself: SingerDuelRankingOneselfEntity?, type: Int)

        fun onRankingHideMe()

        fun onRankingTimeAndTipSuccess(type: Int, pos: Long, start: Long, end: Long)

        fun onRankingTimeAndTipHide()
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onAvatarClick(user: BaseUserEntity)

        abstract fun showSelectPeriodDialog()

        /**
         * first defaults to false.
         */
        abstract fun request(first: Boolean = false)

        abstract val currentType: Int

    }
}
