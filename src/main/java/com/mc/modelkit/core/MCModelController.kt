/*
 * Drives a loaded Filament model: it rotates the root entity, overrides material parameters and
 * visibility of named elements, and plays skeletal animations through the gltfio Animator. init
 * stores the engine managers, the root element and the name maps, and release clears them. Until
 * init and after release, most methods find null fields and do nothing. init and release take the
 * write lock; the other locked methods take the read lock, so they exclude init/release but not
 * each other. Animations move as pooled records between a running, a keeping and a reset queue,
 * and applyAnimators, called once per frame, is what actually poses the model.
 */
package com.mc.modelkit.core

import android.animation.ValueAnimator
import com.google.android.filament.Engine
import com.google.android.filament.MaterialInstance
import com.google.android.filament.RenderableManager
import com.google.android.filament.TransformManager
import com.google.android.filament.gltfio.Animator
import com.mc.modelkit.callback.MCModelAnimatorCallback
import com.mc.modelkit.callback.MCModelRotateToCallback
import com.mc.modelkit.entity.MCModelAnimator
import com.mc.modelkit.entity.MCModelElement
import com.mc.modelkit.tools.MCCoordinate
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

class MCModelController {

    companion object {
        /**
         * Subtracted from an animation's duration to get the time of the held last frame; for a
         * 2.0 s clip the final pose is sampled at 1.999 s, and a clip shorter than this gives 0.
         */
        private const val ANIMATOR_KEEP_PROGRESS_ADJUST = 0.001f
    }

    /**
     * Write lock guards init/release swapping the engine fields; every other locked method holds
     * the read lock while it reads them.
     */
    private val _lock by lazy { ReentrantReadWriteLock() }
    private var _engine: Engine? = null
    private var _renderableManager: RenderableManager? = null
    private var _transformManager: TransformManager? = null
    private var _filamentAnimator: Animator? = null
    private var _rootElement: MCModelElement? = null
    /**
     * Keyed by element name; a missing name or a null map makes the element methods return early.
     */
    private var _modelElements: Map<String, MCModelElement>? = null
    /**
     * Keyed by animator name, looked up by playAnimator and setAnimatorToLastFrame.
     */
    private var _modelAnimators: Map<String, MCModelAnimator>? = null

    /**
     * Spare records reused by provideModelAnimatorRecord and refilled by
     * recycleModelAnimatorRecord, so starting animations does not allocate each time.
     */
    private val _modelAnimatorRecordPool by lazy { LinkedBlockingQueue<ModelAnimatorRecord>() }
    /**
     * Finished animations that hold their last frame; applyAnimators does not re-apply them, they
     * stay here until removeAnimator or clearAnimators(true) moves them to the reset queue.
     */
    private val _keepingAnimators by lazy { LinkedBlockingQueue<ModelAnimatorRecord>() }
    /**
     * Records waiting to be posed back to time 0 on the next applyAnimators, after which they go
     * to the pool.
     */
    private val _resetAnimators by lazy { LinkedBlockingQueue<ModelAnimatorRecord>() }
    /**
     * Animations advanced on every applyAnimators call until their duration is reached.
     */
    private val _runningAnimators by lazy { LinkedBlockingQueue<ModelAnimatorRecord>() }

    // the view angle of model will base on this results.
    private val _mcCoordinate by lazy { MCCoordinate() }
    /**
     * The 4x4 transform last written to the root entity; innerUpdateModelRotation rebuilds it in
     * place and returns this same array.
     */
    private val _curMatrix by lazy { FloatArray(16) }
    /**
     * Current x and y angles, in the same units as the rotate limits; rotateBy and rotateTo work
     * relative to these.
     */
    private var _curRx = 0f
    private var _curRy = 0f
    private var _curRz = 0f

    private var _maxScale = 1f
    private var _minScale = 0.1f
    private var _curScale = 1f

    /**
     * Default limits for the x and y angles, replaced by updateMaximumRotateDegreeRange.
     */
    private var _maxXRotate = 50f
    private var _minXRotate = -50f
    private var _maxYRotate = 25f
    private var _minYRotate = -25f

    /**
     * The in-flight animated rotation from rotateTo, or null; listeners compare against it to tell
     * whether their animator is still current.
     */
    private var _rotationAnimator: ValueAnimator? = null

    /**
     * Must run before the other methods do anything; the maps are kept by reference, not copied.
     */
    fun init(
        engine: Engine, modelViewer: MCModelViewer, rootElement: MCModelElement,
        elements: Map<String, MCModelElement>, animators: Map<String, MCModelAnimator>,
    ) {
        _lock.writeLock().lock()
        try {
            _engine = engine
            _renderableManager = engine.renderableManager
            _transformManager = engine.transformManager
            _filamentAnimator = modelViewer.animator

            _rootElement = rootElement
            _modelElements = elements
            _modelAnimators = animators
        } finally {
            _lock.writeLock().unlock()
        }
    }

    /**
     * Clears every handle so later calls become no-ops. The record pool is kept, and _curRx and
     * _curRy keep their values even though the matrix is reset.
     */
    fun release() {
        _lock.writeLock().lock()
        try {
            _engine = null
            _renderableManager = null
            _transformManager = null

            _rootElement = null
            _modelElements = null
            _modelAnimators = null

            // The keeping queue and _filamentAnimator are cleared too, so applyAnimators cannot
            // run against the old animator.
            _filamentAnimator = null
            _keepingAnimators.clear()
            _resetAnimators.clear()
            _runningAnimators.clear()

            _mcCoordinate.modelMatrixReset(_curMatrix)
        } finally {
            _lock.writeLock().unlock()
        }
    }

    /**
     * Sets symmetric limits, for example 30 gives -30..30. It takes no lock and does not re-clamp
     * the current angles.
     */
    internal fun updateMaximumRotateDegreeRange(xDegreeRange: Float, yDegreeRange: Float) {
        _minXRotate = -xDegreeRange
        _minYRotate = -yDegreeRange
        _maxXRotate = xDegreeRange
        _maxYRotate = yDegreeRange
    }

    /**
     * Ignored unless the matrix has 16 floats and the root entity instance is non-zero. The angles
     * read back from the matrix are stored without clamping, so the next rotateBy clamps from
     * them.
     */
    internal fun updateModelMatrix(matrix: FloatArray) {
        _lock.readLock().lock()
        try {
            val rootEle = _rootElement ?: return
            val rootInstance = rootEle.entityInstance
            if (matrix.size == 16 && rootInstance != 0) {
                System.arraycopy(matrix, 0, _curMatrix, 0, matrix.size)
                // Only the x and y of the result are kept; _curRz is not updated.
                val retArray = _mcCoordinate.findModelMatrixRotateWithNoneZ(matrix)
                _curRx = retArray.x
                _curRy = retArray.y
                _transformManager?.setTransform(rootInstance, _curMatrix)
            }
        } finally {
            _lock.readLock().unlock()
        }
    }

    /**
     * Returns a copy, so callers cannot change _curMatrix through it.
     */
    internal fun provideModelMatrix(): FloatArray {
        return FloatArray(16).apply { System.arraycopy(_curMatrix, 0, this, 0, this.size) }
    }

    internal fun testProvideModelRotateX(): Float {
        return _curRx
    }

    internal fun testProvideModelRotateY(): Float {
        return _curRy
    }

    /**
     * Adds the deltas to the current angles and clamps them, for example 45 plus 10 within -50..50
     * gives 50. Returns null when the root is missing or neither angle changes.
     */
    internal fun rotateBy(dx: Float, dy: Float): FloatArray? {
        _lock.readLock().withLock {
            val rx = clamp(_curRx + dx, _minXRotate, _maxXRotate)
            val ry = clamp(_curRy + dy, _minYRotate, _maxYRotate)
            return innerUpdateModelRotation(rx, ry)
        }
    }

    /**
     * Moves to a clamped target either at once or through a ValueAnimator, depending on speed and
     * distance. start() must be called on a thread with a Looper, and the update listener runs on
     * later animation frames, after this method has returned.
     */
    internal fun rotateTo(rx: Float, ry: Float, speed: Float, callback: MCModelRotateToCallback?) {
        _lock.readLock().withLock {
            // A running rotation is ended before a new one starts. The update listeners are
            // removed first so end() cannot jump the model to the old target. The other listeners
            // are removed after end(), and _rotationAnimator is cleared before end(), so the old
            // animator's end callback no longer matches and stays silent.
            _rotationAnimator?.run {
                _rotationAnimator = null
                this.removeAllUpdateListeners()
                this.end()
                this.removeAllListeners()
            }
            _rotationAnimator = null
            val targetRx = clamp(rx, _minXRotate, _maxXRotate)
            val targetRy = clamp(ry, _minYRotate, _maxYRotate)
            // speed mean's that how many degrees per millisecond
            if (speed > 0) {
                val sx = targetRx - _curRx
                val sy = targetRy - _curRy
                if (sx == 0f && sy == 0f) {
                    callback?.onRotateStarted()
                    callback?.onRotateFinished()
                } else {
                    // the duration of rotation
                    val duration = (Math.abs(sx).coerceAtLeast(Math.abs(sy)) / speed).toLong()
                    // less than 50 milliseconds
                    if (duration < 50) {
                        callback?.onRotateStarted()
                        innerUpdateModelRotation(targetRx, targetRy).apply {
                            if (this != null) {
                                callback?.onRotating(this)
                            }
                        }
                        callback?.onRotateFinished()
                    } else {
                        // Start angles are captured so each frame interpolates from a fixed origin
                        // rather than the moving current angle.
                        val startRx = _curRx
                        val startRy = _curRy
                        ValueAnimator.ofFloat(0f, 1f).apply {
                            this.duration = duration
                            this.addUpdateListener {
                                val fraction = it.animatedFraction
                                innerUpdateModelRotation(
                                    rx = evaluate(fraction, startRx, targetRx),
                                    ry = evaluate(fraction, startRy, targetRy)
                                ).apply {
                                    if (this != null) {
                                        callback?.onRotating(this)
                                    }
                                }
                            }
                            this.addListener(object : android.animation.Animator.AnimatorListener {
                                override fun onAnimationStart(animation: android.animation.Animator) {
                                    // Only the animator still stored in _rotationAnimator reports;
                                    // a replaced one stays silent.
                                    if (_rotationAnimator == animation) {
                                        callback?.onRotateStarted()
                                    }
                                }

                                override fun onAnimationEnd(animation: android.animation.Animator) {
                                    if (_rotationAnimator == animation) {
                                        // Snaps to the exact target; this returns null without
                                        // touching the transform if the last update already
                                        // reached it.
                                        innerUpdateModelRotation(targetRx, targetRy)
                                        callback?.onRotateFinished()
                                        _rotationAnimator = null
                                    }
                                }

                                override fun onAnimationCancel(animation: android.animation.Animator) {
                                    if (_rotationAnimator == animation) {
                                        callback?.onRotateCanceled()
                                    }
                                }

                                override fun onAnimationRepeat(animation: android.animation.Animator) {
                                }
                            })
                            // Assigned before start() so the identity check in onAnimationStart
                            // already matches.
                            _rotationAnimator = this
                        }.start()
                    }
                }
            } else {
                callback?.onRotateStarted()
                innerUpdateModelRotation(targetRx, targetRy).apply {
                    if (this != null) {
                        callback?.onRotating(this)
                    }
                }
                callback?.onRotateFinished()
            }
        }
    }

    /**
     * Puts each primitive's default material back where a custom copy exists, destroys the copy,
     * then clears the element's stored materials.
     */
    internal fun resetElementMaterial(elementName: String) {
        _lock.readLock().withLock {
            ((_modelElements?.get(elementName)) ?: return).apply {
                _renderableManager?.apply {
                    val count = this.getPrimitiveCount(entityInstance)
                    if (count > 0) {
                        for (i in 0..<count) {
                            getCustomMaterial(i)?.let { customMaterial ->
                                getDefaultMaterial(i)?.let { defaultMaterial ->
                                    setMaterialInstanceAt(entityInstance, i, defaultMaterial)
                                    _engine?.destroyMaterialInstance(customMaterial)
                                }
                            }
                        }
                    }
                }
                // Runs even when the renderable manager is null, so the element forgets its
                // materials in that case too.
                this.clearMaterial()
            }
        }
    }

    /**
     * Writes baseColorFactor on every primitive of the element. The first call per primitive
     * duplicates its current material, records the original and the copy on the element, and
     * installs the copy; later calls reuse that copy.
     */
    internal fun setElementColorFactor(
        elementName: String,
        red: Float, green: Float, blue: Float, alpha: Float
    ) {
        _lock.readLock().withLock {
            ((_modelElements?.get(elementName)) ?: return).apply {
                _renderableManager?.apply {
                    val count = this.getPrimitiveCount(entityInstance)
                    if (count > 0) {
                        for (i in 0..<count) {
                            // The let yields either the existing custom instance or the newly
                            // installed duplicate, and the parameter is then set on whichever was
                            // chosen.
                            getCustomMaterial(i).let {
                                if (it == null) {
                                    getMaterialInstanceAt(
                                        entityInstance, i
                                    ).let { defaultMaterial ->
                                        MaterialInstance.duplicate(
                                            defaultMaterial, defaultMaterial.name
                                        ).let { customMaterial ->
                                            setMaterial(i, defaultMaterial, customMaterial)
                                            setMaterialInstanceAt(entityInstance, i, customMaterial)
                                            customMaterial
                                        }
                                    }
                                } else {
                                    it
                                }
                            }.setParameter("baseColorFactor", red, green, blue, alpha)
                        }
                    }
                }
            }
        }
    }

    /**
     * Same copy-on-first-write path as setElementColorFactor, setting emissiveStrength instead.
     */
    internal fun setElementEmissiveStrength(elementName: String, strength: Float) {
        _lock.readLock().withLock {
            ((_modelElements?.get(elementName)) ?: return).apply {
                _renderableManager?.apply {
                    val count = this.getPrimitiveCount(entityInstance)
                    if (count > 0) {
                        for (i in 0..<count) {
                            getCustomMaterial(i).let {
                                if (it == null) {
                                    getMaterialInstanceAt(
                                        entityInstance, i
                                    ).let { defaultMaterial ->
                                        MaterialInstance.duplicate(
                                            defaultMaterial, defaultMaterial.name
                                        ).let { customMaterial ->
                                            setMaterial(i, defaultMaterial, customMaterial)
                                            setMaterialInstanceAt(entityInstance, i, customMaterial)
                                            customMaterial
                                        }
                                    }
                                } else {
                                    it
                                }
                            }.setParameter("emissiveStrength", strength)
                        }
                    }
                }
            }
        }
    }

    /**
     * Same copy-on-first-write path, setting the three-component emissiveFactor.
     */
    internal fun setElementEmissiveFactor(
        elementName: String, red: Float, green: Float, blue: Float
    ) {
        _lock.readLock().withLock {
            ((_modelElements?.get(elementName)) ?: return).apply {
                _renderableManager?.apply {
                    val count = this.getPrimitiveCount(entityInstance)
                    if (count > 0) {
                        for (i in 0..<count) {
                            getCustomMaterial(i).let {
                                if (it == null) {
                                    getMaterialInstanceAt(
                                        entityInstance, i
                                    ).let { defaultMaterial ->
                                        MaterialInstance.duplicate(
                                            defaultMaterial, defaultMaterial.name
                                        ).let { customMaterial ->
                                            setMaterial(i, defaultMaterial, customMaterial)
                                            setMaterialInstanceAt(entityInstance, i, customMaterial)
                                            customMaterial
                                        }
                                    }
                                } else {
                                    it
                                }
                            }.setParameter("emissiveFactor", red, green, blue)
                        }
                    }
                }
            }
        }
    }

    /**
     * Null or empty names and unknown elements are ignored.
     */
    internal fun showElement(targetElementName: String?) {
        if (targetElementName.isNullOrEmpty()) return
        _lock.readLock().withLock {
            ((_modelElements?.get(targetElementName)) ?: return).apply {
                _renderableManager?.apply {
                    // The 0xff select covers every bit of the layer mask and sets them all on.
                    setLayerMask(entityInstance, 0xff, 0xff)
                }
            }
        }
    }

    internal fun hideElement(targetElementName: String?) {
        if (targetElementName.isNullOrEmpty()) return
        _lock.readLock().withLock {
            ((_modelElements?.get(targetElementName)) ?: return).apply {
                _renderableManager?.apply {
                    // Same bits selected but all cleared, which hides the entity from every layer.
                    setLayerMask(entityInstance, 0xff, 0x00)
                }
            }
        }
    }

    /**
     * Queues the animator to start on the next applyAnimators; startTimeNano -1 marks it as not
     * yet started.
     */
    internal fun playAnimator(
        targetAnimatorName: String?, isKeepLastFrame: Boolean, callback: MCModelAnimatorCallback?
    ) {
        if (targetAnimatorName.isNullOrEmpty()) return
        _lock.readLock().withLock {
            // Any record with the same name is first sent to the reset queue, so an animator never
            // runs twice at once.
            removeAnimator(targetAnimatorName)
            _modelAnimators?.get(targetAnimatorName)?.run {
                _runningAnimators.offer(
                    provideModelAnimatorRecord(
                        /* modelAnimator = */ this,
                        /* isKeepLastFrame = */ isKeepLastFrame,
                        /* startTimeNano = */ -1,
                        /* callback = */ callback
                    )
                )
            }
        }
    }

    /**
     * startTimeNano 0 makes the elapsed time equal to the frame time in seconds, so with any frame
     * time past the duration the record finishes on its first frame, skipping onAnimatorStarted
     * and holding the last frame.
     */
    internal fun setAnimatorToLastFrame(
        targetAnimatorName: String?, callback: MCModelAnimatorCallback?
    ) {
        if (targetAnimatorName.isNullOrEmpty()) return
        _lock.readLock().withLock {
            removeAnimator(targetAnimatorName)
            _modelAnimators?.get(targetAnimatorName)?.run {
                _runningAnimators.offer(
                    provideModelAnimatorRecord(
                        /* modelAnimator = */ this,
                        /* isKeepLastFrame = */ true,
                        /* startTimeNano = */ 0,
                        /* callback = */ callback
                    )
                )
            }
        }
    }

    /**
     * Sends the first matching record from the running queue and the first from the keeping queue
     * to the reset queue. Records with no animator are dropped along the way.
     */
    internal fun removeAnimator(targetAnimatorName: String?) {
        if (targetAnimatorName.isNullOrEmpty()) return
        _lock.readLock().withLock {
            // LinkedBlockingQueue iterators are weakly consistent, so removing while iterating
            // does not throw.
            for (iterator in _runningAnimators) {
                val modelAnimator = iterator?.modelAnimator
                if (modelAnimator == null) {
                    _runningAnimators.remove(iterator)
                    continue
                }
                if (modelAnimator.name == targetAnimatorName) {
                    _resetAnimators.offer(iterator)
                    _runningAnimators.remove(iterator)
                    break
                }
            }
            for (iterator in _keepingAnimators) {
                val modelAnimator = iterator?.modelAnimator
                if (modelAnimator == null) {
                    _keepingAnimators.remove(iterator)
                    continue
                }
                if (modelAnimator.name == targetAnimatorName) {
                    _resetAnimators.offer(iterator)
                    _keepingAnimators.remove(iterator)
                    break
                }
            }
        }
    }

    /**
     * With false, running records are only removed; they are not offered to the reset queue, so
     * applyAnimators never rewinds them and keeping records stay held.
     */
    internal fun clearAnimators(isIncludeKeeping: Boolean) {
        _lock.readLock().withLock {
            for (animator in _runningAnimators) {
                if (isIncludeKeeping) {
                    _resetAnimators.offer(animator)
                }
                _runningAnimators.remove(animator)
            }
            if (isIncludeKeeping) {
                for (animator in _keepingAnimators) {
                    _resetAnimators.offer(animator)
                    _keepingAnimators.remove(animator)
                }
            }
        }
    }

    /**
     * Does nothing after release or before init, because the Filament animator is null then.
     */
    fun applyAnimators(frameTimeNanos: Long) {
        _lock.readLock().withLock {
            val animator = _filamentAnimator ?: return
            // put removed animators back to their first frame and return their records to the pool
            val resetIterator = _resetAnimators.iterator()
            while (resetIterator.hasNext()) {
                val record = resetIterator.next()
                // Poses the clip at time 0 before the record is recycled; a record without an
                // animator is recycled without posing.
                record.modelAnimator?.let { animator.applyAnimation(it.index, 0f) }
                recycleModelAnimatorRecord(record)
                resetIterator.remove()
            }
            // advance running animators; finished ones move to the keeping or reset queue
            val runningIterator = _runningAnimators.iterator()
            while (runningIterator.hasNext()) {
                val record = runningIterator.next()
                if (record == null) {
                    runningIterator.remove()
                    continue
                }
                val modelAnimator = record.modelAnimator
                if (modelAnimator == null) {
                    runningIterator.remove()
                    recycleModelAnimatorRecord(record)
                    continue
                }
                // On its first frame a record stamps its start and reports started at time 0.
                // Later frames convert nanoseconds to seconds, for example 1,500,000,000 ns
                // elapsed gives 1.5 s.
                val time = if (record.startTimeNano == -1L) {
                    record.startTimeNano = frameTimeNanos
                    record.callback?.onAnimatorStarted(modelAnimator)
                    0f
                } else {
                    ((frameTimeNanos - record.startTimeNano).toFloat()) / 1000000000f
                }
                // Once the elapsed time reaches the duration, the clip is posed at keepProgress
                // rather than past its end.
                if (time >= modelAnimator.duration) {
                    animator.applyAnimation(
                        modelAnimator.index,
                        record.keepProgress
                    )
                    // A record sent to reset is rewound on the next call, because this call's
                    // reset pass has already run.
                    if (record.keepLastFrame) {
                        _keepingAnimators.offer(record)
                    } else {
                        _resetAnimators.offer(record)
                    }
                    runningIterator.remove()
                    record.callback?.onAnimatorFinished(modelAnimator, record.keepLastFrame)
                } else {
                    animator.applyAnimation(modelAnimator.index, time)
                }
            }
            // Bone matrices are refreshed once, after all poses for this frame are applied.
            animator.updateBoneMatrices()
        }
    }

    /**
     * Fills a pooled record, or a new one when the pool is empty.
     */
    private fun provideModelAnimatorRecord(
        modelAnimator: MCModelAnimator, isKeepLastFrame: Boolean,
        startTimeNano: Long, callback: MCModelAnimatorCallback?
    ): ModelAnimatorRecord {
        val ret = _modelAnimatorRecordPool.poll() ?: ModelAnimatorRecord()
        ret.startTimeNano = startTimeNano
        ret.keepLastFrame = isKeepLastFrame
        ret.modelAnimator = modelAnimator
        ret.callback = callback
        ret.keepProgress = 0f.coerceAtLeast(modelAnimator.duration - ANIMATOR_KEEP_PROGRESS_ADJUST)
        return ret
    }

    /**
     * Clears the references so a pooled record does not keep the animator or callback alive.
     */
    private fun recycleModelAnimatorRecord(record: ModelAnimatorRecord) {
        record.run {
            this.startTimeNano = -1
            this.keepLastFrame = false
            this.modelAnimator = null
            this.callback = null
            this.keepProgress = -1f
            _modelAnimatorRecordPool.offer(this)
        }
    }

    /**
     * Returns null when there is no root, its instance is 0, or neither angle differs from the
     * current one; otherwise it rebuilds the transform from both stored angles.
     */
    private fun innerUpdateModelRotation(rx: Float, ry: Float): FloatArray? {
        val rootEle = _rootElement ?: return null
        val rootInstance = rootEle.entityInstance
        if (rootInstance == 0) {
            return null
        } else {
            // Each angle is stored only when it differs, and the flags record whether either
            // changed.
            val isRxUpdate = if (_curRx == rx) false else rx.apply { _curRx = this }.run { true }
            val isRyUpdate = if (_curRy == ry) false else ry.apply { _curRy = this }.run { true }
            if (!isRyUpdate && !isRxUpdate) return null
            // The matrix is reset and rotated from scratch each time, passing 0 for the first
            // angle, so rotations do not accumulate error.
            _mcCoordinate.modelMatrixReset(_curMatrix)
            _mcCoordinate.modelMatrixRotate(
                _curMatrix, 0f, _curRx, _curRy
            )
            _transformManager?.setTransform(
                rootInstance, _curMatrix
            )
            // The live internal array is returned, not a copy, and the next rotation overwrites
            // it.
            return _curMatrix
        }
    }

    /**
     * Bounds cur to min..max, for example clamp(-60, -50, 50) gives -50.
     */
    private fun clamp(cur: Float, min: Float, max: Float): Float = max.coerceAtMost(min.coerceAtLeast(cur))

    /**
     * Linear interpolation: fraction 0.5 from 10 to 30 gives 20.
     */
    private fun evaluate(fraction: Float, start: Float, end: Float): Float =
        start + fraction * (end - start)

    /**
     * Mutable and reused through the pool; startTimeNano -1 means not started and keepProgress -1
     * means unset.
     */
    private class ModelAnimatorRecord {
        var startTimeNano: Long = -1
        var keepLastFrame: Boolean = false
        var modelAnimator: MCModelAnimator? = null
        var callback: MCModelAnimatorCallback? = null
        var keepProgress = -1f
    }
}
