/*
 * Keeps the client-side state of a shark model: a 16-value transform matrix, and for each tooth a
 * stored state, a selection flag and a flash phase. Changes are pushed to two subscriber queues.
 * Server data enters through resetTeeth, syncTeeth and syncTooth, which write tooth state under
 * _lock and collect callbacks, then notify render subscribers after the lock is released.
 * Subscribers never get the raw stored value; they get provideToothState, which lays selection and
 * flash phase over available teeth. Flashing runs as start, stop and self-rescheduling update
 * messages on a Handler, so init must be called first, and release cancels the pending messages.
 */
package com.pelnoren.chunk.game.sharkbite.module

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.tools.memory.EmptySubscription
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethEntity
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameSharkToothSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelRenderSubscriber

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 鲨鱼模型模块
 * **/
internal class SharkModelModule {


    /**
     * A ReentrantLock, so updateAvailableAndDangerToothCount can take it again while resetTeeth or
     * syncTeeth already hold it.
     */
    private val _lock: ReentrantLock by lazy { ReentrantLock() }                            //同步锁
    /**
     * Holds 16 values; updateModelMatrix copies into this array instead of replacing it, so
     * provideModelMatrix always hands out the same instance.
     */
    private val _modelMatrix: FloatArray by lazy { SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX }    //模型变换矩阵
    /**
     * Scratch buffer where syncTeeth builds the full server view before merging it into
     * _teethState, so rejected transitions never touch the stored state.
     */
    private val _tempTeethState: IntArray by lazy { IntArray(SharkBiteConfig.SharkModel.TOOTH_COUNT) }                          //临时牙齿状态数组
    /**
     * Indexed from 0, while server positions are 1-based and converted with minus one; stored
     * values 0, -1 and 5 count as unavailable per isStateAvailable.
     */
    private val _teethState: IntArray by lazy { IntArray(SharkBiteConfig.SharkModel.TOOTH_COUNT) }                              //牙齿状态数组
    /**
     * Sized from _teethState, so both arrays always share the same indices.
     */
    private val _selectedState: BooleanArray by lazy { BooleanArray(_teethState.size) }     //牙齿选择状态数组
    /**
     * Flash phase per tooth: 0 means not flashing; otherwise it alternates between 2 and 1 on each
     * update message.
     */
    private val _flashingTeeth: IntArray by lazy { IntArray(SharkBiteConfig.SharkModel.TOOTH_COUNT) }                           //牙齿闪烁数组
    /**
     * LinkedBlockingQueue lets subscribers be added or removed from another thread while a forEach
     * over the queue is running.
     */
    private val _toothStateSubscribers by lazy { LinkedBlockingQueue<SharkBiteGameSharkToothSubscriber>() }     //牙齿状态观察者组
    private val _modelRenderSubscribers by lazy { LinkedBlockingQueue<SharkBiteGameModelRenderSubscriber>() }   //模型渲染观察者组
    /**
     * Null before init and after release; every flash entry point uses a safe call, so flashing
     * does nothing in that time.
     */
    private var _toothFlashHandler: ToothFlashHandler? = null                               //牙齿闪烁句柄

    /**
     * Written by updateAvailableAndDangerToothCount and again directly at the end of syncTeeth.
     */
    var availableToothCount: Int = 0                                                        //可用牙齿数量
        private set
    var dangerToothCount: Int = 0                                                           //危险牙齿数量
        private set


    /**
     * A null looper makes the handler fall back to the main looper.
     */
    internal fun init(looper: Looper?) {
        _toothFlashHandler = ToothFlashHandler(looper, this)
    }

    /**
     * The field is cleared before the queue is emptied, so a flash message being handled right now
     * finds no handler and cannot reschedule itself; removeCallbacksAndMessages(null) drops every
     * pending message.
     */
    internal fun release() {
        val h = _toothFlashHandler
        _toothFlashHandler = null
        h?.removeCallbacksAndMessages(null)
    }


    /**
     * The new subscriber gets the current counts right away rather than waiting for the next
     * change; a null subscriber yields an EmptySubscription.
     */
    internal fun subscribe(s: SharkBiteGameSharkToothSubscriber?): Subscription {
        return if (null != s) {
            _toothStateSubscribers.offer(s)
            s.onAvailableOrDangerToothCountChanged(availableToothCount, dangerToothCount)
            ToothStateSubscription(this, s)
        } else EmptySubscription()
    }

    /**
     * Replays the displayed state of every tooth and then a copy of the matrix, so a new renderer
     * can draw the current model at once without being able to change the module's matrix.
     */
    internal fun subscribeModelRender(s: SharkBiteGameModelRenderSubscriber?): Subscription {
        return if (null != s) {
            _modelRenderSubscribers.offer(s)
            _teethState.indices.forEach { i -> s.onToothStateSynced(i, provideToothState(i)) }
            s.onModelMatrixUpdated(FloatArray(_modelMatrix.size).also { System.arraycopy(_modelMatrix, 0, it, 0, it.size) })
            ModelRenderSubscription(this, s)
        } else EmptySubscription()
    }

    /**
     * 通过牙齿索引position获取该牙齿是否可用
     * **/
    internal fun isToothAvailable(toothIndex: Int): Boolean {
        // An out-of-range index reads as 0, which isStateAvailable rejects, so an index of -1 or
        // TOOTH_COUNT gives false.
        return isStateAvailable(_teethState.getOrNull(toothIndex) ?: 0)
    }

    /**
     * 更新模型变换矩阵
     * **/
    internal fun updateModelMatrix(mm: FloatArray, notifyView: Boolean) {
        // Arrays of any other size are silently ignored. Subscribers receive the caller's array mm
        // itself, not the module's copy.
        if (mm.size == 16) {
            System.arraycopy(mm, 0, _modelMatrix, 0, 16)
            if (notifyView) _modelRenderSubscribers.forEach { it.onModelMatrixUpdated(mm) }
        }
    }

    internal fun syncModelMatrixToServer(roomId: String, playId: String) {
        // One snapshot is shared by all subscribers, so each one sees the same values.
        val modelMatrix = FloatArray(16).also { System.arraycopy(_modelMatrix, 0, it, 0, 16) }
        _modelRenderSubscribers.forEach { it.onModelMatrixShouldSyncToServer(roomId, playId, modelMatrix) }
    }

    /**
     * 获取最新的模型矩阵
     * **/
    internal fun provideModelMatrix(): FloatArray {
        // Returns the backing array itself, so writes by the caller change the module's matrix.
        return _modelMatrix
    }


    internal fun processRemoteModelRotateInstructions(rotateX: Float, rotateY: Float) {
        // Only forwards the rotation to render subscribers; _modelMatrix is not changed here.
        _modelRenderSubscribers.forEach { it.onReceivedRemoteModelRotateInstruction(rotateX, rotateY) }
    }

    /**
     * Returns 1-based positions: selections at indices 0 and 4 give [1, 5]. It returns null rather
     * than an empty array when nothing is selected, and it reads without taking the lock.
     */
    internal fun provideSelectedToothPositions(): IntArray? {
        val allSelected = LinkedList<Int>()
        for (i in _selectedState.indices) {
            if (_selectedState[i]) allSelected.add(i + 1)
        }
        return if (allSelected.isEmpty()) null else allSelected.toIntArray()
    }

    /**
     * 重置所有牙齿状态
     * @param teeth 服务端同步到的牙齿信息数据，按照以下逻辑进行更新：
     *              1、首先清空本地所有牙齿状态和牙齿选择状态；
     *              2、根据available字段更新可用牙齿数量，并将对应位置的牙齿状态置为可用；
     *              3、将其余不可用的牙齿索引通知给模型渲染观察者；
     * **/
    internal fun resetTeeth(teeth: SharkBiteTeethEntity) {
        val lockTeethPositions: IntArray
        _lock.withLock {
            //默认清空所有牙齿状态和是否选择状态
            _teethState.fill(-1)
            _selectedState.fill(false)
            //更新所有可用的牙齿状态
            val availablePositions = teeth.available
            if (availablePositions == null || availablePositions.isEmpty()) {
                updateAvailableAndDangerToothCount(0, teeth.bittenNum)
            } else {
                updateAvailableAndDangerToothCount(availablePositions.count(), teeth.bittenNum)
                // Available positions are 1-based and must lie in 1..TOOTH_COUNT, otherwise the
                // array write throws.
                for (toothPosition in availablePositions) { _teethState[toothPosition - 1] = 1 }
            }
            //收集所有不可用的牙齿索引
            lockTeethPositions = IntArray(_teethState.size - availableToothCount) { -2 }
            var i = 0
            for (k in _teethState.indices) {
                if (_teethState[k] == -1) {
                    lockTeethPositions[i++] = k
                }
            }
        }
        // Runs outside the lock; the array holds 0-based indices of teeth left at -1.
        _modelRenderSubscribers.forEach { it.onTeethReset(lockTeethPositions) }
    }

    /**
     * 同步牙齿信息：
     * 根据服务端同步过来的牙齿信息进行牙齿状态的更新；
     * @param teeth 同步过来的牙齿信息
     * @param diagnostics 同步过来的牙齿诊断信息
     * @param excludeServerToothPositions 排除指定的牙齿位置
     * ***/
    internal fun syncTeeth(teeth: SharkBiteTeethEntity, diagnostics: Array<SharkBiteDiagnosticEntity>?, excludeServerToothPositions: IntArray?) {
        // Holds only tooth indices; the state each subscriber sees is read when the callback runs.
        val arrNotified = LinkedList<ToothStateSyncedCallback>()
        _lock.withLock {
            //重置临时牙齿状态
            _tempTeethState.fill(5)
            //根据服务端同步过来的禁用牙齿信息
            teeth.disabled?.forEach { _tempTeethState[it - 1] = -1 }
            //根据服务端状态同步过来的鲨鱼牙齿信息
            val availablePositions = teeth.available
            if (availablePositions == null || availablePositions.isEmpty()) {
                updateAvailableAndDangerToothCount(0, teeth.bittenNum)
            } else {
                updateAvailableAndDangerToothCount(availablePositions.count(), teeth.bittenNum)
                // Applied after the disabled list, so a position that appears in both ends as 1.
                for (position in availablePositions) { _tempTeethState[position - 1] = 1 }
            }
            //根据服务端同步过来的诊断信息更新临时牙齿状态
            diagnostics?.forEach {
                if (null == excludeServerToothPositions || !excludeServerToothPositions.contains(it.position)) {
                    // A diagnostic without a card proposes 3 and one with a card proposes 4,
                    // checked against the temporary value. With temp 1 and proposal 3 the update
                    // is allowed because the old state is 1. With temp -1 and proposal 3 it is
                    // rejected, so the tooth stays -1.
                    val state = if (null == it.card) 3 else 4
                    if (isToothStateUpdateAvailable(_tempTeethState[it.position - 1], state)) _tempTeethState[it.position - 1] = state
                }
            }
            //根据最终计算出来的临时牙齿状态同步更新本地持有的牙齿状态
            for (i in _tempTeethState.indices) {
                // Excluded positions are skipped in both passes, so their local state is kept
                // whatever the server sent. Other teeth follow the same transition rule against
                // the stored state, and only real changes queue a callback.
                if ((null == excludeServerToothPositions || !excludeServerToothPositions.contains(i + 1)) &&
                        isToothStateUpdateAvailable(_teethState[i], _tempTeethState[i])) {
                    _teethState[i] = _tempTeethState[i]
                    arrNotified.add(ToothStateSyncedCallback(i, this@SharkModelModule))
                }
            }
            availableToothCount = teeth.available?.size ?: 0
        }
        val arrCallback = arrNotified.toTypedArray()
        // The outer loop runs over subscribers, so each subscriber gets every changed tooth in
        // index order.
        if (arrCallback.isNotEmpty()) _modelRenderSubscribers.forEach { s -> arrCallback.forEach { it.callback(s) } }
    }

    /**
     * 更新指定位置处的牙齿状态
     * @param serverToothPosition 服务端牙齿位置
     * @param state 目标状态
     * **/
    internal fun syncTooth(serverToothPosition: Int, @SharkBiteConfig.SharkModel.SharkToothState state: Int) {
        // Converts the 1-based server position; a position outside 1..TOOTH_COUNT throws on the
        // array read.
        val toothIndex = serverToothPosition - 1
        var callback: ToothStateSyncedCallback?
        _lock.withLock {
            if (isToothStateUpdateAvailable(_teethState[toothIndex], state)) {
                _teethState[toothIndex] = state
                callback = ToothStateSyncedCallback(toothIndex, this@SharkModelModule)
            } else callback = null
        }
        // Notifies outside the lock, and only when the transition rule accepted the new state.
        callback?.let { c -> _modelRenderSubscribers.forEach { c.callback(it) } }
    }

    /**
     * 更新指定位置牙齿的被选择状态
     * @param toothIndex 被点击的牙齿索引
     * @param isSelected 目标状态
     * **/
    internal fun updateToothSelectedState(toothIndex: Int, isSelected: Boolean) {
        // Compares the displayed state before and after the change, not the flag itself. For an
        // available, non-flashing tooth stored as 1, selecting it changes the display from 1 to 2
        // and notifies. For a flashing or unavailable tooth the display does not change, so
        // nothing is sent.
        var previousState: Int = 0
        var currentState: Int = 0
        _lock.withLock {
            previousState = provideToothState(toothIndex)
            // An out-of-range index or an unchanged flag leaves currentState equal to
            // previousState, so no notification follows.
            if (toothIndex in _selectedState.indices && _selectedState[toothIndex] != isSelected) {
                _selectedState[toothIndex] = isSelected
                currentState = provideToothState(toothIndex)
            } else currentState = previousState
        }
        // The state is read again outside the lock when each subscriber is called.
        if (previousState != currentState) _modelRenderSubscribers.forEach { it.onToothStateSynced(toothIndex, provideToothState(toothIndex)) }
    }

    internal fun provideSelectedToothCount(): Int {
        // Counts without taking the lock.
        var count = 0
        for (i in _selectedState.indices) { if (_selectedState[i]) ++count }
        return count
    }


    internal fun syncToothSelectedState(selectedPositions: IntArray?) {
        // A null or empty list deselects every tooth through clearToothSelectedState(null).
        if (null == selectedPositions || selectedPositions.isEmpty()) clearToothSelectedState(null)
        else {
            val arrNotifiedToothState = LinkedList<ToothStateSyncedCallback>()
            _lock.withLock {
                _selectedState.indices.forEach { i ->
                    if (selectedPositions.contains(i + 1)) {
                        // Positions are 1-based. Only a flag that actually flips queues a
                        // callback; also records it while the assignment value stays true or
                        // false.
                        if (!_selectedState[i]) _selectedState[i] = true.also { arrNotifiedToothState.add(ToothStateSyncedCallback(i, this@SharkModelModule)) }
                    } else {
                        if (_selectedState[i]) _selectedState[i] = false.also { arrNotifiedToothState.add(ToothStateSyncedCallback(i, this@SharkModelModule)) }
                    }
                }
            }
            val arrCallback = arrNotifiedToothState.toTypedArray()
            if (arrCallback.isNotEmpty()) _modelRenderSubscribers.forEach { s -> arrCallback.forEach { it.callback(s) } }
        }
    }

    /**
     * 清除指定位置的牙齿选择状态
     * @param excludeToothPositions 排除的牙齿位置
     * */
    internal fun clearToothSelectedState(excludeToothPositions: IntArray?) {
        val arrNotifiedToothState = LinkedList<ToothStateSyncedCallback>()
        // Excluded positions are 1-based and keep their selection; null excludes nothing. Only
        // teeth that were selected queue a callback.
        _lock.withLock { _selectedState.indices.filter { _selectedState[it] && (null == excludeToothPositions || !excludeToothPositions.contains(it + 1)) }.forEach { index -> _selectedState[index] = false.also { arrNotifiedToothState.add(ToothStateSyncedCallback(index, this@SharkModelModule)) } } }
        val arrCallback = arrNotifiedToothState.toTypedArray()
        if (arrCallback.isNotEmpty()) _modelRenderSubscribers.forEach { s -> arrCallback.forEach { it.callback(s) } }
    }

    /**
     * 开始牙齿闪烁
     * **/
    internal fun startToothFlash(toothIndex: Int) {
        // The work runs later on the handler's looper; toothIndex is 0-based here, unlike the
        // server positions.
        _toothFlashHandler?.sendToothStartFlashMessage(toothIndex)
    }

    /**
     * 停止指定牙齿的闪烁
     * **/
    internal fun stopToothFlash(toothIndex: Int) {
        _toothFlashHandler?.sendToothStopFlashMessage(toothIndex)
    }

    /**
     * 处理单个牙齿的开始闪烁流程
     * **/
    private fun processToothFlashStarted(toothIndex: Int) {
        var callback: ToothStateSyncedCallback?
        _lock.withLock {
            // Only a tooth with phase 0 starts, so a repeated start does not create a second
            // update chain. The tooth enters phase 2, and the first update is scheduled one
            // TOOTH_FLASH_INTERVAL later.
            callback = if (toothIndex in _flashingTeeth.indices && _flashingTeeth[toothIndex] == 0) {
                val previousState = provideToothState(toothIndex)
                _flashingTeeth[toothIndex] = 2
                _toothFlashHandler?.sendToothUpdateFlashMessage(toothIndex, SharkBiteConfig.SharkModel.TOOTH_FLASH_INTERVAL)
                // An available tooth that was already selected shows 2 both before and after, so
                // no callback is sent. An unavailable tooth ignores the flash phase in
                // provideToothState, yet its update chain still runs.
                if (previousState == provideToothState(toothIndex)) null else ToothStateSyncedCallback(toothIndex, this@SharkModelModule)
            } else null
        }
        callback?.let { c -> _modelRenderSubscribers.forEach { c.callback(it) } }
    }

    /**
     * 处理指定位置牙齿的闪烁停止流程
     * **/
    private fun processToothFlashStopped(toothIndex: Int) {
        var callback: ToothStateSyncedCallback?
        _lock.withLock {
            callback = if (toothIndex in _flashingTeeth.indices) {
                val previousState = provideToothState(toothIndex)
                // Resetting to 0 ends the chain: the pending update message then fails the check
                // in processToothFlashUpdated and does not reschedule.
                _flashingTeeth[toothIndex] = 0
                if (previousState == provideToothState(toothIndex)) null else ToothStateSyncedCallback(toothIndex, this@SharkModelModule)
            } else null
        }
        callback?.let { c -> _modelRenderSubscribers.forEach { c.callback(it) } }
    }

    /**
     * 处理牙齿的闪烁状态更新流程
     * **/
    private fun processToothFlashUpdated(toothIndex: Int) {
        var callback: ToothStateSyncedCallback?
        _lock.withLock {
            callback = if (toothIndex in _flashingTeeth.indices && _flashingTeeth[toothIndex] != 0) {
                val state = _flashingTeeth[toothIndex]
                // Toggles between phases 2 and 1 and schedules the next tick, so the chain
                // continues until the phase becomes 0 or the handler is released. The callback is
                // sent on every tick.
                _flashingTeeth[toothIndex] = if (state == 1) 2 else 1
                _toothFlashHandler?.sendToothUpdateFlashMessage(toothIndex, SharkBiteConfig.SharkModel.TOOTH_FLASH_INTERVAL)
                ToothStateSyncedCallback(toothIndex, this@SharkModelModule)
            } else null
        }
        callback?.let { c -> _modelRenderSubscribers.forEach { c.callback(it) } }
    }

    /**
     * 在游戏过程中同步指定位置牙齿的状态值（不通知观察者）
     * @param serverToothPosition 服务端位置信息
     * @param state 同步过来的目标状态值，仅在满足状态更新规则时才会更新
     * **/
    internal fun updateToothStateInGameProcess(serverToothPosition: Int, @SharkBiteConfig.SharkModel.SharkToothState state: Int): Unit {
        // Takes no lock and sends no notification; the new value shows up in the next callback
        // that reads provideToothState. Positions are 1-based.
        val toothIndex = serverToothPosition - 1
        if (isToothStateUpdateAvailable(_teethState[toothIndex], state)) _teethState[toothIndex] = state
    }

    internal fun closeSharkMouth(outedPlayer: SharkBiteOutedPlayerEntity?, isSelf: Boolean) {
        // The displayed states are copied under the lock, and that one array is passed to every
        // subscriber.
        val callback = _lock.withLock { MouthStateSyncedCallback(outedPlayer, isSelf, IntArray(_teethState.size) { provideToothState(it) }) }
        _modelRenderSubscribers.forEach { callback.callback(it) }
    }

    @SharkBiteConfig.SharkModel.SharkToothState
    private fun provideToothState(toothIndex: Int): Int {
        // An out-of-range index reads as 0.
        val teethState = _teethState.getOrNull(toothIndex) ?: 0
        // Unavailable teeth (stored 0, -1 or 5) return their stored value and ignore both
        // selection and flashing.
        return if (isToothAvailable(toothIndex)) {
            // The flash phase wins over selection. A tooth stored as 3 shows 2 when selected and
            // not flashing, but shows 1 while in flash phase 1.
            when(val flashState = _flashingTeeth.getOrNull(toothIndex) ?: 0) {
                0 -> { if (_selectedState.getOrNull(toothIndex) == true) 2 else teethState }
                1 -> { 1 }
                2 -> { 2 }
                else -> { flashState }
            }
        } else teethState
    }

    private fun updateAvailableAndDangerToothCount(availableToothCount: Int, dangerToothCount: Int) {
        // Sets both counts together and notifies only if at least one of them changed.
        val flag = _lock.withLock {
            if (this.availableToothCount != availableToothCount || this.dangerToothCount != dangerToothCount) {
                this.availableToothCount = availableToothCount
                this.dangerToothCount = dangerToothCount
                true
            } else false
        }
        // Reads the counts after the inner lock is released. When called from resetTeeth or
        // syncTeeth, the outer lock is still held while subscribers run.
        if (flag) _toothStateSubscribers.forEach { it.onAvailableOrDangerToothCountChanged(this.availableToothCount, this.dangerToothCount) }
    }

    private fun isStateAvailable(@SharkBiteConfig.SharkModel.SharkToothState state: Int): Boolean {
        return state != 0 &&
                state != -1 &&
                state != 5
    }

    /**
     * Examples: 1→3 is allowed because the old state is 1, and -1→1 is allowed. 3→1, 4→1 and 3→4
     * are rejected. 4→5 is allowed. Any change to 0, or to the same value, is rejected.
     */
    private fun isToothStateUpdateAvailable(@SharkBiteConfig.SharkModel.SharkToothState oldState: Int, @SharkBiteConfig.SharkModel.SharkToothState newState: Int): Boolean {
        //不需要更新的情况
        return oldState != newState &&
                //禁止更新的情况
                newState != 0 &&
                //可以更新的情况
                (oldState == 0 ||                                                       //1、旧状态为尚未更新过状态
                        oldState == 1 ||                                                //1、旧状态为可被咬状态
                        newState == 5 ||                                                //2、新状态为服务端未指明的状态
                        (newState == 1 &&                                               //3、新状态为可被咬状态
                                oldState != 3 &&                                        //3、旧状态不是可疑被咬状态并且也不是已被咬状态
                                oldState != 4))
    }

    /**
     * Holds the module weakly, so delayed messages do not keep it alive; once it is collected,
     * messages are ignored.
     */
    private class ToothFlashHandler(looper: Looper?, module: SharkModelModule) : Handler(looper ?: Looper.getMainLooper()) {
        private val _moduleRef = WeakReference(module)
        private val _msgStartFlash = 0x1
        private val _msgStopFlash = 0x2
        private val _msgUpdateFlash = 0x3

        fun sendToothStartFlashMessage(toothIndex: Int) {
            // The tooth index travels in arg1; arg2 is unused.
            this.sendMessage(Message.obtain(this, _msgStartFlash, toothIndex, 0))
        }

        fun sendToothStopFlashMessage(toothIndex: Int) {
            this.sendMessage(Message.obtain(this, _msgStopFlash, toothIndex, 0))
        }

        fun sendToothUpdateFlashMessage(toothIndex: Int, delayTime: Long) {
            this.sendMessageDelayed(Message.obtain(this, _msgUpdateFlash, toothIndex, 0), delayTime)
        }

        override fun handleMessage(msg: Message) {
            val module = _moduleRef.get() ?: return
            val toothIndex = msg.arg1
            if (msg.what == _msgStartFlash) {
                module.processToothFlashStarted(toothIndex)
            } else if (msg.what == _msgStopFlash) {
                module.processToothFlashStopped(toothIndex)
            } else if (msg.what == _msgUpdateFlash) {
                module.processToothFlashUpdated(toothIndex)
            }
        }
    }

    private class ToothStateSubscription(o: SharkModelModule, s: SharkBiteGameSharkToothSubscriber) :
            SubscriptionImpl<SharkModelModule, SharkBiteGameSharkToothSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SharkModelModule, subscriber: SharkBiteGameSharkToothSubscriber): Boolean {
            // Subscription status is simply membership in the queue.
            return !observer._toothStateSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: SharkModelModule, subscriber: SharkBiteGameSharkToothSubscriber) {
            // Removes only the first element equal to the subscriber.
            observer._toothStateSubscribers.remove(subscriber)
        }
    }

    private class ModelRenderSubscription(o: SharkModelModule, s: SharkBiteGameModelRenderSubscriber) :
            SubscriptionImpl<SharkModelModule, SharkBiteGameModelRenderSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SharkModelModule, subscriber: SharkBiteGameModelRenderSubscriber): Boolean {
            return !observer._modelRenderSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: SharkModelModule, subscriber: SharkBiteGameModelRenderSubscriber) {
            observer._modelRenderSubscribers.remove(subscriber)
        }
    }

    /**
     * Stores the index but not the state, so when several changes happen before dispatch,
     * subscribers see only the latest displayed state. If the module has been collected, nothing
     * is sent.
     */
    private class ToothStateSyncedCallback(private val toothIndex: Int, module: SharkModelModule) {
        private val _moduleRef = WeakReference(module)
        fun callback(s: SharkBiteGameModelRenderSubscriber) {
            val module = _moduleRef.get() ?: return
            s.onToothStateSynced(toothIndex, module.provideToothState(toothIndex))
        }

    }

    /**
     * Carries the snapshot taken in closeSharkMouth instead of reading live state when it is
     * invoked.
     */
    private class MouthStateSyncedCallback(val outedPlayer: SharkBiteOutedPlayerEntity?, val isSelf: Boolean, @SharkBiteConfig.SharkModel.SharkToothState private val teethState: IntArray) {
        fun callback(s: SharkBiteGameModelRenderSubscriber) {
            s.onSharkMouthClosed(outedPlayer, isSelf, teethState)
        }

    }

}
