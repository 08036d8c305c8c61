/*
 * Runs the guess-song novice teaching screen as a presenter between its view and model: it reacts
 * to view lifecycle events and to timed model callbacks, loads the guide audio into a sound pool,
 * plays prompts and subject audio, and checks spoken or typed answers. The flow is
 * onIViewReceivedIntent (records source, raises the teaching flag and interceptors),
 * onIViewStarted (permission launcher), onIViewCreated (data request),
 * onRequestGuessSongNoviceTeachingSuccess (permission dialog, sound pool, view setup), then
 * onPrepareComplete (speech recognition). mSubjectIndex, 1 or 2, picks the branch in most
 * callbacks, while isCorrectAnswer and round2Over stop an answer from being accepted twice.
 * mSoundIds, mSoundState and mSoundPoolDelayMap are all keyed by the same EFFECT_INDEX_* values.
 * onIViewDestroyed releases the audio and recognition objects and undoes the flags and
 * interceptors.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.util.SparseArray
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.pelnoren.audioengine.utils.EffectUtils
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.AppStatusConfig
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.guide.result.GuideGuessSongResultsActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr.AsrModuleCallback
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr.MicrophoneAsrModule
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R
import java.io.File
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock

class GuessSongNoviceTeachingPresenter() : GuessSongNoviceTeachingContract.IPresenter(), GuessSongNoviceTeachingContract.IModel.ITeachingModelCallback, AsrModuleCallback {

    /**
     * Sent with every requestGuessSongNoviceTeaching call. It is replaced only when the intent
     * carries a "source" extra, and an extra whose value is null falls back to this same default.
     */
    private var source = "sognquizDescription"   //猜歌教学入口

    /**
     * 当前题目是否已回答正确
     */
    private var isCorrectAnswer = false

    /**
     * Stays null until onPrepareComplete builds it and becomes null again in onIViewDestroyed, so
     * every use goes through ?. If provideAsrConfig returns null, the module is never built and
     * spoken answers are never checked.
     */
    private var microphoneAsrModule: MicrophoneAsrModule? = null

    /**
     * Holds the last accepted recognition text before punctuation is stripped.
     * checkRecognitionResult drops a result identical to it, so the same text repeated back to
     * back is checked only once.
     */
    private var preRecognitionContent: String? = null
    @VoiceChatRoomConfig.VoiceRecognitionLanguage
    private var preRecognitionLanguage = 0

    /**
     * Registered in onIViewStarted. Its result map is forwarded through EventProxy under the hash
     * code of mPermissionNoticeUtils, so the two objects must be replaced together.
     */
    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Wraps mActivityResultLauncher. It is used only to show the microphone speech-recognition
     * dialog after teaching data arrives.
     */
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null

    /**
     * 文字答题是否已答对，答对后不再判定答案
     */
    private var round2Over = false

    /**
     * 题目计数器,默认从1开始
     */
    private var mSubjectIndex = 1

    /**
     * Guards the isCorrectAnswer check and the recognitionSongAnswer call in
     * checkRecognitionResult, so that two recognition results cannot both pass the check at the
     * same moment. onSendTextMessage does not take this lock.
     */
    private var mLock = ReentrantLock()

    /**
     * 引导音量，限制在0到1之间
     */
    private val volume: Float by lazy {
        // Divides the default guide volume by the maximum and clamps the result into 0..1. For
        // example, 60/100 gives 0.6, 150/100 gives 1.5 which becomes 1, and a negative default
        // gives 0.
        0f.coerceAtLeast(1f.coerceAtMost(EffectUtils.getGuideVolumeDef().toFloat() / EffectUtils.getGuideVolumeMax()))
    }

    /**
     * Raises the in-teaching flag and adds the ImmersiveHint and AppStatusConfig interceptors.
     * onIViewDestroyed removes them in the reverse order, so the adds and removes must stay
     * paired.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        val appStatusConfig: AppStatusConfig? = BaseApplication.getAppStatusConfig()
        appStatusConfig?.setInNoviceTeaching(true)
        ImmersiveHint.addInterceptor()
        appStatusConfig?.addInterceptor()
        if (intent?.hasExtra("source") == true) {
            source = intent.getStringExtra("source") ?: "sognquizDescription"
        }
    }

    /**
     * Each call registers a new launcher and builds a new PermissionNoticeUtils around it.
     */
    override fun onIViewStarted() {
        registerActivityResultLauncher()
    }

    /**
     * The model callback is set before the request, so the success or failure callback for this
     * request reaches this presenter.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setModeCallBack(this)
        mModel.requestGuessSongNoviceTeaching(mView.provideFragmentAct(), source)
    }

    private fun registerActivityResultLauncher() {
        val context = mView.onProvideViewInstance() as FragmentActivity
        // The launcher is assigned before PermissionNoticeUtils is built with it. The result is
        // posted under mPermissionNoticeUtils's hash code, or 0 if that object is null.
        mActivityResultLauncher =
                context.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
                    EventProxy.notifyEvent(mPermissionNoticeUtils?.hashCode() ?: 0, results)
                }
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)
    }

    /**
     * 提供提示文案
     */
    override fun providePromptText(index: Int): Int {
        // The index is 1-based into guideHint, and a null entry or an out-of-range index falls
        // back to prompt_1. For example, index 3 gives prompt_3, index 2 hits the null entry and
        // gives prompt_1, and index 0 or 11 also gives prompt_1.
        return if (index - 1 >= 0 && index - 1 <= guideHint.lastIndex) {
            guideHint[index - 1] ?: R.string.guess_song_novice_teaching_guide_prompt_1
        } else {
            R.string.guess_song_novice_teaching_guide_prompt_1
        }
    }

    /**
     * Works the same way on userSpeaks. For example, index 8 gives user_speaks_8, while index 3 (a
     * null entry) or any out-of-range index gives user_speaks_1.
     */
    override fun provideUserSpeaks(index: Int): Int {
        return if (index - 1 >= 0 && index - 1 <= userSpeaks.lastIndex) {
            userSpeaks[index - 1] ?: R.string.guess_song_novice_teaching_guide_user_speaks_1
        } else {
            R.string.guess_song_novice_teaching_guide_user_speaks_1
        }
    }

    /**
     * 音效池
     */
    private var mEffectSoundPool: WorkerThreadSoundPool? = null

    /**
     * Maps an effect index to one pending play request for a sample that has not finished loading.
     * put replaces any earlier request for the same index, so only the latest request plays once
     * loading completes.
     */
    private val mSoundPoolDelayMap = SparseArray<Runnable>()

    /**
     * Holds the id returned by load for each EFFECT_INDEX_* slot. A slot keeps 0 when the model
     * supplies no file for it.
     */
    private val mSoundIds = IntArray(EFFECT_COUNT) { 0 }

    /**
     * A slot becomes true once the load-complete callback reports its id. playEffect plays at once
     * only for slots that are true.
     */
    private val mSoundState = BooleanArray(EFFECT_COUNT) { false }

    private val mSoundPoolLoadCompleteListener: WorkerThreadSoundPool.OnLoadCompleteListener = object : WorkerThreadSoundPool.OnLoadCompleteListener {

        override fun onLoadComplete(soundPool: WorkerThreadSoundPool, sampleId: Int, status: Int) {
            // Ignores callbacks from any pool other than the current one. It finds the first slot
            // whose stored id equals sampleId, marks that slot loaded, runs and removes its
            // pending play, and then returns. The status argument is not read.
            if (soundPool == mEffectSoundPool) {
                //找到音效服务器中加载完成的资源，然后在mSoundIds中找到对应的那个音效id来对应给索引
                mSoundIds.forEachIndexed { index, effectId ->
                    if (effectId == sampleId) {
                        mSoundState[index] = true
                        val runnable = mSoundPoolDelayMap.get(index)
                        runnable?.run()
                        mSoundPoolDelayMap.remove(index)
                        return
                    }
                }
            }
        }
    }

    /**
     * Starts recognition only for the first subject. For any later subject this callback does
     * nothing.
     */
    override fun onReceivedOpenVoiceRecognition() {
        if (mSubjectIndex == 1) {
            microphoneAsrModule?.start()
        }
    }

    override fun onReceivedPlayAnswerGuideAudio() {
        playEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_3)
    }

    /**
     * Stays silent once the current answer is correct. Otherwise it plays PROMPT_5 for subject 1
     * and PROMPT_9 for subject 2.
     */
    override fun onReceivedPlayAnswerTipsAudio() {
        if (!isCorrectAnswer) {
            if (mSubjectIndex == 1) {
                playEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_5)
            } else {
                playEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_9)
            }
        }
    }

    /**
     * 初始化音效
     */
    private fun initEffectSoundPool() {
        // The null check means a repeated success callback, for example after
        // requestGuessSongNoviceTeaching retries, keeps the existing pool and its ids instead of
        // loading everything again.
        if (mEffectSoundPool == null) {
            val ctx = mView.onProvideViewInstance() as FragmentActivity
            mEffectSoundPool = WorkerThreadSoundPool().apply {
                // Builds a SoundPool with up to 10 streams and media/music audio attributes.
                val soundPool = SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build()
                    )
                // The completion listener is attached before the first load call, so the
                // completion of every load below can be matched against mSoundIds.
                init(soundPool)
                setOnLoadCompleteListener(mSoundPoolLoadCompleteListener)
                //重置音效状态
                mSoundState.fill(false, 0, mSoundState.size)
                // The fixed effects come from raw resources. The slots below come from model files
                // and are filled only when the model returns a file.
                mSoundIds[EFFECT_INDEX_GUESS_SONG_AUDIO_TRANSITION] =
                    load(ctx, R.raw.guess_song_transition, 1)
                mSoundIds[EFFECT_INDEX_GUESS_SONG_AUDIO_SNATCH] =
                    load(ctx, R.raw.guess_song_snatch, 1)
                mSoundIds[EFFECT_INDEX_GUESS_SONG_AUDIO_EARLY_WARNING] =
                    load(ctx, R.raw.guess_song_early_warning, 1)
                mSoundIds[EFFECT_INDEX_GUESS_SONG_AUDIO_ANSWER_TIMEOUT] =
                    load(ctx, R.raw.guess_song_answer_timeout, 1)
                mSoundIds[EFFECT_INDEX_GUESS_SONG_AUDIO_GRAB_CLICK] =
                    load(ctx, R.raw.guess_song_click, 1)
                mSoundIds[EFFECT_INDEX_GUESS_SONG_AUDIO_ROUND_OVER] =
                    load(ctx, R.raw.guess_song_round_over, 1)
                mSoundIds[EFFECT_INDEX_GUESS_SONG_AUDIO_CORRECT_ANSWER] =
                    load(ctx, R.raw.guess_song_correct_answer, 1)

                // Guide file numbers do not equal slot numbers. Files 1, 3, 4, 5, 6 fill PROMPT_1,
                // 3, 4, 5, 6; files 10 to 13 fill PROMPT_7 to PROMPT_10; files 2, 7, 8, 9, 14, 15
                // fill USER_ASK_1, 6, 7, 8, 9, 10.
                mModel.provideTeachingGuideResFile(1)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_1] =
                        load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(3)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_3] =
                        load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(4)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_4] =
                        load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(5)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_5] =
                        load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(6)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_6] =
                        load(it.absolutePath, 1)
                }

                // Guide file 10 goes into PROMPT_7, not into a PROMPT_10 slot.
                mModel.provideTeachingGuideResFile(10)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_7] =
                        load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(11)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_8] =
                        load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(12)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_9] =
                        load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(13)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_10] =
                        load(it.absolutePath, 1)
                }

                //第一个题目的玩法提示音效
                mModel.provideTeachingSubjectTypeTip(1)?.let {
                    // The tip audio for each subject comes from provideTeachingSubjectTypeTip
                    // rather than from the numbered guide files.
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_SUBJECT_1] = load(it.absolutePath, 1)
                }

                //第二个题目的玩法提示音效
                mModel.provideTeachingSubjectTypeTip(2)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_PROMPT_SUBJECT_2] = load(it.absolutePath, 1)
                }

                // Guide file 2 is the user audio played by playBeforeStartAudio.
                mModel.provideTeachingGuideResFile(2)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_USER_ASK_1] = load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(7)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_USER_ASK_6] = load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(8)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_USER_ASK_7] = load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(9)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_USER_ASK_8] = load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(14)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_USER_ASK_9] = load(it.absolutePath, 1)
                }

                mModel.provideTeachingGuideResFile(15)?.let {
                    mSoundIds[EFFECT_INDEX_GUESS_SONG_USER_ASK_10] = load(it.absolutePath, 1)
                }
            }
        }
    }

    /**
     * The pool is stopped and released before the field is cleared, so later playEffect and
     * stopEffect calls do nothing. Media playback and recognition are released next, and then the
     * interceptors and the in-teaching flag set in onIViewReceivedIntent are undone.
     */
    override fun onIViewDestroyed() {
        mEffectSoundPool?.let {
            it.stopAll()
            it.release()
        }
        mEffectSoundPool = null
        GuessSongNoviceTeachingMediaManager.instance().release()
        microphoneAsrModule?.release()
        microphoneAsrModule = null
        ImmersiveHint.removeInterceptor()
        val appStatusConfig: AppStatusConfig? = BaseApplication.getAppStatusConfig()
        appStatusConfig?.removeInterceptor()
        appStatusConfig?.setInNoviceTeaching(false)
        // Clears the chat-bubble cache for the "chatRoom" usage scenario.
        ChatBubbleLoadManager.loadManager.clearCacheByUsageScenario("chatRoom")
    }

    /**
     * 重新尝试请求数据
     */
    override fun requestGuessSongNoviceTeaching() {
        // Retries with the same source that the first request used.
        mModel.requestGuessSongNoviceTeaching(mView.provideFragmentAct(), source)
    }

    /**
     * Does nothing if the activity is already finishing. Only the confirm button finishes the
     * activity, and cancel has no listener.
     */
    override fun onExitTeaching() {
        val view = (mView as? GuessSongNoviceTeachingContract.IView)!!.onProvideViewInstance() as FragmentActivity
        if (!view.isFinishing) {
            val dialog: DialogHint = DialogHint.make(
                DialogConfig.Type.UnCancelable,
                4,
                view,
                R.string.guess_song_novice_teaching_exit_hint,
                R.string.confirm,
                {
                    view.finish()
                },
                R.string.cancel,
                null
            )
            dialog.priority(200)
            dialog.show()
        }
    }

    /**
     * Builds the recognition module first and only then moves the view to its cancel-game state.
     */
    override fun onPrepareComplete() {
        initAsrModule()
        mView.onReceivedStateChangeCancelGame()
    }

    /**
     * 初始化语音识别模块
     */
    private fun initAsrModule() {
        // Without a recognition config, this returns early and leaves microphoneAsrModule null.
        val config = mModel.provideAsrConfig() ?: return

        // The module is initialised with the config's app id, secret id, secret key and token,
        // then given the model's customization id. Its results come back through
        // onRecognitionResult because the callback is set to this presenter.
        microphoneAsrModule = MicrophoneAsrModule(true)
        microphoneAsrModule?.init(mView.onProvideViewInstance() as Context, config.getAppId(), config.getSecretId(), config.getSecretKey(), config.getToken())
        microphoneAsrModule?.updateCustomizationId(mModel.provideAsrCustomizationId())
        microphoneAsrModule?.callback = this
    }

    /**
     * 播放某个音效资源
     *
     * @param effectId 音效索引，取值为 EFFECT_INDEX_* 常量
     * @param loop 是否循环播放，`true` 循环
     */
    override fun playEffect(effectId: Int, loop: Boolean) {
        // Nothing plays once the host activity is finishing or destroyed. PROMPT_1 plays at volume
        // 0.75 and every other effect at 0.2 on both channels. The loop argument is -1 when loop
        // is true and 0 otherwise. A slot that is not loaded yet stores a Runnable instead; for
        // example, CORRECT_ANSWER (slot 6) requested early runs when onLoadComplete reports
        // mSoundIds[6].
        val view = (mView as? GuessSongNoviceTeachingContract.IView)!!.onProvideViewInstance() as FragmentActivity

        //宿主Activity已经被销毁 不播放
        if (view.isFinishing || view.isDestroyed) {
            return
        }
        mEffectSoundPool?.let {
            it.stop(mSoundIds[effectId])
            val volume = if (effectId == EFFECT_INDEX_GUESS_SONG_PROMPT_1) {
                0.75f
            } else {
                0.2f
            }
            if (mSoundState[effectId]) {
                it.play(mSoundIds[effectId], volume, volume, 0, if (loop) -1 else 0, 1.0f)
            } else {
                mSoundPoolDelayMap.put(effectId, Runnable {
                    it.play(mSoundIds[effectId], volume, volume, 0, if (loop) -1 else 0, 1.0f)
                })
            }
        }
    }

    /**
     * Plays the tip for subject 1 when mSubjectIndex is 1, and the tip for subject 2 for any other
     * value.
     */
    override fun playCurrentSubjectTip() {
        if (mSubjectIndex == 1) {
            playEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_SUBJECT_1)
        } else {
            playEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_SUBJECT_2)
        }
    }

    /**
     * 停止播放某个音效资源
     * @param effectId 音效索引
     */
    override fun stopEffect(effectId: Int) {
        // Does nothing before the pool exists or after it is released.
        mEffectSoundPool?.stop(mSoundIds[effectId])
    }

    /**
     * 播放某个MP3文件
     */
    private fun playMedia(file: File, isLooping: Boolean) {
        // Subject audio files go through GuessSongNoviceTeachingMediaManager rather than the sound
        // pool. The same finishing or destroyed guard as in playEffect applies.
        val view = (mView as? GuessSongNoviceTeachingContract.IView)!!.onProvideViewInstance() as FragmentActivity

        //宿主Activity已经被销毁 不播放
        if (view.isFinishing || view.isDestroyed) {
            return
        }
        GuessSongNoviceTeachingMediaManager.instance().play(file, isLooping)
    }

    /**
     * 播放阐述猜歌玩法的音频
     */
    override fun playPrepareGuideAudio() {
        playEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_1)
    }

    /**
     * 在第一个题目开始前，给用户提示的文案
     */
    override fun playBeforeStartAudio() {
        // Shows user_speaks_1 as a hint at position 1 and plays USER_ASK_1, which is loaded from
        // guide file 2.
        val view = mView.onProvideViewInstance() as Context
        mView.showHint(view.resources.getString(provideUserSpeaks(1)), 1)
        playEffect(EFFECT_INDEX_GUESS_SONG_USER_ASK_1)
    }

    override fun provideEmote(index: Int): VoiceRoomChatEmoteMessage? {
        return mModel.provideTeachingEmote(index)
    }

    /**
     * 提供当前的答案长度
     */
    override fun provideCurrentAnswerLen(): Int {
        // Uses mSubjectIndex as the model's subject number, so the value changes after
        // onReceivedSecondSubjectStart increments it.
        return mModel.provideTeachingAnswerLen(mSubjectIndex)
    }

    /**
     * 提供当前的答案
     */
    override fun provideCurrentAnswer(): MultiLanguageString {
        // When the model has no answer, this returns an object whose four fields are all empty.
        // recognitionSongAnswer skips empty fields, so such an answer can never match by name.
        return mModel.provideCurrentAnswer(mSubjectIndex) ?: MultiLanguageString("", "", "", "")
    }

    /**
     * 提供当前的答案
     * 依据当前用户使用的系统语言，获得最合适的歌名
     */
    override fun provideCurrentAnswerStr(): String {
        return LangManager.instance().findValidText(mModel.provideCurrentAnswer(mSubjectIndex))
    }

    override fun provideCurrentPinYinAnswer(): Array<Array<Array<String>>>? {
        return mModel.provideCurrentPinYinAnswer(mSubjectIndex)
    }

    /**
     * The hint text is shown at position 5. The next method does the same at position 6.
     */
    override fun onReceivedShowSeat5Answer(id: Int) {
        val view = mView.onProvideViewInstance() as Context
        mView.showHint(view.resources.getString(id), 5)
    }

    override fun onReceivedShowSeat6Answer(id: Int) {
        val view = mView.onProvideViewInstance() as Context
        mView.showHint(view.resources.getString(id), 6)
    }

    /**
     * When stage 1 times out, the red answer state is set and subject 1 moves to stage 2.
     */
    override fun onReceivedAnswerStage1TimeOut() {
        mView.onReceiveRedAnswerState(true)
        mView.onReceiveFirstSubjectQuestionsStage2()
    }

    override fun onReceivedResumeMusic() {
        GuessSongNoviceTeachingMediaManager.instance().resume()
    }

    /**
     * Clears isCorrectAnswer for the new attempt and pauses the music. Subject 1 then restarts
     * recognition and enters answer stage 2, while subject 2 goes straight to its answer view.
     */
    override fun onReceivedGrabSuccess() {
        isCorrectAnswer = false
        mView.onReceiveBlueAnswerState(false)
        GuessSongNoviceTeachingMediaManager.instance().pause()
        if (mSubjectIndex == 1) {
            microphoneAsrModule?.start()
            mView.onReceivedAnswerStage2()
        } else {
            mView.onReceivedSecondSubjectAnswer()
        }
    }

    /**
     * Vibrates with 500, plays the transition effect and starts the PK progress animation with
     * 2000.
     */
    override fun onReceivedStateChangeStartGame() {
        mView.onReceivedStateChangeStartGame()
        VibratorHelper.vibratorOneshot(mView.provideFragmentAct() as Activity, 500)
        playEffect(EFFECT_INDEX_GUESS_SONG_AUDIO_TRANSITION)
        mView.onReceivedOpenPkProgressAnimation(2000)
    }

    /**
     * Pauses music before showing the gaming state. The model's subject list is zero-based, so
     * subject 1 reads entry 0. If the model has no entry, nothing is shown.
     */
    override fun onReceivedShowGuessSongGamingState() {
        GuessSongNoviceTeachingMediaManager.instance().pause()
        val message = mModel.provideTeachingSubject(mSubjectIndex - 1) ?: return
        mView.onReceivedShowGuessSongGamingState(message.first as String)
    }

    /**
     * Subject 1 moves to its stage 2, and any later subject gets the second-subject grab start.
     */
    override fun onReceivedStateGrabStart() {
        if (mSubjectIndex == 1) {
            mView.onReceiveFirstSubjectQuestionsStage2()
        } else {
            mView.onReceivedSecondSubjectGrabStart()
        }
    }

    /**
     * Shows user_speaks_8 at position 1, plays USER_ASK_8 (guide file 9) and, if the model has
     * emote 6, shows it at position 1.
     */
    override fun onReceivedSecondSubjectGuide() {
        val view = mView.onProvideViewInstance() as Context
        mView.showHint(view.resources.getString(this.provideUserSpeaks(8)), 1)
        playEffect(EFFECT_INDEX_GUESS_SONG_USER_ASK_8)
        provideEmote(6)?.let { mView.onReceivedShowEmote(1, it) }
    }

    /**
     * The index must be incremented before onReceivedShowGuessSongGamingState so that the lookup
     * reads entry 1. isCorrectAnswer is not cleared here; onReceivedGrabSuccess clears it. The
     * pinyin formatter is initialised in the background, and recognitionSongAnswer later calls
     * formatPinyin.
     */
    override fun onReceivedSecondSubjectStart() {
        mSubjectIndex++
        onReceivedShowGuessSongGamingState()
        //在后台线程初始化拼音格式化器
        Task(-1, { _, _, _ ->
            LangManager.instance().initPinyinFormatter(mView.onProvideViewInstance())
        }).postToBackground()
    }

    /**
     * Shows answer tips only while the answer is still not correct, choosing the view method by
     * subject.
     */
    override fun onReceivedShowAnswerTips() {
        if (!isCorrectAnswer) {
            if (mSubjectIndex == 1) {
                mView.showFirstSubjectAnswerTips()
            } else {
                mView.showSecondSubjectAnswerTips()
            }
        }
    }

    override fun onReceivedAnswerTimeOut() {
        mView.hideCountdown()
    }

    /**
     * Does nothing if the activity is finishing. Otherwise it shows the microphone
     * speech-recognition permission dialog with a listener that overrides nothing, loads the sound
     * pool, passes the model information to the view and enters the preparing state.
     */
    override fun onRequestGuessSongNoviceTeachingSuccess() {
        val view = (mView as? GuessSongNoviceTeachingContract.IView)?.onProvideViewInstance() as FragmentActivity
        if (!view.isFinishing) {
            mPermissionNoticeUtils?.showDialogOfNew(view, PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION,
                object : SimpleIonDialogClickListener() {
                })
            initEffectSoundPool()
            mView.onRequestGuessSongNoviceTeachingSuccess(mModel.provideInformation())
            mView.onReceiveTeachingPreparing()
        }
    }

    /**
     * The subject is a triple: first is the type string, second an Array<File>, and third the
     * answer media File used by onReceivedPlayAnswerMedia. The "guide" type loops its first file
     * if there is one, while "emoji" hands all files to the view. The countdown is set to 3 for
     * every type, including one that matches neither branch.
     */
    override fun onReceivedPageStateInstructions() {
        val message = mModel.provideTeachingSubject(mSubjectIndex - 1) ?: return

        if (message.first == "guide") {
            //第一题的教学方式
            mView.onReceivedFirstSubjectStart(message.first as String)
            //第一题引导播放
            with(message.second as Array<File>) {
                this.getOrNull(0)?.let { playMedia(it, true) }
            }
        } else if (message.first == "emoji") {
            //第二题的教学方式
            mView.onReceivedSecondSubjectStart(message.first as String, message.second as Array<File>)
        }
        mView.onSubjectGrabCountdownTimeUpdated(3)
    }

    override fun onRequestGuessSongNoviceTeachingFailed(errno: Int, errMsg: String?) {
        mView.onRequestGuessSongNoviceTeachingFailed(errno, errMsg)
    }

    /**
     * The answer list is passed in the order cn, en, hk, tw. Until the first correct text answer
     * sets round2Over, each input is checked; after that every input is reported as (false, false)
     * without checking. The second flag is true only for a name match; for example, input
     * containing answer.en gives (true, true), and a match found only by pinyin gives (true,
     * false).
     */
    override fun onSendTextMessage(inputText: String) {
        val answer = provideCurrentAnswer()
        val answerList = mutableListOf(answer.cn, answer.en, answer.hk, answer.tw)
        if (!round2Over) {
            val result = recognitionSongAnswer(inputText)
            if (result.first) {
                round2Over = true
            }
            mView.onReceivedAnswerText(mModel.provideInformation(), inputText, answerList, result.first, result.second)
        } else {
            mView.onReceivedAnswerText(mModel.provideInformation(), inputText, answerList, false, false)
        }
    }

    /**
     * Music is paused before the view switches to game over, and then the round-over effect plays.
     */
    override fun onReceivedGameOver() {
        GuessSongNoviceTeachingMediaManager.instance().pause()
        mView.onReceivedGameOver()
        playEffect(EFFECT_INDEX_GUESS_SONG_AUDIO_ROUND_OVER)
    }

    /**
     * The result activity gets the extra "is" set from isSongquizBeginner, which defaults to false
     * when the model information is null. The view is asked to open the activity with the flag
     * true.
     */
    override fun onReceivedOpenResultPage() {
        val view = (mView as? GuessSongNoviceTeachingContract.IView)?.onProvideViewInstance() as FragmentActivity
        if (!view.isFinishing) {
            val intent = Intent(view, GuideGuessSongResultsActivity::class.java)
            val information = mModel.provideInformation()
            intent.putExtra("is", information?.isSongquizBeginner
                ?: false)   //是否为猜歌新手
            mView.onReceivedOpenActivityInstructions(intent, true)
        }
    }

    override fun onRecognitionResult(voiceRecognitionLanguage: Int, text: String) {
        checkRecognitionResult(voiceRecognitionLanguage, text)
    }

    /**
     * Drops empty text and text identical to the last accepted result. The stored copy is the
     * unstripped text, so "abc" followed by "abc," counts as new. The characters ， 。 ； 、 , . ; are
     * stripped before matching; for example "abc." becomes "abc", while "。" becomes empty and is
     * ignored.
     */
    private fun checkRecognitionResult(@VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int, content: String) {
        if (content.isEmpty()) return
        if (preRecognitionContent != null && preRecognitionContent.equals(content)) return

        preRecognitionContent = content
        preRecognitionLanguage = voiceRecognitionLanguage

        val temp = content.replace("[，。；、,.;]".toRegex(), "")
        if (temp.isEmpty()) return

        // isCorrectAnswer is checked and acted on under the lock, so a result arriving after
        // correctAnswer has set the flag is skipped.
        mLock.lock()
        try {
            if (!isCorrectAnswer) {
                recognitionSongAnswer(temp)
            }
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Returns (matched, matchedByName). It first tries a name substring match, then exact pinyin
     * words against the first pinyin entry, and then pinyin formatted from the content against
     * every entry. Once round2Over is true a match still returns true, but correctAnswer does not
     * run again.
     */
    private fun recognitionSongAnswer(content: String): Pair<Boolean, Boolean> {
        val answer = provideCurrentAnswer()

        // This is a substring test, so any text containing the song name counts. An answer field
        // that is an empty string is skipped.
        val isCorrect = (answer.cn.isNotEmpty() && content.contains(answer.cn)) ||
                (answer.en.isNotEmpty() && content.contains(answer.en)) ||
                (answer.hk.isNotEmpty() && content.contains(answer.hk)) ||
                (answer.tw.isNotEmpty() && content.contains(answer.tw))
        if (isCorrect) {
            if (!round2Over) {
                correctAnswer()
            }
            return Pair(true, true)
        }

        val pinyinPairArray = provideCurrentPinYinAnswer()
        if (!pinyinPairArray.isNullOrEmpty()) {
            // Lowercasing with Locale.ENGLISH keeps device-locale case rules, such as the Turkish
            // dotted i, from changing the letters being compared.
            val pingyin = content.toLowerCase(Locale.ENGLISH)
            // Splitting on a single space means runs of several spaces produce empty words in the
            // array.
            val words = pingyin.split(" ").toTypedArray()
            val indexes = CollectionUtils.contains(words, pinyinPairArray[0])
            if (indexes != null) {
                if (!round2Over) {
                    correctAnswer()
                }
                return Pair(true, false)
            } else {
                // This fallback converts the raw content to pinyin and tries each nested pinyin
                // entry, so Chinese text that sounds like the answer can match even when its
                // characters differ.
                val contentPinyins = LangManager.instance().formatPinyin(content)
                if (contentPinyins != null) {
                    pinyinPairArray.forEach {
                        val matchedIndexes = CollectionUtils.contains(contentPinyins, it)
                        if (matchedIndexes != null) {
                            if (!round2Over) {
                                correctAnswer()
                            }
                            return Pair(true, false)
                        }
                    }
                }
            }
        }
        return Pair(false, false)
    }

    /**
     * 回答正确流程
     */
    private fun correctAnswer() {
        isCorrectAnswer = true
        microphoneAsrModule?.stop()
        stopAllPrompt()
        mView.onReceiveCorrectAnswer(mSubjectIndex)
        playEffect(EFFECT_INDEX_GUESS_SONG_AUDIO_CORRECT_ANSWER)
    }

    override fun onReceivedPlayAnswerMedia() {
        // Plays the subject's answer media (the third value of the triple) once, without looping.
        val message = mModel.provideTeachingSubject(mSubjectIndex - 1) ?: return
        playMedia(message.third as File, false)
    }

    /**
     * Stops only PROMPT_1 to PROMPT_10. The subject tips, USER_ASK slots and fixed effects keep
     * playing.
     */
    override fun stopAllPrompt() {
        mView.onReceivedStopAllPrompt()
        stopEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_1)
        stopEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_3)
        stopEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_4)
        stopEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_5)
        stopEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_6)
        stopEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_7)
        stopEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_8)
        stopEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_9)
        stopEffect(EFFECT_INDEX_GUESS_SONG_PROMPT_10)
    }

    override fun onRecognitionStarted() {
    }

    override fun onRecognitionException(info: String) {
    }

    /**
     * Read through provideUserSpeaks with a 1-based index. Entries 2 to 5 are null and fall back
     * to user_speaks_1.
     */
    private val userSpeaks: MutableList<Int?> = mutableListOf(
        R.string.guess_song_novice_teaching_guide_user_speaks_1,
        null,
        null,
        null,
        null,
        R.string.guess_song_novice_teaching_guide_user_speaks_6,
        R.string.guess_song_novice_teaching_guide_user_speaks_7,
        R.string.guess_song_novice_teaching_guide_user_speaks_8,
        R.string.guess_song_novice_teaching_guide_user_speaks_9,
        R.string.guess_song_novice_teaching_guide_user_speaks_10
    )

    /**
     * Read through providePromptText with a 1-based index. Entry 2 is null and falls back to
     * prompt_1.
     */
    private val guideHint: MutableList<Int?> = mutableListOf(
        R.string.guess_song_novice_teaching_guide_prompt_1,
        null,
        R.string.guess_song_novice_teaching_guide_prompt_3,
        R.string.guess_song_novice_teaching_guide_prompt_4,
        R.string.guess_song_novice_teaching_guide_prompt_5,
        R.string.guess_song_novice_teaching_guide_prompt_6,
        R.string.guess_song_novice_teaching_guide_prompt_7,
        R.string.guess_song_novice_teaching_guide_prompt_8,
        R.string.guess_song_novice_teaching_guide_prompt_9,
        R.string.guess_song_novice_teaching_guide_prompt_10
    )

    /**
     * The slot constants are not in load order; for example, TRANSITION is 5 and SNATCH is 0.
     * EFFECT_COUNT is 24, one more than the highest slot (23), and it sizes mSoundIds and
     * mSoundState, so any new slot needs EFFECT_COUNT raised.
     */
    companion object {

        /**
         * 音效数量，新增音效时需要修改
         */
        private const val EFFECT_COUNT = 24


        /**
         * 游戏开始 过场音效
         */
        const val EFFECT_INDEX_GUESS_SONG_AUDIO_TRANSITION = 5

        /**
         * 抢麦音效
         */
        const val EFFECT_INDEX_GUESS_SONG_AUDIO_SNATCH = 0

        /**
         * 预警音效
         */
        const val EFFECT_INDEX_GUESS_SONG_AUDIO_EARLY_WARNING = 1

        /**
         * 答案超时
         */
        const val EFFECT_INDEX_GUESS_SONG_AUDIO_ANSWER_TIMEOUT = 2

        /**
         * 抢麦按钮点击音效
         */
        const val EFFECT_INDEX_GUESS_SONG_AUDIO_GRAB_CLICK = 3

        /**
         * 回合结束
         */
        const val EFFECT_INDEX_GUESS_SONG_AUDIO_ROUND_OVER = 4

        /**
         * 回答正确
         */
        const val EFFECT_INDEX_GUESS_SONG_AUDIO_CORRECT_ANSWER = 6

        /**
         * 引导资源文件1，阐述猜歌玩法的音频
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_1 = 7

        /**
         * 引导资源文件3
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_3 = 8

        /**
         * 引导资源文件4
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_4 = 9

        /**
         * 引导资源文件5
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_5 = 10

        /**
         * 引导资源文件6
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_6 = 11

        /**
         * 引导资源文件10
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_7 = 12

        /**
         * 引导资源文件11
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_8 = 13

        /**
         * 引导资源文件12
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_9 = 14

        /**
         * 引导资源文件13
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_10 = 15

        /**
         * 第一个题目开始的玩法提示音频
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_SUBJECT_1 = 16

        /**
         * 第二个题目开始的玩法提示音频
         */
        const val EFFECT_INDEX_GUESS_SONG_PROMPT_SUBJECT_2 = 17

        /**
         * 引导资源文件2，第一个题目开始前的用户音频
         */
        const val EFFECT_INDEX_GUESS_SONG_USER_ASK_1 = 18

        /**
         * 引导资源文件7
         */
        const val EFFECT_INDEX_GUESS_SONG_USER_ASK_6 = 19

        /**
         * 引导资源文件8
         */
        const val EFFECT_INDEX_GUESS_SONG_USER_ASK_7 = 20

        /**
         * 引导资源文件9，第二个题目引导时播放
         */
        const val EFFECT_INDEX_GUESS_SONG_USER_ASK_8 = 21

        /**
         * 引导资源文件14
         */
        const val EFFECT_INDEX_GUESS_SONG_USER_ASK_9 = 22

        /**
         * 引导资源文件15
         */
        const val EFFECT_INDEX_GUESS_SONG_USER_ASK_10 = 23
    }

}
