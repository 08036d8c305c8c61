/*
 * Hosts a Filament-rendered GLB model inside a TextureView and does all engine work on a dedicated
 * HandlerThread. Public calls such as loadModel and loadLight are posted to that thread, or queued
 * in _waitingTasks until the thread has created the Engine, viewer and handler. Console calls
 * become typed messages on RenderThreadHandler, which unpacks them and calls the matching process
 * methods, most of which forward to MCModelController. A self-rescheduling render message draws
 * frames while a model is loaded, the view is attached and it is not paused. _renderThreadLock
 * guards the engine, viewer and handler fields, which both the UI thread and the render thread
 * use.
 */
package com.mc.modelkit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import com.google.android.filament.Engine
import com.google.android.filament.utils.Utils
import com.mc.modelkit.callback.MCModelAnimatorCallback
import com.mc.modelkit.callback.MCModelRotateToCallback
import com.mc.modelkit.config.MCModelScheme
import com.mc.modelkit.console.MCModelConsole
import com.mc.modelkit.core.MCModelController
import com.mc.modelkit.core.MCModelViewer
import com.mc.modelkit.entity.MCModelAnimator
import com.mc.modelkit.entity.MCModelElement
import com.mc.modelkit.tools.MCGestureDetector
import com.mc.modelkit.utils.IOUtils
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.math.roundToLong

@SuppressLint("ViewConstructor")
class MCModelRenderView : TextureView {

    companion object {
        init {
            // Runs once, when the class is first loaded, so it always precedes the Engine.create
            // call made on the render thread.
            Utils.init()
        }
    }

    /**
     * Invoked on the render thread from processLoadModel. onLoadSucceed receives the name-keyed
     * element and animation maps. onLoadFailed covers a missing viewer or engine, an empty or
     * unreadable uri, and a buffer that yields no asset.
     */
    interface ModelLoadCallback {
        fun onLoadFailed()
        fun onLoadSucceed(elements: Map<String, MCModelElement>, animators: Map<String, MCModelAnimator>)
    }

    /**
     * onTouchModelTransformChanged is delivered on the UI thread with a 16-float copy of the model
     * matrix after a drag rotation. onElementClicked receives the asset name of the renderable
     * picked by a single tap.
     */
    interface ModelStateCallback {
        fun onTouchModelTransformChanged(matrix: FloatArray)
        fun onElementClicked(elementName: String)
    }

    /**
     * Created on the render thread under the write lock and cleared by processRelease, so both
     * fields are null before the thread is ready and after a release.
     */
    private var _engine: Engine? = null
    private var _modelViewer: MCModelViewer? = null

    /**
     * Created once for the view's lifetime and reused across releases. processDestroyModel
     * releases its state, and processLoadModel initialises it again for each new model.
     */
    private val _modelController: MCModelController by lazy { MCModelController() }

    /**
     * Holds the texture saved on a detach without auto release, so the next attach can hand it
     * back to the TextureView.
     */
    private var _surfaceTexture: SurfaceTexture? = null
    private var _renderThread: HandlerThread? = null
    /**
     * Non-null only while the render thread is ready. When it is null, load calls are queued and
     * console commands are dropped.
     */
    private var _renderThreadHandler: RenderThreadHandler? = null
    /**
     * Also read on the render thread by shouldRender, so a pause stops the loop at the next frame
     * check as well as by clearing the pending frame.
     */
    private var _isPaused: Boolean = false
    private var _isTouchEnabled: Boolean = false

    var modelStateCallback: ModelStateCallback? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // A non-opaque TextureView lets content behind the view show through wherever the rendered
        // frame is transparent.
        isOpaque = false

        // Registered here so that drag rotations reach _gestureDetectorListener as soon as touch
        // is enabled.
        _gestureDetector.setTransformListener(_gestureDetectorListener)
    }

    // Define console
    val console: MCModelConsole by lazy { ConsoleImpl(RenderConsoleImpl(this), ModelConsoleImpl(this)) }
    /**
     * Bundles the two sub-consoles, so console.render() and console.model() return the same
     * instances on every call.
     */
    private class ConsoleImpl(
        val renderConsole: MCModelConsole.RenderConsole,
        val modelConsole: MCModelConsole.ModelConsole
        ) : MCModelConsole {
        override fun render(): MCModelConsole.RenderConsole {
            return renderConsole
        }

        override fun model(): MCModelConsole.ModelConsole {
            return modelConsole
        }
    }

    // Define gesture
    private val _singleTapDetector by lazy { GestureDetector(context.applicationContext, SingleTapListener(this)) }
    private val _gestureDetector: MCGestureDetector by lazy { MCGestureDetector(this) }
    /**
     * Turns drag deltas into a rotation on the render thread, and does nothing if the render
     * thread is not ready. Only a full 4x4 matrix of 16 floats is reported back.
     */
    private val _gestureDetectorListener: MCGestureDetector.GestureDetectorListener by lazy {
        object : MCGestureDetector.GestureDetectorListener {
            override fun onRotateBy(dx: Float, dy: Float) {
                _renderThreadHandler?.post {
                    val modelMatrix = _modelController.rotateBy(dx, dy)
                    if (modelMatrix != null && modelMatrix.size == 16) {
                        // The copy gives the UI-thread callback its own array, unaffected by later
                        // changes to the returned one. View.post then moves the callback onto the
                        // UI thread.
                        val reported = modelMatrix.copyOf()
                        post { modelStateCallback?.onTouchModelTransformChanged(reported) }
                    }
                }
            }
        }
    }

    /**
     * Defaults to true, so detaching normally tears down the model, the viewer and the render
     * thread.
     */
    private var _autoReleaseWhileDetached: Boolean = true

    /**
     * A null or empty uri, or a scheme other than FILE or ASSET, ends with the indirect light
     * cleared. The intensity applies only when a light was actually loaded.
     */
    fun loadLight(uri: String?, intensity: Float) {
        // queue the task until the render thread is ready
        _renderThreadLock.read {
            _renderThreadHandler?.post { processLoadLight(uri, intensity) }
                ?: _waitingTasks.offer { processLoadLight(uri, intensity) }
        }
    }

    /**
     * Any model already shown is destroyed before the new one is read. The callback runs on the
     * render thread, not on the UI thread.
     */
    fun loadModel(uri: String?, callback: ModelLoadCallback?) {
        _renderThreadLock.read {
            _renderThreadHandler?.post { processLoadModel(uri, callback) }
                ?: _waitingTasks.offer { processLoadModel(uri, callback) }
        }
    }

    /**
     * Both pause and resume act only on a change of state, so repeated calls neither post extra
     * frames nor clear twice. Resume schedules a frame only if shouldRender also holds.
     */
    fun resume() {
        if (_isPaused) {
            _isPaused = false
            resumeRender()
        }
    }

    fun pause() {
        if (!_isPaused) {
            _isPaused = true
            pauseRender()
        }
    }

    /**
     * Does nothing when there is no handler, that is, before the render thread is ready or after a
     * release has already run.
     */
    fun release() {
        _renderThreadHandler?.post { processRelease() }
    }

    /**
     * While this is false, onTouchEvent returns false, so neither rotation nor tap picking
     * happens.
     */
    fun setTouchEnabled(enable: Boolean) {
        _isTouchEnabled = enable
    }

    /**
     * The new setting is also passed on to the viewer if one exists.
     */
    fun setAutoReleaseWhileDetached(autoRelease: Boolean) {
        if (_autoReleaseWhileDetached != autoRelease) {
            _autoReleaseWhileDetached = autoRelease
            _modelViewer?.setAutoReleaseWhileDetached(autoRelease)

            // Turning auto release on while already detached releases at once, since no later
            // detach will trigger it.
            if (autoRelease && !isAttachedToWindow) {
                release()
            }
        }
    }

    /**
     * The saved texture is handed back before super.onAttachedToWindow runs, then forgotten so
     * that it is set only once.
     */
    override fun onAttachedToWindow() {
        _surfaceTexture?.let { setSurfaceTexture(it) }
        _surfaceTexture = null

        super.onAttachedToWindow()

        // Starts a new render thread, or resumes frames on one that survived the detach.
        prepareRenderThread()
    }

    override fun onDetachedFromWindow() {
        // With auto release on, release is posted to the render thread. It also quits the thread
        // and clears _renderThread there, so the next attach starts a new render thread.
        if (_autoReleaseWhileDetached) {
            release()
        } else {
            // Keeps the current texture for the next attach and stops the frame loop, leaving the
            // engine, viewer and model in place.
            _surfaceTexture = surfaceTexture
            pauseRender()
        }

        super.onDetachedFromWindow()
    }

    /**
     * Every event goes to both detectors: MCGestureDetector turns drags into rotations and the
     * platform GestureDetector reports single taps. Returning true consumes the stream so that
     * later move and up events arrive. Returning false while touch is disabled leaves the events
     * to other handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (_isTouchEnabled && event != null) {
            _gestureDetector.onTouchEvent(event)
            _singleTapDetector.onTouchEvent(event)
            return true
        }
        return false
    }

    /**
     * Runs on the UI thread under the write lock. A new HandlerThread builds the engine, viewer
     * and handler inside onLooperPrepared. That callback takes the same write lock on the render
     * thread, so the setup waits until this method has returned and released the lock.
     */
    private fun prepareRenderThread() {
        _renderThreadLock.writeLock().withLock {
            if (_renderThread == null) {
                _renderThread = object : HandlerThread("MCModelRender") {
                    override fun onLooperPrepared() {
                        _renderThreadLock.writeLock().withLock {
                            val engine = Engine.create()
                            _engine = engine
                            MCModelViewer(engine, this@MCModelRenderView).apply {
                                config(_renderInterval)
                            }.also {
                                _modelViewer = it
                            }
                            // Bound to the render thread's looper, so every task and message
                            // posted through it runs on that thread.
                            _renderThreadHandler = RenderThreadHandler(Looper.myLooper(), this@MCModelRenderView)
                        }

                        // run waiting tasks
                        val iterator = _waitingTasks.iterator()
                        // The iterator removes each task only after it has run. Tasks are offered
                        // under the read lock and only while the handler is null, so every one of
                        // them is queued before the handler is set and is picked up here.
                        while (iterator.hasNext()) {
                            // Each task runs directly on the render thread, in the order it was
                            // offered.
                            iterator.next().run()
                            iterator.remove()
                        }
                    }
                }.apply { start() }
            } else {
                // An existing thread means the view was detached without auto release. Its engine
                // and model are still loaded, so only the frame loop restarts.
                resumeRender()
            }
        }
    }

    /**
     * Schedules the next frame before drawing, so the interval counts from the start of this
     * frame. Once shouldRender fails, no frame is queued and the loop stops after this one.
     * Animators are applied before render, so each frame shows the animation state for
     * frameTimeNanos.
     */
    private fun processRender(frameTimeNanos: Long) {
        _renderThreadLock.writeLock().withLock {
            if (shouldRender()) {
                _renderThreadHandler?.postNextFrame(_renderInterval)
            }

            _modelController.applyAnimators(frameTimeNanos)
            _modelViewer?.render(frameTimeNanos)
        }
    }

    /**
     * All three must hold: a loaded asset, not paused, and attached. For example, a pause()
     * between frames makes the next processRender skip the reschedule.
     */
    private fun shouldRender(): Boolean {
        return _modelViewer?.asset != null && !_isPaused && isAttachedToWindow
    }

    private fun resumeRender() {
        if (shouldRender()) {
            _renderThreadHandler?.postNextFrame(_renderInterval)
        }
    }

    /**
     * Removes only the pending render message; queued commands and tasks still run.
     */
    private fun pauseRender() {
        _renderThreadHandler?.clearFrame()
    }

    /**
     * Runs on the render thread under the read lock. FILE uris are read from the file system and
     * ASSET uris from the app's assets, each after the scheme's crop of the uri.
     */
    private fun processLoadLight(uri: String?, intensity: Float) {
        _renderThreadLock.read {
            _modelViewer?.run {
                var byteBuffer: ByteBuffer? = null
                if (!uri.isNullOrEmpty()) {
                    val scheme = MCModelScheme.ofUri(uri)
                    byteBuffer = when (scheme) {
                        MCModelScheme.FILE -> IOUtils.readFile(scheme.crop(uri))
                        MCModelScheme.ASSET -> IOUtils.readAssets(context.assets, scheme.crop(uri))
                        else -> null
                    }
                }
                // With no buffer the light stays null and setIndirectLight(null) is called.
                // clear() only resets the buffer's position and limit after the light has been
                // built.
                val light = byteBuffer?.let { loadIndirectLight(it) }
                byteBuffer?.clear()
                light?.intensity = intensity
                setIndirectLight(light)
            }
        }
    }

    private fun processLoadModel(uri: String?, callback: ModelLoadCallback?) {
        _renderThreadLock.read {
            // Destroying first also clears the pending frame. resumeRender at the end restarts it
            // only if the new asset loaded.
            processDestroyModel()

            val viewer = _modelViewer
            val engine = _engine
            if (viewer != null && engine != null) {
                var byteBuffer: ByteBuffer? = null
                if (!uri.isNullOrEmpty()) {
                    val scheme = MCModelScheme.ofUri(uri)
                    byteBuffer = when (scheme) {
                        MCModelScheme.FILE -> IOUtils.readFile(scheme.crop(uri))
                        MCModelScheme.ASSET -> IOUtils.readAssets(context.assets, scheme.crop(uri))
                        else -> null
                    }
                }
                // Each failure path below calls onLoadFailed: no asset from the buffer, no buffer
                // for the uri, or no viewer or engine. In every case the previous model has
                // already been destroyed.
                if (byteBuffer != null) {
                    viewer.loadModelGlb(byteBuffer)
                    byteBuffer.clear()

                    val asset = viewer.asset
                    if (asset != null) {
                        val rm = engine.renderableManager

                        // The root element uses the transform instance and is handed to the
                        // controller separately; it is not added to the name map.
                        val rootElement = MCModelElement(
                            entity = asset.root,
                            entityInstance = engine.transformManager.getInstance(asset.root),
                            name = "root"
                        )
                        val elements = HashMap<String, MCModelElement>()
                        val animators = HashMap<String, MCModelAnimator>()

                        // Elements are keyed by asset name, so when two entities share a name only
                        // the later one stays in the map.
                        val entities = asset.entities
                        if (entities.isNotEmpty()) {
                            for (entity in entities) {
                                val name = asset.getName(entity)
                                rm.getInstance(entity).let { elements[name] = MCModelElement(entity, it, name) }
                            }
                        }

                        // Animations are indexed from 0 until animationCount, and a repeated name
                        // keeps only the last index. With no animator the map stays empty.
                        viewer.animator?.let {
                            for (index in 0 until it.animationCount) {
                                val name = it.getAnimationName(index)
                                val duration = it.getAnimationDuration(index)
                                animators[name] = MCModelAnimator(index, name, duration)
                            }
                        }

                        // init controller
                        _modelController.init(engine, viewer, rootElement, elements, animators)

                        // The controller is initialised before the callback. Console commands
                        // issued from the callback are queued as messages and run after this
                        // method returns.
                        callback?.onLoadSucceed(elements, animators)

                        // resume
                        resumeRender()
                    } else {
                        callback?.onLoadFailed()
                    }
                } else {
                    callback?.onLoadFailed()
                }
            } else {
                callback?.onLoadFailed()
            }
        }
    }

    /**
     * Pausing first removes the queued frame, so no render runs against the destroyed asset. The
     * controller is released last.
     */
    private fun processDestroyModel() {
        pauseRender()

        _modelViewer?.destroyModel()
        _modelController.release()
    }

    private fun processRelease() {
        // The handler is cleared and then released. Released means its view reference is
        // dropped and every pending message, including the next frame, is removed, so no queued
        // work runs against the released viewer.
        _renderThreadLock.writeLock().withLock {
            processDestroyModel()

            _modelViewer?.release()
            _modelViewer = null

            val handler = _renderThreadHandler
            _renderThreadHandler = null
            handler?.release()

            // The viewer's release has already destroyed the engine it was given.
            _engine = null

            _renderThread?.quitSafely()
            _renderThread = null
        }
    }

    /**
     * Only a 4x4 matrix of 16 floats is applied; any other size is ignored.
     */
    private fun processModelMatrixUpdated(mm: FloatArray?) {
        if (mm != null && mm.size == 16) {
            _modelController.updateModelMatrix(mm)
        }
    }

    private fun processRotateBy(rxDegree: Float, ryDegree: Float) {
        _modelController.rotateBy(rxDegree, ryDegree)
    }

    private fun processRotateTo(rxDegree: Float, ryDegree: Float, degreePerMilliseconds: Float, callback: MCModelRotateToCallback?) {
        _modelController.rotateTo(rxDegree, ryDegree, degreePerMilliseconds, callback)
    }

    /**
     * Runs under the read lock, so it is excluded from the frame, release and setup steps, which
     * hold the write lock.
     */
    private fun processResetElementMaterial(elementName: String) {
        _renderThreadLock.read { _modelController.resetElementMaterial(elementName) }
    }

    private fun processChangeElementColorFactor(elementName: String, r: Float, g: Float, b: Float, a: Float) {
        _renderThreadLock.read { _modelController.setElementColorFactor(elementName, r, g, b, a) }
    }

    private fun processChangeElementEmissiveFactor(elementName: String, r: Float, g: Float, b: Float) {
        _renderThreadLock.read { _modelController.setElementEmissiveFactor(elementName, r, g, b) }
    }

    private fun processChangeElementEmissiveStrength(elementName: String, strength: Float) {
        _renderThreadLock.read { _modelController.setElementEmissiveStrength(elementName, strength) }
    }

    /**
     * show comes from msg.arg1, where the sender stores 1 for show and 0 for hide.
     */
    private fun processShowOrHideElement(elementName: String, show: Boolean) {
        if (show) {
            _modelController.showElement(elementName)
        } else {
            _modelController.hideElement(elementName)
        }
    }

    private fun processPlayAnimator(animatorName: String, keepLastFrame: Boolean, callback: MCModelAnimatorCallback?) {
        _modelController.playAnimator(animatorName, keepLastFrame, callback)
    }

    private fun processSetAnimatorToLastFrame(animatorName: String, callback: MCModelAnimatorCallback?) {
        _modelController.setAnimatorToLastFrame(animatorName, callback)
    }

    private fun processRemoveAnimator(animatorName: String) {
        _modelController.removeAnimator(animatorName)
    }

    private fun processClearAnimator(reset: Boolean) {
        _modelController.clearAnimators(reset)
    }

    /**
     * Hands the interval from the message on to the viewer.
     */
    private fun processFrameIntervalChanged(frameInterval: Long) {
        _modelViewer?.changeFrameInterval(frameInterval)
    }

    // default frame interval in milliseconds, about 33 ms
    private var _renderInterval = (1000.0f / 30.0f).roundToLong()
    /**
     * Called from the render console on the caller's thread. The stored interval, which schedules
     * later frames, is floored at 10 ms: a request of 5 stores 10, while 40 stores 40. A frame
     * already scheduled keeps its old delay.
     */
    internal fun updateFrameInterval(frameInterval: Long) {
        if (_renderInterval != frameInterval) {
            _renderInterval = 10L.coerceAtLeast(frameInterval)
            _renderThreadHandler?.sendFrameIntervalChanged(frameInterval)
        }
    }

    // ---- ****************************** ----
    // Single Tap

    private class SingleTapListener(view: MCModelRenderView) :   GestureDetector.SimpleOnGestureListener() {
        /**
         * Holds the view weakly, so the detector it is passed to does not keep the view alive, and
         * a tap after the view is collected is ignored.
         */
        private val _viewRef = WeakReference(view)

        override fun onSingleTapUp(event: MotionEvent): Boolean {
            val view = _viewRef.get() ?: return false
            val x = event.x.toInt()
            // y is measured from the bottom edge: on a view 1000 pixels high, a tap at y 200
            // becomes 800.
            val y = view.height - event.y.toInt()
            // The UI handler is read here, on the UI thread, and passed to pick along with the
            // coordinates. The pick itself is posted to the render thread.
            val uiHandler = view.handler
            // The name is looked up when the pick result arrives, so a result whose renderable has
            // no name reports nothing.
            view._renderThreadHandler?.post {
                view._modelViewer?.let { viewer ->
                    viewer.pick(x, y, uiHandler) { result ->
                        view._modelViewer?.asset?.let { asset ->
                            asset.getName(result.renderable)?.let { name ->
                                view.modelStateCallback?.onElementClicked(name)
                            }
                        }
                    }
                }
            }
            // The tap counts as handled even when no render thread is available to pick.
            return true
        }
    }

    // ---- ****************************** ----
    // Render Thread Lock

    private val _renderThreadLock: ReentrantReadWriteLock by lazy { ReentrantReadWriteLock() }

    // ---- ****************************** ----
    // Render Thread Handler

    private class RenderThreadHandler(
        looper: Looper?,
        renderView: MCModelRenderView
    ) : Handler(looper ?: Looper.getMainLooper()) {

        /**
         * Message codes. Each must stay distinct, because handleMessage dispatches on msg.what and
         * postNextFrame and clearFrame match _msgRender alone.
         */
        private val _msgRender = 1
        private val _msgModelMatrix = 2
        private val _msgRotateBy = 3
        private val _msgRotateTo = 4
        private val _msgResetElementMaterial = 5
        private val _msgChangeElementColorFactor = 6
        private val _msgChangeElementEmissiveFactor = 7
        private val _msgChangeElementEmissiveStrength = 8
        private val _msgShowOrHideElement = 9
        private val _msgPlayAnimator = 10
        private val _msgSetAnimatorToLastFrame = 11
        private val _msgRemoveAnimator = 12
        private val _msgClearAnimator = 13
        private val _msgFrameIntervalChanged = 14

        /**
         * Weak, so queued messages do not keep the view alive. Once the reference is cleared,
         * handleMessage drops every message.
         */
        private val _renderViewRef = WeakReference(renderView)

        /**
         * At most one render message is pending at a time, so a call made while a frame is
         * scheduled keeps the existing delay. For example, with a 33 ms frame pending, a second
         * call does nothing.
         */
        fun postNextFrame(interval: Long) {
            if (!hasMessages(_msgRender)) {
                sendEmptyMessageDelayed(_msgRender, interval)
            }
        }
        fun clearFrame() {
            removeMessages(_msgRender)
        }

        /**
         * Each sender packs its arguments into msg.obj, or arg1, in the order and size that
         * handleMessage checks, so changing one side needs the same change on the other.
         */
        fun sendModelMatrixUpdateMsg(mm: FloatArray) {
            sendMessage(Message.obtain(this, _msgModelMatrix, mm))
        }

        fun sendRotateByMsg(rxDegree: Float, ryDegree: Float) {
            sendMessage(Message.obtain(this, _msgRotateBy, floatArrayOf(rxDegree, ryDegree)))
        }

        fun sendRotateToMsg(rxDegree: Float, ryDegree: Float, degreePerMilliseconds: Float, callback: MCModelRotateToCallback?) {
            sendMessage(Message.obtain(this, _msgRotateTo, arrayOf(rxDegree, ryDegree, degreePerMilliseconds, callback)))
        }

        /**
         * Null or empty names are dropped here, before any message is sent; the other name-based
         * senders do the same.
         */
        fun sendResetElementMaterialMsg(elementName: String?) {
            if (!elementName.isNullOrEmpty()) {
                sendMessage(Message.obtain(this, _msgResetElementMaterial, elementName))
            }
        }

        fun sendChangeElementColorFactorMsg(elementName: String?, r: Float, g: Float, b: Float, a: Float) {
            if (!elementName.isNullOrEmpty()) {
                sendMessage(Message.obtain(this, _msgChangeElementColorFactor, arrayOf(elementName, r, g, b, a)))
            }
        }

        fun sendChangeElementEmissiveFactorMsg(elementName: String?, r: Float, g: Float, b: Float) {
            if (!elementName.isNullOrEmpty()) {
                sendMessage(Message.obtain(this, _msgChangeElementEmissiveFactor, arrayOf(elementName, r, g, b)))
            }
        }

        fun sendChangeElementEmissiveStrengthMsg(elementName: String?, strength: Float) {
            if (!elementName.isNullOrEmpty()) {
                sendMessage(Message.obtain(this, _msgChangeElementEmissiveStrength, arrayOf(elementName, strength)))
            }
        }

        fun sendShowOrHideElementMsg(elementName: String?, show: Boolean) {
            if (!elementName.isNullOrEmpty()) {
                // The boolean travels in arg1 as 1 or 0; arg2 is unused. sendClearAnimatorMsg uses
                // the same encoding.
                sendMessage(Message.obtain(this, _msgShowOrHideElement, if (show) 1 else 0, 0, elementName))
            }
        }

        fun sendPlayAnimatorMsg(animatorName: String?, keepLastFrame: Boolean, callback: MCModelAnimatorCallback?) {
            if (!animatorName.isNullOrEmpty()) {
                sendMessage(Message.obtain(this, _msgPlayAnimator, arrayOf(animatorName, keepLastFrame, callback)))
            }
        }

        fun sendSetAnimatorToLastFrameMsg(animatorName: String?, callback: MCModelAnimatorCallback?) {
            if (!animatorName.isNullOrEmpty()) {
                sendMessage(Message.obtain(this, _msgSetAnimatorToLastFrame, arrayOf(animatorName, callback)))
            }
        }

        fun sendRemoveAnimatorMsg(animatorName: String?) {
            if (!animatorName.isNullOrEmpty()) {
                sendMessage(Message.obtain(this, _msgRemoveAnimator, animatorName))
            }
        }

        fun sendClearAnimatorMsg(reset: Boolean) {
            sendMessage(Message.obtain(this, _msgClearAnimator, if (reset) 1 else 0, 0))
        }

        fun sendFrameIntervalChanged(frameInterval: Long) {
            // The Long is boxed into msg.obj and cast back to Long on the render thread.
            sendMessage(Message.obtain(this, _msgFrameIntervalChanged, frameInterval))
        }

        /**
         * Runs on the render thread. An array payload is unpacked only when its size matches what
         * the sender built, for example five entries for a color factor; any other size is
         * skipped.
         */
        override fun handleMessage(msg: Message) {
            val view = _renderViewRef.get() ?: return
            when (msg.what) {
                // System.nanoTime() supplies the frame time passed to the animators and to the
                // viewer.
                _msgRender -> view.processRender(System.nanoTime())
                _msgModelMatrix -> {
                    (msg.obj as? FloatArray)?.let {
                        if (it.size == 16) {
                            view.processModelMatrixUpdated(it)
                        }
                    }
                }
                _msgRotateBy -> {
                    (msg.obj as? FloatArray)?.let {
                        if (it.size == 2) {
                            view.processRotateBy(it[0], it[1])
                        }
                    }
                }
                _msgRotateTo -> {
                    (msg.obj as? Array<*>)?.let {
                        if (it.size == 4) {
                            // The callback slot may hold null, hence the nullable cast for the
                            // last entry.
                            view.processRotateTo(it[0] as Float, it[1] as Float, it[2] as Float, it[3] as MCModelRotateToCallback?)
                        }
                    }
                }
                _msgResetElementMaterial -> view.processResetElementMaterial(msg.obj as String)
                _msgChangeElementColorFactor -> {
                    (msg.obj as? Array<*>)?.let {
                        if (it.size == 5) {
                            view.processChangeElementColorFactor(it[0] as String, it[1] as Float, it[2] as Float, it[3] as Float, it[4] as Float)
                        }
                    }
                }
                _msgChangeElementEmissiveFactor -> {
                    (msg.obj as? Array<*>)?.let {
                        if (it.size == 4) {
                            view.processChangeElementEmissiveFactor(it[0] as String, it[1] as Float, it[2] as Float, it[3] as Float)
                        }
                    }
                }
                _msgChangeElementEmissiveStrength -> {
                    (msg.obj as? Array<*>)?.let {
                        if (it.size == 2) {
                            view.processChangeElementEmissiveStrength(it[0] as String, it[1] as Float)
                        }
                    }
                }
                _msgShowOrHideElement -> view.processShowOrHideElement(msg.obj as String, msg.arg1 == 1)
                _msgPlayAnimator -> {
                    (msg.obj as? Array<*>)?.let {
                        if (it.size == 3) {
                            view.processPlayAnimator(it[0] as String, it[1] as Boolean, it[2] as MCModelAnimatorCallback?)
                        }
                    }
                }
                _msgSetAnimatorToLastFrame -> {
                    (msg.obj as? Array<*>)?.let {
                        if (it.size == 2) {
                            view.processSetAnimatorToLastFrame(it[0] as String, it[1] as MCModelAnimatorCallback?)
                        }
                    }
                }
                _msgRemoveAnimator -> view.processRemoveAnimator(msg.obj as String)
                _msgClearAnimator -> view.processClearAnimator(msg.arg1 == 1)
                _msgFrameIntervalChanged -> view.processFrameIntervalChanged(msg.obj as Long)
            }
        }

        /**
         * Dropping the view reference first means any message that still reaches handleMessage
         * finds no view. The null token removes every pending message and runnable.
         */
        fun release() {
            _renderViewRef.clear()
            removeCallbacksAndMessages(null)
        }
    }

    /**
     * A thread-safe queue: tasks are offered from the caller's thread and drained on the render
     * thread in onLooperPrepared.
     */
    private val _waitingTasks: LinkedBlockingQueue<Runnable> by lazy { LinkedBlockingQueue() }

    // ---- ****************************** ----
    // Model Console

    private class ModelConsoleImpl(renderView: MCModelRenderView) : MCModelConsole.ModelConsole {
        /**
         * Each method reads the view through this weak reference and, once the view is gone, does
         * nothing or returns null or 0.
         */
        private val _renderViewRef = WeakReference(renderView)

        /**
         * This method and the provide and test methods call the controller directly on the
         * caller's thread, without going through the render-thread handler.
         */
        override fun updateMaximumRotateDegreeRange(x: Float, y: Float) {
            _renderViewRef.get()?._modelController?.updateMaximumRotateDegreeRange(x, y)
        }

        override fun updateMatrix(matrix: FloatArray) {
            _renderViewRef.get()?._renderThreadHandler?.sendModelMatrixUpdateMsg(matrix)
        }

        override fun provideModelMatrix(): FloatArray? {
            return _renderViewRef.get()?._modelController?.provideModelMatrix()
        }

        override fun testProvideModelRotateX(): Float {
            return _renderViewRef.get()?._modelController?.testProvideModelRotateX() ?: 0.0F
        }

        override fun testProvideModelRotateY(): Float {
            return _renderViewRef.get()?._modelController?.testProvideModelRotateY() ?: 0.0F
        }

        /**
         * Commands become handler messages. With no handler, because the thread is not ready or
         * has been released, they are dropped, unlike loadModel and loadLight, which queue.
         */
        override fun rotateBy(rxDegree: Float, ryDegree: Float) {
            _renderViewRef.get()?._renderThreadHandler?.sendRotateByMsg(rxDegree, ryDegree)
        }

        override fun rotateTo(
            rxDegree: Float,
            ryDegree: Float,
            degreePerMilliseconds: Float,
            callback: MCModelRotateToCallback?
        ) {
            _renderViewRef.get()?._renderThreadHandler?.sendRotateToMsg(rxDegree, ryDegree, degreePerMilliseconds, callback)
        }

        override fun resetElementMaterial(elementName: String) {
            _renderViewRef.get()?._renderThreadHandler?.sendResetElementMaterialMsg(elementName)
        }

        override fun changeElementColorFactor(elementName: String, r: Float, g: Float, b: Float, a: Float) {
            _renderViewRef.get()?._renderThreadHandler?.sendChangeElementColorFactorMsg(elementName, r, g, b, a)
        }

        override fun changeElementEmissiveFactor(elementName: String, r: Float, g: Float, b: Float) {
            _renderViewRef.get()?._renderThreadHandler?.sendChangeElementEmissiveFactorMsg(elementName, r, g, b)
        }

        override fun changeElementEmissiveStrength(elementName: String, strength: Float) {
            _renderViewRef.get()?._renderThreadHandler?.sendChangeElementEmissiveStrengthMsg(elementName, strength)
        }

        override fun showElement(elementName: String) {
            _renderViewRef.get()?._renderThreadHandler?.sendShowOrHideElementMsg(elementName, true)
        }

        override fun hideElement(elementName: String) {
            _renderViewRef.get()?._renderThreadHandler?.sendShowOrHideElementMsg(elementName, false)
        }

        override fun playAnimator(animatorName: String, keepLastFrame: Boolean, callback: MCModelAnimatorCallback?) {
            _renderViewRef.get()?._renderThreadHandler?.sendPlayAnimatorMsg(animatorName, keepLastFrame, callback)
        }

        override fun setAnimatorToLastFrame(animatorName: String, callback: MCModelAnimatorCallback?) {
            _renderViewRef.get()?._renderThreadHandler?.sendSetAnimatorToLastFrameMsg(animatorName, callback)
        }

        override fun removeAnimator(animatorName: String) {
            _renderViewRef.get()?._renderThreadHandler?.sendRemoveAnimatorMsg(animatorName)
        }

        override fun clearAnimators(reset: Boolean) {
            _renderViewRef.get()?._renderThreadHandler?.sendClearAnimatorMsg(reset)
        }
    }

    // ---- ****************************** ----
    // Render Console

    private class RenderConsoleImpl(renderView: MCModelRenderView) : MCModelConsole.RenderConsole {
        private val _renderViewRef = WeakReference(renderView)

        /**
         * Forwards to updateFrameInterval on the caller's thread, which stores the new interval
         * and messages the render thread.
         */
        override fun updateFrameInterval(frameInterval: Long) {
            _renderViewRef.get()?.updateFrameInterval(frameInterval)
        }
    }

    // ---- ****************************** ----
}
