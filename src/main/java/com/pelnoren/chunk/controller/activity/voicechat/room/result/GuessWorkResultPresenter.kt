/*
 * Runs the guess-word game's result screen: it relays model events to the view, answers the view's
 * data queries from the model, and owns one MediaPlayer for celebration audio. Listeners are
 * registered in onIViewReceivedIntent, so model events raised before that reach nothing. Every
 * close path releases the model's data, stops and frees the player, and then asks the view to
 * close. Sharing saves the bitmap the view rendered into the share cache folder and opens the
 * share activity with a JSON summary of the round. Screen-recording events from the model go to
 * whichever view callback was last set.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.result

import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.utils.BitmapUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.model.RelationShipEnum
import com.pelnoren.chunk.model.guess.GuessWordRankUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.party.R
import java.io.File
import org.json.JSONObject

class GuessWorkResultPresenter : GuessWorkResultContract.IPresenter() {

    /**
     * Null until setRecordScreenCallback is called; the safe calls in iRecordScreenCallback drop
     * any recording events that arrive before then.
     */
    private var recordScreenCallback: GuessWorkResultContract.IView.IRecordScreenCallback? = null
    /**
     * One player serves both MVP and heart audio. playMVPBackgroundAudio creates it on first use,
     * and stopBackgroundAudio sets it back to null so the next play builds a fresh one.
     */
    private var backgroundAudioPlayer: MediaPlayer? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // These three registrations are the only route by which init, countdown and recording
        // events from the model reach this presenter.
        mModel.subscribeInitCallback(initCallback)
        mModel.subscribeNextRoundCountDownCallback(nextRoundCountDownCallback)
        mModel.setRecordScreenCallback(iRecordScreenCallback)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        mView.onReceivedDismissShareImageView()
        // If the countdown ended while the page was paused, resuming goes straight back to the
        // room without the quit dialog; a null answer counts as not over.
        if (mModel.provideIsCountDownOver() == true) {
            closeResultPage(true)
        }
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        // An intent whose "finishSelf" extra is true closes the page without a dialog, and a
        // missing extra defaults to false.
        if (intent != null && intent.getBooleanExtra("finishSelf", false)) {
            closeResultPage(true)
        }
    }

    private val initCallback = object : GuessWorkResultContract.IModel.InitCallback {
        override fun onInitComplete() {
            mView.onReceivedPageInit()
        }
    }

    private val nextRoundCountDownCallback = object : GuessWorkResultContract.IModel.NextRoundCountDownCallback {
        override fun onTimeClick(timeLeft: Int) {
            mView.onReceivedNextRoundCountDown(timeLeft)
        }

        override fun onTimeEnd() {
            mView.onReceivedNextRoundCountDownTimeEnd()
        }
    }

    override fun provideMyHeart(): BaseUserEntity? {
        return mModel.provideMyHeart()
    }

    override fun provideMyRank(): Int? {
        return mModel.provideMyRank()
    }

    override fun provideMyScore(): Int? {
        return mModel.provideMyScore()
    }

    override fun provideMyLevel(): GuessWorkLevelProcessor.GuessWorkLevel? {
        return mModel.provideMyLevel()
    }

    override fun provideRankList(): ArrayList<GuessWordRankUserEntity>? {
        return mModel.provideRankList()
    }

    override fun provideMVP(): BaseUserEntity? {
        return mModel.provideMVP()
    }

    override fun provideBestHeart(): Pair<BaseUserEntity, BaseUserEntity>? {
        return mModel.provideBestHeart()
    }

    override fun provideMyCorrect(): Int? {
        return mModel.provideMyCorrect()
    }

    override fun provideMyActCorrect(): Int? {
        return mModel.provideMyActCorrect()
    }

    override fun provideMyMVP(): Int? {
        return mModel.provideMyMVP()
    }

    override fun provideCurrentMyCorrect(): Int? {
        return mModel.provideCurrentMyCorrect()
    }

    override fun provideCurrentMyActCorrect(): Int? {
        return mModel.provideCurrentMyActCorrect()
    }

    override fun provideCurrentMyMVP(): Int? {
        return mModel.provideCurrentMyMVP()
    }

    override fun playMVPBackgroundAudio() {
        // The view instance must be a FragmentActivity, because its lifecycle flags and asset
        // manager are used below.
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        val isEffectOn = mModel.provideIsEffectOn()
        // A null setting counts as effects off, so nothing plays.
        if (isEffectOn != true) {
            return
        }
        // Only the first call loads an asset. Later calls restart the same clip, so the file
        // chosen when the player was created keeps playing even if
        // provideMVPOrHeartBackgroundAudio would now name another.
        if (backgroundAudioPlayer == null) {
            backgroundAudioPlayer = MediaPlayer()
            val fileDescriptor = activity.assets.openFd(mModel.provideMVPOrHeartBackgroundAudio())
            // The use block closes the asset descriptor once setDataSource has read its offset and
            // length.
            fileDescriptor.use { backgroundAudioPlayer?.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            backgroundAudioPlayer?.setAudioAttributes(AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build())
            backgroundAudioPlayer?.isLooping = false
            try {
                backgroundAudioPlayer?.prepare()
                // Sets both the left and right channels to half volume.
                backgroundAudioPlayer?.setVolume(0.5f, 0.5f)
                backgroundAudioPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                // Pausing and then seeking to 0 restarts the clip from its start, whether it is
                // still playing or has already finished.
                backgroundAudioPlayer?.pause()
                backgroundAudioPlayer?.seekTo(0)
                backgroundAudioPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun playHeartBackgroundAudio() {
        // Heart audio has no separate path and plays through the same player and asset lookup as
        // MVP audio.
        playMVPBackgroundAudio()
    }

    override fun pauseBackgroundAudio() {
        try {
            backgroundAudioPlayer?.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun buildShareImage() {
        mView.buildShareImage()
    }

    override fun shareImageBitmap(bitmap: Bitmap) {
        try {
            val file = File(SDCardConfig.FILE_CACHE_SHARE_IMAGE)
            // The whole share cache folder is deleted first, so only the newest image remains; the
            // timestamp gives each save its own file name.
            if (file.exists()) {
                SDCardUtils.delete(file)
            }
            val fileName = "share" + System.currentTimeMillis() + ".jpg"
            val shareUrl = BitmapUtil.saveBitmap(bitmap, SDCardConfig.FILE_CACHE_SHARE_IMAGE, fileName)
            val intent = Intent(mView.onProvideViewInstance(), NewShareActivity::class.java)
            intent.putExtra("share_index", 16)
            intent.putExtra("id", mModel.providePlayId())
            intent.putExtra("roomId", mModel.provideRoomId())
            intent.putExtra("share_url", shareUrl)
            // These are the current-round counts shown on the share page, plus rank, MVP status
            // and heart status.
            val jsonObject = JSONObject()
            jsonObject.put("myBeCorrectWordNum", mModel.provideCurrentMyActCorrect())
            jsonObject.put("changeWordNum", mModel.provideCurrentMySwitchNum())
            jsonObject.put("burstWordNum", mModel.provideCurrentMyDisposeNum())
            jsonObject.put("myCorrectWordNum", mModel.provideCurrentMyCorrect())
            jsonObject.put("rank", mModel.provideMyRank())
            val mvp = mModel.provideMVP()
            // True only when an MVP exists and its userId equals the logged-in user's id; a round
            // with no MVP gives false.
            jsonObject.put("isMVP", mvp != null && (BaseUserConfig.ins().userIdInt == mvp.userId))
            jsonObject.put("isHasHeart", mModel.provideMyHeart() != null)
            intent.putExtra("data", jsonObject.toString())
            mView.onReceivedOpenActivityInstructions(intent, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun followMVP() {
        val mvp = mModel.provideMVP()
        // When there is no MVP, nothing is sent.
        if (mvp != null) {
            val friendsData = FriendsData(mView.onProvideViewInstance())
            friendsData.addAttentionSilence(mvp, FollowConfig.FollowSource.GUESS_FOLLOW.source, object : FriendsData.AttentionListener() {
                override fun onSuccess(t: FollowResponseOfPostEntity) {
                    // The view is told only when the returned relationship counts as followed; no
                    // failure callback is overridden here.
                    if (RelationShipEnum.isFollowed(t.relationShip)) {
                        mView.onReceivedMyHeartFollowed()
                    }
                }
            })
        }
    }

    override fun closeResultPage(isBackRoom: Boolean) {
        // When isBackRoom is true, the page closes at once with false. Otherwise a dialog offers
        // two actions: the quit-game action closes with true, and the back action closes with
        // false. Both actions first release the model's data and the audio.
        if (isBackRoom) {
            mModel.releaseData()
            stopBackgroundAudio()
            mView.onReceivedClickToClose(false)
        } else {
            mView.onReceivedShowDialogHint(R.string.guess_word_room_quit_game, HintAction {
                mModel.releaseData()
                stopBackgroundAudio()
                mView.onReceivedClickToClose(true)
            }, R.string.guess_work_room_result_back, HintAction {
                mModel.releaseData()
                stopBackgroundAudio()
                mView.onReceivedClickToClose(false)
            }, R.string.guess_work_room_result_quit_content)
        }
    }

    private fun stopBackgroundAudio() {
        // Stop and release each have their own try, so a failed stop still lets release run, and
        // the field is nulled in every case.
        try {
            backgroundAudioPlayer?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            backgroundAudioPlayer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        backgroundAudioPlayer = null
    }

    override fun provideIsSpectator(): Boolean? {
        return mModel.provideIsSpectator()
    }

    /**
     * Relays the model's recording progress, status and stop events unchanged to the view callback
     * held in recordScreenCallback.
     */
    private val iRecordScreenCallback = object : GuessWorkResultContract.IModel.IRecordScreenCallback {

        override fun onProgressUpdated(current: Long, max: Long) {
            recordScreenCallback?.onProgressUpdated(current, max)
        }

        override fun onStatusChanged(status: Int) {
            recordScreenCallback?.onStatusChanged(status)
        }

        override fun onStopped() {
            recordScreenCallback?.onStopped()
        }
    }

    /**
     * A later call replaces the earlier callback, so only the last one set receives events.
     */
    override fun setRecordScreenCallback(iRecordScreenCallback: GuessWorkResultContract.IView.IRecordScreenCallback) {
        this.recordScreenCallback = iRecordScreenCallback
    }

    override fun stopRecordScreen() {
        // Recording progress and the final onStopped arrive through iRecordScreenCallback, not
        // through a return value here.
        mModel.stopRecordScreen()
    }
}
