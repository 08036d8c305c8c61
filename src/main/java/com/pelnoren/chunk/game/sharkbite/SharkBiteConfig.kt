/*
 * Gathers the shark game's fixed values and small helpers under one tree of nested interfaces.
 * These cover stage codes for the game and in-round flow, sentinels, tooth and model-node names,
 * resource file names, timings, and builders for card transitions and danger animations. Every
 * resource name becomes a path or URI under one root folder from generateGameResourceFolderPath.
 * The image helpers pass that URI to ImageLoader and apply the loaded bitmap or nine-patch to a
 * view, or hand it to a listener, from the load callback. Sound effects turn an index into an id
 * and a path and forward both to the shared audioConsole. Tutorial pages and interpolators are
 * built lazily in companion fields, and the releaseCaches methods reset some of them.
 */
package com.pelnoren.chunk.game.sharkbite

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.media.MediaPlayer
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.annotation.IntDef
import androidx.annotation.StringDef
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.animation.PathInterpolatorCompat
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieResult
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.currency.audio.VoiceChatRoomGameAudioConsole
import com.pelnoren.chunk.game.sharkbite.track.SharkBiteEventTrackConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R
import com.mc.modelkit.config.MCModelScheme
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

/**
 * 鲨鱼游戏相关配置项
 */
interface SharkBiteConfig {

    companion object {

        const val DEBUG = true

        /**
         * Process-wide mutable holder for the event tracking console. It stays null until a caller
         * assigns it, and the code shown here never reads it.
         */
        @JvmStatic
        var eventTrackConsole: SharkBiteEventTrackConsole? = null
        /**
         * Shared audio console that playEffect and stopEffect forward to. While it is null, both
         * calls return without doing anything, so it has to be assigned before any effect can
         * sound.
         */
        @JvmStatic
        var audioConsole: VoiceChatRoomGameAudioConsole? = null

        fun logErrorOrThrow(tag: String, msg: String) {
            throw IllegalStateException(msg)
        }

        /**
         * Drops the lazily built tutorial page list and resets the audio effect table fields. The
         * next read of GameIntroduction.PAGES, effectIds or effectPaths then builds fresh arrays.
         * The interpolator fields in Animation are not touched here; Animation.releaseCaches
         * handles those separately.
         */
        fun releaseCaches() {
            Resources.Image.GameIntroduction.clear()
			Resources.Audio.releaseCaches()
        }

        /**
         * True only when the value equals AutoManage.System (1). None (0), Timeout (2) and any
         * value outside the annotation give false.
         */
        fun isSysHost(automate: Int): Boolean = automate == AutoManage.System
    }

    interface Layout {
        companion object {
            /**
             * 设计上卡片宽度，单位：dp
             */
            const val DESIGN_CARD_WIDTH_DP = 85f

            /**
             * 设计上卡片圆角，单位：dp
             */
            const val DESIGN_CARD_RADIUS_DP = 10f

            /**
             * 设计上面卡片中间的卡片名称字体大小，单位：sp
             */
            const val DESIGN_CARD_NAME_TEXT_SIZE_SP = 12f
        }
    }

    interface Game {
        companion object {

            /**
             *  开始游戏时候的最小玩家数
             */
            const val START_GAME_MIN_MEMBER_NUM_2 = 2

            /**
             *  开始游戏时候的玩家数
             */
            const val START_GAME_MIN_MEMBER_NUM_3 = 3

            /**
             * Card size in whole units. The width of 85 matches DESIGN_CARD_WIDTH_DP, so the
             * height-to-width ratio is 112 / 85, about 1.32.
             */
            const val CARD_HEIGHT = 112
            const val CARD_WIDTH = 85

            /**
             * Empty-value sentinels: a pipeline id of 0 and a play id equal to the literal string
             * none mean nothing is set. Real ids must therefore never take these values.
             */
            const val NO_PIPELINE_ID = 0
            const val NO_PLAY_ID = "none"

            /**
             * Card id 0, bitten count 0 and available-teeth count 0 are the empty values. Tooth
             * position and seat index use -1 instead, which lies outside any zero-based index.
             */
            const val NO_CARD_ID = 0
            const val NO_TOOTH_POSITION = -1
            const val NO_BITTEN_NUM = 0
            const val NO_AVAILABLE_TOOTH = 0
            const val NO_SEAT_INDEX = -1
        }
    }

    /**
     *  游戏流程阶段
     */
    @IntDef(
        flag = true,
        value = [
            GameProcess.NOT_INITIAL,
            GameProcess.WAITING,
            GameProcess.STARTING,
            GameProcess.INIT_CARD,
            GameProcess.ROUND_START,
            GameProcess.PLAYING,
            GameProcess.FINISHING]
    )
    @Target(
        AnnotationTarget.TYPE,
        AnnotationTarget.TYPE_PARAMETER,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE,
        AnnotationTarget.PROPERTY
    )
    /**
     * Game-level stage codes, numbered 0 to 6 in the order listed. The annotation only marks Int
     * values for lint and adds no check at run time.
     */
    annotation class GameProcess {
        companion object {
            /**
             * 还未初始化
             */
            const val NOT_INITIAL = 0

            /**
             * 等待它人准备
             */
            const val WAITING = 1

            /**
             * 开始动画
             */
            const val STARTING = 2

            /**
             * 发手牌过程
             */
            const val INIT_CARD = 3

            /**
             * 决定第一个玩家动画
             */
            const val ROUND_START = 4

            /**
             * 游戏进行中
             */
            const val PLAYING = 5

            /**
             * 游戏结束
             */
            const val FINISHING = 6

            /**
             * Counts both the uninitialised stage (0) and the waiting stage (1) as waiting. Every
             * later stage, from STARTING (2) through FINISHING (6), returns false.
             */
            fun isWaiting(@GameProcess process: Int): Boolean {
                return process == NOT_INITIAL || process == WAITING
            }
        }
    }

    /**
     *  玩法流程阶段(游戏流程阶段为进行中PLAYING后，才需要维护此属性)
     */
    @IntDef(
        flag = true,
        value = [
            SettlementProcess.NOT_INITIAL,
            SettlementProcess.WAITING_PLAY_OR_EXTRACT_TOOTH,
            SettlementProcess.CARD_PLAYING,
            SettlementProcess.DIAGNOSTIC_TOOTH,
            SettlementProcess.DIAGNOSTIC_RESULT,
            SettlementProcess.SNATCH_CARD,
            SettlementProcess.SNATCH_RESULT,
            SettlementProcess.SWAP_CARD,
            SettlementProcess.EXTRACT_TOOTH_RESULT,
            SettlementProcess.WAITING_ESCAPE,
            SettlementProcess.SHARK_BITTEN])
    @Target(
        AnnotationTarget.TYPE,
        AnnotationTarget.TYPE_PARAMETER,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE,
        AnnotationTarget.CLASS,
        AnnotationTarget.PROPERTY
    )
    /**
     * In-round stage codes 0 to 10, compared by equality in when branches such as processName.
     * Like GameProcess, the annotation is a lint marker only.
     */
    annotation class SettlementProcess {

        companion object {
            /**
             * 未初始化
             */
            const val NOT_INITIAL = 0

            /**
             * 等待自己出牌或拔出一颗牙
             */
            const val WAITING_PLAY_OR_EXTRACT_TOOTH = 1

            /**
             * 出牌到牌区过程
             */
            const val CARD_PLAYING = 2

            /**
             * 诊断过程(还没获取到诊断的那颗牙)
             */
            const val DIAGNOSTIC_TOOTH = 3

            /**
             * 诊断的结果(自己或其他玩家看到拿到的牙牌)
             */
            const val DIAGNOSTIC_RESULT = 4

            /**
             * 抽取卡牌中
             */
            const val SNATCH_CARD = 5

            /**
             * 抽取卡牌中结果
             */
            const val SNATCH_RESULT = 6

            /**
             * 交换卡牌过程
             */
            const val SWAP_CARD = 7

            /**
             * 拔牙
             */
            const val EXTRACT_TOOTH_RESULT = 8

            /**
             * 拔出鲨鱼，逃生倒计时
             */
            const val WAITING_ESCAPE = 9

            /**
             * 鲨鱼咬人
             */
            const val SHARK_BITTEN = 10

            /**
             * Maps a settlement stage to a readable Chinese label. NOT_INITIAL has no branch of
             * its own, so it falls into else like any unknown value. For example, processName(0)
             * returns the prefix 未处理: followed by 0, and processName(42) returns the same prefix
             * followed by 42.
             */
            fun processName(@SettlementProcess process: Int): String {
                return when (process) {
                    WAITING_PLAY_OR_EXTRACT_TOOTH -> {
                        "准备出牌/准备拔牙"
                    }
                    CARD_PLAYING -> {
                        "出牌动画"
                    }
                    DIAGNOSTIC_TOOTH -> {
                        "诊断中"
                    }
                    DIAGNOSTIC_RESULT -> {
                        "诊断结果"
                    }
                    SNATCH_CARD -> {
                        "抽取卡牌中"
                    }
                    SNATCH_RESULT -> {
                        "抽取卡牌结果"
                    }
                    SWAP_CARD -> {
                        "交换卡交换动效"
                    }
                    EXTRACT_TOOTH_RESULT -> {
                        "拔牙结果"
                    }
                    WAITING_ESCAPE -> {
                        "拔出鲨鱼，逃生倒计时"
                    }
                    SHARK_BITTEN -> {
                        "淘汰，鲨鱼咬合"
                    }
                    else -> {
                        "未处理:$process"
                    }
                }
            }
        }
    }

    /**
     * 托管方式：无、系统、超时
     */
    @IntDef(
        AutoManage.None,
        AutoManage.System,
        AutoManage.Timeout
    )
    @Target(
        AnnotationTarget.TYPE,
        AnnotationTarget.TYPE_PARAMETER,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE,
        AnnotationTarget.FIELD
    )
    /**
     * Hosting modes as Int codes 0, 1 and 2. isSysHost in the outer companion tests for System.
     */
    annotation class AutoManage {
        companion object {
            const val None = 0
            const val System = 1
            const val Timeout = 2
        }
    }


    @IntDef(
        Direction.Clockwise,
        Direction.Anticlockwise
    )
    @Target(
        AnnotationTarget.TYPE,
        AnnotationTarget.TYPE_PARAMETER,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE,
        AnnotationTarget.CLASS,
        AnnotationTarget.PROPERTY
    )
    /**
     * Turn direction codes: 0 is clockwise and 1 is anticlockwise.
     */
    annotation class Direction {
        companion object {
            const val Clockwise = 0
            const val Anticlockwise = 1
        }
    }

    interface User {
        companion object {
            @JvmStatic
            fun provideSelfUserId(): Int {
                // Reads the logged-in user's id from BaseUserConfig on every call. The result
                // therefore reflects whatever that config holds at the moment of the call, not a
                // value captured earlier.
                return BaseUserConfig.ins().getUserIdInt()
            }

            @JvmStatic
            fun provideInvalidUserId(): Int {
                // The invalid user id is 0. Comparing against this call keeps that meaning in one
                // place instead of scattering literals.
                return 0
            }
        }
    }

    /**
     * Resource names and the helpers that resolve them. Every path and URI here starts from
     * generateGameResourceFolderPath. Images load through ImageLoader with the no-disk-cache
     * options taken from SingerDuelConfig.
     */
    interface Resources {

        companion object {

            /**
             * 给 ImageView 设置图片(不缓存到磁盘)
             *
             * @param resourceName 文件名
             * @param hasLanguage 是否按当前语言取 images/<语言>/ 下的文件，否则取 images/default/ 下的文件
             */
            @JvmStatic
            fun displayImageResource(resourceName: String?, iv: ImageView?, hasLanguage: Boolean) {
                // Does nothing when the name or the view is null. Otherwise it resolves the
                // language-specific or default URI and lets ImageLoader bind the image to the
                // ImageView directly.
                if (resourceName != null && iv != null) {
                    val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                    else generateImageResourceUri(resourceName)
                    ImageLoader.ins().displayImage(uri, iv, SingerDuelConfig.Resources.getNotCacheOnDiskOptions())
                }
            }

            /**
             * 给 View 的背景设置图片(不缓存到磁盘)
             *
             * @param resourceName 文件名
             * @param hasLanguage 是否按当前语言取 images/<语言>/ 下的文件，否则取 images/default/ 下的文件
             */
            @JvmStatic
            fun displayViewBackground(resourceName: String?, v: View?, hasLanguage: Boolean, colorFilter: ColorFilter? = null) {
                if (resourceName != null && v != null) {
                    val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                    else generateImageResourceUri(resourceName)
                    // Unlike displayImageResource, the loader gets a view-less target here, so it
                    // binds nothing itself. The background is set only in onLoadingComplete. A
                    // failure or cancellation leaves the old background in place.
                    ImageLoader.ins().displayImage(uri, ImageLoader.ins().buildNoneViewImageAware(),
                        SingerDuelConfig.Resources.getNotCacheOnDiskOptions(), object : ImageLoadingListener {

                            override fun onLoadingStarted(uri: String?, view: View?) {
                            }

                            override fun onLoadingFailed(uri: String?, view: View?, failReason: FailReason?) {
                            }

                            override fun onLoadingComplete(uri: String?, view: View?, bitmap: Bitmap?) {
                                // A recycled bitmap cannot be drawn, so it is skipped rather than
                                // set as the background.
                                if (bitmap != null && !bitmap.isRecycled) {
                                    // Wrapping the bitmap with the view's Resources gives the
                                    // drawable the screen density. A null colorFilter leaves the
                                    // new drawable unfiltered.
                                    v.background = bitmap.toDrawable(v.resources).apply {
                                        this.colorFilter = colorFilter
                                    }
                                }
                            }

                            override fun onLoadingCancelled(uri: String?, view: View?) {
                            }

                            override fun onLoadingStarted(url: String?, scheme: ImageDownloader.Scheme?, start: Long) {
                            }

                        })
                }
            }

            /**
             * 加载图片Bitmap
             *
             * @param resourceName 文件名
             * @param hasLanguage 是否按当前语言取 images/<语言>/ 下的文件，否则取 images/default/ 下的文件
             * @param listener 图片获取回调
             */
            @JvmStatic
            fun displayImage(resourceName: String?, hasLanguage: Boolean, listener: SingerDuelConfig.Resources.OnImageListener?) {
                if (resourceName != null) {
                    val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                    else generateImageResourceUri(resourceName)
                    // No view is bound here; the bitmap goes only to the listener, so the caller
                    // decides where it is shown.
                    ImageLoader.ins().displayImage(uri, ImageLoader.ins().buildNoneViewImageAware(),
                        SingerDuelConfig.Resources.getNotCacheOnDiskOptions(), object : ImageLoadingListener {

                            override fun onLoadingStarted(uri: String?, view: View?) {
                            }

                            override fun onLoadingFailed(uri: String?, view: View?, failReason: FailReason?) {
                                // The listener has no failure callback, so a failed or cancelled
                                // load reports nothing.
                            }

                            override fun onLoadingComplete(uri: String?, view: View?, bitmap: Bitmap?) {
                                // Only a loaded bitmap is passed on.
                                if (bitmap != null) listener?.onImageLoadSuccess(bitmap)
                            }

                            override fun onLoadingCancelled(uri: String?, view: View?) {
                            }

                            override fun onLoadingStarted(url: String?, scheme: ImageDownloader.Scheme?, start: Long) {
                            }

                        })
                }
            }

            /**
             * 同步加载图片Bitmap
             *
             * @param resourceName 文件名
             * @param hasLanguage 是否按当前语言取 images/<语言>/ 下的文件，否则取 images/default/ 下的文件
             * @return Bitmap
             */
            @JvmStatic
            fun displayImageSync(resourceName: String?, hasLanguage: Boolean): Bitmap? {
                // Returns null when the name is null. Otherwise it returns what loadImageSync
                // gives back for the resolved URI, read with the same no-disk-cache options.
                var bitmap: Bitmap? = null
                if (resourceName != null) {
                    val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                    else generateImageResourceUri(resourceName)
                    bitmap = ImageLoader.ins().loadImageSync(uri, SingerDuelConfig.Resources.getNotCacheOnDiskOptions())
                }
                return bitmap
            }

            @JvmStatic
            fun generateImageResourceUriWithLanguage(fileName: String): String {
                // The folder is the current language's sampleCode, read on every call, so a
                // language switch changes the path at once. Example: a sampleCode of en and the
                // file shark_bite_your_turn.webp give the root plus
                // images/en/shark_bite_your_turn.webp, wrapped in the FILE scheme.
                val languageCode = LangManager.instance().currentLangType.sampleCode
                return ImageDownloader.Scheme.FILE.wrap(generateGameResourceFolderPath() + "images/$languageCode/$fileName")
            }

            /**
             * 生成对应图片的Uri
             *
             * @param fileName 文件名
             * @return uri
             */
            @JvmStatic
            fun generateImageResourceUri(fileName: String): String {
                // Language-independent variant: always the root plus images/default/ plus
                // fileName. It is wrapped in ImageDownloader's FILE scheme so that ImageLoader
                // reads it as a local file.
                return ImageDownloader.Scheme.FILE.wrap(generateGameResourceFolderPath() + "images/default/$fileName")
            }

            /**
             * 播放lottie动画
             * [resourceName] : lottie资源名
             * [lav] : 播放lottie动画的View
             * */
            @JvmStatic
            fun displayLottieResourceWithConfig(resourceName: String?, lav: FixedSizeAnimationView?) {
                // The request time stamps the view. A result from an older request is dropped if a
                // newer call has stored another tag.
                if (resourceName != null && lav != null) {
                    val currentTimeMillis = System.currentTimeMillis()
                    lav.setAnimationTag(currentTimeMillis)
                    // The first argument is passed through unchanged. The second is the root plus
                    // lottie/ plus resourceName, so the animation is looked up by folder rather
                    // than by a single file.
                    LottieAnimationManager.ins().generatePathAnimation(
                        1,
                        generateLottieResourceFolderPath(resourceName),
                        object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {

                            override fun onBuildFinished(entity: AbsLottieAnimationEntity?) {
                                // A null entity means the build failed; nothing is shown.
                                if (entity == null) return
                                // 已有更新的动画请求时忽略本次结果
                                if (!lav.isAnimationTag(currentTimeMillis)) return
                                lav.prepareAndPlayAnimation(entity)
                            }

                        })
                }
            }

            @JvmStatic
            fun displayNineResource(resourceName: String?, targetView: View?, hasLanguage: Boolean = false) {
                // Needs a non-empty name and a view; a null or blank name is ignored and leaves
                // the background unchanged. displayNineResourceForeground differs here: it clears
                // the foreground on a blank name.
                if (!resourceName.isNullOrEmpty() && targetView != null) {
                    val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                    else generateImageResourceUri(resourceName)
                    ImageLoader.ins().displayImage(uri, ImageLoader.ins().buildNoneViewImageAware(),
                        SingerDuelConfig.Resources.getNotCacheOnDiskOptions(), object : ImageLoadingListener {

                            override fun onLoadingStarted(uri: String?, view: View?) {
                            }

                            override fun onLoadingFailed(uri: String?, view: View?, failReason: FailReason?) {
                            }

                            override fun onLoadingComplete(uri: String?, view: View?, bitmap: Bitmap?) {
                                // Only a live bitmap with a non-empty nine-patch chunk is used. An
                                // image whose chunk is empty is ignored, so this helper suits
                                // compiled stretchable images only.
                                bitmap?.takeIf {
                                    !it.isRecycled && it.ninePatchChunk.isNotEmpty()
                                }?.let {
                                    // The chunk is parsed only to get the padding rect; the raw
                                    // chunk bytes still go to NinePatchDrawable unchanged. If
                                    // parsing returns null, null padding is passed, and the
                                    // drawable takes no padding from the chunk.
                                    val ninePatchChunk = parseNinePatchChunk(it.ninePatchChunk)
                                    val ninePatchDrawable = NinePatchDrawable(it, it.ninePatchChunk, ninePatchChunk?.mPaddings, null).apply {
                                        // setTargetDensity scales the image from the bitmap's
                                        // density to the view's screen density. The stretched
                                        // image then keeps its intended size on any screen.
                                        setTargetDensity(targetView.resources.displayMetrics.densityDpi)
                                    }
                                    targetView.background = ninePatchDrawable
                                }
                            }

                            override fun onLoadingCancelled(uri: String?, view: View?) {
                            }

                            override fun onLoadingStarted(url: String?, scheme: ImageDownloader.Scheme?, start: Long) {
                            }

                        })
                }
            }

            @JvmStatic
            fun displayNineResourceForeground(resourceName: String?, targetView: View?, hasLanguage: Boolean = false) {
                // A null view does nothing. A null or empty name removes the foreground and stores
                // 0L as the request tag, so any load still running for this view finds a different
                // tag and is dropped.
                if (targetView != null) {
                    if (resourceName.isNullOrEmpty()) {
                        targetView.foreground = null
                        targetView.setTag(R.id.tag_game_resource, 0L)
                    } else {
                        // Each load stamps the view with its start time. Example: a request at
                        // 1000 ms stores tag 1000, and a second request at 1005 ms stores 1005.
                        // When the first load completes, it reads 1005, finds no match, and
                        // discards its drawable, so only the newer image appears.
                        val currentTimeMillis = System.currentTimeMillis()
                        targetView.setTag(R.id.tag_game_resource, currentTimeMillis)
                        val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                        else generateImageResourceUri(resourceName)
                        ImageLoader.ins().displayImage(uri, ImageLoader.ins().buildNoneViewImageAware(),
                            SingerDuelConfig.Resources.getNotCacheOnDiskOptions(), object : ImageLoadingListener {

                                override fun onLoadingStarted(uri: String?, view: View?) {
                                }

                                override fun onLoadingFailed(uri: String?, view: View?, failReason: FailReason?) {
                                }

                                override fun onLoadingComplete(uri: String?, view: View?, bitmap: Bitmap?) {
                                    bitmap?.takeIf {
                                        !it.isRecycled && it.ninePatchChunk.isNotEmpty()
                                    }?.let {
                                        val ninePatchChunk = parseNinePatchChunk(it.ninePatchChunk)
                                        val ninePatchDrawable = NinePatchDrawable(it, it.ninePatchChunk, ninePatchChunk?.mPaddings, null).apply {
                                            setTargetDensity(targetView.resources.displayMetrics.densityDpi)
                                        }
                                        // 只应用最近一次请求的结果
                                        val tag = targetView.getTag(R.id.tag_game_resource) as? Long
                                        if (tag == currentTimeMillis) {
                                            targetView.foreground = ninePatchDrawable
                                        }
                                    }
                                }

                                override fun onLoadingCancelled(uri: String?, view: View?) {
                                }

                                override fun onLoadingStarted(url: String?, scheme: ImageDownloader.Scheme?, start: Long) {
                                }

                            })
                    }
                }
            }

            @JvmStatic
            fun buildNineResourceDrawable(resourceName: String?, targetView: View?, hasLanguage: Boolean = false, listener: BuildDrawableListener) {
                // Same guards and decoding as displayNineResource, but the drawable goes to the
                // listener instead of a view. The view supplies only its display density. The
                // listener hears nothing on a failure, a cancellation or a bitmap without a chunk.
                if (!resourceName.isNullOrEmpty() && targetView != null) {
                    val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                    else generateImageResourceUri(resourceName)
                    ImageLoader.ins().displayImage(uri, ImageLoader.ins().buildNoneViewImageAware(),
                        SingerDuelConfig.Resources.getNotCacheOnDiskOptions(), object : ImageLoadingListener {

                            override fun onLoadingStarted(uri: String?, view: View?) {
                            }

                            override fun onLoadingFailed(uri: String?, view: View?, failReason: FailReason?) {
                            }

                            override fun onLoadingComplete(uri: String?, view: View?, bitmap: Bitmap?) {
                                bitmap?.takeIf {
                                    !it.isRecycled && it.ninePatchChunk.isNotEmpty()
                                }?.let {
                                    val ninePatchChunk = parseNinePatchChunk(it.ninePatchChunk)
                                    val ninePatchDrawable = NinePatchDrawable(it, it.ninePatchChunk, ninePatchChunk?.mPaddings, null).apply {
                                        setTargetDensity(targetView.resources.displayMetrics.densityDpi)
                                    }
                                    listener.onBuildDrawableSuccess(ninePatchDrawable)
                                }
                            }

                            override fun onLoadingCancelled(uri: String?, view: View?) {
                            }

                            override fun onLoadingStarted(url: String?, scheme: ImageDownloader.Scheme?, start: Long) {
                            }

                        })
                }
            }

            /**
             * Reads the padding and stretch data from a compiled nine-patch chunk, in the device's
             * native byte order. Any exception, such as a null chunk or reading past the end of
             * the buffer, makes it return null, and callers then pass null padding.
             */
            private fun parseNinePatchChunk(chunk: ByteArray?): SingerDuelConfig.NinePatchChunk? {
                try {
                    val buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder())
                    val wasDeserialized = buffer.get()
                    // A zero first byte makes the method return null before anything else is read.
                    if (wasDeserialized.toInt() == 0) {
                        return null
                    }
                    // The next three bytes are read one at a time, widened to Int and passed to
                    // NinePatchChunk's constructor. The loops below fill mDivX, mDivY and mColor
                    // to whatever lengths those arrays have.
                    val ninePatchChunk = SingerDuelConfig.NinePatchChunk(
                        buffer.get().toInt(), buffer.get().toInt(),
                        buffer.get().toInt())
                    // skip 8 bytes
                    buffer.getInt()
                    buffer.getInt()
                    // The four padding ints come in the order left, right, top, bottom. That is
                    // not the argument order of Rect's constructor (left, top, right, bottom), so
                    // each field is assigned by name.
                    ninePatchChunk.mPaddings.left = buffer.getInt()
                    ninePatchChunk.mPaddings.right = buffer.getInt()
                    ninePatchChunk.mPaddings.top = buffer.getInt()
                    ninePatchChunk.mPaddings.bottom = buffer.getInt()
                    // skip 4 bytes
                    buffer.getInt()
                    // The three arrays are read back to back as 4-byte ints: X divs, then Y divs,
                    // then colors. If the read order drifted from the chunk layout, every later
                    // value would shift.
                    for (i in ninePatchChunk.mDivX.indices) {
                        ninePatchChunk.mDivX[i] = buffer.getInt()
                    }
                    for (i in ninePatchChunk.mDivY.indices) {
                        ninePatchChunk.mDivY[i] = buffer.getInt()
                    }
                    for (i in ninePatchChunk.mColor.indices) {
                        ninePatchChunk.mColor[i] = buffer.getInt()
                    }
                    buffer.clear()
                    return ninePatchChunk
                } catch (e: Exception) {
                    return null
                }
            }

            /**
             * 获取Lottie资源文件夹目录
             * */
            @JvmStatic
            fun generateLottieResourceFolderPath(resourceName: String): String {
                // Example: shark_bite_curse gives the root plus lottie/shark_bite_curse, the
                // folder that displayLottieResourceWithConfig passes to LottieAnimationManager.
                return generateGameResourceFolderPath() + "lottie/$resourceName"
            }

            /**
             * 获取Lottie资源图片文件夹目录
             * */
            @JvmStatic
            fun generateLottieResourceImagesFolder(resourceName: String): String {
                // Includes the trailing slash, so a caller can append an image file name directly.
                return generateGameResourceFolderPath() + "lottie/$resourceName/images/"
            }

            @JvmStatic
            fun generateLottieResourceDataPath(resourceName: String): String {
                // Points to data.json inside the same folder. For example, shark_bite_shark_cry
                // gives the root plus lottie/shark_bite_shark_cry/data.json.
                return generateGameResourceFolderPath() + "lottie/$resourceName/data.json"
            }

            /**
             * 生成模型uri路径
             * [resourceName] 模型资源文件名称
             * */
            @JvmStatic
            fun generateModelResourceUri(resourceName: String): String {
                // Uses MCModelScheme's FILE wrapper rather than ImageDownloader's, so the URI is
                // in the form the model library expects. Model.MODEL resolves to the root plus
                // model/model.glb.
                return MCModelScheme.FILE.wrap(generateGameResourceFolderPath() + "model/$resourceName")
            }

            @JvmStatic
            @Throws(IOException::class)
            fun setMediaPlayerAudioDataSource(context: Context, mp: MediaPlayer, resourceName: String) {
                // The player gets a plain file path, not a URI. MediaPlayer.setDataSource throws
                // IllegalStateException when the player is not idle, and the declared IOException
                // is left for the caller to handle.
                mp.setDataSource(generateAudioResourcePath(resourceName))
            }

			@JvmStatic
			fun playEffect(resource: Int, loop: Boolean) {
				// Both lookups use getOrNull, so an index outside 0 to 16, negative ones included,
				// plays nothing instead of throwing. Example: playEffect(Audio.YOUR_TURN, false)
				// uses index 16, which gives id 20 and the path ending in 17your_turn.m4a.
				val id = Audio.effectIds.getOrNull(resource)
				val path = Audio.effectPaths.getOrNull(resource)
				if (id != null && path != null) {
					audioConsole?.playEffect(id, path, loop)
				}
			}

			@JvmStatic
			fun stopEffect(resource: Int) {
				// Stopping needs only the id, derived as in playEffect. For example,
				// stopEffect(Audio.DEAL_CARD) stops id 4.
				val id = Audio.effectIds.getOrNull(resource)
				if (id != null) {
					audioConsole?.stopEffect(id)
				}
			}

            @JvmStatic
            fun generateAudioResourcePath(resourceName: String): String {
                // A plain path with no scheme: the root plus audio/ plus the name. MediaPlayer and
                // the effect table both use it.
                return generateGameResourceFolderPath() + "audio/$resourceName"
            }

            /**
             * 游戏资源的根目录
             * */
            private fun generateGameResourceFolderPath(): String {
                // Every path helper starts here. The SDCardConfig formatter receives the SharkBite
                // play-mode type. Locale.ENGLISH keeps formatted numbers in ASCII digits whatever
                // the device language, so the folder name never changes with locale.
                return String.format(
                    Locale.ENGLISH, SDCardConfig.VOICE_CHAT_ROOM_GAME_RESOURCES_FORMATTER,
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type)
            }
        }

        /**
         * Single-method callback for buildNineResourceDrawable. It is called only with a
         * successfully built drawable, never on failure.
         */
        interface BuildDrawableListener {
            fun onBuildDrawableSuccess(drawable: Drawable)
        }

        /**
         * File names under images/. The display helpers choose the default or the language folder
         * by their hasLanguage flag.
         */
        interface Image {
            companion object {
                const val SHARK_BITE_YOU_OUT = "shark_bite_you_out.webp"

                const val COUNT_DOWN_BELL = "shark_bite_countdown_bell_icon.webp"
                const val SHARK_BITE_DANGER_LEFT = "shark_bite_edge_red_left.webp"
                const val SHARK_BITE_MASK_LIGHT_BG = "shark_bite_masking_light.webp"
                const val SHARK_BITE_SHARK_SMALL = "shark_bite_shut_up_icon_small.webp"
                const val SHARK_BITE_KEY_POINT_SYSTEM_AVATAR = "shark_bite_icon_system_info.webp"
                const val SHARK_BITE_OUT_PANEL = "shark_bite_out_panel.webp"
                const val SHARK_BITE_OUT_PANEL_BG = "shark_bite_out_panel_bg.webp"
                const val SHARK_BITE_SYNC_DATA_LOADING = "shark_bite_reconnect_and_load.webp"
                const val BTN_RED_9 = "shark_bite_btn_red.webp"
                const val BTN_YELLOW_9 = "shark_bite_btn_yellow.9.png"
                const val BTN_GREEN_9 = "shark_bite_btn_green.9.png"
                const val BTN_MASK_LAYER = "shark_bite_btn_masking_layer.9.png"

            }

            interface Waiting {
                companion object {
                    const val SEAT_DOWNLOADING_BG = "shark_bite_user_loading_01.webp"
                    const val SEAT_DOWNLOADING_SRC = "shark_bite_user_loading_02.webp"
                    const val SHARK_BITE_BTN_START_GAME = "shark_bite_btn_start_game.webp"
                    const val SHARK_BITE_BTN_PREPARE_CANCEL = "shark_bite_btn_cancel.webp"
                }
            }

            interface GameIntroduction {
                companion object {
                    private var _pages: Array<String>? = null
                    /**
                     * Built on first read and kept in _pages, so later reads return the same array
                     * instance. After clear() sets the field back to null, the next read builds a
                     * new array with the same six names.
                     */
                    val PAGES: Array<String>
                        get() {
                            return _pages ?: let {
                                val i = arrayOf(
                                    "shark_bite_how_to_play_01.webp",
                                    "shark_bite_how_to_play_02.webp",
                                    "shark_bite_how_to_play_03.webp",
                                    "shark_bite_how_to_play_04.webp",
                                    "shark_bite_how_to_play_05.webp",
                                    "shark_bite_how_to_play_06.webp")
                                _pages = i
                                i
                            }
                        }

                    /**
                     * Called from the outer releaseCaches.
                     */
                    fun clear() {
                        _pages = null
                    }
                }
            }

            interface Playing {
                companion object {
                    /** 玩家手牌区域背景 */
                    const val PLAY_CARD_AREA_BG = "shark_bite_card_tip_line.webp"

                    /** 牌局游戏的背景 */
                    const val BG = "shark_bite_game_bg_ship_plank.webp"

                    /** 玩家拔牙按钮背景 */
                    const val EXTRACT_TOOTH_BUTTON_BG = "shark_bite_btn_yellow_min.webp"

                    /** 牙齿信息条背景 */
                    const val SHARK_TEETH_TIP_BG = "shark_bite_data_bg_strip.9.png"

                    /** 玩家出牌按钮背景 */
                    const val PLAY_CARD_BUTTON_BG = "shark_bite_btn_green_min.webp"

                    /** 玩家出牌按钮置灰背景 */
                    const val PLAY_CARD_BUTTON_GRAY = "shark_bite_btn_masking_layer_min.webp"

                    /** 出牌区背景 */
                    const val PLAYING_CARD_AREA_BG = "shark_bite_card_playing_area.webp"

                    /** 危险状态：危险区域边框 */
                    const val SHARK_BITE_DANGER_BG = "shark_bite_edge_red_min.webp"

                    /** 危险状态：连接指示的惊叹号 */
                    const val DANGER_HINT_MARK = "shark_bite_red_exclamation_mark.webp"
                    const val DANGER_HINT_MARK_OTHERS = "shark_bite_red_exclamation_mark_min.webp"

                    /** 危险状态：指向危险对象的三角形 */
                    const val DANGER_HINT_TRIANGLE = "shark_bite_red_triangle_01.webp"
                    const val DANGER_HINT_TRIANGLE_OTHERS = "shark_bite_red_triangle_min.webp"

                    /** 危险状态：指向危险对象的三角形的背景 */
                    const val DANGER_HINT_TRIANGLE_BG = "shark_bite_red_triangle_02.webp"

                    /** 轮到你的提示图标 */
                    const val SHARK_BITE_YOUR_TURN = "shark_bite_your_turn.webp"

                    /** 顺时针方向的高亮转向箭头 */
                    const val TURN_DIRECTION_CLOCKWISE_LIGHT = "shark_bite_rotate_arrow_shun_bright.webp"
                }

                interface Seat {
                    companion object {

                        /** 回合开始时的光圈 */
                        const val PLAYING_CARD_ROUND_START = "shark_bite_round_start_aperture.webp"

                        /** 玩家手牌背面 */
                        const val HAND_CARD = "shark_bite_card_back.webp"

                        /** 小号的玩家头像上的诅咒效果图标 */
                        const val CURSE = "shark_bite_curse_small_icon.webp"

                        /** 逃生图标 */
                        const val RUNAWAY = "shark_bite_icon_run_away.webp"

                        /** 角色已出局 */
                        const val ELIMINATE = "shark_bite_icn_out.webp"

                        // 点头像选择卡牌目标
                        /** 选中目标头像的指向箭头 */
                        const val CHOOSE_TARGET_ARROW = "shark_bite_choose_triangle.webp"

                        /** 不可选目标的锁定图标 */
                        const val CHOOSE_TARGET_LOCK = "shark_bite_choose_locked.webp"
                    }
                }
            }

            /**
             * 抽卡、交换卡等播放动效时使用
             * */
            interface Card {
                companion object {
                    /** 卡牌背面 */
                    const val CARD_BACK = "shark_bite_card_back.webp"

                    /** 已置灰的卡牌背面 */
                    const val CARD_BACK_GRAY = "shark_bite_card_back_gray.webp"

                    /** 卡牌的正面的遮罩层 */
                    const val CARD_BG_MASK = "shark_bite_card_masking_layer_01.webp"

                    /** 鲨鱼卡牌 */
                    const val CARD_SHARK = "shark_bite_card_danger.webp"

                    /** 诅咒卡牌图标 */
                    const val CURSE_CARD_ICON = "shark_bite_card_effect_curse_240.webp"

                    /** 抽卡卡牌图标 */
                    const val DRAW_CARD_ICON = "shark_bite_card_effect_draw_240.webp"

                    /** 陷阱卡牌图标 */
                    const val TRAP_CARD_ICON = "shark_bite_card_effect_trap_240.webp"
                }
            }

            interface Home {
                companion object {
                    const val HOME_CARD_BG = "shark_bite_home_img_idcard.9.png"

                    const val HOME_MEDAL_BG = "shark_bite_home_img_achieve_badge.webp"
                    const val HOME_FLAG_BG = "shark_bite_home_img_achieve_flag.webp"

                    const val RECORD_CARD_BG = "shark_bite_score_img_information.9.png"

                    // 上半部分
                    const val RECORD_HEADER_BG = "shark_bite_home_img_idcard.9.png"

                    const val HOME_MATCH_BTN = "shark_bite_btn_quickmatch.webp"
                    const val HOME_GROUP_BTN = "shark_bite_btn_teamup.webp"

                    // 排行榜
                    const val RANK_WIN_BG = "shark_bite_ranking_img_victory.9.png"
                    const val RANK_TEETH_BG = "shark_bite_ranking_img_tooth.9.png"

                    // 主页 tab
                    const val TAB_HOME_SELECTED = "shark_bite_tab_icn_home.webp"
                    const val TAB_HOME_UNSELECTED = "shark_bite_tab_icn_home_54.webp"
                    const val TAB_RANK_SELECTED = "shark_bite_tab_icn_ranking.webp"
                    const val TAB_RANK_UNSELECTED = "shark_bite_tab_icn_ranking_54.webp"
                    const val TAB_RECORD_SELECTED = "shark_bite_tab_icn_score.webp"
                    const val TAB_RECORD_UNSELECTED = "shark_bite_tab_icn_score_54.webp"
                    const val TAB_ROOM_SELECTED = "shark_bite_tab_icn_roomlist.webp"
                    const val TAB_ROOM_UNSELECTED = "shark_bite_tab_icn_roomlist_54.webp"
                    const val TAB_BG_9= "shark_bite_tab_img_bg.9.png"

                    // 战绩胜负
                    const val RECORD_CARD_WIN = "shark_bite_score_img_victory.webp"
                    const val RECORD_CARD_LOSE = "shark_bite_score_img_fail.webp"
                    const val RECORD_CARD_CROWN = "shark_bite_finish_crown.webp"
                }
            }

            interface Result {
                companion object {
                    const val RESULT_CARD_ARROW_UP = "public_arrow_up_white_24.webp"
                    const val RESULT_CARD_ARROW_DOWN = "public_arrow_down_white_24.webp"
                    const val RESULT_SHARE = "shark_bite_settlement_shark.webp"
                    const val RESULT_USER_WINNER = "shark_bite_finish_crown.webp"
                    const val ESCAPED_ICON = "shark_bite_icon_run_away.webp"
                    const val RESULT_END_BG="shark_bite_game_ends.webp"
                    const val RESULT_USER_FOLLOW = "shark_bite_follow_btn.webp"
                }
            }
            interface Guide{
                companion object{
                    const val SHARK_BITE_GUIDE_FINGER = "shark_bite_guide_finger.webp"
                    const val SHARK_BITE_GUIDE_BUBBLE_01= "shark_bite_guide_bubble_01.9.png"
                    const val SHARK_BITE_GUIDE_BUBBLE_02= "shark_bite_guide_bubble_02.9.png"
                    const val SHARK_BITE_GUIDE_BUBBLE_02_HORN= "shark_bite_guide_bubble_02_horn.webp"
                    const val SHARK_BITE_GUIDE_APERTURE_01= "shark_bite_guide_aperture_01.webp"
                    const val SHARK_BITE_GUIDE_APERTURE_02= "shark_bite_guide_aperture_02.webp"

                }

            }
        }

        /**
         * Folder names under lottie/, resolved by generateLottieResourceFolderPath and its sibling
         * helpers rather than used as file names.
         */
        interface Lottie {
            companion object {
                const val HOME_PAGE_LOGO = "shark_bite_homepage_logo"
                const val MATCH_PAGE_LOGO = "shark_bite_homepage_match"

                // 鲨鱼咬合动画
                const val SHARK_BITE_BITTEN = "shark_bite_bite_down"

                // 鲨鱼哭泣的动画
                const val SHARK_BITE_CRY = "shark_bite_shark_cry"

                // 显示诅咒效果
                const val SHARK_BITE_CURSE_SMALL = "shark_bite_curse_small"
                const val SHARK_BITE_CURSE_BIG = "shark_bite_curse"

                const val SHARK_BITE_TRAP_SMALL = "shark_bite_small_scapegoat"
                const val SHARK_BITE_TRAP_BIG = "shark_bite_blame_the_blame"
                const val SHARK_BITE_DRAW_SMALL = "shark_bite_draw_small"
                const val SHARK_BITE_DRAW_BIG = "shark_bite_draw_big"

                const val SHARK_BITE_DIAGNOSIS_SKILL_EFFECT = "shark_bite_diagnosis_skill_effect"
                const val SHARK_BITE_DISABLE_SKILL_EFFECT = "shark_bite_disable_skill_effect"
                const val SHARK_BITE_SKIP_SKILL_EFFECT = "shark_bite_skip_skill_effect"
                const val SHARK_BITE_SWAP_SKILL_EFFECT = "shark_bite_swap_skill_effect"
                const val SHARK_BITE_REVERSE_SKILL_EFFECT = "shark_bite_reverse_skill_effect"
                const val SHARK_BITE_ESCAPE_SKILL_EFFECT = "shark_bite_escape_skill_effect"
                const val SHARK_BITE_TRAP_SKILL_EFFECT = "shark_bite_trap_skill_effect"
            }

            interface Playing {
                companion object {
                    const val NEVER_BIG = "shark_bite_palm"

                    // 诊断卡的放大镜动画
                    const val DIAGNOSTIC_SMALL = "shark_bite_magnifier"
                }
            }

            interface ResultPage {
                companion object {
                    const val RESULT_SHARK = "shark_bite_settlement_shark"
                }
            }

            interface PressTeethPage {
                companion object {
                    const val PRESS_TEETH_CARD_LIGHT = "shark_bite_card_bg_light"
                }
            }


        }

        interface Video {
            companion object {
                /**
                 * Builds the root plus video/ plus the name in ImageDownloader's FILE scheme. For
                 * Starting.STARTING this is video/shark_bite_opening.mp4.
                 */
                fun generateVideoResourcesUri(name: String): String {
                    return ImageDownloader.Scheme.FILE.wrap(Resources.generateGameResourceFolderPath() + "video/$name")
                }
            }

            interface Starting {
                companion object {
                    const val STARTING = "shark_bite_opening.mp4"
                }
            }

            interface Result {
                companion object {
                    const val SHARK_BITE_RESULT_BG_01 = "shark_bite_fireworks.mp4"
                }
            }
        }

        interface Audio {
            companion object {
                /**
                 * Background music name. It is turned into a path with generateAudioResourcePath,
                 * not through the effect table.
                 */
                const val SHARK_BITE_BGM = "shark_bite_bgm.m4a"

				/**
				 * The effect constants are indexes into effectPaths, not ids. Each file name
				 * starts with its index plus one: TIME_COUNTDOWN = 1 selects 2time_countdown.m4a,
				 * and DEAL_CARD = 0 selects 1deal_card.m4a. A new constant must match its position
				 * in that array.
				 */
				const val TIME_COUNTDOWN = 1			//倒计时滴答声

				const val DEAL_CARD = 0 				// 发牌
				const val CARD_CLICK = 2 				// 卡牌点击声
				const val TOOTH_CLICK = 4              // 牙齿点击声
				const val TOOTH_PRESSED = 5				// 牙齿按下
				const val DANGER_TOOTH = 7				// 拔到鲨鱼牙齿声
				const val NEVER_CARD = 12				// 发动狠心技能出牌
				const val OWNED_CARD = 6				// 发动技能之外的出牌
				const val SNATCH_SWAP_CARD = 8			// 抽卡、交换卡
				const val PLAY_CARD = 3                // 发牌动画中的出牌
				const val USER_CLICK = 9				// 点击头像,点击按钮(手牌)
				const val GAME_OVER_VICTORY = 10		// 胜利音效
				const val GAME_OVER_OTHERS = 11			// 失败、放弃音效
				const val BE_PAN = 13					// 没逃生成功,鲨鱼吃人的声音
				const val BE_BITTEN = 14				// 被咬合的笑声

				const val GAME_START = 15				// 游戏开始(两个环开启，暗牙显示时)长音
				const val YOUR_TURN = 16				// 轮到你

                // 结算界面胜利动画开启的声音时长
                const val DURATION_GAME_OVER_VICTORY = 1_004L
                // 结算界面失败、放弃动画开启的声音时长
                const val DURATION_OVER_OTHERS = 1_066L

                const val DURATION_BE_BITTEN = 39L
                private var _effectIds: IntArray? = null
				private var _effectPaths: Array<String>? = null
				/**
				 * Each id is the index plus TOOTH_CLICK (4): index 0 gives 4, and index 16 gives
				 * 20. The length follows effectPaths.size, so adding a path also adds an id.
				 */
				internal val effectIds: IntArray
					get() {
						return _effectIds ?: let {
							val size = effectPaths.size
							val array = IntArray(size)
							for (i in 0 until size) {
								array[i] = i + TOOTH_CLICK
							}
							array
						}
					}

				/**
				 * Seventeen paths at indexes 0 to 16. Each goes through generateAudioResourcePath
				 * when this getter runs, so the root folder is read at that moment.
				 */
				internal val effectPaths: Array<String>
					get() {
						return _effectPaths ?: let {
							arrayOf(
								generateAudioResourcePath("1deal_card.m4a"),
								generateAudioResourcePath("2time_countdown.m4a"),
								generateAudioResourcePath("3card_click.m4a"),
								generateAudioResourcePath("4play_card.m4a"),
								generateAudioResourcePath("5tooth_click.m4a"),
								generateAudioResourcePath("6tooth_pressed.m4a"),
								generateAudioResourcePath("7owned_card.m4a"),
								generateAudioResourcePath("8danger_tooth.m4a"),
								generateAudioResourcePath("9snatch_swap_card.m4a"),
								generateAudioResourcePath("10user_click.m4a"),
								generateAudioResourcePath("11game_over_victory.m4a"),
								generateAudioResourcePath("12game_over_others.m4a"),
								generateAudioResourcePath("13never_card.m4a"),
								generateAudioResourcePath("14be_pan.m4a"),
								generateAudioResourcePath("15be_bitten.m4a"),
								generateAudioResourcePath("16game_start.m4a"),
								generateAudioResourcePath("17your_turn.m4a")
							)
						}
					}

				/**
				 * Sets both backing fields to null. The next reads of effectIds and effectPaths
				 * build their arrays from scratch.
				 */
				@JvmStatic
				fun releaseCaches() {
					_effectIds = null
					_effectPaths = null
                }
            }
        }

        /**
         * Model and lighting file names, turned into URIs through generateModelResourceUri under
         * model/.
         */
        interface Model {
            companion object {
                const val MODEL = "model.glb"
                const val LIGHT = "ibls_ibl.ktx"
            }
        }

    }

    interface SharkModel {
        companion object {
            const val INTENSITY = 30_000f
            const val ROTATION_VELOCITY = 0.15f
            const val MAX_ROTATION_X = 50f
            const val MAX_ROTATION_Y = 5f
            const val TOOTH_FLASH_INTERVAL = 200L // 牙齿状态闪烁间隔

            /**
             * 初始模型矩阵（绕 Y 轴旋转）
             */
            val INITIAL_MODEL_MATRIX: FloatArray
                get() {
                    // Each read returns a new array, so a caller can change its copy without
                    // affecting later reads. The 0f and 1f entries leave the Y axis and the last
                    // row and column untouched.
                    return floatArrayOf(
                        0.64278764f, 0f, -0.76604444f, 0f,
                        0f, 1f, 0f, 0f,
                        0.76604444f, 0f, 0.64278764f, 0f,
                        0f, 0f, 0f, 1f)
                }

            /**
             * 18 upper teeth plus 16 lower teeth give the total of 34. The three values must stay
             * in step.
             */
            const val TOOTH_COUNT = 34
            const val UPPER_TOOTH_COUNT = 18
            const val LOWER_TOOTH_COUNT = 16
        }

        /**
         * 牙齿的状态
         */
        @IntDef(
            SharkToothState.STATE_DANGER,
            SharkToothState.STATE_NORMAL,
            SharkToothState.STATE_PRESSED,
            SharkToothState.STATE_SAFE,
            SharkToothState.STATE_SELECTED,
            SharkToothState.STATE_UNAVAILABLE,
            SharkToothState.STATE_UNKNOWN
        )
        /**
         * UNAVAILABLE (-1) is the only negative code; the rest run from 0 to 5.
         */
        annotation class SharkToothState {
            companion object {
                const val STATE_UNAVAILABLE = -1
                const val STATE_UNKNOWN = 0
                const val STATE_NORMAL = 1
                const val STATE_SELECTED = 2
                const val STATE_DANGER = 3
                const val STATE_SAFE = 4
                const val STATE_PRESSED = 5
            }
        }

        interface ModelElement {
            companion object {
                const val SHARK = "shark"
                const val UPPER_TOOTH = "upper_teeth"
                const val LOWER_TOOTH = "lower_teeth"

                const val TEETH_SHUT_PREFIX = "shut."

                /**
                 * Returns the digits after the last dot, or null. Examples: upper_teeth.7 gives 7
                 * and shut.12 gives 12. shark has no dot, so lastIndexOf returns -1, the whole
                 * name is parsed, and the result is null.
                 */
                fun lookToothNumber(modelName: String): Int? {
                    return modelName
                        .substring(modelName.lastIndexOf(".") + 1, modelName.length)
                        .toIntOrNull()
                }

                @ElementType
                fun lookModelType(modelName: String): Int {
                    // Checks for an exact match with the shark body first, then for substrings.
                    // LOWER_TOOTH is tested before UPPER_TOOTH, so a name containing both markers
                    // counts as lower. Anything else, an empty name included, is OTHERS.
                    return when {
                        modelName == SHARK -> ElementType.SHARK
                        modelName.contains(LOWER_TOOTH) -> ElementType.LOWER_TOOTH
                        modelName.contains(UPPER_TOOTH) -> ElementType.UPPER_TOOTH
                        else -> ElementType.OTHERS
                    }
                }
            }

            @IntDef(
                ElementType.OTHERS,
                ElementType.SHARK,
                ElementType.UPPER_TOOTH,
                ElementType.LOWER_TOOTH
            )
            annotation class ElementType {
                companion object {
                    const val OTHERS = 0
                    const val SHARK = 1
                    const val UPPER_TOOTH = 2
                    const val LOWER_TOOTH = 3
                }
            }
        }

        interface ModelAnimator {
            companion object {
                const val SHARK_OPEN = "shark_open"
                const val SHARK_SHUT = "shark_shut"
                const val SHARK_OPEN_STATIC = "shark_open_static"
                const val SHARK_SHUT_STATIC = "shark_shut_static"

                const val UPPER_TOOTH_PREFIX = "upper_teeth."
                const val LOWER_TOOTH_PREFIX = "lower_teeth."

                /**
                 * Parses the same way as ModelElement.lookToothNumber: lower_teeth.3 gives 3, and
                 * shark_open gives null.
                 */
                fun lookToothNumber(modelName: String): Int? {
                    return modelName
                        .substring(modelName.lastIndexOf(".") + 1, modelName.length)
                        .toIntOrNull()
                }

                @AnimatorType
                fun lookAnimatorType(animatorName: String): Int {
                    // The four whole-shark animator names must match exactly. Tooth animators are
                    // matched by prefix, lower before upper. A name like shark_open_2 matches
                    // nothing and returns OTHERS.
                    return when {
                        animatorName == SHARK_OPEN -> AnimatorType.OPEN
                        animatorName == SHARK_SHUT -> AnimatorType.SHUT
                        animatorName == SHARK_OPEN_STATIC -> AnimatorType.OPEN_STATIC
                        animatorName == SHARK_SHUT_STATIC -> AnimatorType.SHUT_STATIC
                        animatorName.startsWith(LOWER_TOOTH_PREFIX) -> AnimatorType.LOWER_TOOTH
                        animatorName.startsWith(UPPER_TOOTH_PREFIX) -> AnimatorType.UPPER_TOOTH
                        else -> AnimatorType.OTHERS
                    }
                }
            }

            @IntDef(
                AnimatorType.OTHERS,
                AnimatorType.OPEN,
                AnimatorType.SHUT,
                AnimatorType.OPEN_STATIC,
                AnimatorType.SHUT_STATIC,
                AnimatorType.LOWER_TOOTH,
                AnimatorType.UPPER_TOOTH
            )
            annotation class AnimatorType {
                companion object {
                    const val OTHERS = 0
                    const val OPEN = 1
                    const val SHUT = 2
                    const val OPEN_STATIC = 3
                    const val SHUT_STATIC = 4
                    const val LOWER_TOOTH = 5
                    const val UPPER_TOOTH = 6
                }
            }
        }


    }

    interface Time {
        companion object {
            /**
             * -1 marks an unset time in both Int and Long form, a value that no real timestamp or
             * duration here takes.
             */
            const val NO_TIME_INT = -1
            const val NO_TIME = -1L

            // 时间倒计时间隔
            const val PROGRESS_TIME_COUNTDOWN_INTERVAL = 40L

            // 倒计文本时间格式化间隔
            const val TEXT_TIME_COUNTDOWN_INTERVAL = 300L

            // 倒计时间提示音播放范围
            const val TIME_COUNTDOWN_AUDIO_HINT_RANGE = 6_000L

            @JvmStatic
            fun provideCurrentTimeMillis(): Long {
                return TimeFormat.getServerTimeMillisByLocalWithoutNTP()
            }

            // 结束游戏动画播放后停留时间
            const val GAME_PROCESS_FINISHING_WAITING_TIME = 1_000L

            /**
             * Half a second, the same value as Playing.EnterPageAnimDuration.
             */
            const val SHOW_PRESS_TOOTH_PANEL_DELAY_TIME = 500L
        }

        interface Playing {
            companion object {
                const val EnterPageAnimDuration = 500L
            }
        }
    }

    /**
     * 卡牌类型
     */
    @StringDef(
        CardType.DIAGNOSTIC,
        CardType.SNATCH,
        CardType.TRAP,
        CardType.SWAP,
        CardType.CURSE,
        CardType.NEVER,
        CardType.SKIP,
        CardType.REVERSE,
        CardType.ESCAPE,
        CardType.UNKNOWN)
    @Target(
        AnnotationTarget.TYPE,
        AnnotationTarget.TYPE_PARAMETER,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE
    )
    /**
     * String card types. UNKNOWN is the value for a type that could not be parsed, so code that
     * branches on card types should handle it too.
     */
    annotation class CardType {

        companion object {
            const val DIAGNOSTIC = "diagnostic"   //              诊断
            const val SNATCH = "snatch"          //              抽取
            const val TRAP = "trap"            //              陷阱
            const val SWAP = "swap"            //              交换卡
            const val CURSE = "curse"           //              诅咒
            const val NEVER = "never"           //              狠心
            const val SKIP = "skip"            //              跳过
            const val REVERSE = "reverse"         //              转向
            const val ESCAPE = "escape"          //逃生
            const val UNKNOWN = "unknown"         //              未解析
        }
    }

    /**
     * 动画配置
     * 包含贝塞尔曲线
     */
    interface Animation {
        interface Card {
            companion object {
                /**
                 * 其他玩家发牌动画
                 */
                fun buildOtherSeatsDealCardFromDeckTransition(deckAnchor: View, seatHandCardsAnchor: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    // Other seats' deal: a cloned card goes from the deck to the seat's hand
                    // anchor over 1000 ms and is removed at the end. Alpha follows the two-part
                    // curve below. Movement follows a cubic curve with control points (0, 0) and
                    // (0.64, 1), which starts fast and eases into the seat.
                    return ViewTransitionAnimator.TransitionBuilder(deckAnchor, seatHandCardsAnchor)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(true)
                        .delegateViewClone(viewCloneDelegator)
                        .duration(OTHER_DEAL_CARD_FROM_DECK_DURATION)
                        .alphaInterpolator(object : Interpolator {

                            // Alpha is piecewise linear: it rises from 0 to 0.45 over the first 30
                            // % of input, then from 0.45 to 1 over the rest. Example: input 0.15
                            // gives 0.15 × 0.45 / 0.3 = 0.225, and input 0.65 gives 0.35 × 0.55 /
                            // 0.7 + 0.45 = 0.725.
                            private val _mark = 0.3
                            private val _alphaMaxValue = 0.45f

                            override fun getInterpolation(input: Float): Float {
                                return if (input < _mark) {
                                    input * _alphaMaxValue / _mark.toFloat()
                                } else {
                                    (input - _mark).toFloat() * (1f - _alphaMaxValue) / (1 - _mark).toFloat() + _alphaMaxValue
                                }
                            }
                        })
                        .layoutInterpolator(object : Interpolator {
                            // PathInterpolatorCompat.create(x1, y1, x2, y2) is a cubic Bezier from
                            // (0, 0) to (1, 1). Here it is created inside getInterpolation, so a
                            // new one is made on every call.
                            override fun getInterpolation(input: Float): Float {
                                val p1 = 0.00f
                                val p2 = 0.00f
                                val p3 = 0.64f
                                val p4 = 1.00f
                                val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                                return cardAttackInterpolator.getInterpolation(input)
                            }
                        })
                        .transitionType(1)
                }

                /**
                 * 自己发牌动画
                 */
                fun buildHandCardsDealCardFromDeckTransition(deckAnchor: View, handCardAnchor: View, transitionListener: ViewTransitionAnimator.TransitionListener?, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    // Own deal: the card moves from the deck to your own hand anchor in 500 ms,
                    // with no fade and the clone removed at the end. It uses the shared
                    // accelerate-decelerate curve, and the given listener is passed to the
                    // builder.
                    return ViewTransitionAnimator.TransitionBuilder(deckAnchor, handCardAnchor)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(false)
                        .delegateViewClone(viewCloneDelegator)
                        .transitionListener(transitionListener)
                        .duration(SELF_DEAL_CARD_FROM_DECK_DURATION)
                        .transitionType(1)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * 自己从手牌区的出牌动画
                 */
                fun buildHandCardsPlayCardToPlayCardAreaTransition(handCard: View, playCardArea: View, transitionListener: ViewTransitionAnimator.TransitionListener?): ViewTransitionAnimator.TransitionBuilder {
                    // Own play: the hand card view itself moves to the play area in 500 ms. No
                    // clone delegate is set, and transitionType is 0, where the clone-based
                    // builders pass 1.
                    return ViewTransitionAnimator.TransitionBuilder(handCard, playCardArea)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(false)
                        .transitionListener(transitionListener)
                        .duration(PLAY_CARD_TO_DECK_DURATION)
                        .transitionType(0)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * 自己诊断结果
                 */
                fun buildDiagnosticResultTransition(deckAnchor: View, handCardAnchor: View, transitionListener: ViewTransitionAnimator.TransitionListener?, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    // Same settings as the own deal; only the duration constant differs, and it
                    // also holds 500 ms.
                    return ViewTransitionAnimator.TransitionBuilder(deckAnchor, handCardAnchor)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(false)
                        .duration(DIAGNOSTIC_TOOTH_RESULT_DURATION)
                        .transitionListener(transitionListener)
                        .delegateViewClone(viewCloneDelegator)
                        .transitionType(1)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * 按牙前抽牌阶段自己从牌堆到手牌区的发牌动画
                 */
                fun buildPressTeethAddCardBeforeTransition(deckAnchor: View, handCardAnchor: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    // Same shape as the own deal but faster, at 200 ms, and with no listener
                    // attached.
                    return ViewTransitionAnimator.TransitionBuilder(deckAnchor, handCardAnchor)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(false)
                        .delegateViewClone(viewCloneDelegator)
                        .duration(PRESS_TOOTH_ADD_CARD_BEFORE_DURATION)
                        .transitionType(1)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * 按牙后抽牌阶段自己的动画
                 */
                fun buildPressTeethAddCardAfterTransition(cardView: View, playCardArea: View): ViewTransitionAnimator.TransitionBuilder {
                    // The card fades as it moves to the play area over 500 ms, with no clone
                    // delegate and no listener.
                    return ViewTransitionAnimator.TransitionBuilder(cardView, playCardArea)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(true)
                        .duration(PRESS_TOOTH_ADD_CARD_AFTER_DURATION)
                        .transitionType(0)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * 抽卡阶段其他玩家的动画
                 */
                fun buildOtherSeatsSnatchCardTransition(snatchedHandCardsView: View, beSnatchedHandCardsView: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {

                    // The transition starts at beSnatchedHandCardsView and ends at
                    // snatchedHandCardsView, lasting 850 ms with a fade. No layout interpolator is
                    // set, so the builder's default applies.
                    return ViewTransitionAnimator.TransitionBuilder(beSnatchedHandCardsView, snatchedHandCardsView)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(true)
                        .duration(SNATCH_CARD_DURATION)
                        .delegateViewClone(viewCloneDelegator)
                        .transitionType(1)
                }

                /**
                 * 交换卡阶段自己的卡从座椅的手牌区到牌堆
                 */
                fun buildSelfSeatSwapCardToDeckTransition(deckAnchor: View, handCardView: View): ViewTransitionAnimator.TransitionBuilder {
                    // Moves your own hand card to the deck in 600 ms with the card-attack curve
                    // (0.71, 0, 1, 0.25), which starts slowly and speeds up at the end.
                    // removeViewWhileFinished is false here, while the seat leg that follows
                    // passes true.
                    return ViewTransitionAnimator.TransitionBuilder(handCardView, deckAnchor)
                        .removeViewWhileFinished(false)
                        .alphaFadeoutEnabled(false)
                        .duration(SWAP_CARD_SEAT_TO_DECK_DURATION)
                        .transitionType(0)
                        .layoutInterpolator(object : Interpolator {
                            override fun getInterpolation(input: Float): Float {
                                val p1 = 0.71f
                                val p2 = 0.00f
                                val p3 = 1.00f
                                val p4 = 0.25f
                                val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                                return cardAttackInterpolator.getInterpolation(input)
                            }
                        })
                }

                /**
                 * 交换卡阶段自己的卡到座位
                 */
                fun buildSelfSeatSwapCardToSeatTransition(seatAnchor: View, handCardView: View): ViewTransitionAnimator.TransitionBuilder {
                    // Card to seat over 800 ms. The movement uses the card-attack curve, and the
                    // fade uses a separate alpha curve.
                    return ViewTransitionAnimator.TransitionBuilder(handCardView, seatAnchor)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(true)
                        .duration(SWAP_CARD_SEAT_TO_SEAT_DURATION)
                        .transitionType(0)
                        .layoutInterpolator(object : Interpolator {
                            override fun getInterpolation(input: Float): Float {
                                val p1 = 0.71f
                                val p2 = 0.00f
                                val p3 = 1.00f
                                val p4 = 0.25f
                                val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                                return cardAttackInterpolator.getInterpolation(input)
                            }
                        })
                        .alphaInterpolator(object : Interpolator {
                            // Alpha curve with control points (0, 0) and (0.9, 0.56): it rises
                            // slowly for most of the run and reaches 1 only at the end.
                            override fun getInterpolation(input: Float): Float {
                                val p1 = 0.0f
                                val p2 = 0.0f
                                val p3 = 0.90f
                                val p4 = 0.56f
                                val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                                return cardAttackInterpolator.getInterpolation(input)
                            }
                        })
                }

                /**
                 * 交换卡阶段其他玩家的卡到牌堆
                 */
                fun buildOtherSeatSwapCardToDeckTransition(deckAnchor: View, seatHandCardsAnchor: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    // Another seat's swap to the deck: the clone starts at the seat's hand anchor
                    // and ends at the deck in 600 ms, with no fade and the card-attack curve.
                    return ViewTransitionAnimator.TransitionBuilder(seatHandCardsAnchor, deckAnchor)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(false)
                        .duration(SWAP_CARD_SEAT_TO_DECK_DURATION)
                        .delegateViewClone(viewCloneDelegator)
                        .transitionType(1)
                        .layoutInterpolator(object : Interpolator {
                            override fun getInterpolation(input: Float): Float {
                                val p1 = 0.71f
                                val p2 = 0.00f
                                val p3 = 1.00f
                                val p4 = 0.25f
                                val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                                return cardAttackInterpolator.getInterpolation(input)
                            }
                        })
                }

                /**
                 * 交换卡阶段从牌堆给到其他玩家的座位
                 */
                fun buildOtherSeatSwapCardToSeatTransition(deckAnchor: View, seatHandCardsAnchor: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    // Return leg from the deck to the other seat in 800 ms, fading with the same
                    // slow-rising alpha curve as your own seat leg.
                    return ViewTransitionAnimator.TransitionBuilder(deckAnchor, seatHandCardsAnchor)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(true)
                        .duration(SWAP_CARD_SEAT_TO_SEAT_DURATION)
                        .delegateViewClone(viewCloneDelegator)
                        .transitionType(1)
                        .layoutInterpolator(object : Interpolator {
                            override fun getInterpolation(input: Float): Float {
                                val p1 = 0.71f
                                val p2 = 0.00f
                                val p3 = 1.00f
                                val p4 = 0.25f
                                val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                                return cardAttackInterpolator.getInterpolation(input)
                            }
                        })
                        .alphaInterpolator(object : Interpolator {
                            override fun getInterpolation(input: Float): Float {
                                val p1 = 0.0f
                                val p2 = 0.0f
                                val p3 = 0.90f
                                val p4 = 0.56f
                                val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                                return cardAttackInterpolator.getInterpolation(input)
                            }
                        })
                }

                /**
                 * 其他玩家座位的卡从座位到放牌区出牌的动画
                 */
                fun buildOtherSeatsSeatPlayCardToPlayCardAreaTransition(seatHandCardsAnchor: View, playCardArea: View, transitionListener: ViewTransitionAnimator.TransitionListener?, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    // Another seat plays a card: a clone flies from the seat to the play area in a
                    // fixed 500 ms. This is a literal, not PLAY_CARD_TO_DECK_DURATION, even though
                    // the value is the same.
                    return ViewTransitionAnimator.TransitionBuilder(seatHandCardsAnchor, playCardArea)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(false)
                        .delegateViewClone(viewCloneDelegator)
                        .transitionListener(transitionListener)
                        .duration(500)
                        .transitionType(1)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())

                }

                /**
                 * 按牙阶段出牌到放牌区的动画
                 */
                fun buildPressTeethPlayCardTransition(cardView: View, playCardArea: View, transitionListener: ViewTransitionAnimator.TransitionListener?, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    // Like the other-seat play, but the card fades on the way: 500 ms, cloned,
                    // with the accelerate-decelerate curve.
                    return ViewTransitionAnimator.TransitionBuilder(cardView, playCardArea)
                        .transitionListener(transitionListener)
                        .removeViewWhileFinished(true)
                        .delegateViewClone(viewCloneDelegator)
                        .alphaFadeoutEnabled(true)
                        .duration(500)
                        .transitionType(1)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * 抽卡时持有者手牌到锚点的动画
                 */
                fun buildSnatchHolderHandCardToAnchorTransition(startView: View, endAnchorView: View, transitionListener: ViewTransitionAnimator.TransitionListener?): ViewTransitionAnimator.TransitionBuilder {
                    // Of the three snatch-holder builders, this is the only one that neither
                    // removes nor fades its view at the end. It takes 500 ms with transitionType
                    // 0.
                    return ViewTransitionAnimator.TransitionBuilder(startView, endAnchorView)
                        .transitionListener(transitionListener)
                        .removeViewWhileFinished(false)
                        .alphaFadeoutEnabled(false)
                        .duration(500)
                        .transitionType(0)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * 抽卡时持有者手牌到座位的动画
                 */
                fun buildSnatchHolderHandCardToSeatTransition(startView: View, endAnchorView: View, transitionListener: ViewTransitionAnimator.TransitionListener?): ViewTransitionAnimator.TransitionBuilder {
                    // Removes and fades the view at the end; 500 ms, transitionType 0.
                    return ViewTransitionAnimator.TransitionBuilder(startView, endAnchorView)
                        .transitionListener(transitionListener)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(true)
                        .duration(500)
                        .transitionType(0)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * 抽卡时从锚点到持有者手牌的动画
                 */
                fun buildSnatchHolderAnchorToHandCardTransition(cardView: View, playCardArea: View, transitionListener: ViewTransitionAnimator.TransitionListener?): ViewTransitionAnimator.TransitionBuilder {
                    // The first argument is the start view and the second the end view. The
                    // settings match the holder-to-seat leg.
                    return ViewTransitionAnimator.TransitionBuilder(cardView, playCardArea)
                        .transitionListener(transitionListener)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(true)
                        .duration(500)
                        .transitionType(0)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * 观察者视图中，座位卡到其他座位卡的动画
                 */
                fun buildWatcherSeatCardToOtherSeatTransition(seatCardAnchor: View, toSeatCardAnchor: View, transitionListener: ViewTransitionAnimator.TransitionListener?, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?, duration: Long): ViewTransitionAnimator.TransitionBuilder {
                    // Seat-to-seat move with a duration chosen by the caller. The
                    // CARD_PLAY_WATCHER constants below hold 1000 ms and 1200 ms. It uses the
                    // card-attack movement and the slow-rising alpha curve.
                    return ViewTransitionAnimator.TransitionBuilder(seatCardAnchor, toSeatCardAnchor)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(true)
                        .delegateViewClone(viewCloneDelegator)
                        .transitionListener(transitionListener)
                        .duration(duration)
                        .transitionType(1)
                        .layoutInterpolator(object : Interpolator {
                            override fun getInterpolation(input: Float): Float {
                                val p1 = 0.71f
                                val p2 = 0.00f
                                val p3 = 1.00f
                                val p4 = 0.25f
                                val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                                return cardAttackInterpolator.getInterpolation(input)
                            }
                        })
                        .alphaInterpolator(object : Interpolator {
                            override fun getInterpolation(input: Float): Float {
                                val p1 = 0.0f
                                val p2 = 0.0f
                                val p3 = 0.90f
                                val p4 = 0.56f
                                val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                                return cardAttackInterpolator.getInterpolation(input)
                            }
                        })
                }

                /**
                 * Durations in milliseconds. Some builders above use these constants, and others
                 * pass a literal 500.
                 */
                const val SELF_DEAL_CARD_FROM_DECK_DURATION = 500L

                /**
                 * 其他玩家座位从牌堆拿到牌到手上的动画
                 */
                const val OTHER_DEAL_CARD_FROM_DECK_DURATION = 1_000L

                /**
                 * 自己看到自己的诊断结果
                 */
                const val DIAGNOSTIC_TOOTH_RESULT_DURATION = 500L

                /**
                 * 其他人看到诊断结果
                 */
                const val OTHER_SEE_DIAGNOSTIC_RESULT = 2_000L

                /**
                 * 从手上出牌到牌区
                 */
                const val PLAY_CARD_TO_DECK_DURATION = 500L

                // 按牙抽卡时间
                const val PRESS_TOOTH_ADD_CARD_BEFORE_DURATION = 200L
                /**
                 * Timing for the press-tooth draw: 200 ms from the deck, 500 ms to the play area,
                 * and an 800 ms hold, which add up to 1500 ms when run one after another.
                 */
                const val PRESS_TOOTH_ADD_CARD_AFTER_DURATION = 500L
                const val PRESS_TOOTH_ADD_CARD_KEEP_DURATION = 800L

                const val CARD_TRANSLATION_X_DURATION = 200L
                /**
                 * 牌堆抽卡动画执行时间
                 */
                const val SNATCH_CARD_DURATION = 850L

                const val CARD_COVERING_DURATION = 350L

                /**
                 * 交换卡从座位到牌堆动画执行时间
                 */
                const val SWAP_CARD_SEAT_TO_DECK_DURATION = 600L

                /**
                 * 交换卡从座位到座位动画执行时间
                 */
                const val SWAP_CARD_SEAT_TO_SEAT_DURATION = 800L

                /**
                 * 旁观视图抽卡动画时间
                 */
                const val CARD_PLAY_WATCHER_SNATCH_DURATION = 1_000L

                /**
                 * 旁观视图交换动画时间
                 */
                const val CARD_PLAY_WATCHER_SWAP_DURATION = 1_200L
            }
        }

        interface Others {

            companion object {

                /**
                 * 危险气泡动画
                 */
                fun buildSelfDangerAnimation(mark: View?, triangle: View?, triangleBg: View?): Animator {
                    // Entrance of 500 ms on the emphasized curve; animatedFraction is the
                    // interpolated value, so every step follows that curve. In the first half the
                    // mark shrinks from 4× to 1× and the triangle fades in. For example, fraction
                    // 0.25 gives f = 0.5, scale 4 − 1.5 = 2.5 and triangle alpha 0.5. In the
                    // second half both stay at scale 1 and alpha 1.
                    val firstAnimation = ValueAnimator.ofFloat(0f, 1f)
                    firstAnimation.duration = 500
                    firstAnimation.interpolator = generateEmphasizedInterpolator()
                    firstAnimation.addUpdateListener {
                        val fraction = it.animatedFraction
                        if (fraction < 0.5f) {
                            val f = fraction / 0.5f
                            mark?.let {
                                it.scaleX = 4 - 3 * f
                                it.scaleY = 4 - 3 * f
                            }
                            triangle?.let {
                                it.alpha = f
                            }
                        } else {
                            mark?.let {
                                it.scaleX = 1f
                                it.scaleY = 1f
                            }
                            triangle?.let {
                                it.alpha = 1f
                            }
                        }
                        // The background alpha climbs for the whole entrance, reaching 0.5 at
                        // fraction 1. The pulse also starts at 0.5 (at f = 0, 1 × 0.4 + 0.1), so
                        // there is no jump between the two.
                        triangleBg?.let {
                            it.alpha = fraction * 0.5f
                        }
                    }

                    // Pulse of 1000 ms that repeats forever. The mark's alpha goes from 1 to 0 in
                    // the first half and back to 1 in the second; f = 0.25 and f = 0.75 both give
                    // 0.5. The background maps that to the range 0.1 to 0.5. Because of the
                    // infinite repeat, the returned set never ends by itself, and the caller must
                    // cancel it.
                    val secondAnimation = ValueAnimator.ofFloat(0f, 1f)
                    secondAnimation.duration = 1_000
                    secondAnimation.repeatCount = ValueAnimator.INFINITE
                    secondAnimation.repeatMode = ValueAnimator.RESTART
                    secondAnimation.addUpdateListener {
                        val f = it.animatedFraction
                        val alpha: Float
                        if (f < 0.5f) {
                            alpha = 1 - f / 0.5f
                        } else {
                            alpha = (f - 0.5f) * 2f
                        }
                        mark?.let {
                            it.alpha = alpha
                        }
                        triangleBg?.let {
                            it.alpha = alpha * 0.4f + 0.1f
                        }

                    }

                    val set = AnimatorSet()
                    // playSequentially starts the pulse only after the entrance ends, so the mark
                    // is at full size before it blinks.
                    set.playSequentially(firstAnimation, secondAnimation)

                    return set
                }


                /**
                 * Version for other seats: the mark shrinks from 3× to 1× while fading in over the
                 * full 500 ms entrance; f = 0.5 gives scale 2 and alpha 0.5. It then pulses like
                 * the self version but with no background view, and it never ends on its own
                 * either.
                 */
                fun buildOtherDangerAnimation(mark: View?, triangle: View?): Animator {
                    val firstAnimation = ValueAnimator.ofFloat(0f, 1f)
                    firstAnimation.duration = 500
                    firstAnimation.interpolator = generateEmphasizedInterpolator()
                    firstAnimation.addUpdateListener {
                        val f = it.animatedFraction
                        mark?.let {
                             val scale = 3 - 2 * f
                            it.scaleX = scale
                            it.scaleY = scale
                            it.alpha = f
                        }
                        triangle?.let {
                            it.alpha = f
                        }
                    }

                    val secondAnimation = ValueAnimator.ofFloat(0f, 1f)
                    secondAnimation.duration = 1_000
                    secondAnimation.repeatCount = ValueAnimator.INFINITE
                    secondAnimation.repeatMode = ValueAnimator.RESTART
                    secondAnimation.addUpdateListener {
                        val f = it.animatedFraction
                        val alpha: Float
                        if (f < 0.5f) {
                            alpha = 1 - f / 0.5f
                        } else {
                            alpha = (f - 0.5f) * 2f
                        }
                        mark?.let {
                            it.alpha = alpha
                        }
                    }

                    val set = AnimatorSet()
                    set.playSequentially(firstAnimation, secondAnimation)
                    return set
                }
            }
        }



        /**
         * Interpolators are created lazily and then reused from these fields. Repeated calls
         * return the same instance until a field is cleared.
         */
        companion object {
            private var _cardAttackInterpolator: Interpolator? = null
            private var _accelerateDecelerateInterpolator: Interpolator? = null
            private var _decelerateInterpolator: Interpolator? = null
            private var _linearInterpolator: Interpolator? = null
            private var _accelerateInterpolator: Interpolator? = null
            private var _emphasizedInterpolator: Interpolator? = null

            /**
             * 结束后释放缓存
             */
            internal fun releaseCaches() {
                // Clears the accelerate-decelerate, decelerate, linear and card-attack instances,
                // so the next call to each of their getters builds a new one.
                _accelerateDecelerateInterpolator = null
                _decelerateInterpolator = null
                _linearInterpolator = null
                _cardAttackInterpolator = null
            }


            /**
             * 强调减速曲线
             */
            @JvmStatic
            fun generateEmphasizedInterpolator(): Interpolator {
                // Control points (0.2, 0) and (0, 1) give a sharp start that levels off well
                // before the end. Both danger entrances use this curve.
                return _emphasizedInterpolator ?: let {
                    val p1 = 0.2f
                    val p2 = 0.0f
                    val p3 = 0.0f
                    val p4 = 1.0f
                    val emphasizedInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                    _emphasizedInterpolator = emphasizedInterpolator
                    emphasizedInterpolator
                }
            }

            /**
             * 匀速曲线
             */
            @JvmStatic
            fun generateLinearInterpolator(): Interpolator {
                // Wraps the platform LinearInterpolator, whose output equals its input.
                return _linearInterpolator ?: let {
                    val linearInterpolator = LinearInterpolator()
                    _linearInterpolator = linearInterpolator
                    linearInterpolator
                }
            }

            /**
             * 先加速后减速曲线
             * 用于飞牌前的动画、出牌动画
             */
            @JvmStatic
            fun generateAccelerateDecelerateInterpolator(): Interpolator {
                // The points (0.65, 0) and (0.35, 1) are symmetric about the centre. The curve is
                // therefore slow at both ends, fastest at input 0.5, and passes through 0.5 there.
                return _accelerateDecelerateInterpolator ?: let {
                    val p1 = 0.65f
                    val p2 = 0.00f
                    val p3 = 0.35f
                    val p4 = 1.00f
                    val pathInterpolatorCompat = PathInterpolatorCompat.create(p1, p2, p3, p4)
                    _accelerateDecelerateInterpolator = pathInterpolatorCompat
                    pathInterpolatorCompat
                }
            }

            /**
             * 加速曲线
             */
            @JvmStatic
            fun generateAccelerateInterpolator(): Interpolator {
                // Points (0.3, 0) and (1, 1) give a slow start that keeps speeding up until the
                // end.
                return _accelerateInterpolator ?: let {
                    val p1 = 0.3f
                    val p2 = 0.0f
                    val p3 = 1.0f
                    val p4 = 1.0f
                    val pathInterpolatorCompat = PathInterpolatorCompat.create(p1, p2, p3, p4)
                    _accelerateInterpolator = pathInterpolatorCompat
                    pathInterpolatorCompat
                }
            }

            /**
             * 减速曲线
             */
            @JvmStatic
            fun generateDecelerateInterpolator(): Interpolator {
                // Points (0, 0) and (0, 1) give the fastest start of these curves, flattening
                // toward the end.
                return _decelerateInterpolator ?: let {
                    val p1 = 0.00f
                    val p2 = 0.00f
                    val p3 = 0.00f
                    val p4 = 1.00f
                    val pathInterpolatorCompat = PathInterpolatorCompat.create(p1, p2, p3, p4)
                    _decelerateInterpolator = pathInterpolatorCompat
                    pathInterpolatorCompat
                }
            }

            /**
             * 卡牌攻击动效插值器
             */
            @JvmStatic
            fun generateCardAttackInterpolator(): Interpolator {
                // Points (0.71, 0) and (1, 0.25) keep the output near zero for most of the input,
                // then climb steeply at the end. The swap and watcher builders repeat these points
                // inline.
                return _cardAttackInterpolator ?: let {
                    val p1 = 0.71f
                    val p2 = 0.00f
                    val p3 = 1.00f
                    val p4 = 0.25f
                    val cardAttackInterpolator = PathInterpolatorCompat.create(p1, p2, p3, p4)
                    _cardAttackInterpolator = cardAttackInterpolator
                    cardAttackInterpolator
                }
            }

            /**
             * 6000 ms, the same value as Time.TIME_COUNTDOWN_AUDIO_HINT_RANGE. The two are
             * separate constants, so changing one does not change the other.
             */
            const val BELL_LIMIT = 6_000L
        }

    }
}
