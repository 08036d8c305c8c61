package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.graphics.Bitmap
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result.GuessDrawResultActivity
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawVoteDialogFragment
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue

class GuessDrawAreaPresenter : GuessDrawAreaContract.IPresenter() {

    private val FLAG_IS_PLAYER_IDENTITY = 1

    private val FLAG_IS_FLAG_EFFECT_ENABLE = 1 shl 1

    private var mGuessDrawSubscription: Subscription? = null

    private var mMemberSubscription: Subscription? = null

    private var mAudioSubscription: Subscription? = null

    private var mRoomSubscription: Subscription? = null

    private var mGuessDrawPaintingSubscription: Subscription? = null

    private var mDelayOpenSettlementPage: DelayOpenSettlementPage? = null

    var mInviteRoomOnSeatTipsRunnable: Runnable? = null

    private var voteListDialog: GuessDrawVoteDialogFragment? = null

    private var voteWorkDetailDialog: GuessDrawWorkDetailDialogFragment? = null

    private var shareBitmapUri: String? = null

    private lateinit var mGuessDrawSubscriber: GuessDrawAreaContract.IModel.VoiceChatGuessDrawSubscriber

    private lateinit var mMemberSubscriber: GuessDrawAreaContract.IModel.VoiceChatMemberSubscriber

    private lateinit var mAudioSubscriber: GuessDrawAreaContract.IModel.VoiceChatAudioSubscriber

    private lateinit var mVoiceChatGameBoxRoomSubscriber: GuessDrawAreaContract.IModel.VoiceChatGameBoxRoomSubscriber

    private lateinit var mGuessDrawPaintingSubscriber: GuessDrawAreaContract.IModel.GuessDrawPaintingSubscriber

    private lateinit var mWorkEvaluateAnimationArray: Array<LinkedBlockingQueue<AbsRoomMessage>>

    private lateinit var mWorkEvaluateAnimationStatusArray: Array<Boolean>

    private lateinit var appBroughtToBackgroundListener: ActivityStack.AppBroughtToBackgroundListener

    /**
     * seatNo -1 means the overall entry rather than a single seat. In step 7 it opens the replay;
     * otherwise it opens the vote list. A real seat opens that seat's work detail.
     */
    override fun onDrawnDetailClick(bitmaps: Array<StickyMutableLiveData<Bitmap?>?>, seatNo: Int) {
        val gameStep = mModel.provideConsole().guessDrawGame().gameStep()
        if (gameStep == 7 && seatNo == -1) {
            onReplayDuration()
        } else {
            val activity = mView.provideFragmentAct()
            if (activity != null && activity.checkRun()) {
                val players = mModel.provideConsole().guessDrawGame().players
                // seatNo -1 opens the vote list with all displayed works
                if (seatNo == -1) {
                    val dialog = GuessDrawVoteDialogFragment()
                    dialog.setIGuessDrawDrawnPhotoDetailPanelHolder(object : GuessDrawVoteDialogFragment.IGuessDrawVoteDialogFragment {
                        override fun onVoteClick(data: VoiceChatGuessDrawWorkEntity) {
                            val voteSeatNo = data.getSeatNo() ?: -1
                            if (voteSeatNo != -1) {
                                // The dialog is passed to the listener so the vote result can act
                                // on this dialog instance.
                                onGuessDrawVote(voteSeatNo, VoteRequestListener(dialog))
                            }
                        }

                        override fun onDismiss() {
                            voteListDialog = null
                        }
                    })
                    dialog.setDependentActivity(activity)
                    val works = buildPlayerWorks()
                    val ownSeatPlayStatus = mModel.provideConsole().guessDrawGame().provideOwnSeatPlayStatus()
                    // works is indexed like players, so bitmaps must have at least as many entries
                    // as players. Players whose work is not displayed get a null slot, which keeps
                    // the positions aligned with seats.
                    players!!.forEachIndexed { index, guessDrawPlayersEntity ->
                        if (guessDrawPlayersEntity?.isDisplayWork == true) {
                            works?.let {
                                val work = VoiceChatGuessDrawWorkEntity()
                                work.init(guessDrawPlayersEntity)
                                work.setBitmap(bitmaps[index])
                                works[index] = work
                            }
                        } else {
                            works?.set(index, null)
                        }
                    }
                    dialog.update(works, ownSeatPlayStatus?.isVoted())
                    voteListDialog = dialog
                    val hint = DialogHint.make(dialog)
                    // Held weakly so the list of open vote dialogs does not keep a dismissed
                    // dialog alive.
                    mProcessVoteDialogs.add(WeakReference(hint))
                    hint.show()
                } else {
                    onGuessDrawVoteDrawnDetailClick(bitmaps, seatNo)
                }
            }
        }
        // The click effect plays for the overall entry in steps 5 and 7 even when the activity is
        // unavailable and no dialog opened.
        if ((gameStep == 7 || gameStep == 5) && seatNo == -1) {
            playEffect(21, false)
        }
    }

    /**
     * finishDisplayScore is a server-time deadline. For example, with a deadline 3000 ms ahead of
     * the local estimate of server time, the result page opens with a 3000 ms delay. Once the
     * deadline has passed, no page opens; only an early finish with reason 2 or 3 shows a notice,
     * and other reasons show nothing.
     */
    override fun openSettlementPage(playId: String?, finishDisplayScore: Long, tacitUsers: ArrayList<TacitUsersEntity>?, user: ArrayList<GuessDrawFinishedUserEntity>, reason: Int) {
        val activity = mView.provideFragmentAct() ?: return
        val delay = finishDisplayScore - TimeFormat.getServerTimeMillisByLocal()
        if (delay > 0) {
            GuessDrawResultActivity.open(activity, mModel.provideConsole().room().provideRoomId(), playId
                    ?: mModel.provideConsole().guessDrawGame().providePlayId(), delay, tacitUsers, user, reason)
        } else {
            val textResId = when (reason) {
                2 -> R.string.room_guess_draw_advance_finish_not_enough_players
                3 -> R.string.room_guess_draw_advance_finish_painter_leaved
                else -> 0
            }
            if (textResId != 0) {
                mView.onReceivedSingleDialogNotify(1, DialogConfig.Type.Cancelable, 200, textResId, R.string.confirm, null)
            }
        }
    }

    /**
     * Plays a like animation for the sender's seat only when the message belongs to the current
     * round and a game is running; older-round messages are dropped. seatNo is 1-based, so seat 1
     * maps to index 0. While the seat is already animating, the message waits in that seat's queue
     * until onWorkEvaluateAnimationEnd takes it.
     */
    override fun onReceivedChatRoomWorkLike(message: GuessDrawWorkLikeMessage) {
        if (message.round == mModel.provideCurrentRoundIndex() && mModel.provideCurrentIsGaming()) {
            val queue = mWorkEvaluateAnimationArray[message.seatNo - 1]
            if (!mWorkEvaluateAnimationStatusArray[message.seatNo - 1]) {
                mWorkEvaluateAnimationStatusArray[message.seatNo - 1] = true
                mView.onReceivedGuessDrawWorkLikeAnimationStart(message.seatNo, message.sender!!)
            } else {
                queue.offer(message)
            }
        }
    }

    /**
     * Same queueing rule as for likes: eggs and likes share one queue and one busy flag per seat,
     * so they play one after another in arrival order.
     */
    override fun onReceivedChatRoomWorkEgg(message: GuessDrawWorkEggMessage) {
        if (message.round == mModel.provideCurrentRoundIndex() && mModel.provideCurrentIsGaming()) {
            val queue = mWorkEvaluateAnimationArray[message.seatNo - 1]
            if (!mWorkEvaluateAnimationStatusArray[message.seatNo - 1]) {
                mWorkEvaluateAnimationStatusArray[message.seatNo - 1] = true
                mView.onReceivedGuessDrawWorkEggAnimationStart(message.seatNo, message.sender!!)
            } else {
                queue.offer(message)
            }
        }
    }

    /**
     * Ends the current like/egg animation for a seat and starts the next queued one. A queued
     * message with a null sender is skipped by recursing, so a run of such messages is drained in
     * one call. The busy flag is cleared first so that an empty queue leaves the seat idle for the
     * next incoming message.
     */
    override fun onWorkEvaluateAnimationEnd(seatNo: Int) {
        mWorkEvaluateAnimationStatusArray[seatNo - 1] = false
        mWorkEvaluateAnimationArray[seatNo - 1].poll()?.apply {
            if (this is GuessDrawWorkLikeMessage) {
                sender?.let {
                    mWorkEvaluateAnimationStatusArray[seatNo - 1] = true
                    mView.onReceivedGuessDrawWorkLikeAnimationStart(seatNo, it)
                } ?: let {
                    onWorkEvaluateAnimationEnd(seatNo)
                }
            } else if (this is GuessDrawWorkEggMessage) {
                sender?.let {
                    mWorkEvaluateAnimationStatusArray[seatNo - 1] = true
                    mView.onReceivedGuessDrawWorkEggAnimationStart(seatNo, it)
                } ?: let {
                    onWorkEvaluateAnimationEnd(seatNo)
                }
            }
        }
    }

    /**
     * Drops every pending like/egg for the seat and marks it idle, so no queued animation starts
     * after the clear.
     */
    override fun onWorkEvaluateAnimationClear(seatNo: Int) {
        mWorkEvaluateAnimationStatusArray[seatNo - 1] = false
        mWorkEvaluateAnimationArray[seatNo - 1].clear()
    }

    override fun requestIsEditedWork(edited: Int) {
        mModel.requestIsEditedWork(mView.provideFragmentAct(), edited)
    }

    /**
     * A pending tips runnable is cancelled and then run at once, so the hide it performs happens
     * now instead of later. Without a pending runnable, the tips are hidden directly. Either way,
     * the close or join choice is reported.
     */
    override fun hideInviteRoomOnSeatTips(close: Boolean) {
        if (mInviteRoomOnSeatTipsRunnable != null) {
            mModel.requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable!!)
            mInviteRoomOnSeatTipsRunnable?.run()
        } else {
            mView.onReceivedInviteRoomOnSeatTips(false)
        }
        if (close) {
            XLogHelper.reportBusiness("guessDrawInviteRoomOnSeat", "close")
        } else {
            XLogHelper.reportBusiness("guessDrawInviteRoomOnSeat", "joinGame")
        }
    }

    override fun currentIsPlayer() = hasFlag(FLAG_IS_PLAYER_IDENTITY)

    /**
     * True only while neither the vote list nor a work detail dialog is open; onDismiss nulls the
     * list reference.
     */
    override fun queryHasNotOpenVoteDialog(): Boolean {
        return voteListDialog == null && voteWorkDetailDialog == null
    }

    /**
     * The replay tip is shown at most three times across sessions, counted in the helper app
     * store, and only in step 7 with own announce result 4.
     */
    override fun checkReplayExpose() {
        if (mModel.provideConsole().guessDrawGame().gameStep() == 7
                && mModel.provideConsole().guessDrawGame().provideOwnAnnounceResult() == 4) {
            val replayExpose = HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeReplayExpose
            if (replayExpose < 3) {
                HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeReplayExpose = replayExpose + 1
                mView.onReceivedGuessDrawShowReplayTip()
            }
        }
    }

    override fun onReceivedShareBitmapUri(uri: String?) {
        shareBitmapUri = uri
    }

    /**
     * Sends the prompt text before the image so they arrive in that order. The URI is cleared
     * afterwards so one capture is shared only once.
     */
    private fun onReceivedSendShareBitmap() {
        shareBitmapUri?.let {
            val string = mView.onProvideViewInstance().resources.getString(R.string.guess_draw_round_result_share_prompt)
            mModel.provideConsole().message().sendRoomGuessDrawKeyPointMessage(mModel.provideConsole().room().provideRoomId(), string)
            mModel.provideConsole().message().sendRoomGuessDrawKeyPointImageMessage(mModel.provideConsole().room().provideRoomId(), it)
            shareBitmapUri = null
        }
    }

    /**
     * Model and sound pool are set up before subscribing, so early events already find them ready.
     * The effect flag is set first so effects are allowed from the start.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        addFlag(FLAG_IS_FLAG_EFFECT_ENABLE)

        mModel.init()
        initEffectSoundPool()

        mGuessDrawSubscription = mModel.subscribe(mGuessDrawSubscriber)
        mMemberSubscription = mModel.subscribe(mMemberSubscriber)
        mAudioSubscription = mModel.subscribe(mAudioSubscriber)
        mRoomSubscription = mModel.subscribe(mVoiceChatGameBoxRoomSubscriber)
        mModel.subscribeLog()
        mGuessDrawPaintingSubscription = mModel.subscribe(mGuessDrawPaintingSubscriber)
        ActivityStack.registerAppBroughtToBackgroundListener(appBroughtToBackgroundListener)
        GuessDrawManager.init().start(this, false)
    }

    /**
     * A settlement page deferred while the view was away is opened once on return, then discarded.
     */
    override fun onIViewRestarted() {
        super.onIViewRestarted()
        mDelayOpenSettlementPage?.apply {
            openSettlementPage(playId, finishDisplayScore, tacitUsers, user, reason)
        }
        mDelayOpenSettlementPage = null
    }

    /**
     * Everything subscribed in onIViewCreated is released here. A pending tips runnable is
     * cancelled and run so its hide still happens. Effects are stopped before the sound pool is
     * released.
     */
    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        mGuessDrawSubscription?.unsubscribe()
        mGuessDrawSubscription = null
        mModel.unsubscribeLog()
        mMemberSubscription?.unsubscribe()
        mMemberSubscription = null
        mAudioSubscription?.unsubscribe()
        mAudioSubscription = null
        mRoomSubscription?.unsubscribe()
        mRoomSubscription = null
        mGuessDrawPaintingSubscription?.unsubscribe()
        mGuessDrawPaintingSubscription = null
        // The runnable is run after cancelling so the tips state it restores is not left hanging.
        if (mInviteRoomOnSeatTipsRunnable != null) {
            mModel.requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable!!)
            mInviteRoomOnSeatTipsRunnable?.run()
        }
        stopAllEffects()
        releaseEffectSoundPool()
        mModel.release()
        ActivityStack.unregisterAppBroughtToBackgroundListener(appBroughtToBackgroundListener)
        GuessDrawManager.init().stop(this)
    }

}
