/*
 * Holds the shared constants and helpers for the singer duel game. It defines annotation-checked
 * int and string codes for teams, game and settlement phases, card types and results, plus timing,
 * layout and resource-name constants. Resource helpers build file URIs under
 * SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES (images/default, images/<language>, lottie,
 * video, audio) and load them through ImageLoader or Lottie, applying the result to the given view
 * in a callback. Animation factories share lazily created interpolators and return animators or
 * TransitionBuilder objects that the caller must start, and must cancel when they repeat forever.
 * Image options, interpolators and audio paths live in companion statics; the top-level
 * releaseCaches clears them and the next access rebuilds them.
 */
package com.pelnoren.chunk.game.singerduel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.NinePatchDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.annotation.IntDef
import androidx.annotation.StringDef
import androidx.core.view.animation.PathInterpolatorCompat

import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.party.R

import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random

/**
 * Acts only as a namespace: every member is a nested type or a companion member, so nothing ever
 * implements this interface.
 */
interface SingerDuelConfig {
    companion object {
        /**
         * Clears every lazily built static in the game config: the Animation interpolators first,
         * then Resources, which clears the audio path array before its two image option objects.
         * Nothing here stops a later call from rebuilding them, so calling this while animations
         * or image loads are still being set up leads to fresh instances, not failures.
         */
        @JvmStatic
        fun releaseCaches() {
            // release caches in order
            SingerDuelConfig.Animation.releaseCaches()
            SingerDuelConfig.Resources.releaseCaches()
        }

        /**
         * Compile-time false flag exposed to Java as a static getter; any code that branches on it
         * is dead in this build.
         */
        @JvmStatic
        val DEBUG = false
    }

    @IntDef(
        Team.NONE,
        Team.RED,
        Team.BLUE)
    annotation class Team {
        companion object {
            const val NONE = 0 // 无队伍
            const val RED = 1 // 状态：红队
            const val BLUE = 2 // 状态：蓝队
        }
    }

    /**
     * String team codes. They are separate from the int Team codes and are not converted by
     * anything in this file, so a caller that holds an int team has to map it to "red" or "blue"
     * itself.
     */
    @StringDef(
        TeamString.GUESS_SONG_TEAM_RED,
        TeamString.GUESS_SONG_TEAM_BLUE
    )
    annotation class TeamString {
        companion object {
            const val GUESS_SONG_TEAM_RED = "red"
            const val GUESS_SONG_TEAM_BLUE = "blue"
        }
    }

    /**
     * Game phase codes. The numbers are not in declaration order: NOT_INITIALED is -2,
     * TURN_STARTING is -1, and WAITING through FINISHING run 0 to 7. Lint only checks that a value
     * is one of the listed ones, so any code that compares phases by size (for example phase >=
     * PLAYING) depends on these exact numbers.
     */
    @IntDef(
        GameProcess.TURN_STARTING,
        GameProcess.WAITING,
        GameProcess.STARTING,
        GameProcess.DEALING,
        GameProcess.SHUFFLING,
        GameProcess.PLAYING,
        GameProcess.DISCARDING,
        GameProcess.DYING,
        GameProcess.FINISHING,
        GameProcess.NOT_INITIALED)
    /**
     * Every phase value is distinct. The two negative values sit outside the 0–7 sequence, so a
     * range check over the normal flow (0..7) leaves out both the uninitialized and the turn-start
     * states.
     */
    annotation class GameProcess {
        companion object {
            /** 游戏阶段：游戏未初始化 */
            const val NOT_INITIALED = -2
            /** 游戏阶段：游戏准备阶段 */
            const val WAITING = 0
            /** 游戏阶段：游戏开局阶段 */
            const val STARTING = 1
            /** 游戏阶段：游戏发牌阶段 */
            const val DEALING = 2
            /** 游戏阶段：洗牌阶段 */
            const val SHUFFLING = 3
            /** 游戏阶段：出牌阶段 */
            const val PLAYING = 4
            /** 游戏阶段：弃牌阶段 */
            const val DISCARDING = 5
            /** 游戏阶段：濒死阶段 */
            const val DYING = 6
            /** 游戏阶段：游戏结束阶段 */
            const val FINISHING = 7
            /** 游戏阶段：轮次开始阶段 */
            const val TURN_STARTING = -1
        }
    }

    /**
     * Per-turn settlement phases, from -1 (not set up) through 5. They form their own sequence,
     * separate from GameProcess, and the two number ranges overlap, so the annotation is what
     * keeps one from being passed where the other is expected.
     */
    @IntDef(
        CardSettlementProcess.NOT_INITIALED,
        CardSettlementProcess.WAITING_PLAY,
        CardSettlementProcess.PLAYING_CARD,
        CardSettlementProcess.SELECTING_SONG,
        CardSettlementProcess.RESPONDING_EXAMINE_CARD,
        CardSettlementProcess.SINGING,
        CardSettlementProcess.SNATCH_CARD
    )
    annotation class CardSettlementProcess {
        companion object {
            /** 单局阶段：未初始化 */
            const val NOT_INITIALED = -1
            /** 单局阶段：等待出牌 */
            const val WAITING_PLAY = 0
            /** 单局阶段：出牌动画 */
            const val PLAYING_CARD = 1
            /** 单局阶段：选择片段 */
            const val SELECTING_SONG = 2
            /** 单局阶段：响应考察卡 */
            const val RESPONDING_EXAMINE_CARD = 3
            /** 单局阶段：演唱中 */
            const val SINGING = 4
            /** 单局阶段：抢牌动画 */
            const val SNATCH_CARD = 5
        }
    }

    /**
     * Shuffle action results. NONE is 0 and UNAVAILABLE is -1, so a zero-initialized field means
     * "no action" and not "unavailable"; DONE, ABANDON and TIMEOUT take 1 to 3.
     */
    @IntDef(
        ShuffleStatus.UNAVAILABLE,
        ShuffleStatus.DONE,
        ShuffleStatus.ABANDON,
        ShuffleStatus.TIMEOUT,
        ShuffleStatus.NONE
    )
    annotation class ShuffleStatus {
        companion object {
            /** 洗牌相关动作：不可用 */
            const val UNAVAILABLE = -1
            /** 洗牌相关动作：洗牌已完成 */
            const val DONE = 1
            /** 洗牌相关动作：主动放弃 */
            const val ABANDON = 2
            /** 洗牌相关动作：洗牌超时 */
            const val TIMEOUT = 3
            /** 洗牌相关动作：无 */
            const val NONE = 0
        }
    }

    /**
     * Per-seat state while an examine card is resolved. The values start at 1, so 0 is not a
     * member and a field left at its default fails the lint check.
     */
    @IntDef(
        ExamineCardSeatStatus.DONE,
        ExamineCardSeatStatus.SKIPPED,
        ExamineCardSeatStatus.DURING,
        ExamineCardSeatStatus.WAITING)
    annotation class ExamineCardSeatStatus {
        companion object {
            /** 考察卡座位状态：执行完成 */
            const val DONE = 1
            /** 考察卡座位状态：跳过 */
            const val SKIPPED = 2
            /** 考察卡座位状态：执行中 */
            const val DURING = 3
            /** 考察卡座位状态：等待中 */
            const val WAITING = 4
        }
    }

    /**
     * Card type codes are distinct multiples of 100000, from 100000 to 700000, and the order
     * matches the declaration order. Any arithmetic on them elsewhere relies on that spacing, so
     * new types need values that keep it.
     */
    @IntDef(
        CardType.SING,
        CardType.SNATCH,
        CardType.PAN,
        CardType.ENERGY,
        CardType.EXAMINE,
        CardType.LIMIT,
        CardType.PK)
    annotation class CardType {
        companion object {
            /** 卡牌类型：演唱 */
            const val SING = 100000
            /** 卡牌类型：抢歌权 */
            const val SNATCH = 200000
            /** 卡牌类型：平底锅 */
            const val PAN = 300000
            /** 卡牌类型：能量卡 */
            const val ENERGY = 400000
            /** 卡牌类型：考察牌 */
            const val EXAMINE = 500000
            /** 卡牌类型：极限pk */
            const val LIMIT = 600000
            /** 卡牌类型：pk */
            const val PK = 700000
        }
    }

    /**
     * Reasons sent with a song selection update. UNKNOWN is 0, so a default int falls into it; the
     * real reasons take 1 to 5.
     */
    @IntDef(
        SelectSongReason.REASON_PLAY_CARD,
        SelectSongReason.REASON_SELECTED_SONG,
        SelectSongReason.REASON_SING_FINISHED,
        SelectSongReason.REASON_RESPONSE_EXAMINE_CARD,
        SelectSongReason.REASON_AUTO_SELECT_SONG,
        SelectSongReason.UNKNOWN)
    annotation class SelectSongReason {
        companion object {
            /** 选歌原因：出牌 */
            const val REASON_PLAY_CARD = 1
            /** 选歌原因：已选择片段 */
            const val REASON_SELECTED_SONG = 2
            /** 选歌原因：演唱已结束 */
            const val REASON_SING_FINISHED = 3
            /** 响应考察卡 */
            const val REASON_RESPONSE_EXAMINE_CARD = 4
            /** 自动选歌 */
            const val REASON_AUTO_SELECT_SONG = 5
            /** 未知 */
            const val UNKNOWN = 0
        }
    }

    /**
     * Settlement reasons are string codes, and the text of each constant differs from its name,
     * for example REASON_PLAYED_ENERGY_CARD holds "playedHpCard". Matching against incoming data
     * has to use these exact strings, not the constant names.
     */
    @StringDef(
        CardSettlementReason.REASON_SING_FINISHED,
        CardSettlementReason.REASON_UNKNOWN,
        CardSettlementReason.REASON_PLAYED_ENERGY_CARD,
        CardSettlementReason.REASON_SELECT_SNIPPET_TIMEOUT,
        CardSettlementReason.REASON_SKIP_PLAY_CARD,
        CardSettlementReason.REASON_PLAYER_OUTRD)
    annotation class CardSettlementReason {
        companion object {
            /** 本轮结算原因：演唱已结束 */
            const val REASON_SING_FINISHED = "singFinished"
            /** 本轮结算原因：未知 */
            const val REASON_UNKNOWN = ""
            /** 本轮结算原因：打出能量卡 */
            const val REASON_PLAYED_ENERGY_CARD = "playedHpCard"
            /** 本轮结算原因：选择片段超时 */
            const val REASON_SELECT_SNIPPET_TIMEOUT = "selectSnippetTimeout"
            /** 本轮结算原因：跳过出牌 */
            const val REASON_SKIP_PLAY_CARD = "skipPlayCard"
            /** 本轮结算原因：游戏玩家已出局 */
            const val REASON_PLAYER_OUTRD = "playerOuted"
        }
    }

    /**
     * Examine-card response states. The numbers do not follow the declaration order:
     * WAITING_RESPONSE is 1, DONE_RESPONSE 2 and NOT_RESPONSE 3, with UNKNOWN at 0.
     */
    @IntDef(
        ExamineCardReason.DONE_RESPONSE,
        ExamineCardReason.NOT_RESPONSE,
        ExamineCardReason.WAITING_RESPONSE,
        ExamineCardReason.UNKNOWN)
    annotation class ExamineCardReason {
        companion object {
            /** 响应考察卡结果：已响应考察卡 */
            const val DONE_RESPONSE = 2
            /** 响应考察卡结果：未响应考察卡 */
            const val NOT_RESPONSE = 3
            /** 响应考察卡结果：等待响应 */
            const val WAITING_RESPONSE = 1
            /** 响应考察卡结果：未知 */
            const val UNKNOWN = 0
        }
    }

    /**
     * Invite results for matching. Default is 0, and the annotation list ends with a trailing
     * comma, which Kotlin accepts in annotation arguments.
     */
    @IntDef(
        InviteStatus.Default,
        InviteStatus.accept,
        InviteStatus.refuse,
        InviteStatus.expire,
    )
    annotation class InviteStatus {
        companion object {
            /** 邀请匹配：未知 */
            const val Default = 0
            /** 邀请匹配：接受 */
            const val accept = 1
            /** 邀请匹配：拒绝 */
            const val refuse = 2
            /** 邀请匹配：过期 */
            const val expire = 3
        }
    }
    /**
     * Singing result codes. perfect is 5 even though the annotation lists it between low_pass and
     * fail; the list order means nothing, and only the numbers matter when comparing or storing
     * results.
     */
    @IntDef(
        SingResult.Default,
        SingResult.success,
        SingResult.low_pass,
        SingResult.perfect,
        SingResult.fail,
        SingResult.score_fail
    )
    annotation class SingResult {
        companion object {
            /** 演唱结果：未知 */
            const val Default = 0
            /** 演唱结果：成功 */
            const val success = 1
            /** 演唱结果：低分 */
            const val low_pass = 2
            /** 演唱结果：失败 */
            const val fail = 3
            /** 演唱结果：分数失败 */
            const val score_fail = 4
            /** 演唱结果：完美 */
            const val perfect = 5
        }
    }

    /**
     * Sentinels meaning "no value" for ids kept by the game flow. NO_PIPELINE_ID and NO_TURN are 0
     * and NO_SEAT_INDEX is -1, so a seat index check must compare with -1 and not with 0, since
     * seat 0 is a valid index. NO_PLAY_ID is a String sentinel and must be compared with equals,
     * not by identity.
     */
    interface Game {
        companion object {
            /** 用于表示没有 pipeline Id */
            const val NO_PIPELINE_ID = 0

            /** 用于表示没有选择座位 */
            const val NO_SEAT_INDEX = -1

            /** 用于表示没有记录 turn id */
            const val NO_TURN = 0

            /** 用于表示没有记录演唱 playId */
            const val NO_PLAY_ID = "none"

            /** 短震动时长：200ms */
            const val SHORT_VIBRATE_200_MILLS: Long = 200
            /**
             * Plain int constant with value 1; nothing in this file reads it.
             */
            const val PK_CARD_SING_FINISHED = 1
        }
    }

    /**
     * Timing constants in milliseconds, plus the clock that game timers use. NO_TIME is the Long
     * sentinel and NO_TIME_INT the Int one; both are -1, so a recorded time has to be checked
     * against -1 before it is subtracted from the current time.
     */
    interface Time {
        companion object {
            /** 用于表示没有记录时间 */
            const val NO_TIME = -1L

            /** 用于表示没有记录时间 */
            const val NO_TIME_INT = -1

            /** 获取当前时间（毫秒） */
            @JvmStatic
            fun provideCurrentTimeMillis(): Long {
                // Every countdown built on these intervals should read time from here so all
                // timers share one clock source. For example, with
                // PROGRESS_TIME_COUNTDOWN_INTERVAL at 40 ms a progress bar ticks 25 times per
                // second, while the 300 ms text timer ticks about 3.3 times per second.
                return TimeFormat.getServerTimeMillisByLocalWithoutNTP()
            }

            /** 进度定时器刷新频率 */
            const val PROGRESS_TIME_COUNTDOWN_INTERVAL: Long = 40

            /** 文字定时器刷新频率 */
            const val TEXT_TIME_COUNTDOWN_INTERVAL: Long = 300

            /** 短震动时长：500ms */
            const val SHORT_VIBRATE_DURATION: Long = 500

            /** 准备页麦位提示展示时间：10s */
            const val PREPARE_STAGE_MIC_TIPS_SHOW_DURATION: Long = 10_000

            /** 准备页麦位提示等待时间：10s */
            const val PREPARE_STAGE_MIC_TIPS_WAIT_DURATION: Long = 10_000

            /** 对战页麦位提示展示时间：10s */
            const val GAMING_STAGE_MIC_TIPS_SHOW_DURATION: Long = 10_000

            /** 出牌按钮提示剩余时间：5s */
            const val PLAY_CARD_BTN_HINT_REMAIN_PROGRESS: Long = 5_000

            /** 游戏结束时间：1s */
            const val GAME_PROCESS_FINISHING_WAITING_TIME: Long = 1_000

            /** 停止演唱提示剩余时间：5s */
            const val STOP_SING_HINT_REMAIN_PROGRESS: Long = 5_000

            /** 邀请好友对战的附加时间：1min */
            const val SINGER_DUEL_INVITE_ADDITIONAL_TIME = 60_000L

            /** 新手第一次出牌时展示的卡牌提示 */
            const val BEGINNER_FIRST_PLAYING_CARD_TIPS_SHOW_DURATION: Long = 5_000
        }
    }

    /**
     * Image, Lottie, video and audio resources that are read from the SD-card resource folder
     * instead of being bundled. minStorageSize is 100 * 1024 * 1024 = 104,857,600 bytes; the L
     * suffix makes the product a Long.
     */
    interface Resources {
        companion object {
            /** 资源所需最小存储空间 */
            const val minStorageSize = 100 * 1024 * 1024L

            /**
             * Backing field for the lazily built "no disk cache" options; releaseCaches sets it
             * back to null so the next read builds a new instance.
             */
            private var _notCacheOnDiskOptions: DisplayImageOptions? = null
            fun getNotCacheOnDiskOptions(): DisplayImageOptions = notCacheOnDiskOptions
            @get:JvmName("getNotCacheOnDiskOptionsProperty")
            val notCacheOnDiskOptions: DisplayImageOptions
                get() {
                    // Builds the options on first read: no disk caching, and
                    // setDuplicateLoadUriToDisplay(false). Memory caching is left at the builder
                    // default. There is no locking, so this getter is meant to be read from one
                    // thread.
                    if (_notCacheOnDiskOptions == null) {
                        _notCacheOnDiskOptions = LoadImageUtils.getBuilder()
                            .cacheOnDisk(false)
                            .setDuplicateLoadUriToDisplay(false)
                            .build()
                    }
                    // The non-null assertion holds because the branch above assigns the field
                    // whenever it was null.
                    return _notCacheOnDiskOptions!!
                }

            /**
             * Second lazily built option set, identical to the one above except that it also turns
             * off memory caching, for images that should not be kept after display.
             */
            private var _notCacheOnDiskAndMemoryOptions: DisplayImageOptions? = null
            val notCacheOnDiskAndMemoryOptions: DisplayImageOptions
                get() {
                    if (_notCacheOnDiskAndMemoryOptions == null) {
                        _notCacheOnDiskAndMemoryOptions = LoadImageUtils.getBuilder()
                            .cacheOnDisk(false)
                            .setDuplicateLoadUriToDisplay(false)
                            .cacheInMemory(false)
                            .build()
                    }
                    return _notCacheOnDiskAndMemoryOptions!!
                }

            /**
             * Releases the audio path array first, then both option objects. Requests already
             * handed to ImageLoader keep the options object they were given; only later loads see
             * a newly built one.
             */
            fun releaseCaches() {
                // release caches in order
                SingerDuelConfig.Resources.Audio.releaseCaches()

                // Nulling is enough: the getters above rebuild these on the next read.
                _notCacheOnDiskOptions = null
                _notCacheOnDiskAndMemoryOptions = null
            }

            // ------------------------------------------------------------------------------------------------------------------------------
            // image

            /** 需要 loading 的图片资源展示 */
            @JvmStatic
            fun displayImageResource(resourceName: String?, iv: ImageView?, hasLanguage: Boolean) {
                // Does nothing when either argument is null, so callers can pass views that may
                // not be inflated yet without checking first.
                if (resourceName == null || iv == null) return
                // hasLanguage picks the images/<current language>/ folder; otherwise
                // images/default/ is used. A file that exists only in one folder fails to load if
                // the wrong flag is passed.
                val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                          else             generateImageResourceUri(resourceName)
                // Binds the load directly to the ImageView through ImageLoader, with the shared
                // no-disk-cache options.
                ImageLoader.ins().displayImage(uri, iv, notCacheOnDiskOptions)
            }

            /** 需要 loading 的背景图片资源展示 */
            @JvmStatic
            fun displayViewBackground(resourceName: String?, v: View?, hasLanguage: Boolean) {
                // Same null guard as displayImageResource; the background is not cleared when the
                // load is skipped.
                if (resourceName == null || v == null) return
                val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                          else             generateImageResourceUri(resourceName)
                // Loads into an aware object that is not tied to a view (buildNoneViewImageAware),
                // then sets the bitmap as the background in the callback. The loader never sees v,
                // and the background is set from the listener instead of by the loader.
                ImageLoader.ins().displayImage(
                    uri,
                    ImageLoader.ins().buildNoneViewImageAware(),
                    notCacheOnDiskOptions,
                    object : SimpleImageLoadingListener() {
                        // A null bitmap leaves the view's existing background unchanged instead of
                        // clearing it.
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            if (loadedImage == null) return
                            // Wraps the bitmap with the view's Resources so the drawable uses that
                            // view's display density.
                            v.background = BitmapDrawable(v.resources, loadedImage)
                        }
                    })
            }

            /** 需要 loading 的背景图片资源展示，图片将会进行水平镜像 */
            @JvmStatic
            fun displayViewBackgroundMirrorX(resourceName: String?, v: View?, hasLanguage: Boolean) {
                // Same as displayViewBackground but flips the loaded bitmap horizontally before
                // setting it.
                if (resourceName == null || v == null) return
                val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                            else             generateImageResourceUri(resourceName)
                ImageLoader.ins().displayImage(
                    uri,
                    ImageLoader.ins().buildNoneViewImageAware(),
                    notCacheOnDiskOptions,
                    object : SimpleImageLoadingListener() {
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            if (loadedImage == null) return
                            // preScale(-1, 1) mirrors the x axis. When createBitmap applies the
                            // matrix, it moves the result back into positive coordinates, so the
                            // copy has the same width and height as the source.
                            val matrix = Matrix().apply { preScale(-1f, 1f) }
                            // Creates a second bitmap, so the mirrored copy and the loaded bitmap
                            // both exist in memory at once. Passing false for filter means no
                            // bilinear filtering, which a pure flip does not need.
                            val mirrored = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.width, loadedImage.height, matrix, false)
                            v.background = BitmapDrawable(v.resources, mirrored)
                        }
                    })
            }

            /** 需要 loading 的图片资源展示 */
            @JvmStatic
            fun displayImage(resourceName: String?, hasLanguage: Boolean, listener: SingerDuelConfig.Resources.OnImageListener?) {
                // Only a null name returns early; the listener may be null, and the image still
                // loads but no one is told.
                if (resourceName == null) return
                val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                          else             generateImageResourceUri(resourceName)
                ImageLoader.ins().displayImage(
                    uri,
                    ImageLoader.ins().buildNoneViewImageAware(),
                    notCacheOnDiskOptions,
                    object : SimpleImageLoadingListener() {
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            if (loadedImage == null) return
                            // Only called for a non-null bitmap, so the listener's nullable
                            // parameter never receives null from this path. Load failures produce
                            // no callback at all.
                            listener?.onImageLoadSuccess(loadedImage)
                        }
                    })
            }

            /** 同步加载图片资源，该方法禁止在 UI 线程中执行 */
            @JvmStatic
            fun displayImageSync(resourceName: String?, hasLanguage: Boolean): Bitmap? {
                // Returns null both when resourceName is null and when loadImageSync gives nothing
                // back; callers cannot tell the two apart.
                var b: Bitmap? = null
                if (resourceName != null) {
                    val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                              else             generateImageResourceUri(resourceName)
                    // Blocking load with the no-disk-cache options; the UI-thread restriction in
                    // the doc comment applies because this call waits for decoding.
                    b = ImageLoader.ins().loadImageSync(uri, notCacheOnDiskOptions)
                }
                return b
            }

            /**
             * Builds FILE-scheme URI text for root + "images/" + the current language's sampleCode
             * + "/" + fileName. For example, with fileName "x.webp" the path ends in
             * images/<sampleCode>/x.webp.
             */
            @JvmStatic
            fun generateImageResourceUriWithLanguage(fileName: String): String{
                // Reads the language at call time, so a language switch affects only loads started
                // after it.
                val langName = LangManager.instance().currentLangType.sampleCode
                return ImageDownloader.Scheme.FILE.wrap(SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES + "images/" + langName + "/" + fileName)
            }

            /**
             * Language-independent form: root + "images/default/" + fileName, wrapped with the
             * FILE scheme.
             */
            @JvmStatic
            fun generateImageResourceUri(fileName: String): String{
                return ImageDownloader.Scheme.FILE.wrap(SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES + "images/" + "default/" + fileName)
            }

            // ------------------------------------------------------------------------------------------------------------------------------
            // lottie

            /** 从 SD 卡中加载 lottie 动画资源 */
            @JvmStatic
            fun displayLottieResource(resourceName: String?, lav: LottieAnimationView?) {
                // Loads a Lottie animation from the lottie/<resourceName>/ folder: data.json holds
                // the animation, and images/ holds the bitmaps it refers to.
                if (resourceName == null || lav == null) return
                // The delegate must be set before setAnimation so image assets resolve from the
                // resource folder. Each asset decodes from the images folder path plus
                // asset.fileName; BitmapFactory.decodeFile returns null for a missing file.
                lav.setImageAssetDelegate(ImageAssetDelegate { asset ->
                    BitmapFactory.decodeFile(generateLottieResourceImagesFolder(resourceName) + asset.fileName)
                })
                // Opens data.json as a stream; FileInputStream throws FileNotFoundException right
                // away if the file is missing, and the exception reaches the caller. The null
                // second argument is the cache key, so the parsed composition is not cached under
                // a key.
                lav.setAnimation(FileInputStream(generateLottieResourceDataPath(resourceName)), null)
            }

            /** 通过 LottieAnimationManager 加载 lottie 动画资源，以时间戳标记避免错位展示 */
            @JvmStatic
            fun displayLottieResourceWithConfig(resourceName: String?, lav: FixedSizeAnimationView?) {
                // Asks LottieAnimationManager to build the animation from the
                // lottie/<resourceName> folder in the background, then plays it on the view only
                // if the view still expects this request.
                if (resourceName == null || lav == null) return
                // Tags the view with the request time. The callback plays only if the view still
                // holds this tag, so if the view is reused and asked for another animation before
                // the first build finishes, the older result is dropped.
                val tag = System.currentTimeMillis()
                lav.setAnimationTag(tag)
                // The leading 1 is passed through to generatePathAnimation unchanged.
                LottieAnimationManager.ins().generatePathAnimation(
                    1,
                    generateLottieResourceFolderPath(resourceName),
                    object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        override fun onBuildFinished(entity: AbsLottieAnimationEntity?) {
                            // Both conditions must hold: a null entity means building failed, and
                            // a changed tag means a newer request owns the view.
                            if (entity != null && lav.isAnimationTag(tag)) {
                                lav.prepareAndPlayAnimation(entity)
                            }
                        }
                    })
            }

            /** 需要 loading 的 .9 背景图片资源展示 */
            @JvmStatic
            fun displayNineResource(resourceName: String?, targetView: View?, hasLanguage: Boolean = false) {
                // Unlike the other display helpers, this one also rejects an empty name.
                // hasLanguage defaults to false so Java or Kotlin callers can omit it.
                if (resourceName.isNullOrEmpty() || targetView == null) return
                val uri = if (hasLanguage) generateImageResourceUriWithLanguage(resourceName)
                          else             generateImageResourceUri(resourceName)
                ImageLoader.ins().displayImage(
                    uri,
                    ImageLoader.ins().buildNoneViewImageAware(),
                    notCacheOnDiskOptions,
                    object : SimpleImageLoadingListener() {
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            if (loadedImage == null) return
                            // ninePatchChunk is non-null only when the decoded bitmap kept its
                            // nine-patch data; a plain image takes the else branch.
                            val chunk = loadedImage.ninePatchChunk
                            // isNinePatchChunk checks the chunk format before it is handed to
                            // NinePatchDrawable. A chunk that fails it is treated as a plain
                            // bitmap.
                            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                                // Padding comes from parsing the chunk; if parsing fails, an empty
                                // Rect means zero padding and the image is still drawn as a
                                // nine-patch.
                                val paddings = parseNinePatchChunk(chunk)?.mPaddings ?: Rect()
                                targetView.background = NinePatchDrawable(targetView.resources, loadedImage, chunk, paddings, null)
                            } else {
                                // Fallback: the image stretches as an ordinary bitmap.
                                targetView.background = BitmapDrawable(targetView.resources, loadedImage)
                            }
                        }
                    })
            }

            /** 解析 .9 图片的 chunk 数据，解析失败时返回 null */
            private fun parseNinePatchChunk(chunk: ByteArray): NinePatchChunk? {
                // Reads the serialized nine-patch header in this order: one byte, three count
                // bytes (x divs, y divs, colors), two int offsets, four int paddings (left, right,
                // top, bottom), one int color offset, then the div and color arrays. Any
                // exception, including running past the end of the buffer, leaves result null.
                var result: NinePatchChunk? = null
                try {
                    // Native byte order is used because the chunk returned by the platform is in
                    // the device's in-memory layout.
                    val buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder())
                    // A zero first byte makes the method return null, and the caller then falls
                    // back to an empty padding Rect.
                    if (buffer.get().toInt() == 0) {
                        return null
                    }
                    // The counts are read as signed bytes; a byte above 127 turns negative after
                    // toInt, the IntArray constructor then throws, and the catch returns null.
                    val ninePatchChunk = NinePatchChunk(buffer.get().toInt(), buffer.get().toInt(), buffer.get().toInt())
                    // skip divX / divY offsets
                    buffer.int
                    // The two ints read here are the div offsets; only their place in the layout
                    // matters, so both values are thrown away.
                    buffer.int
                    // Padding order in the chunk is left, right, top, bottom, which is not the
                    // order used by Rect's constructor, so each side is assigned by name.
                    ninePatchChunk.mPaddings.left = buffer.int
                    ninePatchChunk.mPaddings.right = buffer.int
                    ninePatchChunk.mPaddings.top = buffer.int
                    ninePatchChunk.mPaddings.bottom = buffer.int
                    // skip color offset
                    buffer.int
                    // Fills the x divs, y divs and colors one after another; each array's length
                    // is the count read from the header, so the reads stay in step with the
                    // layout.
                    for (i in ninePatchChunk.mDivX.indices)
                        ninePatchChunk.mDivX[i] = buffer.int
                    for (i in ninePatchChunk.mDivY.indices)
                        ninePatchChunk.mDivY[i] = buffer.int
                    for (i in ninePatchChunk.mColor.indices)
                        ninePatchChunk.mColor[i] = buffer.int
                    buffer.clear()
                    result = ninePatchChunk
                } catch (e: Exception) {
                }
                // Returns the filled chunk, or null when the header check failed or any read
                // threw.
                return result
            }

            /**
             * root + "lottie/" + resourceName. No trailing slash here, unlike the images folder
             * below.
             */
            @JvmStatic
            fun generateLottieResourceFolderPath(resourceName: String): String {
                return SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES + "lottie/" + resourceName
            }

            /**
             * Ends with a slash so asset file names can be appended directly, as
             * displayLottieResource does.
             */
            @JvmStatic
            fun generateLottieResourceImagesFolder(resourceName: String): String {
                return SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES + "lottie/" + resourceName + "/images/"
            }

            /**
             * Path of the animation JSON, which displayLottieResource opens.
             */
            @JvmStatic
            fun generateLottieResourceDataPath(resourceName: String): String {
                return SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES + "lottie/" + resourceName + "/data.json"
            }
        }

        /**
         * Callback for displayImage; it is only called on a successful load, with the loaded
         * bitmap.
         */
        interface OnImageListener {
            fun onImageLoadSuccess(bitmap: Bitmap?)
        }

        /**
         * Video file names under the resource video/ folder. Several banner entries share one file
         * (for example banner_grey), and the Banner enums below pick among these names.
         */
        interface VideoResources {
            companion object {

                /**
                 * Names containing 264 or crf23 are plain file-name text; nothing here reads
                 * meaning from them.
                 */
                const val VS_1v1 = "singerduel_banner_vs_1v1_264.mp4"
                const val VS_2v2 = "singerduel_banner_vs_2v2_264.mp4"
                const val sound_wave = "soundwave.mp4"
                const val banner_blue = "singerduel_banner_blue.mp4"
                const val banner_grey = "singerduel_banner_grey.mp4"
                const val banner_red = "singerduel_banner_red.mp4"
                const val banner_round_tips = "singerduel_banner_round_tips.mp4"
                const val banner_round = "singerduel_banner_round.mp4"
                const val banner_other_success = "singerduel_banner_others_success.mp4"
                const val banner_other_red = "singerduel_banner_others_red.mp4"
                const val banner_other_grey = "singerduel_banner_others_grey.mp4"
                const val banner_other_blue = "singerduel_banner_others_blue.mp4"
                const val banner_success = "singerduel_banner_success.mp4"
                const val banner_exchange_success = "singerduel_banner_exchange_success.mp4"
                const val banner_other_exchange_success = "singerduel_banner_exchange_other_success.mp4"
                const val banner_exchange_pass = "singerduel_banner_exchange_pass.mp4"
                const val banner_other_exchange_pass = "singerduel_banner_exchange_other_pass.mp4"
                const val banner_other_exchange_perfect_pass = "singerduel_banner_exchange_other_perfect_pass.mp4"
                const val banner_exchange_perfect_pass = "singerduel_banner_exchange_perfect_pass.mp4"
                const val banner_other_pass = "singerduel_banner_other_pass.mp4"
                const val banner_pass = "singerduel_banner_pass.mp4"
                const val banner_other_perfect_pass = "singerduel_banner_other_perfect_pass.mp4"
                const val banner_perfect_pass = "singerduel_banner_perfect_pass.mp4"

                const val card_skill_snatch = "singerduel_lootcard_264.mp4"
                const val card_skill_sing = "singerduel_singcard_part1_264.mp4"
                const val card_skill_pk = "singerduel_PKcard_264.mp4"
                const val card_skill_limit = "singerduel_ultimategrabcar_264.mp4"
                const val card_skill_energy = "singerduel_energycard_part1_264.mp4"
                const val card_skill_pan = "singerduel_pancard_part1_264.mp4"
                const val card_skill_examine = "singerduel_examinecard_264.mp4"

                const val card_attack_energy = "singerduel_energycard_part2_264.mp4"
                const val card_attack_sing = "singerduel_singcard_part2_264.mp4"
                const val card_attack_pan_right = "singerduel_pancard_part2-right_264.mp4"
                const val card_attack_pan_left = "singerduel_pancard_part2-left_264.mp4"

                const val settlement_banner_win = "singerduel_settlement_victory_dynamic_264_crf23.mp4"
                const val settlement_banner_fail = "singerduel_settlement_fail_dynamic_264_crf23.mp4"
                const val settlement_banner_red_win = "singerduel_settlement_red_dynamic_264_crf23.mp4"
                const val settlement_banner_blue_win = "singerduel_settlement_blue_dynamic_264_crf23.mp4"

                /**
                 * Turns a name from this object into FILE-scheme URI text for root + "video/" +
                 * name. It does not check that the file exists.
                 */
                fun generateVideoResourcesUri(name: String): String{
                    return ImageDownloader.Scheme.FILE.wrap(SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES + "video/" + name)
                }
            }
        }

        /**
         * Lottie folder names, grouped by game page; each one is passed as resourceName to the
         * Lottie helpers, which add the lottie/ prefix.
         */
        interface LottieResources {
            interface MatchingPage {
                companion object {
                    const val MATCH_1V1_RIGHT_MIC = "home_microphone01"
                    const val MATCH_2V2_LOADING = "singerduel_match_loading"
                }
            }

            interface GameWaitingPage {
                companion object {
                    const val PREPARE_BUTTON_HINT = "singerduel_ready_remind"
                    const val LOGO_LIGHT = "singerduel_logo_light"
                }
            }
            interface GameShufflingPage {
                companion object {
                    const val WAITING_DOTS = "singerduel_waiting_dots"
                    const val SHUFFLING_ANIMATION = "singerduel_card_change"
                }
            }
            interface GamePlayingPage {
                companion object {
                    const val SELECT = "singerduel_select"
                    const val SELECT_ARROW = "singerduel_select_arrow"
                    const val SELECTED = "singerduel_selected"
                    const val GRABBING = "singerduel_cardloot"
                    const val SEAT_PLAYING = "round_tag"
                    const val THINKING = "singerduel_thinking_default"
                    const val ORIGINAL_AUDIO_PLAYING = "singerduel_guidesing"
                    const val HP_DECREASED = "singerduel_injury_slash"
                }
            }
            interface GameDiscardingPage {
                companion object {
                    const val SELF_DISCARD_DUSTIN = "singerduel_card_drop_me"
                    const val OTHER_DISCARD_DUSTIN = "singerduel_card_drop_other"
                }
            }
            interface GameDyingPage {
                companion object {
                    const val DYING = "singerduel_dyingtips"
                    const val HEALING = "singerduel_healingtips"
                }
            }
            interface CardSkill {
                companion object {
                    const val SING_CARD_HIT = "singerduel_singcard_hit"
                    const val PAN_CARD_HIT = "singerduel_pancard_hit"
                    const val ENERGY_CARD_HIT = "singerduel_energycard_hit"
                }
            }
        }

        /**
         * Image file names for the images/default or images/<language> folders, grouped by screen.
         * Names ending in .9.png are nine-patch assets meant for displayNineResource; others go
         * through the plain display helpers.
         */
        interface Image {
            companion object {
                /* introduce */
                const val INTRODUCE_BG = "music_killers_introduce_img_panel.webp"
                const val INTRODUCE_CLOSE_BG = "music_killers_icn_close_d_15b_80.webp"
                const val INTRODUCE_LOGO_BG = "music_killers_introduce_img_logo.webp"
                const val SING_INTRODUCE_BTN_PLAY = "music_killers_introduce_btn_play.webp"
                const val SING_INTRODUCE_BTN_PAGE = "music_killers_introduce_btn_page.webp"
                /**
                 * Some files are shared under different names, for example ROOM_BG here and
                 * HOME_BG in SingerDuelHomePage name the same file.
                 */
                const val SING_FOLLOW_ALL_BG = "music_killers_count_btn_bg1.webp"
                /* game common */
                const val GAME_DISPLAY_BG = "music_killers_room_img_desktop.webp"
                const val PROCESS_AREA_BG = "music_killers_room_img_phase_point.webp"
                const val ROOM_BG = "music_killers_room_bottom_bg.webp"
                const val SING_SELECT_SONG_GRABBED = "music_killers_text_img_grabbed.webp"
                const val SING_SELECT_SONG_ROBBED = "music_killers_text_img_robbed.webp"

                /* avatar */
                const val SING_HEAD_DEFAULT = "music_killers_img_head_default.webp"
                /* CARD */
                const val SING_CARD_BLUE_SELECT_SONG_BG = "music_killers_room_img_choose_blue_large.webp"
                const val SING_CARD_RED_SELECT_SONG_BG = "music_killers_room_img_choose_red_large.webp"
                const val SING_CARD_LEFT_SHADE = "music_killers_room_skill_detail_veins3.webp"
                const val SING_CARD_RIGHT_SHADE = "music_killers_room_skill_detail_veins4.webp"
                const val SING_CARD_SELECTED_BG = "music_killers_text_img_selected.webp"
                const val SEAT_AREA_BG = "music_killers_room_skill_detail_veins9.webp"
            }

            /**
             * PREPARE_STAGE_BEGINNER_TIP_BG is a nine-patch and needs displayNineResource for its
             * stretch areas and padding to apply.
             */
            interface PrepareStage {
                companion object {
                    const val PREPARE_STAGE_BEGINNER_TIP_BG = "music_killers_img_tiro_bubble.9.png"
                    const val PREPARE_STAGE_BEGINNER_MSG_AVATAR = "music_killers_icon_prompt_robot.webp"
                }
            }

            interface SingerDuelHomePage {
                companion object {
                    const val TAB_HOME_SELECT = "music_killers_icn_tab_home_selected.webp"
                    const val TAB_HOME_UNSELECT = "music_killers_icn_tab_home_default.webp"
                    const val TAB_ROOM_SELECT = "music_killers_icn_tab_room_selected.webp"
                    const val TAB_ROOM_UNSELECT = "music_killers_icn_tab_room_default.webp"
                    const val TAB_RANKING_SELECT = "music_killers_icn_tab_ranking_selected.webp"
                    const val TAB_RANKING_UNSELECT = "music_killers_icn_tab_ranking_default.webp"
                    const val TAB_RECORD_SELECT = "music_killers_icn_tab_record_selected.webp"
                    const val TAB_RECORD_UNSELECT = "music_killers_icn_tab_record_default.webp"
                    const val FRAGMENT_HOME_MEDAL_BG = "music_killers_home_img_stage.webp"
                    const val FRAGMENT_HOME_MEDAL_GLASS = "music_killers_home_img_glass.webp"
                    const val FRAGMENT_HOME_BTN_MATCH_FRIENDS = "music_killers_btn_match_friends.webp"
                    const val FRAGMENT_HOME_BTN_NEWBIE_TEACHING = "music_killers_btn_newbie_teaching.webp"
                    const val FRAGMENT_HOME_BTN_1V1_MATCH = "music_killers_btn_1v1_match.webp"
                    const val FRAGMENT_HOME_BTN_2V2_MATCH = "music_killers_btn_2v2_match.webp"
                    const val FRAGMENT_RECORD_IMG_GLASS_01 = "music_killers_ranking_img_glass_01.webp"
                    const val FRAGMENT_RECORD_IMG_GLASS_02 = "music_killers_ranking_img_glass_02.webp"
                    const val FRAGMENT_RECORD_IMG_GLASS_03 = "music_killers_ranking_img_glass_03.webp"
                    const val FRAGMENT_RECORD_IMG_USER_RUN = "music_killers_room_icn_run.webp"
                    const val FRAGMENT_RECORD_IMG_WINNER_ICON = "music_killers_record_word01.webp"
                    const val FRAGMENT_RANKING_IMG_RANKING_BG_RED = "music_killers_img_ranking_shading01.webp"
                    const val FRAGMENT_RANKING_IMG_RANKING_BG_BLUE = "music_killers_img_ranking_shading02.webp"
                    const val FRAGMENT_RANKING_IMG_RANKING_EMPTY = "music_killers_img_ranking_empty01.webp"
                    const val FRAGMENT_RANKING_IMG_RANKING_01 = "music_killers_img_ranking_01.webp"
                    const val FRAGMENT_RANKING_IMG_RANKING_02 = "music_killers_img_ranking_02.webp"
                    const val FRAGMENT_RANKING_IMG_RANKING_03 = "music_killers_img_ranking_03.webp"
                    const val FRAGMENT_RANKING_BG_FILLING_BLUE = "music_killers_img_ranking_filling_blue_9.9.png"
                    const val FRAGMENT_RANKING_BG_FILLING_RED = "music_killers_img_ranking_filling_red_9.9.png"
                    const val FRAGMENT_RECORD_IMG_WINNER_BLUE_LOST_BG = "music_killers_img_record_blue_lost_9.9.png"
                    const val FRAGMENT_RECORD_IMG_WINNER_BLUE_WIN_BG = "music_killers_img_record_blue_win_9.9.png"
                    const val FRAGMENT_RECORD_IMG_WINNER_RED_LOST_BG = "music_killers_img_record_red_lost_9.9.png"
                    const val FRAGMENT_RECORD_IMG_WINNER_RED_WIN_BG = "music_killers_img_record_red_win_9.9.png"
                    const val FRAGMENT_RECORD_IMG_WINNER_BLUE_TEAM = "music_killers_record_blueteam.webp"
                    const val FRAGMENT_RECORD_IMG_WINNER_RED_TEAM = "music_killers_record_redteam.webp"
                    const val HOME_BG = "music_killers_room_bottom_bg.webp"
                    const val HOME_STYLE_BG = "music_killers_btn_style.webp"
                    const val HOME_MODE_WIPES = "music_killers_img_wipes.webp"
                }
            }

            interface SingerDuelMatchDialog {
                companion object {
                    const val MATCH_DIALOG_1V1_BG= "music_killers_introduce_img_style_panel.webp"
                    const val MATCH_DIALOG_2V2_BG = "music_killers_introduce_img_panel.webp"
                    const val MATCH_MATCHING_HINT = "music_killers_panel_word03.webp"
                    const val MATCH_2V2_PANEL_INVITE = "music_killers_icn_panel_invite.webp"
                    const val MATCH_DIALOG_1V1_LEFT_INTRODUCE = "music_killers_panel_word02.webp"
                    const val MATCH_DIALOG_2V2_LEFT_INTRODUCE = "music_killers_panel_word01.webp"
                    const val MATCH_DIALOG_2V2_BOTTOM_INTRODUCE = "music_killers_panel_img_hint.webp"
                    const val FRIENDS_MATCH_1V1 = "music_killers_btn_1v1_select.webp"
                    const val FRIENDS_MATCH_2V2 = "music_killers_btn_2v2_select.webp"
                    const val FRIENDS_MATCH_LEFT_INTRODUCE = "music_killers_panel_word04.webp"
                    const val MATCH_DIALOG_LOADING = "music_killers_icn_loading02.webp"
                }
            }

            interface GameCommon {
                companion object {
                    const val ANY_TEAM_HP_EMPTY = "music_killers_room_null_hp.webp"
                    const val RED_TEAM_HP_BG = "music_killers_room_red_hp_bg.webp"
                    const val RED_TEAM_HP_FULL = "music_killers_room_red_hp.webp"
                    const val BLUE_TEAM_HP_BG = "music_killers_room_blue_hp_bg.webp"
                    const val BLUE_TEAM_HP_FULL = "music_killers_room_blue_hp.webp"
                    const val BTN_MAIN = "music_killers_room_btn_main.webp"
                    const val BTN_AUXILIARY = "music_killers_room_btn_auxiliary.webp"
                    const val HAND_CARDS_COUNT_0 = "music_killers_room_card_num0.webp"
                    const val HAND_CARDS_COUNT_1 = "music_killers_room_card_num1.webp"
                    const val HAND_CARDS_COUNT_2 = "music_killers_room_card_num2.webp"
                    const val HAND_CARDS_COUNT_3 = "music_killers_room_card_num3.webp"
                    const val HAND_CARDS_COUNT_4 = "music_killers_room_card_num4.webp"
                    const val HAND_CARDS_COUNT_5 = "music_killers_room_card_num5.webp"
                    const val PLAYING_PROCESS_HINT_ARROW = "music_killers_room_card_hint_arrow.webp"
                    const val SELECT_SONG_READY_GRAB = "music_killers_text_img_ready_grab.webp"
                    const val SELECT_SONG_READY_GRAB_1 = "music_killers_room_countdown_img_num1.webp"
                    const val SELECT_SONG_READY_GRAB_2 = "music_killers_room_countdown_img_num2.webp"
                    const val SELECT_SONG_READY_GRAB_3 = "music_killers_room_countdown_img_num3.webp"
                    const val ESCAPED_ICON = "music_killers_room_icn_run.webp"
                    const val ROOM_IMG_OUT = "music_killers_room_img_out.webp"
                    const val TEXT_IMG_OUT = "music_killers_text_img_out.webp"
                    const val BOTTOM_BANNER_YELLOW_BG = "music_killers_room_bottom_banner_yellow.9.png"
                    const val CARD_SING = "music_killers_img_card_sing.webp"
                    const val CARD_SNATCH = "music_killers_img_card_snatch.webp"
                    const val CARD_PAN = "music_killers_img_card_pan.webp"
                    const val CARD_ENERGY = "music_killers_img_card_energy.webp"
                    const val CARD_BG = "music_killers_img_card_back.webp"
                    const val CARD_EXAMINE = "music_killers_img_card_examine.webp"
                    const val CARD_LIMIT = "music_killers_img_card_limit.webp"
                    const val CARD_PK = "music_killers_img_card_pk.webp"
                    const val CARD_BE_TAKEN = "music_killers_text_img_taken.webp"
                    const val CARD_SHADOW = "music_killers_img_shadow.webp"
                    const val CARD_LIGHT_BG = "music_killers_img_card_light.webp"
                    const val VIEW_TEAMMATE_HAND_CARDS_POPUP_BG = "music_killers_img_card_bubble.9.png"
                    const val ERROR = "music_killers_room_icn_green_error.webp"
                }
            }

            /**
             * GameWaitingPage and GamePlayingPage appear both here and under LottieResources; they
             * are separate nested types, so the full qualifier decides whether a name is a Lottie
             * folder or an image file.
             */
            interface GameWaitingPage {
                companion object {
                    const val PREPARE_BG = "music_killers_room_btn_prepare.webp"
                    const val QUESTION_ICON = "music_killers_icn_question_white_44.webp"
                    const val CHANGE_STYLE = "music_killers_room_btn_switch_style.webp"
                    const val DECORATION = "music_killers_img_decorate01.webp"
                }
            }

            interface GameDealingPage {
                companion object {
                    const val GAME_TARGET_ICON = "music_killers_room_icn_target_arrow.webp"
                }
            }

            interface GamePlayingPage {
                companion object {
                    const val ARROW_RIGHT = "music_killers_room_icn_yellow_arrow_right.webp"
                    const val ARROW_LEFT = "music_killers_room_icn_yellow_arrow_left.webp"
                    const val ARROW_DOWN = "music_killers_room_icn_yellow_arrow_down.webp"
                    const val STOP_SING_HINT_BG = "music_killers_img_action_bubble.9.png"
                    const val WAITING_PLAY_SING_CARD = "music_killers_img_card_tilt.webp"
                    const val SNIPPET_SELECTED_RED_BG = "music_killers_room_img_choose_red_small.webp"
                    const val SNIPPET_SELECTED_BLUE_BG = "music_killers_room_img_choose_blue_small.webp"
                    const val SNIPPET_ICON = "music_killers_room_topic_icn_music.webp"
                    const val SKILL_BG = "music_killers_img_skill_base.webp"
                    const val SKILL_SING_CARD = "music_killers_icn_element_sing.webp"
                    const val SKILL_SNATCH_CARD = "music_killers_icn_element_snatch.webp"
                    const val SKILL_LIMIT_CARD = "music_killers_icn_element_limit.webp"
                    const val SKILL_EXAMINE_CARD = "music_killers_icn_element_examine.webp"
                    const val SKILL_PAN_CARD = "music_killers_icn_element_pan.webp"
                    const val ATTENTION_BTN_BG = "music_killers_room_btn_follow.9.png"
                    const val GUIDE_LOADING = "music_killers_icn_guidesing_loading.webp"
                }
            }

            interface GameShufflingPage {
                companion object {
                    const val BANNER_BG = "music_killers_room_desktop_banner.webp"
                }
            }

            interface GameDiscardingPage {
                companion object {
                    const val SELF_DUSTBIN = "music_killers_img_card_drop_me.webp"
                    const val OTHER_DUSTBIN = "music_killers_img_card_drop_other.webp"
                }
            }

            interface GameDyingPage {
                companion object {
                    const val SELF_DYING_HINT = "music_killers_room_top_red_light.webp"
                    const val DYING_SEAT_MONGOLIA = "music_killers_img_die01.webp"
                    const val ENERGY_CARD_HINT_TITLE_BG = "music_killers_room_dying_banner_yellow.webp"
                }
            }

            /**
             * Banner text images. The banner_round_0 to banner_round_9 entries are single digits,
             * so a multi-digit round number is built from several images. Some *_other and
             * exchange entries point to the same file as their player counterpart.
             */
            interface GameBanner {
                companion object {
                    const val banner_round_0 = "music_killers_text_img_no0.webp"
                    const val banner_round_1 = "music_killers_text_img_no1.webp"
                    const val banner_round_2 = "music_killers_text_img_no2.webp"
                    const val banner_round_3 = "music_killers_text_img_no3.webp"
                    const val banner_round_4 = "music_killers_text_img_no4.webp"
                    const val banner_round_5 = "music_killers_text_img_no5.webp"
                    const val banner_round_6 = "music_killers_text_img_no6.webp"
                    const val banner_round_7 = "music_killers_text_img_no7.webp"
                    const val banner_round_8 = "music_killers_text_img_no8.webp"
                    const val banner_round_9 = "music_killers_text_img_no9.webp"
                    const val banner_round_single = "music_killers_text_img_round_single.webp"
                    const val banner_round_double = "music_killers_text_img_round_double.webp"
                    const val banner_round_disable_narrowly = "music_killers_text_img_disablenarrowly.webp"
                    const val banner_round_disable_lead = "music_killers_text_img_disablelead.webp"
                    const val banner_round_challenge_upgrade = "music_killers_text_img_challengeupgrade.webp"
                    const val banner_start_play_red = "music_killers_text_img_red_playing.webp"
                    const val banner_start_play_blue = "music_killers_text_img_bule_playing.webp"
                    const val banner_your_round_red = "music_killers_text_img_red_turn.webp"
                    const val banner_your_round_blue = "music_killers_text_img_bule_turn.webp"
                    const val banner_no_select_song_red = "music_killers_text_img_red_nosong.webp"
                    const val banner_no_select_song_blue = "music_killers_text_img_bule_nosong.webp"
                    const val banner_no_select_song_seat_one = "music_killers_text_img_nosong1.webp"
                    const val banner_no_select_song_seat_two = "music_killers_text_img_nosong2.webp"
                    const val banner_not_play_sing_card = "music_killers_text_img_nosing.webp"
                    const val banner_not_play_sing_card_other = "music_killers_text_img_nosing_other.webp"
                    const val banner_sing_success = "music_killers_text_img_successful.webp"
                    const val banner_sing_success_other = "music_killers_text_img_successful_other.webp"
                    const val banner_sing_fail = "music_killers_text_img_filed.webp"
                    const val banner_sing_fail_other = "music_killers_text_img_filed_other.webp"
                    const val banner_go_to_war_red = "music_killers_text_img_red_field.webp"
                    const val banner_go_to_war_blue = "music_killers_text_img_bule_field.webp"
                    const val banner_seat_num_1 = "num1.png"
                    const val banner_seat_num_2 = "num2.png"
                    const val banner_seat_num_3 = "num3.png"
                    const val banner_seat_num_4 = "num4.png"
                    const val banner_low_pass = "music_killers_text_img_neck.webp"
                    const val banner_low_pass_other = "music_killers_text_img_neck_other.webp"
                    const val banner_perfect_pass = "music_killers_text_img_perfect_pass.webp"
                    const val banner_perfect_pass_other = "music_killers_text_img_perfect_pass_other.webp"
                    const val banner_eliminate = "music_killers_text_img_eliminated.webp"
                    const val banner_eliminate_other = "music_killers_text_img_eliminated_other.webp"
                    const val banner_switch_exchange_team = "music_killers_text_img_switch_team.webp"
                    const val banner_switch_exchange_player = "music_killers_text_img_switch_player.webp"
                    const val banner_switch_exchange_team_other = "music_killers_text_img_switch_team.webp"
                    const val banner_switch_exchange_player_other = "music_killers_text_img_switch_player.webp"
                    const val banner_sing_success_exchange = "music_killers_text_img_switch_successful.webp"
                    const val banner_sing_success_exchange_other = "music_killers_text_img_switch_successful.webp"
                    const val banner_low_pass_exchange = "music_killers_text_img_switch_neck.webp"
                    const val banner_low_pass_exchange_other = "music_killers_text_img_switch_neck.webp"
                    const val banner_perfect_pass_exchange = "music_killers_text_img_switch_perfect_pass.webp"
                    const val settlementBanner_banner_share_win = "music_killers_img_settlement_win.webp"
                    const val settlementBanner_banner_share_red_win = "music_killers_img_settlement_win_red.webp"
                    const val settlementBanner_banner_share_blue_win = "music_killers_img_settlement_win_blue.webp"
                    const val settlementBanner_banner_share_fail = "music_killers_img_settlement_defeat.webp"
                    const val settlementBanner_banner_win = "music_killers_text_img_victory.webp"
                    const val settlementBanner_banner_fail = "music_killers_text_img_defeat.webp"
                    const val settlementBanner_banner_red_win = "music_killers_text_img_red_wins.webp"
                    const val settlementBanner_banner_blue_win = "music_killers_text_img_bule_wins.webp"
                }
            }

            interface GameResult {
                companion object {
                    const val settlement_red_light_bg = "music_killers_img_settlement_light_red.webp"
                    const val settlement_blue_light_bg = "music_killers_img_settlement_light_blue.webp"
                    const val settlement_red_win_title_bg = "music_killers_text_img_red.webp"
                    const val settlement_blue_win_title_bg = "music_killers_text_img_blue.webp"
                    const val room_bg_line = "music_killers_room_bottom_bg_line.webp"
                }
            }

            interface GameExplain {
                companion object {
                    const val music_killers_introduce_img_page1 = "music_killers_introduce_img_page1.webp"
                    const val music_killers_introduce_img_page2 = "music_killers_introduce_img_page2.webp"
                    const val music_killers_introduce_img_page3 = "music_killers_introduce_img_page3.webp"
                    const val music_killers_introduce_img_page4 = "music_killers_introduce_img_page4.webp"
                    const val music_killers_introduce_img_page5 = "music_killers_introduce_img_page5.webp"
                    const val music_killers_introduce_img_page6 = "music_killers_introduce_img_page6.webp"
                    const val music_killers_introduce_img_page7 = "music_killers_introduce_img_page7.webp"
                }
            }

            interface RightPage {
                companion object {
                    const val vs = "music_killers_icn_vs01.webp"
                }
            }
        }

        // ------------------------------------------------------------------------------------------------------------------------------
        // audio

        interface Audio {
            /**
             * Audio effect paths and their numeric ids. Entry i of roomEffect pairs with entry i
             * of roomEffectIds, so both arrays come from effectNames and must be indexed together.
             */
            companion object {
                /**
                 * Order matters: moving, inserting or removing an entry shifts the id of every
                 * later effect, and any caller that plays an effect by id will then play a
                 * different sound.
                 */
                private val effectNames: Array<String> by lazy {
                    arrayOf(
                        "1ba41010d43d11eb8355a5f4244bb068.mp3",
                        "1bd868f0d43d11eb8355a5f4244bb068.mp3",
                        "1c1aa950d43d11eb8355a5f4244bb068.mp3",
                        "Effect_turning_cards.mp3/effect_turning_cards.mp3",
                        "Effect_laying_hand_card.mp3/effect_laying_hand_card.mp3",
                        "Effect_cards_to_energy.mp3/effect_cards_to_energy.mp3",
                        "Effect_cards_to_sing.mp3/effect_cards_to_sing.mp3",
                        "Effect_cards_grabbing.mp3/effect_cards_grabbing.mp3",
                        "Effect_cards_grabbed.mp3/effect_cards_grabbed.mp3",
                        "Effect_cards_to_pan.mp3/effect_cards_to_pan.mp3",
                        "Effect_dying.mp3/effect_dying.mp3",
                        "Effect_healing.mp3/effect_healing.mp3",
                        "Effect_dying_persistent.mp3/effect_dying_persistent.mp3",
                        "Effect_dying_gradient.mp3/effect_dying_gradient.mp3",
                        "Effect_sing_success.mp3/effect_sing_success.mp3",
                        "Effect_sing_low_pass.mp3/effect_sing_low_pass.mp3",
                        "Effect_sing_failed.mp3/effect_sing_failed.mp3",
                        "Effect_hp_decreased.mp3/effect_hp_decreased.mp3",
                        "Effect_sing_card_hit.mp3/effect_sing_card_hit.mp3",
                        "Effect_grab_card_panel.mp3/effect_grab_card_panel.mp3",
                        "Effect_pan_card_hit.mp3/effect_pan_card_hit.mp3",
                        "Effect_energy_card_hit.mp3/effect_energy_card_hit.mp3",
                        "Effect_examine_card_self.mp3/effect_examine_card_self.mp3",
                        "Effect_your_turn.mp3/effect_your_turn.mp3",
                        "Effect_start_singing.mp3/effect_start_singing.mp3",
                        "Effect_sing_card_skill.mp3/effect_sing_card_skill.mp3",
                        "Effect_snatch_card_skill.mp3/effect_snatch_card_skill.mp3",
                        "Effect_pan_card_skill.mp3/effect_pan_card_skill.mp3",
                        "Effect_energy_card_skill.mp3/effect_energy_card_skill.mp3",
                        "Effect_examine_card_skill.mp3/effect_examine_card_skill.mp3",
                        "Effect_limit_grab_card_skill.mp3/effect_limit_grab_card_skill.mp3",
                        "Effect_unused_31.mp3/effect_unused_31.mp3",
                        "Effect_discard_turn.mp3/effect_discard_turn.mp3",
                        "Effect_sing_card_target.mp3/effect_sing_card_target.mp3",
                        "Effect_pk_card_panel.mp3/effect_pk_card_panel.mp3",
                        "Effect_unused_35.mp3/effect_unused_35.mp3",
                        "Effect_round_start.mp3/effect_round_start.mp3",
                        "Effect_sing_perfect_pass.mp3/effect_sing_perfect_pass.mp3",
                        "Effect_pk_card_skill.mp3/effect_pk_card_skill.mp3")
                }
                /**
                 * Effect ids are the array indexes offset by 4, e.g. index 0 gets id 4 and the
                 * last of the 39 names gets id 42; id 3 is reserved for GUIDE_AUDIO_ID.
                 */
                const val EFFECT_START_ID = 4

                /** 游戏内音效存放 */
                private var _roomEffect: Array<String>? = null
                /**
                 * Returns the cached array when set, otherwise builds one path per effect name as
                 * root + "audio/" + name, so index i is always the file for id roomEffectIds[i].
                 */
                val roomEffect: Array<String>
                    get() {
                        // Built with Array(size) { }, so the result always has exactly as many
                        // entries as effectNames.
                        return _roomEffect ?: Array(effectNames.size) {
                            SDCardConfig.VOICE_CHAT_ROOM_SINGER_DUEL_RESOURCES + "audio/" + effectNames[it]
                        }
                    }

                /**
                 * Ids are index + 4, built once and never cleared by releaseCaches, which is safe
                 * because the list of names does not change.
                 */
                val roomEffectIds: Array<Int> by lazy {
                    Array(effectNames.size) {
                        it + EFFECT_START_ID
                    }
                }

                /**
                 * Only the path array is cleared here; the lazily built name list and id array
                 * stay.
                 */
                fun releaseCaches() {
                    _roomEffect = null
                }

                /** 指导音效单独设置 */
                const val GUIDE_AUDIO_ID = 3
            }
        }
    }

    /**
     * Animation factories. The companion memoizes four interpolators; Others builds view
     * animators, and Card builds card movement transitions with ViewTransitionAnimator.
     */
    interface Animation {
        @Suppress("unused")
        companion object {
            /**
             * Returns the shared cubic-bezier ease-in-out with control points (.65, 0) and (.35,
             * 1): slow start, fast middle, slow end. The first call creates it and later calls
             * reuse it until releaseCaches.
             */
            @JvmStatic
            fun generateAccelerateDecelerateInterpolator(): Interpolator {
                // The elvis operator keeps the existing instance, so every animator built before
                // releaseCaches shares one interpolator object. Sharing is fine because path
                // interpolators hold no per-animation state.
                val i = _accelerateDecelerateInterpolator ?: PathInterpolatorCompat.create(.65f, .0f, .35f, 1f)
                _accelerateDecelerateInterpolator = i
                return i
            }
            /**
             * Backing field declared after its getter function; Kotlin allows that order inside a
             * companion.
             */
            private var _accelerateDecelerateInterpolator: Interpolator? = null

            /**
             * Ease-out curve with control points (.33, 1) and (.68, 1): it rises steeply, then
             * flattens toward 1.
             */
            @JvmStatic
            fun generateDecelerateInterpolator(): Interpolator {
                val i = _decelerateInterpolator ?: PathInterpolatorCompat.create(.33f, 1f, .68f, 1f)
                _decelerateInterpolator = i
                return i
            }
            private var _decelerateInterpolator: Interpolator? = null

            /**
             * Cached LinearInterpolator, used for the repeating bob and arrow animations so their
             * speed stays constant.
             */
            @JvmStatic
            fun generateLinearInterpolator(): Interpolator {
                val i = _linearInterpolator ?: LinearInterpolator()
                _linearInterpolator = i
                return i
            }
            private var _linearInterpolator: Interpolator? = null

            /**
             * Control points (.71, 0) and (1, .25): the card barely moves early on and speeds up
             * sharply near the end, so an attack lands fast.
             */
            @JvmStatic
            fun generateCardAttackInterpolator(): Interpolator {
                val i = _cardAttackInterpolator ?: PathInterpolatorCompat.create(.71f, .0f, 1f, .25f)
                _cardAttackInterpolator = i
                return i
            }
            private var _cardAttackInterpolator: Interpolator? = null

            /**
             * internal, so only the top-level releaseCaches in this module calls it. Animators
             * already built keep the interpolator they were given.
             */
            internal fun releaseCaches() {
                _accelerateDecelerateInterpolator = null
                _decelerateInterpolator = null
                _linearInterpolator = null
                _cardAttackInterpolator = null
            }
        }

        /**
         * Builders for one-off and repeating view animations. None of them starts the animator;
         * the caller owns start() and cancel(), which matters most for those set to INFINITE.
         */
        interface Others {
            companion object {
                /**
                 * Fades every given view from 0 to 1 over 350 ms using the interpolated fraction.
                 */
                fun buildCommonAlphaFadeInAnimation(vararg views: View): Animator {
                    for (v in views)
                        // Sets alpha to 0 when the animator is built, not when it starts, so the
                        // views are hidden immediately even if start is delayed or never called.
                        v.alpha = .0f

                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            // animatedFraction is the fraction after the interpolator, so alpha
                            // follows the ease-in-out curve: for example, halfway through the time
                            // the value is about 0.5 because this curve is symmetric.
                            addUpdateListener {
                                val value = it.animatedFraction
                                for (v in views)
                                    v.alpha = value
                            }
                            this.duration = COMMON_FADE_IN_DURATION
                            repeatCount = 0
                            // With repeatCount 0 the repeat mode has no effect; the animator runs
                            // once.
                            repeatMode = ValueAnimator.RESTART
                            interpolator = generateAccelerateDecelerateInterpolator()
                        }
                }
                const val COMMON_FADE_IN_DURATION: Long = 350

                /**
                 * Single-view version of the fade-in that drives the "alpha" property through
                 * ObjectAnimator instead of an update listener. It likewise sets alpha to 0 when
                 * built.
                 */
                fun buildCenterAreaFadeInAnimation(root: View): Animator {
                    root.alpha = .0f

                    return ObjectAnimator.ofFloat(root, "alpha", .0f, 1f)
                        .apply {
                            this.duration = COMMON_FADE_IN_DURATION
                            repeatCount = 0
                            repeatMode = ValueAnimator.RESTART
                            interpolator = generateAccelerateDecelerateInterpolator()
                        }
                }

                /**
                 * Pulses alpha 0.6 → 1 → 0.6 over 2000 ms and repeats forever; the caller must
                 * cancel it or it keeps running after the view goes away.
                 */
                @JvmStatic
                fun buildCardSkillBgAnimation(view: View): Animator {
                    return ObjectAnimator.ofFloat(view, "alpha", .6f, 1f, .6f)
                        .apply {
                            this.duration = CARD_SKILL_BG_ANIMATION_DURATION
                            repeatCount = ObjectAnimator.INFINITE
                            repeatMode = ValueAnimator.RESTART
                            interpolator = generateAccelerateDecelerateInterpolator()
                        }
                }
                const val CARD_SKILL_BG_ANIMATION_DURATION: Long = 2000

                /**
                 * Moves the view up by 2.5 dp and back every 2000 ms, forever, at a linear rate.
                 */
                @JvmStatic
                fun buildCardSkillAnimation(view: View): Animator{
                    // The px value is negated because a negative translationY moves the view
                    // upward.
                    return ObjectAnimator.ofFloat(view, "translationY", .0f, -DipPxConversion.dip2px(2.5f).toFloat(), .0f)
                        .apply {
                            this.duration = CARD_SKILL_ANIMATION_DURATION
                            repeatCount = ObjectAnimator.INFINITE
                            repeatMode = ValueAnimator.RESTART
                            interpolator = generateLinearInterpolator()
                        }
                }
                const val CARD_SKILL_ANIMATION_DURATION: Long = 2000

                /** 目标箭头向下往复移动 */
                @JvmStatic
                fun buildCardTargetArrowDownAnimation(vararg views: View): Animator {
                    // Moves views down and back, 5 dp at most, every 2000 ms, forever.
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            this.duration = CARD_TARGET_ARROW_ANIMATION_DURATION
                            repeatCount = ValueAnimator.INFINITE
                            repeatMode = ValueAnimator.RESTART
                            interpolator = generateLinearInterpolator()
                            addUpdateListener {
                                val fraction = it.animatedFraction
                                // Triangle wave: offset = 5dp × 2 × fraction before the middle,
                                // and 5dp × 2 × (1 − fraction) after it. For example, with 5 dp at
                                // 10 px, fraction 0.25 gives 5 px and fraction 0.5 gives the full
                                // 10 px, and 1.0 comes back to 0, so restarting does not jump.
                                val offset = DipPxConversion.dip2px(5f) * (if (fraction < .5f) fraction else 1 - fraction) * 2
                                for (v in views)
                                    v.translationY = offset
                            }
                        }
                }
                /** 目标箭头向右往复移动 */
                @JvmStatic
                fun buildCardTargetArrowRightAnimation(vararg views: View): Animator {
                    // Same triangle-wave offset as the downward arrow, applied to translationX so
                    // the views move right and back.
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            this.duration = CARD_TARGET_ARROW_ANIMATION_DURATION
                            repeatCount = ValueAnimator.INFINITE
                            repeatMode = ValueAnimator.RESTART
                            interpolator = generateLinearInterpolator()
                            addUpdateListener {
                                val fraction = it.animatedFraction
                                val offset = DipPxConversion.dip2px(5f) * (if (fraction < .5f) fraction else 1 - fraction) * 2
                                for (v in views)
                                    v.translationX = offset
                            }
                        }
                }
                /** 目标箭头向左往复移动 */
                @JvmStatic
                fun buildCardTargetArrowLeftAnimation(vararg views: View): Animator {
                    // Same as the right-moving arrow but with the offset negated, so the views
                    // move left and back.
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            this.duration = CARD_TARGET_ARROW_ANIMATION_DURATION
                            repeatCount = ValueAnimator.INFINITE
                            repeatMode = ValueAnimator.RESTART
                            interpolator = generateLinearInterpolator()
                            addUpdateListener {
                                val fraction = it.animatedFraction
                                val offset = DipPxConversion.dip2px(5f) * (if (fraction < .5f) fraction else 1 - fraction) * 2
                                for (v in views)
                                    // Only the sign differs from the right-moving version; the
                                    // peak is still 5 dp at the middle of each cycle.
                                    v.translationX = -offset
                            }
                        }
                }
                /**
                 * All three arrow animators share this 2000 ms cycle, so arrows started together
                 * stay in step.
                 */
                const val CARD_TARGET_ARROW_ANIMATION_DURATION: Long = 2000

                /**
                 * Slides a snippet item up from 15 dp below its place while fading it in.
                 */
                fun buildSelectableSnippetFadeInAnimation(root: View, index: Int): Animator {
                    // Converted to px once per call; the update listener reuses it.
                    val move = DipPxConversion.dip2px(15f).toFloat()
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            interpolator = generateAccelerateDecelerateInterpolator()
                            duration = COMMON_FADE_IN_DURATION
                            // Staggers items by their index: index 0 starts at once and index 3
                            // waits 150 ms, so a list appears one item after another. The view
                            // keeps its current alpha and translation until its delay passes.
                            startDelay = 50L * index
                            addUpdateListener {
                                val value = it.animatedFraction
                                // At fraction 0 the item is 15 dp below its place, and at fraction
                                // 1 it is in place; for example, at 0.5 it sits 7.5 dp low at half
                                // alpha.
                                root.translationY = (1 - value) * move
                                root.alpha = value
                            }
                        }
                }

                /**
                 * Slides content views in from the left by the root's width while the overlay
                 * ("mongolia") views fade in. Content starts one full root width to the left.
                 */
                fun buildSelectableSnippetSelectedFadeInAnimation(rootView: View, mongoliaViews: Array<View>, contentViews: Array<View>): Animator {
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            interpolator = generateAccelerateDecelerateInterpolator()
                            duration = COMMON_FADE_IN_DURATION
                            addUpdateListener {
                                val value = it.animatedFraction
                                // Width is read every frame, so the animation follows layout
                                // changes; if the root has not been laid out yet, width is 0 and
                                // the content does not move.
                                val move = (1 - value) * -rootView.width
                                for (view in contentViews)
                                    view.translationX = move
                                for (view in mongoliaViews)
                                    view.alpha = value
                            }
                        }
                }

                /**
                 * Slides the view in from the right by its own width while fading it in, with the
                 * ease-out curve.
                 */
                fun buildHandCardsAreaEliminateMongoliaFadeInAnimation(view: View): Animator {
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            interpolator = generateDecelerateInterpolator()
                            duration = COMMON_FADE_IN_DURATION
                            addUpdateListener {
                                val value = it.animatedFraction
                                view.alpha = value
                                // Uses the view's current width each frame; an unmeasured view
                                // (width 0) just fades without moving.
                                view.translationX = (1 - value) * view.width
                            }
                        }
                }


                /**
                 * Plain 350 ms alpha fade-in via ObjectAnimator; unlike
                 * buildCommonAlphaFadeInAnimation it does not set alpha to 0 ahead of time, but
                 * ObjectAnimator applies the start value once the animation starts.
                 */
                fun buildViewTeammateHandCardsButtonFadeInAnimation(view: View): Animator {
                    return ObjectAnimator.ofFloat(view, "alpha", .0f, 1f)
                        .apply {
                            interpolator = generateAccelerateDecelerateInterpolator()
                            duration = COMMON_FADE_IN_DURATION
                        }
                }

                /**
                 * Shows a card description: the background grows horizontally from its left edge
                 * while the text fades in, after a 200 ms delay. Returns null when either view is
                 * null, so callers must check the result before starting it.
                 */
                fun buildViewSelectingCardDescFadeInAnimation(bg: View?, tv: View?): ValueAnimator? {
                    if (bg == null || tv == null)
                        return null

                    // A pivot at x = 0 makes scaleX grow from the left edge instead of from the
                    // center.
                    bg.pivotX = .0f
                    return ValueAnimator.ofFloat(.0f, 1f).apply {
                        duration = SELECTING_HAND_CARD_DESC_FADE_IN_DURATION
                        interpolator = generateAccelerateDecelerateInterpolator()
                        // The delay equals SELECTING_TARGET_FADE_IN_DURATION so the description
                        // follows the 200 ms target fade.
                        startDelay = SELECTING_TARGET_FADE_IN_DURATION
                        addListener(object : AnimatorListenerAdapter() {
                            // Resets both views to collapsed or transparent and makes them
                            // visible, so they appear from zero and do not flash their old state.
                            override fun onAnimationStart(animation: Animator) {
                                bg.scaleX = .0f
                                tv.alpha = .0f
                                bg.visibility = View.VISIBLE
                                tv.visibility = View.VISIBLE
                            }
                        })
                        addUpdateListener {
                            val value = it.animatedFraction
                            bg.scaleX = value
                            tv.alpha = value
                        }
                    }
                }
                const val SELECTING_HAND_CARD_DESC_FADE_IN_DURATION: Long = 350
                const val SELECTING_TARGET_FADE_IN_DURATION: Long = 200

                /**
                 * Reverse of the fade-in: background width and text alpha go from 1 to 0 over 200
                 * ms, then both views are set to GONE. Returns null when either view is null.
                 */
                fun buildViewSelectingCardDescFadeOutAnimation(bg: View?, tv: View?): ValueAnimator? {
                    if (bg == null || tv == null)
                        return null

                    return ValueAnimator.ofFloat(.0f, 1f).apply {
                        duration = SELECTING_HAND_CARD_DESC_FADE_OUT_DURATION
                        interpolator = generateAccelerateDecelerateInterpolator()
                        addListener(object : AnimatorListenerAdapter() {
                            // onAnimationEnd also runs after cancel(), so the views end up GONE
                            // even if the fade-out is interrupted.
                            override fun onAnimationEnd(animation: Animator) {
                                bg.visibility = View.GONE
                                tv.visibility = View.GONE
                            }
                        })
                        addUpdateListener {
                            // Inverts the fraction so the values run from 1 down to 0; the pivot
                            // set by the fade-in, if it ran, makes the background shrink toward
                            // its left edge.
                            val value = 1 - it.animatedFraction
                            bg.scaleX = value
                            tv.alpha = value
                        }
                    }
                }
                const val SELECTING_HAND_CARD_DESC_FADE_OUT_DURATION: Long = 200

                /**
                 * Despite the HP name this is a fade-out: every view goes from alpha 1 to 0 over
                 * 350 ms.
                 */
                fun buildHPDecreasedAnimation(vararg views: View): Animator {
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            interpolator = generateAccelerateDecelerateInterpolator()
                            duration = COMMON_FADE_IN_DURATION
                            addUpdateListener {
                                val value = 1 - it.animatedFraction
                                for (v in views)
                                    v.alpha = value
                            }
                        }
                }

                /** 700ms */
                fun buildHPDecreaseAvatarMongoliaAnimation(view: View): Animator {
                    // Flashes the overlay from 0.2 up to 0.6, then down to 0.
                    return ObjectAnimator.ofFloat(view, "alpha", .2f, .6f, .0f)
                            .apply {
                                interpolator = generateAccelerateDecelerateInterpolator()
                                // Forces alpha to 0 at the end, which also runs on cancel, so an
                                // interrupted flash does not leave the overlay half visible.
                                addListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        view.alpha = .0f
                                    }
                                })
                                duration = 700
                            }
                }

                /**
                 * Shakes the view through 10 random x/y keyframes over 440 ms, then returns it to
                 * where it started.
                 */
                @Suppress("ConvertToStringTemplate")
                fun buildHPDecreaseAvatarAnimation(view: View): Animator {
                    // A new Random per call, so each shake follows a different path.
                    val random = Random()
                    val divide = DipPxConversion.dip2px(2.5f)
                    val distance = divide * 2
                    // For keyframes 0–8, nextInt(distance) − divide gives a value from −divide to
                    // divide − 1. For example, with divide at 5 px the offsets fall in −5..4.
                    // nextInt needs distance above 0, so this relies on dip2px(2.5f) being at
                    // least 1.
                    val translationXValuesArray = FloatArray(10) {
                        // The last keyframe is forced to 0 so the shake always ends where the view
                        // started.
                        if (it == 9)
                            return@FloatArray .0f
                        (random.nextInt(distance) - divide).toFloat()
                    }
                    val translationYValuesArray = FloatArray(10) {
                        if (it == 9)
                            return@FloatArray .0f
                        (random.nextInt(distance) - divide).toFloat()
                    }
                    // Both axes go into one ObjectAnimator, so x and y keyframes change together.
                    return ObjectAnimator.ofPropertyValuesHolder(
                            view,
                            PropertyValuesHolder.ofFloat("translationX", *translationXValuesArray),
                            PropertyValuesHolder.ofFloat("translationY", *translationYValuesArray))
                        .apply {
                            interpolator = generateAccelerateDecelerateInterpolator()
                            duration = HP_DECREASED_AVATAR_DURATION
                        }
                }
                const val HP_DECREASED_AVATAR_DURATION: Long = 440

                /**
                 * Pulses the dying overlay alpha 0.6 → 0.2 → 0.6 every second, forever; the caller
                 * must cancel it when the seat leaves the dying state.
                 */
                fun buildDyingMongoliaAnimation(view: View): Animator {
                    // Start and end values match, so each restart continues without a jump.
                    return ObjectAnimator.ofFloat(view, "alpha", .6f, .2f, .6f)
                            .apply {
                                interpolator = generateAccelerateDecelerateInterpolator()
                                repeatCount = ObjectAnimator.INFINITE
                                duration = DYING_MONGOLIA_DURATION
                            }

                }
                const val DYING_MONGOLIA_DURATION: Long = 1000

                /**
                 * Drops a tag in from 3.75× size to 1× while it fades in; for example, at fraction
                 * 0.5 the scale is 3.75 − 1.375 = 2.375 and alpha is 0.5.
                 */
                fun buildObsoletedTagFadeInAnimation(view: View): Animator {
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            interpolator = generateAccelerateDecelerateInterpolator()
                            duration = COMMON_FADE_IN_DURATION
                            addUpdateListener {
                                val value = it.animatedFraction
                                view.scaleX = 3.75f - value * 2.75f
                                view.scaleY = 3.75f - value * 2.75f
                                view.alpha = value
                            }
                        }
                }

                /** 850ms */
                fun buildAutoStartGameStartingAnimation(hint: View, vararg views: View?): Animator
                        = ValueAnimator.ofFloat(.0f, 1f)
                    .apply {
                        // Three phases on an 850 ms timeline: 0–350 the views grow from 1× to 1.1×
                        // at full opacity; 350–700 they fade out while shrinking from 1.1× to
                        // 0.9×; after 700 they stay hidden at 0.9×. Null entries in views are
                        // skipped.
                        interpolator = generateAccelerateDecelerateInterpolator()
                        duration = AUTO_START_GAME_STARING_DURATION
                        addUpdateListener {
                            // Maps the eased fraction onto 0–850 "ms" positions, so the phase
                            // limits are points on the eased timeline and not wall-clock times.
                            val value = AUTO_START_GAME_STARING_DURATION * it.animatedFraction
                            when {
                                // Example: at 175 the scale is 1 + 0.5 × 0.1 = 1.05 with alpha 1.
                                value <= 350 -> {
                                    val sc = 1 + ((value / 350f) * 0.1f)
                                    for (view in views)
                                        if (view != null) {
                                            view.alpha = 1f
                                            view.scaleX = sc
                                            view.scaleY = sc
                                        }
                                }
                                // Example: at 525 the progress is 0.5, so alpha is 0.5 and scale
                                // is 1.1 − 0.1 = 1.0.
                                value <= 700 -> {
                                    val progress = (value - 350f) / 350f
                                    val alpha = 1 - progress
                                    val sc = 1.1f - progress * 0.2f
                                    for (view in views)
                                        if (view != null) {
                                            view.alpha = alpha
                                            view.scaleX = sc
                                            view.scaleY = sc
                                        }
                                }
                                else -> {
                                    // Holds the final state on every later frame, so the views
                                    // stay hidden through the end.
                                    for (view in views)
                                        if (view != null) {
                                            view.alpha = 0f
                                            view.scaleX = 0.9f
                                            view.scaleY = 0.9f
                                        }
                                }
                            }
                            when {
                                // The hint starts fading in once the views are partly faded: at
                                // 675 its alpha is (675 − 500) / 350 = 0.5, and at 850 it reaches
                                // exactly 1.
                                value > 500 -> {
                                    hint.alpha = (value - 500) / 350
                                }
                                else -> {
                                    hint.alpha = 0f
                                }
                            }
                        }
                     }
                const val AUTO_START_GAME_STARING_DURATION: Long = 850

                /**
                 * Opens the teammate hand-card popup: the background scales from 0 to 1 in both
                 * axes, and the content stays hidden until 30% progress, then fades in over the
                 * rest. Returns null when either view is null.
                 */
                fun buildViewTeammatesHandCardsFadeInAnimation(bg: View?, content: View?): Animator? {
                    if (bg == null || content == null)
                        return null
                    return ValueAnimator.ofFloat(.0f, 1f).apply {
                        interpolator = generateAccelerateDecelerateInterpolator()
                        duration = VIEW_TEAMMATE_HAND_CARDS_FADE_IN
                        addUpdateListener {
                            val alpha = it.animatedFraction
                            bg.scaleX = alpha
                            bg.scaleY = alpha
                            // After the 0.3 threshold, alpha = (progress − 0.3) / 0.7; for
                            // example, progress 0.65 gives 0.5, and 1.0 gives exactly 1.
                            if (alpha < 0.3f)
                                content.alpha = .0f
                            else
                                content.alpha = (alpha - 0.3f) / 0.7f
                        }
                    }
                }
                const val VIEW_TEAMMATE_HAND_CARDS_FADE_IN: Long = 500

                /**
                 * Closes the popup: the background shrinks from 1 to 0 over 350 ms, and the
                 * content fades out faster, reaching 0 at 57.1% progress.
                 */
                fun buildViewTeammatesHandCardsFadeOutAnimation(bg: View?, content: View?): Animator? {
                    if (bg == null || content == null)
                        return null
                    return ValueAnimator.ofFloat(.0f, 1f).apply {
                        interpolator = generateAccelerateDecelerateInterpolator()
                        duration = VIEW_TEAMMATE_HAND_CARDS_FADE_OUT
                        addUpdateListener {
                            val progress = it.animatedFraction
                            val alpha = 1 - progress
                            bg.scaleX = alpha
                            bg.scaleY = alpha
                            // Example: progress 0.2855 gives content alpha 0.5. Past 0.571 the
                            // content is already invisible while the background is still
                            // shrinking.
                            if (progress < 0.571f)
                                content.alpha = 1 - (progress / 0.571f)
                            else
                                content.alpha = .0f
                        }
                    }
                }
                const val VIEW_TEAMMATE_HAND_CARDS_FADE_OUT = 350L

                /**
                 * Hint durations with no builder in this file; the code that uses them sets up its
                 * own animators.
                 */
                const val PLAY_CARD_BUTTON_HINT_DURATION: Long = 1000
                const val STOP_SING_HINT_DURATION: Long = 400
            }
        }

        /** 卡牌动画 */
        @Suppress("unused")
        interface Card {
            /**
             * Card movement builders. Each returns a ViewTransitionAnimator.TransitionBuilder from
             * a source view to a target anchor with duration, interpolators and clean-up flags
             * already set; the caller adds anything else and starts it.
             */
            companion object {
                // 卡牌飞行动画
                fun buildHandCardCoveringTransition(handCard: View, targetHandCardAnchor: View, transitionListener: ViewTransitionAnimator.TransitionListener?): ViewTransitionAnimator.TransitionBuilder {
                    // Moves a hand card onto the target card anchor over 350 ms and keeps the
                    // moved view afterward (removeViewWhileFinished false) without fading it.
                    return ViewTransitionAnimator.TransitionBuilder(handCard, targetHandCardAnchor)
                        .removeViewWhileFinished(false)
                        .alphaFadeoutEnabled(false)
                        .duration(CARD_COVERING_DURATION)
                        .transitionListener(transitionListener)
                        .transitionType(0)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }
                const val CARD_COVERING_DURATION: Long = 350

                /**
                 * Bare 0→1 animator over 500 ms with no update listener; the caller must add one
                 * to move anything.
                 */
                fun buildOffsetChatAreaBottomAnimator(): ValueAnimator {
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            duration = 500L
                            interpolator = generateAccelerateDecelerateInterpolator()
                        }
                }

                /**
                 * Deals one card from the deck anchor to a hand-card anchor over 500 ms. A clone
                 * delegate, when given, lets the caller supply the view that flies.
                 */
                fun buildHandCardsDealCardFromDeckTransition(deckAnchor: View, handCardAnchor: View, transitionListener: ViewTransitionAnimator.TransitionListener?, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(deckAnchor, handCardAnchor)
                        .removeViewWhileFinished(false)
                        .alphaFadeoutEnabled(false)
                        .duration(DEAL_CARD_FROM_DECK_DURATION)
                        .transitionListener(transitionListener)
                        .delegateViewClone(viewCloneDelegator)
                        .transitionType(1)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }
                const val DEAL_CARD_FROM_DECK_DURATION: Long = 500

                /**
                 * Sends a hand card back to the deck over 800 ms and removes the moving view when
                 * finished.
                 */
                fun buildHandCardsShuffleCardToDeckTransition(handCard: View, deckAnchor: View, transitionListener: ViewTransitionAnimator.TransitionListener?): ViewTransitionAnimator.TransitionBuilder {
                    // The layout interpolator finishes the move by the halfway point (input × 2,
                    // capped at 1), and the alpha interpolator stays at 0 until then and rises to
                    // 1 by the end. For example, at input 0.75 the card is already at the deck and
                    // the alpha interpolator reads 0.5, so moving and fading never overlap.
                    return ViewTransitionAnimator.TransitionBuilder(handCard, deckAnchor)
                        .removeViewWhileFinished(true)
                        .alphaFadeoutEnabled(true)
                        .duration(SHUFFLE_CARD_TO_DECK_DURATION)
                        .transitionListener(transitionListener)
                        .transitionType(0)
                        // 前半程移动，后半程渐隐
                        .alphaInterpolator(Interpolator { input -> if (input < .5f) .0f else (input - .5f) * 2 })
                        .layoutInterpolator(Interpolator { input -> if (input < .5f) input * 2 else 1f })
                }
                const val SHUFFLE_CARD_TO_DECK_DURATION: Long = 800

                /**
                 * Deals a card back out of the deck after a shuffle over 500 ms. The alpha
                 * interpolator stays at 0 for the first half, while the move eases across the
                 * whole duration.
                 */
                fun buildHandCardsShuffleCardFromDeckTransition(deckAnchor: View, handCardAnchor: View, transitionListener: ViewTransitionAnimator.TransitionListener?, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(deckAnchor, handCardAnchor)
                            .removeViewWhileFinished(false)
                            .alphaFadeoutEnabled(true)
                            .duration(SHUFFLE_CARD_FROM_DECK_DURATION)
                            .transitionListener(transitionListener)
                            .delegateViewClone(viewCloneDelegator)
                            .transitionType(1)
                            // 前半程保持不透明
                            .alphaInterpolator(Interpolator { input -> if (input < .5f) .0f else (input - .5f) * 2 })
                            .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }
                const val SHUFFLE_CARD_FROM_DECK_DURATION: Long = 500
                /**
                 * 700 ms value for the from-deck step, declared beside its duration; this file
                 * does not apply it itself.
                 */
                const val SHUFFLE_CARD_FROM_DECK_DELAY: Long = 700

                /**
                 * Moves the player's own card to the play area over 500 ms, keeping the moved
                 * view; unlike the other-seat version it takes no clone delegate.
                 */
                fun buildHandCardsPlayCardToPlayCardAreaTransition(handCard: View, playCardArea: View): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(handCard, playCardArea)
                        .removeViewWhileFinished(false)
                        .alphaFadeoutEnabled(false)
                        .duration(PLAY_CARD_TO_DECK_DURATION)
                        .transitionType(0)
                        .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }
                const val PLAY_CARD_TO_DECK_DURATION: Long = 500

                /**
                 * Fades the played card out over 500 ms; the listener is attached only when
                 * non-null, so callers that need the end event must pass one.
                 */
                fun buildHandCardsFadeoutWithSkillAnimation(handCard: View, listener: Animator.AnimatorListener?): Animator
                        = ObjectAnimator.ofFloat(handCard, "alpha", 1f, .0f)
                    .apply {
                        interpolator = generateAccelerateDecelerateInterpolator()
                        duration = 500L
                        if (listener != null)
                            addListener(listener)
                    }

                /**
                 * Other players' deal: from the deck to their hand-cards anchor, with the moving
                 * view removed on arrival because their cards are not shown individually.
                 */
                fun buildOtherSeatsDealCardFromDeckTransition(deckAnchor: View, seatHandCardsAnchor: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(deckAnchor, seatHandCardsAnchor)
                            .removeViewWhileFinished(true)
                            .alphaFadeoutEnabled(false)
                            .duration(DEAL_CARD_FROM_DECK_DURATION)
                            .delegateViewClone(viewCloneDelegator)
                            .transitionType(1)
                            .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * Other players' shuffle-out: same split as the player's version, moving in the
                 * first half and changing alpha in the second, with the 800 ms duration.
                 */
                fun buildOtherSeatsShuffleCardToDeckTransition(seatHandCardsAnchor: View, deckAnchor: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(seatHandCardsAnchor, deckAnchor)
                            .removeViewWhileFinished(true)
                            .alphaFadeoutEnabled(true)
                            .duration(SHUFFLE_CARD_TO_DECK_DURATION)
                            .delegateViewClone(viewCloneDelegator)
                            .transitionType(1)
                            // 前半程移动，后半程渐隐
                            .alphaInterpolator(Interpolator { input -> if (input < .5f) .0f else (input - .5f) * 2 })
                            .layoutInterpolator(Interpolator { input -> if (input < .5f) input * 2 else 1f })
                }

                /**
                 * Other players' shuffle-in: deck to seat over 500 ms, with the moving view
                 * removed when finished.
                 */
                fun buildOtherSeatsShuffleCardFromDeckTransition(deckAnchor: View, seatHandCardsAnchor: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(deckAnchor, seatHandCardsAnchor)
                            .removeViewWhileFinished(true)
                            .alphaFadeoutEnabled(true)
                            .duration(SHUFFLE_CARD_FROM_DECK_DURATION)
                            .delegateViewClone(viewCloneDelegator)
                            .transitionType(1)
                            // 前半程保持不透明
                            .alphaInterpolator(Interpolator { input -> if (input < .5f) .0f else (input - .5f) * 2 })
                            .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * Moves another seat's card to the play area over 500 ms and keeps the result
                 * there, matching the player's own play-card transition.
                 */
                fun buildOtherSeatsSeatPlayCardToPlayCardAreaTransition(seatHandCardsAnchor: View, playCardArea: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(seatHandCardsAnchor, playCardArea)
                            .removeViewWhileFinished(false)
                            .alphaFadeoutEnabled(false)
                            .delegateViewClone(viewCloneDelegator)
                            .duration(PLAY_CARD_TO_DECK_DURATION)
                            .transitionType(1)
                            .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }

                /**
                 * Moves a card from the seat that loses it to the seat that takes it over 850 ms,
                 * with the same move-then-alpha split as the shuffle-out.
                 */
                fun buildOtherSeatsSnatchCardTransition(snatchedHandCardsView: View, beSnatchedHandCardsView: View, viewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator?): ViewTransitionAnimator.TransitionBuilder {
                    // The source is beSnatchedHandCardsView even though it is the second
                    // parameter, so the arguments run in the opposite order from the builder.
                    return ViewTransitionAnimator.TransitionBuilder(beSnatchedHandCardsView, snatchedHandCardsView)
                            .removeViewWhileFinished(true)
                            .alphaFadeoutEnabled(true)
                            .duration(SNATCH_CARD_DURATION)
                            .delegateViewClone(viewCloneDelegator)
                            .transitionType(1)
                            // 前半程移动，后半程渐隐
                            .alphaInterpolator(Interpolator { input -> if (input < .5f) .0f else (input - .5f) * 2 })
                            .layoutInterpolator(Interpolator { input -> if (input < .5f) input * 2 else 1f })
                }
                const val SNATCH_CARD_DURATION: Long = 850


                /**
                 * Flies an attack view onto a seat over 660 ms without scaling, then removes it.
                 * The card-attack curve makes most of the movement happen near the end.
                 */
                fun buildHandCardsAttackToSeatTransition(attackView: View, seatHandCardsAnchor: View): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(attackView, seatHandCardsAnchor)
                            .removeViewWhileFinished(true)
                            .scaleEnabled(false)
                            .alphaFadeoutEnabled(false)
                            .duration(CARD_ATTACK_TO_SEAT_DURATION)
                            .transitionType(0)
                            .layoutInterpolator(generateCardAttackInterpolator())
                }
                const val CARD_ATTACK_TO_SEAT_DURATION: Long = 660

                /**
                 * Moves a card the player is losing toward the given anchor over 350 ms. The
                 * outline provider is passed to the clone so it keeps the card's clipped shape,
                 * and the moving view is removed when finished.
                 */
                fun buildHandCardsBeSnatchedFromHandAreaTransition(handCard: View, anchor: View
                                                                   , cloneViewOutlineProvider: ViewOutlineProvider?
                                                                   , listener: ViewTransitionAnimator.TransitionListener?): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(handCard, anchor)
                            .cloneViewOutlineProvider(cloneViewOutlineProvider)
                            .removeViewWhileFinished(true)
                            .alphaFadeoutEnabled(false)
                            .transitionListener(listener)
                            .duration(HAND_CARD_TO_BE_SNATCH_DURATION)
                            .transitionType(1)
                            .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }
                const val HAND_CARD_TO_BE_SNATCH_DURATION: Long = 350

                /**
                 * Moves a taken card over 500 ms with transition type 2, the only builder in this
                 * file that uses that type.
                 */
                fun buildHandCardsSnatchedFromSnatchAreaTransition(handCard: View, anchor: View
                                                                   , cloneViewOutlineProvider: ViewOutlineProvider?
                                                                   , listener: ViewTransitionAnimator.TransitionListener?): ViewTransitionAnimator.TransitionBuilder {
                    return ViewTransitionAnimator.TransitionBuilder(handCard, anchor)
                            .cloneViewOutlineProvider(cloneViewOutlineProvider)
                            .removeViewWhileFinished(true)
                            .alphaFadeoutEnabled(false)
                            .transitionListener(listener)
                            .duration(SNATCH_CARD_TO_SEAT_DURATION)
                            .transitionType(2)
                            .layoutInterpolator(generateAccelerateDecelerateInterpolator())
                }
                const val SNATCH_CARD_TO_SEAT_DURATION = 500L

                /**
                 * After a 200 ms delay, both cards spin a full turn around the Y axis over 200 ms
                 * while the responding card fades out. For example, at fraction 0.5 both are at
                 * 180° and the responding card has alpha 0.5.
                 */
                fun buildRespondingExamineCardDisappearAnimation(examineCard: View, respondingCard: View, listener: Animator.AnimatorListener?): Animator {
                    return ValueAnimator.ofFloat(.0f, 1f)
                        .apply {
                            interpolator = generateAccelerateDecelerateInterpolator()
                            duration = RESPONDING_EXAMINE_CARD_DURATION
                            startDelay = RESPONDING_EXAMINE_CARD_DELAY
                            addUpdateListener {
                                val value = it.animatedFraction
                                // A full 360° ends in the same orientation the cards started in,
                                // so only the responding card's alpha is visibly different
                                // afterward.
                                val rotate = 360 * value
                                examineCard.rotationY = rotate
                                respondingCard.rotationY = rotate
                                respondingCard.alpha = 1 - value
                            }
                            if (listener != null)
                                addListener(listener)
                        }
                }
                const val RESPONDING_EXAMINE_CARD_DURATION: Long = 200
                const val RESPONDING_EXAMINE_CARD_DELAY: Long = 200
            }
        }
    }

    /**
     * Design-spec sizes in dp and sp for scaling views to the layouts; a raw value must be
     * converted to pixels before it is set on a view.
     */
    interface Layout {
        companion object {
            /** 设计稿中卡牌的宽度 */
            const val DESIGN_CARD_WIDTH_DP = 75f
            /** 设计稿中卡牌圆角的弧度 */
            const val DESIGN_CARD_RADIUS_DP = 10f
            /** 设计稿中卡牌卡名字号大小 */
            const val DESIGN_CARD_NAME_TEXT_SIZE_SP = 12f
            /** 设计稿中座位宽度 */
            const val DESIGN_WAITING_PAGE_SEAT_WIDTH_DP = 50f
            /** 设计稿中座位昵称字号 */
            const val DESIGN_WAITING_PAGE_SEAT_NICKNAME_TEXT_SIZE_RES = R.dimen.design_font_tiny
            /** 设计稿中准备（开始）按钮的宽度 */
            const val DESIGN_WAITING_PAGE_PREPARE_OR_START_BUTTON_WIDTH = 150f
            /** 设计稿中准备（开始）按钮的高度 */
            const val DESIGN_WAITING_PAGE_PREPARE_OR_START_BUTTON_HEIGHT = 40f
            /** 设计稿中准备（开始）按钮的文本字号 */
            const val DESIGN_WAITING_PAGE_PREPARE_OR_START_BUTTON_TEXT_SIZE_SP = 18f

            /** 设计稿中淘汰蒙层的宽度 */
            const val DESIGN_ELIMINATED_MONGOLIA_WIDTH_DP = 340f
            /** 设计稿中淘汰蒙层字号 */
            const val DESIGN_ELIMINATED_MONGOLIA_TEXT_SIZE_SP = 14f

            /** 卡牌技能动画默认缩放 */
            const val CARD_SKILL_ATTACK_DEFAULT_SCALE = 1f
            /** 演唱卡技能动画初始尺寸 */
            const val SING_CARD_SKILL_ATTACK_WIDTH_DP = 113.3f
            /** 演唱卡技能动画初始尺寸 */
            const val SING_CARD_SKILL_ATTACK_HEIGHT_DP = 61.3f
            /** 平底锅技能动画初始尺寸 */
            const val PAN_CARD_SKILL_ATTACK_WIDTH_DP = 83f
            /** 平底锅技能动画初始尺寸 */
            const val PAN_CARD_SKILL_ATTACK_HEIGHT_DP = 83f
            /** 平底锅技能动画终止尺寸 */
            const val PAN_CARD_SKILL_ATTACK_END_SCALE = 0.66f
            /** 考察卡技能动画初始尺寸 */
            const val EXAMINE_CARD_SKILL_ATTACK_WIDTH_DP = 313.3f
            /** 考察卡技能动画初始尺寸 */
            const val EXAMINE_CARD_SKILL_ATTACK_HEIGHT_DP = 40f
        }
    }

    /**
     * Banners shown to a player in the game: each id maps to a background video name and a text
     * image name. Default has id -1 and empty names.
     */
    enum class BannerPlayer(val id: Int, val effectName: String, val textName: String) {
        Default(-1, "", ""),
        YOUR_ROUND_BLUE(0, SingerDuelConfig.Resources.VideoResources.banner_blue, SingerDuelConfig.Resources.Image.GameBanner.banner_your_round_blue),
        YOUR_ROUND_RED(1, SingerDuelConfig.Resources.VideoResources.banner_red, SingerDuelConfig.Resources.Image.GameBanner.banner_your_round_red),
        NOT_SELECT_SONGS_BLUE(2, SingerDuelConfig.Resources.VideoResources.banner_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_no_select_song_blue),
        NOT_SELECT_SONGS_RED(3, SingerDuelConfig.Resources.VideoResources.banner_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_no_select_song_red),
        NOT_SELECT_SONGS_NUM_ONE(4, SingerDuelConfig.Resources.VideoResources.banner_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_no_select_song_seat_one),
        NOT_SELECT_SONGS_NUM_TWO(5, SingerDuelConfig.Resources.VideoResources.banner_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_no_select_song_seat_two),
        UN_PLAY_SING_CARD(6, SingerDuelConfig.Resources.VideoResources.banner_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_not_play_sing_card),
        SING_SUCCESS(7, SingerDuelConfig.Resources.VideoResources.banner_success, SingerDuelConfig.Resources.Image.GameBanner.banner_sing_success),
        SING_FAIL(8, SingerDuelConfig.Resources.VideoResources.banner_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_sing_fail),
        LOW_PASS(9, SingerDuelConfig.Resources.VideoResources.banner_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_low_pass),
        PERFECT_PASS(10, SingerDuelConfig.Resources.VideoResources.banner_perfect_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_perfect_pass),
        ELIMINATE(11, SingerDuelConfig.Resources.VideoResources.banner_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_eliminate),
        ;
        companion object {
            /**
             * Linear search over all entries; an id with no match returns Default instead of
             * throwing, so callers must handle Default's empty names.
             */
            fun look(id: Int): BannerPlayer {
                var banner = Default
                for (value in values()) {
                    if (value.id == id) {
                        banner = value
                        break
                    }
                }
                return banner
            }
        }
    }

    /**
     * Banners shown to spectators, with ids 0–9. These overlap the player ids numerically, so the
     * same id means different banners in the two enums.
     */
    enum class BannerSpectator(val id: Int, val effectName: String, val textName: String) {
        Default(-1, "", ""),
        USER_START_PLAY_CARD_BLUE(0, SingerDuelConfig.Resources.VideoResources.banner_other_blue, SingerDuelConfig.Resources.Image.GameBanner.banner_start_play_blue),
        USER_START_PLAY_CARD_RED(1, SingerDuelConfig.Resources.VideoResources.banner_other_red, SingerDuelConfig.Resources.Image.GameBanner.banner_start_play_red),
        USER_GO_TO_WAR_BLUE(2, SingerDuelConfig.Resources.VideoResources.banner_other_blue, SingerDuelConfig.Resources.Image.GameBanner.banner_go_to_war_blue),
        USER_GO_TO_WAR_RED(3, SingerDuelConfig.Resources.VideoResources.banner_other_red, SingerDuelConfig.Resources.Image.GameBanner.banner_go_to_war_red),
        UN_PLAY_SING_CARD(4, SingerDuelConfig.Resources.VideoResources.banner_other_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_not_play_sing_card_other),
        SING_SUCCESS(5, SingerDuelConfig.Resources.VideoResources.banner_other_success, SingerDuelConfig.Resources.Image.GameBanner.banner_sing_success_other),
        SING_FAIL(6, SingerDuelConfig.Resources.VideoResources.banner_other_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_sing_fail_other),
        LOW_PASS(7, SingerDuelConfig.Resources.VideoResources.banner_other_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_low_pass_other),
        PERFECT_PASS(8, SingerDuelConfig.Resources.VideoResources.banner_other_perfect_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_perfect_pass_other),
        ELIMINATE(9, SingerDuelConfig.Resources.VideoResources.banner_other_grey, SingerDuelConfig.Resources.Image.GameBanner.banner_eliminate_other);

        companion object {
            /**
             * Same lookup rule as BannerPlayer.look: first entry with a matching id, otherwise
             * Default.
             */
            fun look(id: Int): BannerSpectator {
                var banner = Default
                for (value in values()) {
                    if (value.id == id) {
                        banner = value
                        break
                    }
                }
                return banner
            }
        }
    }

    /**
     * Spectator banners for singing results where a team or player is switched; each has a third
     * image, exchangeName, for the switch text. There is no id lookup here, so callers pick an
     * entry directly.
     */
    enum class BannerSpectatorExchange(val id: Int, val effectName: String, val textName: String, val exchangeName: String) {
        Default(-1, "", "", ""),
        SING_SUCCESS_EXCHANGE_TEAM(0, SingerDuelConfig.Resources.VideoResources.banner_other_exchange_success, SingerDuelConfig.Resources.Image.GameBanner.banner_sing_success_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_team),
        SING_SUCCESS_EXCHANGE_PLAYER(1, SingerDuelConfig.Resources.VideoResources.banner_other_exchange_success, SingerDuelConfig.Resources.Image.GameBanner.banner_sing_success_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_player),
        LOW_PASS_EXCHANGE_TEAM(2, SingerDuelConfig.Resources.VideoResources.banner_other_exchange_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_low_pass_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_team),
        LOW_PASS_EXCHANGE_PLAYER(3, SingerDuelConfig.Resources.VideoResources.banner_other_exchange_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_low_pass_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_player),
        PERFECT_PASS_EXCHANGE_TEAM(4, SingerDuelConfig.Resources.VideoResources.banner_other_exchange_perfect_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_perfect_pass_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_team),
        PERFECT_PASS_EXCHANGE_PLAYER(5, SingerDuelConfig.Resources.VideoResources.banner_other_exchange_perfect_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_perfect_pass_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_player),
    }

    /**
     * Player-side version of the switch banners. It uses the same text images as the spectator
     * enum but the player's own videos.
     */
    enum class BannerPlayerExchange(val id: Int, val effectName: String, val textName: String, val exchangeName: String) {
        Default(-1, "", "", ""),
        SING_SUCCESS_EXCHANGE_TEAM(0, SingerDuelConfig.Resources.VideoResources.banner_exchange_success, SingerDuelConfig.Resources.Image.GameBanner.banner_sing_success_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_team),
        SING_SUCCESS_EXCHANGE_PLAYER(1, SingerDuelConfig.Resources.VideoResources.banner_exchange_success, SingerDuelConfig.Resources.Image.GameBanner.banner_sing_success_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_player),
        LOW_PASS_EXCHANGE_TEAM(2, SingerDuelConfig.Resources.VideoResources.banner_exchange_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_low_pass_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_team),
        LOW_PASS_EXCHANGE_PLAYER(3, SingerDuelConfig.Resources.VideoResources.banner_exchange_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_low_pass_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_player),
        PERFECT_PASS_EXCHANGE_TEAM(4, SingerDuelConfig.Resources.VideoResources.banner_exchange_perfect_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_perfect_pass_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_team),
        PERFECT_PASS_EXCHANGE_PLAYER(5, SingerDuelConfig.Resources.VideoResources.banner_exchange_perfect_pass, SingerDuelConfig.Resources.Image.GameBanner.banner_perfect_pass_exchange, SingerDuelConfig.Resources.Image.GameBanner.banner_switch_exchange_player),
    }

    /**
     * End-of-game banners: spectators see the red or blue win, while players see win or fail.
     */
    enum class SettlementBanner(val id: Int, val effectName: String, val textName: String) {
        Default(-1, "", ""),
        SPECTATOR_RED_WIN(0, SingerDuelConfig.Resources.VideoResources.settlement_banner_red_win, SingerDuelConfig.Resources.Image.GameBanner.settlementBanner_banner_red_win),
        SPECTATOR_BLUE_WIN(1, SingerDuelConfig.Resources.VideoResources.settlement_banner_blue_win, SingerDuelConfig.Resources.Image.GameBanner.settlementBanner_banner_blue_win),
        PLAYER_WIN(2, SingerDuelConfig.Resources.VideoResources.settlement_banner_win, SingerDuelConfig.Resources.Image.GameBanner.settlementBanner_banner_win),
        PLAYER_FAIL(3, SingerDuelConfig.Resources.VideoResources.settlement_banner_fail, SingerDuelConfig.Resources.Image.GameBanner.settlementBanner_banner_fail),

    }

    /**
     * Filled by parseNinePatchChunk; each array's length comes from the counts in the chunk
     * header.
     */
    class NinePatchChunk internal constructor(divXLen: Int, divYLen: Int, colorLen: Int) {
        internal var mDivX = IntArray(divXLen)
        internal var mDivY = IntArray(divYLen)
        internal var mColor = IntArray(colorLen)
        /**
         * Starts as an empty Rect, so padding stays zero unless parsing reaches the padding
         * fields.
         */
        internal val mPaddings = Rect()
    }

    /**
     * User id helpers for game code.
     */
    interface User {
        companion object {
            /**
             * Reads the current user's id from BaseUserConfig at call time, so it reflects whoever
             * is logged in when called.
             */
            @JvmStatic
            fun provideSelfUserId(): Int {
                return BaseUserConfig.ins().userIdInt
            }

            /**
             * 0 stands for "no user"; compare ids with this method instead of the literal.
             */
            @JvmStatic
            fun provideInvalidUserId(): Int {
                return 0
            }
        }
    }
}
