/*
 * Draws a row of page dots for a ViewPager or ViewPager2 and blends the highlight from dot to dot
 * while the pager scrolls. A pager is bound in code through bindViewPager or bindViewPager2, or by
 * a view id read from XML attributes that is looked up in the parent once the view is attached.
 * One shared callback object receives scroll events from either pager type, stores the current
 * position and offset, and schedules a redraw. The style chosen at construction gives a
 * StyleParams of colors and sizes that onMeasure and onDraw read, while the dot count is read from
 * the bound pager's adapter each time it is needed.
 */
package com.pelnoren.chunk.app.widget.indicator

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Only one pager is bound at a time: binding either kind first detaches the other kind, and pagers
 * are held through weak references.
 */
class DesignV100PagerIndicator(context: Context?, attrs: AttributeSet?, defStyle: Int) : View(context, attrs, defStyle) {

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(value = [ DesignStyle.unknown, DesignStyle.page_control, DesignStyle.page_control_more, DesignStyle.page_control2, DesignStyle.page_control2_more,DesignStyle.page_control_s,DesignStyle.page_control_b,DesignStyle.page_control_ffe633,DesignStyle.page_control_ff583c])
    annotation class DesignStyle {
        /**
         * Each constant picks a branch in refreshStyle; unknown and any value not listed there
         * fall to the else branch.
         */
        companion object {
            const val unknown = 0
            const val page_control = 1
            const val page_control_more = 2
            const val page_control2 = 3
            const val page_control2_more = 4
            const val page_control_s = 5
            const val page_control_b = 6
            const val page_control_ffe633 = 7
            const val page_control_ff583c = 8
        }
    }

    /**
     * Colors are packed ARGB ints and sizes are pixels; every style built in refreshStyle sets
     * pointRadiusOffset to 0 except the two "more" styles.
     */
    data class StyleParams(@ColorInt internal val unselectedColor: Int, @ColorInt internal val selectedColor: Int, internal val pointRadius: Int, internal val pointRadiusOffset: Int, internal val pointInterval: Int) {
        /**
         * Distance between neighbouring dot centers, for example radius 12 and interval 48 give
         * 72.
         */
        internal val pointCenterInterval = (pointRadius shl 1) + pointInterval
        internal val pointDiameter = pointRadius * 2

        /**
         * Compares only pointRadius, which refreshStyle uses to decide between a redraw and a new
         * layout pass.
         */
        internal fun isSameSize(styleParams: StyleParams?): Boolean {
            return styleParams != null && pointRadius == styleParams.pointRadius
        }

        /**
         * With a nonzero offset and at least six dots (lastPosition of 5 or more), the two end
         * dots shrink by twice the offset and their neighbours by the offset once. For example,
         * radius 12 and offset 3 draw the ends at 6, the second and second-to-last dots at 9, and
         * the rest at 12.
         */
        internal fun calculateDrawRadius(position: Int, lastPosition: Int): Int {
            return if (pointRadiusOffset == 0 || lastPosition < 5) {
                pointRadius
            } else {
                when (position) {
                    0, lastPosition -> {
                        pointRadius - (pointRadiusOffset shl 1)
                    }
                    1, lastPosition - 1 -> {
                        pointRadius - pointRadiusOffset
                    }
                    else -> pointRadius
                }
            }
        }
    }

    /**
     * Writable only from inside the class; initAttrs sets it once during construction, and the
     * setter rebuilds the style only when the value actually changes.
     */
    @DesignStyle
    var style: Int = DesignStyle.unknown
        private set(value) {
            if (value != field) {
                field = value
                refreshStyle()
            }
        }

    private val mPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     * Lazy so that the same instance is registered and later unregistered; removal only matches
     * the object that was added.
     */
    private val mPageChangeCallback by lazy {
        object : FixedPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float) {
                var mPosition = position
                // In loop mode the adapter has one extra page in front of the real ones, so page 0
                // maps to the last dot and page k maps to dot k-1. For example, with 5 dots, page
                // 0 shows dot 4 and page 3 shows dot 2.
                if (isLoopPagerIndicator) {
                    val count = itemCount
                    if (count > 0) {
                        mPosition = if (mPosition==0){
                            count-1
                        }else{
                            mPosition-1
                        }
                    }
                }
                // While mPositionOffsetRange stays 0 the offset test passes on every call, so each
                // scroll event stores the new values and redraws.
                if (mCurrentPosition != mPosition || abs(mCurrentPositionOffset - positionOffset) >= mPositionOffsetRange) {
                    mCurrentPosition = mPosition
                    mCurrentPositionOffset = positionOffset
                    postInvalidateOnAnimation()
                }
            }
        }
    }

    /**
     * -1 means no pending XML binding; it is cleared on attach and by either bind call, so the XML
     * id is applied at most once.
     */
    private var mInitialBindingViewId = -1
    private var mInitialBindingViewIsLoop = false
    private var mBindingViewPager2: WeakReference<ViewPager2>? = null
    private var mBindingViewPager: WeakReference<ViewPager>? = null
    private var mStyleParams: StyleParams? = null
    private var mCurrentPosition = 0
    /**
     * Set only when a non-null pager is bound; itemCount, the callback and calculateColor all read
     * it.
     */
    private var isLoopPagerIndicator = false
    private var mCurrentPositionOffset=0f
    private var mPositionOffsetRange = 0f

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * This block sits below the field declarations, so their initial values are already assigned
     * and initAttrs can overwrite them; above them, those initializers would run afterwards and
     * reset the XML values.
     */
    init {
        initAttrs(context, attrs, defStyle)
    }

    /**
     * Passing null unbinds the current ViewPager; passing the same pager with the same loop flag
     * leaves the binding unchanged.
     */
    fun bindViewPager(vp: ViewPager?, isLoopPager:Boolean=false) {

        // An explicit call wins over the XML binding, so a later attach will not rebind the XML
        // pager.
        mInitialBindingViewId = -1

        // The ViewPager2 reference is cleared before unregistering, so at most one pager type
        // stays bound.
        val mOldViewPager2 = mBindingViewPager2?.get()
        mBindingViewPager2 = null
        mOldViewPager2?.unregisterOnPageChangeCallback(mPageChangeCallback)

        if (mBindingViewPager?.get() != vp || isLoopPagerIndicator != isLoopPager) {
            mBindingViewPager?.get()?.removeOnPageChangeListener(mPageChangeCallback)
            mBindingViewPager = null
            vp?.let {
                isLoopPagerIndicator=isLoopPager
                it.addOnPageChangeListener(mPageChangeCallback)
                mBindingViewPager = WeakReference(it)
                // Reports the pager's current item, then asks it for any scroll in progress, so the
                // indicator picks up the present position without waiting for a swipe.
                mPageChangeCallback.onPageScrolled(it.currentItem, 0f)
                it.computeScroll()
            }
        }
    }

    /**
     * Mirrors bindViewPager for ViewPager2 and detaches any ViewPager first.
     */
    fun bindViewPager2(vp2: ViewPager2?,isLoopPager:Boolean=false) {

        mInitialBindingViewId = -1

        val mOldViewPager = mBindingViewPager?.get()
        mBindingViewPager = null
        mOldViewPager?.removeOnPageChangeListener(mPageChangeCallback)

        if (mBindingViewPager2?.get() != vp2 || isLoopPagerIndicator != isLoopPager) {
            mBindingViewPager2?.get()?.unregisterOnPageChangeCallback(mPageChangeCallback)
            mBindingViewPager2 = null
            vp2?.let {
                isLoopPagerIndicator=isLoopPager
                it.registerOnPageChangeCallback(mPageChangeCallback)
                mBindingViewPager2 = WeakReference(it)
                // The current item is pushed into the callback directly, then requestTransform
                // refreshes any page transformer.
                mPageChangeCallback.onPageScrolled(it.currentItem, 0f)
                it.requestTransform()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The XML binding is resolved here and not in the constructor because the parent, and so
        // the sibling pager, is only reachable once the view is in the hierarchy.
        checkInitialBinding()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth: Int
        val measuredHeight: Int
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        // Content width is used when a ViewPager or ViewPager2 is bound. With nothing bound and a
        // wrap width, the width stays 0 unless the layout sets an exact size.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            val viewPager2 = mBindingViewPager2?.get()
            val styleParams = mStyleParams
            // Width is padding plus count diameters plus count-1 gaps, for example 5 dots of
            // diameter 24 with gap 48 give 120 + 192 = 312 plus padding.
            val contentWidth = if ((viewPager2 != null || mBindingViewPager?.get() != null) && styleParams != null) {
                val count = itemCount
                if (count <= 0) {
                    paddingStart + paddingEnd
                } else {
                    paddingStart + paddingEnd + styleParams.pointDiameter * count + styleParams.pointInterval * (count - 1)
                }
            } else {
                0
            }
            // Under AT_MOST the content width is capped at the offered size; a size of 0 is
            // treated as no limit.
            measuredWidth = if (widthMode == View.MeasureSpec.AT_MOST && widthSize > 0) {
                min(widthSize, contentWidth)
            } else {
                contentWidth
            }
        } else {
            measuredWidth = widthSize
        }

        if (heightMode != View.MeasureSpec.EXACTLY) {
            val styleParams = mStyleParams
            // Height fits one full-size dot plus vertical padding; a missing style gives 0.
            val contentHeight = if (styleParams != null) {
                paddingTop + styleParams.pointDiameter + paddingBottom
            } else {
                0
            }
            measuredHeight = if (heightMode == View.MeasureSpec.AT_MOST && heightSize > 0) {
                min(heightSize, contentHeight)
            } else {
                contentHeight
            }
        } else {
            measuredHeight = heightSize
        }

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onDraw(c: Canvas?) {
        // Nothing is drawn until a style exists and the adapter reports at least one page.
        val styleParams = mStyleParams ?: return
        if (c == null) {
            return
        }
        val count = itemCount
        if (count <= 0) {
            return
        }

        val currentPosition = mCurrentPosition
        val lastPositionIndex = count - 1
        // A stored position at or past the dot count, which can follow a change in adapter size,
        // skips drawing for that frame.
        if (currentPosition < count) {
            var drawCenterX = paddingStart + (width - paddingStart - paddingEnd) / 2.0f
            val drawCenterY = paddingTop + (height - paddingTop - paddingBottom) / 2.0f

            // Moves from the view's center to the center of the first dot. For example, width 400,
            // no padding and content width 312 give 200 - 156 + 12 = 56.
            drawCenterX = drawCenterX - (styleParams.pointDiameter * count + styleParams.pointInterval * lastPositionIndex) / 2.0f + styleParams.pointRadius
            for (i in 0..lastPositionIndex) {
                mPaint.color = calculateColor(styleParams.unselectedColor, styleParams.selectedColor, i, currentPosition, lastPositionIndex, mCurrentPositionOffset)
                // Shrunk end dots keep the spacing of full-size dots, since the step is always
                // pointCenterInterval.
                c.drawCircle(drawCenterX, drawCenterY, styleParams.calculateDrawRadius(i, lastPositionIndex).toFloat(), mPaint)
                drawCenterX += styleParams.pointCenterInterval
            }
        }
    }

    /**
     * The style defaults to page_control when the attribute is missing or the context is null.
     */
    private fun initAttrs(context: Context?, attrs: AttributeSet?, defStyle: Int) {

        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.DesignV100PagerIndicator)
        var designStyle = DesignStyle.page_control
        typedArray?.let {
            designStyle = if (it.hasValue(R.styleable.DesignV100PagerIndicator_pi_style)) {
                it.getInteger(R.styleable.DesignV100PagerIndicator_pi_style, designStyle)
            } else {
                designStyle
            }
            // The loop flag is read only together with a binding id, since it has no effect
            // without one.
            if (it.hasValue(R.styleable.DesignV100PagerIndicator_pi_bindingViewId)) {
                mInitialBindingViewId = it.getResourceId(R.styleable.DesignV100PagerIndicator_pi_bindingViewId, mInitialBindingViewId)
                mInitialBindingViewIsLoop = it.getBoolean(R.styleable.DesignV100PagerIndicator_pi_bindingViewIsLoop, mInitialBindingViewIsLoop)
            }

            it.recycle()
        }
        // Assigning style runs refreshStyle through the setter; at this point layoutParams is
        // still null, so it requests a layout.
        style = designStyle
    }

    /**
     * The pending id is cleared before the lookup, so a detach and reattach does not bind again.
     */
    private fun checkInitialBinding() {
        val initialBindingViewId = mInitialBindingViewId
        mInitialBindingViewId = -1
        if (initialBindingViewId != -1) {
            val parent = parent
            if (parent is ViewGroup) {
                // The id is searched within the parent's subtree; a view of any other type is
                // ignored.
                when (val bindingView = parent.findViewById<View>(initialBindingViewId)) {
                    is ViewPager -> bindViewPager(bindingView,mInitialBindingViewIsLoop)
                    is ViewPager2 -> bindViewPager2(bindingView,mInitialBindingViewIsLoop)
                }
            }
        }
    }

    /**
     * Builds StyleParams for the current style, then redraws or relayouts depending on whether the
     * dot size changed.
     */
    private fun refreshStyle() {
        val oldStyleParams = mStyleParams
        val res = resources
        // The base radius is 4dp converted with the system display metrics, not with this view's
        // resources.
        val metric = Resources.getSystem().displayMetrics
        val originPointRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metric)
        // page_control_more and page_control2_more build identical params, the only ones with a
        // radius offset of a quarter of the base radius.
        mStyleParams = when (style) {
            DesignStyle.page_control2_more -> {
                val pointInterval = res.getDimensionPixelSize(R.dimen.design_space_16)
                val unselectedColor = ContextCompat.getColor(context, R.color.design_15b)
                val selectedColor = ContextCompat.getColor(context, R.color.design_main_v2)
                val pointRadius = originPointRadius.roundToInt()
                val pointRadiusOffset = ((originPointRadius / 4f).roundToInt())
                StyleParams(unselectedColor, selectedColor, pointRadius, pointRadiusOffset, pointInterval)
            }
            DesignStyle.page_control_more -> {
                val pointInterval = res.getDimensionPixelSize(R.dimen.design_space_16)
                val unselectedColor = ContextCompat.getColor(context, R.color.design_15b)
                val selectedColor = ContextCompat.getColor(context, R.color.design_main_v2)
                val pointRadius = originPointRadius.roundToInt()
                val pointRadiusOffset = ((originPointRadius / 4f).roundToInt())
                StyleParams(unselectedColor, selectedColor, pointRadius, pointRadiusOffset, pointInterval)
            }
            DesignStyle.page_control2 -> {
                val pointInterval = res.getDimensionPixelSize(R.dimen.design_space_16)
                val unselectedColor = ContextCompat.getColor(context, R.color.yc_white_30)
                val selectedColor = ContextCompat.getColor(context, R.color.design_white)
                val pointRadius = originPointRadius.roundToInt()
                StyleParams(unselectedColor, selectedColor, pointRadius, 0, pointInterval)
            }
            DesignStyle.page_control_s -> {
                val pointInterval = res.getDimensionPixelSize(R.dimen.design_space_8)
                val unselectedColor = ContextCompat.getColor(context, R.color.design_15b)
                val selectedColor = ContextCompat.getColor(context, R.color.design_main_v2)
                val pointRadius = (originPointRadius / 2f).roundToInt()
                StyleParams(unselectedColor, selectedColor, pointRadius, 0, pointInterval)
            }
            DesignStyle.page_control_b -> {
                val pointInterval = res.getDimensionPixelSize(R.dimen.design_space_8)
                val unselectedColor = ContextCompat.getColor(context, R.color.yc_white_30)
                val selectedColor = ContextCompat.getColor(context, R.color.design_white)
                val pointRadius = (originPointRadius / 2f).roundToInt()
                StyleParams(unselectedColor, selectedColor, pointRadius, 0, pointInterval)
            }
            DesignStyle.page_control_ffe633 -> {
                val pointInterval = res.getDimensionPixelSize(R.dimen.design_space_16)
                val unselectedColor = ContextCompat.getColor(context, R.color.design_15b)
                val selectedColor = ContextCompat.getColor(context, R.color.color_ffe633)
                val pointRadius = originPointRadius.roundToInt()
                StyleParams(unselectedColor, selectedColor, pointRadius, 0, pointInterval)
            }
            DesignStyle.page_control_ff583c -> {
                val pointInterval = res.getDimensionPixelSize(R.dimen.design_space_8)
                val unselectedColor = ContextCompat.getColor(context, R.color.design_15b)
                val selectedColor = ContextCompat.getColor(context, R.color.color_ff583c)
                val pointRadius = (originPointRadius / 2f).roundToInt()
                StyleParams(unselectedColor, selectedColor, pointRadius, 0, pointInterval)
            }
            else -> {
                val pointInterval = res.getDimensionPixelSize(R.dimen.design_space_16)
                val unselectedColor = ContextCompat.getColor(context, R.color.design_15b)
                val selectedColor = ContextCompat.getColor(context, R.color.design_main_v2)
                val pointRadius = originPointRadius.roundToInt()
                StyleParams(unselectedColor, selectedColor, pointRadius, 0, pointInterval)
            }
        }
        val newStyleParams = mStyleParams
        // Same radius means the measured size is unchanged, so a redraw is enough.
        if (oldStyleParams != null && newStyleParams != null && oldStyleParams.isSameSize(newStyleParams)) {
            postInvalidateOnAnimation()
        } else {
            val layoutParams = layoutParams
            // Only a wrap-sized or unset layout depends on the measured content, so only then is a
            // new measure needed.
            if (layoutParams == null || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                val parent = parent
                // When the parent already has a layout pending, the request is posted so it runs
                // after the current message.
                if (parent != null && parent.isLayoutRequested) {
                    post { requestLayout() }
                } else {
                    requestLayout()
                }
            } else {
                postInvalidateOnAnimation()
            }
        }
    }

    /**
     * Returns 8 in the layout editor so previews show dots. Otherwise it uses the ViewPager2
     * adapter, then the ViewPager adapter, and gives -1 when neither is bound.
     */
    private val itemCount: Int
        get() {
            var count: Int
            if (isInEditMode) {
                count = 8
            } else {
                val adapter: RecyclerView.Adapter<*>? = mBindingViewPager2?.get()?.adapter
                count = adapter?.itemCount ?: mBindingViewPager?.get()?.adapter?.count ?: -1
                // Loop mode leaves out the two extra pages, for example an adapter of 7 gives 5
                // dots.
                if (isLoopPagerIndicator && count > 0) {
                    count-=2
                }
            }
            return count
        }

    /**
     * At most the current dot and one neighbour take a blended color; every other dot gets the
     * unselected color.
     */
    @ColorInt
    private fun calculateColor(@ColorInt mUnselectedColor: Int, @ColorInt mSelectedColor: Int, position: Int, currentPosition: Int, lastPositionIndex: Int, positionOffset: Float): Int {
        var color = mUnselectedColor
        // In loop mode, when the last dot is current and the pager moves on, the first dot fades
        // in by the offset as the wrap target.
        if (isLoopPagerIndicator && position == 0 && currentPosition == lastPositionIndex) {
            color = evaluateColor(positionOffset, mUnselectedColor, mSelectedColor)
        } else if ((position >= currentPosition - 1 && position <= currentPosition + 1) && !(position == currentPosition - 1 && positionOffset >= 0) && !(position == currentPosition + 1 && positionOffset <= 0)) {
            // For example, current 2 and offset 0.3 give dot 2 blended 30% toward unselected and
            // dot 3 blended 30% toward selected, while dot 1 stays unselected.
            if (position < currentPosition) {
                color = evaluateColor(Math.abs(positionOffset), mUnselectedColor, mSelectedColor)
            } else if (position > currentPosition) {
                color = evaluateColor(positionOffset, mUnselectedColor, mSelectedColor)
            } else if (position == currentPosition) {
                color = evaluateColor(Math.abs(positionOffset), mSelectedColor, mUnselectedColor)
            }
        }
        return color
    }

    /**
     * Alpha is blended directly; red, green and blue are raised to the power 2.2, blended, then
     * raised back. For example, black to white at 0.5 gives a linear 0.5, then 0.5^(1/2.2) ≈ 0.73,
     * or 186 per channel. A fraction of 0 gives the start color.
     */
    @ColorInt
    private fun evaluateColor(fraction: Float, @ColorInt startInt: Int, @ColorInt endInt: Int): Int {
        val startA = (startInt shr 24 and 0xff) / 255.0f
        var startR = (startInt shr 16 and 0xff) / 255.0f
        var startG = (startInt shr 8 and 0xff) / 255.0f
        var startB = (startInt and 0xff) / 255.0f

        val endA = (endInt shr 24 and 0xff) / 255.0f
        var endR = (endInt shr 16 and 0xff) / 255.0f
        var endG = (endInt shr 8 and 0xff) / 255.0f
        var endB = (endInt and 0xff) / 255.0f

        // convert from sRGB to linear
        startR = startR.pow(2.2f)
        startG = startG.pow(2.2f)
        startB = startB.pow(2.2f)

        endR = endR.pow(2.2f)
        endG = endG.pow(2.2f)
        endB = endB.pow(2.2f)

        // compute the interpolated color in linear space
        var a = startA + fraction * (endA - startA)
        var r = startR + fraction * (endR - startR)
        var g = startG + fraction * (endG - startG)
        var b = startB + fraction * (endB - startB)

        // convert back to sRGB in the [0..255] range
        a *= 255.0f
        r = r.pow(1.0f / 2.2f) * 255.0f
        g = g.pow(1.0f / 2.2f) * 255.0f
        b = b.pow(1.0f / 2.2f) * 255.0f

        // Each channel is rounded back to an int and packed again as ARGB.
        return a.roundToInt() shl 24 or (r.roundToInt() shl 16) or (g.roundToInt() shl 8) or b.roundToInt()
    }

    /**
     * ViewPager2's callback class and ViewPager's listener interface both declare
     * onPageScrolled(Int, Float, Int), so one override serves both pager types and forwards to the
     * two-argument form; page selection and scroll state events are ignored.
     */
    abstract class FixedPageChangeCallback : ViewPager2.OnPageChangeCallback(), ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {}

        /**
         * The pixel offset is dropped because drawing uses only the position and the fractional
         * offset.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            onPageScrolled(position, positionOffset)
        }

        override fun onPageScrollStateChanged(state: Int) {}

        abstract fun onPageScrolled(position: Int, positionOffset: Float)
    }
}
