/*
 * Defines the MVP contract for the guess-song tutorial result screen. The presenter gets both team
 * lists from the model and passes them to the view along with an animation listener. It also
 * exposes the team score totals and opens the closing dialog.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.guide.result

import android.animation.AnimatorListenerAdapter
import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.song.GuideGuessSongResultUserEntity

interface GuideGuessSongResultsContract {

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * mvpAnimatorListener is built by the presenter, and its onAnimationStart loads, and so
         * plays, a sound.
         */
        fun onReceivedWinner(red: List<GuideGuessSongResultUserEntity>, blue: List<GuideGuessSongResultUserEntity>, mvpAnimatorListener: AnimatorListenerAdapter)
    }

    interface IModel : MVPFrameContract.IModel {

        fun getRedTeamIdData(context: Context, isSongquizBeginner: Boolean): List<GuideGuessSongResultUserEntity>
        fun getBlueTeamIdData(context: Context, isSongquizBeginner: Boolean): List<GuideGuessSongResultUserEntity>
        fun onReceivedNotifyGuideFinish(context: Context)

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun getRedScore(): Int
        abstract fun getBlueScore(): Int
        abstract fun showEndDialog(isFormClick: Boolean)
    }

}
