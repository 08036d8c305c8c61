/*
 * Defines the view, model and presenter roles for the guess-game result page on top of the MVP
 * frame contract. The presenter's two concrete methods forward straight to the model, which
 * reports back through InitCallback and NextRoundCountDownCallback objects handed over by its
 * subscribe methods. The presenter otherwise declares abstract getters matching many of the
 * model's provide methods. View and model each declare their own IRecordScreenCallback with
 * identical methods but distinct types, so a presenter must adapt one to the other rather than
 * pass the view's callback to the model.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.result

import android.graphics.Bitmap

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.model.guess.GuessWordRankUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

import java.util.ArrayList

import kotlin.Pair

/**
 * 猜歌结算页协议类
 */
class GuessWorkResultContract : MVPFrameContract {

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onReceivedPageInit()

        /**
         * Receives the remaining time from each countdown tick, while the end of the countdown
         * arrives separately through the next method.
         */
        fun onReceivedNextRoundCountDown(timeLeft: Int)

        fun onReceivedNextRoundCountDownTimeEnd()

        fun buildShareImage()

        fun onReceivedDismissShareImageView()

        fun onReceivedClickToClose(isQuitRoom: Boolean)

        fun onReceivedMyHeartFollowed()

        /**
         * Each action follows its Int argument, and the message is also passed as an Int rather
         * than a string.
         */
        fun onReceivedShowDialogHint(sure: Int, sureAction: HintAction, cancel: Int, cancelAction: HintAction, message: Int)

        /**
         * Has the same three methods as IModel.IRecordScreenCallback but is a separate type, so
         * neither can be passed where the other is expected.
         */
        interface IRecordScreenCallback {
            // Both durations are Long milliseconds, so progress is their ratio, e.g. 15000 of
            // 60000 is a quarter.
            fun onProgressUpdated(recordedMilliseconds: Long, maxDurationMilliseconds: Long)
            fun onStatusChanged(status: Int)
            fun onStopped()
        }
    }

    /**
     * Every provide method returns a nullable value except provideIsCountDownOver, so callers must
     * handle missing data.
     */
    interface IModel : MVPFrameContract.IModel {

        fun providePlayId(): String?

        fun provideRoomId(): String?

        fun provideCurrentMyMVP(): Int?

        fun provideCurrentMyCorrect(): Int?

        fun provideCurrentMyDisposeNum(): Int?

        fun provideCurrentMySwitchNum(): Int?

        fun provideCurrentMyActCorrect(): Int?

        fun provideMyRank(): Int?

        fun provideMyScore(): Int?

        fun provideMyMVP(): Int?

        fun provideMyCorrect(): Int?

        fun provideMyActCorrect(): Int?

        fun provideMyHeart(): BaseUserEntity?

        fun provideBestHeart(): Pair<BaseUserEntity, BaseUserEntity>?

        fun provideMVP(): BaseUserEntity?

        fun provideMyLevel(): GuessWorkLevelProcessor.GuessWorkLevel?

        fun provideIsSpectator(): Boolean?

        fun provideRankList(): ArrayList<GuessWordRankUserEntity>?

        fun provideMVPOrHeartBackgroundAudio(): String?

        fun provideIsEffectOn(): Boolean?

        fun provideIsCountDownOver(): Boolean

        fun subscribeInitCallback(initCallback: GuessWorkResultContract.IModel.InitCallback)

        fun init()

        fun subscribeNextRoundCountDownCallback(nextRoundCountDownCallback: GuessWorkResultContract.IModel.NextRoundCountDownCallback)

        fun startNextRoundCountDown()

        fun setRecordScreenCallback(iRecordScreenCallback: GuessWorkResultContract.IModel.IRecordScreenCallback)

        fun stopRecordScreen()

        fun releaseData()

        interface InitCallback {
            fun onInitComplete()
        }

        /**
         * onTimeClick carries each remaining-time value and onTimeEnd has no argument, matching
         * the view's two countdown methods.
         */
        interface NextRoundCountDownCallback {
            fun onTimeClick(timeLeft: Int)
            fun onTimeEnd()
        }

        interface IRecordScreenCallback {
            fun onProgressUpdated(recordedMilliseconds: Long, maxDurationMilliseconds: Long)
            fun onStatusChanged(status: Int)
            fun onStopped()
        }
    }

    /**
     * Only initResultData and startNextRoundCountDown are concrete here, and both use mModel
     * inherited from the base presenter.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun provideMVP(): BaseUserEntity?

        abstract fun provideMyRank(): Int?

        abstract fun provideMyScore(): Int?

        abstract fun provideMyMVP(): Int?

        abstract fun provideMyCorrect(): Int?

        abstract fun provideMyActCorrect(): Int?

        abstract fun provideMyHeart(): BaseUserEntity?

        abstract fun provideBestHeart(): Pair<BaseUserEntity, BaseUserEntity>?

        abstract fun provideCurrentMyMVP(): Int?

        abstract fun provideCurrentMyCorrect(): Int?

        abstract fun provideCurrentMyActCorrect(): Int?

        abstract fun provideMyLevel(): GuessWorkLevelProcessor.GuessWorkLevel?

        abstract fun provideIsSpectator(): Boolean?

        abstract fun provideRankList(): ArrayList<GuessWordRankUserEntity>?

        abstract fun playMVPBackgroundAudio()

        abstract fun playHeartBackgroundAudio()

        abstract fun pauseBackgroundAudio()

        /**
         * Relies on mModel being set before it is called, since the call is made without a null
         * check.
         */
        fun initResultData() {
            mModel.init()
        }

        fun startNextRoundCountDown() {
            mModel.startNextRoundCountDown()
        }

        abstract fun followMVP()

        abstract fun closeResultPage(isBackRoom: Boolean)

        abstract fun buildShareImage()

        abstract fun shareImageBitmap(bitmap: Bitmap)

        /**
         * Takes the view's callback type, unlike the model's setRecordScreenCallback, which takes
         * IModel.IRecordScreenCallback.
         */
        abstract fun setRecordScreenCallback(iRecordScreenCallback: IView.IRecordScreenCallback)

        abstract fun stopRecordScreen()
    }
}
