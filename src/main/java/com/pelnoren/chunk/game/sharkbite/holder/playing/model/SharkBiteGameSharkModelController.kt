/*
 * Drives a 3D shark model shown in an MCModelRenderView: it loads the model, sorts its elements
 * and animators into a shark entity and 34 tooth entities, and then runs mouth, tooth and rotation
 * animations on request. init starts an asynchronous load, and innerInit binds the view only once
 * loading succeeds; until then every animation method finds no bound view and returns without
 * effect. Tooth clicks go to one subscriber queue, and model matrix changes go to a second queue.
 * A read/write lock guards the binding and the tooth array. The lifecycle pause flag is applied to
 * whichever view is bound at the time.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.model

import android.view.View
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.app.tools.memory.EmptySubscription
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelControllerCloseMouthCallback
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelControllerRotateCallback
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelControllerSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelTransformSubscriber
import com.mc.model.shark.entity.SharkEntity
import com.mc.model.shark.entity.SharkToothEntity
import com.mc.modelkit.MCModelRenderView
import com.mc.modelkit.callback.MCModelAnimatorCallback
import com.mc.modelkit.callback.MCModelRotateToCallback
import com.mc.modelkit.console.MCModelConsole
import com.mc.modelkit.entity.MCModelAnimator
import com.mc.modelkit.entity.MCModelElement
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.cos

/**
 * The write lock is held while the binding is replaced or cleared, and the read lock while
 * animations or clicks use the bound view and the teeth; mouth-close bookkeeping uses the object
 * monitor instead.
 */
class SharkBiteGameSharkModelController {

    companion object {
        private const val TAG = "SharkBiteModel"
    }

    /**
     * Set when the model's close animator finishes; closeMouth uses it with the next flag so that
     * only the second of the two finishing events sends the mouth-closed notification.
     */
    private var _sharkModelMouseClosed = false
    /**
     * Set when the bite-down lottie ends, or set at once when there is no lottie view; paired with
     * the flag above.
     */
    private var _mouseCloseLottieFinished = false

    private var _isLifeCyclePaused = true //默认初始时为暂停状态

    /**
     * Both are written only by a successful innerInit. release clears the teeth but leaves the
     * shark entity.
     */
    private var _sharkModel: SharkEntity? = null
    private var _sharkTeeth: Array<SharkToothEntity>? = null

    /**
     * Receives tooth clicks and mouth-closed events. A queue allows duplicates, so subscribing the
     * same object twice delivers every event to it twice.
     */
    private val _modelSubscribers: LinkedBlockingQueue<SharkBiteGameModelControllerSubscriber> by lazy {
        LinkedBlockingQueue<SharkBiteGameModelControllerSubscriber>()
    }
    /**
     * Receives onModelMatrixRotated for programmatic rotation and for replays, and
     * onModelMatrixOperated for touch and fakeDragRotateTo.
     */
    private val _modelMatrixSubscribers: LinkedBlockingQueue<SharkBiteGameModelTransformSubscriber> by lazy {
        LinkedBlockingQueue<SharkBiteGameModelTransformSubscriber>()
    }

    /**
     * A null subscriber gets an EmptySubscription and is never queued.
     */
    fun subscribe(s: SharkBiteGameModelControllerSubscriber?): Subscription {
        return if (s != null) {
            _modelSubscribers.offer(s)
            ModelSubscriptionImpl(this, s)
        } else EmptySubscription()
    }

    /**
     * A new subscriber is sent the current matrix at once, if one is known, through
     * onModelMatrixRotated, so it does not wait for the next change.
     */
    fun subscribeModelTransformed(s: SharkBiteGameModelTransformSubscriber?): Subscription {
        return if (s != null) {
            _modelMatrixSubscribers.offer(s)
            _curModelMatrix?.let(s::onModelMatrixRotated)
            ModelMatrixSubscriptionImpl(this, s)
        } else EmptySubscription()
    }

    private val _lock by lazy {
        ReentrantReadWriteLock()
    }
    /**
     * Identity token for the load in progress; load callbacks act only while it still refers to
     * their own view, so a later init or release makes an earlier load's result be ignored.
     */
    private var _initialingView: WeakReference<MCModelRenderView>? = null
    /**
     * Set only after a load has succeeded and the shark and teeth were built; null means no view
     * is bound and most public methods do nothing.
     */
    private var _bindingView: MCModelRenderView? = null
    private var _bindingSharkCloseMouseLottieView: FixedSizeAnimationView? = null
    /**
     * Lazy, so the same callback instance is attached to every view bound by innerInit.
     */
    private val _modelStateCallback by lazy {
        object : MCModelRenderView.ModelStateCallback {
            /**
             * Scans the teeth in index order and notifies subscribers about the first tooth whose
             * contains accepts the clicked element name; a click that matches no tooth, or a click
             * with no teeth loaded, notifies no one.
             */
            override fun onElementClicked(elementName: String) {
                _lock.read {
                    var tooth: SharkToothEntity? = null
                    _sharkTeeth?.takeIf(Array<*>::isNotEmpty)?.run {
                        for (t: SharkToothEntity in this) {
                            if (t.contains(elementName)) {
                                tooth = t
                                break
                            }
                        }
                    }
                    tooth?.let { t: SharkToothEntity ->
                        _modelSubscribers.forEach { s: SharkBiteGameModelControllerSubscriber ->
                            s.onToothClicked(t)
                        }
                    }
                }
            }

            /**
             * Touch changes update the cached matrix before subscribers are told, so a subscriber
             * that joins later receives this matrix as its replay.
             */
            override fun onTouchModelTransformChanged(matrix: FloatArray) {
                _curModelMatrix = matrix
                _modelMatrixSubscribers.forEach {
                    it.onModelMatrixOperated(matrix)
                }
            }
        }
    }
    /**
     * Matrix passed to syncModelMatrix while no view was bound; innerInit applies it once, if it
     * has 16 values, and then drops it.
     */
    private var _initialModelMatrix: FloatArray? = null
    /**
     * Last matrix known from init, touch, rotation or sync; replayed to new transform subscribers.
     */
    private var _curModelMatrix: FloatArray? = null

    /**
     * Calls release first, which takes the same reentrant write lock, so any earlier binding is
     * dropped before the new load starts. The load callbacks run later, outside this lock.
     */
    fun init(view: MCModelRenderView, sharkMouseCloseLottieView: FixedSizeAnimationView, callback: SharkModelControllerInitialCallback?) {
        _lock.writeLock().withLock {
            release()
            _initialingView = WeakReference(view)
            view.loadModel(SharkBiteConfig.Resources.generateModelResourceUri("model.glb"),
                	object : MCModelRenderView.ModelLoadCallback {
                        override fun onLoadSucceed(elements: Map<String, MCModelElement>, animators: Map<String, MCModelAnimator>) {
                            // The token is cleared before innerInit runs, so a repeated success
                            // callback for the same load does nothing. If innerInit throws,
                            // onInitialSucceed is not called.
                            _initialingView?.takeIf { it.get() === view }?.run {
                                _initialingView = null

                                view.loadLight(SharkBiteConfig.Resources.generateModelResourceUri("ibls_ibl.ktx"), 30000f)

                                innerInit(view, elements, animators, sharkMouseCloseLottieView)

                                callback?.onInitialSucceed()
                            }
                        }

                        // A failed load clears everything through release, but only while this
                        // view's load is still the current one.
                        override fun onLoadFailed() {
                            _initialingView?.takeIf { it.get() === view }?.run {
                                release()

                                callback?.onInitialFailed()
                            }
                        }
                    })
        }
    }

    /**
     * Both lifecycle methods change state only on a real transition, and refreshPauseState applies
     * the new state to whichever view is bound now.
     */
    fun resumeByLifeCycle() {
        if (_isLifeCyclePaused) {
            _isLifeCyclePaused = false

            refreshPauseState()
        }
    }

    fun pauseByLifeCycle() {
        if (!_isLifeCyclePaused) {
            _isLifeCyclePaused = true

            refreshPauseState()
        }
    }

    /**
     * Clearing the token here cancels a pending load, because its callbacks then find no matching
     * view.
     */
    fun release() {
        _lock.writeLock().withLock {
            _initialingView = null
            _bindingView?.release()
            _bindingView = null
            _bindingSharkCloseMouseLottieView?.clear()
            _bindingSharkCloseMouseLottieView = null
            _sharkTeeth = null
        }
    }

    /**
     * Each step of the rotation caches the matrix and reports it as a rotation; the finish and
     * cancel events are posted to the bound view and pass false and true to the callback. If no
     * view is bound at that moment, the callback is not called.
     */
    fun rotateTo(rX: Float, rY: Float, degreePerMilliseconds: Float, callback: SharkBiteGameModelControllerRotateCallback?) {
        _bindingView?.console?.model()?.rotateTo(rX, rY, degreePerMilliseconds, object : MCModelRotateToCallback {
            override fun onRotateStarted() {

            }

            override fun onRotating(mm: FloatArray) {
                _curModelMatrix = mm
                _modelMatrixSubscribers.forEach {
                    it.onModelMatrixRotated(mm)
                }
            }

            override fun onRotateFinished() {
                _bindingView?.post { callback?.onRotateFinished(false) }
            }

            override fun onRotateCanceled() {
                _bindingView?.post { callback?.onRotateFinished(true) }
            }

        })
    }

    /**
     * Same rotation as rotateTo, but each step is reported through onModelMatrixOperated, the
     * event touch changes use.
     */
    fun fakeDragRotateTo(rX: Float, rY: Float, degreePerMilliseconds: Float, callback: SharkBiteGameModelControllerRotateCallback?) {
        _bindingView?.console?.model()?.rotateTo(rX, rY, degreePerMilliseconds, object : MCModelRotateToCallback {
            override fun onRotateStarted() {

            }

            override fun onRotating(mm: FloatArray) {
                _curModelMatrix = mm
                _modelMatrixSubscribers.forEach {
                    it.onModelMatrixOperated(mm)
                }
            }

            override fun onRotateFinished() {
                _bindingView?.post { callback?.onRotateFinished(false) }
            }

            override fun onRotateCanceled() {
                _bindingView?.post { callback?.onRotateFinished(true) }
            }

        })
    }

    /**
     * With a view bound, the matrix is applied at once. During loading it is only stored, and
     * innerInit applies it when binding; with a pending matrix, a later call overwrites an earlier
     * one.
     */
    fun syncModelMatrix(mm: FloatArray) {
        _bindingView?.let {
            _initialModelMatrix = null
            it.console.model().updateMatrix(mm)
            _curModelMatrix = mm
        } ?: run {
            _initialModelMatrix = mm //如果是还在初始化中的话，则采用这一方式进行初始位置的操作
        }
    }

    fun setTouchEnabled(enable: Boolean) {
        _bindingView?.setTouchEnabled(enable)
    }

    /**
     * Returns from the whole method when no view is bound. The open animator is played after
     * clearing animators and setting upper teeth to shut and lower teeth to normal. When it
     * finishes, teethState[i] is applied as the state of tooth i.
     */
    fun openMouth(teethState: IntArray) {
        _lock.read {
            _bindingView?.console.run console@{
                if (this == null) return
                _sharkModel?.openAnimator?.run {
                    model().clearAnimators(true)
                    hideAllTeethInAnimator(this@console)
                    model().playAnimator(name, true, object : MCModelAnimatorCallback {
                        override fun onAnimatorStarted(modelAnimator: MCModelAnimator) {
                            //fire nothing
                        }

                        override fun onAnimatorFinished(modelAnimator: MCModelAnimator, willKeepLastFrame: Boolean) {
                            // For example, teethState of [2, 1] selects tooth 0 and puts tooth 1
                            // in its normal state; indices past the last tooth are skipped by
                            // syncToothState.
                            if (teethState.isNotEmpty()) {
                                for (index in teethState.indices) {
                                    syncToothState(teethState[index], index)
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Starts the bite-down lottie and the close animator together. Both finish handlers set their
     * own flag and read the other one under the object monitor, so the subscribers, the callback
     * and the optional reopen run once, from whichever event finishes second.
     */
    fun closeMouth(openAfter: Boolean, teethState: IntArray, callback: SharkBiteGameModelControllerCloseMouthCallback?) {
        _lock.read {
            _bindingView?.console.run console@{
                if (this == null) return
                // Both flags are reset before either animation starts, so results from an earlier
                // close cannot finish this one.
                _sharkModelMouseClosed = false
                _mouseCloseLottieFinished = false

                // The lottie is shifted to follow the model's current rotation before it plays.
                _bindingSharkCloseMouseLottieView?.let { l: FixedSizeAnimationView ->
                    val rX = model().testProvideModelRotateX()
                    val rY = model().testProvideModelRotateY()
                    // Example: rX=10, rY=0 and a view width of 1300 give 10/50 × 500 × cos 0° ×
                    // cos 80° ≈ 0.2 × 500 × 1 × 0.174 ≈ 17.4; with rY=10 and a height of 900, tY =
                    // 10/5 × 50 = 100.
                    val tX = rX / 50f * (_bindingView!!.width * (500f / 1300f)) * cos(Math.toRadians(abs(rY).toDouble())).toFloat() * cos(Math.toRadians(90.0 - abs(rX))).toFloat()
                    val tY = rY / 5f * (_bindingView!!.height * (50f / 900f))
                    l.translationX = tX
                    l.translationY = tY

                    // On end, the lottie view removes its listeners and clears itself before
                    // joining the flag check, so the listener runs once per close.
                    val listener = object : EffectAnimationListenerAdapter() {
                        override fun onAnimationEnd() {
                            l.removeAllListeners()
                            l.clear()
                            val closedToo = synchronized(this@SharkBiteGameSharkModelController) {
                                _mouseCloseLottieFinished = true
                                _sharkModelMouseClosed
                            }
                            if (closedToo) {
                                _modelSubscribers.forEach { it.onSharkMouthClosed(teethState) }
                                callback?.onMouseClosed()
                                if (openAfter) {
                                    openMouth(teethState)
                                }
                            }
                        }
                    }

                    l.addAnimationListener(listener)
                    SharkBiteConfig.Resources.displayLottieResourceWithConfig("shark_bite_bite_down", l)
                } ?: run {
                    _mouseCloseLottieFinished = true
                }

                // Prepares the teeth and clears animators the same way openMouth does, so a reopen
                // after the close starts from the same tooth layout.
                _sharkModel?.closeAnimator?.run {
                    model().clearAnimators(true)
                    hideAllTeethInAnimator(this@console)
                    model().playAnimator(this.name, true, object : MCModelAnimatorCallback {
                        override fun onAnimatorStarted(modelAnimator: MCModelAnimator) {
                        }

                        override fun onAnimatorFinished(modelAnimator: MCModelAnimator, willKeepLastFrame: Boolean) {
                            val lottieToo = synchronized(this@SharkBiteGameSharkModelController) {
                                _sharkModelMouseClosed = true
                                _mouseCloseLottieFinished
                            }
                            if (lottieToo) {
                                _modelSubscribers.forEach { it.onSharkMouthClosed(teethState) }
                                callback?.onMouseClosed()
                                if (openAfter) {
                                    openMouth(teethState)
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Clears running animators, then sets each tooth to unavailable if its index is listed and to
     * normal otherwise; null or empty input puts every tooth in its normal state.
     */
    fun resetTeeth(unavailableTeeth: IntArray?) {
        _lock.read {
            _bindingView?.console.run {
                if (this == null) return
                model().clearAnimators(true)
                _sharkTeeth?.forEach { t: SharkToothEntity ->
                    if (unavailableTeeth != null && unavailableTeeth.contains(t.index)) {
                        t.unavailable(this@run)
                    } else {
                        t.normal(this@run)
                    }
                }
            }
        }
    }

    /**
     * Applies one state to each listed tooth index. getOrNull skips indices outside the tooth
     * array. State 5 and any value that is not 1 to 4 both call pressed with false and no
     * callback.
     */
    fun syncToothState(@SharkBiteConfig.SharkModel.SharkToothState state: Int, vararg indices: Int) {
        _lock.read {
            _bindingView?.console.run {
                if (this == null) return
                for (idx: Int in indices) {
                    val tooth: SharkToothEntity? = _sharkTeeth?.getOrNull(idx)
                    if (tooth != null) {
                        when (state) {
                            1 -> {
                                tooth.normal(this@run)
                            }
                            2 -> {
                                tooth.selected(this@run)
                            }
                            4 -> {
                                tooth.safe(this@run)
                            }
                            3 -> {
                                tooth.danger(this@run)
                            }
                            5 -> {
                                tooth.pressed(false, this@run, null)
                            }
                            else -> {
                                tooth.pressed(false, this@run, null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The callback is given the bound view first, so that the animator events it receives can be
     * posted to that view. An index outside the tooth array does nothing.
     */
    fun pressTooth(index: Int, callback: SharkModelPushToothAnimatorCallback?) {
        _lock.read {
            _bindingView?.console.run {
                if (this == null) return
                callback?.updateBindingView(_bindingView)
                _sharkTeeth?.getOrNull(index)?.pressed(true, this@run, callback?.provideModelKitCallback())
            }
        }
    }

    /**
     * Upper teeth get shut and lower teeth get normal; both mouth animations call this after
     * clearing animators and before playing.
     */
    private fun hideAllTeethInAnimator(console: MCModelConsole) {
        _sharkTeeth?.let { teethEntities: Array<SharkToothEntity> ->
            for (t: SharkToothEntity in teethEntities) {
                if (t.isUpperTooth) {
                    t.shut(console)
                } else {
                    t.normal(console)
                }
            }
        }
    }

    /**
     * Runs on load success. Elements and animators are sorted into one shark builder and per-tooth
     * builders, every builder must produce an entity, and only then is the view bound. Any missing
     * part ends in an IllegalStateException instead of a partial binding.
     */
    private fun innerInit(view: MCModelRenderView, elements: Map<String, MCModelElement>, animators: Map<String, MCModelAnimator>, sharkMouseCloseLottieView: FixedSizeAnimationView) {
        val sharkModelBuilder = SharkEntity.Builder()
        // Tooth numbers are taken as one-based: upper numbers 1..18 and lower numbers 1..16 fill
        // these slots. A number outside that range throws ArrayIndexOutOfBoundsException.
        val upperTeethEntityBuilders: Array<SharkToothEntity.Builder?> = Array(18) { null }
        val lowerTeethEntityBuilders: Array<SharkToothEntity.Builder?> = Array(16) { null }
        for (key: String in elements.keys) {
            val element: MCModelElement? = elements[key]
            if (element == null) continue
            var teethEntityBuilders: Array<SharkToothEntity.Builder?>? = null
            var fUpper = false
            // 1: shark body, 2: upper tooth, 3: lower tooth
            when (SharkBiteConfig.SharkModel.ModelElement.lookModelType(key)) {
                1 -> {
                    sharkModelBuilder.model = element
                }
                2 -> {
                    teethEntityBuilders = upperTeethEntityBuilders
                    fUpper = true
                }
                3 -> {
                    teethEntityBuilders = lowerTeethEntityBuilders
                }
            }
            if (teethEntityBuilders != null) {
                val teethNumber: Int? = SharkBiteConfig.SharkModel.ModelElement.lookToothNumber(key)
                if (teethNumber != null) {
                    // Several elements can share a tooth number, and they then fill the same
                    // builder; fetchTooth decides which slot each one fills.
                    var teethEntityBuilder = teethEntityBuilders[teethNumber - 1]
                    if (teethEntityBuilder == null) {
                        teethEntityBuilder = SharkToothEntity.Builder(fUpper)
                        teethEntityBuilders[teethNumber - 1] = teethEntityBuilder
                    }
                    fetchTooth(element, teethEntityBuilder)
                } else {
                    SharkBiteConfig.logErrorOrThrow(TAG, "can not find teeth number in entity[$key]")
                }
            }
        }

        // Runs after all elements are handled, because a tooth animator is attached only to a
        // builder that some element created; an animator for a tooth number with no element is
        // dropped.
        for (key: String in animators.keys) {
            val animator: MCModelAnimator? = animators[key]
            if (animator == null) continue
            var teethEntityBuilder: SharkToothEntity.Builder? = null
            // 1-4: shark open/close animators, 5: lower tooth, 6: upper tooth
            when (SharkBiteConfig.SharkModel.ModelAnimator.lookAnimatorType(key)) {
                1 -> {
                    sharkModelBuilder.openAnimator = animator
                }
                2 -> {
                    sharkModelBuilder.closeAnimator = animator
                }
                3 -> {
                    sharkModelBuilder.openStaticAnimator = animator
                }
                4 -> {
                    sharkModelBuilder.closeStaticAnimator = animator
                }
                5 -> {
                    val teethNumber: Int? = SharkBiteConfig.SharkModel.ModelAnimator.lookToothNumber(key)
                    if (teethNumber != null) {
                        teethEntityBuilder = lowerTeethEntityBuilders[teethNumber - 1]
                    } else {
                        SharkBiteConfig.logErrorOrThrow(TAG, "can not find teeth number in animator[$key]!")
                    }
                }
                6 -> {
                    val teethNumber: Int? = SharkBiteConfig.SharkModel.ModelAnimator.lookToothNumber(key)
                    if (teethNumber != null) {
                        teethEntityBuilder = upperTeethEntityBuilders[teethNumber - 1]
                    } else {
                        SharkBiteConfig.logErrorOrThrow(TAG, "can not find teeth number in animator[$key]!")
                    }
                }
            }
            teethEntityBuilder?.pressAnimator = animator
        }
        var result = true
        // A null from build counts as failure, like a null tooth builder below.
        val sharkModel: SharkEntity? = sharkModelBuilder.build()
        result = result and (sharkModel != null)
        val teeth: MutableList<SharkToothEntity> = mutableListOf()
        if (result) {
            // Upper teeth get indices 0..17 and lower teeth 18..33; these indices are the
            // positions used by syncToothState, pressTooth and the teethState arrays.
            var index = 0
            for (teethEntityBuilder: SharkToothEntity.Builder? in upperTeethEntityBuilders) {
                if (teethEntityBuilder == null) {
                    result = false
                    break
                }
                teethEntityBuilder.index = index++
                val t: SharkToothEntity? = teethEntityBuilder.build()
                if (t == null) {
                    result = false
                    break
                }
                teeth.add(t)
            }
            if (result) {
                for (teethEntityBuilder: SharkToothEntity.Builder? in lowerTeethEntityBuilders) {
                    if (teethEntityBuilder == null) {
                        result = false
                        break
                    }
                    teethEntityBuilder.index = index++
                    val t: SharkToothEntity? = teethEntityBuilder.build()
                    if (t == null) {
                        result = false
                        break
                    }
                    teeth.add(t)
                }
            }
        }

        if (result) {
            // A view bound earlier is either released now or set to release itself when it is
            // detached, depending on whether it is still attached. The new view opts out of that
            // auto-release because this controller releases it itself.
            _bindingView.let { bindingView: MCModelRenderView? ->
                if (bindingView != view) {
                    bindingView?.run {
                        if (this.isAttachedToWindow) {
                            setAutoReleaseWhileDetached(true)
                        } else {
                            this.release()
                        }
                    }
                }
            }
            _sharkModel = sharkModel
            _sharkTeeth = teeth.toTypedArray()
            view.modelStateCallback = _modelStateCallback
            view.setAutoReleaseWhileDetached(false)
            _bindingView = view
            _bindingSharkCloseMouseLottieView = sharkMouseCloseLottieView
            var syncMX = _initialModelMatrix
            _initialModelMatrix = null
            // A pending matrix without exactly 16 values, or no pending matrix at all, falls back
            // to the configured initial matrix.
            if (syncMX?.size != 16) {
                view.console.model().updateMatrix(SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX)
                syncMX = SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
            } else {
                view.console.model().updateMatrix(syncMX)
            }
            _curModelMatrix = syncMX
            syncMX?.let { curModelMatrix: FloatArray ->
                _modelMatrixSubscribers.forEach {
                    it.onModelMatrixRotated(curModelMatrix)
                }
            }
            // Applies the lifecycle state that was recorded before binding to the newly bound
            // view.
            refreshPauseState()
        } else {
            // Reached when the shark or any of the 34 teeth could not be built; this propagates
            // out of onLoadSucceed.
            throw java.lang.IllegalStateException("teeth in shark model is unavailable!")
        }
    }

    private fun refreshPauseState() {
        if (_isLifeCyclePaused) {
            _bindingView?.pause()
        } else {
            _bindingView?.resume()
        }
    }

    /**
     * An element whose name contains "shut." fills the shut slot and any other element fills the
     * normal slot; with several elements in one slot, the last one wins.
     */
    private fun fetchTooth(model: MCModelElement, tooth: SharkToothEntity.Builder) {
        if (model.name.contains("shut.")) {
            tooth.shut = model
        } else {
            tooth.normal = model
        }
    }

    /**
     * Subscription state comes from queue membership: remove takes out a single occurrence, and
     * contains reports any occurrence that is left.
     */
    private class ModelSubscriptionImpl(o: SharkBiteGameSharkModelController, s: SharkBiteGameModelControllerSubscriber) :
        SubscriptionImpl<SharkBiteGameSharkModelController, SharkBiteGameModelControllerSubscriber>(o, s) {

        override fun isUnsubscribed(observer: SharkBiteGameSharkModelController, subscriber: SharkBiteGameModelControllerSubscriber): Boolean {
            return !observer._modelSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: SharkBiteGameSharkModelController, subscriber: SharkBiteGameModelControllerSubscriber) {
            observer._modelSubscribers.remove(subscriber)
        }
    }

    /**
     * Same membership-based subscription as above, for the transform queue.
     */
    private class ModelMatrixSubscriptionImpl(o: SharkBiteGameSharkModelController, s: SharkBiteGameModelTransformSubscriber) :
        SubscriptionImpl<SharkBiteGameSharkModelController, SharkBiteGameModelTransformSubscriber>(o, s) {

        override fun isUnsubscribed(observer: SharkBiteGameSharkModelController, subscriber: SharkBiteGameModelTransformSubscriber): Boolean {
            return !observer._modelMatrixSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: SharkBiteGameSharkModelController, subscriber: SharkBiteGameModelTransformSubscriber) {
            observer._modelMatrixSubscribers.remove(subscriber)
        }
    }

    /**
     * Only one of these methods is called per init, and only if that load is still the current one
     * when it completes.
     */
    interface SharkModelControllerInitialCallback {
        fun onInitialSucceed()
        fun onInitialFailed()
    }

    /**
     * Subclasses override the two protected hooks; the modelkit events are forwarded to them by
     * posting to the bound view.
     */
    abstract class SharkModelPushToothAnimatorCallback {
        private var _bindingView: WeakReference<View>? = null

        /**
         * Replaced on every pressTooth; a null view still produces a reference, whose get returns
         * null, so forwarded events are dropped.
         */
        internal fun updateBindingView(view: View?) {
            this._bindingView = WeakReference(view)
        }

        /**
         * Lazy, so each press passes the same adapter instance to the modelkit.
         */
        private val _mcModelKitCallback by lazy {
            object : MCModelAnimatorCallback {
                override fun onAnimatorStarted(modelAnimator: MCModelAnimator) {
                    _bindingView?.get()?.run {
                        post { this@SharkModelPushToothAnimatorCallback.onAnimatorStarted() }
                    }
                }

                override fun onAnimatorFinished(modelAnimator: MCModelAnimator, willKeepLastFrame: Boolean) {
                    _bindingView?.get()?.run {
                        post { this@SharkModelPushToothAnimatorCallback.onAnimatorFinished() }
                    }
                }
            }
        }

        internal fun provideModelKitCallback(): MCModelAnimatorCallback {
            return _mcModelKitCallback
        }

        /**
         * Empty by default, so a subclass overrides only the events it needs.
         */
        protected open fun onAnimatorStarted() {}

        protected open fun onAnimatorFinished() {}
    }

}
