/*
 * Defines the three roles of the guess-song record screen. The presenter takes a startTime and
 * asks the model, passing a Context. The model's Callback then hands the entity, with the same
 * startTime, back for the view.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guesssong.record

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.GuessSongRecordEntity

interface GuessSongRecordContract {

    interface IView : MVPFrameContract.IView<Fragment> {

        /**
         * 请求成功
         */
        fun onReceivedUserAchievementsSuccess(recordEntity: GuessSongRecordEntity, startTime: Long)

        /**
         * 请求失败
         */
        fun onReceivedUserAchievementsFailed()
    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * 请求战绩记录
         */
        fun onRequestUserAchievements(context: Context, startTime: Long, callback: Callback?)

        /**
         * Mirrors IView's two methods, so the presenter can forward each result unchanged.
         */
        interface Callback {
            fun onReceivedUserAchievementsSuccess(recordEntity: GuessSongRecordEntity, startTime: Long)
            fun onReceivedUserAchievementsFailed()
        }

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 请求战绩记录
         */
        abstract fun onRequestUserAchievements(startTime: Long)
    }

}
