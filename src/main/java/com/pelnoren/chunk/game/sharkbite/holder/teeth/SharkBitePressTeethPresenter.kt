/*
 * Drives the tooth-pressing step of a shark-bite round. It reads the room id and a "my turn" flag
 * from the launching intent, then listens to two sources: press-teeth events from the model, and
 * tooth clicks from the shark model controller. Clicks build a selection list capped at the
 * required count, and pressTeethSure sends it to the model as a comma-separated list of 1-based
 * numbers. Each incoming tooth or escape result goes into a queue and is shown one at a time,
 * after an optional shark rotation, until the view calls runNextTeethResult. The subscriptions
 * made in onIViewCreated are released in onIViewDestroyed.
 */
package com.pelnoren.chunk.game.sharkbite.holder.teeth

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.holder.playing.model.SharkBiteGameSharkModelController
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelControllerRotateCallback
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelControllerSubscriber
import com.pelnoren.party.R
import com.mc.model.shark.entity.SharkToothEntity

import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max

class SharkBitePressTeethPresenter(
        val console: SharkBiteGameConsole,
        val sharkModelController: SharkBiteGameSharkModelController
) : SharkBitePressTeethContract.IPresenter() {

    /**
     * Selected teeth in click order; when the selection grows past the required count, the oldest
     * entry at the head is removed first.
     */
    private val pressTeethList: LinkedList<SharkToothEntity> by lazy { LinkedList<SharkToothEntity>() }
    /**
     * Diagnostics for the currently selected teeth; a diagnostic matches a tooth when its 1-based
     * position minus one equals the tooth's index.
     */
    private val diagnosticShowList: LinkedList<SharkBiteDiagnosticEntity> by lazy { LinkedList<SharkBiteDiagnosticEntity>() }

    /**
     * Subscription to the model's press-teeth events, created in onIViewCreated and unsubscribed
     * on destroy.
     */
    private var mSubscription: Subscription? = null
    private var roomId: String? = null
    // 是否是自己的回合
    private var isSelfPress: Boolean = false

    /**
     * Number of teeth the player must select; it only changes when the model reports a different
     * count.
     */
    private var _needPressTeethNum: Int = 0
    private var _diagnostic: Array<SharkBiteDiagnosticEntity>? = null
    /**
     * Guide position is 1-based, while console tooth indexes are 0-based.
     */
    private var _guidePosition: Int = 0
    private var _sharkRotation: FloatArray? = null

    private var _sharkModelSubscription: Subscription? = null
    private var _sharkModelSubscriber: SharkBiteGameModelControllerSubscriber? = null

    /**
     * A null intent leaves roomId null and isSelfPress false, so onIViewCreated then sets up the
     * model as if it were not this player's turn.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            roomId = it.getStringExtra("room_id")
            isSelfPress = it.getBooleanExtra("key_1", false)
        }
    }

    override fun onIViewStarted() {
        // Posted to the UI thread so hand-card selections are cleared on every start of the view.
        mView.onPostToUi { console.clearSelectedHandCards() }
    }

    /**
     * Held while onReceivedTeethResult updates the result queue and the running flag.
     */
    private val locker = ReentrantLock()
    /**
     * True while queued results are being shown; it is reset only when runTeethResultAnim finds
     * the queue empty.
     */
    private var runToothResult = false
    private val extractToothResultList
        by lazy { LinkedList<ToothResultParams>() }

    /**
     * Shows the head of the result queue and returns. The next result is shown only when the view
     * calls runNextTeethResult. When the queue is found empty, the running flag is cleared, so the
     * next incoming result starts a new chain.
     */
    private fun runTeethResultAnim() {
        if (extractToothResultList.size <= 0) {
            runToothResult = false
            return
        }
        extractToothResultList.poll()?.let { params ->
            val extractToothResult = params.extractToothResult
            var card: SharkBiteCardEntity? = extractToothResult.card
            var sharkRotation: FloatArray? = params.sharkRotation

            // A result with no card is treated as a danger tooth and is routed to the escape path,
            // together with whether the player holds an "escape" card.
            val isDanger = (card == null)
            if (sharkRotation != null && sharkRotation.size == 2) {
                // The result is shown in the rotation callback, which fires whether or not the
                // rotation was cancelled, so the queue never stalls on an interrupted rotation.
                sharkModelController.rotateTo(sharkRotation[0], sharkRotation[1], 0.15f, object : SharkBiteGameModelControllerRotateCallback {
                    override fun onRotateFinished(isCancel: Boolean) {
                        if (isDanger) {
                            mView.onReceivedEscapeResult(extractToothResult, console.hasHandCard("escape"))
                        } else {
                            mView.onReceivedTeethResult(extractToothResult)
                        }
                    }
                })
            } else {
                // Without a two-element rotation array, the result is shown at once.
                if (isDanger) {
                    mView.onReceivedEscapeResult(extractToothResult, console.hasHandCard("escape"))
                } else {
                    mView.onReceivedTeethResult(extractToothResult)
                }
            }

        } ?: runTeethResultAnim()
    }

    /**
     * Any count mismatch shows a plural hint built from the required count, for example need 3
     * with 2 selected. max(1, n) keeps the quantity passed to the plurals lookup at least 1.
     */
    override fun pressTeethSure() {
        if (pressTeethList.size != _needPressTeethNum) {
            val str = mView.provideFragmentAct()?.resources?.getQuantityString(R.plurals.shark_bite_press_tooth_num_hint, max(1, _needPressTeethNum), _needPressTeethNum) ?: ""
            mView.onReceivedToastNotify(str)
            return
        }
        if (pressTeethList.size < _needPressTeethNum) {
            return
        }
        // Converts 0-based tooth indexes to 1-based numbers in selection order; for example,
        // indexes 0 and 4 become "1,5".
        var indexs = StringBuffer()
        for (i in 0 until pressTeethList.size) {
            indexs.append(pressTeethList[i].index + 1)
            if (i < pressTeethList.size - 1) {
                indexs.append(",")
            }
        }
        mModel.requestPressTeeth(mView.provideFragmentAct() as Context, roomId, indexs.toString())
    }

    override fun playEscapeCard() {
        mModel.playEscapeCard(mView.provideFragmentAct() as Context, roomId)
    }

    /**
     * For example, guide position 3 flashes the tooth at console index 2.
     */
    override fun processToothFlashStateChanged(flash: Boolean) {
        //在这里需要使用指引引导位置进行翻转
        console.changeToothFlashState(_guidePosition - 1, flash)
    }

    /**
     * Only teeth that are still available get deselected in the console. The list itself is not
     * cleared here; that happens when a result arrives.
     */
    override fun cancelPressTeeth() {
        if (pressTeethList.size > 0) {
            for (tooth in pressTeethList) {
                //清除选中的牙齿选择状态
                if (console.isToothAvailable(tooth.index)) {
                    console.processToothSelectedStateChanged(tooth.index, false)
                }
            }
        }
        mView.onReceivedFinishInstructions()
    }

    override fun runNextTeethResult() {
        runTeethResultAnim()
    }

    /**
     * Forwards model events to the view and applies the state changes each event needs.
     */
    private val mSubscriber: SharkBitePressTeethContract.IModel.PressTeethSubscriber = object : SharkBitePressTeethContract.IModel.PressTeethSubscriber {
        override fun onReceivedCountDownProgress(progress: Long, max: Long) {
            mView.onReceivedCountDownProgress(progress, max)
        }

        override fun onReceivedPressTeethNum(teethNum: Int, guidePosition: Int, sharkRotation: FloatArray?, diagnostic: Array<SharkBiteDiagnosticEntity>?) {
            // A repeated count is ignored entirely, so the guide, rotation and diagnostics are
            // kept from the first report of that count.
            if (_needPressTeethNum != teethNum) {
                _needPressTeethNum = teethNum
                _guidePosition = guidePosition
                _sharkRotation = sharkRotation
                _diagnostic = diagnostic

                if (sharkRotation != null && sharkRotation.size == 2) {
                    // The view is told whether a rotation happened: true after the rotation
                    // callback, false when no valid rotation was given.
                    sharkModelController.fakeDragRotateTo(sharkRotation[0], sharkRotation[1], 0.15f, object : SharkBiteGameModelControllerRotateCallback {
                        override fun onRotateFinished(isCancel: Boolean) {
                            mView.onReceivedSelfPressTeeth(teethNum, true)
                        }
                    })
                } else {
                    mView.onReceivedSelfPressTeeth(teethNum, false)
                }
            }
        }

        override fun onPressTeethSuccess() {
        }

        // A null or empty error message shows nothing.
        override fun onPressTeethFail(errno: Int, errMsg: String?) {
            if (!errMsg.isNullOrEmpty()) {
                mView.onReceivedToastNotify(errMsg!!)
            }
        }

        // The system pressed teeth on the player's behalf. Selections are cleared and touch is
        // disabled. A hint offering a return to the voice room is shown only when it was this
        // player's turn and the top activity is not the voice room.
        override fun onReceivedSysPressTeeth() {
            //系统随机进行翻牙齿的动作
            console.clearAllTeethSelectedState()
            sharkModelController.setTouchEnabled(false)

            ActivityStack.getTopWithoutFinish()?.let {
                if (it !is VoiceChatRoomActivity && isSelfPress) {
                    ImmersiveHint
                            .make(
                                    ImmersiveConfig.Type.Hint,
                                    it,
                                    R.string.shark_bite_your_round_press_teeth_time_out,
                                    R.string.shark_bite_your_round_start_look,
                                    HintAction {
                                        //回到语音房界面
                                        it.startActivity(VoiceChatRoomActivity.buildClearTopIntent(it, true, false))
                                    }
                            )
                            .show()
                }
            }

            mView.onReceivedSysPressTeeth()
        }

        override fun onReceivedEscapeCountDown(remindMill: Long) {
            mView.onReceivedEscapeCountDown(remindMill)
        }

        override fun onReceivedSharkTeeth(availableToothCount: Int, dangerToothCount: Int) {
            mView.onReceivedSharkTeeth(availableToothCount, dangerToothCount)
        }

        // Rotation without a callback; nothing waits for it to finish.
        override fun onReceivedPreRotateShark(sharkRotation: FloatArray?) {
            if (sharkRotation != null && sharkRotation.size == 2) {
                sharkModelController.rotateTo(sharkRotation[0], sharkRotation[1], 0.15f, null)
            }
        }

        // Every result resets the selection and diagnostics and disables touch. The result is
        // queued, and the display chain starts only if it is not already running; otherwise the
        // result waits for runNextTeethResult.
        override fun onReceivedTeethResult(extractToothResult: SharkBiteTeethResultEntity, sharkRotation: FloatArray?) {
            locker.lock()
            try {
                sharkModelController.setTouchEnabled(false)
                pressTeethList.clear()
                diagnosticShowList.clear()

                extractToothResultList.offer(ToothResultParams(extractToothResult, sharkRotation))

                if (!runToothResult) {
                    runToothResult = true
                    runTeethResultAnim()
                }
            } finally {
                locker.unlock()
            }
        }

        // Escape results share the same queue; runTeethResultAnim decides between escape and tooth
        // display by whether the card is null.
        override fun onReceivedEscapeResult(extractToothResult: SharkBiteTeethResultEntity, sharkRotation: FloatArray?) {
            onReceivedTeethResult(extractToothResult, sharkRotation)
        }

        override fun onReceivedPlayEscapedCard(sharkBiteCard: SharkBiteCard) {
            mView.onReceivedPlayEscapedCard(sharkBiteCard)
        }

        override fun onReceivedSharkBitten() {
            mView.onReceivedSharkBitten()
        }

        override fun onReceivedFinish() {
            mView.onReceivedFinishInstructions()
        }
    }


    /**
     * Uses isSelfPress taken from the intent: the model is initialised with it, and shark touch is
     * enabled only on this player's own turn.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()

        mModel.init(isSelfPress)
        mSubscription = mModel.subscribe(mSubscriber)
        sharkModelController.setTouchEnabled(isSelfPress)
        val sharkModelSubscriber = object : SharkBiteGameModelControllerSubscriber {
            // Clicks on unavailable teeth are ignored. A click on a tooth already in the list
            // deselects it; any other click selects it.
            override fun onToothClicked(tooth: SharkToothEntity) {
                if (console.isToothAvailable(tooth.index)) {
                    if (pressTeethList.contains(tooth)) {
                        pressTeethList.remove(tooth)
                        // Removes only the first diagnostic matching this tooth, then stops, so
                        // the loop does not keep iterating over a list it has just changed.
                        for (i in 0 until diagnosticShowList.size) {
                            var diagnostic = diagnosticShowList[i]
                            if ((diagnostic.position - 1) == tooth.index) {
                                diagnosticShowList.remove(diagnostic)
                                break
                            }
                        }
                        //取消选中当前的牙齿
                        console.processToothSelectedStateChanged(tooth.index, false)
                    } else {
                        //播放选中牙齿的音效
                        SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.TOOTH_CLICK, false)
                        pressTeethList.offer(tooth)
                        console.processToothSelectedStateChanged(tooth.index, true)
                        // Adds the first diagnostic whose 1-based position matches the clicked
                        // tooth, if a diagnostic array was received.
                        _diagnostic?.let {
                            if (it.size > 0) {
                                for (diagnostic in it) {
                                    if ((diagnostic.position - 1) == tooth.index) {
                                        diagnosticShowList.offer(diagnostic)
                                        break
                                    }
                                }
                            }
                        }
                        // Keeps the selection at the required size by dropping the oldest pick.
                        // For example, with 2 needed and A and B selected, clicking C deselects A,
                        // leaving B and C.
                        if (pressTeethList.size > _needPressTeethNum) {
                            pressTeethList.poll()?.let {
                                console.processToothSelectedStateChanged(it.index, false)
                                for (i in 0 until diagnosticShowList.size) {
                                    var diagnostic = diagnosticShowList[i]
                                    if ((diagnostic.position - 1) == it.index) {
                                        diagnosticShowList.remove(diagnostic)
                                        break
                                    }
                                }
                            }
                        }
                    }

                    // Reports the selected count, the required count and the matching diagnostics
                    // after every accepted click.
                    mView.onReceivedRefreshSelectTeethNum(pressTeethList.size, _needPressTeethNum, diagnosticShowList.toTypedArray(), isPressTeeth = true)
                }
            }

            override fun onSharkMouthClosed(teethState: IntArray) {
                mView.onReceivedFinishInstructions()
            }
        }
        _sharkModelSubscription = sharkModelController.subscribe(sharkModelSubscriber)
        _sharkModelSubscriber = sharkModelSubscriber

        if (isSelfPress) {
            // The click event is tracked only when it is this player's turn.
            SharkBiteConfig.eventTrackConsole?.eventExtractToothBtnClicked(mView.provideFragmentAct() as Context)
        }
    }

    /**
     * The model matrix is synced before the model is released. Both subscriptions are then dropped
     * and touch is disabled, so no clicks or events reach this presenter afterwards.
     */
    override fun onIViewDestroyed() {
        //同步模型矩阵到服务器
        console.syncModelMatrixToServer()

        mModel.release()
        mSubscription?.unsubscribe()
        mSubscription = null
        _diagnostic = null

        sharkModelController.setTouchEnabled(false)
        _sharkModelSubscription?.unsubscribe()
        _sharkModelSubscription = null
        _sharkModelSubscriber = null
    }

    /**
     * Pairs a result with its optional rotation so the queued item can rotate the shark before the
     * result is shown.
     */
    class ToothResultParams constructor(
            val extractToothResult: SharkBiteTeethResultEntity,
            val sharkRotation: FloatArray?
    )
}
