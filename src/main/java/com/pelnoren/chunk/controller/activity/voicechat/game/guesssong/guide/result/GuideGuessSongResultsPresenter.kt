/*
 * Drives the tutorial result screen. On creation it sums both team lists from the model, passes
 * them to the view and starts a three-second timer; sounds play as soon as they finish loading.
 * The end dialog opens once, from the timer or a click, and its dismissal tells the view to
 * finish. Interceptors added on intent arrival, the timer and the sound pool are all released on
 * destroy.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.guide.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.CountDownTimer

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.AppStatusConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.introduction.TeachingEndHintDialog
import com.pelnoren.party.R

class GuideGuessSongResultsPresenter : GuideGuessSongResultsContract.IPresenter() {

    /**
     * Both totals stay 0 until onIViewCreated sums the team lists.
     */
    private var redScoreValue: Int = 0
    private var blueScoreValue: Int = 0
    override fun getRedScore(): Int = redScoreValue
    override fun getBlueScore(): Int = blueScoreValue

    private var endDialogCountDown: CountDownTimer? = null

    private var mSoundPool: SoundPool? = null

    private var isSongquizBeginner: Boolean = false

    /**
     * Guards showEndDialog so the timer and a click cannot both open the dialog.
     */
    private var isTeachingEndDialogShowed: Boolean = false

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, bundle: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, bundle)
        // Paired with the removals in onIViewDestroyed.
        ImmersiveHint.addInterceptor()
        BaseApplication.getAppStatusConfig()?.addInterceptor()
        // A missing intent or a missing extra both leave the flag false.
        this.isSongquizBeginner = intent?.getBooleanExtra("is", false) ?: false
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Must run before the loads below, since each load goes through mSoundPool and is skipped
        // while it is null.
        initSoundPool()
        val animatorListener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {

                // Loading is enough to play: the load-complete listener set in initSoundPool plays
                // each sample once it is ready.
                mSoundPool?.load(mView.onProvideViewInstance(), R.raw.guess_song_mvp, 1)

            }
        }
        val redTeam = mModel.getRedTeamIdData(mView.onProvideViewInstance(), isSongquizBeginner)
        val blueTeam = mModel.getBlueTeamIdData(mView.onProvideViewInstance(), isSongquizBeginner)
        // For example, entries scoring 0, 200 and 0 give a total of 200.
        redScoreValue = redTeam.sumBy { it.score }
        blueScoreValue = blueTeam.sumBy { it.score }
        mView.onReceivedWinner(redTeam, blueTeam, animatorListener)
        mSoundPool?.load(mView.onProvideViewInstance(), R.raw.guess_song_victory, 1)
        autoFinish()
        mModel.onReceivedNotifyGuideFinish(mView.onProvideViewInstance())
    }

    private fun initSoundPool() {
        val onLoadCompleteListener = SoundPool.OnLoadCompleteListener { soundPool, sampleId, _ ->
            soundPool?.let {
                // Plays once at full volume on both channels, with priority 1, no loop (0) and
                // normal rate (1f).
                it.play(sampleId, 1f, 1f, 1, 0, 1f)
            }
        }
        //音频流的数目
        val maxStream = 10
        var soundPoolBuilder: SoundPool.Builder? = SoundPool.Builder()
        soundPoolBuilder?.let {
            it.setMaxStreams(maxStream)
            val attrBuilder = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            it.setAudioAttributes(attrBuilder.build())
        }
        mSoundPool = soundPoolBuilder?.build()
        mSoundPool?.setOnLoadCompleteListener(onLoadCompleteListener)
    }


    private fun autoFinish() {
        cancelCountDown()
        // Fires once after 3000 ms, and each 1000 ms tick does nothing. cancelCountDown above
        // keeps only one timer alive if this runs again.
        endDialogCountDown = object : CountDownTimer(3000L, 1000L) {
            override fun onFinish() {
                showEndDialog(false)
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
        endDialogCountDown?.start()
    }

    private fun cancelCountDown() {
        endDialogCountDown?.cancel()
        endDialogCountDown = null
    }

    override fun showEndDialog(isFormClick: Boolean) {
        if (isTeachingEndDialogShowed) {
            return
        }
        // A click cancels the pending timer; when the timer itself calls this, it has already
        // finished.
        if (isFormClick) {
            cancelCountDown()
        }
        isTeachingEndDialogShowed = true
        TeachingEndHintDialog.make(mView.onProvideViewInstance(), object : TeachingEndHintDialog.OnTeachingDismiss {
            override fun onDismiss() {
                mView.onReceivedFinishInstructions()
            }
        }).show()

    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        mSoundPool?.let {
            // Clearing the field before release turns any later load, such as one from the
            // animation start callback, into a no-op.
            mSoundPool = null
            it.release()
        }
        // Stops the timer so showEndDialog cannot run after the view is gone.
        cancelCountDown()
        ImmersiveHint.removeInterceptor()
        BaseApplication.getAppStatusConfig()?.removeInterceptor()
    }

}
