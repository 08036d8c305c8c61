/*
 * Draws a user nickname as three stacked children: an outline-and-shadow text view, a gradient
 * text view and an animation frame. A classification icon and an optional extra icon are painted
 * straight onto the canvas after the children. Setters such as setNickname, setExtraIcon,
 * setTextSize and setMaxWidth store the new state and request a layout. onMeasure then re-applies
 * the full nickname, sizes the icons against the font, works out the width and, on one line, cuts
 * the text to fit with an ellipsis; onLayout places the children by gravity and moves the icons to
 * the right of the visible text. dispatchDraw draws the children, scrolling them as a looping
 * marquee when the text is wider than its area, then paints the icons; measure, layout and draw
 * share mNicknameDisplayRect and two laid-out flags. onTouchEvent reports a short tap on the
 * classification icon to its listener.
 */
package com.pelnoren.chunk.app.widget.user

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.AbsViewGroup
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class NicknameView : AbsViewGroup {

    /**
     * Gravity bits as read from android:gravity: HORIZONTAL_GRAVITY_MASK keeps the low three bits
     * and VERTICAL_GRAVITY_MASK bits four to six, so one value carries both choices. CENTER is
     * CENTER_HORIZONTAL or CENTER_VERTICAL, 0x01 | 0x10 = 0x11.
     */
    companion object{
        private const val TOP: Int = 0x30
        private const val BOTTOM: Int = 0x50
        private const val LEFT: Int = 0x03
        private const val RIGHT: Int = 0x05
        private const val CENTER_HORIZONTAL = 0x01
        private const val CENTER: Int = 0x11
        private const val CENTER_VERTICAL: Int = 0x10
        private const val HORIZONTAL_GRAVITY_MASK: Int = 0x07
        private const val VERTICAL_GRAVITY_MASK: Int = 0x70

        /**
         * Codes read from android:ellipsize. Only ELLIPSIZE_MARQUEE is tested by name. With a
         * single line, every other value, ELLIPSIZE_NONE included, goes through the manual
         * ellipsis cut in onMeasure.
         */
        private const val ELLIPSIZE_NONE: Int = 0
        private const val ELLIPSIZE_START: Int = 1
        private const val ELLIPSIZE_MIDDLE: Int = 2
        private const val ELLIPSIZE_END: Int = 3
        private const val ELLIPSIZE_MARQUEE: Int = 4

        private const val AXIS_SPECIFIED: Int = 1
        private const val AXIS_PULL_BEFORE: Int = 1 shl AXIS_SPECIFIED
        private const val AXIS_PULL_AFTER: Int = 1 shl AXIS_PULL_BEFORE
        private const val AXIS_X_SHIFT: Int = 0
        private const val AXIS_Y_SHIFT: Int = 4

        /**
         * MARQUEE_NONE_TIME in marqueeStartTime means the marquee has not started.
         * MARQUEE_NONE_PROGRESS in marqueePauseProgress means no paused position is being held.
         */
        private const val MARQUEE_NONE_TIME: Long = 0L
        private const val MARQUEE_NONE_PROGRESS: Long = -1L

        /**
         * Minimum duration handed, together with defaultMillisecondsPerPixel, to the flash
         * decoration that innerSetNickname builds from a decoration's splash drawable.
         */
        private const val textFlashDecorationMinDuration: Long = 2000L

        /**
         * 12 divided by the pixel size of one dip, in floating point, then truncated toward zero
         * by toLong. If one dip were 2.75 px, 12 / 2.75 = 4.36 and the stored value would be 4.
         * Above 12 px per dip it would become 0.
         */
        private val defaultMillisecondsPerPixel = 12f.div(DipPxConversion.dip2px(1f)).toLong()
    }

    /**
     * Holds the truncated text plus the ellipsis. It is reused for every cut and cleared with
     * setLength(0) before each one, and it becomes the text child's text when a cut is made.
     */
    private val mTruncateAtBuilder: StringBuilder by lazy { StringBuilder() }

    /**
     * Consulted only in the truncation loop, to test the character at the cut point.
     */
    private val mCharacterFilter: CharactersFilter by lazy { CharactersFilter() }

    /**
     * Created on first use, which only happens when a decoration with an animation asset is
     * applied while animation is enabled.
     */
    private val mSVGAParser: SVGAParser by lazy { SVGAParser(context) }

    /**
     * Area where the nickname is visible. onMeasure sets its size, onLayout moves it to the text
     * child's top-left corner, dispatchDraw clips to it, and onLayout starts the icons from its
     * right edge.
     */
    private val mNicknameDisplayRect: Rect by lazy { Rect() }

    /**
     * Scratch copy of the display rect for marquee drawing. The canvas is translated by -x while
     * this copy is offset by +x, so in screen terms the clip still covers exactly the display
     * rect.
     */
    private val mNicknameDisplayClipRect: Rect by lazy { Rect() }

    /**
     * Reused by measureWantedAsciiIconSizeHeight so that each font query fills the same object
     * instead of allocating a new one.
     */
    private val wantedAsciiFontMetrics: Paint.FontMetricsInt by lazy { Paint.FontMetricsInt() }

    /**
     * On-screen rectangle of the extra icon. The drawable itself keeps bounds at the origin, and
     * dispatchDraw translates the canvas to this rectangle's corner. It is zeroed in onMeasure and
     * setExtraIcon.
     */
    private val mExtraIconRectF: RectF by lazy { RectF() }

    /**
     * Longest press, in milliseconds, that still counts as a tap on the classification icon.
     */
    private val longPressTimeout: Long by lazy { ViewConfiguration.getLongPressTimeout().toLong() }

    /**
     * When true, setNickname takes a decoration's spannableStringIconScale instead of iconScale or
     * mVipIconScale. Only the two-argument constructor taking a Boolean can set it.
     */
    private val _use2SpannableString: Boolean

    constructor(context: Context?) : super(context) {
        _use2SpannableString = false
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        _use2SpannableString = false
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        _use2SpannableString = false
    }

    constructor(context: Context?, use2SpannableString: Boolean) : super(context) {
        _use2SpannableString = use2SpannableString
    }

    private lateinit var mStrokeAndShadowView: BaseTextView
    private lateinit var mNicknameView: ColorfulTextView
    private lateinit var mAnimationFrame: NicknameAnimationLayout
    private var mAnimationView: SVGAImageView? = null

    /**
     * Sets the defaults, overrides them from the NicknameView styleable, then applies the result
     * to both text views and, in the layout editor, shows a sample nickname. The order matters:
     * every typed-array read uses the default set above it as its fallback.
     */
    override fun initAttributes(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // Children may draw past their own bounds, so the stroke, shadow and animation frame are
        // not cut off at their edges.
        setClipChildren(false)
        setClipToPadding(false)

        // The children are added in the order stroke view, text view, animation frame. With the
        // default drawing order, the outline therefore lies beneath the coloured text and the
        // animation lies above both.
        mStrokeAndShadowView = BaseTextView(context)
        addView(mStrokeAndShadowView)
        mNicknameView = ColorfulTextView(context)
        addView(mNicknameView)
        mAnimationFrame = NicknameAnimationLayout(context!!)
        context?.let {
            val animationView = SVGAImageView(it)
            animationView.scaleType = ImageView.ScaleType.CENTER_CROP
            animationView.loops = -1
            mAnimationFrame.setAnimationView(animationView)
            addView(mAnimationFrame)
            mAnimationView = animationView
        }
        // These defaults are what remains when no attribute set is passed or an attribute is
        // missing from it.
        mClassificationIconScale = 0.8f
        mAnimationIconScale = 1f
        // Without android:textSize the name takes the theme's text size, as the texts beside it do.
        mTextSize = mNicknameView.textSize
        mTextColor = 0xff222222.toInt()
        isTextBold = false
        mGravity = CENTER
        mEllipsize = ELLIPSIZE_END
        marqueePixelPerSeconds = 0
        marqueePadding = 0
        marqueeLoopInterval = 500
        mClassificationIconPadding = 0
        mExtraIconPadding = 0
        isClassificationIconEnable = true
        isColorfulEnabled = true
        isAnimationEnabled = false
        mVipIconScale = 0.8f
        mMaxLines = 1
        mMaxWidth = -1
        mMaxHeight = -1
        mStrokeColor = 0
        mShadowColor = 0
        if (attrs != null) {
            val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.NicknameView)
            if (typedArray != null) {
                // getDimensionPixelSize yields whole pixels, so the fallback is rounded first. A
                // theme size of 14.5 px becomes 15 and is stored back as 15.0.
                mTextSize = typedArray.getDimensionPixelSize(R.styleable.NicknameView_android_textSize, mTextSize.roundToInt()).toFloat()
                mTextColor = typedArray.getColor(R.styleable.NicknameView_android_textColor, mTextColor)
                isTextBold = typedArray.getBoolean(R.styleable.NicknameView_android_textStyle, isTextBold)
                mMaxLines = typedArray.getInt(R.styleable.NicknameView_android_lines, mMaxLines)
                mClassificationIconPadding = typedArray.getDimensionPixelSize(R.styleable.NicknameView_classificationIconPadding, mClassificationIconPadding)
                mVipIconScale = typedArray.getFloat(R.styleable.NicknameView_vipIconScale, mVipIconScale)
                mExtraIconPadding = typedArray.getDimensionPixelSize(R.styleable.NicknameView_extraIconPadding, mExtraIconPadding)
                mGravity = typedArray.getInt(R.styleable.NicknameView_android_gravity, mGravity)
                mEllipsize = typedArray.getInt(R.styleable.NicknameView_android_ellipsize, mEllipsize)
                marqueePixelPerSeconds = typedArray.getDimensionPixelSize(R.styleable.NicknameView_marqueePixelPerSeconds, marqueePixelPerSeconds)
                marqueePadding = typedArray.getDimensionPixelSize(R.styleable.NicknameView_marqueePadding, marqueePadding)
                // getInt needs an Int fallback while the field is a Long, hence the two
                // conversions.
                marqueeLoopInterval = typedArray.getInt(R.styleable.NicknameView_marqueeLoopInterval, marqueeLoopInterval.toInt()).toLong()
                mMaxWidth = typedArray.getDimensionPixelSize(R.styleable.NicknameView_android_maxWidth, mMaxWidth)
                mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.NicknameView_android_maxHeight, mMaxHeight)
                mStrokeColor = typedArray.getColor(R.styleable.NicknameView_android_strokeColor, mStrokeColor)
                mStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.NicknameView_android_strokeWidth, mStrokeWidth)
                mShadowColor = typedArray.getColor(R.styleable.NicknameView_android_shadowColor, mShadowColor)
                mShadowDx = typedArray.getFloat(R.styleable.NicknameView_android_shadowDx, mShadowDx)
                mShadowDy = typedArray.getFloat(R.styleable.NicknameView_android_shadowDy, mShadowDy)
                mShadowRadius = typedArray.getFloat(R.styleable.NicknameView_android_shadowRadius, mShadowRadius)
                isAnimationEnabled = typedArray.getBoolean(R.styleable.NicknameView_animationEnabled, isAnimationEnabled)
                isColorfulEnabled = typedArray.getBoolean(R.styleable.NicknameView_colorfulEnabled, isColorfulEnabled)
                isClassificationIconEnable = typedArray.getBoolean(R.styleable.NicknameView_classificationIconEnabled, isClassificationIconEnable)
                typedArray.recycle()
            }
        }
        // A stroke is centred on the glyph outline, so half its width spills outside the text. The
        // same horizontal padding on both text views keeps their glyphs aligned; a width of 3
        // gives 1.5, rounded to 2 px each side.
        val strokeSpace = mStrokeWidth.div(2f).roundToInt()
        mStrokeAndShadowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
        mStrokeAndShadowView.setTextColor(mStrokeColor)
        // STROKE style makes the back view paint only glyph outlines, in the colour set as its
        // text colour. Round caps and joins soften the corners.
        mStrokeAndShadowView.getPaint().style = Paint.Style.STROKE
        mStrokeAndShadowView.getPaint().strokeWidth = mStrokeWidth.toFloat()
        mStrokeAndShadowView.getPaint().strokeCap = Paint.Cap.ROUND
        mStrokeAndShadowView.getPaint().strokeJoin = Paint.Join.ROUND
        mStrokeAndShadowView.getPaint().isFakeBoldText = isTextBold
        mStrokeAndShadowView.setMaxLines(mMaxLines)
        mStrokeAndShadowView.setPadding(strokeSpace, 0, strokeSpace, 0)
        // The back view is shown only when it would paint something: a stroke colour with a
        // non-zero alpha byte and a positive width, or a visible shadow colour with a positive
        // radius.
        val hasStroke = colorHasAlpha(mStrokeColor) && mStrokeWidth > 0
        var hasShadow = false
        if (colorHasAlpha(mShadowColor) && mShadowRadius > 0f) {
            mStrokeAndShadowView.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor)
            hasShadow = true
        }
        mStrokeAndShadowView.setVisibility(if (hasStroke || hasShadow) VISIBLE else GONE)

        mNicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
        mNicknameView.setTextColor(mTextColor)
        mNicknameView.getPaint().isFakeBoldText = isTextBold
        mNicknameView.setMaxLines(mMaxLines)
        mNicknameView.setPadding(strokeSpace, 0, strokeSpace, 0)
        // Unrecognised bits fall back to LEFT and TOP. For example, RIGHT or BOTTOM, 0x55, splits
        // into 0x05 and 0x50 and is passed to the children unchanged, while a horizontal part of
        // 0x02 becomes LEFT. This cleaned value only goes to the text views; onLayout reads
        // mGravity again.
        val horizontalGravity = mGravity.and(HORIZONTAL_GRAVITY_MASK)
        var horizontalGravityValue = when(horizontalGravity) {
            RIGHT -> RIGHT
            CENTER_HORIZONTAL -> CENTER_HORIZONTAL
            LEFT -> LEFT
            else -> LEFT
        }
        val verticalGravity = mGravity.and(VERTICAL_GRAVITY_MASK)
        val gravityValue = when(verticalGravity) {
            CENTER_VERTICAL -> horizontalGravityValue or CENTER_VERTICAL
            BOTTOM -> horizontalGravityValue or BOTTOM
            TOP -> horizontalGravityValue or TOP
            else -> horizontalGravityValue or TOP
        }
        mNicknameView.setGravity(gravityValue)
        mStrokeAndShadowView.setGravity(gravityValue)
        // In the layout editor the view shows a fixed sample text, a sample decoration icon and an
        // extra icon, with animation turned off.
        if (isInEditMode && context != null) {
            isAnimationEnabled = false
            val defaultDecoration = NicknameUtils.getYachtDecoration(100)
            var defaultIconDrawable: Drawable? = null
            var defaultIconScale: Float = 0f
            if (defaultDecoration != null) {
                defaultIconDrawable = ContextCompat.getDrawable(context, defaultDecoration.iconResId)
                defaultIconScale = defaultDecoration.iconScale
            }
            innerSetNickname("user nickname with many characters", defaultIconDrawable, defaultIconScale, defaultDecoration)
            val density = resources.displayMetrics.density
            val defaultNicknameExtraIconDrawable = ContextCompat.getDrawable(context, R.drawable.public_icn_tiro_seedling)
            if (defaultNicknameExtraIconDrawable != null) {
                // The extra icon's size is read from its bounds, not its intrinsic size, so the
                // sample gets explicit 13 dp square bounds before it is set.
                val newWidthHeight = (13 * density).toInt()
                defaultNicknameExtraIconDrawable.setBounds(0, 0, newWidthHeight, newWidthHeight)
            }
            setExtraIcon(defaultNicknameExtraIconDrawable);
        }
    }

    private var isAnimationEnabled: Boolean = false
    private var mClassificationIcon: Drawable? = null
    private var isClassificationIconEnable: Boolean = false
    private var isColorfulEnabled: Boolean = false
    /**
     * Multiplied by mAnimationIconScale to give the classification icon's height as a fraction of
     * the font height.
     */
    private var mClassificationIconScale: Float = 0.8f
    private var mAnimationIconScale: Float = 1f
    private var mTextSize: Float = 0f
    private var mTextColor: Int = 0
    private var isTextBold: Boolean = false
    private var mGravity: Int = 0
    private var mEllipsize: Int = 0
    private var marqueePixelPerSeconds: Int = 0
    private var marqueePadding: Int = 0
    private var marqueeLoopInterval: Long = 0L
    private var mClassificationIconPadding: Int = 0
    private var mExtraIconPadding: Int = 0
    private var mVipIconScale: Float = 0.8f
    private var mMaxLines: Int = 0
    private var mMaxWidth: Int = 0
    private var mMaxHeight: Int = 0
    private var mStrokeColor: Int = 0
    private var mStrokeWidth: Int = 0
    private var mShadowColor: Int = 0
    private var mShadowDx: Float = 0f
    private var mShadowDy: Float = 0f
    private var mShadowRadius: Float = 0f

    /**
     * Both flags are cleared at the start of every measure and set when onLayout places an icon.
     * dispatchDraw paints an icon only while its flag is set, so icons are never drawn between a
     * measure and the layout that positions them.
     */
    private var isClassificationIconLaidOut: Boolean = false
    private var isExtraIconLaidOut: Boolean = false
    /**
     * The decoration last applied. The animation callback compares it with the decoration it was
     * started for.
     */
    internal var mNicknameDecoration: NicknameDecoration? = null
    /**
     * Animation decoded for the current decoration, cleared when the decoration changes.
     */
    internal var mCurAnimation: SVGAVideoEntity? = null
    /**
     * True from an ACTION_DOWN inside the classification icon until the tap is completed or
     * abandoned.
     */
    private var isAvailableClassificationIconClick: Boolean = false

    /**
     * Cached font height, from the font's top to its bottom, used to size the classification icon.
     * Zero means not yet measured; setTextSize resets it.
     */
    private var wantedAsciiIconSizeHeight: Int = 0

    /**
     * Measures in stages: the natural text size, then icon sizes, then this view's size under the
     * specs and mMaxWidth/mMaxHeight, then the final text fit. The back view and the animation
     * frame are then sized exactly like the text child. The icons' bounds are sized here at the
     * origin and only receive positions in onLayout.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        isClassificationIconLaidOut = false
        isExtraIconLaidOut = false
        mExtraIconRectF.set(0f, 0f, 0f, 0f)
        val useWidthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        var useWidth: Int = MeasureSpec.getSize(widthMeasureSpec)
        val useHeightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        var useHeight: Int = MeasureSpec.getSize(heightMeasureSpec)
        val unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        // The full nickname is re-applied on every pass, so a cut made in an earlier measure never
        // limits a later, wider one. It is measured unconstrained to get its natural one-line
        // size.
        mNicknameView.setText(mNickname)
        mNicknameView.forceLayout()
        mNicknameView.measure(unspecifiedSpec, unspecifiedSpec)
        val nicknameWidth: Int = mNicknameView.measuredWidth
        val nicknameHeight: Int = mNicknameView.measuredHeight
        val classificationIcon: Drawable? = if (isClassificationIconEnable) mClassificationIcon else null
        var classificationIconWidth: Int = 0
        var classificationIconHeight: Int = 0
        var useClassificationIconPadding: Int = 0
        if (classificationIcon != null) {
            if (wantedAsciiIconSizeHeight == 0) {
                wantedAsciiIconSizeHeight = measureWantedAsciiIconSizeHeight()
            }
            // The icon follows the smaller of the text height and the font height, times both
            // scales. With a text height of 40, a font height of 36 and scales 0.8 and 1: 36 × 0.8
            // = 28.8, so the height is 29. A 20×10 intrinsic icon gets width 28.8 / 10 × 20 =
            // 57.6, so 58. The drawable is expected to report a positive intrinsic size.
            val scaleValue = mClassificationIconScale.times(mAnimationIconScale)
            val classificationIconHeightValue = if (wantedAsciiIconSizeHeight > 0) {
                nicknameHeight.coerceAtMost(wantedAsciiIconSizeHeight).toFloat()
            } else {
                nicknameHeight.toFloat()
            }.times(scaleValue)
            classificationIconHeight = classificationIconHeightValue.roundToInt()
            classificationIconWidth = classificationIconHeightValue
                    .div(classificationIcon.intrinsicHeight)
                    .times(classificationIcon.intrinsicWidth).roundToInt()
            // Bounds are placed at the origin for now; onLayout moves them next to the text.
            classificationIcon.setBounds(0, 0, classificationIconWidth, classificationIconHeight)
            useClassificationIconPadding += mClassificationIconPadding
        }
        // The extra icon is not scaled; its caller-set bounds give its size, and with no bounds it
        // takes no space.
        val extraIconBounds: Rect? = mExtraIcon?.bounds
        var extraIconWidth: Int = 0
        var extraIconHeight: Int = 0
        var useExtraIconPadding: Int = 0
        if (extraIconBounds != null) {
            extraIconWidth = extraIconBounds.width()
            extraIconHeight = extraIconBounds.height()
            useExtraIconPadding += mExtraIconPadding
        }
        // Runs unless both width and height are exact and positive. An exact width is kept.
        // Otherwise the width is text plus icons, paddings and view padding, capped by an AT_MOST
        // size: text 100, icon 58 + 4, extra 13 + 2 gives 177, and AT_MOST 150 gives 150.
        if (useWidthMode != MeasureSpec.EXACTLY || useWidth <= 0
            || useHeightMode != MeasureSpec.EXACTLY || useHeight <= 0) {
            var measureNicknameWidth: Int = nicknameWidth
            var measureNicknameHeight: Int = nicknameHeight
            var measureWidth: Int = if (useWidthMode == MeasureSpec.EXACTLY && useWidth > 0) {
                useWidth
            } else {
                measureNicknameWidth += classificationIconWidth + useClassificationIconPadding + extraIconWidth + useExtraIconPadding + paddingLeft + paddingRight
                if (useWidthMode == MeasureSpec.AT_MOST && useWidth > 0) {
                    useWidth.coerceAtMost(measureNicknameWidth)
                } else {
                    measureNicknameWidth
                }
            }
            if (mMaxWidth > 0) {
                measureWidth = mMaxWidth.coerceAtMost(measureWidth)
            }
            // Width left for the text once icons and paddings are taken out. It can be negative,
            // and it is clamped to zero before use in a spec.
            val valueWidthDisplayNickname = (measureWidth
                    - (classificationIconWidth
                    + useClassificationIconPadding
                    + extraIconWidth + useExtraIconPadding + paddingLeft + paddingRight))
            // With several lines allowed and too little width, the text is measured again at that
            // exact width so the wrapped height is known.
            if (mMaxLines > 1 && valueWidthDisplayNickname < nicknameWidth) {
                mNicknameView.measure(MeasureSpec.makeMeasureSpec(0.coerceAtLeast(valueWidthDisplayNickname), MeasureSpec.EXACTLY), unspecifiedSpec)
                measureNicknameHeight = mNicknameView.measuredHeight
            }
            if (useHeightMode != MeasureSpec.EXACTLY || useHeight <= 0) {
                // The height is the tallest of the classification icon, the text and the extra
                // icon, plus vertical padding, and is capped by an AT_MOST size.
                measureNicknameHeight = classificationIconHeight.coerceAtLeast(measureNicknameHeight.coerceAtLeast(extraIconHeight)) + paddingTop + paddingBottom
                useHeight = if (useHeightMode == MeasureSpec.AT_MOST && useHeight > 0) {
                    useHeight.coerceAtMost(measureNicknameHeight)
                } else {
                    measureNicknameHeight
                }
            }
            useWidth = measureWidth
        }
        // The max limits apply after all modes, so they also shrink an exact size.
        if (mMaxWidth > 0) {
            useWidth = mMaxWidth.coerceAtMost(useWidth)
        }
        if (mMaxHeight > 0) {
            useHeight = mMaxHeight.coerceAtMost(useHeight)
        }
        val valueNicknameDisplayWidth = (useWidth
                - (classificationIconWidth
                + useClassificationIconPadding
                + extraIconWidth + useExtraIconPadding + paddingLeft + paddingRight))
        // The text child's own padding, the stroke space, is removed as well, leaving the room
        // available to the glyphs.
        val valueNicknameMaxDisplayWidth = (valueNicknameDisplayWidth - (mNicknameView.paddingLeft + mNicknameView.paddingRight))
        val valueNicknameMaxDisplayHeight = (useHeight - (paddingTop + paddingBottom))
        val ellipsizedNickname = mNicknameView.text
        // On one line the children's own ellipsizing is turned off, and this view either keeps the
        // full text for the marquee or cuts it by hand. With more lines, TextView's end ellipsis
        // is used.
        if (mMaxLines == 1) {
            mNicknameView.setEllipsize(null)
            mStrokeAndShadowView.setEllipsize(null)
            if (mEllipsize == ELLIPSIZE_MARQUEE) {
                mNicknameView.forceLayout()
                // For the marquee the child keeps its full text width. The display rect gets the
                // available width, and dispatchDraw scrolls whenever the child is wider than it.
                mNicknameView.measure(unspecifiedSpec, MeasureSpec.makeMeasureSpec(0.coerceAtLeast(valueNicknameMaxDisplayHeight), MeasureSpec.AT_MOST))
                mNicknameDisplayRect.set(0, 0, valueNicknameMaxDisplayWidth, mNicknameView.measuredHeight)
            } else {
                mNicknameView.measure(MeasureSpec.makeMeasureSpec(0.coerceAtLeast(valueNicknameMaxDisplayWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0.coerceAtLeast(valueNicknameMaxDisplayHeight), MeasureSpec.AT_MOST))
                val nicknameRealDisplayWidth = mNicknameView.measuredWidth
                mNicknameDisplayRect.set(0, 0, nicknameRealDisplayWidth, mNicknameView.measuredHeight)
                // The cut is skipped when the text is empty or already is the builder's content.
                if (ellipsizedNickname != null && ellipsizedNickname.isNotEmpty() && ellipsizedNickname != mTruncateAtBuilder) {
                    val paint = mNicknameView.getPaint()
                    val textWidth = paint.measureText(ellipsizedNickname, 0, ellipsizedNickname.length)
                    val limitWidth = valueNicknameMaxDisplayWidth.toFloat()
                    // The loop takes the longest prefix [0, i) whose width fits the limit minus
                    // the ellipsis. With 20 px per character, a limit of 100 and an ellipsis of
                    // 10, the budget is 90: i = 5 gives 100, too wide, and i = 4 gives 80, so the
                    // text becomes four characters plus the ellipsis.
                    if (textWidth > limitWidth) {
                        mTruncateAtBuilder.setLength(0)
                        val ellipsisWidth = paint.measureText("\u2026", 0, 1)
                        val valueWidthPaintMeasure = limitWidth - ellipsisWidth
                        // Find the longest prefix that fits with the ellipsis, without splitting an emoji or ending on a line feed
                        for (i in (ellipsizedNickname.length - 1) downTo 0) {
                            val paintMeasureValue = paint.measureText(ellipsizedNickname, 0, i)
                            if (paintMeasureValue <= valueWidthPaintMeasure) {
                                // The character just after the prefix is tested. If it is the low
                                // half of an emoji or a line feed, one more character is dropped,
                                // so a surrogate pair is not split. When i is 0, or 1 with such a
                                // character, only the ellipsis is shown.
                                if (i >= 1) {
                                    val c = ellipsizedNickname[i]
                                    if (mCharacterFilter.checkEmojiCharacterLow(c)
                                        || mCharacterFilter.checkLinefeed(c)) {
                                        if (i > 1) {
                                            mTruncateAtBuilder.append(ellipsizedNickname.subSequence(0, i - 1))
                                        }
                                    } else {
                                        mTruncateAtBuilder.append(ellipsizedNickname.subSequence(0, i))
                                    }
                                }
                                mTruncateAtBuilder.append("\u2026")
                                mNicknameView.setText(mTruncateAtBuilder)
                                mNicknameView.measure(MeasureSpec.makeMeasureSpec(0.coerceAtLeast(valueNicknameMaxDisplayWidth), MeasureSpec.AT_MOST),
                                    MeasureSpec.makeMeasureSpec(0.coerceAtLeast(valueNicknameMaxDisplayHeight), MeasureSpec.AT_MOST))
                                val nicknameDisplayWidth = mNicknameView.measuredWidth
                                mNicknameDisplayRect.set(0, 0, nicknameDisplayWidth, mNicknameView.measuredHeight)
                                // A width that was not exact shrinks by the space the cut text
                                // leaves unused. If 100 px was available and the cut text measures
                                // 90, the view becomes 10 px narrower.
                                if (useWidthMode != MeasureSpec.EXACTLY || useWidth <= 0) {
                                    val deltaWidth = valueNicknameMaxDisplayWidth - mNicknameView.measuredWidth
                                    useWidth -= deltaWidth
                                }
                                // Only the first fitting prefix is used. If the limit is narrower
                                // than the ellipsis itself, no prefix fits, and the text stays as
                                // measured above.
                                break
                            }
                        }
                    }
                }
            }
        } else {
            mNicknameView.setEllipsize(TextUtils.TruncateAt.END)
            mStrokeAndShadowView.setEllipsize(TextUtils.TruncateAt.END)

            mNicknameView.measure(MeasureSpec.makeMeasureSpec(0.coerceAtLeast(valueNicknameMaxDisplayWidth), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0.coerceAtLeast(valueNicknameMaxDisplayHeight), MeasureSpec.AT_MOST))
            val nicknameDisplayWidth = mNicknameView.measuredWidth
            mNicknameDisplayRect.set(0, 0, nicknameDisplayWidth, mNicknameView.measuredHeight)
        }
        // The back view is given the same, possibly cut, text and the exact size of the text child
        // so that outline and fill overlap. The animation frame matches that size only when
        // animation is enabled and is otherwise zero.
        val nicknameMeasureWidthSpec = MeasureSpec.makeMeasureSpec(mNicknameView.measuredWidth, MeasureSpec.EXACTLY)
        val nicknameMeasureHeightSpec = MeasureSpec.makeMeasureSpec(mNicknameView.measuredHeight, MeasureSpec.EXACTLY)
        mStrokeAndShadowView.text = mNicknameView.text
        mStrokeAndShadowView.measure(nicknameMeasureWidthSpec, nicknameMeasureHeightSpec)
        if (isAnimationEnabled) {
            mAnimationFrame.measure(nicknameMeasureWidthSpec, nicknameMeasureHeightSpec)
        } else {
            val animZeroMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
            mAnimationFrame.measure(animZeroMeasureSpec, animZeroMeasureSpec)
        }
        setMeasuredDimension(useWidth, useHeight)
    }

    /**
     * Places the text child by gravity, lays the back view and the animation frame over it, and
     * then sets the icons' final positions to the right of the visible text.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val layoutWidth: Int = right - left
        val layoutHeight: Int = bottom - top
        val nicknameWidth = mNicknameView.measuredWidth
        val nicknameHeight = mNicknameView.measuredHeight
        val classificationIcon = if (isClassificationIconEnable) mClassificationIcon else null
        val classificationIconBounds: Rect? = classificationIcon?.bounds
        val classificationIconMeasureWidth = if (classificationIconBounds != null) {
            classificationIconBounds.width() + mClassificationIconPadding
        } else {
            0
        }
        val classificationIconMeasureHeight = if (classificationIconBounds != null) {
            classificationIconBounds.height()
        } else {
            0
        }
        val extraIconBounds: Rect? = mExtraIcon?.bounds
        val extraIconMeasureWidth = if (extraIconBounds != null) {
            extraIconBounds.width() + mExtraIconPadding
        } else {
            0
        }
        val extraIconMeasureHeight = if (extraIconBounds != null) {
            extraIconBounds.height()
        } else {
            0
        }
        // RIGHT puts the right edge of text plus icons at the right padding. CENTER_HORIZONTAL
        // centres that block: width 200 with content 150 gives 100 − 75 = 25. When the block is
        // wider than the space, it stays at the left padding.
        val nicknameContentLeft = when (mGravity.and(HORIZONTAL_GRAVITY_MASK)) {
            RIGHT -> {
                layoutWidth - paddingRight - classificationIconMeasureWidth - extraIconMeasureWidth - nicknameWidth
            }
            CENTER_HORIZONTAL -> {
                val horizontalSpace = (layoutWidth - paddingLeft - paddingRight).toFloat()
                val horizontalPaddingStart = paddingLeft.toFloat()
                val maxContentWidth = (nicknameWidth + classificationIconMeasureWidth + extraIconMeasureWidth).toFloat()
                val valueLeft = horizontalPaddingStart + horizontalSpace.div(2f).minus(maxContentWidth.div(2f))
                paddingLeft.coerceAtLeast(valueLeft.roundToInt())
            }
            LEFT -> {
                paddingLeft
            }
            else -> {
                paddingLeft
            }
        }
        // CENTER_VERTICAL centres the text alone. TOP and BOTTOM push the text in by half of how
        // much the tallest icon exceeds it, so icons centred on the text stay inside the padding:
        // an icon of 30 beside text of 20 gives 5.
        val nicknameContentTop = when (mGravity.and(VERTICAL_GRAVITY_MASK)) {
            CENTER_VERTICAL -> {
                val verticalTopPadding = paddingTop.toFloat()
                val verticalSpace = (layoutHeight - paddingTop - paddingBottom).toFloat()
                verticalTopPadding.plus(verticalSpace / 2f - nicknameHeight / 2f).roundToInt()
            }
            BOTTOM -> {
                val childHeight = 0.coerceAtLeast(extraIconMeasureHeight.coerceAtLeast(classificationIconMeasureHeight)
                        .minus(nicknameHeight)
                        .div(2f)
                        .roundToInt())
                layoutHeight - paddingBottom - nicknameHeight - childHeight
            }
            TOP -> {
                paddingTop + 0.coerceAtLeast(extraIconMeasureHeight
                        .coerceAtLeast(classificationIconMeasureHeight)
                        .minus(nicknameHeight)
                        .div(2f)
                        .roundToInt())
            }
            else -> {
                paddingTop + 0.coerceAtLeast(extraIconMeasureHeight
                        .coerceAtLeast(classificationIconMeasureHeight)
                        .minus(nicknameHeight)
                        .div(2f)
                        .roundToInt())
            }
        }
        // The display rect was sized in onMeasure and is only moved here, so in marquee mode it
        // stays at the available width rather than the child's width.
        mNicknameView.layout(nicknameContentLeft, nicknameContentTop, nicknameContentLeft + mNicknameView.measuredWidth, nicknameContentTop + mNicknameView.measuredHeight);
        mStrokeAndShadowView.layout(mNicknameView.left, mNicknameView.top, mNicknameView.right, mNicknameView.bottom)
        mNicknameDisplayRect.offsetTo(nicknameContentLeft, nicknameContentTop)
        mAnimationFrame.layout(mNicknameView.left, mNicknameView.top, mNicknameView.left + mAnimationFrame.measuredWidth, mNicknameView.bottom)
        // Icons start from the right edge of the visible area, not from the text child's right
        // edge.
        var nicknameDisplayRight = mNicknameDisplayRect.right
        val containerNicknameCenterY = mNicknameView.top + (mNicknameView.bottom - mNicknameView.top).div(2f)
        // Only the vertical gravity bits are mapped; the values are compared with BOTTOM and
        // CENTER_VERTICAL below, and TOP maps to 0.
        val iconVerticalGravity = when (mGravity.and(VERTICAL_GRAVITY_MASK)) {
            TOP -> 0
            BOTTOM -> BOTTOM
            CENTER_VERTICAL -> CENTER_VERTICAL
            else -> 0
        }
        // Icons follow the visible nickname, vertically centred on it
        if (iconVerticalGravity == BOTTOM) {
            // The classification icon's bounds become absolute coordinates in this view, centred
            // on the text's middle. Its touch area in onTouchEvent uses these same bounds.
            if (classificationIcon != null) {
                val iconLeft = nicknameDisplayRight + mClassificationIconPadding
                val halfIconHeight = classificationIcon.bounds.height().div(2f)
                classificationIcon.setBounds(iconLeft,
                    (containerNicknameCenterY - halfIconHeight).roundToInt(),
                    iconLeft + classificationIcon.bounds.width(),
                    (containerNicknameCenterY + halfIconHeight).roundToInt())
                nicknameDisplayRight = classificationIcon.bounds.right
                isClassificationIconLaidOut = true
            }
            // The extra icon's position goes into mExtraIconRectF while its bounds are reset to
            // the same size at the origin. dispatchDraw translates the canvas to that position.
            mExtraIcon?.let {
                val iconLeft = nicknameDisplayRight + mExtraIconPadding
                val halfIconHeight = it.bounds.height().div(2f)
                mExtraIconRectF.set(iconLeft.toFloat(), containerNicknameCenterY - halfIconHeight,
                    iconLeft.toFloat() + it.bounds.width(),(containerNicknameCenterY + halfIconHeight))
                it.setBounds(0, 0, mExtraIconRectF.width().roundToInt(), mExtraIconRectF.height().roundToInt())
                nicknameDisplayRight = it.bounds.right
                isExtraIconLaidOut = true
            }
        } else if (iconVerticalGravity == CENTER_VERTICAL) {
            if (classificationIcon != null) {
                val iconLeft = nicknameDisplayRight + mClassificationIconPadding
                val halfIconHeight = classificationIcon.bounds.height().div(2f)
                classificationIcon.setBounds(iconLeft,
                    (containerNicknameCenterY - halfIconHeight).roundToInt(),
                    iconLeft + classificationIcon.bounds.width(),
                    (containerNicknameCenterY + halfIconHeight).roundToInt())
                nicknameDisplayRight = classificationIcon.bounds.right
                isClassificationIconLaidOut = true
            }
            mExtraIcon?.let {
                val iconLeft = nicknameDisplayRight + mExtraIconPadding
                val halfIconHeight = it.bounds.height().div(2f)
                mExtraIconRectF.set(iconLeft.toFloat(), containerNicknameCenterY - halfIconHeight,
                    iconLeft.toFloat() + it.bounds.width(),(containerNicknameCenterY + halfIconHeight))
                it.setBounds(0, 0, mExtraIconRectF.width().roundToInt(), mExtraIconRectF.height().roundToInt())
                nicknameDisplayRight = it.bounds.right
                isExtraIconLaidOut = true
            }
        } else {
            // TOP and any other vertical gravity land here.
            if (classificationIcon != null) {
                val iconLeft = nicknameDisplayRight + mClassificationIconPadding
                val halfIconHeight = classificationIcon.bounds.height().div(2f)
                classificationIcon.setBounds(iconLeft,
                    (containerNicknameCenterY - halfIconHeight).roundToInt(),
                    iconLeft + classificationIcon.bounds.width(),
                    (containerNicknameCenterY + halfIconHeight).roundToInt())
                nicknameDisplayRight = classificationIcon.bounds.right
                isClassificationIconLaidOut = true
            }
            mExtraIcon?.let {
                val iconLeft = nicknameDisplayRight + mExtraIconPadding
                val halfIconHeight = it.bounds.height().div(2f)
                mExtraIconRectF.set(iconLeft.toFloat(), containerNicknameCenterY - halfIconHeight,
                    iconLeft.toFloat() + it.bounds.width(),(containerNicknameCenterY + halfIconHeight))
                it.setBounds(0, 0, mExtraIconRectF.width().roundToInt(), mExtraIconRectF.height().roundToInt())
                nicknameDisplayRight = it.bounds.right
                isExtraIconLaidOut = true
            }
        }
        // The icons are painted in dispatchDraw, not by child views, so a redraw is queued for
        // their new bounds.
        postInvalidateOnAnimation()
    }

    /**
     * Without a marquee, the children are drawn normally. With a marquee and text wider than its
     * area, each frame shows a still pause and then a scroll of the text plus marqueePadding,
     * clipped to the display rect, and requests the next frame. The icons are painted last, on
     * top.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        canvas ?: return
        if (mEllipsize == ELLIPSIZE_MARQUEE && marqueePixelPerSeconds > 0) {
            if (mNicknameView.width > mNicknameDisplayRect.width()) {
                val nowTime = System.currentTimeMillis()
                // On the first marquee frame the text is drawn still and the clock starts. If the
                // marquee is paused already, a progress of 0 is stored instead, so it begins from
                // the start of a loop on resume.
                if (marqueeStartTime == MARQUEE_NONE_TIME) {
                    canvas.save()
                    canvas.clipRect(mNicknameDisplayRect)
                    super.dispatchDraw(canvas)
                    canvas.restore()
                    if (isMarqueePaused) {
                        marqueePauseProgress = 0
                    } else {
                        marqueeStartTime = nowTime
                        innerInvalidate()
                    }
                } else {
                    // One loop is the scroll duration followed by the pause interval
                    val marqueeWidth = (mNicknameView.width + marqueePadding).toFloat()
                    // Loop length is scroll time plus pause. For a child of 300 plus padding 20 at
                    // 64 px/s, the scroll takes 320 × 1000 / 64 = 5000 ms, so one loop is 5500 ms
                    // with a 500 ms pause.
                    val marqueeDuration = marqueeWidth.times(1000).div(marqueePixelPerSeconds)
                        .roundToLong()
                    // When paused, the first paused frame records the position within the loop and
                    // keeps drawing it. On the first frame after resume, the start time is moved
                    // back so that elapsed time equals that position; if that would lie after now,
                    // one whole loop is subtracted.
                    val timeOffset = if (isMarqueePaused) {
                        if (marqueePauseProgress == MARQUEE_NONE_PROGRESS) {
                            marqueePauseProgress = (nowTime - marqueeStartTime).rem(marqueeDuration + marqueeLoopInterval)
                        }
                        marqueePauseProgress
                    } else {
                        var startTime = (nowTime - marqueeStartTime).rem(marqueeDuration + marqueeLoopInterval)
                        if (marqueePauseProgress != MARQUEE_NONE_PROGRESS) {
                            marqueeStartTime = nowTime - marqueePauseProgress
                            startTime = marqueePauseProgress
                            if (marqueeStartTime > nowTime) {
                                marqueeStartTime -= marqueeLoopInterval + marqueeDuration
                            }
                            marqueePauseProgress = MARQUEE_NONE_PROGRESS
                        }
                        startTime
                    }
                    // During the first marqueeLoopInterval ms of a loop the text stays still.
                    // After that, it slides left: 3000 ms into the loop above, (3000 − 500) / 5000
                    // × 320 = 160 px.
                    if (timeOffset > marqueeLoopInterval) {
                        val translateX = (timeOffset - marqueeLoopInterval)
                                .toFloat()
                                .div(marqueeDuration)
                                .times(marqueeWidth)
                        canvas.save()
                        canvas.translate(-translateX, 0f)
                        mNicknameDisplayClipRect.set(mNicknameDisplayRect)
                        mNicknameDisplayClipRect.offset(translateX.roundToInt(), 0)
                        canvas.clipRect(mNicknameDisplayClipRect)
                        super.dispatchDraw(canvas)
                        canvas.restore()
                        // When the tail of the first copy leaves part of the area empty, a second
                        // copy is drawn one marqueeWidth to its right. With an area of 200 and
                        // translateX 160, 320 − 160 = 160 < 200, so the copy starts 160 px in.
                        if (marqueeWidth - translateX < mNicknameDisplayRect.width()) {
                            val anotherTranslateX = translateX.minus(marqueeWidth)
                            canvas.save()
                            canvas.translate(-anotherTranslateX, 0f)
                            mNicknameDisplayClipRect.set(mNicknameDisplayRect)
                            mNicknameDisplayClipRect.offset(anotherTranslateX.roundToInt(), 0)
                            canvas.clipRect(mNicknameDisplayClipRect)
                            super.dispatchDraw(canvas)
                            canvas.restore()
                        }
                    } else {
                        canvas.save()
                        canvas.clipRect(mNicknameDisplayRect)
                        super.dispatchDraw(canvas)
                        canvas.restore()
                    }
                    if (!isMarqueePaused) {
                        innerInvalidate()
                    }
                }
            } else {
                // Resetting the clock here means the marquee starts again from a still frame once
                // it is needed again.
                marqueeStartTime = MARQUEE_NONE_TIME
                super.dispatchDraw(canvas)
            }
        } else {
            marqueeStartTime = MARQUEE_NONE_TIME
            super.dispatchDraw(canvas)
        }

        // The classification icon is painted only after onLayout has given it real bounds.
        if (isClassificationIconEnable && isClassificationIconLaidOut) {
            mClassificationIcon?.draw(canvas)
        }

        if (isExtraIconLaidOut) {
            mExtraIcon?.let {
                canvas.save()
                // The offset moves the origin-based bounds to mExtraIconRectF's corner. Bounds
                // left and top are both 0 after onLayout, so the shift equals the rectangle's
                // corner.
                canvas.translate(mExtraIconRectF.left - it.bounds.left.toFloat(), mExtraIconRectF.top - it.bounds.top.toFloat())
                it.draw(canvas)
                canvas.restore()
            }
        }
    }

    /**
     * Tracks a tap on the classification icon: the DOWN must hit the icon's bounds, leaving them
     * or exceeding longPressTimeout cancels it, and an UP inside within the timeout fires the
     * listener. Returning true while a tap is tracked keeps the MOVE and UP events coming to this
     * view. Without a listener, icon or enabled icon, tracking is reset and the event goes to
     * super.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val clickListener = mClassificationIconClickListener
        val clickDrawable = mClassificationIcon
        if (event == null || clickListener == null || clickDrawable == null || !isClassificationIconEnable) {
            isAvailableClassificationIconClick = false
            classificationIconClickDownTime = 0
        } else {
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    run clickDown@{
                        // Event coordinates are rounded to whole pixels and compared with the
                        // icon's bounds, which onLayout sets in this view's coordinates.
                        isAvailableClassificationIconClick = isTouchOnRange(clickDrawable.bounds, event.x.roundToInt(), event.y.roundToInt())
                        if (!isAvailableClassificationIconClick) {
                            return@clickDown
                        }
                        classificationIconClickDownTime = System.currentTimeMillis()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    run clickMove@{
                        if (!isAvailableClassificationIconClick) {
                            return@clickMove
                        }
                        if (!isTouchOnRange(clickDrawable.bounds, event.x.roundToInt(), event.y.roundToInt())
                                || System.currentTimeMillis() - classificationIconClickDownTime > longPressTimeout) {
                            isAvailableClassificationIconClick = false
                            classificationIconClickDownTime = 0
                            return@clickMove
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    run clickUp@{
                        if (!isAvailableClassificationIconClick) {
                            return@clickUp
                        }
                        if (isTouchOnRange(clickDrawable.bounds, event.x.roundToInt(), event.y.roundToInt())
                                && System.currentTimeMillis() - classificationIconClickDownTime <= longPressTimeout) {
                            // The listener receives this whole view, not the icon.
                            clickListener.onClick(this)
                        }
                        isAvailableClassificationIconClick = false
                        classificationIconClickDownTime = 0
                    }
                }
                else -> {
                }
            }
        }
        // After an UP or a cancelled tap, the flag is false, so the event is passed to the base
        // handling.
        return isAvailableClassificationIconClick || super.onTouchEvent(event)
    }

    fun setStrokeColor(color: Int) {
        if (mStrokeColor != color) {
            mStrokeColor = color
            // The back view's text colour is the stroke colour, because its paint draws only
            // outlines.
            mStrokeAndShadowView.setTextColor(color)
            // A stroke needs both alpha and a positive width, as in setStrokeWidth.
            mStrokeAndShadowView.setVisibility(if ((colorHasAlpha(mStrokeColor) && mStrokeWidth > 0) || colorHasAlpha(mShadowColor)) View.VISIBLE else View.GONE)
            innerInvalidate()
        }
    }

    fun setStrokeWidth(width: Int) {
        if (mStrokeWidth != width) {
            mStrokeWidth = width
            mStrokeAndShadowView.getPaint().strokeWidth = mStrokeWidth.toFloat()
            // Visibility follows the same test as setStrokeColor, so a zero width hides the back
            // view unless the shadow colour is visible.
            mStrokeAndShadowView.setVisibility(if ((colorHasAlpha(mStrokeColor) && mStrokeWidth > 0) || colorHasAlpha(mShadowColor)) View.VISIBLE else View.GONE)
            innerInvalidate()
        }
    }

    fun setTextColor(color: Int) {
        if (mTextColor != color) {
            mTextColor = color
            mNicknameView.setTextColor(color)
            innerInvalidate()
        }
    }

    /**
     * Full, uncut nickname. onMeasure puts it back into the text child before every fit, and any
     * cut lives only in the child.
     */
    private var mNickname: CharSequence? = null
    private var mClassificationIconClickListener: View.OnClickListener? = null
    private var classificationIconClickDownTime: Long = 0L
    private var mExtraIcon: Drawable? = null

    /**
     * Uses the entity's own nickname; a null user clears the nickname, icon and decoration.
     */
    fun setNickname(user: BaseUserEntity?) {
        setNickname(user, user?.nickname)
    }

    /**
     * The yacht decoration takes priority over the VIP one; with neither, any decoration and icon
     * are cleared. A user with a null nickname gets an empty string, so the icon can still show.
     * Both checks use NicknameUtils' server time.
     */
    fun setNickname(user: BaseUserEntity?, nickname: CharSequence?) {
        var defaultIconDrawable: Drawable? = null;
        var defaultIconScale: Float = 0.0F
        val finalDecoration: NicknameDecoration?
        if (user != null) {
            val assistRank = nickname ?: ""
            if (user.hasDisplayYacht(NicknameUtils.provideServerTimeMillis())) {
                val defaultDecoration = NicknameUtils.getYachtDecoration(user.yachtLevel)
                defaultIconDrawable = defaultDecoration?.let { ContextCompat.getDrawable(context, it.iconResId) }
                // With the flag, the decoration's spannable-string scale is used, otherwise its
                // icon scale. Without a decoration, the scale stays 0 and the icon stays null.
                defaultIconScale = if (_use2SpannableString) defaultDecoration?.spannableStringIconScale ?: defaultIconScale else defaultDecoration?.iconScale  ?: defaultIconScale
                finalDecoration = defaultDecoration
            } else if (user.hasDisplayVip(NicknameUtils.provideServerTimeMillis())) {
                val vipDecoration = NicknameUtils.getVipDecoration(user.vipLevel)
                defaultIconDrawable = vipDecoration?.let { ContextCompat.getDrawable(context, it.iconResId) }
                // VIP icons take the vipIconScale attribute unless the flag selects the
                // decoration's spannable-string scale.
                defaultIconScale = vipDecoration?.let { if (_use2SpannableString) it.spannableStringIconScale else mVipIconScale } ?: defaultIconScale
                finalDecoration = vipDecoration
            } else {
                finalDecoration = null
            }

            innerSetNickname(assistRank, defaultIconDrawable, defaultIconScale, finalDecoration)
        } else {
            innerSetNickname(null, null, 0.0F, null)
        }
    }

    /**
     * A missing string resource is ignored, leaving the current nickname, icon and decoration as
     * they were.
     */
    fun setNickname(res: Int, classificationIcon: Drawable?, classificationIconScale: Float) {
        try {
            setNickname(getResources().getString(res), classificationIcon, classificationIconScale)
        } catch (ignore: android.content.res.Resources.NotFoundException) {

        }
    }

    /**
     * Passing no decoration clears any gradient, flash and animation left from an earlier one.
     */
    fun setNickname(nickname: CharSequence?, classificationIcon: Drawable?, classificationIconScale: Float) {
        innerSetNickname(nickname, classificationIcon, classificationIconScale, null)
    }

    /**
     * The drawable must already have bounds, as their size is what onMeasure reserves. If the
     * parent already has a layout pending, the request is posted to run later; with no parent,
     * nothing is requested.
     */
    fun setExtraIcon(drawable: Drawable?) {
        if (mExtraIcon != drawable) {
            mExtraIcon = drawable
            isExtraIconLaidOut = false
            mExtraIconRectF.set(0f, 0f, 0f, 0f)
            val parent = getParent()
            if (parent != null) {
                if (parent.isLayoutRequested) {
                    post {
                        requestLayout()
                    }
                } else {
                    requestLayout()
                }
            }
        }
    }

    public fun setTextSize(size: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /**
     * The size in pixels is read back from the paint after the unit conversion, so 14 sp and its
     * pixel equivalent count as the same size. Only a real change clears the cached font height
     * and remeasures.
     */
    public fun setTextSize(unit: Int, size: Float) {
        mNicknameView.setTextSize(unit, size)
        mStrokeAndShadowView.setTextSize(unit, size)
        val newSize = mNicknameView.getPaint().textSize
        if (newSize != mTextSize) {
            wantedAsciiIconSizeHeight = 0

            mTextSize = newSize
            mNicknameView.setText(mNickname)

            requestLayout()
        }
    }

    public fun getTextSize(): Float {
        return mTextSize
    }

    /**
     * Rounded to whole pixels, so 120.5 becomes 121. Zero or less leaves the width uncapped, since
     * every check needs mMaxWidth > 0.
     */
    public fun setMaxWidth(maxWidth: Float) {
        setMaxWidth(maxWidth.roundToInt())
    }

    public fun setMaxWidth(maxWidth: Int) {
        if (mMaxWidth != maxWidth) {
            mMaxWidth = maxWidth

            // The full text is put back so that the next measure cuts it against the new limit.
            mNicknameView.setText(mNickname)

            val parent = getParent()
            if (parent != null) {
                if (parent.isLayoutRequested) {
                    post {
                        requestLayout()
                    }
                } else {
                    requestLayout()
                }
            }
        }
    }

    public fun getMaxWidth(): Int {
        return mMaxWidth
    }

    /**
     * Clamped to 0..1 before comparing: 1.5 becomes 1 and −0.2 becomes 0.
     */
    public fun setAnimationIconScale(scale: Float) {
        val valueScale = clamp(0f, 1f, scale)
        if (mAnimationIconScale != valueScale) {
            mAnimationIconScale = valueScale
            requestLayout()
        }
    }

    public fun setClassificationIconEnabled(enabled: Boolean) {
        if (isClassificationIconEnable != enabled) {
            isClassificationIconEnable = enabled
            requestLayout()
        }
    }

    /**
     * Takes effect only while the icon is enabled and present; onTouchEvent checks all three each
     * time.
     */
    public fun setClassificationIconClickListener(listener: View.OnClickListener?) {
        mClassificationIconClickListener = listener
    }

    override fun getBaseline(): Int {
        return mNicknameView.baseline
    }

    /**
     * Marquee clock shared with dispatchDraw: the start time of the current loop and the position
     * held while paused.
     */
    private var isMarqueePaused: Boolean = false
    private var marqueeStartTime: Long = 0L
    private var marqueePauseProgress: Long = -1

    /**
     * Only flags and redraws; the held position is applied by the next dispatchDraw.
     */
    fun resumeMarquee() {
        if (isMarqueePaused) {
            isMarqueePaused = false
            innerInvalidate()
        }
    }

    /**
     * The position within the loop is captured by the next dispatchDraw, not here.
     */
    fun pauseMarquee() {
        if (!isMarqueePaused) {
            isMarqueePaused = true
            innerInvalidate()
        }
    }

    /**
     * Font padding changes the measured height of both text views, so they are changed together
     * and remeasured.
     */
    internal fun includeFontPadding(include: Boolean) {
        mNicknameView.setIncludeFontPadding(include)
        mStrokeAndShadowView.setIncludeFontPadding(include)
        requestLayout()
    }

    /**
     * Redraws are skipped while this view itself is not VISIBLE.
     */
    private fun innerInvalidate() {
        if (getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation()
        }
    }

    /**
     * Height from the font's top to bottom, which can exceed the ascent-to-descent span. A failure
     * returns 0, which onMeasure treats as not measured, falling back to the text height and
     * trying again next pass.
     */
    private fun measureWantedAsciiIconSizeHeight(): Int {
        var wantedAsciiIconSizeHeight = 0
        try {
            mNicknameView.getPaint().getFontMetricsInt(wantedAsciiFontMetrics)
            wantedAsciiIconSizeHeight = wantedAsciiFontMetrics.bottom - wantedAsciiFontMetrics.top
        } catch (ignore: Exception) {
        }
        return wantedAsciiIconSizeHeight
    }

    /**
     * Stores each changed piece and decides whether a new layout is needed. A changed text always
     * needs one; a changed scale, or an icon of another shape, needs one only while the icon is
     * enabled.
     */
    private fun innerSetNickname(nickname: CharSequence?, classificationIcon: Drawable?,
                                 classificationIconScale: Float, nicknameDecoration: NicknameDecoration?) {
        var isRequestLayout: Boolean = false
        if (mNickname != nickname) {
            isRequestLayout = true
            mNickname = nickname
        }
        // A new scale changes the icon size only when the icon is shown, so a disabled icon does
        // not force a layout.
        if (mClassificationIconScale != classificationIconScale) {
            isRequestLayout = isRequestLayout || isClassificationIconEnable
            mClassificationIconScale = classificationIconScale
        }
        if (mClassificationIcon != classificationIcon) {
            val oldIcon = mClassificationIcon
            mClassificationIcon = classificationIcon
            if (isRequestLayout) {
                isClassificationIconLaidOut = false
            } else if (oldIcon != null && classificationIcon != null) {
                // An icon with the same aspect ratio can reuse the old bounds without a new layout
                val oldRatio = oldIcon.intrinsicWidth.toFloat().div(oldIcon.intrinsicHeight)
                val ratio = classificationIcon.intrinsicWidth.toFloat().div(classificationIcon.intrinsicHeight)
                if (oldRatio == ratio) {
                    classificationIcon.bounds = oldIcon.bounds
                } else {
                    isRequestLayout = isClassificationIconEnable
                    isClassificationIconLaidOut = false
                }
            } else if (oldIcon != null || classificationIcon != null) {
                isRequestLayout = isClassificationIconEnable
                isClassificationIconLaidOut = false
            }
        }
        // A new decoration sets the gradient and the flash effect on the text child, unless
        // colours are disabled, and restarts the animation. Passing the same decoration again does
        // nothing here.
        if (mNicknameDecoration != nicknameDecoration) {
            mNicknameDecoration = nicknameDecoration
            if (nicknameDecoration != null && isColorfulEnabled) {
                mNicknameView.setFixedGradientColors(1,
                    true, nicknameDecoration.colorfulColors,
                    nicknameDecoration.colorfulTextSizePositions)
                // When getDrawable yields null, the elvis branch runs the lambda that clears the
                // decoration.
                if (nicknameDecoration.splashDrawableResId != ResourcesCompat.ID_NULL) {
                    ContextCompat.getDrawable(context, nicknameDecoration.splashDrawableResId)?.let {
                        val flashDecoration = ColorfulTextView.DrawableFlashDecoration(it, defaultMillisecondsPerPixel,
                            textFlashDecorationMinDuration)
                        mNicknameView.setDecoration(flashDecoration)
                    } ?: { mNicknameView.setDecoration(null) }()
                } else {
                    mNicknameView.setDecoration(null)
                }
            } else {
                mNicknameView.setFixedGradientColors(1, true, null, null)
                mNicknameView.setDecoration(null)
            }
            // The previous animation is released before any new one is decoded.
            mCurAnimation?.let {
                it.clear()
                mCurAnimation = null
            }
            mAnimationView?.let { animationView ->
                animationView.clear()
                if (isAnimationEnabled && isColorfulEnabled) {
                    nicknameDecoration?.let { decoration ->
                        val animationAssetPath = decoration.animationAssetPath
                        if (animationAssetPath != null && animationAssetPath.isNotEmpty()) {
                            mSVGAParser.decodeFromAssets(animationAssetPath,
                                object : SVGAParser.ParseCompletion {
                                    override fun onComplete(videoItem: SVGAVideoEntity) {
                                        // Decoding runs through a callback, so a result may arrive
                                        // after the decoration has changed again; such a late
                                        // result is cleared instead of shown. onError does
                                        // nothing, leaving the animation view cleared.
                                        if (mNicknameDecoration == decoration) {
                                            mCurAnimation = videoItem
                                            animationView.setVideoItem(videoItem)
                                            animationView.startAnimation()
                                        } else {
                                            videoItem.clear()
                                        }
                                    }

                                    override fun onError() {
                                    }
                                }, null)
                        }
                    }
                }
            }
        }
        // Same deferral as setExtraIcon: posted when the parent already has a layout pending, made
        // at once otherwise, and skipped with no parent.
        if (isRequestLayout) {
            val parent = getParent()
            if (parent != null) {
                if (parent.isLayoutRequested) {
                    post {
                        requestLayout()
                    }
                } else {
                    requestLayout()
                }
            }
        }
    }

    /**
     * Arguments are in the order min, max, value.
     */
    private fun clamp(min: Float, max: Float, cur: Float) = when {
        cur <= min -> min
        cur >= max -> max
        else -> cur
    }

    /**
     * Tests the alpha byte of an ARGB colour; ushr avoids sign extension. 0x80FF0000 gives 0x80,
     * so true, and 0x00FF0000 gives 0, so false.
     */
    private fun colorHasAlpha(color: Int): Boolean = color.ushr(24) != 0x00

}
