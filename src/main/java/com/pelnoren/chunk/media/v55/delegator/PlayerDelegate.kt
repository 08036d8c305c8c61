/*
 * Runs one MediaPlayer on a private HandlerThread and turns public calls such as play, pause,
 * seek, loop, volume and config into Intents that startPlayInnerImp queues as Messages.
 * handleMessage then applies each command on that thread. The MediaPlayer is created on that
 * thread, so its prepared, completion and error callbacks arrive there too. They feed back into
 * the queue: prepare leads to start and an optional seek, and a self-rescheduling progress message
 * reports the position and enforces an optional end time. Listener calls are sent only while
 * readyCallBack shows that the prepared source is still the URL of the latest play(). stopService
 * ends the thread, and every later queued call is then dropped.
 */
package com.pelnoren.chunk.media.v55.delegator

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.WifiLock
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.PowerManager
import android.text.TextUtils
import android.view.Surface
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.push.NotificationHelper
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.getSerializableExtraCompat
import com.pelnoren.chunk.media.v55.PlayConfig
import com.pelnoren.chunk.media.v55.broadcast.AudioActionManager
import java.io.Serializable
import java.util.concurrent.locks.ReentrantLock

/**
 * Implements Handler.Callback so the Handler built on handlerThread dispatches into handleMessage.
 * It also implements the MediaPlayer listener interfaces so createMediaPlayerIfNeeded can register
 * this object for every player event.
 */
class PlayerDelegate : Handler.Callback,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnBufferingUpdateListener {

    /**
     * Every method receives the arg Pair taken from the play() Intent (id and owner) and
     * prepareUrl. The delegate calls these only when readyCallBack() holds, so events for a source
     * that a newer play() has replaced are not delivered.
     */
    interface IMediaPlayerCallBack {
        fun onPrepared(arg: Pair<String?, Int>?, url: String?, duration: Int, width: Int, height: Int)

        fun onSeek(feedId: Pair<String?, Int>?, url: String?, success: Boolean)

        fun onCompletion(arg: Pair<String?, Int>?, url: String?, isLoop: Boolean)

        fun onProgressChanged(feedId: Pair<String?, Int>?, url: String?, current: Int, duration: Int, isAutoPause: Boolean)

        fun onError(arg: Pair<String?, Int>?, url: String?)

        fun onPause(arg: Pair<String?, Int>?, url: String?, isAutoPause: Boolean)

        fun onPlaying(arg: Pair<String?, Int>?, url: String?)

        fun onStop(arg: Pair<String?, Int>?, url: String?)
    }

    /**
     * Message what codes. Surface and config messages use their own codes so that the MSG_COMMAND
     * de-duplication in startPlayInnerImp never removes them.
     */
    interface MsgCommand {
        companion object {
            const val MSG_COMMAND = 1
            const val MSG_SET_SURFACE = 2
            const val MSG_UPDATE_PROGRESS = 3
            const val MSG_SET_PLAY_CONFIG = 4
        }
    }

    /**
     * EXTRA_ARG holds a Serializable Pair for play, but a Boolean for pause, where it marks an
     * automatic pause.
     */
    interface ExtraKeyString {
        companion object {
            const val EXTRA_URL = "url"
            const val EXTRA_ARG = "arg"
            const val EXTRA_LOOP = "loop"
            const val EXTRA_SEEK_TO = "seek_to"
            const val EXTRA_END = "end_at_time"
            const val EXTRA_SURFACE = "surface"
            const val EXTRA_VOLUME = "play_volume"
            const val EXTRA_PLAY_CONFIG = "play_config"
        }
    }

    interface ActionMedia {
        companion object {
            private const val PACKAGE = "com.dravoza.pelnoren"

            //播放
            const val ACT_PLAY = "$PACKAGE.media.play"

            //暂停
            const val ACT_PAUSE = "$PACKAGE.media.pause"

            //继续
            const val ACT_RESUME = "$PACKAGE.media.resume"

            //停止
            const val ACT_STOP = "$PACKAGE.media.stop"

            //快进快退
            const val ACT_SEEK = "$PACKAGE.media.seek"

            //停止service
            const val ACT_STOP_SERVICE = "$PACKAGE.media.stop-service"

            //设置surface
            const val ACT_SET_SURFACE = "$PACKAGE.media.surface"

            //媒体资源加载完成（内部）
            const val ACT_ON_PREPARED = "$PACKAGE.media.prepared"

            //媒体资源加载完成后开始seek（内部）
            const val ACT_ON_PREPARED_WITH_SEEK = "$PACKAGE.media.prepared.seek"

            //media开始循环
            const val ACT_SET_LOOP = "$PACKAGE.media.loop"

            //media setVolume
            const val ACT_VOLUME = "$PACKAGE.media.volume"

            //媒体播放config
            const val ACT_PLAY_CONFIG = "$PACKAGE.media.play.config"

        }
    }

    private val _tag = "PlayerDelegate"
    /**
     * Held around every listener dispatch made under lockCallback, so callbacks from the caller
     * thread and the handler thread do not interleave.
     */
    private val _lockCallback = ReentrantLock()
    /**
     * Guards creating, resetting and releasing gMediaPlayer, and swapping its surface, which can
     * happen on the caller thread as well as the handler thread.
     */
    private val _lockPlayer = ReentrantLock()

    /**
     * Written on the caller's thread by play() before the command is queued and read on the
     * handler thread by readyCallBack. For example, after play(A) then play(B), a late onPrepared
     * for A finds prepareUrl A ≠ currentUrl B and reports nothing.
     */
    @Volatile
    private var currentUrl: String? = null
    /**
     * The source last handed to setDataSource. It is compared with currentUrl to decide whether
     * events belong to the current request.
     */
    private var prepareUrl: String? = null

    /**
     * Started as soon as the object is built. stopService sets it to null, and it cannot be
     * restarted afterwards.
     */
    private var handlerThread: HandlerThread? = HandlerThread("PlayerDelegate").apply {
        start()
    }
    private var handler: Handler? = handlerThread?.looper?.let {
        Handler(it, this)
    } //内部MessageQueue
    /**
     * Reset to 0 by play(). The progress loop then reads the player's duration once and caches it
     * for every later tick.
     */
    @Volatile
    private var duration: Int = 0 //总时长
    /**
     * Start position in ms from the play Intent; 0 means start from the beginning. onPrepared
     * clamps it, and the looping end-time path seeks back to it.
     */
    private var startProgress: Int = 0
    private var isVideoLoop: Boolean = false //是否循环
    /**
     * End position in ms; 0 means no end time. When the progress loop sees the position reach it,
     * onCompletionVirtual runs.
     */
    private var playEndTime: Int = 0

    private var gMediaPlayer: MediaPlayer? = null//播放器实例
    /**
     * Set from the play Intent and passed unchanged to every listener call as the identity of the
     * current request.
     */
    private var arg: Pair<String?, Int>? = null//回调里面的参数
    private var surface: Surface? = null

    private var mediaPlayerCallBack: IMediaPlayerCallBack? = null

    /**
     * True only after pauseWhenBuffer; play, stop, resume, seek and prepared commands reset it to
     * false. Its value is forwarded in onPause and onProgressChanged.
     */
    private var isAutoPause = false//发生了自动暂停

    private var mWifiLock: WifiLock? = null

    private var mNotificationId: Int = 0

    private var config: PlayConfig? = null

    /**
     * The wifi lock is not reference counted. playImplement can therefore acquire it on every
     * play, and a single releaseWifiLock frees it no matter how many acquires came before.
     */
    init {
        val wifiManager = BaseApplication.getContext()
            ?.applicationContext?.getSystemService(Context.WIFI_SERVICE)
        if (wifiManager is WifiManager) {
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "uAmp_lock")
            mWifiLock?.setReferenceCounted(false)
        }
        mNotificationId = NotificationHelper.getNotificationId()
    }

    fun setMediaPlayerCallBack(callBack: IMediaPlayerCallBack?) {
        mediaPlayerCallBack = callBack
    }

    /**************************************** 公共方法(外部调用) */
    /**
     * Player操作入口
     * @param url 视频源地址
     * @param id FeedId
     * @param progress 开始时间
     * @param endAtTime 结束时间
     */
    fun play(url: String?,
             id: String?,
             surface: Surface?,
             progress: Int,
             endAtTime: Int,
             isLoop: Boolean,
             owner: Int) {
        // A null or empty URL is ignored completely, so currentUrl and the running playback stay
        // as they were.
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Updated at once on the caller's thread, so callbacks for the previous source are muted
        // even before the queued play command runs.
        currentUrl = url
        duration = 0
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_PLAY)
        intent.putExtra(ExtraKeyString.EXTRA_URL, url)
        // Kotlin's Pair is Serializable, which lets the id and owner travel in the Intent as an
        // extra.
        intent.putExtra(ExtraKeyString.EXTRA_ARG, Pair(id, owner) as Serializable)
        intent.putExtra(ExtraKeyString.EXTRA_LOOP, isLoop)
        // Seek and end extras are added only when positive, so on the handler thread a missing
        // extra reads as the default 0, meaning none.
        if (progress > 0) {
            intent.putExtra(ExtraKeyString.EXTRA_SEEK_TO, progress)
        }
        if (endAtTime > 0) {
            intent.putExtra(ExtraKeyString.EXTRA_END, endAtTime)
        }
        if (surface != null) {
            intent.putExtra(ExtraKeyString.EXTRA_SURFACE, surface)
        }
        startPlayInnerImp(intent)
    }

    fun stop() {
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_STOP)
        startPlayInnerImp(intent)
    }

    /**
     * 快进快退
     */
    fun seek(seekTo: Int) {
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_SEEK)
        intent.putExtra(ExtraKeyString.EXTRA_SEEK_TO, seekTo)
        startPlayInnerImp(intent)
    }

    fun stopService() {
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_STOP_SERVICE)
        startPlayInnerImp(intent)
    }

    fun pause() {
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_PAUSE)
        startPlayInnerImp(intent)
    }

    //在缓存阶段如果暂停会持续缓冲
    fun pauseWhenBuffer() {
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_PAUSE)
        // The Boolean true in EXTRA_ARG is read on the handler thread as isAutoPause. It is then
        // reported to onPause and to later progress ticks.
        intent.putExtra(ExtraKeyString.EXTRA_ARG, true)
        startPlayInnerImp(intent)
    }

    /**
     * Applied only while a player exists. A later play() overwrites the value with its own loop
     * flag.
     */
    fun setLoop(loop: Boolean) {
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_SET_LOOP)
        intent.putExtra(ExtraKeyString.EXTRA_LOOP, loop)
        startPlayInnerImp(intent)
    }

    fun resume() {
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_RESUME)
        startPlayInnerImp(intent)
    }

    /**
     * Calls setSurfaceImplement directly on the caller's thread under lockPlayer. The surface is
     * not queued on the handler.
     */
    fun setSurface(surface: Surface?) {
        LogUtil.i(_tag, "setSurface " + if (surface == null) " null" else "not null  $arg")
        setSurfaceImplement(surface)
    }

    /**
     * 直接替换Surface 不需要重置player
     */
    fun setSurfaceV2(surface: Surface?) {
        // Unlike setSurface, this is not routed through the handler; the player is pointed at the
        // new surface and the old one is then released.
        val gMediaPlayer = this.gMediaPlayer
        // Without a player nothing happens: the given surface is not stored and the old one is not
        // released. A surface for a new source is passed through play() instead.
        if (gMediaPlayer != null) {
            lockPlayer {
                if (this@PlayerDelegate.surface != surface) {
                    val oldSurface = this@PlayerDelegate.surface
                    this@PlayerDelegate.surface = surface?.takeIf {
                        it.isValid
                    }
                    try {
                        gMediaPlayer.setSurface(this@PlayerDelegate.surface)
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                    oldSurface?.let {
                        try {
                            it.release()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * A null config is queued as well. getPlayConfig then replaces it with the default config on
     * first use.
     */
    fun setPlayConfig(playConfig: PlayConfig?) {
        LogUtil.i(_tag, "setPlayConfig " + if (playConfig == null) " null" else "not null  $arg")
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_PLAY_CONFIG)
        intent.putExtra(ExtraKeyString.EXTRA_PLAY_CONFIG, playConfig)
        startPlayInnerImp(intent)
    }

    /**
     * Queued as a MSG_COMMAND, so a volume request can remove, or be removed by, another pending
     * command.
     */
    fun setVolume(volume: Float) {
        val intent = Intent()
        intent.setAction(ActionMedia.ACT_VOLUME)
        intent.putExtra(ExtraKeyString.EXTRA_VOLUME, volume)
        startPlayInnerImp(intent)
    }

    /**************************************** 内部方法（多线程调用） */
    /**
     * 播放入口
     * @param intent
     */
    private fun startPlayInnerImp(intent: Intent) {
        // Every public call goes through here and only enqueues work. Nothing touches the player
        // on the caller's thread, apart from the direct surface setters.
        val action = intent.action
        LogUtil.d(_tag, "onStartCommand action = $action")
        when (action) {
            // Queued with its own what code, so no other command can remove it.
            ActionMedia.ACT_SET_SURFACE -> {
                handler?.obtainMessage(MsgCommand.MSG_SET_SURFACE, intent)?.sendToTarget()
            }
            ActionMedia.ACT_STOP_SERVICE -> {
                // Stopping the service drops pending messages and clears the handler, then stops
                // the player and quits the thread on the handler thread; after this every later
                // public call is a no-op because handler is null.
                val thread = handlerThread
                val h = handler
                handlerThread = null
                handler = null
                h?.removeCallbacksAndMessages(null)
                val posted = h?.post {
                    stopImplement()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        thread?.quitSafely()
                    } else {
                        thread?.quit()
                    }
                }
                // post returns false, or is null when the handler is already gone, if nothing was
                // queued. The player is then stopped on the caller's thread instead.
                if (posted != true) {
                    stopImplement()
                }
            }
            // Config changes use their own message code, so they survive the removal that the else
            // branch performs.
            ActionMedia.ACT_PLAY_CONFIG -> {
                handler?.obtainMessage(MsgCommand.MSG_SET_PLAY_CONFIG, intent)?.sendToTarget()
            }
            else -> {
                // Any still-pending command is dropped before the new one is queued, so only the
                // latest command waits. For example, play immediately followed by pause leaves
                // only pause in the queue. A still-queued prepared message from onPrepared is
                // removed as well.
                handler?.removeMessages(MsgCommand.MSG_COMMAND)
                handler?.obtainMessage(MsgCommand.MSG_COMMAND, intent)?.sendToTarget()
            }
        }
    }

    /**
     * Runs only on handlerThread. Returning true marks every message as handled, so the Handler
     * does not pass it on.
     */
    override fun handleMessage(msg: Message): Boolean {
        // A message without an Intent, such as a progress tick, gives null, and the Intent
        // branches then do nothing.
        val intent = msg.obj as? Intent
        intent?.let {
            logOutWhat(it.action ?: "", msg.what)
        }
        when (msg.what) {
            MsgCommand.MSG_COMMAND -> {
                intent?.apply {
                    val action = intent.action
                    LogUtil.d(_tag, "MsgCommand.MSG_COMMAND:$action  $arg")
                    when (action) {
                        ActionMedia.ACT_PLAY -> {
                            val url = intent.getStringExtra(ExtraKeyString.EXTRA_URL) ?: ""
                            // Read before playImplement so that any error callback raised during
                            // setup already carries the new request's arg.
                            arg = intent.getSerializableExtraCompat(ExtraKeyString.EXTRA_ARG, Pair::class.java) as Pair<String?, Int>?
                            startProgress = intent.getIntExtra(ExtraKeyString.EXTRA_SEEK_TO, 0)
                            playEndTime = intent.getIntExtra(ExtraKeyString.EXTRA_END, 0)
                            // Queues a tick with arg1 0, which, once handled, clears any progress
                            // loop left over from the previous source.
                            endObserveProgress() //重置
                            isAutoPause = false
                            playImplement(
                                url,
                                intent.getBooleanExtra(ExtraKeyString.EXTRA_LOOP, false),
                                intent.getParcelableExtraCompat(ExtraKeyString.EXTRA_SURFACE, Surface::class.java)
                            )
                        }
                        ActionMedia.ACT_STOP -> {
                            isAutoPause = false
                            stopImplement()
                        }
                        ActionMedia.ACT_RESUME -> {
                            isAutoPause = false
                            resumeImplement()
                        }
                        ActionMedia.ACT_PAUSE -> {
                            // Only pauseWhenBuffer sets this extra; a plain pause reads the
                            // default false.
                            isAutoPause = intent.getBooleanExtra(ExtraKeyString.EXTRA_ARG, false)
                            pauseImplement()
                        }
                        ActionMedia.ACT_ON_PREPARED -> {
                            isAutoPause = false
                            onPrepareImplement()
                        }
                        ActionMedia.ACT_SET_LOOP -> {
                            // The flag changes only when a player exists; otherwise the request is
                            // ignored.
                            gMediaPlayer?.let {
                                isVideoLoop = getBooleanExtra(ExtraKeyString.EXTRA_LOOP, false)
                            }
                        }
                        ActionMedia.ACT_SEEK -> {
                            val seekTo = getIntExtra(ExtraKeyString.EXTRA_SEEK_TO, 0)
                            isAutoPause = false
                            doSeekImp(seekTo)
                        }
                        ActionMedia.ACT_ON_PREPARED_WITH_SEEK -> {
                            isAutoPause = false
                            // The same message is handled twice with its action rewritten: first
                            // the prepared start, then a seek to the EXTRA_SEEK_TO value that
                            // onPrepared stored. Each pass also logs through logOutWhat.
                            intent.action = ActionMedia.ACT_ON_PREPARED
                            handleMessage(msg)
                            intent.action = ActionMedia.ACT_SEEK
                            handleMessage(msg)
                        }
                        ActionMedia.ACT_VOLUME -> {
                            // A missing extra reads as 0f, which sets both channels to silence.
                            val playVolume = getFloatExtra(ExtraKeyString.EXTRA_VOLUME, 0f)
                            setVolumeImp(playVolume)
                        }
                    }
                    LogUtil.d(_tag, "MsgCommand.MSG_COMMAND:$action end  $arg  $isAutoPause")
                }
            }
            MsgCommand.MSG_SET_SURFACE -> {
                intent?.apply {
                    val action = intent.action
                    // The action is checked a second time, so only an ACT_SET_SURFACE Intent under
                    // this code changes the surface.
                    if (action == ActionMedia.ACT_SET_SURFACE) {
                        setSurfaceImplement(
                            getParcelableExtraCompat(ExtraKeyString.EXTRA_SURFACE, Surface::class.java)
                        )
                    }
                }
            }
            MsgCommand.MSG_UPDATE_PROGRESS -> {
                // Any queued tick is cleared first, so at most one progress loop runs; a tick with
                // arg1 0 stops the loop just by doing this.
                handler?.removeMessages(MsgCommand.MSG_UPDATE_PROGRESS)
                try {
                    if (msg.arg1 == 1) {
                        // The loop stops by itself when the player is paused, released or no
                        // longer current, because no next tick is scheduled. resume, prepare and
                        // seek paths restart it.
                        if ((gMediaPlayer?.isPlaying == true) && readyCallBack()) {
                            if (duration <= 0) {
                                duration = gMediaPlayer!!.duration
                            }
                            val currentPosition = gMediaPlayer!!.currentPosition
                            mediaPlayerCallBack?.onProgressChanged(arg, prepareUrl, currentPosition, duration, isAutoPause)
                            // End-time check. For example, with playEndTime 20000 and a tick at
                            // 20030 ms, onCompletionVirtual runs after the progress report.
                            if (playEndTime > 0 && playEndTime <= currentPosition) {
                                onCompletionVirtual()
                            }
                            // Ticks run every 100 ms until the position reaches 1000 ms, then at
                            // the configured interval.
                            startObserveProgress(if (currentPosition >= 1000) getPlayConfig().progressCallbackInterval else 100)
                        } else {
                            LogUtil.d(_tag, "MsgCommand.MSG_UPDATE_PROGRESS: 停止进度更新不满足条件 ${gMediaPlayer?.isPlaying}  $arg")
                        }
                    } else {
                        LogUtil.d(_tag, "MsgCommand.MSG_UPDATE_PROGRESS: 停止进度更新  $arg")
                    }
                } catch (e: Exception) {
                    LogUtil.e(_tag, "MsgCommand.MSG_UPDATE_PROGRESS:  $arg ${e.message}")
                }
            }
            MsgCommand.MSG_SET_PLAY_CONFIG -> {
                intent?.apply {
                    val action = intent.action
                    if (action == ActionMedia.ACT_PLAY_CONFIG) {
                        // A missing or null extra stores null, and getPlayConfig then falls back
                        // to the default.
                        config = getParcelableExtraCompat(ExtraKeyString.EXTRA_PLAY_CONFIG, PlayConfig::class.java)
                    }
                }
            }
            else -> {
            }
        }
        return true
    }

    //////////////// MediaPlayer Callback ////////////////
    override fun onPrepared(mp: MediaPlayer) {
        LogUtil.d(_tag, "onPrepared  $arg")
        val intent = Intent(ActionMedia.ACT_ON_PREPARED)
        // A failed duration read gives -1. The clamps below then turn any positive start into 0
        // and any end time into -1, so the source plays with no seek and no end check.
        val duration = try {
            mp.duration
        } catch (e : IllegalStateException) {
            BuglyManager.report(e)
            -1
        }
        // Clamp example with a duration of 60000: a start of 70000 becomes 0, and an end of 90000
        // becomes 60000.
        if (startProgress > duration) {
            startProgress = 0
        }
        if (playEndTime > duration) {
            playEndTime = duration
        }
        // An end at or before the start cancels the seek. For example, start 30000 with end 20000
        // plays from 0 and stops at 20000.
        if (1 <= playEndTime && playEndTime <= startProgress) { //处理结束点比开始点小的时候
            startProgress = 0
        }

        // A positive start turns the prepared command into prepare-then-seek, handled as two
        // passes in handleMessage.
        if (startProgress > 0) {
            intent.setAction(ActionMedia.ACT_ON_PREPARED_WITH_SEEK)
            intent.putExtra(ExtraKeyString.EXTRA_SEEK_TO, startProgress)
        }
        // The start is queued rather than run here, so it goes through handleMessage and
        // onPrepareImplement's currentUrl check.
        handler?.obtainMessage(MsgCommand.MSG_COMMAND, intent)?.sendToTarget()
        lockCallback {
            if (readyCallBack()) {
                try {
                    val videoWidth = mp.videoWidth
                    val videoHeight = mp.videoHeight
                    val duration = mp.duration
                    mediaPlayerCallBack?.onPrepared(arg, prepareUrl, duration, videoWidth, videoHeight)
                } catch (e: IllegalStateException) {
                    BuglyManager.report(e)
                }
            }
        }
        // Queued after the start command, so the first tick already sees the player started.
        startObserveProgress(0)
    }

    override fun onCompletion(mp: MediaPlayer) {
        LogUtil.d(_tag, "onCompletion  $arg")
        lockCallback {
            if (readyCallBack()) {
                mediaPlayerCallBack?.onCompletion(arg, prepareUrl, isVideoLoop)
            }
        }
        // When looping, the player is restarted if it is no longer playing. The progress loop and
        // wifi lock stay as they are.
        if (isVideoLoop) {
            try {
                if (!mp.isPlaying) {
                    mp.start()
                }
            } catch (e: Exception) {
            }
        } else {
            // Outside a loop the player is kept, paused at the end, but progress ticks stop and
            // the wifi lock is freed.
            releaseWifiLock()
            endObserveProgress()
        }
    }

    private fun onCompletionVirtual() {
        LogUtil.d(_tag, "onCompletion  $arg   $isVideoLoop")
        lockCallback {
            if (readyCallBack()) {
                mediaPlayerCallBack?.onCompletion(arg, prepareUrl, isVideoLoop)
            }
        }
        // An end-time loop seeks back to startProgress, which doSeekImp reports as onSeek and a
        // progress update.
        if (isVideoLoop) {
            try {
                doSeekImp(startProgress)
            } catch (e: Exception) {
            }
        } else {
            // Reaching the end time releases the player, unlike a natural completion. onStop is
            // therefore sent after onCompletion.
            stopImplement()
            releaseWifiLock()
            endObserveProgress()
        }
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        LogUtil.d(_tag, "onError what=$what extra=$extra  $arg")
        // An error with what 1 and extra Int.MIN_VALUE is consumed without stopping playback or
        // notifying the listener.
        if (what == 1 && extra == Int.MIN_VALUE) {
            return true
        }
        // Progress ticks stop first, then the player is released and onStop fires. onError is sent
        // last.
        endObserveProgress()
        LogUtil.d(_tag, "onError 1")
        stopImplement()
        lockCallback {
            if (readyCallBack()) {
                mediaPlayerCallBack?.onError(arg, prepareUrl)
            }
            LogUtil.d(_tag, "onError 5")
        }
        LogUtil.d(_tag, "onError what=$what extra=$extra end")
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true
    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        LogUtil.d(_tag, "--onSeekComplete-->" + mp.currentPosition)
    }

    //////////////// Common Action I ////////////////
    private fun setSurfaceImplement(surface: Surface?) {
        val gMediaPlayer = this.gMediaPlayer
        if (gMediaPlayer != null) {
            lockPlayer {
                // Setting the same surface again does nothing, so the current surface is never
                // released while still in use.
                if (this@PlayerDelegate.surface != surface) {
                    val oldSurface = this@PlayerDelegate.surface
                    // An invalid surface is stored as null, and the player is detached from any
                    // surface.
                    this@PlayerDelegate.surface = surface?.takeIf {
                        it.isValid
                    }
                    try {
                        gMediaPlayer.setSurface(this@PlayerDelegate.surface)
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                    // The old surface is released only after the player has moved to the new one.
                    oldSurface?.release()
                }
            }
        }
    }

    private fun resumeImplement() {
        if (gMediaPlayer != null) {
            try {
                // Audio focus is requested before start. Any exception releases the player through
                // onMediaException and is reported as onError.
                AudioActionManager.ins().requestAudioFocus()
                gMediaPlayer?.start()
                lockCallback {
                    if (readyCallBack()) {
                        mediaPlayerCallBack?.onPlaying(arg, prepareUrl)
                    }
                }
                startObserveProgress(0)//及时更新ui
            } catch (e: Exception) {
                onMediaException()
                lockCallback {
                    if (readyCallBack()) {
                        mediaPlayerCallBack?.onError(arg, prepareUrl)
                    }
                }
                LogUtil.d(_tag, "resume: $e")
            }
        }
    }

    private fun onPrepareImplement() {
        // A stale prepared event, where a newer play() changed currentUrl, starts nothing and
        // reports nothing.
        if (prepareUrl != null && prepareUrl == currentUrl) {
            try {
                gMediaPlayer?.start()
                LogUtil.d(_tag, "start: called")
                lockCallback {
                    if (readyCallBack()) {
                        mediaPlayerCallBack?.onPlaying(arg, prepareUrl)
                    }
                }
                // When there is no start seek, the tick queued by onPrepared already covers the
                // first progress report.
                if (startProgress > 0) {
                    startObserveProgress(0)//及时更新ui
                }
            } catch (e: Exception) {
                onMediaException()
                lockCallback {
                    if (readyCallBack()) {
                        mediaPlayerCallBack?.onError(arg, prepareUrl)
                    }
                }
                LogUtil.d(_tag, "onPrepared: $e")
            }
        }
    }

    private fun pauseImplement() {
        try {
            if (gMediaPlayer != null) {
                gMediaPlayer?.pause()
                lockCallback {
                    if (readyCallBack()) {
                        mediaPlayerCallBack?.onPause(arg, prepareUrl, isAutoPause)
                    }
                }
            }
        } catch (e: Exception) {
            onMediaException()
            lockCallback {
                if (readyCallBack()) {
                    mediaPlayerCallBack?.onError(arg, prepareUrl)
                }
            }
            LogUtil.d(_tag, "pause: $e")
        }
    }

    /**
     * The player is reused by reset() when it exists; setDataSource must follow reset or creation,
     * and prepareUrl is set after setDataSource succeeds, or when it fails so the error is
     * reported for this source.
     */
    private fun playImplement(source: String, loop: Boolean, surface: Surface?) {
        // Reuses the existing player after reset(), or builds a new one. Either way the player is
        // idle, so setDataSource is allowed next.
        createMediaPlayerIfNeeded()
        LogUtil.d(_tag, "playImplement:created source:$source  $arg")
        EventProxy.notifyEvent(58, prepareUrl)
        try {
            val mp = gMediaPlayer
            CommonUtils.setMediaPlayerAudioStreamType(mp, AudioManager.STREAM_MUSIC)
            mp?.setDataSource(source)
            isVideoLoop = loop
            // Since prepareUrl changes only here, the previous source's events stay muted until
            // this point.
            prepareUrl = source
            mp?.setSurface(surface)
            mp?.prepareAsync()
            // The lock is taken after prepareAsync is requested. Completion, error, stop and media
            // exceptions release it.
            mWifiLock?.acquire()
        } catch (e: Exception) {
            e.printStackTrace()
            // Set just long enough for readyCallBack to match currentUrl so the failure is
            // reported. It is then cleared, which mutes later events until the next play.
            prepareUrl = source
            lockCallback {
                if (readyCallBack()) {
                    mediaPlayerCallBack?.onError(arg, prepareUrl)
                }
            }
            prepareUrl = null
        }
    }

    private fun setVolumeImp(playVolume: Float) {
        try {
            // Both channels get the same level. Exceptions, for example from a released player,
            // are ignored.
            gMediaPlayer?.setVolume(playVolume, playVolume)
        } catch (e: Exception) {
        }
    }

    private fun stopImplement() {
        if (gMediaPlayer != null) {
            try {
                // stop() is called only while playing; release follows in every case, leaving the
                // next play to create a fresh player.
                if (gMediaPlayer?.isPlaying == true) {
                    gMediaPlayer?.stop()
                    LogUtil.d(_tag, "stopImplement  $arg")
                }
                gMediaPlayer?.release()
                // A null player makes later pause, resume and seek calls no-ops (a seek reports
                // failure) until play() runs again.
                gMediaPlayer = null
            } catch (e: Exception) {
                onMediaException()
                LogUtil.d(_tag, "stopImplement: $e")
            }
        }
        // The wifi lock is released and onStop sent even when no player existed.
        releaseWifiLock()
        lockCallback {
            if (readyCallBack()) {
                mediaPlayerCallBack?.onStop(arg, prepareUrl)
            }
        }
    }

    private fun doSeekImp(progress: Int) {
        if (gMediaPlayer != null) {
            try {
                // seekTo(long, mode) exists only from API 26. SEEK_CLOSEST there seeks to the
                // closest frame rather than to a sync frame.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    gMediaPlayer?.seekTo(progress)
                } else {
                    gMediaPlayer?.seekTo(progress.toLong(), MediaPlayer.SEEK_CLOSEST)
                }
                LogUtil.d(_tag, "MsgCommand.MSG_COMMAND:" + ActionMedia.ACT_SEEK + " progress:" + progress)
                // Success is reported as soon as the seek request is accepted, not when
                // onSeekComplete arrives.
                if (readyCallBack()) {
                    mediaPlayerCallBack?.onSeek(arg, prepareUrl, true)
                    mediaPlayerCallBack?.onProgressChanged(arg, prepareUrl, gMediaPlayer!!.currentPosition, gMediaPlayer!!.duration, isAutoPause)
                }
            } catch (e: Exception) {
                if (readyCallBack()) {
                    mediaPlayerCallBack?.onSeek(arg, prepareUrl, false)
                }
                LogUtil.d(_tag, "MsgCommand.MSG_COMMAND:" + ActionMedia.ACT_SEEK + " $e")
            }
        } else {
            // With no player the seek is reported as failed to a current listener.
            if (readyCallBack()) {
                mediaPlayerCallBack?.onSeek(arg, prepareUrl, false)
            }
        }
    }

    private fun createMediaPlayerIfNeeded() {
        lockPlayer {
            if (gMediaPlayer == null) {
                val mp = MediaPlayer()
                // The partial wake lock keeps the CPU running during playback with the screen off.
                mp.setWakeMode(BaseApplication.getContext(), PowerManager.PARTIAL_WAKE_LOCK)
                mp.setOnPreparedListener(this)
                mp.setOnCompletionListener(this)
                mp.setOnErrorListener(this)
                mp.setOnSeekCompleteListener(this)
                mp.setOnBufferingUpdateListener(this)
                gMediaPlayer = mp
            } else {
                // reset() returns a reused player to the idle state and drops the old data source
                // and prepared state.
                gMediaPlayer?.reset()
            }
        }
    }

    private fun getPlayConfig(): PlayConfig {
        // Builds the default once when no config was set or a null one was stored, and caches it.
        if (config == null) {
            config = PlayConfig.getDefaultConfig()
        }
        return config!!
    }

    //////////////// Common Action II ////////////////
    private fun readyCallBack(): Boolean {
        // All three must hold: a listener exists, a source was set, and it equals the URL of the
        // most recent play().
        if (mediaPlayerCallBack != null && prepareUrl != null && prepareUrl == currentUrl) {
            return true
        }
        return false
    }

    private fun startObserveProgress(delay: Int) {
        // arg1 1 marks a tick that keeps the loop going. With delay 0 the tick runs after messages
        // already queued.
        handler?.obtainMessage(MsgCommand.MSG_UPDATE_PROGRESS, 1, 0)?.apply {
            handler?.sendMessageDelayed(this, delay.toLong())
        }
    }

    private fun endObserveProgress() {
        // arg1 0 marks a stop tick, which only clears pending ticks when handled, so earlier
        // queued work still runs first.
        handler?.obtainMessage(MsgCommand.MSG_UPDATE_PROGRESS)?.sendToTarget()
    }

    //////////////// LOG ////////////////
    private fun onMediaException() {
        // Releases and drops the player after an operation failed. The wifi lock is freed and
        // progress stops, but no callback is sent here; callers send onError themselves.
        endObserveProgress()
        lockPlayer {
            try {
                gMediaPlayer?.run {
                    release()
                    gMediaPlayer = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        releaseWifiLock()
    }

    private fun logOutWhat(action: String, what: Int) {
        // Maps message codes to labels for logging only; unknown codes log an empty label.
        val whatStr = when (what) {
            MsgCommand.MSG_COMMAND -> "MSG_COMMAND 通用消息"
            MsgCommand.MSG_SET_SURFACE -> "MSG_SET_SURFACE 设置 surface"
            MsgCommand.MSG_UPDATE_PROGRESS -> "MSG_UPDATE_PROGRESS 更新进度"
            MsgCommand.MSG_SET_PLAY_CONFIG -> "MSG_SET_PLAY_CONFIG 更新配置"
            else -> ""
        }
        LogUtil.d(_tag, "handleMessage action:$action\t $whatStr")
    }

    //////////////// Locker ////////////////
    private fun lockCallback(block: () -> Unit) {
        // Uses try/finally so the lock is released even when a listener throws.
        _lockCallback.lock()
        try {
            block()
        } finally {
            _lockCallback.unlock()
        }
    }

    private fun lockPlayer(block: () -> Unit) {
        // Every creation, reset, release and surface swap of the player goes through this helper.
        _lockPlayer.lock()
        try {
            block()
        } finally {
            _lockPlayer.unlock()
        }
    }

    private fun releaseWifiLock() {
        mWifiLock?.also {
            // The isHeld check avoids releasing a lock that is not held, which WifiLock does not
            // allow.
            if (it.isHeld) {
                it.release()
            }
        }
    }
}
