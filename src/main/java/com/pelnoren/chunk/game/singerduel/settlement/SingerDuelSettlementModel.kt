/*
 * Holds the data behind the singer duel settlement screen. It fetches the match result over HTTP,
 * sorts the red and blue teams into seat maps and a player list, works out which outcome the local
 * user sees, and drives a per-second countdown. Results reach the request listener and timer ticks
 * reach the countdown callback, so both subscribe methods should be called before
 * requestResultData, initData or startCountDown, because events fired with no listener are
 * dropped. Each initData call rebuilds all shared collections, and release stops the timer.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import android.content.Context
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.TimeCountDown
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamEntity
import com.pelnoren.chunk.game.singerduel.settlement.SingerDuelSettlementContract.IModel
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class SingerDuelSettlementModel : AbsAccompanyBaseModel(), SingerDuelSettlementContract.IModel {

    private var mRequestListener: IModel.IRequestListener? = null
    private var mCountDownCallback: IModel.FinishCountDownCallback? = null
    private var mTimeCountDown: TimeCountDown? = null
    /**
     * Outcome code from GameWinner, set by initData; it stays 0 (spectatorRedWin) until then.
     */
    private var mWinner: Int = 0
    private val userList = ArrayList<BaseUserEntity?>()
    /**
     * Maps seat number to user; a seat whose player has a null user gets no entry here.
     */
    private val mSeatUserMap = HashMap<Int, BaseUserEntity>()
    /**
     * Maps seat number to team code, 1 for red or 2 for blue.
     */
    private val mSeatTeamMap = HashMap<Int, Int>()



    override fun subscribeRequestListener(listener: IModel.IRequestListener){
        this.mRequestListener = listener
    }

    override fun subscribeCountDownCallback(countDownCallback: IModel.FinishCountDownCallback) {
        this.mCountDownCallback = countDownCallback
    }

    override fun  requestResultData(context: Context?, roomId: String?, playId: String?){
        // A null context reports failure with errno -1 and sends no request, because the let below
        // is then skipped.
        if (context == null) mRequestListener?.onRequestResultFail(-1, null)


        context?.let { it ->
            OwnRequest.OwnRequestBuilder(it, object : OwnRequest.OwnRequestCallback<SingerDuelGameResultEntity>(){

                override fun onRequestSuccess(result: SingerDuelGameResultEntity) {
                    mRequestListener?.onRequestResultSuccess(result)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mRequestListener?.onRequestResultFail(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject): SingerDuelGameResultEntity? {
                    return SingerDuelGameResultEntity(jsonObject)
                }
            }).interfaceName("/v3/api/singerduel/play/result")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("roomId", roomId ?: "")
                    .param("playId", playId ?: "")
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .buildOwn()
                    .enqueue()

        }
    }

    override fun initData(winner: String?, redTeam: SingerDuelGameTeamEntity?, blueTeam: SingerDuelGameTeamEntity?, bgId: Int?) {
        userList.clear()
        mSeatUserMap.clear()
        mSeatTeamMap.clear()
        val userId = SingerDuelConfig.User.provideSelfUserId()

        // The default assumes the local user is a spectator; any winner value other than "red",
        // null included, yields spectatorBlueWin.
        mWinner = if (winner == GameTeam.redTeam) GameWinner.spectatorRedWin else GameWinner.spectatorBlueWin

        redTeam?.players?.let { players ->
            var size = players.size
            if (size > 0){
                for (i in 0 until size) {
                    val player = players[i]
                    val user = player?.user

                    // If the local user sits on red, the spectator code is replaced: a red win
                    // gives winner (2), otherwise fail (3).
                    if (user?.userId == userId) {
                        mWinner = if (winner == GameTeam.redTeam) GameWinner.winner else GameWinner.fail
                    }
                    player?.let {
                        it.user?.let { u -> mSeatUserMap.put(it.seatNo, u) }
                        mSeatTeamMap.put(it.seatNo, 1)
                    }
                    // Null users are kept in the list too, so its size matches the number of
                    // player slots.
                    userList.add(user)
                }
            }
        }

        blueTeam?.players?.let { players ->
            val size = players.size
            if (size > 0){
                for (i in 0 until size) {
                    players.let {
                        val player = it[i]
                        val user = player?.user
                        if (user?.userId == userId) {
                            mWinner = if (winner == GameTeam.blueTeam) GameWinner.winner else GameWinner.fail
                        }

                        player?.let {
                            it.user?.let { u -> mSeatUserMap.put(it.seatNo, u) }
                            // Blue is filled after red, so a seat number used by both teams ends
                            // up tagged as blue.
                            mSeatTeamMap.put(it.seatNo, 2)
                        }
                        userList.add(user)
                    }
                }
            }
        }
        // True only when the local user was found on either team, meaning a player rather than a
        // spectator.
        val isWinner= mWinner == GameWinner.winner || mWinner == GameWinner.fail

        var isFriend = false
        if (userList.isNotEmpty()){
            val extChatManager = IMManagerParty.instance().extChat
            val size = userList.size
            for (i in 0 until size) {
                val userEntity = userList[i]
                if (userEntity != null
                        && userId != userEntity.userId) {
                    // Set true when another player is neither a friend nor blacklisted; the break
                    // keeps the first true, so the result is true if any such player exists.
                    isFriend = !extChatManager.hasFriend(userEntity.userId) && !extChatManager.isInBlacklist(userEntity.userId)
                }
                if (isFriend) break
            }

            mRequestListener?.onInitSuccess(isFriend, isWinner ,mWinner, bgId)
        }else{
            // With no players at all, both flags are reported false.
            mRequestListener?.onInitSuccess(false, false,mWinner, bgId)
        }
    }

    override fun provideAllUsers(): List<BaseUserEntity?> {
        // Returns the backing list itself, which each initData call clears and refills.
        return userList
    }

    override fun startCountDown(finishCountDownTime: Long?) {
        finishCountDownTime?.let {
            // The timer is built only once; a later call only calls start on the existing timer,
            // so a different time is ignored until release clears it.
            if (mTimeCountDown == null) {
                mTimeCountDown = TimeCountDown(it, 1000L)

                mTimeCountDown?.setOnTimeCountListener(object : TimeCountDown.ITimeCount {
                    override fun onTick(millisUntilFinished: Long) {
                        // Milliseconds are truncated to whole seconds, so 2999 ms reports 2.
                        mCountDownCallback?.onTimeClick((millisUntilFinished / 1000).toInt())
                    }

                    override fun onFinish() {
                        mCountDownCallback?.onTimeEnd()
                    }

                })
            }

            mTimeCountDown?.start()
        }
    }

    override fun release() {
        mTimeCountDown?.cancel()
        // Clearing the field lets the next startCountDown build a fresh timer.
        mTimeCountDown = null
    }

    /**
     * Both maps are the model's own instances, so their contents change when initData runs again.
     */
    override fun provideSeatUserMap(): Map<Int, BaseUserEntity> = mSeatUserMap
    override fun provideSeatTeamMap(): Map<Int, Int> = mSeatTeamMap

    /**
     * Team strings that the winner argument of initData is compared against.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class GameTeam{
        companion object {
            const val redTeam = "red"
            const val blueTeam = "blue"
        }
    }

    /**
     * Outcome codes stored in mWinner and passed to onInitSuccess.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class GameWinner{
        companion object {
            const val spectatorRedWin = 0
            const val spectatorBlueWin = 1
            const val winner = 2
            const val fail = 3
        }
    }


}
