/*
 * Presenter for the singer-duel settlement screen. It gets match results in one of two ways. If
 * the "key_1" extra is true, it reads a finishing message that is already in memory; otherwise it
 * asks its model for them by room id and play id. Both paths store teams, winner and stats in
 * fields, pass them to the model's initData and send the stats to the view. The model then calls
 * back onInitSuccess to show the teams. In the in-memory path a countdown runs, and onTimeEnd
 * closes the screen unless the share activity is on top, in which case handleActivityResult closes
 * it later.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultDamageStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultSingStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultStatCardEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData

/**
 * Acts as the listener for its own model's requests and countdown, and subscribes itself in
 * onIViewCreated.
 */
class SingerDuelSettlementPresenter : SingerDuelSettlementContract.IPresenter(),
    SingerDuelSettlementContract.IModel.IRequestListener,
    SingerDuelSettlementContract.IModel.FinishCountDownCallback {

    /**
     * Sent with the share intent, so handleActivityResult can tell the share screen's result apart
     * from others.
     */
    private val REQUEST_CODE = 256

    /**
     * True when results come from SingerDuelSettlementParam rather than from a request. It selects
     * the path in onIViewCreated, onIViewReceivedNewIntent and onInitSuccess.
     */
    private var isRunAnim: Boolean = false
    private var mPlayId: String? = null
    private var mRoomId: String? = null

    private var redTeam: SingerDuelGameTeamEntity? = null
    private var blueTeam: SingerDuelGameTeamEntity? = null
    private var _playcardStat: ArrayList<SingerDuelGameResultStatCardEntity>? = null
    private var _discardStat: ArrayList<SingerDuelGameResultStatCardEntity>? = null
    private var _singStat: SingerDuelGameResultSingStatEntity? = null
    private var _damageStat: SingerDuelGameResultDamageStatEntity? = null
    private var _bgId: Int? = null
    private var mWinner: String? = null

    /**
     * Milliseconds left until the message's display finish time, used as the countdown length. For
     * example, a finish time of 10000 at a current time of 4000 gives 6000.
     */
    private var mFinishDisplayTime: Long = 0

    private var is1v1Mode = false

    /**
     * Set once the countdown ends. If the share screen was open at that moment, the screen closes
     * when the share screen returns.
     */
    private var returnEndTimeMsFinish: Boolean = false

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        receivedData(intent)
    }

    /**
     * Re-reads the extras and then repeats the two-path load of onIViewCreated, without
     * subscribing to the model again.
     */
    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        receivedData(intent)
        if (isRunAnim) {
            mModel.initData(mWinner, redTeam, blueTeam, _bgId)
            mView.onReceivedCardsStat(_playcardStat, _discardStat)
            mView.onReceivedSingStat(_singStat)
            mView.onReceivedDataSuccess()
        } else {
            requestData()
        }
    }

    /**
     * Extras are read only for a non-null intent. With a null intent, isRunAnim and the ids keep
     * their earlier values. In the request path, missing extras give false and 0, so _bgId becomes
     * 0, not null.
     */
    private fun receivedData(intent: Intent?) {
        if (intent != null) {
            isRunAnim = intent.getBooleanExtra("key_1", false)
            mRoomId = intent.getStringExtra("room_id")
            mPlayId = intent.getStringExtra("play_id")
            if (!isRunAnim) {
                is1v1Mode = intent.getBooleanExtra("singer_duel_mode", false)
                _bgId = intent.getIntExtra("beatId", 0)
            }
        }
        if (isRunAnim) {
            val resultMessage: GameProcessParams.FinishingProcessParams? = SingerDuelSettlementParam.getResultMessage()
            resultMessage?.let {
                is1v1Mode = it.is1v1
                redTeam = it.red
                blueTeam = it.blue
                mWinner = it.winner
                _bgId = it.bgId
                _damageStat = it.damageStat
                _singStat = it.singStat
                _playcardStat = it.playcardStat
                _discardStat = it.discardStat
            }
            // A missing message gives a finish time of 0. The current time is then past it, so the
            // view is told to finish at once, and the early return leaves mFinishDisplayTime at
            // its earlier value.
            val finishTime: Long = resultMessage?.displayFinishTime ?: 0
            val currentTimeMillis: Long = SingerDuelConfig.Time.provideCurrentTimeMillis()
            if (currentTimeMillis >= finishTime) {
                mView.onReceivedFinishInstructions()
                return
            }
            mFinishDisplayTime = finishTime - currentTimeMillis
        }
    }

    /**
     * Subscribing comes before initData or requestData so that the model's callbacks reach this
     * presenter. Both paths read the fields that receivedData set.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.subscribeRequestListener(this)
        mModel.subscribeCountDownCallback(this)
        if (isRunAnim) {
            mModel.initData(mWinner, redTeam, blueTeam, _bgId)
            mView.onReceivedCardsStat(_playcardStat, _discardStat)
            mView.onReceivedSingStat(_singStat)
            mView.onReceivedDataSuccess()
        } else {
            requestData()
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // Only the share screen's result is handled. If the countdown ended while sharing, the
        // settlement screen closes now instead.
        if (REQUEST_CODE == requestCode) {
            mView.onReceivedHideShareBg()
            if (returnEndTimeMsFinish) {
                mView.onReceivedFinishInstructions()
            }
        }
    }

    override fun buildShareBitmap() {
        mView.buildShareBitmap(is1v1Mode)
    }

    override fun shareResultBitmap(sharePath: String) {
        // Any exception while building or launching the share intent is printed, and nothing is
        // opened.
        try {
            val intentShare = Intent(mView.onProvideViewInstance(), NewShareActivity::class.java)
            intentShare.putExtra("share_index", 28)
            intentShare.putExtra("id", mPlayId)
            intentShare.putExtra("roomId", mRoomId)
            intentShare.putExtra("share_url", sharePath)
            mView.onReceivedOpenActivityForResultInstructions(intentShare, REQUEST_CODE, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun openUserPanel(userEntity: BaseUserEntity) {
        val recordSource: String = "singer_duel_final_result"
        val activity: FragmentActivity? = mView.provideFragmentAct()
        // No panel is shown when the view has no activity.
        if (activity != null) {
            //打开用户信息面板
            UserPanelDialog.showForVoiceChat(
                    activity,
                    recordSource,
                    userEntity.getUserId(),
                    userEntity,
                    true,
                    FollowConfig.FollowSource.GUESS_FOLLOW,
                    null,
                    true
            )
        }
    }

    override fun followUser(user: BaseUserEntity) {
        // The view is told only on success, because no failure callback is overridden.
        FriendsData(mView.onProvideViewInstance()).addAttention(user, FollowConfig.FollowSource.GUESS_FOLLOW.source, "18", object : FriendsData.AttentionListener() {
            override fun onSuccess(followEntity: FollowResponseOfPostEntity) {
                (mView as SingerDuelSettlementContract.IView).onFollowUserSuccess(user, is1v1Mode)
            }
        })
    }

    /**
     * A null user list does nothing. Null entries, the current user, existing friends and
     * blacklisted users are skipped. If nobody is left, success is reported right away without a
     * request. A failed batch is ignored.
     */
    override fun followAllUsers() {
        val users: List<BaseUserEntity?>? = (mModel as SingerDuelSettlementContract.IModel).provideAllUsers()
        if (users != null) {
            val unfollowUsers = ArrayList<BaseUserEntity>()
            val imExtChat: IMManagerPartyExtChat = IMManagerParty.instance().extChat
            val finalFollows: List<BaseUserEntity?> = users
            val selfUid: Int = SingerDuelConfig.User.provideSelfUserId()
            for (mFinalFollow: BaseUserEntity? in finalFollows) {
                if (mFinalFollow != null && selfUid != mFinalFollow.getUserId()) {
                    if (!imExtChat.hasFriend(mFinalFollow.getUserId()) && !imExtChat.isInBlacklist(mFinalFollow.getUserId())) {
                        unfollowUsers.add(mFinalFollow)
                    }
                }
            }
            if (unfollowUsers.size > 0) {
                FriendsData(mView.onProvideViewInstance()).addAttention(FollowConfig.FollowSource.GUESS_FOLLOW.source, "18", unfollowUsers, object : FriendsData.IBatchFollowListener {
                    override fun onBatchSuccess() {
                        (mView as SingerDuelSettlementContract.IView).onReceiveFollowAllSuccess()
                    }

                    override fun onBatchFailed() {}
                })
            } else {
                mView.onReceiveFollowAllSuccess()
            }
        }
    }

    /**
     * Passes the model's remaining time straight to the view on each tick.
     */
    override fun onTimeClick(timeLeft: Int) {
        mView.onReceivedCountDown(timeLeft)
    }

    override fun onTimeEnd() {
        returnEndTimeMsFinish = true
        // While the share screen is on top, closing waits for handleActivityResult, which checks
        // returnEndTimeMsFinish.
        if (ActivityStack.getTop() !is NewShareActivity) {
            mView.onReceivedFinishInstructions()
        }
    }

    override fun requestData() {
        mModel.requestResultData(mView.onProvideViewInstance(), mRoomId, mPlayId)
    }

    /**
     * The model is released before the view is told to finish.
     */
    override fun finishActivity() {
        mModel.release()
        mView.onReceivedFinishInstructions()
    }

    /**
     * Only the in-memory path starts the countdown and plays the bgId effect. Request results are
     * shown with no countdown.
     */
    override fun onInitSuccess(showFollow: Boolean, showShare: Boolean, winner: Int, bgId: Int?) {
        if (isRunAnim) {
            //开启结果窗口倒计时
            mModel.release()
            mModel.startCountDown(mFinishDisplayTime)
            if (bgId != null) {
                SingerDuelGameModule.soundPool()?.playEffect(bgId)
            }
        }

        //初始化队伍信息
        if (mWinner == "red") {
            mView.onReceiveShowTeamData(is1v1Mode, showFollow, showShare, mWinner, BaseUserConfig.ins().getUserIdInt(), redTeam?.players?.requireNoNulls(), blueTeam?.players?.requireNoNulls())
        } else {
            mView.onReceiveShowTeamData(is1v1Mode, showFollow, showShare, mWinner, BaseUserConfig.ins().getUserIdInt(), blueTeam?.players?.requireNoNulls(), redTeam?.players?.requireNoNulls())
        }
        mView.onReceivedEnterAnimation(winner, isRunAnim)
        // Damage stats are matched to players through the model's seat-to-user and seat-to-team
        // maps.
        mView.onReceivedDamageStat(
                (mModel as SingerDuelSettlementContract.IModel).provideSeatUserMap(),
                (mModel as SingerDuelSettlementContract.IModel).provideSeatTeamMap(),
                _damageStat
        )
    }

    /**
     * Request path. is1v1Mode and _bgId are not in the result, so they keep the values read from
     * the intent extras.
     */
    override fun onRequestResultSuccess(result: SingerDuelGameResultEntity) {
        // 初始化页面
        redTeam = result.red
        blueTeam = result.blue
        mWinner = result.winner
        _damageStat = result.damageStat
        _singStat = result.singStat
        _playcardStat = result.playcardStat
        _discardStat = result.discardStat

        mModel.initData(mWinner, redTeam, blueTeam, _bgId)

        mView.onReceivedCardsStat(_playcardStat, _discardStat)
        mView.onReceivedSingStat(_singStat)
        mView.onReceivedDataSuccess()
    }

    /**
     * Only the error number reaches the view; the message is dropped.
     */
    override fun onRequestResultFail(errno: Int, errMsg: String?) {
        mView.onReceivedDataFail(errno)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // In the request path _bgId is the extras value, so the stopped effect id is 0 when the
        // extra was missing.
        _bgId?.let {
            SingerDuelGameModule.soundPool()?.stopEffect(it)
        }
        mView.release()
    }

}
