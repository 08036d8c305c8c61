/*
 * Defines the model–view–presenter contract for the guess-song novice tutorial. The model loads
 * tutorial data through requestGuessSongNoviceTeaching and reports the result only through
 * ITeachingModelCallback. It then serves audio files, emotes, subjects, answers and ASR settings
 * for each step or id. The presenter is driven by onReceived… stage events and answers the view's
 * queries, while the view shows each stage with countdowns, seat hints, emotes and answer states.
 * IPresenter extends MVPFrameContract.IPresenter typed with this IView and IModel, which binds one
 * view to one model.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomAsrConfigEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity
import java.io.File

interface GuessSongNoviceTeachingContract {
    interface IModel : MVPFrameContract.IModel {

        /**
         * Registers the receiver of ITeachingModelCallback; requestGuessSongNoviceTeaching returns
         * Unit, so its success or failure reaches callers only through this callback.
         */
        fun setModeCallBack(callback: ITeachingModelCallback)

        fun requestGuessSongNoviceTeaching(context: Context?, path: String)

        /**
         * Nullable, so callers must handle missing user information;
         * IView.onRequestGuessSongNoviceTeachingSuccess also takes it as nullable.
         */
        fun provideInformation(): SongquizUserInformationEntity?

        /**
         * 获取引导音频
         */
        fun provideTeachingGuideResFile(step: Int): File?

        /**
         * 获取引导题目表情内容
         */
        fun provideTeachingEmote(helpId: Int): VoiceRoomChatEmoteMessage?

        /**
         * 获取题目
         */
        fun provideTeachingSubject(id: Int): VideoExaminer.Pair<String, Array<File>, File?>?

        /**
         * 获取题目类型提示
         */
        fun provideTeachingSubjectTypeTip(id: Int): File?

        fun provideTeachingAnswerLen(id: Int): Int

        /**
         * The model may return null here, but IPresenter.provideCurrentAnswer is non-null, so a
         * presenter must turn null into a value or an error.
         */
        fun provideCurrentAnswer(id: Int): MultiLanguageString?

        fun provideCurrentPinYinAnswer(id: Int): Array<Array<Array<String>>>?

        fun provideAsrCustomizationId(): String?
        fun provideAsrConfig(): VoiceChatRoomAsrConfigEntity?

        interface ITeachingModelCallback {
            // The failure callback below has the same errNo/errMsg shape as
            // IView.onRequestGuessSongNoviceTeachingFailed, so a presenter can forward it
            // unchanged.
            fun onRequestGuessSongNoviceTeachingSuccess()
            fun onRequestGuessSongNoviceTeachingFailed(errNo: Int, errMsg: String?)
        }
    }

    /**
     * An abstract class rather than an interface, because it inherits MVPFrameContract.IPresenter,
     * which is typed with this contract's view and model.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun playBeforeStartAudio()
        abstract fun stopAllPrompt()
        abstract fun requestGuessSongNoviceTeaching()
        abstract fun onPrepareComplete()
        abstract fun playPrepareGuideAudio()
        abstract fun onReceivedStateGrabStart()
        abstract fun onReceivedStateChangeStartGame()

        /**
         * 显示当前题目提示
         */
        abstract fun playCurrentSubjectTip()
        abstract fun onReceivedSecondSubjectStart()
        abstract fun onReceivedSecondSubjectGuide()
        abstract fun onReceivedAnswerStage1TimeOut()
        abstract fun onReceivedAnswerTimeOut()
        abstract fun onReceivedResumeMusic()
        abstract fun onReceivedOpenResultPage()
        abstract fun onReceivedGameOver()
        abstract fun onReceivedPageStateInstructions()
        abstract fun onReceivedGrabSuccess()
        abstract fun onReceivedOpenVoiceRecognition()
        abstract fun onReceivedShowGuessSongGamingState()
        abstract fun onReceivedShowSeat5Answer(id: Int)
        abstract fun onReceivedShowSeat6Answer(id: Int)
        abstract fun onReceivedShowAnswerTips()
        abstract fun onReceivedPlayAnswerTipsAudio()
        abstract fun onReceivedPlayAnswerMedia()
        abstract fun onReceivedPlayAnswerGuideAudio()
        abstract fun onSendTextMessage(inputText: String)
        abstract fun onExitTeaching()
        abstract fun provideEmote(index: Int): VoiceRoomChatEmoteMessage?
        abstract fun provideCurrentAnswer(): MultiLanguageString
        /**
         * Stays nullable while the answer text above is non-null, so some subjects can have an
         * answer without pinyin data.
         */
        abstract fun provideCurrentPinYinAnswer(): Array<Array<Array<String>>>?
        abstract fun provideCurrentAnswerLen(): Int
        abstract fun provideCurrentAnswerStr(): String
        abstract fun providePromptText(step: Int): Int
        abstract fun provideUserSpeaks(seatNo: Int): Int
        /**
         * In Kotlin an override inherits the default isLooping = false and cannot declare its own
         * default, so playEffect(id) stays one-shot in every implementation.
         */
        abstract fun playEffect(resourceId: Int, isLooping: Boolean = false)
        abstract fun stopEffect(resourceId: Int)
    }

    /**
     * The view is bound to a FragmentActivity, which the base contract exposes to presenters as
     * their host.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onRequestGuessSongNoviceTeachingSuccess(information: SongquizUserInformationEntity?)
        fun onRequestGuessSongNoviceTeachingFailed(errNo: Int, errMsg: String?)
        /**
         * The text parameter carries the CategoryReason annotation; the same annotation is on
         * onReceivedCategoryWarning, onReceivedShowGuessSongGamingState and
         * onReceivedSecondSubjectStart.
         */
        fun onReceivedFirstSubjectStart(@VoiceChatRoomConfig.GuessSong.CategoryReason text: String)

        fun showHint(text: String, seatNo: Int)

        fun hideCountdown()
        fun onReceivedCategoryWarning(@VoiceChatRoomConfig.GuessSong.CategoryReason text: String)
        fun onSubjectGrabCountdownTimeUpdated(time: Int)
        fun onReceiveRedAnswerState(timeOut: Boolean)
        fun onReceiveBlueAnswerState(timeOut: Boolean)
        fun onReceivedStateChangeStartGame()
        fun onReceivedStateChangeCancelGame()
        fun dismissBeforeStartHint()
        fun onReceivedGameOver()
        fun onReceivedSecondSubjectGrabStart()
        fun onReceiveFirstSubjectQuestionsStage2()
        fun onReceivedSecondSubjectAnswer()
        fun onReceivedOpenPkProgressAnimation(time: Long)
        fun onReceivedShowGuessSongGamingState(@VoiceChatRoomConfig.GuessSong.CategoryReason text: String)
        fun onReceiveTeachingPreparing()
        fun onReceivedShowEmote(seatNo: Int, emote: VoiceRoomChatEmoteMessage)
        fun onReceivedAnswerStage2()
        fun onReceiveCorrectAnswer(winSeatNo: Int)
        fun onReceivedSecondSubjectStart(
            @VoiceChatRoomConfig.GuessSong.CategoryReason text: String,
            resFiles: Array<File>
        )
        fun showFirstSubjectAnswerTips()
        fun showSecondSubjectAnswerTips()

        /**
         * The caller decides the correct and levenshteinGreaterThanHalf flags; the view only
         * displays the typed text and the ASR candidates together with those flags.
         */
        fun onReceivedAnswerText(
            information: SongquizUserInformationEntity?,
            inputText: String,
            asrResultText: List<String>,
            correct: Boolean,
            levenshteinGreaterThanHalf: Boolean
        )

        fun onReceivedStopAllPrompt()
    }
}
