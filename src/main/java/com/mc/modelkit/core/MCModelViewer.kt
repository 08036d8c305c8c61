/*
 * Drives Filament rendering of one glTF or GLB model into a TextureView. The UiHelper callback
 * creates and destroys the swap chain and resizes the viewport. The host calls render per frame to
 * advance async resource loading, move newly ready renderables into the scene, aim the camera and
 * draw. A read-write lock lets render run under the read lock, while surface attach and detach
 * take the write lock. Loading a model first destroys the previous one, and release tears down
 * every Filament object and finally the engine, so the viewer cannot be reused afterward.
 */
package com.mc.modelkit.core

import android.view.Surface
import android.view.TextureView
import com.google.android.filament.Camera
import com.google.android.filament.ColorGrading
import com.google.android.filament.Engine
import com.google.android.filament.EntityManager
import com.google.android.filament.Fence
import com.google.android.filament.IndirectLight
import com.google.android.filament.Skybox
import com.google.android.filament.SwapChain
import com.google.android.filament.View
import com.google.android.filament.Viewport
import com.google.android.filament.android.DisplayHelper
import com.google.android.filament.android.UiHelper
import com.google.android.filament.gltfio.Animator
import com.google.android.filament.gltfio.AssetLoader
import com.google.android.filament.gltfio.FilamentAsset
import com.google.android.filament.gltfio.MaterialProvider
import com.google.android.filament.gltfio.ResourceLoader
import com.google.android.filament.gltfio.UbershaderProvider
import com.google.android.filament.utils.KTX1Loader
import java.nio.Buffer
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * Near and far clip distances in world units, used as the camera's default projection limits.
 */
private const val kNearPlane = 0.05f     // 5 cm
private const val kFarPlane = 1000.0f    // 1 km
private const val kFovDegrees = 53.05f
/**
 * Exposure applied once to the camera at construction: f/16, 1/125 s, ISO 100.
 */
private const val kAperture = 16f
private const val kShutterSpeed = 1f / 125f
private const val kSensitivity = 100f

/**
 * Presents a model on a [TextureView].
 */
class MCModelViewer(engine: Engine, textureView: TextureView) {
    /**
     * Set by release so onDetachedFromSurface detaches even when auto-release is off.
     */
    private var _isReleased = false
    private var _swapChain: SwapChain? = null
    var animator: Animator? = null
        private set
    var asset: FilamentAsset? = null
        private set
    /**
     * Readers are render calls, and writers are swap chain replacement and removal.
     */
    private val _renderLock: ReentrantReadWriteLock by lazy { ReentrantReadWriteLock() }
    /**
     * Scratch buffer reused by populateScene, so large assets are drained over several loop
     * passes.
     */
    internal val _readyRenderables = IntArray(128) // add up to 128 entities at a time
    private var _autoReleaseWhileDetached = true
    /**
     * Read once when the ResourceLoader is built, so later changes would have no effect.
     */
    private var _normalizeSkinningWeights = true
    /**
     * Each camera setter recomputes the projection at once, which reads the current viewport size.
     */
    private var _cameraFocalLength = 28f
        set(value) {
            field = value
            updateCameraProjection()
        }
    private var _cameraFovDegrees = 53.05f
        set(value) {
            field = value
            updateCameraProjection()
        }
    private var _cameraNear = kNearPlane
        set(value) {
            field = value
            updateCameraProjection()
        }
    private var _cameraFar = kFarPlane
        set(value) {
            field = value
            updateCameraProjection()
        }
    private val _textureView = textureView

    val _engine = engine
    private val _uiHelper = UiHelper(UiHelper.ContextErrorPolicy.DONT_CHECK)
    private val _renderer = engine.createRenderer()
    private val _scene = engine.createScene()
    /**
     * This entity is destroyed in release, after its camera component.
     */
    private val _camera = engine.createCamera(
        engine.entityManager.create()
    ).apply {
        setExposure(kAperture, kShutterSpeed, kSensitivity)
    }
    private val _view = engine.createView()
    /**
     * Shared with the asset loader and destroyed after it in release.
     */
    private var _materialProvider: MaterialProvider = UbershaderProvider(_engine)
    private var _assetLoader = AssetLoader(
        _engine,
        _materialProvider,
        EntityManager.get()
    )
    private val _resourceLoader = ResourceLoader(_engine, _normalizeSkinningWeights)
    private var _displayHelper = DisplayHelper(textureView.context)

    /**
     * The render callback is registered before attachTo so no surface event is missed.
     */
    init {
        _view.scene = _scene
        _view.camera = _camera
        _uiHelper.setRenderCallback(SurfaceCallback())
        _uiHelper.attachTo(textureView)
    }

    /**
     * Reports loading progress of the current asset; it is only meaningful after a load began.
     */
    fun getProgress() = _resourceLoader.asyncGetLoadProgress()

    /** config() default 60FPS:
     * 1000ms / 60fps = 16.66m/f
     * */
    fun config(frameInterval: Long) {
        _view.renderQuality = _view.renderQuality.apply {
            hdrColorBuffer = View.QualityLevel.LOW
        }
        _view.dynamicResolutionOptions = _view.dynamicResolutionOptions.apply {
            enabled = false
            quality = View.QualityLevel.LOW
        }
        _view.multiSampleAntiAliasingOptions = _view.multiSampleAntiAliasingOptions.apply {
            enabled = false
        }
        _view.antiAliasing = View.AntiAliasing.NONE
        _view.ambientOcclusionOptions = _view.ambientOcclusionOptions.apply {
            enabled = true
        }
        _view.bloomOptions = _view.bloomOptions.apply {
            enabled = false
        }
        _view.colorGrading = ColorGrading.Builder()
            // this is the value of color grading
            .saturation(1.7f)
            .build(_engine)


        changeFrameInterval(frameInterval)

        _renderer.clearOptions = _renderer.clearOptions.apply {
            clearColor.fill(0f)
            clear = true
        }
    }

    /**
     * GLB embeds its resources, so loading starts immediately. A null result from createAsset
     * leaves no model loaded, and the animator is cached for callers.
     */
    fun loadModelGlb(buffer: Buffer) {
        destroyModel()
        asset = _assetLoader.createAsset(buffer)
        asset?.let {
            _resourceLoader.asyncBeginLoad(it)
            animator = it.instance.animator
            it.releaseSourceData()
        }
    }

    /**
     * Fetches each external resource through callback by URI. The first null aborts, destroying
     * the new asset and leaving no model. Data added before the abort stays in the resource loader
     * until the next destroyModel evicts it.
     */
    fun loadModelGltf(buffer: Buffer, callback: (uri: String) -> Buffer?) {
        destroyModel()
        asset = _assetLoader.createAsset(buffer)
        asset?.let {
            for (uri in it.resourceUris) {
                val data = callback(uri)
                if (data == null) {
                    _assetLoader.destroyAsset(it)
                    asset = null
                    return
                }
                _resourceLoader.addResourceData(uri, data)
            }
            _resourceLoader.asyncBeginLoad(it)
            animator = it.instance.animator
            it.releaseSourceData()
        }
    }

    /**
     * WARNING: check [IndirectLight] native pointer.
     * */
    fun loadIndirectLight(buffer: Buffer) = KTX1Loader.createIndirectLight(_engine, buffer)

    /**
     * WARNING: check [Skybox] native pointer.
     * */
    fun loadSkyBox(buffer: Buffer) = KTX1Loader.createSkybox(_engine, buffer)

    fun setIndirectLight(light: IndirectLight?) {
        _scene.indirectLight = light
    }

    fun setSkybox(skybox: Skybox?) {
        _scene.skybox = skybox
    }

    /**
     * Read only when the surface detaches, so a change applies to the next detach.
     */
    fun setAutoReleaseWhileDetached(autoRelease: Boolean) {
        if (_autoReleaseWhileDetached != autoRelease) {
            _autoReleaseWhileDetached = autoRelease
        }
    }

    /**
     * For example, 16 ms gives fps 62.5 and an interval of 0.016 s. Each option is written only
     * when it differs. A zero interval yields infinite fps and a zero interval.
     */
    fun changeFrameInterval(frameInterval: Long) {
        val fps = 1000f / frameInterval.toFloat() // frames per second
        if (_renderer.frameRateOptions.interval != (1f / fps)) {
            _renderer.frameRateOptions = _renderer.frameRateOptions.apply {
                interval = 1f / fps
            }
        }
        if (_renderer.displayInfo.refreshRate != fps) {
            _renderer.displayInfo = _renderer.displayInfo.apply {
                refreshRate = fps
            }
        }
    }

    /**
     * The result arrives through callback on handler, not as a return value.
     */
    fun pick(x: Int, y: Int, handler: Any?, callback: View.OnPickCallback?) {
        _view.pick(x, y, handler, callback)
    }

    /**
     * Cancels and evicts pending loads before destroying the asset, so the loader stops
     * referencing it. With no model loaded, it only clears loader state and leaves animator
     * untouched.
     */
    fun destroyModel() {
        _resourceLoader.asyncCancelLoad()
        _resourceLoader.evictResourceData()
        asset?.let {
            _scene.removeEntities(it.entities)
            _assetLoader.destroyAsset(it)
            asset = null
            animator = null
        }
    }

    /**
     * Draws nothing until the surface is ready and a swap chain exists. The read lock keeps the
     * swap chain from being replaced mid-frame.
     */
    fun render(frameTimeNanos: Long) {
        _renderLock.readLock().withLock {
            if (!_uiHelper.isReadyToRender) {
                return
            }

            val sc = _swapChain ?: return

            // Renderables become poppable only as this per-frame update advances loading.
            _resourceLoader.asyncUpdateLoad()

            asset?.let {
                populateScene(it)
            }

            // Sync the camera / eye position / view with whatever the application has requested.
            _camera.lookAt(
                eyePosition[0], eyePosition[1], eyePosition[2],
                lookAt[0], lookAt[1], lookAt[2],
                upward[0], upward[1], upward[2]
            )

            // Render the scene, unless the renderer wants to skip the frame.
            if (_renderer.beginFrame(sc, frameTimeNanos)) {
                _renderer.render(_view)
                _renderer.endFrame()
            }
        }
    }

    /**
     * Drains newly ready renderables in batches of up to 128, enabling screen-space contact
     * shadows on each before adding it to the scene. Light entities are passed to addEntities on
     * each call.
     */
    private fun populateScene(asset: FilamentAsset) {
        val rcm = _engine.renderableManager

        var count = 0
        // The lambda stores the batch size in count so the loop body can read it.
        val popRenderables = {
            count = asset.popRenderables(_readyRenderables)
            count != 0
        }
        while (popRenderables()) {
            for (i in 0 until count) {
                rcm.setScreenSpaceContactShadows(rcm.getInstance(_readyRenderables[i]), true)
            }
            // take(count) drops stale slots; for example, 3 ready entities copy only slots 0 to 2.
            _scene.addEntities(_readyRenderables.take(count).toIntArray())
        }

        _scene.addEntities(asset.lightEntities)
    }

    /**
     * The aspect is width over height, so 1080x1920 gives 0.5625. A zero height before the first
     * resize gives infinity, or NaN when both are zero.
     */
    private fun updateCameraProjection() {
        val aspect = ((_view.viewport.width).toDouble()) / _view.viewport.height.toDouble()

        _camera.setProjection(
            _cameraFovDegrees.toDouble(), aspect, _cameraNear.toDouble(), _cameraFar.toDouble(),
            Camera.Fov.VERTICAL
        )
    }

    /**
     * Replaces any existing swap chain under the write lock, so render never uses a destroyed one.
     */
    private fun attachSurface(surface: Surface) {
        _renderLock.writeLock().withLock {
            _swapChain?.also {
                _engine.destroySwapChain(it)
            }
            _swapChain = _engine.createSwapChain(surface, _uiHelper.swapChainFlags)
            _displayHelper.attach(_renderer, _textureView.display)
        }
    }

    /**
     * flushAndWait lets the engine finish with the destroyed swap chain before the surface goes
     * away.
     */
    private fun detachSurface() {
        _renderLock.writeLock().withLock {
            _displayHelper.detach()
            _swapChain?.also {
                _engine.destroySwapChain(it)
                _engine.flushAndWait()
                _swapChain = null
            }
        }
    }

    private fun synchronizePendingFrames(engine: Engine) {
        // Wait for all pending frames to be processed before returning. This is to
        // avoid a race between the surface being resized before pending frames are
        // rendered into it.
        val fence = engine.createFence()
        fence.wait(Fence.Mode.FLUSH, Fence.WAIT_FOR_EVER)
        engine.destroyFence(fence)
    }

    fun release() {
        // Set first so that, if detaching triggers onDetachedFromSurface, the swap chain is
        // released regardless of auto-release.
        _isReleased = true
        _uiHelper.detach()
        destroyModel()
        // Destruction order matters: loaders before the material provider, its materials before
        // itself, and every engine-created object before the engine.
        _assetLoader.destroy()
        _materialProvider.destroyMaterials()
        _materialProvider.destroy()
        _resourceLoader.destroy()
        _engine.destroyRenderer(_renderer)
        _engine.destroyView(_view)
        _engine.destroyScene(_scene)
        _engine.destroyCameraComponent(_camera.entity)
        EntityManager.get().destroy(_camera.entity)
        _engine.destroy()
    }

    /**
     * Handles Android surface lifecycle events.
     */
    inner class SurfaceCallback : UiHelper.RendererCallback {
        override fun onNativeWindowChanged(surface: Surface) {
            attachSurface(surface)
        }

        /**
         * With auto-release off and the viewer not released, it returns false and the swap chain
         * stays alive.
         */
        override fun onDetachedFromSurface(): Boolean {
            if (_autoReleaseWhileDetached || _isReleased) {
                detachSurface()
                return true
            }
            return false
        }

        /**
         * The viewport must change before the projection because aspect reads it. The fence then
         * waits out frames queued at the old size.
         */
        override fun onResized(width: Int, height: Int) {
            _view.viewport = Viewport(0, 0, width, height)
            updateCameraProjection()
            synchronizePendingFrames(_engine)
        }
    }

    companion object {
        /**
         * A fixed camera shared by all instances and applied every render: eye 5 units along +Z,
         * looking at the origin with +Y up.
         */
        private val eyePosition = doubleArrayOf(0.0, 0.0, 5.0)
        private val lookAt = doubleArrayOf(0.0, 0.0, 0.0)
        private val upward = doubleArrayOf(0.0, 1.0, 0.0)
    }

}
