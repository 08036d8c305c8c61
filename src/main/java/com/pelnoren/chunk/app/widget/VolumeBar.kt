/*
 * Draws a vertical column of rounded items, filled from the bottom, to show a volume level, and
 * animates the fill toward a new level. Styled attributes set sizes, colors and the interval once
 * at construction. onMeasure and onSizeChanged work out the column's size and horizontal bounds,
 * and onSizeChanged then forces a fresh target. updateVolumeAndMax turns volume/max into a
 * fractional target item count and asks for a redraw. onDraw moves the current count toward that
 * target, one item per interval, and reposts itself until it arrives; mPreIndexChangedTime is
 * shared by both and picks jump, first frame or elapsed-time mode.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import com.pelnoren.party.R
import kotlin.math.roundToInt

/**
 * 音量条.
 * interval # 各动画状态的时间间隔
 * selected_color # 选中颜色
 * unselected_color # 未选中颜色
 * item_width # item 像素宽
 * item_height # item 像素高
 * item_radius # item 像素圆角
 * item_padding # item 像素间距
 * item_count # item 数量
 * volume_max # 最大音量
 * volume # 音量
 *
 * @property onVolumeUpdateListener OnVolumeUpdateListener?
 * @property mItemCount Int
 * @property mVolume Int
 */
class VolumeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {


	/**
	 * 选中颜色
	 */
	@ColorInt private var mSelectedColor: Int = 0


	/**
	 * 未选中颜色
	 */
	@ColorInt private var mUnselectedColor: Int = 0


	/**
	 * 每一个 item 的像素宽
	 */
	private var mItemWidth: Int = 50


	/**
	 * 每一个 item 的像素高
	 */
	private var mItemHeight: Int = 10


	/**
	 * 每一个 item 的圆角
	 */
	private var mItemRadius: Float = 0f


	/**
	 * 每一个 item 之间的间距
	 */
	private var mItemPadding: Int = 10


	/**
	 * item 总数量
	 */
	private var mItemCount: Int = 5


	/**
	 * 音量最大值
	 */
	private var mVolumeMax: Int = 100


	/**
	 * 当前音量
	 */
	private var mVolume: Int = 10


	/**
	 * 音量最大值
	 */
	fun getVolumeMax(): Int = mVolumeMax


	/**
	 * 当前音量
	 */
	val volume: Int
		get() = mVolume


	/**
	 * 当前选中的 item 数量
	 */
	private var mCurrentSelectedItemCount = 0f


	/**
	 * 目标 item[选中] 数量
	 */
	private var mTargetSelectedItemCount = 0f


	/**
	 * 监听器
	 */
	@set:JvmName("setOnVolumeUpdateListenerProperty")
	var onVolumeUpdateListener: OnVolumeUpdateListener? = null

	/**
	 * The property's own setter is given a different JVM name so that it does not clash with this
	 * function, which has the same JVM signature.
	 */
	fun setOnVolumeUpdateListener(listener: OnVolumeUpdateListener?) { onVolumeUpdateListener = listener }


	/**
	 * 音量监听
	 */
	interface OnVolumeUpdateListener {


		/**
		 *  回调音量变化中
		 */
		fun onVolumeUpdating(bar: VolumeBar, @FloatRange(from = .0) targetSelectedItemCount: Float, @FloatRange(from = .0) currentSelectedItemCount: Float)


		/**
		 *  回调音量变化已结束
		 */
		fun onVolumeUpdated(bar: VolumeBar, @FloatRange(from = .0) targetSelectedItemCount: Float, @FloatRange(from = .0) currentSelectedItemCount: Float)
	}


	/**
	 * From this point, there is the volume change time interval parameter
	 * 从此处往下为音量变化时间间隔参数
	 */


	/**
	 * 当前 item 变化时间间隔
	 */
	private var mEachItemChangeInterval: Long = 100L



	/**
	 * 前一个 item 变化时的时间(用于计算现时距之前的时间差)
	 */
	private var mPreIndexChangedTime: Long = 0L



	/**
	 * 前一个 item 变化时间默认值
	 */
	private var preChangedTimeNoTime: Long = 0L


	/**
	 * 前一个 item 变化不使用动画
	 */
	private val preChangedTimeNoAnimation: Long = -1L


	/**
	 * The rect and paint are reused on every frame, so drawing does not allocate; the rect is
	 * reset before each pass over the items.
	 */
	private val mRect by lazy { RectF() }


	private val mPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }


	/**
	 * Runs after the fields above have their defaults, so any attribute missing from the XML keeps
	 * that default.
	 */
	init {
		initAttrs(context, attrs, defStyleAttr)
	}


	/**
	 * 根据提供属性配置控件参数(颜色、大小、间距等).
	 *
	 * @param context Context?
	 * @param attrs AttributeSet?
	 * @param defStyleAttr Int
	 */
	private fun initAttrs(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
		context?.obtainStyledAttributes(attrs, R.styleable.VolumeBar)?.let {
			mSelectedColor = it.getColor(R.styleable.VolumeBar_vb_selected_color, mSelectedColor)
			mUnselectedColor = it.getColor(R.styleable.VolumeBar_vb_unselected_color, mUnselectedColor)
			mItemWidth = it.getDimensionPixelSize(R.styleable.VolumeBar_vb_item_width, mItemWidth)
			mItemHeight = it.getDimensionPixelSize(R.styleable.VolumeBar_vb_item_height, mItemHeight)
			// The radius is read as a pixel size, so it is rounded to whole pixels both as the
			// default and as the result.
			mItemRadius = it.getDimensionPixelSize(R.styleable.VolumeBar_vb_item_radius, mItemRadius.roundToInt()).toFloat()
			mItemPadding = it.getDimensionPixelSize(R.styleable.VolumeBar_vb_item_padding, mItemPadding)
			mItemCount = it.getInt(R.styleable.VolumeBar_vb_item_count, mItemCount)
			// Milliseconds per whole item of animation; onDraw divides elapsed frame time by this
			// value.
			mEachItemChangeInterval = it.getInt(R.styleable.VolumeBar_vb_interval, 100).toLong()
			mVolumeMax = it.getInt(R.styleable.VolumeBar_vb_volume_max, mVolumeMax)
			mVolume = it.getInt(R.styleable.VolumeBar_vb_volume, mVolume)
			// The typed array is recycled only after every value has been copied into fields.
			it.recycle()
		}
	}


	/**
	 * onMeasure
	 *
	 * @param widthMeasureSpec Int
	 * @param heightMeasureSpec Int
	 */
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// Width wraps a single item: under AT_MOST it is the smaller of the offered size and item
		// width plus padding, a zero offer uses the desired width, EXACTLY keeps the offer, and
		// UNSPECIFIED uses the desired width.
		var width: Int
		var mode = MeasureSpec.getMode(widthMeasureSpec)
		width = MeasureSpec.getSize(widthMeasureSpec)
		when (mode) {
			MeasureSpec.AT_MOST -> {
				val desiredWidth = mItemWidth + paddingLeft + paddingEnd
				width = if (width > 0) width.coerceAtMost(desiredWidth) else desiredWidth
			}
			MeasureSpec.EXACTLY -> { }
			else -> width = mItemWidth + paddingLeft + paddingEnd
		}


		var height: Int
		mode = MeasureSpec.getMode(heightMeasureSpec)
		height = MeasureSpec.getSize(heightMeasureSpec)
		when (mode) {
			MeasureSpec.AT_MOST -> {
				// Stack height is count times item height plus (count - 1) gaps; with the defaults
				// 5*10 + 4*10 = 90 before padding. Under AT_MOST, an offered height of 0 stays 0.
				val desiredHeight = mItemHeight * mItemCount + (mItemPadding * (mItemCount - 1)) + paddingTop + paddingBottom
				if (height > 0) height = height.coerceAtMost(desiredHeight)
			}
			MeasureSpec.EXACTLY -> { }
			else -> height = mItemHeight * mItemCount + (mItemPadding * (mItemCount - 1)) + paddingTop + paddingBottom
		}
		// 设置当前控件大小
		setMeasuredDimension(width, height)
	}


	/**
	 * Centres the item horizontally in the content area; when the item is wider than that area it
	 * is stretched to fill it. With w=100, paddings of 10 and width 50, the centre is 50, so the
	 * item spans 25..75.
	 */
	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		val minX = paddingLeft.toFloat()
		val maxX = (w - paddingRight).toFloat()
		val offsetX = paddingLeft + (w - paddingLeft - paddingRight) / 2F
		var leftX = offsetX - mItemWidth / 2F
		var rightX = offsetX + mItemWidth / 2F
		if (leftX < minX || rightX > maxX) {
			leftX = minX
			rightX = maxX
		}
		mItemLeftX = leftX
		mItemRightX = rightX
		mItemBottomY = (h - paddingBottom).toFloat()
		// Forces a non-animated recompute so the next draw places the current volume at once on
		// the new layout.
		updateVolumeAndMax(mVolume, mVolumeMax, false, true)
	}


	/**
	 * Item column bounds in pixels, written only by onSizeChanged; they stay 0 until the first
	 * layout.
	 */
	private var mItemLeftX = 0f
	private var mItemRightX = 0f
	private var mItemBottomY = 0f


	/**
	 * onDraw
	 *
	 * @param canvas Canvas?
	 */
	override fun onDraw(canvas: Canvas?) {
		val shouldPlay: Boolean
		val currentTime = System.currentTimeMillis()
		// A null canvas, or a count of zero or less, draws nothing and ends the animation loop.
		shouldPlay = canvas?.let { cvs ->
			val itemCount = mItemCount
			val currentItemCount = mCurrentSelectedItemCount
			val targetItemCount = mTargetSelectedItemCount
			if (itemCount > 0) {
				// Jump path: taken when animation is off (-1) or the target has been reached. It
				// also calls onVolumeUpdated on every plain redraw.
				if (mPreIndexChangedTime == preChangedTimeNoAnimation || targetItemCount == currentItemCount) {
					mCurrentSelectedItemCount = targetItemCount
					// Starts at the bottom item; each pass moves the rect up by height plus gap,
					// so index 0 is the lowest item.
					mRect.set(mItemLeftX, mItemBottomY - mItemHeight, mItemRightX, mItemBottomY)
					for (index in 0 until itemCount) {
						// The comparison uses < against a fractional target, so a target of 2.4
						// also selects index 2, i.e. three items.
						mPaint.color = if (index < targetItemCount) mSelectedColor else mUnselectedColor
						cvs.drawRoundRect(mRect, mItemRadius, mItemRadius, mPaint)
						mRect.offset(0f, (-(mItemHeight + mItemPadding)).toFloat())
					}
					onVolumeUpdateListener?.onVolumeUpdated(this, targetItemCount, mCurrentSelectedItemCount)
					false
				} else {
					// Elapsed time expressed in items. The first animated frame (time 0) moves 0;
					// with a 100 ms interval, a 16 ms frame moves 0.16 items.
					val intervalTime = if (mPreIndexChangedTime == preChangedTimeNoTime) .0f else (currentTime - mPreIndexChangedTime) / mEachItemChangeInterval.toFloat()
					var currentStageChangedEnded: Boolean
					// Steps toward the target in either direction and clamps at it, marking the
					// stage as ended once the step would reach or pass it.
					val changedCount: Float = if (targetItemCount > currentItemCount) {
						val count = currentItemCount + intervalTime
						currentStageChangedEnded = count >= targetItemCount
						if (currentStageChangedEnded) targetItemCount else count
					} else if (targetItemCount < currentItemCount) {
						val count = currentItemCount - intervalTime
						currentStageChangedEnded = count <= targetItemCount
						if (currentStageChangedEnded) targetItemCount else count
					} else {
						currentStageChangedEnded = true
						targetItemCount
					}


					mCurrentSelectedItemCount = changedCount
					// The integer part picks the one partly filled item; items below it are
					// selected and items above it are unselected.
					val floatingItemIndex = changedCount.toInt()


					mRect.set(mItemLeftX, mItemBottomY - mItemHeight, mItemRightX, mItemBottomY)
					for (index in 0 until itemCount) {
						mPaint.color = when {
							index < floatingItemIndex -> mSelectedColor
							// The fractional part sets the blend: at 1.16, item 1 is 16% of the
							// way from the unselected color to the selected color.
							index == floatingItemIndex -> evaluate(changedCount % 1, mUnselectedColor, mSelectedColor)
							else -> mUnselectedColor
						}
						cvs.drawRoundRect(mRect, mItemRadius, mItemRadius, mPaint)
						mRect.offset(0f, (-(mItemHeight + mItemPadding)).toFloat())
					}


					// Reaching the target reports onVolumeUpdated and stops; otherwise it reports
					// progress and asks for another frame.
					if (currentStageChangedEnded) {
						onVolumeUpdateListener?.onVolumeUpdated(this, targetItemCount, mCurrentSelectedItemCount)
						false
					} else {
						onVolumeUpdateListener?.onVolumeUpdating(this, mTargetSelectedItemCount, changedCount)
						true
					}
				}
			} else {
				false
			}
		} ?: false
		// Keeps this frame's time for the next step, or resets to 0, which also clears a pending
		// -1 so later smooth updates start from a zero step.
		if (shouldPlay) {
			mPreIndexChangedTime = currentTime
			postInvalidateOnAnimation()
		} else {
			mPreIndexChangedTime = preChangedTimeNoTime
		}
	}


	/**
	 * 音量变化.
	 *
	 * @param volume Int 音量值
	 * @param smooth Boolean 切换是否需要使用动画
	 * @param force Boolean 音量未变化时是否仍然刷新
	 */
	fun updateVolume(volume: Int, smooth: Boolean = false, force: Boolean = false) {
		// Keeps the current maximum and changes only the volume.
		updateVolumeAndMax(volume, mVolumeMax, smooth, force)
	}


	/**
	 * 音量变化和最大音量变化.
	 *
	 * @param volume Int 音量
	 * @param max Int 最大音量
	 * @param smooth Boolean 切换是否需要使用动画
	 * @param force Boolean 音量未变化时是否仍然刷新
	 */
	fun updateVolumeAndMax(volume: Int, max: Int, smooth: Boolean, force: Boolean) {
		// Does nothing when neither value changes, unless force is set.
		if (mVolume != volume || mVolumeMax != max || force) {
			mVolume = volume
			mVolumeMax = max
			// A non-smooth call sets -1 so the next draw jumps. A smooth call keeps the timing
			// state, so a running animation carries on from its current count.
			if (!smooth) mPreIndexChangedTime = preChangedTimeNoAnimation
			if (max < volume) mVolume = max
			// A max of 0 or less selects all items. Otherwise, with 5 items, volume 48 and max
			// 100, the target is 2.4; the result is clamped to 0..count.
			mTargetSelectedItemCount = if (max <= 0) mItemCount.toFloat() else (mItemCount * (mVolume.toFloat() / max)).coerceAtMost(mItemCount.toFloat()).coerceAtLeast(.0f)
			// Draws directly only for a non-smooth call on the main thread; other calls post to
			// the next animation frame, which can be called from any thread.
			if (Looper.getMainLooper() == Looper.myLooper() && !smooth) invalidate() else postInvalidateOnAnimation()
		}
	}


	/**
	 * 两色混合计算（sRGB色彩空间也是非线性的）.
	 *
	 * @param factor Float 因子(0.0~1.0 --> 起始颜色~结束颜色)
	 * @param startColor Int 起始颜色
	 * @param endColor Int 结束颜色
	 * @return Int 混合颜色值
	 */
	private fun evaluate(@FloatRange(from = .0, to = 1.0) factor: Float, @ColorInt startColor: Int, @ColorInt endColor: Int): Int {
		// Splits the channels into 0..1 floats. Alpha is blended directly; red, green and blue are
		// blended after raising them to the power 2.2.
		val redEnd = (endColor shr 0x10 and 0xFF) / 0xFF.toFloat()
		val greenEnd = (endColor shr 0x8 and 0xFF) / 0xFF.toFloat()
		val blueEnd = (endColor and 0xFF) / 0xFF.toFloat()
		val alphaStart = (startColor shr 0x18 and 0xFF) / 0xFF.toFloat()
		val redStart = (startColor shr 0x10 and 0xFF) / 0xFF.toFloat()
		val greenStart = (startColor shr 0x8 and 0xFF) / 0xFF.toFloat()
		val blueStart = (startColor and 0xFF) / 0xFF.toFloat()
		val alpha = alphaStart + ((endColor shr 0x18 and 0xFF) / 0xFF.toFloat() - alphaStart) * factor	//首alpha
		val gamma = 2.2f
		val red = toLinear(redStart, gamma) + (toLinear(redEnd, gamma) - toLinear(redStart, gamma)) * factor
		val green = toLinear(greenStart, gamma) + (toLinear(greenEnd, gamma) - toLinear(greenStart, gamma)) * factor
		val blue = toLinear(blueStart, gamma) + factor * (toLinear(blueEnd, gamma) - toLinear(blueStart, gamma))
		// Converts each channel back with power 1/2.2 and repacks them as ARGB. Halfway from black
		// to white gives 0.5^(1/2.2) ≈ 0.73, which is 186 per channel.
		return (alpha.times(0xFF).roundToInt() shl 0x18) or
				(toSRGB(red, gamma).times(0xFF).roundToInt() shl 0x10) or
				(toSRGB(green, gamma).times(0xFF).roundToInt() shl 0x8) or
				(toSRGB(blue, gamma).times(0xFF).roundToInt())
	}


	/**
	 * sRGB 色彩空间是非线性的 非线性的 RGB 值转换线性 RGB 值
	 *
	 * @param color Float
	 * @param gamma Float
	 * @return Float
	 */
	private fun toLinear(color: Float, @FloatRange(from = 1.0, to = 4.0) gamma: Float) = Math.pow(color.toDouble(), gamma.toDouble()).toFloat()


	/**
	 * 线性 RGB 值转换成 sRGB色彩空间的非线性 RGB 值
	 *
	 * @param color Float
	 * @param gamma Float
	 * @return Float
	 */
	private fun toSRGB(color: Float, @FloatRange(from = 1.0, to = 4.0) gamma: Float) = Math.pow(color.toDouble(), (1 / gamma).toDouble()).toFloat()


	/**
	 * Open class with empty callbacks, so a listener can override only the one it needs.
	 */
	open class OnVolumeUpdateListenerAdapter : OnVolumeUpdateListener {


		override fun onVolumeUpdating(bar: VolumeBar, targetSelectedItemCount: Float, currentSelectedItemCount: Float) { }


		override fun onVolumeUpdated(bar: VolumeBar, targetSelectedItemCount: Float, currentSelectedItemCount: Float) { }
	}
}
