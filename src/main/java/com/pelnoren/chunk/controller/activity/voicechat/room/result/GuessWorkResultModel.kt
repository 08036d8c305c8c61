/*
 * Loads a finished guess-word game result from GuessWordResultParamHolder, works out on a worker
 * thread the caller's rank row, the MVP and the tacit pair, then posts a Task to the UI thread
 * that reports init completion and subscribes to screen-record status. The provide methods read
 * the fields that parse filled in. startNextRoundCountDown ticks a Timer every 500 ms into a
 * main-looper Handler until the server-time deadline passes. releaseData cancels the timer, marks
 * the model released so a pending init Task does nothing, and ends the record subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.result

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordStatusObservable
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordStatusSubscriber
import com.pelnoren.chunk.model.guess.GuessWordRankUserEntity
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam
import com.pelnoren.chunk.model.room.BaseUserEntity

import java.util.Timer
import java.util.TimerTask

/**
 * 你画我猜 - 结算页 模型
 */
class GuessWorkResultModel : GuessWorkResultContract.IModel {
    /**
     * Taken once from the holder in init; used for the record-status subscription and for
     * stopRecord.
     */
    private var screenRecordStatusObservable: ScreenRecordStatusObservable? = null
    private var finishedParam: GuessWordGameFinishedParam? = null
    /**
     * The rank row for which isLogin is true; non-null means the caller took part, which clears
     * isUserSpectator.
     */
    private var myRankEntity: GuessWordRankUserEntity? = null
    /**
     * The other member of the tacit pair, set only when the caller is one of the two.
     */
    private var myHeart: BaseUserEntity? = null
    /**
     * One-based position of the caller's row in rank, so index 0 gives 1.
     */
    private var myRank: Int? = null
    private var rankList: ArrayList<GuessWordRankUserEntity>? = null
    private var mvpUser: BaseUserEntity? = null
    /**
     * Both tacit users, in the order they appear in rank, not the order of tacitUserIds.
     */
    private var beatHearts: Pair<BaseUserEntity, BaseUserEntity>? = null
    /**
     * Server-time deadline in ms for the next round, set to sendTime + 15000.
     */
    private var nextRoundTime: Long? = null
    private var isCountDownEnd: Boolean = false
    private var playId: String? = null
    private var roomId: String? = null
    private var isEffectOn: Boolean? = null
    /**
     * Starts true and stays true unless parsing finds the caller's row.
     */
    private var isUserSpectator: Boolean? = true
    private var subscription: Subscription? = null
    /**
     * Set by releaseData and checked by the posted init Task so nothing is called or subscribed
     * after release.
     */
    private var isReleased = false

    private var initCallback: GuessWorkResultContract.IModel.InitCallback? = null
    private var nextRoundCountDownCallback: GuessWorkResultContract.IModel.NextRoundCountDownCallback? = null
    private var iRecordScreenCallback: GuessWorkResultContract.IModel.IRecordScreenCallback? = null

    override fun init() {
        // The holder is consumed once and cleared, so a second init finds null and keeps the
        // values it already has.
        GuessWordResultParamHolder.instance?.let {
            finishedParam = it.finishedParam
            screenRecordStatusObservable = it.screenRecordStatusObservable
        }
        GuessWordResultParamHolder.instance = null

        Thread(Runnable {
            //通过数据中心数据进行解析数据
            finishedParam?.run {
                val friendIdCount = this.tacitUserIds?.size ?: 0
                // The pair is searched only when exactly two ids are given; with 0, 1 or 3 ids
                // findFriend starts true and friendUser1/2 stay null.
                var findFriend = friendIdCount != 2
                val friendId1: Int?
                val friendId2: Int?
                if (!findFriend) {
                    friendId1 = this.tacitUserIds[0]
                    friendId2 = this.tacitUserIds[1]
                } else {
                    friendId1 = null
                    friendId2 = null
                }
                var friendUser1: BaseUserEntity? = null
                var friendUser2: BaseUserEntity? = null

                var findMyRank = false
                // An mvpUserId of zero or less means there is no MVP to look for.
                var findMVP = this.mvpUserId <= 0
                if (this.rank?.isNotEmpty() == true) {
                    for (index in 0 until this.rank.size) {
                        val item = this.rank[index]
                        // The first row matching either id fills friendUser1 and the second fills
                        // friendUser2, whichever id each carries.
                        if (!findFriend && (item.userId == friendId1 ||
                                        item.userId == friendId2)) {
                            if (friendUser1 == null) {
                                friendUser1 = item
                            } else {
                                friendUser2 = item
                                findFriend = true
                                // Each of the three searches breaks out of the loop only when the
                                // other two are also done, so the scan stops at the row that
                                // completes the last goal.
                                if (findMyRank && findMVP) {
                                    break
                                }
                            }
                        }

                        // Only the first row for which isLogin returns true is taken as the
                        // caller's.
                        if (!findMyRank && BaseUserConfig.ins().isLogin(item.userId)) {
                            findMyRank = true
                            myRankEntity = item
                            myRank = index + 1
                            if (findFriend && findMVP) {
                                break
                            }
                        }

                        if (!findMVP && this.mvpUserId == item.userId) {
                            findMVP = true
                            mvpUser = item
                            if (findMyRank && findFriend) {
                                break
                            }
                        }
                    }
                }

                // Keeps the same list reference the param holds, including null.
                this@GuessWorkResultModel.rankList = this.rank

                // Both pair members must be found; if the caller is neither, beatHearts is still
                // set but myHeart stays null.
                if (friendUser1 != null && friendUser2 != null) {
                    beatHearts = Pair(friendUser1, friendUser2)
                    if (BaseUserConfig.ins().isLogin(friendUser1.userId)) {
                        myHeart = friendUser2
                    } else if (BaseUserConfig.ins().isLogin(friendUser2.userId)) {
                        myHeart = friendUser1
                    }
                }

                // Example: sendTime 1,000,000 gives a deadline of 1,015,000.
                nextRoundTime = this.sendTime + 15000L
                this@GuessWorkResultModel.playId = this.playId
                this@GuessWorkResultModel.roomId = this.roomId
                this@GuessWorkResultModel.isEffectOn = this.isEffectOn

                if (myRankEntity != null) {
                    isUserSpectator = false
                }
            }

            // Everything in this Task runs via postToUI and is skipped once releaseData has run.
            Task(1000) { _, _, _ ->
                if (isReleased) return@Task
                initCallback?.onInitComplete()

                subscription = screenRecordStatusObservable?.subscribe(object : ScreenRecordStatusSubscriber {
                    override fun onReceivedScreenRecordProcessingEndingFrames() {
                        // Status codes sent here: 0 while recording, 1 processing ending frames, 2
                        // saved to album, 3 save failed.
                        iRecordScreenCallback?.onStatusChanged(1)
                    }

                    override fun onReceivedScreenRecordSaveToAlbumFailed() {
                        iRecordScreenCallback?.onStatusChanged(3)
                    }

                    override fun onReceivedScreenRecordProgressUpdated(recordedMilliseconds: Long, maxDurationMilliseconds: Long) {
                        iRecordScreenCallback?.onStatusChanged(0)
                        iRecordScreenCallback?.onProgressUpdated(recordedMilliseconds, maxDurationMilliseconds)
                    }

                    override fun onReceivedScreenRecordSaveToAlbumSucceed() {
                        iRecordScreenCallback?.onStatusChanged(2)
                    }

                    override fun onReceivedScreenRecordStopped() {
                        iRecordScreenCallback?.onStopped()
                    }
                })
            }.postToUI()
        }).start()
    }

    override fun subscribeInitCallback(initCallback: GuessWorkResultContract.IModel.InitCallback) {
        this.initCallback = initCallback
    }

    override fun provideMyHeart(): BaseUserEntity? = myHeart

    override fun provideMyRank(): Int? = myRank

    override fun provideMyScore(): Int? = myRankEntity?.score

    override fun provideMyLevel(): GuessWorkLevelProcessor.GuessWorkLevel =
            GuessWorkLevelProcessor.GuessWorkLevel.look(myRankEntity?.scoreLevel)

    override fun provideRankList(): ArrayList<GuessWordRankUserEntity>? = rankList

    override fun provideMVP(): BaseUserEntity? = this.mvpUser

    /**
     * Returns a new Pair holding the same two entities, or null when no pair was found.
     */
    override fun provideBestHeart(): Pair<BaseUserEntity, BaseUserEntity>? = if (this.beatHearts == null)
        null
    else Pair(beatHearts!!.first, beatHearts!!.second)

    private var countDownTimer: Timer? = null
    private var handler: Handler? = null
    /**
     * Shared by sending, matching and removal so all three refer to the same tick messages.
     */
    private var mCountDownMessageWhat = 1001

    override fun startNextRoundCountDown() {
        if (nextRoundTime != null) {
            // The timer and handler are built only when no timer exists yet; the end branch nulls
            // both so a later call builds fresh ones.
            if (countDownTimer == null) {
                countDownTimer = Timer()

                // Receives the remaining milliseconds on the main thread
                handler = Handler(Looper.getMainLooper(), object : Handler.Callback {
                    override fun handleMessage(msg: Message): Boolean {
                        if (mCountDownMessageWhat == msg.what) {
                            // Positive remaining ms is rounded up to whole seconds: 14,200 ms
                            // gives 15 and 300 ms gives 1.
                            if (msg.obj is Long && msg.obj as Long > 0) {
                                nextRoundCountDownCallback?.apply {
                                    onTimeClick(Math.ceil((msg.obj as Long / 1000.0).toDouble()).toInt())
                                }
                                return true
                            }

                            // Zero or negative remaining time ends the countdown; the end is
                            // reported before the timer and handler are torn down.
                            isCountDownEnd = true
                            nextRoundCountDownCallback?.onTimeEnd()

                            countDownTimer?.cancel()
                            countDownTimer = null

                            // After handler is nulled, any timer tick still running finds handler
                            // null and sends nothing.
                            handler?.removeMessages(mCountDownMessageWhat)
                            handler = null

                            return true
                        }
                        return false
                    }
                })
            }

            countDownTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // Remaining time is measured against TimeFormat's server-based clock, so it is
                    // negative once the deadline has passed.
                    val leftTime = (nextRoundTime ?: 0L) - TimeFormat.getServerTimeMillisByLocal()
                    handler?.run {
                        sendMessage(obtainMessage(mCountDownMessageWhat, leftTime))
                    }
                }
            }, 0, 500)
        }
    }

    override fun subscribeNextRoundCountDownCallback(nextRoundCountDownCallback: GuessWorkResultContract.IModel.NextRoundCountDownCallback) {
        this.nextRoundCountDownCallback = nextRoundCountDownCallback
    }

    override fun provideIsEffectOn(): Boolean? = isEffectOn

    override fun providePlayId(): String? = playId

    override fun provideRoomId(): String? = roomId

    override fun provideIsCountDownOver(): Boolean = isCountDownEnd

    override fun provideMyCorrect() = myRankEntity?.totalCorrectNum

    override fun provideMyActCorrect() = myRankEntity?.totalActSuccessNum

    override fun provideMyMVP() = myRankEntity?.totalMvpNum

    override fun provideCurrentMyCorrect() = myRankEntity?.correctNum

    override fun provideCurrentMyActCorrect() = myRankEntity?.actSuccessNum

    /**
     * Gives 1 when the MVP is the caller, else 0; with no MVP the id 0 is checked.
     */
    override fun provideCurrentMyMVP(): Int? = if (BaseUserConfig.ins().isLogin(this.provideMVP()?.userId ?: 0)) 1 else 0

    override fun releaseData() {
        // A timer can only have been started when nextRoundTime was set, so the teardown is tied
        // to it.
        if (nextRoundTime != null) {
            countDownTimer?.cancel()
            countDownTimer = null

            handler?.removeMessages(mCountDownMessageWhat)
            handler = null
        }
        isReleased = true
        // isReleased is set first, so an init Task still pending will not subscribe after this
        // unsubscribe.
        subscription?.unsubscribe()
    }

    override fun provideIsSpectator(): Boolean? = isUserSpectator

    /**
     * Fixed asset path used for both MVP and tacit-pair playback.
     */
    override fun provideMVPOrHeartBackgroundAudio(): String = "a/guess_room.m4a"

    override fun setRecordScreenCallback(iRecordScreenCallback: GuessWorkResultContract.IModel.IRecordScreenCallback) {
        this.iRecordScreenCallback = iRecordScreenCallback
    }

    override fun stopRecordScreen() {
        // Does nothing when the holder supplied no observable.
        screenRecordStatusObservable?.stopRecord()
    }

    override fun provideCurrentMyDisposeNum() = myRankEntity?.disposeNum

    override fun provideCurrentMySwitchNum() = myRankEntity?.switchNum
}
