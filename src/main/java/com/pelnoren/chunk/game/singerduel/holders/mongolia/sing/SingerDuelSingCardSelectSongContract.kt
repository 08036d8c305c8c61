/*
 * Defines the MVP contract for the singer duel song-selection card: the view, the presenter and
 * the model. The view gets countdown and refresh callbacks, and the presenter takes the user's
 * pick and the end-of-selection event. The model reports its countdown and selection result
 * through a subscriber.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.sing

import android.content.Context
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription

interface SingerDuelSingCardSelectSongContract {
    interface IView : MVPFrameContract.IView<BaseHolder>{

        fun onReceivedRefreshData(mySeatNo:Int, isRaid:Boolean)

        fun onReceivedCountDownFinish()

        fun onReceivedStartCountDown(countDownTimeMillis:Long, finishCountDownTimeMillis:Long)

        fun onReceivedCountDownProgress(countDownTimeMillis:Long)

        fun onSelectSongSuccess(snippetId:Int)
    }

    abstract class IPresenter: MVPFrameContract.IPresenter<IView,IModel>(){

        abstract fun onSelectSong(snippetId:Int)

        abstract fun onSelectSongFinish()

    }

    interface IModel: MVPFrameContract.IModel{
        /**
         * These callbacks match the view's countdown and success callbacks one for one;
         * onSelectSongFail has no counterpart on the view.
         */
        interface SelectSongSubscriber{
            fun onReceivedCountDownProgress(countDownTimeMillis:Long)

            fun onReceivedCountDownFinish()

            fun onReceivedStartCountDown(countDownTimeMillis:Long, finishCountDownTimeMillis:Long)

            fun onSelectSongSuccess(snippetId:Int)

            fun onSelectSongFail(errno:Int, errMsg:String?)
        }

        fun release()

        /**
         * The returned Subscription is the handle tied to this subscriber's registration.
         */
        fun subscribeSelectSong(subscriber: SelectSongSubscriber): Subscription

        /**
         * All three values are epoch-style millisecond times, with the server time given next to
         * the start and finish marks.
         */
        fun initData(startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long, provideServerTimeMillis: Long)

        fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)

        fun requestCancelDelayTask(runnable: Runnable?)

        /**
         * The room, play and pipeline ids may be null; only the snippet id is required.
         */
        fun requestSelectSong(context: Context?, roomId: String?, playId: String?, pipelineId: Int?, snippetId: Int)
    }
}
