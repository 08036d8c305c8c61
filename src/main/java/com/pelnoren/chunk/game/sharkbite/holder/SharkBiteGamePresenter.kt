/*
 * Runs the shark bite game screen by turning model events into view calls and dialogs, and by
 * sending the prepare or start button to the model. onIViewCreated must run first: it registers
 * the subscriber and only then calls mModel.init(). _isViewDestroyed keeps a late RTC connect from
 * starting music and makes teardown run once. Prepare-cancel confirmation dialogs are held weakly
 * in a queue so that process 2 can dismiss any still open.
 */
package com.pelnoren.chunk.game.sharkbite.holder

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.dialog.SharkBiteEliminateDialog
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.result.SharkBiteResultActivity
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

class SharkBiteGamePresenter : SharkBiteGameContract.IPresenter() {

    /**
     * Set false on creation and true on the first destroy, which makes later destroy calls do
     * nothing.
     */
    private var _isViewDestroyed = false
    @SharkBiteConfig.GameProcess
    private var _gameProcess: Int = 0
    /**
     * 准备状态提示弹窗
     */
    private val _prepareStatusDialogs: LinkedBlockingQueue<WeakReference<DialogHint>> by lazy { LinkedBlockingQueue<WeakReference<DialogHint>>() }
    /**
     * 更改准备状态回调
     */
    private val _prepareStatusCallback = object : SharkBiteGameContract.IModel.IChangePrepareStatusCallback {

        // Only errno 443150 shows an uncancelable dialog whose confirm calls onMemberEscapeMidway;
        // any other failure reports a state mismatch.
        override fun onRequestFail(errno: Int, errMsg: String?) {
            when (errno) {
                443150 -> {
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 200, errMsg, R.string.confirm) {
                        mView.onMemberEscapeMidway()
                    }
                }
                else -> {
                    mView.onReceivedGameStateMismatched()
                }
            }
        }
    }

    override fun onIViewCreated() {
        _isViewDestroyed = false
        mModel.subscribe(object : SharkBiteGameContract.IModel.SharkGameModelSubscriber {

            override fun onRtcConnected() {
                if (!_isViewDestroyed) {
                    SharkBiteConfig.audioConsole?.startBGM(SharkBiteConfig.Resources.generateAudioResourcePath("shark_bite_bgm.m4a"))
                }
            }

            override fun onSelfPrepareStatusChanged(isManager: Boolean, isPlayer: Boolean, isPrepared: Boolean, isAbleStartGame: Boolean) {
                mView.onReceivedSelfPrepareStatusChanged(isManager, isPlayer, isPrepared, isAbleStartGame)
            }

            override fun onSeatsMemberChanged(seats: Array<SharkBiteSeatEntity>?, memberChangeReason: Int?) {
                mView.onReceivedMemberChanged(seats)
            }

            override fun onGameProcessChanged(process: Int, processParam: SharkBiteProcessParam?) {
                _gameProcess = process
                when (process) {
                    0 -> {
                    }
                    2 -> {
                        // A LinkedBlockingQueue iterator is weakly consistent, so removing entries
                        // during forEach does not throw. Each dialog still alive is dismissed, and
                        // entries whose dialog was already collected are removed too.
                        _prepareStatusDialogs.forEach { dialogRef ->
                            dialogRef.get()?.dismiss()
                            _prepareStatusDialogs.remove(dialogRef)
                        }
                        // Server remaining time is mapped onto the local clock. For example,
                        // endTime 10,000 and server now 7,000 leave 3,000, so the deadline is
                        // local now + 3,000. A missing endTime gives a negative value, which is
                        // clamped to 0, so the deadline is local now.
                        mView.onReceivedGameProcessChangedToStarting(System.currentTimeMillis() + (processParam?.startingParam?.endTime
                                ?: 0L).minus(SharkBiteConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0L))
                    }
                    3 -> {
                        mView.onReceivedGameProcessChangedToPlaying()
                    }
                    // Closes any elimination dialog, refreshes the prepare button from the model's
                    // current getters, then requests a fresh member list.
                    1 -> {
                        SharkBiteEliminateDialog.close()
                        mView.onReceivedGameProcessChangedToWaiting()
                        mView.onReceivedSelfPrepareStatusChanged(mModel.isSelfManage(), mModel.isSelfPlayer(), mModel.isSelfPrepared(), mModel.isAbleStartGame())
                        mModel.requestSynMemberList()
                    }
                    else -> {
                        // Any process value not matched above is shown as playing.
                        mView.onReceivedGameProcessChangedToPlaying()
                    }
                }
            }

            override fun onGameOver(processParam: SharkBiteProcessParam) {
                SharkBiteEliminateDialog.close()
                // Without finishingParam, nothing happens beyond closing the elimination dialog.
                processParam.finishingParam?.let { finishingParam ->
                    SharkBiteResultActivity.open(mView.provideFragmentAct(), finishingParam)
                    mModel.sendGameOverMessage(mView.provideFragmentAct(), processParam.roomId, processParam.playId, finishingParam.prepareTimeout)
                }
            }

            override fun onReceivedShowSelfOutPanel(sharkBiteOutedPlayerEntity: SharkBiteOutedPlayerEntity?) {
                sharkBiteOutedPlayerEntity?.apply {
                    // Returns from the whole handler when there is no activity to host the dialog.
                    SharkBiteEliminateDialog.make(mView.provideFragmentAct()?:return, roundNum, toothNum, playedCardNum)
                }
            }

        })
        // Called after subscribe so that events raised during init reach the subscriber.
        mModel.init()
    }

    override fun onIViewDestroyed() {
        // Both this method and processIViewDestroyedBeforeAnimation reach here, so the guard keeps
        // model release and cache cleanup from running twice.
        if (!_isViewDestroyed) {
            _isViewDestroyed = true
            mModel.release()
            SharkBiteConfig.audioConsole?.stopBGM()
            SharkBiteConfig.releaseCaches()
        }
    }

    /**
     * Tears down early. The normal destroy call that follows then finds the flag set and does
     * nothing.
     */
    override fun processIViewDestroyedBeforeAnimation() {
        onIViewDestroyed()
    }

    override fun onPrepareStartClick() {
        // Continues only when an activity exists and checkRun returns true.
        mView.provideFragmentAct()?.takeIf { it.checkRun() }?.apply {
            when {
                // A manager requests a game start, while any other member toggles their own
                // prepared state.
                mModel.isSelfManage() -> {
                    mModel.requestStartGame(this, _prepareStatusCallback)
                }
                else -> {
                    val isSelfPrepared = mModel.isSelfPrepared()
                    // Cancelling while prepared with auto start on needs confirmation first.
                    // onAction sends the opposite of isSelfPrepared as read at click time.
                    if (isSelfPrepared && mModel.isAutoStartGame()) {
                        DialogHint.make(DialogConfig.Type.Cancelable, 4, this,
                                getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message),
                                getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message_bt_cancel),
                                object : HintAction {
                                    override fun onAction() {
                                        mModel.requestChangePrepareStatus(this@apply, !isSelfPrepared, _prepareStatusCallback)
                                    }

                                },
                                getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message_bt_continue), null).apply {
                            // Held weakly so that the queue does not keep a closed dialog in
                            // memory.
                            _prepareStatusDialogs.add(WeakReference(this))
                        }.show()
                    } else {
                        mModel.requestChangePrepareStatus(this, !isSelfPrepared, _prepareStatusCallback)
                    }
                }
            }
        }
    }
}
