/*
 * Builds a drawing-tool palette for a guess-and-draw game: one shared content container shows
 * either brush sizes, brush colours, or eraser sizes plus a clear button. The constructor runs
 * initView, which turns the three config enums into pixel-sized entity lists. Each onReceived*
 * call then clears the container and rebuilds it from one list, marking the item whose enumKey
 * matches the given enum's style. Every item view carries its entity as a tag, and one shared
 * click listener reads that tag back to call the matching Listener method.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawPaintStyleEntity
import com.pelnoren.party.R

/**
 * 你画我猜 绘画调色板
 */
class GuessDrawPaintStyleHintHolder(inflater: LayoutInflater, parent: ViewGroup?, listener: Listener) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_paing_style_hint) {

	/**
	 * Callbacks fired when an item is tapped; each value is mapped back from the tapped entity's
	 * enumKey through the enum's look function.
	 */
	interface Listener {
		fun onPaintSize(paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum)
		fun onPaintColor(paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum)
		fun onEraserSize(eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum)
		fun onClear()
	}

	/**
	 * The first three values are type codes stored in each entity and switched on in the click
	 * handler; paintColorIndex is the last colour index placed in the first row.
	 */
	companion object {
		private const val paintSizeType = 0
		private const val paintColorType = 1
		private const val eraserSizeType = 2
		private const val paintColorIndex = 4
	}

	private lateinit var mIvGuessDrawPaintStyleIcon: ImageView
	private lateinit var mClGuessDrawPaintStyleContent: LinearLayout

	/**
	 * Two row containers built in code, used only in colour mode so that colours wrap into two
	 * lines inside the vertical content container.
	 */
	private lateinit var mClGuessDrawPaintStyleContentOne: LinearLayout
	private lateinit var mClGuessDrawPaintStyleContentTwo: LinearLayout

	/**
	 * Entity lists filled once in initView, with sizes already in pixels, and reused on every
	 * rebuild of the palette.
	 */
	private val mPaintSizeParameters : MutableList<GuessDrawPaintStyleEntity> by lazy {
		mutableListOf<GuessDrawPaintStyleEntity>()
	}

	private val mPaintColorParameters : MutableList<GuessDrawPaintStyleEntity> by lazy {
		mutableListOf<GuessDrawPaintStyleEntity>()
	}

	private val mEraserSizeParameters : MutableList<GuessDrawPaintStyleEntity> by lazy {
		mutableListOf<GuessDrawPaintStyleEntity>()
	}

	/**
	 * One listener for every item; a tapped type that matches none of the three codes is ignored.
	 */
	private val mOnBaseClickListener = object : OnBaseClickListener() {
		override fun onBaseClick(v: View?) {
			// The clear view carries no tag, so a missing entity means "clear"
			val data = v?.tag as GuessDrawPaintStyleEntity?
			if (data == null) {
				listener.onClear()
				return
			}
			when(data.type) {
				paintSizeType -> {
					listener.onPaintSize(VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.look(data.enumKey))
				}
				paintColorType -> {
					listener.onPaintColor(VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.look(data.enumKey))
				}
				eraserSizeType -> {
					listener.onEraserSize(VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.look(data.enumKey))
				}
			}
		}
	}


	init {
		initView(mLayout)
	}

	/**
	 * Runs from init using the inflated layout; the lists are cleared first so a second call does
	 * not duplicate items.
	 */
	override fun initView(view: View) {
		mIvGuessDrawPaintStyleIcon = view.findViewById(R.id.mIvGuessDrawPaintStyleIcon)

		mClGuessDrawPaintStyleContent = view.findViewById(R.id.mClGuessDrawPaintStyleContent)

		mClGuessDrawPaintStyleContentOne = LinearLayout(view.context)
		mClGuessDrawPaintStyleContentTwo = LinearLayout(view.context).apply {
			// The 6dp top padding spaces the second colour row below the first.
			setPadding(0,DipPxConversion.dip2px(6f),0,0)
		}

		// Each item's selection ring size per mode; colour and eraser items share 30dp, brush-size
		// items use 38dp.
		val paintSize = DipPxConversion.dip2px(38f)
		val paintColorSize = DipPxConversion.dip2px(30f)
		val eraserSize = DipPxConversion.dip2px(30f)

		mPaintSizeParameters.clear()
		mPaintColorParameters.clear()
		mEraserSizeParameters.clear()

		VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.values().forEach {
			mPaintSizeParameters.add(GuessDrawPaintStyleEntity(paintSizeType,DipPxConversion.dip2px(it.iconSize),paintSize,it.color,0,it.style))
		}

		VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.values().forEach {
			mPaintColorParameters.add(GuessDrawPaintStyleEntity(paintColorType,DipPxConversion.dip2px(it.iconSize),paintColorSize,it.color,0,it.style))
		}

		VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.values().forEach {
			mEraserSizeParameters.add(GuessDrawPaintStyleEntity(eraserSizeType,DipPxConversion.dip2px(it.iconSize),eraserSize,it.color,0,it.style))
		}
	}

	/**
	 * Pins the palette's start to the parent start with the given left margin; mLayout's layout
	 * params must be ConstraintLayout.LayoutParams or the cast throws ClassCastException, and
	 * requestLayout applies the new margin.
	 */
	fun onReceivedLeftMargin(leftMargin: Int) {
		(mLayout.layoutParams as ConstraintLayout.LayoutParams).run {
			startToStart = ConstraintLayout.LayoutParams.PARENT_ID
			setMargins(leftMargin,0,0,0)
		}
		mLayout.requestLayout()
	}

	/**
	 * 设置笔画宽度样式
	 */
	fun onReceivedPaintSizeParameter(enum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum) {

		// Each mode removes the previous views first, so switching modes never stacks old items
		// under the new ones.
		mClGuessDrawPaintStyleContent.removeAllViews()
		mClGuessDrawPaintStyleContent.orientation = LinearLayout.HORIZONTAL

		mPaintSizeParameters.forEachIndexed { index, obj ->
			getItemView(mClGuessDrawPaintStyleContent.context,enum.style == obj.enumKey, index == mPaintSizeParameters.size - 1,obj).let {
				it.tag = obj
				it.setOnClickListener(mOnBaseClickListener)
				mClGuessDrawPaintStyleContent.addView(it)
			}
		}
	}


	/**
	 * 设置画笔颜色样式
	 */
	fun onReceivedPaintColorParameter(enum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum) {

		mClGuessDrawPaintStyleContent.removeAllViews()
		mClGuessDrawPaintStyleContent.orientation = LinearLayout.VERTICAL
		// Emptying the content container also detaches the two rows, so adding them back does not
		// fail for already having a parent; they are emptied too before refilling.
		mClGuessDrawPaintStyleContentOne.removeAllViews()
		mClGuessDrawPaintStyleContentTwo.removeAllViews()
		mClGuessDrawPaintStyleContent.addView(mClGuessDrawPaintStyleContentOne)
		mClGuessDrawPaintStyleContent.addView(mClGuessDrawPaintStyleContentTwo)
		mPaintColorParameters.forEachIndexed { index, obj ->
			getItemView(mClGuessDrawPaintStyleContent.context,enum.style == obj.enumKey, index == mPaintColorParameters.size - 1 || index == paintColorIndex,obj).let {
				it.tag = obj
				it.setOnClickListener(mOnBaseClickListener)
				if (index <= paintColorIndex) {
					mClGuessDrawPaintStyleContentOne.addView(it)
				} else {
					mClGuessDrawPaintStyleContentTwo.addView(it)
				}
			}
		}
	}

	/**
	 * 设置橡皮擦宽度样式 加清除画布
	 */
	fun onReceivedEraserSizeParameter(enum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum) {
		mClGuessDrawPaintStyleContent.removeAllViews()
		mClGuessDrawPaintStyleContent.orientation = LinearLayout.HORIZONTAL
		mEraserSizeParameters.forEachIndexed { index, obj ->
			getItemView(mClGuessDrawPaintStyleContent.context,enum.style == obj.enumKey, index == mEraserSizeParameters.size - 1,obj).let {
				it.tag = obj
				it.setOnClickListener(mOnBaseClickListener)
				mClGuessDrawPaintStyleContent.addView(it)
			}
		}

		// The clear button gets no tag, so the shared listener's null branch sends its taps to
		// onClear.
		getClearView(mClGuessDrawPaintStyleContent.context).apply {
			setOnClickListener(mOnBaseClickListener)
			mClGuessDrawPaintStyleContent.addView(this)
		}
	}

	/**
	 * Stacks the icon under a same-centred ring view inside a FrameLayout sized to fit the larger
	 * of the two.
	 */
	private fun getItemView(context: Context, select: Boolean, lastItem: Boolean, data: GuessDrawPaintStyleEntity) : View{
		val mFlGuessDrawPaintStyleItem = FrameLayout(context)
		val mIvGuessDrawPaintStyleItemIcon = CircleImageView(context)
		val mIvGuessDrawPaintStyleItemIconBg = ImageView(context)
		mFlGuessDrawPaintStyleItem.addView(mIvGuessDrawPaintStyleItemIcon)
		mFlGuessDrawPaintStyleItem.addView(mIvGuessDrawPaintStyleItemIconBg)
		// For example, a 20dp icon with a 38dp ring gives a 38dp frame, so neither child is
		// clipped.
		val size = if (data.iconSize > data.iconSelectBgSize) data.iconSize else data.iconSelectBgSize
		mFlGuessDrawPaintStyleItem.layoutParams = FrameLayout.LayoutParams(size,size).apply {
			gravity = Gravity.CENTER
			// Non-last items get a design_space_20 right margin; the last brush-size item instead
			// gets a 6dp left margin.
			setMargins(if (lastItem && data.type == paintSizeType) DipPxConversion.dip2px(6f) else 0,0,if (lastItem) 0 else context.resources.getDimension(R.dimen.design_space_20).toInt(),0)
		}
		mIvGuessDrawPaintStyleItemIcon.layoutParams = FrameLayout.LayoutParams(data.iconSize,data.iconSize).apply {
			gravity = Gravity.CENTER
		}
		mIvGuessDrawPaintStyleItemIconBg.layoutParams = FrameLayout.LayoutParams(data.iconSelectBgSize,data.iconSelectBgSize).apply {
			gravity = Gravity.CENTER
		}

		// An item with an icon resource and no colour shows only that image and never a ring; any
		// other item shows iconColor as an image resource and gets the 1.5dp stroke ring only when
		// selected.
		if (data.iconRes != 0 && data.iconColor == 0) {
			mIvGuessDrawPaintStyleItemIcon.setImageResource(data.iconRes)
			mIvGuessDrawPaintStyleItemIconBg.setBackgroundResource(0)
		} else {
			mIvGuessDrawPaintStyleItemIcon.setImageResource(data.iconColor)
			if (select) {
				mIvGuessDrawPaintStyleItemIconBg.setBackgroundResource(R.drawable.shape_oval_solid_none_7bcec5_stroke_1_5dp)
			} else {
				mIvGuessDrawPaintStyleItemIconBg.setBackgroundResource(0)
			}
		}

		return mFlGuessDrawPaintStyleItem
	}

	/**
	 * A bold text label with wrap-content LinearLayout params, set off from the eraser items by a
	 * design_space_32 left margin.
	 */
	private fun getClearView(context: Context): View {
		return BaseTextView(context).apply {
			layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT).apply {
				setMargins(context.resources.getDimension(R.dimen.design_space_32).toInt(), 0, 0, 0)
				gravity = Gravity.CENTER
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX,context.resources.getDimension(R.dimen.font_smallest))
			setTextColor(ContextCompat.getColor(context,R.color.design_80b))
			setTypeface(null, Typeface.BOLD)
			text = context.getString(R.string.room_guess_draw_clear)
		}
	}


	override fun reset() {

	}

}
