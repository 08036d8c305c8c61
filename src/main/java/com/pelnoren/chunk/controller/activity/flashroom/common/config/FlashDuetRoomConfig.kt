/*
 * Gathers the flash duet room's fixed timings, reason and status codes, mode parsing and
 * lyric-based accompaniment timing, plus shared visual helpers. Most members are constants on
 * companion objects, and the functions keep no state of their own, except ExplodeLightDrawable.
 * That drawable holds a colour and an animator for each side: its setters start or cancel 600 ms
 * animators, each animator tick blends a colour with evaluateColor, and refresh writes both
 * colours into the left-to-right gradient and asks the bound view to redraw. Redraws are posted
 * only after setBindingView has been called.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.config

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.image.cache.disc.naming.HashCodeFileNameGenerator
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.utils.TimeFormat
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * 极速合唱房配置
 */
interface FlashDuetRoomConfig {

	/**
	 * Timeouts and intervals are in milliseconds; for example LONG_IM_DISCONNECT_FAILED_TIMEOUT of
	 * 300000 ms is five minutes, and APPLY_PROGRESS_INTERVAL of 33 ms gives about 30 progress
	 * updates per second.
	 */
	companion object {

		/**
		 * 匹配结束动画时长 (ms)
		 */
		const val MATCH_END_DURATION = 1000L

		/**
		 * 匹配时最短显示时间 (ms)
		 */
		const val MATCH_MIN_DURATION = 2000L

		/**
		 * 申请直播用户显示时间间隔 (ms)
		 */
		const val APPLY_USER_SHOW_INTERVAL = 500L

		/**
		 * 申请直播匹配剩余用户人数
		 */
		const val APPLY_USER_MATCH_MAX_COUNT = 5

		/**
		 * 申请直播匹配最短展示时间
		 */
		const val APPLY_SHOW_MIN_DURATION = 3000L

		/**
		 * 匹配进度更新间隔 (ms)
		 */
		const val APPLY_PROGRESS_INTERVAL = 33L

		/**
		 * 开唱前短震动时长 (ms)
		 */
		const val SHORT_VIBRATE_DURATION = 300L

		/**
		 * 消息多次发送，每条消息的等待时长
		 */
		const val MESSAGE_REPEAT_SEND_INTERVAL = 1000L

		/**
		 * 一组im连接断开成功的超时时长 (ms)
		 */
		const val LONG_IM_DISCONNECT_TIMEOUT = 10000L

		/**
		 * 一组im连接断开失败的超时时长 (ms)
		 */
		const val LONG_IM_DISCONNECT_FAILED_TIMEOUT = 300000L

		/**
		 * 一方离开房间 可以倒计时时长
		 */
		const val ANOTHER_LEAVED_TIME_COUNTDOWN = 3000L

		/**
		 * 流断开超时时长
		 */
		const val AUDIO_STREAM_DISCONNECT_TIMEOUT = 15000L

		/**
		 * 获取当前服务器时间
		 *
		 * @return 毫秒
		 */
		@JvmStatic
		val serverTimeMillis: Long get() {
			// Evaluated on every read, so each access queries TimeFormat afresh rather than
			// returning a stored value.
			return TimeFormat.getServerTimeMillisByLocalWithoutNTP()
		}

	}

	/**
	 * 退房原因
	 */
	annotation class LeaveRoomReason {
		/**
		 * Holds the string reason codes; the annotation class declares no members or targets here
		 * and serves only as a named holder for them.
		 */
		companion object {
			/**
			 * 监听到im断开
			 */
			const val REASON_IM = "im"

			/**
			 * 可能监听到im断开而进行回收
			 */
			const val REASON_IM_RECYCLED = "imRecycled"

			/**
			 * 由于歌词为空
			 */
			const val REASON_LYIRC = "lyirc"

			/**
			 * 由于节拍无效
			 */
			const val REASON_BEAT_VALID = "beatValid"

			/**
			 * 由于电话忙线
			 */
			const val REASON_CALL_BUSY = "callBusy"

			/**
			 * 普通退出
			 */
			const val REASON_NORMAL = "normal"

			/**
			 * 由于歌曲播放完成退房
			 */
			const val REASON_FINISH = "finish"

			/**
			 * 由于音频模块问题
			 */
			const val REASON_AUDIO = "audio"

			/**
			 * 由于服务端不正常通知导致退房
			 */
			const val REASON_SERVER_NOTIFY = "serverNotify"

			/**
			 * 下载中退房
			 */
			const val REASON_DOWNLOAD = "download"

			/**
			 * 直接跳转到房间外的页面
			 */
			const val REASON_JUMP = "jump"

			/**
			 * 由于trtc问题退房
			 */
			const val REASON_TRTC = "trtc"

			/**
			 * 其他原因
			 */
			const val REASON_OTHER = "other"
		}
	}

	/**
	 * 销毁房间原因
	 */
	annotation class RoomDestroyReason {
		companion object {
			/**
			 * 由于节拍不可用
			 */
			const val REASON_BEAT_NOT_AVAILABLE = "beatNotAvailable"

			/**
			 * 由于倒计时结束
			 */
			const val REASON_COUNTDOWN_END = "countdownEnd"

			/**
			 * 由于成员退出
			 */
			const val REASON_MEMBER_LEAVE = "memberLeave"

			/**
			 * 由于服务器通知
			 */
			const val REASON_SERVER = "server"

			/**
			 * 唱歌超时
			 */
			const val REASON_SING_TIME_OUT = "singTimeout"
		}
	}

	/**
	 * 连接状态
	 */
	annotation class ConnectStatus {
		/**
		 * Codes run from 0 to 4 with STATE_NONE at 0, so an uninitialised Int field reads as no
		 * state.
		 */
		companion object {

			/**
			 * 无状态
			 */
			const val STATE_NONE = 0

			/**
			 * 连接中
			 */
			const val STATE_CONNECTING = 1

			/**
			 * 重连中
			 */
			const val STATE_RECONNECTING = 2

			/**
			 * 连接成功
			 */
			const val STATE_CONNECTED = 3

			/**
			 * 连接失败
			 */
			const val STATE_CONNECT_FAILED = 4

		}
	}

	/**
	 * 下载失败原因
	 */
	annotation class DownloadFailedReason {
		/**
		 * Codes run from 1 to 13 without gaps; none uses 0.
		 */
		companion object {
			/**
			 * 歌词下载失败
			 */
			const val REASON_DOWNLOAD_LYRIC_FAILED = 1

			/**
			 * 下载音频压缩包失败
			 */
			const val REASON_DOWNLOAD_AUDIO_FAILED = 2

			/**
			 * 下载导唱文件失败
			 */
			const val REASON_DOWNLOAD_GUIDE_FAILED = 3

			/**
			 * 解压音频压缩包后的文件个数不对
			 */
			const val REASON_DOWNLOAD_AUDIO_UNZIP_FILES_COUNT_VALID = 4

			/**
			 * 音频压缩包 md5 校验失败
			 */
			const val REASON_DOWNLOAD_AUDIO_FILE_MD5_FAILED = 5

			/**
			 * 导唱文件 md5 校验失败
			 */
			const val REASON_DOWNLOAD_GUIDE_FILE_MD5_FAILED = 6

			/**
			 * 歌词校验失败
			 */
			const val REASON_LYRIC_INVALID = 7

			/**
			 * 磁盘空间不足
			 */
			const val REASON_DISK_SPACE_LIMIT = 8

			/**
			 * 节拍 api 错误
			 */
			const val REASON_BEAT_API_ERROR = 9

			/**
			 * 其他资源下载失败
			 */
			const val REASON_ANOTHER_DOWNLOAD_FAILED = 10

			/**
			 * 其他资源校验失败
			 */
			const val REASON_ANOTHER_RESOURCE_VALID = 11

			/**
			 * 节拍数据校验失败
			 */
			const val REASON_BEAT_VALID = 12

			/**
			 * 未知原因
			 */
			const val REASON_OTHER = 13

		}
	}

	/**
	 *  用户身份
	 */
	enum class Identity(val serverValue: String, val isAvailable: Boolean) {
		/**
		 * 无身份
		 */
		None("", false),

		/**
		 * 房主
		 */
		Anchor("anchor", true),

		/**
		 * 副唱
		 */
		Deputy("deputy", true)

	}

	/**
	 * 直播模式
	 */
	enum class PlayMode(val serverValue: String, val isAvailable: Boolean) {
		/**
		 * 默认无模式
		 */
		None("", false),

		/**
		 * 倒计时模式
		 */
		Countdown("countdown", true),

		/**
		 * 默契模式
		 */
		Tacit("tacit", true);

		companion object {
			/**
			 * 根据 serverValue 转 PlayMode
			 *
			 * @param mode serverValue
			 * @return PlayMode
			 */
			@JvmStatic
			fun parse(mode: String?): PlayMode {
				// Null and empty input return None before the loop, so None's empty serverValue is
				// never matched inside it.
				if (mode.isNullOrEmpty()) {
					return None
				}

				for (it in PlayMode.values()) {
					// The comparison ignores case, so "TACIT" and "tacit" both give Tacit.
					if (mode.equals(it.serverValue, true)) {
						return it
					}
				}

				// Any unknown value falls back to None rather than throwing.
				return None
			}

		}
	}

	/**
	 * 音频 合唱房专用配置
	 */
	interface AudioConfig {
		/**
		 * EFFECT_INDEX_APPLY and EFFECT_INDEX_MATCH are 0 and 1, both below EFFECT_INDEX_COUNT of
		 * 2.
		 */
		companion object {

			/**
			 * 申请直播混响音频索引
			 */
			const val EFFECT_INDEX_APPLY = 0

			/**
			 * 匹配混响音频索引
			 */
			const val EFFECT_INDEX_MATCH = 1

			/**
			 * 混响音频个数
			 */
			const val EFFECT_INDEX_COUNT = 2

		}
	}

	/**
	 * 歌唱相关的配置
	 */
	interface SingConfig {
		companion object {

			/**
			 * 在开始合唱前 3s 上传伴奏信息给服务器
			 */
			const val UPLOAD_INFO_BEFORE_FIRST_SENTENCE_TIME = 3000


			/**
			 * 静音彩蛋出现的时间间隔
			 */
			const val MUTE_LAMP_INTERVAL = 1000

			/**
			 * 静音彩蛋能够出现的最大次数
			 */
			const val ACCOMPANY_MAX_MUTE_LAMP_COUNT = 5

			/**
			 * 伴奏相对歌词的偏移 (ms)
			 */
			const val ACCOMPANY_FINISH_LYRIC_OFFSET = 5000

			/**
			 * 静音彩蛋灯延迟关闭时将最后一个灯关闭的时间
			 */
			const val SINGING_DELAY_TIME_MILLIS = 3000L

			/**
			 * 静音彩蛋被消耗结束后多久开始点亮下一个
			 */
			const val SING_FINISHING_TIME_INTERVAL = 2000L

			/**
			 * 静音彩蛋 没有歌词时 SKIP 的最小时间间隔
			 */
			const val SKIP_MIN_INTERVAL = 2000

			/**
			 * 根据当前时间戳生成伴奏任务 id
			 *
			 * @return taskId
			 */
			@JvmStatic
			fun generateAudioTaskId(): Int {
				// Whole seconds since the epoch, truncated to Int; calls within the same second
				// return the same id, e.g. 5000 ms and 5999 ms both give 5.
				return (System.currentTimeMillis() / 1000).toInt()
			}


			/**
			 * 开始播放伴奏的时间
			 *
			 * @param newLyricInfo 新版歌词
			 * @return 毫秒
			 */
			@JvmStatic
			fun calculateAccompanySkipTime(newLyricInfo: NewLyricInfo?): Int {
				return if (newLyricInfo != null) {
					// Starts the accompaniment 5000 ms before the lyric offset, clamped at 0:
					// offset 12000 gives 7000, and offset 3000 gives 0 instead of -2000.
					Math.max(0, newLyricInfo.offset - ACCOMPANY_FINISH_LYRIC_OFFSET)
				} else {
					// Without lyric info, playback starts from 0.
					0;
				}
			}

			/**
			 * 伴奏结束时间
			 *
			 * @param newLyricInfo 新版歌词
			 * @return 毫秒
			 */
			@JvmStatic
			fun calculateAccompanyFinishTime(newLyricInfo: NewLyricInfo?): Int {
				// A null lyric or one with no sentences yields 0; otherwise the lyric is known to
				// be non-null, so the assertion below holds.
				return if (newLyricInfo?.sentences.isNullOrEmpty()) {
					0
				} else {
					// Ends 5000 ms after the last sentence: a last endTime of 180000 gives 185000.
					newLyricInfo!!.sentences.last().endTime + ACCOMPANY_FINISH_LYRIC_OFFSET
				}
			}
		}
	}

	interface AccompanyConfig {
		companion object {

			/**
			 * 生成压缩包文件路径
			 *
			 * @param url 下载 url
			 * @return 本地文件路径
			 */
			fun generateDownloadFilePath(url: String?): String? {
				if (url == null) {
					// A null url has no path, so null is passed back to the caller.
					return null
				}

				// The file name is what HashCodeFileNameGenerator produces for the url, placed
				// under the accompaniment cache root; only the absolute path is built, and no file
				// is created.
				return File(SDCardConfig.FLASH_DUET_ACCOMPANY_CACHE_ROOT, HashCodeFileNameGenerator().generateWithExt(url, false)).absolutePath;
			}

		}
	}

	/**
	 * 布局相关的接口
	 */
	interface LayoutConfig {

		companion object {

			/**
			 * 唱歌行百字变无动画时长 ms
			 */
			const val SING_CHARACTER_FADE_IN_OUT_DURATION = 1000L

			/**
			 * 瞬时区域反馈呼吸灯动画时长 (ms)
			 */
			const val AREA_FADE_IN_OUT_DURATION = 250L

			/**
			 * 按钮入场退场动画时长 ms
			 */
			const val BUTTON_TRANSLATE_IN_OUT_DURATION = 500L

			/**
			 * 默契模式切换动画 ms
			 */
			const val MODE_CHANGE_TO_TACIT_DURATION = 4000L

			/**
			 * 场景切换动画 - bg
			 */
			const val SCENE_TRANSITION_ANIMATION_TAG_BG = "bg"

			/**
			 * 场景切换动画 - 本人头像框
			 */
			const val SCENE_TRANSITION_ANIMATION_TAG_SELF_AVATAR = "self_avatar"

			/**
			 * 场景切换动画 - 对方头像框
			 */
			const val SCENE_TRANSITION_ANIMATION_TAG_ANOTHER_AVATAR = "another_avatar"

			/**
			 * 产生一个渐变 drawable
			 *
			 * @param radius 圆角 px
			 * @return GradientDrawable
			 */
			@JvmStatic
			fun generateDurationGradientBg(radius: Float): ExplodeLightDrawable {
				// Each call returns a new drawable with its own animation state, so views do not
				// share explode colours.
				return ExplodeLightDrawable(radius);
			}

			/**
			 * 产生固定动效按钮背景
			 *
			 * @param radius 圆角 px
			 * @return GradientDrawable
			 */
			@JvmStatic
			fun generateButtonGradientBg(radius: Float): Drawable {
				return GradientDrawable().apply {
					setCornerRadius(radius);
					orientation = GradientDrawable.Orientation.LEFT_RIGHT;
					// Four fixed ARGB stops, laid out left to right across the button.
					colors = intArrayOf(-8751, -425037, -8220946, -8003608);
				}
			}

			/**
			 * 设置点击质感动画效果
			 *
			 * @param view view
			 */
			fun setButtonTouchAnimation(view: View?) {
				// Replaces any touch listener already set on the view; a null view is ignored.
				view?.setOnTouchListener { v, event ->
					if (v != null && event != null) {
						when (event.action) {
							MotionEvent.ACTION_DOWN -> {
								// Pressing dims the view to half opacity until the gesture ends.
								v.setAlpha(0.5F);
							}
							MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
								// Opacity is restored on both up and cancel, so a gesture taken
								// over by a parent does not leave the view dimmed.
								v.setAlpha(1.0F);
							}
						}
					}
					// Returning false leaves the event unconsumed, so the view's own click
					// handling still runs.
					false
				}
			}

			/**
			 * 强调类使用
			 */
			@JvmStatic
			fun generateEmphasizedInterpolator(): Interpolator {
				// A cubic Bézier with control points (0.2, 0) and (0, 1) between the fixed ends
				// (0, 0) and (1, 1); each call makes a new interpolator.
				return PathInterpolatorCompat.create(0.2f, 0.0f, 0.0f, 1.0f);
			}

			/**
			 * 减速类使用
			 */
			@JvmStatic
			fun generateDecelerateInterpolator(): Interpolator {
				// With the first control point at the origin and the second at (0, 1), progress
				// rises fast at the start and settles slowly.
				return PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f);
			}

			/**
			 * 加速类使用
			 */
			@JvmStatic
			fun generateAccelerateInterpolator(): Interpolator {
				// Control points (0.3, 0) and (1, 1) keep progress low early and speed it up
				// toward the end.
				return PathInterpolatorCompat.create(0.3f, 0.0f, 1.0f, 1.0f);
			}

		}

		/**
		 * 两侧光效背景
		 */
		class ExplodeLightDrawable(radius: Float) : GradientDrawable() {

			/**
			 * 默认色
			 */
			private val defaultColor = -1720024930

			/**
			 * 爆炸态 红色
			 */
			private val selfExplodedColor = -36690

			/**
			 * Target colour of the second (right-hand) gradient stop when the other side explodes.
			 */
			private val anotherExplodedColor = -9791489

			/**
			 * 当前左侧爆炸状态色值
			 */
			private var _curSelfColor = defaultColor

			/**
			 * 当前右侧爆炸状态色值
			 */
			private var _curAnotherColor = defaultColor;

			/**
			 * Logical explode states; the setters compare against these, so a repeated call with
			 * the same value does nothing.
			 */
			private var _isSelfExploded: Boolean = false
			private var _isAnotherExploded: Boolean = false

			/**
			 * Each slot holds at most one animator; its end listener clears the slot only while
			 * the slot still holds that same animator, so a newer one assigned meanwhile is kept.
			 */
			private var _selfAnimation: ValueAnimator? = null;
			private var _anotherAnimation: ValueAnimator? = null;
			private var _bothAnimation: ValueAnimator? = null;

			/**
			 * A weak reference, so the drawable does not keep the view alive; once the view is
			 * gone, refresh only updates the colours.
			 */
			private var _viewRef: WeakReference<View>? = null;

			init {
				setCornerRadius(radius);
				orientation = GradientDrawable.Orientation.LEFT_RIGHT;
				// Index 0 is the left (self) side and index 1 the right (another) side of the
				// left-to-right gradient.
				colors = intArrayOf(_curSelfColor, _curAnotherColor)
			}

			/**
			 * Until this is called, refresh changes colours but posts no redraw.
			 */
			fun setBindingView(view: View) {
				_viewRef = WeakReference(view);
			}

			fun setSelfExploded(isExploded: Boolean) {
				if (_isSelfExploded != isExploded) {
					_isSelfExploded = isExploded

					// 不为爆炸状态，则结束动画
					if (isExploded) {
						// Any animator still held is cancelled before a new one replaces the
						// field.
						if (_selfAnimation != null) {
							_selfAnimation!!.cancel()
						}

						_selfAnimation = ValueAnimator.ofFloat(0f, 1f).also {
							it.duration = 600
							it.interpolator = LayoutConfig.generateEmphasizedInterpolator();
							it.addUpdateListener { animator ->
								val value = animator.animatedFraction;
								// The animated fraction, already shaped by the interpolator,
								// blends from the default colour at 0 to selfExplodedColor at 1.
								_curSelfColor = evaluateColor(value, defaultColor, selfExplodedColor);
								refresh()
							}
							it.addListener(object : AnimatorListenerAdapter() {
								override fun onAnimationEnd(animation: Animator) {
									// Listeners are dropped at the end, so the finished animator
									// keeps no callbacks into this drawable.
									animation.removeAllListeners()
									if (_selfAnimation == animation) {
										_selfAnimation = null
									}
								}
							});
							it.start()
						}
					} else {
						if (_selfAnimation != null) {
							// Listeners are removed before cancelling, so the end callback does
							// not run for this animator and the field is cleared here instead.
							_selfAnimation!!.removeAllListeners()
							_selfAnimation!!.cancel()
							_selfAnimation = null
						}

						// Leaving the exploded state jumps straight to the default colour, with no
						// reverse animation.
						_curSelfColor = defaultColor
						refresh()
					}
				}
			}

			/**
			 * Mirrors setSelfExploded for the right-hand stop, using anotherExplodedColor and
			 * _anotherAnimation.
			 */
			fun setAnotherExploded(isExploded: Boolean) {
				if (_isAnotherExploded != isExploded) {
					_isAnotherExploded = isExploded

					// 不为爆炸状态，则结束动画
					if (isExploded) {
						if (_anotherAnimation != null) {
							_anotherAnimation!!.cancel()
						}

						_anotherAnimation = ValueAnimator.ofFloat(0f, 1f).also {
							it.duration = 600
							it.interpolator = LayoutConfig.generateEmphasizedInterpolator()
							it.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
								val value = animator.animatedFraction
								_curAnotherColor = evaluateColor(value, defaultColor, anotherExplodedColor)
								refresh()
							})

							it.addListener(object : AnimatorListenerAdapter() {
								override fun onAnimationEnd(animation: Animator) {
									animation.removeAllListeners()
									if (_anotherAnimation == animation) {
										_anotherAnimation = null
									}
								}
							})
							it.start()
						}
					} else {
						if (_anotherAnimation != null) {
							_anotherAnimation!!.removeAllListeners()
							_anotherAnimation!!.cancel()
							_anotherAnimation = null
						}

						_curAnotherColor = defaultColor
						refresh()
					}
				}
			}

			fun setAnyOneExploded(isExploded: Boolean) {
				// Returns only when both sides already have the requested state. Otherwise both
				// sides are set together; use the single-side setters to change one side alone.
				if (_isSelfExploded == isExploded && _isAnotherExploded == isExploded) {
					return
				}
				_isSelfExploded = isExploded
				_isAnotherExploded = isExploded
				// 不为爆炸状态，则结束动画
				if (isExploded) {
					if (_bothAnimation != null) {
						_bothAnimation!!.cancel()
					}
					// One animator drives both stops so the two sides blend in step; each tick
					// writes both colours before a single refresh.
					_bothAnimation = ValueAnimator.ofFloat(0f, 1f).also {
						it.duration = 600
						it.interpolator = LayoutConfig.generateEmphasizedInterpolator()
						it.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
							val value = animator.animatedFraction
							_curAnotherColor = evaluateColor(value, defaultColor, anotherExplodedColor)
							_curSelfColor = evaluateColor(value, defaultColor, selfExplodedColor)
							refresh()
						})
						it.addListener(object : AnimatorListenerAdapter() {
							override fun onAnimationEnd(animation: Animator) {
								animation.removeAllListeners()
								if (_bothAnimation == animation) {
									_bothAnimation = null
								}
							}
						})
						it.start()
					}
				} else {
					if (_bothAnimation != null) {
						_bothAnimation!!.removeAllListeners()
						_bothAnimation!!.cancel()
						_bothAnimation = null
					}

					// Both sides return to the default colour at once.
					_curSelfColor = defaultColor
					_curAnotherColor = defaultColor
					refresh()
				}

			}

			private fun refresh() {
				// Assigning a new array replaces both stops, keeping the [self, another] order set
				// in init.
				colors = intArrayOf(_curSelfColor, _curAnotherColor)
				// postInvalidateOnAnimation schedules the redraw for the next frame and may be
				// called off the UI thread.
				_viewRef?.get()?.postInvalidateOnAnimation();
			}

			/**
			 * 解析颜色值
			 *
			 * @param fraction   值，0-1
			 * @param startColor 起始色
			 * @param endColor   终止色
			 */
			private fun evaluateColor(fraction: Float, startColor: Int, endColor: Int): Int {
				//这里之所以会有2.2这个幂次，是因为sRGB
				val a1 = ((startColor shr 24) and 0xff) / 255f
				// RGB channels are raised to the 2.2 power to approximate linear light before
				// blending; alpha is blended as is.
				val r1 = (((startColor shr 16) and 0xff) / 255f).pow(2.2f)
				val g1 = (((startColor shr 8) and 0xff) / 255f).pow(2.2f)
				val b1 = ((startColor and 0xff) / 255f).pow(2.2f)
				val a2 = ((endColor shr 24) and 0xff) / 255f
				val r2 = (((endColor shr 16) and 0xff) / 255f).pow(2.2f)
				val g2 = (((endColor shr 8) and 0xff) / 255f).pow(2.2f)
				val b2 = ((endColor and 0xff) / 255f).pow(2.2f)
				val a = (a1 + (a2 - a1) * fraction)
				// The blended value is converted back with the 1/2.2 power. For a channel going
				// from 0 to 255 at fraction 0.5, linear 0.5 becomes about 0.73, i.e. 186 instead
				// of the 128 a plain blend would give.
				val r = (r1 + (r2 - r1) * fraction).pow(1.0f / 2.2f)
				val g = (g1 + (g2 - g1) * fraction).pow(1.0f / 2.2f)
				val b = (b1 + (b2 - b1) * fraction).pow(1.0f / 2.2f)

				// Channels are rounded to 0..255 and packed as ARGB; an alpha of 128 or more sets
				// the sign bit, giving a negative Int like the colour constants above.
				return a.times(255).roundToInt() shl 24 or
						(r.times(255).roundToInt() shl 16) or
						(g.times(255).roundToInt() shl 8) or
						b.times(255).roundToInt()
			}

		}

	}
}
