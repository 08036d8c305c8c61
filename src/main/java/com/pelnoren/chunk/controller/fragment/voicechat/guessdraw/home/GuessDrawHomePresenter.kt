/*
 * Drives the guess-draw home screen. On each resume it asks the model for home data; on success it
 * passes the data to the view and may show an intro guide dialog, limited by per-device and
 * per-day show counts kept in HelperUtils. It owns a SoundPool that plays a button click for the
 * guide, create-room and join-room actions, and it defers that click until the load-complete
 * listener reports the sample ready. Every action first resolves the host activity and stops if it
 * is null or checkRun rejects it. onIViewCreated builds the pool and registers this presenter as
 * the model's callback, and onIViewDestroyed releases the pool.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.home

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.util.SparseArray
import androidx.core.os.bundleOf
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.show.MedalWallShowActivity
import com.pelnoren.chunk.controller.activity.voicechat.QuickStartManager
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog.GuessDrawGameExplainDialog
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.voicechat.home.VoiceChatRoomGuessDrawModeGuideDialog
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.model.guess.GuessDrawHomeEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R
import java.util.Arrays

class GuessDrawHomePresenter : GuessDrawHomeContract.IPresenter(),
    GuessDrawHomeContract.IModel.IGuessDrawHomeDataCallback {

    companion object {
        /** 按钮点击音效 */
        const val SOUND_ID_BUTTON = 0
    }

    /**
     * Index SOUND_ID_BUTTON holds the sample id that SoundPool.load returned, and mSoundState
     * holds whether that sample has finished loading.
     */
    private val mSoundIds = IntArray(1)
    private val mSoundState = BooleanArray(1)
    private var mEffectSoundPool: SoundPool? = null

    /**
     * One pending play per effect index. A later put replaces an earlier one, so several clicks
     * made before loading ends produce a single play.
     */
    private val mSoundPoolDelayMap = SparseArray<Runnable>()

    private val mSoundPoolLoadCompleteListener =
        SoundPool.OnLoadCompleteListener { soundPool, sampleId, status ->
            if (soundPool == mEffectSoundPool) {
                val length = mSoundIds.size
                for (i in 0 until length) {
                    // Maps the loaded sample id back to its effect index and marks it ready. It
                    // then runs any deferred play and removes the entry so it runs only once.
                    if (mSoundIds[i] == sampleId) {
                        mSoundState[i] = true
                        val runnable = mSoundPoolDelayMap[i]
                        runnable?.run()
                        mSoundPoolDelayMap.remove(i)
                        break
                    }
                }
            }
        }

    override fun onIViewCreated() {
        super.onIViewCreated()
        initSoundPool()
        // Registers this presenter so model results reach onReceivedGuessDrawHomeDataSuccess and
        // onReceivedGuessDrawHomeDataFail.
        mModel.setGuessDrawHomeDataCallback(this)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()

        // Refetches on every resume, so the screen data, and with it the guide-dialog check, is
        // refreshed each time the view comes back.
        onReceivedGuessDrawHomeData()
    }

    private fun initSoundPool() {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        // Builds the pool only once; repeated calls keep the existing one.
        if (mEffectSoundPool == null) {
            val builder = SoundPool.Builder()
                .setMaxStreams(10)
                .setAudioAttributes(
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
                )
            val soundPool = builder.build()
            soundPool.setOnLoadCompleteListener(mSoundPoolLoadCompleteListener)

            // Clears the loaded flags before loading so that a stale true cannot make
            // playEffectSound play a sample that is not ready.
            Arrays.fill(mSoundState, false)
            // load returns the sample id right away; readiness arrives later through
            // mSoundPoolLoadCompleteListener.
            mSoundIds[SOUND_ID_BUTTON] =
                soundPool.load(fragmentAct, R.raw.voice_chat_draw_button_media, 1)

            mEffectSoundPool = soundPool
        }
    }

    override fun onIViewStarted() {
        super.onIViewStarted()

        mView.onReceivedViewStart()
    }

    override fun onIViewStopped() {
        super.onIViewStopped()

        mView.onReceivedViewStop()
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()

        // Frees the pool's native resources.
        mEffectSoundPool?.release()
    }

    private fun playEffectSound() {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        val soundId = mSoundIds[SOUND_ID_BUTTON]
        // Plays at full left and right volume with priority 1, no loop (0) and normal rate (1.0).
        if (mSoundState[SOUND_ID_BUTTON]) {
            mEffectSoundPool?.play(
                soundId, 1.0f, 1.0f, 1, 0, 1.0f
            )
        } else {
            // The sample is not loaded yet, so the play is queued for the load-complete listener.
            mSoundPoolDelayMap.put(SOUND_ID_BUTTON, Runnable {
                mEffectSoundPool?.play(
                    soundId, 1.0f, 1.0f, 1, 0, 1.0f
                )
            })
        }
    }

    override fun onReceivedGuessDrawHomeData() {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        // The result arrives asynchronously through the callback methods below.
        mModel.onProvideGuessDrawHomeData(fragmentAct)
    }

    override fun onReceivedOpenGuide() {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        playEffectSound()
        val intent =
            VoiceChatRoomGuessDrawModeGuideActivity.buildIntent(fragmentAct, "guessDrawHomeQuick")
        mView.onReceivedOpenActivityInstructions(intent, false)
    }

    override fun onReceivedOpenQuestion() {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        // Unlike the guide, create and join actions, this one plays no click sound.
        GuessDrawGameExplainDialog.make(fragmentAct).setSource("guessDrawHomeHelp").show()
    }

    override fun onReceivedCreateRoom() {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        playEffectSound()
        // Builds a voice-chat enter config with an empty first argument, GuessDraw play mode and
        // autoCreateRoom enabled.
        val config = EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.VoiceChat)
            .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw).autoCreateRoom(true)
            .source("joinRoomFriend").build()
        EnterRoomUtils(fragmentAct).enterRoom(config, null)
    }

    override fun onReceivedJoinRoom() {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        playEffectSound()
        QuickStartManager().requestQuickMatch(
            fragmentAct, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw, null
        )
    }

    override fun onReceivedOpenHistory() {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        // Does not navigate here. It posts a "to_history" result with an empty bundle on the
        // parent fragment manager, and a listener registered there must act on it.
        mView.onProvideViewInstance().parentFragmentManager
            .setFragmentResult("to_history", bundleOf())
    }

    override fun onReceivedOpenMedalWall(user: BaseUserEntity?, medal: MedalWallsEntity) {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        // The caller must pass a SimpleMedalWallEntity, or this cast throws ClassCastException.
        MedalWallShowActivity.openActivity(medal as SimpleMedalWallEntity, false, user, fragmentAct)
    }

    override fun onReceivedOpenUserPanel(user: BaseUserEntity) {
        val fragmentAct = mView.onProvideViewInstance().activity ?: return
        if (!checkRun(fragmentAct)) {
            return
        }
        UserPanelDialog.showWithPart2Source(
            fragmentAct,
            "drawguess",
            user.userId,
            user,
            false,
            FollowConfig.FollowSource.DEFAULT_FOLLOW,
            null,
            "drawguessHome"
        )
    }

    override fun onReceivedGuessDrawHomeDataSuccess(entity: GuessDrawHomeEntity) {
        // The view always gets the data first; everything below only decides whether to show the
        // intro guide.
        mView.onReceivedGuessDrawHomeData(entity)

        val detailComplete =
            HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeGuideDetailComplete
        // Once the guide detail is marked complete, the intro panel is never shown again.
        if (detailComplete) {
            return
        }
        val voiceChatRoomGuessDrawModeGuidePanelShowCount =
            HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeGuidePanelShowCount
        val voiceChatRoomGuessDrawModeDisplayIntroNumOfDaily =
            HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeDisplayIntroNumOfDaily
        val voiceChatRoomGuessDrawModeDisplayIntroNumOfDevice =
            HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeDisplayIntroNumOfDevice
        // Device-wide cap: the panel shows only while the lifetime count is below NumOfDevice. The
        // per-day cap is checked inside.
        if (voiceChatRoomGuessDrawModeGuidePanelShowCount < voiceChatRoomGuessDrawModeDisplayIntroNumOfDevice) {
            val voiceChatRoomGuessDrawModeGuidePanelShowRecord =
                HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeGuidePanelShowRecord
            // Server time is converted to seconds, which is the unit the record's date is stored
            // in and compared with.
            val nowS = (VoiceChatRoomConfig.provideServerTimeMillis() / 1000).toInt()
            // Falls back to 0 when the stored data is not an Int.
            val recordDat = voiceChatRoomGuessDrawModeGuidePanelShowRecord.data as? Int ?: 0
            // For example, with a daily limit of 2, a record dated today with data 2 returns
            // without showing, and data 1 becomes 2. A record from another day, or one failing
            // assertSelfNonNull, restarts the count at 1.
            val realD =
                if (voiceChatRoomGuessDrawModeGuidePanelShowRecord.assertSelfNonNull() && TimeFormat.isSameDay(
                        (voiceChatRoomGuessDrawModeGuidePanelShowRecord.date as Number).toInt(),
                        nowS
                    )
                ) {
                    if (recordDat >= voiceChatRoomGuessDrawModeDisplayIntroNumOfDaily) {
                        return
                    }
                    recordDat + 1
                } else {
                    1
                }
            // The counters and the record are saved before the dialog is shown, so a show counts
            // even if the dialog is dismissed at once.
            HelperUtils.getHelperAppInstance()
                .voiceChatRoomGuessDrawModeGuidePanelShowCount =
                voiceChatRoomGuessDrawModeGuidePanelShowCount + 1
            voiceChatRoomGuessDrawModeGuidePanelShowRecord.date = nowS
            voiceChatRoomGuessDrawModeGuidePanelShowRecord.data = realD
            HelperUtils.getHelperAppInstance()
                .voiceChatRoomGuessDrawModeGuidePanelShowRecord =
                voiceChatRoomGuessDrawModeGuidePanelShowRecord

            // The dialog is attached to the view's fragment activity and shown through DialogHint.
            VoiceChatRoomGuessDrawModeGuideDialog().let {
                it.setDependentActivity(mView?.provideFragmentAct())
                DialogHint.make(it).show()
            }

            // Reports a view event for the intro panel, only when it was actually shown.
            XLogHelper.reportBusiness("guessDrawIntroPanel", "view")
        }
    }

    override fun onReceivedGuessDrawHomeDataFail(errNo: Int, errMsg: String?) {
        // Failures are passed to the view unchanged, with no retry.
        mView.onReceivedGuessDrawHomeDataFail(errNo, errMsg)
    }
}
