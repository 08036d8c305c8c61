/*
 * Runs a tooth-picking diagnostic overlay on top of the shark model. It reads a room id, a maximum
 * selection size and a display deadline from the launching intent. When the view is created, it
 * either dismisses at once because the deadline has passed, or it starts the model and subscribes
 * to both the model and the shark model controller. Tooth clicks keep a bounded, oldest-first
 * selection that is mirrored to the console, and a diagnostic click sends that selection to the
 * model. Model callbacks drive the countdowns, rotate the shark before showing a result, and
 * finish the mask; destruction undoes touch and subscriptions.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.diagnostic

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams
import com.pelnoren.chunk.game.sharkbite.holder.playing.model.SharkBiteGameSharkModelController
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelControllerRotateCallback
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelControllerSubscriber
import com.mc.model.shark.entity.SharkToothEntity
import java.util.LinkedList

class SharkBiteDiagnosticMaskPresenter(
        val console: SharkBiteGameConsole,
        val sharkModelController: SharkBiteGameSharkModelController)
    : SharkBiteDiagnosticMaskContract.IPresenter() {

    private var roomId: String? = null
    /**
     * Compared against SharkBiteConfig.Time.provideCurrentTimeMillis() in onIViewCreated. With the
     * default of 0, any non-negative current time is already past it, so the mask dismisses
     * immediately.
     */
    private var beforeDiagnosticFinishDisplayTimeMillis: Long = 0
    private var needPressTeethNum: Int = 0
    /**
     * Set by the init callback and checked again in onIViewCreated, so init data that has already
     * arrived still reaches the view.
     */
    private var _isInitTooth: Boolean = false
    private var _isViewCreated: Boolean = false
    private var _subscription: Subscription? = null
    private var _availableToothCount: Int = 0
    private var _dangerToothCount: Int = 0
    private var _sharkModelSubscription: Subscription? = null

    private val mDismissRunnable: Runnable = Runnable {
        mView.onReceivedFinishInstructions()
    }

    /**
     * Used as a FIFO queue: offer appends the newest tooth and poll removes the oldest.
     */
    private val pressTeethList: LinkedList<SharkToothEntity> by lazy { LinkedList<SharkToothEntity>() }

    private val _subscriber: SharkBiteDiagnosticMaskContract.IModel.DiagnosticSubscriber = object : SharkBiteDiagnosticMaskContract.IModel.DiagnosticSubscriber {

        override fun onReceivedSharkTeeth(availableToothCount: Int, dangerToothCount: Int) {

        }

        override fun onReceivedInitSharkTeeth(availableToothCount: Int, dangerToothCount: Int) {
            _isInitTooth = true
            if (_isViewCreated) {
                mView.onReceivedInitData(needPressTeethNum)
            }
            // Stored after notifying the view; the available count is later passed to
            // onReceivedRefreshSelectTeethNum on every accepted click.
            _availableToothCount = availableToothCount
            _dangerToothCount = dangerToothCount
        }

        override fun onReceivedTeethResult(toothResultParam: SettlementProcessParams.DiagnosticResultParam?) {
            // Touch is locked before anything else so the selection cannot change while a result
            // is pending. A null param leaves touch locked and shows nothing.
            sharkModelController.setTouchEnabled(false)
            toothResultParam?.let {
                toothResultParam.sharkRotation?.let {
                    if (it.size == 2) {
                        // A result with a two-element rotation is shown only when the rotation
                        // ends, whether finished or cancelled.
                        sharkModelController.rotateTo(it[0], it[1], degreePerMilliseconds = 0.15f, callback = object : SharkBiteGameModelControllerRotateCallback {
                            override fun onRotateFinished(isCancel: Boolean) {
                                mView.onReceivedDiagnosticResult(toothResultParam)
                            }
                        })
                        // Returns here so the immediate display below does not show the result a
                        // second time.
                        return
                    }
                }
                mView.onReceivedDiagnosticResult(toothResultParam)
            }
        }

        override fun onReceivedPrepareDiagnosticCountDown(remainTime: Long, maxTime: Long) {
            mView.onReceivedPrepareDiagnosticCountDownChanged(remainTime, maxTime)
            // Once the prepare countdown reaches zero or goes below it, no more teeth can be
            // picked.
            if (remainTime <= 0) {
                sharkModelController.setTouchEnabled(false)
            }
        }

        override fun onReceivedResultCountDown(remainTime: Long) {
            mView.onReceivedResultDiagnosticCountDownChanged(remainTime)
            if (remainTime <= 0) {
                mView.onReceivedFinishInstructions()
            }
        }

        override fun onReceivedDetachHolder() {
            mView.onReceivedFinishInstructions()
        }

        override fun onReceivedPreRotateShark(sharkRotation: FloatArray?) {
            sharkRotation?.let {
                if (it.size == 2) {
                    // Rotation with no callback, so nothing waits for it to end.
                    sharkModelController.rotateTo(it[0], it[1], degreePerMilliseconds = 0.15f, callback = null)
                }
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            roomId = it.getStringExtra("room_id")
            // A missing "number" leaves the value at 0, and then nothing can stay selected: each
            // offered tooth makes the size 1 > 0 and is polled straight back out.
            needPressTeethNum = it.getIntExtra("number", 0)
            beforeDiagnosticFinishDisplayTimeMillis = it.getLongExtra("finish_time", 0)
        }
    }

    override fun onDiagnosticClick() {
        pressTeethList.iterator().let { iterator ->
            mutableListOf<Int>().let {
                while (iterator.hasNext()) {
                    // Indices are shifted to 1-based and kept in selection order, oldest first.
                    it.add(iterator.next().index + 1)
                }
                mView.provideFragmentAct()?.let { fragmentAct ->
                    if (fragmentAct.checkRun()) {
                        // Example: teeth with indices 2 and 5 become [3, 6], which prints as "[3,
                        // 6]" and is stripped to "3,6". The request is sent only when checkRun()
                        // returns true.
                        mModel.requestDiagnosticTooth(fragmentAct, roomId, it.toTypedArray().contentToString().replace("[", "").replace("]", "").replace(" ", ""))
                    }
                }
            }
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        _isViewCreated = true
        when {
            // When the deadline has passed, no init or subscription happens, so both subscriptions
            // stay null until onIViewDestroyed.
            SharkBiteConfig.Time.provideCurrentTimeMillis() >= beforeDiagnosticFinishDisplayTimeMillis -> mDismissRunnable.run()
            else -> {
                mModel.init()
                _subscription = mModel.subscribe(_subscriber)
                if (_isInitTooth) {
                    mView.onReceivedInitData(needPressTeethNum)
                }
                sharkModelController.setTouchEnabled(true)
                _sharkModelSubscription = sharkModelController.subscribe(object: SharkBiteGameModelControllerSubscriber{
                    override fun onToothClicked(tooth: SharkToothEntity) {
                        // Clicks on teeth the console reports as unavailable are ignored and do
                        // not refresh the count.
                        if (console.isToothAvailable(tooth.index)) {
                            when {
                                // Clicking an already selected tooth toggles it off, matched
                                // through SharkToothEntity equality.
                                pressTeethList.contains(tooth) -> {
                                    pressTeethList.remove(tooth)
                                    console.processToothSelectedStateChanged(tooth.index, false)
                                }
                                else -> {
                                    pressTeethList.offer(tooth)
                                    SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.TOOTH_CLICK, false)
                                    console.processToothSelectedStateChanged(tooth.index, true)
                                    // Drop the oldest selection once more teeth are picked than allowed
                                    if (pressTeethList.size > needPressTeethNum) {
                                        // Example with a limit of 2 and selection [A, B]: clicking
                                        // C gives [A, B, C]. The size 3 > 2 polls A, deselects it
                                        // in the console, and leaves [B, C].
                                        pressTeethList.poll()?.let {
                                            console.processToothSelectedStateChanged(it.index, false)
                                        }
                                    }
                                }
                            }
                            // Reports the selected count, the limit and the available count after
                            // every accepted toggle.
                            mView.onReceivedRefreshSelectTeethNum(pressTeethList.size, needPressTeethNum, _availableToothCount)
                        }
                    }

                    override fun onSharkMouthClosed(teethState: IntArray) {
                    }
                })
            }
        }
    }

    override fun onIViewStarted() {
        // Clearing the selected hand cards is deferred through mView.onPostToUi rather than run
        // inline.
        mView.onPostToUi {
            console.clearSelectedHandCards()
        }
    }

    override fun onIViewDestroyed() {
        // Touch is disabled first; then the model matrix is synced, the selection is cleared, and
        // the model is released. Both unsubscribes tolerate null when the view was dismissed at
        // creation.
        sharkModelController.setTouchEnabled(false)
        super.onIViewDestroyed()
        console.syncModelMatrixToServer()
        pressTeethList.clear()
        mModel.release()
        _subscription?.unsubscribe()
        _sharkModelSubscription?.unsubscribe()
    }
}
