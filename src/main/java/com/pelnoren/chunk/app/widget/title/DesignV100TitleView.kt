/*
 * A title-bar view that inflates a layout holding a return icon, an operate icon or operate text,
 * and a title, and configures them from XML attributes. init reads the styled attributes into
 * fields, inflates the layout, finds the child views and applies icons, colors, title text and
 * background. The change methods update those views afterwards and skip the work when the value
 * has not changed. Taps on the three clickable children go to one shared listener that dispatches
 * by view id to the listener properties.
 */
package com.pelnoren.chunk.app.widget.title

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R
import kotlin.math.roundToInt

class DesignV100TitleView : FrameLayout {

    /**
     * Sentinel meaning no alpha attribute was given; init compares the title and background alpha
     * against it before applying them.
     */
    private val noneAlpha = -1f

    interface OnOperateClickListener {
        fun onOperateClicked()
    }

    enum class Style(
        val styleId: Int,
        val bgColorResId: Int,
        val textColorResId: Int,
        val returnDrawableResId: Int
    ) {
        Light(
                0,
                R.color.white,
                R.color.design_80b,
                R.drawable.public_icn_return_80b_48
        ),
        Dark(
                1,
                R.color.design_d_5b,
                R.color.design_10b,
                R.drawable.public_icn_return_white_48
        );

        companion object {
            /**
             * Linear scan by styleId where unknown ids fall back to Light, e.g. styleId 5 yields
             * Light.
             */
            fun lookForStyleId(styleId: Int): Style {
                var style = Light
                for (tmp in values()) {
                    if (tmp.styleId == styleId) {
                        style = tmp
                        break
                    }
                }
                return style
            }
        }
    }

    /**
     * Both JvmName renames keep the generated property setters from clashing with the explicit
     * setter functions below, which have the same JVM name and parameter type.
     */
    @set:JvmName("setOnOperateClickListenerProperty")
    var onOperateClickListener: OnOperateClickListener? = null
    @set:JvmName("setOnLeftOperateClickListenerProperty")
    var onLeftOperateClickListener: OnOperateClickListener? = null
    fun setOnOperateClickListener(listener: OnOperateClickListener?) { onOperateClickListener = listener }
    fun setOnLeftOperateClickListener(listener: OnOperateClickListener?) { onLeftOperateClickListener = listener }

    private var titleBarIvReturn: ImageView? = null
    private var titleBarIvOperate: ImageView? = null
    private var titleBarTvOperate: TextView? = null
    private var titleBarTvTitle: TextView? = null

    private var mStyle = Style.Light
    private var mReturnDrawableResId = -1
    /**
     * Stays -1 unless the operate icon attribute is set; init shows the operate icon only when it
     * differs from -1.
     */
    private var mOperateDrawableResId = -1
    private var mBackgroundAlpha = -1f
    private var mOperateTvText: String? = null
    /**
     * Filled from the style's color and possibly overridden by an attribute; only its RGB part
     * survives getColorWithAlpha.
     */
    private var mBackgroundColor: Int = 0
    private var mTitleText: CharSequence? = null
    private var mTitleTextAlpha: Float = -1f

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    fun changeTitleText(text: CharSequence?) {
        // TextUtils.equals compares content and accepts nulls, so setting equal text again leaves
        // the TextView untouched.
        if (!TextUtils.equals(mTitleText, text)) {
            mTitleText = text
            titleBarTvTitle?.text = text
        }
    }

    /**
     * @see [View.setVisibility]
     */
    fun changeTitleVisible(visible: Int) {
        titleBarTvTitle?.visibility = visible
    }

    fun changeBackgroundAlpha(alpha: Float) {
        if (mBackgroundAlpha != alpha) {
            mBackgroundAlpha = alpha
            // The previous alpha is discarded and only the RGB of mBackgroundColor is reused, e.g.
            // alpha 0.5 gives 127.5, rounded to 128, which is 0x80 in the top byte.
            setBackgroundColor(getColorWithAlpha(mBackgroundColor, alpha))
        }
    }

    fun changeTextAlpha(alpha: Float) {
        if (mTitleTextAlpha != alpha) {
            mTitleTextAlpha = alpha
            titleBarTvTitle?.alpha = mTitleTextAlpha
        }
    }

    fun changeReturnIconColorFilter(color: Int) {
        titleBarIvReturn?.setColorFilter(color)
    }

    fun clearReturnIconColorFilter(color: Int) {
        titleBarIvReturn?.clearColorFilter()
    }

    fun changeOperateIconColorFilter(color: Int) {
        titleBarIvOperate?.setColorFilter(color)
    }

    fun clearOperateIconColorFilter(color: Int) {
        titleBarIvOperate?.clearColorFilter()
    }

    fun visibleTvOperate(enabled: Boolean) {
        // INVISIBLE keeps the view's layout space, unlike the GONE that init uses.
        titleBarTvOperate?.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    fun tvOperate(): TextView? {
        return titleBarTvOperate
    }

    fun visibleIvOperate(enabled: Boolean) {
        titleBarIvOperate?.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    fun setReturnViewVisibility(visibility: Int) {
        titleBarIvReturn?.visibility = visibility
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Without attrs, the fields keep their initial values, e.g. a background color of 0.
        if (context != null && attrs != null) {
            with(context.obtainStyledAttributes(attrs, R.styleable.DesignV100TitleView)) {
                // The style is resolved first because its colors and return drawable serve as
                // defaults for the reads that follow.
                mStyle = Style.lookForStyleId(getInteger(R.styleable.DesignV100TitleView_license_title_background_style, Style.Light.styleId))

                mBackgroundColor = ContextCompat.getColor(context, mStyle.bgColorResId)

                mReturnDrawableResId = getResourceId(R.styleable.DesignV100TitleView_license_title_return_icon, mStyle.returnDrawableResId)

                mOperateDrawableResId = getResourceId(R.styleable.DesignV100TitleView_license_title_operate_icon, -1)

                mOperateTvText = getString(R.styleable.DesignV100TitleView_license_title_operate_text)

                mTitleText = getString(R.styleable.DesignV100TitleView_license_title_text)

                mTitleTextAlpha = getFloat(R.styleable.DesignV100TitleView_license_title_text_alpha, noneAlpha)

                mBackgroundColor = getColor(R.styleable.DesignV100TitleView_license_title_background_color, mBackgroundColor)
                mBackgroundAlpha = getFloat(R.styleable.DesignV100TitleView_license_title_background_alpha, noneAlpha)

                // Releases the TypedArray, so it must come after every attribute read.
                recycle()
            }
        }
        // attachToRoot adds the inflated children to this FrameLayout, which the findViewById
        // calls then rely on.
        LayoutInflater.from(context).inflate(R.layout.include_design_v100_title_view, this, true)
        titleBarIvReturn = findViewById(R.id.titleBar_iv_return)
        titleBarIvOperate = findViewById(R.id.titleBar_iv_operate)
        titleBarTvOperate = findViewById(R.id.titleBar_tv_operate)
        titleBarTvTitle = findViewById(R.id.titleBar_tv_title)

        with(titleBarIvReturn) {
            this?.setImageResource(mReturnDrawableResId)
            this?.setOnClickListener(mClickListener)
        }
        val textColor = ContextCompat.getColor(context, mStyle.textColorResId)
        // Non-empty operate text takes precedence, so at most one of the operate text and operate
        // icon is shown.
        if (mOperateTvText.isNullOrEmpty()) {
            titleBarTvOperate?.visibility = View.GONE
            if (mOperateDrawableResId != -1) {
                with(titleBarIvOperate) {
                    this?.setImageResource(mOperateDrawableResId)
                    this?.visibility = View.VISIBLE
                    this?.setOnClickListener(mClickListener)
                }
            } else {
                titleBarIvOperate?.visibility = View.GONE
            }
        } else {
            titleBarIvOperate?.visibility = View.GONE
            with(titleBarTvOperate) {
                this?.visibility = View.VISIBLE
                this?.text = mOperateTvText
                this?.setTextColor(textColor)
                this?.setOnClickListener(mClickListener)
            }
        }

        with(titleBarTvTitle) {
            this?.setTextColor(textColor)
            // A null title is shown as empty text.
            this?.text = mTitleText ?: ""
            if (mTitleTextAlpha != noneAlpha) {
                this?.alpha = mTitleTextAlpha
            }
        }

        // Alpha is applied only when the attribute was given; otherwise the color keeps its own
        // alpha byte.
        setBackgroundColor(
                if (mBackgroundAlpha != noneAlpha)
                    getColorWithAlpha(mBackgroundColor, mBackgroundAlpha)
                else mBackgroundColor
        )
    }

    /**
     * Property initializers run before the secondary constructor body, so this listener already
     * exists when init attaches it to the child views.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view ends the handler without dispatching.
            when (v?.id ?: return) {
                R.id.titleBar_iv_return -> {
                    // A set left listener takes precedence; otherwise the back press happens only
                    // when the context is itself an Activity instance, so any other context makes
                    // the tap a no-op.
                    onLeftOperateClickListener?.onOperateClicked() ?: (context as? Activity)?.onBackPressed()
                }
                R.id.titleBar_iv_operate -> {
                    onOperateClickListener?.onOperateClicked()
                }
                R.id.titleBar_tv_operate -> {
                    onOperateClickListener?.onOperateClicked()
                }
            }
        }
    }

    /**
     * Replaces the top byte with the clamped alpha, e.g. color 0xFF123456 with alpha 0.25 gives
     * 63.75, rounded to 64 (0x40), which yields 0x40123456; alpha 2f would give 510, clamped to
     * 255.
     */
    private fun getColorWithAlpha(color: Int, alpha: Float): Int {
        val color1: Int = color and 0x00FFFFFF
        val alpha1 = (alpha * 255).roundToInt().coerceAtMost(255).coerceAtLeast(0)
        // Infix calls evaluate left to right, so this computes (alpha1 shl 24) or color1.
        return alpha1 shl 24 or color1

    }
}
