/*
 * Runs a scripted guess-draw tutorial conversation. On view creation it loads guide messages into
 * the model and shows them one at a time. Each message either advances by itself after a delay,
 * posted through a main-thread sender, or pauses on an answer panel whose clicks pick the next
 * message. Pausing cancels a pending advance and resuming restarts it. Creation reports the
 * source, and destruction reports the last message index and the user's choices. Back press and
 * quick start open an exit dialog or a guess-draw quick match, but only when the host activity
 * passes checkRun.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.voicechat.QuickStartManager
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.AbsGuideMessage
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.IView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.TextButtonGuideMessage
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.guide.VoiceChatRoomGuessDrawModeGuideContract.TextChooseGuideMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R

class VoiceChatRoomGuessDrawModeGuidePresenter() :
    VoiceChatRoomGuessDrawModeGuideContract.IPresenter() {
    private val mSender = MessageSender()

    /**
     * 邀请卡片是否显示
     */
    private var mIsInviteCardShow = false

    /**
     * True while a message that waits for the user's answer is on screen, so that onIViewResumed
     * does not advance past an unanswered question.
     */
    private var mIsShowingPauseMessage = false

    /**
     * Skips the first onIViewResumed after creation, because onIViewCreated has already shown the
     * first message.
     */
    private var mIsFromCreate = true

    private var mSource: String = ""

    /**
     * One shared instance for every postDelayed and removeCallback, so cancelling it drops the
     * single pending advance.
     */
    private val mNextRunnable = object : Runnable {
        override fun run() {
            showNextMessage()
        }
    }

    /**
     * Milliseconds between messages that advance by themselves.
     */
    private val mMessageSendDelay = 1500L

    /**
     * reportIndex of the last shown message, reported as lastNo on destroy.
     */
    private var mReportMessageIndex: String = ""

    override fun onIViewReceivedIntent(
        intent: Intent?,
        isRestored: Boolean,
        savedState: Bundle?
    ) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // A missing intent or extra leaves the source empty, not null.
        mSource = intent?.getStringExtra("source") ?: ""
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        mSource = intent?.getStringExtra("source") ?: ""
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The sender must be bound before showNextMessage posts, so posted advances run on the
        // main thread.
        mSender.initial(Handler(Looper.getMainLooper()))
        // Force-unwrapped, so this throws if the view supplies no instance.
        mModel.initGuideMessage(mView.onProvideViewInstance()!!)
        showNextMessage()
        val extras = HashMap<String, String>()
        extras["source"] = mSource
        XLogHelper.reportBusiness("guessDrawTeachTryPlayCard", "view", extras)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        // Stops messages from arriving while paused; onIViewResumed starts the flow again.
        mSender.removeCallback(mNextRunnable)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Resuming re-runs showNextMessage to replace the cancelled advance, except on the first
        // resume and while a question awaits an answer.
        if (mIsFromCreate || mIsShowingPauseMessage) {
            mIsFromCreate = false
        } else
            showNextMessage()
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        val extra = HashMap<String, String>()
        extra["lastNo"] = mReportMessageIndex.toString()
        extra["option"] = mModel.provideUserSelectMessageInfo().toString()
        XLogHelper.reportBusiness("guessDrawTeachTryPlayCard", "destroy", extra)
    }

    /**
     * A passed message is shown as given (the answer path); otherwise the model supplies the next
     * one. A null message returns without doing anything.
     */
    private fun showNextMessage(message: AbsGuideMessage? = null) {
        val curMessage = message ?: mModel.nextMessage()
        curMessage ?: return
        mReportMessageIndex = curMessage.reportIndex
        // 根据消息类型，分别选择给出的逻辑
        // 面板类的选择消息不插入列表
        if (curMessage is TextChooseGuideMessage) {
            if (!curMessage.isPanel)
                mView.onReceivedInsertMessage(curMessage)
        } else
            mView.onReceivedInsertMessage(curMessage)

        // 设置是否自动进入下一条消息
        if (curMessage.isAutoNext) {
            mIsShowingPauseMessage = false
            // Removing before posting keeps at most one advance pending.
            mSender.removeCallback(mNextRunnable)
            mSender.postDelayed(mNextRunnable, mMessageSendDelay)
        } else {
            mIsShowingPauseMessage = true
            // The panel receives the model's read array for this message and a listener whose
            // return value tells the panel whether the click was accepted.
            mView.onReceivedShowUserAnswerPanel(
                curMessage,
                mModel.provideMessageItemsReadArray(curMessage),
                object : IView.IUserAnswerPanelListener {
                    override fun onAnswerClick(
                        message: AbsGuideMessage,
                        position: Int
                    ): Boolean {
                        // 只有当前不是处于答案展示过程中才响应
                        // 不然会出现脏数据问题
                        val isNotShowingCurrentProcess: Boolean =
                            mModel.provideIsNotShowingQuestionProcess()
                        if (isNotShowingCurrentProcess) {
                            mIsShowingPauseMessage = false
                            if (message is TextChooseGuideMessage) {
                                // The branch target is nextIndexArray[position], or -1 when the
                                // array is missing or too short, passed together with the chosen
                                // item. For example, position 1 with [5, 8] requests message 8.
                                // The choice is recorded after the message is shown.
                                showNextMessage(
                                    mModel.nextMessage(
                                        message.nextIndex,
                                        message.nextIndexArray?.getOrNull(position) ?: -1,
                                        message.itemArray?.getOrNull(position)
                                    )
                                )
                                mModel.addUserSelectMessage(
                                    message.reportIndex,
                                    position,
                                    message.nextIndexArray?.getOrNull(position)
                                )
                            } else if (message is TextButtonGuideMessage) {
                                // Button messages advance only while the model says the guide is
                                // not over.
                                if (!mModel.provideIsGuideOver()) {
                                    showNextMessage(
                                        mModel.nextMessage(message.nextIndex, -1, null)
                                    )
                                }
                            } else {
                                showNextMessage(
                                    mModel.nextMessage(message.nextIndex, -1, null)
                                )
                            }
                        }
                        return isNotShowingCurrentProcess
                    }

                }
            )
        }
        // 完成全部新手流程
        if (curMessage.nextIndex == -1 && !mIsInviteCardShow) {
            mIsInviteCardShow = true
            mView.onReceivedGuideOver()
            HelperUtils.getHelperAppInstance().setVoiceChatRoomGuessDrawModeGuideDetailComplete()
        }
    }

    override fun onBackPressed() {
        mView.provideFragmentAct()?.run {
            if (checkRun(this)) {
                // The dialog is cancelable; only the exit button has an action, which asks the
                // view to finish, and the cancel button has none.
                DialogHint.make(
                    DialogConfig.Type.Cancelable, 4, this,
                    R.string.voice_chat_guess_draw_guide_exit_dialog_msg,
                    R.string.voice_chat_guess_draw_guide_exit_dialog_bt_exit,
                    object : HintAction {
                        override fun onAction() {
                            mView.onReceivedFinishInstructions()
                        }
                    },
                    R.string.voice_chat_guess_draw_guide_exit_dialog_bt_cancel, null
                )
                    .show()
            }
        }
    }

    override fun onQuickStartClick() {
        mView.provideFragmentAct()?.run {
            if (checkRun(this)) {
                QuickStartManager().requestQuickMatch(
                    this,
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw, null
                )
            }
        }
    }

}
