/*
 * A chat bubble view that shows emoji text with an SVGA animation view above it and another below
 * it, and styles both from XML attributes. The constructor reads the attributes once to set the
 * text's background, colour, gravity and extra line spacing, and to size both animation views from
 * the style value. setTopEffect and setBottomEffect place an animation view in a corner, load an
 * animation into it, show it and start it. startAnim restarts only the visible views, and the
 * clear methods hide and stop them.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

class ChatBubbleView : FrameLayout {
    private val textView: BaseEmojiTextView
    private val svgaImageViewTop: SVGAImageView
    private val svgaImageViewBottom: SVGAImageView
    private var mEmptyBubble: Drawable? = null
    /**
     * This default stays in place when no attributes are given, because the styling block below
     * only runs if attrs is non-null.
     */
    private var mTextColor = resources.getColor(R.color.yc_main, null)
    private var mSpacingAdd = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout is inflated without a parent, so its root layout params are ignored. addView
        // then gives it this FrameLayout's default params.
        val view = LayoutInflater.from(context).inflate(R.layout.chat_bubble_view, null, false)
        addView(view)
        textView = view.findViewById(R.id.textView)
        svgaImageViewTop = view.findViewById(R.id.svgaView1)
        svgaImageViewBottom = view.findViewById(R.id.svgaView2)
        // All styling happens only when attrs is non-null, including the animation view sizes and
        // clipChildren. A view built from code with the one-argument constructor keeps the values
        // from the inflated layout.
        attrs?.apply {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatBubbleView)
            mEmptyBubble = typedArray.getDrawable(R.styleable.ChatBubbleView_chatBubbleView_emptyBubble)
            mTextColor = typedArray.getColor(R.styleable.ChatBubbleView_chatBubbleView_textColor, resources.getColor(R.color.yc_main, null))
            mSpacingAdd = typedArray.getDimensionPixelSize(R.styleable.ChatBubbleView_chatBubbleView_spacingAdd, 0)
            // Gravity is only overwritten when the attribute is set, so the layout's own gravity
            // is kept otherwise.
            if (typedArray.hasValue(R.styleable.ChatBubbleView_chatBubbleView_gravity)) {
                textView.gravity = typedArray.getInt(R.styleable.ChatBubbleView_chatBubbleView_gravity, -1)
            }
            // Style 1, the default, gives 33x60 dp animation views. Any other value gives 16x33 dp
            // views.
            val style = typedArray.getInt(R.styleable.ChatBubbleView_chatBubbleView_style, 1)
            typedArray.recycle()
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            textView.background = mEmptyBubble
            textView.setTextColor(mTextColor)
            // 增加额外行高（额外行高 = mSpacingAdd）
            textView.setLineSpacing(mSpacingAdd * 1f, textView.lineSpacingMultiplier)
            textView.layoutParams = layoutParams
            val svgaWidth: Int
            val svgaHeight: Int
            if (style == 1) {
                svgaWidth = DipPxConversion.dip2px(33f)
                svgaHeight = DipPxConversion.dip2px(60f)
            } else {
                svgaWidth = DipPxConversion.dip2px(16f)
                svgaHeight = DipPxConversion.dip2px(33f)
            }
            val topViewLayoutParams = LayoutParams(svgaWidth, svgaHeight, Gravity.TOP)
            val bottomViewLayoutParams = LayoutParams(svgaWidth, svgaHeight, Gravity.BOTTOM)
            svgaImageViewTop.layoutParams = topViewLayoutParams
            svgaImageViewBottom.layoutParams = bottomViewLayoutParams
            // With this off, this view does not clip its child's drawing to the child's bounds.
            clipChildren = false
        }
    }

    /**
     * Index 1 to 4 picks a corner. Null or any other value falls back to top-start, the same as 1.
     */
    private fun setTopEffectIndex(index: Int?) {
        val layoutParams = svgaImageViewTop.layoutParams as LayoutParams
        layoutParams.gravity = when (index) {
            1 -> Gravity.TOP or Gravity.START //左上
            2 -> Gravity.TOP or Gravity.END // 右上
            3 -> Gravity.BOTTOM or Gravity.END // 右下
            4 -> Gravity.BOTTOM or Gravity.START // 左下
            else -> Gravity.TOP or Gravity.START
        }
        // Setting the same params object again makes the view request a new layout, so the new
        // gravity takes effect.
        svgaImageViewTop.layoutParams = layoutParams
    }

    /**
     * Works the same way as setTopEffectIndex, so the bottom view can also go in any corner. For
     * example, index 2 puts it at top-end.
     */
    private fun setBottomEffectIndex(index: Int?) {
        val layoutParams = svgaImageViewBottom.layoutParams as LayoutParams
        layoutParams.gravity = when (index) {
            1 -> Gravity.TOP or Gravity.START //左上
            2 -> Gravity.TOP or Gravity.END // 右上
            3 -> Gravity.BOTTOM or Gravity.END // 右下
            4 -> Gravity.BOTTOM or Gravity.START // 左下
            else -> Gravity.TOP or Gravity.START
        }
        svgaImageViewBottom.layoutParams = layoutParams
    }

    fun getContextView(): BaseEmojiTextView = textView

    /**
     * Both accessors return the same text view. The JvmName keeps this property's getter from
     * clashing with getContextView() on the JVM.
     */
    @get:JvmName("getContextViewProperty")
    val contextView: BaseEmojiTextView get() = textView

    /**
     * The corner is set before the animation is loaded and started, so it plays in its final
     * position.
     */
    fun setTopEffect(videoItem: SVGAVideoEntity, index: Int?) {
        setTopEffectIndex(index)
        svgaImageViewTop.setVideoItem(videoItem)
        svgaImageViewTop.visibility = View.VISIBLE
        svgaImageViewTop.startAnimation()
    }

    fun setBottomEffect(videoItem: SVGAVideoEntity, index: Int?) {
        setBottomEffectIndex(index)
        svgaImageViewBottom.setVideoItem(videoItem)
        svgaImageViewBottom.visibility = View.VISIBLE
        svgaImageViewBottom.startAnimation()
    }

    /**
     * Views hidden by the clear methods are INVISIBLE, so they are skipped here until a set effect
     * method shows them again.
     */
    fun startAnim() {
        if (svgaImageViewTop.visibility == View.VISIBLE) {
            svgaImageViewTop.startAnimation()
        }
        if (svgaImageViewBottom.visibility == View.VISIBLE) {
            svgaImageViewBottom.startAnimation()
        }
    }

    fun clearEffect() {
        clearTopEffect()
        clearBottomEffect()
    }

    /**
     * INVISIBLE rather than GONE keeps the view's space in the layout.
     */
    fun clearTopEffect() {
        svgaImageViewTop.visibility = View.INVISIBLE
        svgaImageViewTop.stopAnimation()
    }

    fun clearBottomEffect() {
        svgaImageViewBottom.visibility = View.INVISIBLE
        svgaImageViewBottom.stopAnimation()
    }
}
