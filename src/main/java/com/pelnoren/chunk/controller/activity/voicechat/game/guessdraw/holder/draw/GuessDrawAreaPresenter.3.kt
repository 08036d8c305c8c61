package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.util.SparseArray
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.annotation.GuessDrawGameEffect
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.IRequestVoteListener
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import kotlin.Lazy

class GuessDrawAreaPresenter : GuessDrawAreaContract.IPresenter {

    private var mAutoInviteTipsRunnable: Runnable? = null
    private val FLAG_IS_FLAG_EFFECT_ENABLE: Int
    private val FLAG_IS_FLAG_IS_SELF_PREPARED: Int
    private val mEffectSoundPoolDelegate: Lazy<WorkerThreadSoundPool>
    private val mProcessPrepareDialogsDelegate: Lazy<LinkedBlockingQueue<WeakReference<DialogHint>>>
    private val mProcessDrawDialogsDelegate: Lazy<LinkedBlockingQueue<WeakReference<DialogHint>>>
    private val mProcessVoteDialogsDelegate: Lazy<LinkedBlockingQueue<WeakReference<DialogHint>>>
    private val mProcessReplayDialogsDelegate: Lazy<LinkedBlockingQueue<WeakReference<DialogHint>>>
    private val mSoundIds: IntArray
    private val mSoundState: BooleanArray
    private val mSoundPoolDelayMap: SparseArray<Runnable>

    private val mEffectSoundPool: WorkerThreadSoundPool
        get() = mEffectSoundPoolDelegate.value

    private val mProcessPrepareDialogs: LinkedBlockingQueue<WeakReference<DialogHint>>
        get() = mProcessPrepareDialogsDelegate.value

    private val mProcessDrawDialogs: LinkedBlockingQueue<WeakReference<DialogHint>>
        get() = mProcessDrawDialogsDelegate.value

    private val mProcessVoteDialogs: LinkedBlockingQueue<WeakReference<DialogHint>>
        get() = mProcessVoteDialogsDelegate.value

    private val mProcessReplayDialogs: LinkedBlockingQueue<WeakReference<DialogHint>>
        get() = mProcessReplayDialogsDelegate.value

    override fun playEffect(@GuessDrawGameEffect index: Int, loop: Boolean) {
        // When effects are disabled, nothing is played or queued.
        if (!hasFlag(FLAG_IS_FLAG_EFFECT_ENABLE)) {
            return
        }
        // Sounds are played only once mSoundState marks the load as finished; before that, the
        // request is parked.
        if (mSoundState[index]) {
            // The loop argument is -1 when looping and 0 for a single play; it is passed on
            // unchanged.
            mEffectSoundPool.play(mSoundIds[index], 1f, 1.0f, 0, if (loop) -1 else 0, 1.0f)
        } else {
            // The sound is not loaded yet: play it once loading has finished
            mSoundPoolDelayMap.put(
                index,
                Runnable {
                    mEffectSoundPool.play(
                        mSoundIds[index],
                        1f,
                        1.0f,
                        0,
                        if (loop) -1 else 0,
                        1.0f
                    )
                }
            )
        }
    }

    override fun stopEffect(@GuessDrawGameEffect index: Int) {
        mEffectSoundPool.stop(mSoundIds[index])
    }

    override fun onStartOrPrepareClick() {
        if (isOwnerOrManager()) {
            //是房主点击开始
            mModel.requestStart(mView.provideFragmentAct())
            // The owner or a manager starts the game directly and never goes through the prepare
            // toggle.
            playEffect(21, false)
        } else if (mModel.provideConsole().guessDrawGame().isAutoStartGame && hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)) {
            //自动开始,且点击的取消准备,弹出确认框
            val activity: FragmentActivity? = mView.provideFragmentAct()
            // The dialog is shown only when the activity exists and passes checkRun.
            if (activity != null && activity.checkRun()) {
                val dialogHint = DialogHint.make(
                    DialogConfig.Type.Cancelable,
                    4,
                    activity,
                    activity.getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message),
                    activity.getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message_bt_cancel),
                    object : HintAction() {
                        override fun onAction() {
                            // Only confirming the dialog cancels the prepared state; dismissing it
                            // leaves the state unchanged.
                            mModel.requestPrepare(
                                mView.provideFragmentAct(),
                                !hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)
                            )
                        }
                    },
                    activity.getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message_bt_continue),
                    null
                )
                // Held through a WeakReference so the queue does not keep a dismissed dialog or
                // its activity alive.
                mProcessPrepareDialogs.put(WeakReference(dialogHint))
                dialogHint.show()
            }
        } else {
            //不是房主,点击请求准备
            mModel.requestPrepare(
                mView.provideFragmentAct(),
                !hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)
            )
            playEffect(21, false)
        }
    }

    override fun onReceivedShowChatRoomTips(tips: MultiLanguageString, displayTime: Long) {
        if (mAutoInviteTipsRunnable != null) {
            // An earlier tips timeout is still pending: cancel it and reuse the same runnable, so
            // only one hide task is ever scheduled.
            mModel.requestCancelDelayedTask(mAutoInviteTipsRunnable)
        } else {
            mAutoInviteTipsRunnable = object : Runnable {
                override fun run() {
                    // Only the runnable currently stored may clear the tips, so a run after the
                    // field was reset or replaced does nothing.
                    if (mAutoInviteTipsRunnable == this) {
                        mAutoInviteTipsRunnable = null
                        mView.onReceivedAutoInviteTips(null, false)
                    }
                }
            }
        }
        // The tips are shown before the timeout is worked out, so even tips that expire at once
        // are shown and then hidden.
        mView.onReceivedAutoInviteTips(tips, true)
        // Delay until the server-side display time, e.g. displayTime 15000 with server time 12000
        // gives a 3000 ms delay.
        val timeDistance = displayTime - TimeFormat.getServerTimeMillisByLocal()
        if (timeDistance > 0) {
            mModel.requestRunDelayedTask(timeDistance, mAutoInviteTipsRunnable)
        } else {
            // The display time has already passed, so the tips are hidden right away instead of
            // scheduling a zero or negative delay.
            mAutoInviteTipsRunnable?.run()
        }
    }

    override fun isInAutoInvitePlayer(): Boolean {
        // True from the moment tips arrive until their hide runnable clears the field.
        return mAutoInviteTipsRunnable != null
    }

    override fun onGuessDrawChangeClick(painterSeatNo: Int) {
        mModel?.requestSubjects(mView.provideFragmentAct(), painterSeatNo)
        playEffect(21, false)
    }

    override fun onGuessDrawVote(seatNoVoteTo: Int, requestListener: IRequestVoteListener) {
        mView.provideFragmentAct()?.let { activity ->
            if (activity.checkRun()) {
                DialogHint.make(
                    DialogConfig.Type.Cancelable,
                    4,
                    activity,
                    activity.getString(R.string.voice_chat_guess_draw_vote_dialog_msg),
                    R.string.confirm,
                    object : HintAction() {
                        override fun onAction() {
                            // The vote is sent only after the user confirms; the caller's listener
                            // and the vote sound follow a successful response.
                            mModel?.requestVote(
                                activity,
                                seatNoVoteTo,
                                object : IRequestVoteListener {
                                    override fun onVoteSucceed() {
                                        requestListener.onVoteSucceed()

                                        //播放投票音效
                                        playEffect(Type.FLAG_EFFECT_YOU_VOTED, false)
                                    }
                                })
                        }
                    }, R.string.cancel, null
                ).priority(250)
                    .show()
                // The click sound plays when the dialog opens, before any confirmation.
                playEffect(21, false)
            }
        }
    }

}
