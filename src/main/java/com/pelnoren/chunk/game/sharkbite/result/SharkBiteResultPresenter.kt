/*
 * Drives the result page in one of two modes, chosen by the "key_1" intent extra. In animation
 * mode, players come from the SharkBiteResultParam handoff, and a countdown to the handoff's
 * display end time closes the page by itself. Otherwise, the page fetches players from the server
 * through the model. In both modes, the player array goes to the model's initData, and the model
 * replies through onInitSuccess. That call starts the countdown, fills the view and plays the end
 * sound. When the countdown ends while the share screen is on top, closing waits for that screen's
 * result in handleActivityResult.
 */
package com.pelnoren.chunk.game.sharkbite.result

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameOverUserEntity
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData

class SharkBiteResultPresenter : SharkBiteResultContract.IPresenter(),
        SharkBiteResultContract.IModel.IRequestListener,
        SharkBiteResultContract.IModel.FinishCountDownCallback {

    /**
     * Set from the "key_1" extra; when true, players come from the handoff and the page times out
     * by itself.
     */
    private var isRunAnim = false
    private var mPlayId: String? = null
    private var mRoomId: String? = null
    /**
     * Opens the share screen and recognizes its result in handleActivityResult.
     */
    private val REQUEST_CODE = 256

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        receivedData(intent)
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        receivedData(intent)
        // In animation mode, a new intent first logs a close of the current display, using time
        // since page creation, and then shows the new players.
        if (isRunAnim) {
            reportLog(false, isSelfPlayer)
            mModel.initData(players)
            mView.onReceivedDataSuccess()
        } else {
            requestData()
        }
    }

    private fun receivedData(intent: Intent?) {
        // A null intent keeps the previous mode and ids.
        intent?.apply {
            isRunAnim = this.getBooleanExtra("key_1", false)
            mRoomId = this.getStringExtra("room_id")
            mPlayId = this.getStringExtra("play_id")
        }

        if (isRunAnim) {
            // Reading the handoff empties it, so a repeated read yields null players and an end
            // time of 0.
            val resultMessage = SharkBiteResultParam.getResultMessage()
            players = resultMessage?.players
            val endTime = resultMessage?.displayTime?.endTime ?: 0L
            val current = SingerDuelConfig.Time.provideCurrentTimeMillis()
            // An end time of 10000 at current time 7000 leaves 3000 ms for the countdown. A
            // missing message gives an end time of 0, so the page closes at once.
            if (current >= endTime) {
                mView.onReceivedFinishInstructions()
            } else {
                mFinishDisplayTime = endTime - current
            }
        }

    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The model delivers its results through these subscriptions, so they must exist before
        // initData or requestData below runs.
        mModel.subscribeRequestListener(this)
        mModel.subscribeCountDownCallback(this)
        // This is the start point for the duration in reportLog.
        enterPageTimeMills = SharkBiteConfig.Time.provideCurrentTimeMillis()
        if (isRunAnim) {
            mModel.initData(players)
            mView.onReceivedDataSuccess()
        } else {
            requestData()
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        if (REQUEST_CODE == requestCode) {
            // Coming back from the share screen hides the share background. If the countdown ended
            // meanwhile, the page closes now.
            mView.onReceivedHideShareBg()
            if (returnEndTimeMsFinish) {
                finishPages(false, isSelfPlayer)
            }
        }
    }

    private fun finishPages(fromUser: Boolean, isPlayer: Boolean) {
        // Close events are logged only in animation mode.
        if (isRunAnim) {
            reportLog(fromUser, isPlayer)
        }
        mView.onReceivedFinishInstructions()
    }

    private var enterPageTimeMills: Long = 0L

    private fun reportLog(fromUser: Boolean, isPlayer: Boolean) {
        // The duration is in milliseconds since onIViewCreated, and both flags are sent as "1" or
        // "0".
        val durationTime = SharkBiteConfig.Time.provideCurrentTimeMillis() - enterPageTimeMills
        val data = HashMap<String, String>()
        data["duration"] = durationTime.toString()
        data["fromUser"] = if (fromUser) "1" else "0"
        data["isPlayer"] = if (isPlayer) "1" else "0"
        XLogHelper.reportBusiness("sharkBiteResult", "close", data)
    }

    override fun buildShareBitmap() {
        mView.buildShareBitmap(SharkBiteConfig.User.provideSelfUserId(), players)
    }

    override fun shareResultBitmap(sharePath: String) {
        // Any exception while building or launching the share intent is printed and swallowed, so
        // the share screen simply does not open.
        try {
            Intent(mView.onProvideViewInstance(), NewShareActivity::class.java).apply {
                this.putExtra("share_index", 31)
                this.putExtra("id", mPlayId)
                this.putExtra("roomId", mRoomId)
                this.putExtra("share_url", sharePath)
                mView.onReceivedOpenActivityForResultInstructions(this, REQUEST_CODE, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun openUserPanel(userEntity: BaseUserEntity) {
        val activity = mView.provideFragmentAct()
        if (activity != null) {
            UserPanelDialog.showForVoiceChat(activity, "singer_duel_final_result", userEntity.userId, userEntity, true, FollowConfig.FollowSource.GUESS_FOLLOW, null, true)
        }
    }

    override fun followUser(user: BaseUserEntity) {
        // Only success is handled; the view then marks this user as followed.
        FriendsData(mView.onProvideViewInstance()).addAttention(user, FollowConfig.FollowSource.GUESS_FOLLOW.source, "20", object : FriendsData.AttentionListener() {
            override fun onSuccess(followEntity: FollowResponseOfPostEntity) {
                (mView as SharkBiteResultContract.IView).onFollowUserSuccess(user)
            }

        })
    }

    override fun followAllUsers() {
        val allUsers = (mModel as SharkBiteResultContract.IModel).provideAllUsers()
        allUsers?.let { list ->
            val validList = ArrayList<BaseUserEntity>()
            val mySelfUserId = SingerDuelConfig.User.provideSelfUserId()
            val extChat = IMManagerParty.instance().extChat
            for (user in list) {
                if (user?.userId != null && mySelfUserId != user.userId) {
                    if (!extChat.hasFriend(user.userId) && !extChat.isInBlacklist(user.userId)) {
                        validList.add(user)
                    }
                }
            }
            // With no one left to follow, the view is told of success without sending a request.
            if (validList.size > 0) {
                FriendsData(mView.onProvideViewInstance()).addAttention(FollowConfig.FollowSource.GUESS_FOLLOW.source, "20", validList, object : FriendsData.IBatchFollowListener {
                    override fun onBatchSuccess() {
                        (mView as SharkBiteResultContract.IView).onReceiveFollowAllSuccess()
                    }

                    // A failed batch does not reach the view.
                    override fun onBatchFailed() {

                    }

                })
            } else {
                mView.onReceiveFollowAllSuccess()
            }
        }
    }

    private var mFinishDisplayTime: Long = 0L
    override fun onTimeClick(timeLeft: Int) {
        mView.onReceivedCountDown(timeLeft)
    }

    private var returnEndTimeMsFinish = false

    override fun onTimeEnd() {
        // The flag lets handleActivityResult close the page later when the share screen is showing
        // now.
        returnEndTimeMsFinish = true
        if (ActivityStack.getTop() !is NewShareActivity) {
            finishPages(false, isSelfPlayer)
        }
    }

    /**
     * Filled from the handoff in animation mode, or from the server response otherwise; sharing
     * and re-initialising read it.
     */
    private var players: Array<SharkBiteGameOverUserEntity>? = null
    override fun requestData() {
        mModel.requestResultData(mView.onProvideViewInstance(), mRoomId, mPlayId)
    }

    /**
     * Closing by the user stops the timer and logs the close with fromUser set to true.
     */
    override fun finishActivity() {
        mModel.release()
        finishPages(true, isSelfPlayer)
    }

    /**
     * Mirrors the model's flag for the self user being among the players, and feeds the isPlayer
     * log field.
     */
    private var isSelfPlayer = false
    override fun onInitSuccess(isSelfWinner: Boolean, showFollow: Boolean, showShare: Boolean) {
        isSelfPlayer = showShare
        if (isRunAnim) {
            // Releasing first makes startCountDown build a new timer with the current remaining
            // time instead of restarting the old one.
            mModel.release()
            mModel.startCountDown(mFinishDisplayTime)
        }
        mView.onReceiveShowData(showFollow, showShare, SharkBiteConfig.User.provideSelfUserId(), players)
        (mView as SharkBiteResultContract.IView).onReceivedEnterAnimation(isRunAnim, mRoomId != null)
        if (isRunAnim) {
            if (isSelfWinner) {
                SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.GAME_OVER_VICTORY, false)
                // Background music is paused only while sound effects are enabled and the audio
                // console exists.
                if (null != SharkBiteConfig.audioConsole && SharkBiteConfig.audioConsole?.isEffectEnabled() == true) {
                    SharkBiteConfig.audioConsole?.pauseBGM(1004L)
                }
            } else {
                SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.GAME_OVER_OTHERS, false)
                if (null != SharkBiteConfig.audioConsole && SharkBiteConfig.audioConsole?.isEffectEnabled() == true) {
                    SharkBiteConfig.audioConsole?.pauseBGM(1066L)
                }
            }
        }

    }

    override fun onRequestResultSuccess(result: ArrayList<SharkBiteGameOverUserEntity>) {
        // Stored as an array so the share bitmap and a later re-init use the same players.
        players = result.toTypedArray()
        mModel.initData(players)
        mView.onReceivedDataSuccess()
    }

    override fun onRequestResultFail(errno: Int, errMsg: String?) {
        // Only the error number reaches the view; the message is dropped.
        mView.onReceivedDataFail(errno)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // The model's timer is not released here; only finishActivity and onInitSuccess call the
        // model's release.
        mView.release()
    }
}
