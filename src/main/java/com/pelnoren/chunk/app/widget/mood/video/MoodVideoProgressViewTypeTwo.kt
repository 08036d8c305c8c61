/*
 * A video progress seek bar that builds its own track, thumb and node marker in code, and draws a
 * small rounded marker at a chosen progress node. initView builds a three-layer track and an oval
 * thumb from the current color resources, and setColor reruns it after changing them.
 * setNodeRectFPosition turns a node into the marker's horizontal span, onLayout sets its vertical
 * span, and onDraw paints the marker and then the thumb again so the thumb stays on top. The
 * marker is drawn only after a positive node and a positive surplusWidth have been passed in.
 */
package com.pelnoren.chunk.app.widget.mood.video

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.lang.reflect.Field

class MoodVideoProgressViewTypeTwo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    private var mPaint: Paint? = null
    private var viewRect: RectF = RectF()
    private val px12: Int by lazy {
        DipPxConversion.dip2px(context, 12f)
    }
    private val px6: Int by lazy {
        DipPxConversion.dip2px(context, 6f)
    }
    private var progressNode = 0//当前设置的节点
    /**
     * Track width that the node position is scaled over; it keeps the last positive value passed
     * to setNodeRectFPosition and stays 0 until then.
     */
    private var surplusWidth=0
    /**
     * These are color resource ids, not color values, and are resolved with ContextCompat.getColor
     * when the drawables are built.
     */
    private var bgColor=R.color.yc_white_70
    private var progressColor=R.color.black

    /**
     * This block must stay below the property declarations, because initView reads bgColor,
     * progressColor and the lazy sizes, and Kotlin initializes them in declaration order before
     * the block runs.
     */
    init {
        initView()
    }

    private fun initView() {
        setProgressDrawable(genSeekProgressDrawable(context))
        setThumb(genSeekThumb())
        setThumbOffset(0)
        // Top and bottom get 1.5dp of padding, and horizontal padding is set to zero.
        val padding=DipPxConversion.dip2px(context, 1.5f)
        setPadding(0,padding,0,padding)
        mPaint = Paint()
        mPaint?.isAntiAlias = true //抗锯齿，不过会影响速度
        // The marker color is fixed here and does not follow setColor.
        mPaint?.color = ContextCompat.getColor(context, R.color.color_ff583c)
        mPaint?.style = Paint.Style.FILL_AND_STROKE
    }

    /**
     * Both arguments are color resource ids; the track and thumb are rebuilt, and the marker paint
     * is recreated with its fixed color.
     */
    fun setColor(bgColor: Int, progressColor: Int) {
        this.bgColor=bgColor
        this.progressColor=progressColor
        initView()
    }

    private fun genSeekThumb(): Drawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setSize(px12, px12)
        gradientDrawable.setColor(ContextCompat.getColor(context, progressColor))
        gradientDrawable.shape=GradientDrawable.OVAL
        return gradientDrawable
    }

    /**
     * Builds a 3dp-high track where layer 0 is filled with bgColor, layer 1 is a transparent clip
     * and layer 2 is a clip in progressColor. The seek bar finds the layers by the ids set below
     * and sets each clip's level from its progress, so only the left part of layer 2 shows.
     */
    private fun genSeekProgressDrawable(context: Context): Drawable {
        val dip2px = DipPxConversion.dip2px(context, 3f)
        val array= arrayOfNulls<Drawable>(3)
        val lightCorrectProgressDrawable = GradientDrawable()
        lightCorrectProgressDrawable.shape=GradientDrawable.RECTANGLE
        lightCorrectProgressDrawable.setColor(ContextCompat.getColor(context, bgColor))
        lightCorrectProgressDrawable.setSize(ViewGroup.LayoutParams.MATCH_PARENT, dip2px)
        array[0]=lightCorrectProgressDrawable

        val correctProgressDrawable = GradientDrawable()
        correctProgressDrawable.shape=GradientDrawable.RECTANGLE
        correctProgressDrawable.setColor(ContextCompat.getColor(context, R.color.transparent))
        correctProgressDrawable.setSize(ViewGroup.LayoutParams.MATCH_PARENT, dip2px)

        array[1]= ClipDrawable(correctProgressDrawable, Gravity.START,
            ClipDrawable.HORIZONTAL)

        val incorrectProgressDrawable = GradientDrawable()
        incorrectProgressDrawable.shape=GradientDrawable.RECTANGLE
        incorrectProgressDrawable.setColor(ContextCompat.getColor(context, progressColor))
        incorrectProgressDrawable.setSize(ViewGroup.LayoutParams.MATCH_PARENT, dip2px)
        array[2]= ClipDrawable(incorrectProgressDrawable, Gravity.START,
            ClipDrawable.HORIZONTAL)

        val layerDrawable= LayerDrawable(array)
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.secondaryProgress)
        layerDrawable.setId(2, android.R.id.progress)
        // From API 23, each layer's height and vertical centering can be set directly; on older
        // versions the bar height is forced through fields instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layerDrawable.setLayerHeight(0, dip2px)
            layerDrawable.setLayerHeight(1, dip2px)
            layerDrawable.setLayerHeight(2, dip2px)
            layerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL)
            layerDrawable.setLayerGravity(1, Gravity.CENTER_VERTICAL)
            layerDrawable.setLayerGravity(2, Gravity.CENTER_VERTICAL)
        } else {
            try {
                // Walks four levels up the superclass chain and sets the private mMaxHeight and
                // mMinHeight fields there to the 3dp height. Any failure, such as a missing field,
                // lands in the catch, which insets every layer by 6dp at top and bottom instead.
                val seekBarClazz: Class<*>? = this.javaClass.superclass
                val abstractProgressBarClazz: Class<*>? = seekBarClazz?.superclass
                val progressBarClazz: Class<*>? = abstractProgressBarClazz?.superclass
                val viewClazz: Class<*>? = progressBarClazz?.superclass
                if (viewClazz != null) {
                    //mMaxHeight
                    val maxHeightField: Field = viewClazz.getDeclaredField("mMaxHeight") //Field是一个类，封装了关于成员变量的操作
                    maxHeightField.isAccessible = true
                    maxHeightField.set(this, dip2px)
                    val minHeightField: Field = viewClazz.getDeclaredField("mMinHeight")
                    minHeightField.isAccessible = true
                    minHeightField.set(this, dip2px)
                }
            } catch (e: Exception) {
                layerDrawable.setLayerInset(0, 0, px6, 0, px6) //index 0：底部横条显示区域
                layerDrawable.setLayerInset(1, 0, px6, 0, px6) //index 1：中间条显示区域
                layerDrawable.setLayerInset(2, 0, px6, 0, px6) //index 2：顶部横条显示区域
                e.printStackTrace()
            }
        }
        return layerDrawable
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val mNodeRectHeight = DipPxConversion.dip2px(6f)
        // Centers the marker vertically: with a 40px-high view and an 18px node height, top is
        // (40-18)/2 = 11 and bottom is 40-11 = 29.
        val mMidRectTop = (bottom - top - mNodeRectHeight) / 2
        val mMidRectBottom = bottom - top - mMidRectTop
        viewRect.bottom = mMidRectBottom.toFloat()
        viewRect.top = mMidRectTop.toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val radius = DipPxConversion.dip2px(1f).toFloat()

        // This is true only after setNodeRectFPosition has placed the marker to the right of the
        // left padding; a cleared marker has left 0 and is skipped.
        if (viewRect.left - paddingLeft>0) {
            mPaint?.let {
                canvas?.drawRoundRect(viewRect, radius, radius, it)
            }
        }
        // The thumb is drawn a second time after the marker so the marker never covers it, shifted
        // by the left padding minus thumbOffset (0 from initView) and by the top padding.
        val thumb = thumb
        if (thumb != null) {
            val count = canvas!!.save()
            // Translate the padding. For the x, we need to allow the thumb to
            // draw in its extra space
            canvas.translate((paddingLeft-thumbOffset).toFloat(),paddingTop.toFloat())
            thumb!!.draw(canvas)
            canvas.restoreToCount(count)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Whenever the view becomes visible, the marker is recomputed from the stored node and the
        // last positive width.
        if (visibility == View.VISIBLE) {
            setNodeRectFPosition(progressNode)
        }
    }

    /**
     * Places a 2dp-wide marker at progressNode/max of surplusWidth, measured from the left
     * padding. For example, paddingLeft 0, max 100, node 25 and surplusWidth 400 give x = 100. A
     * node of 0, a negative node or one above max clears the marker, and a surplusWidth of 0 or
     * below keeps the previous width.
     */
    fun setNodeRectFPosition(progressNode: Int,surplusWidth:Int=0) {
        this.progressNode = progressNode
        if (this.progressNode in 1..max) {
            if (surplusWidth>0) this.surplusWidth=surplusWidth
            val x: Float = paddingLeft + progressNode.toFloat() / max * this.surplusWidth
            viewRect.left = x
            viewRect.right = x + DipPxConversion.dip2px(2f).toFloat()
        } else {
            viewRect.left = 0f
            viewRect.right = 0f
        }
        // postInvalidate lets this call be made off the UI thread as well.
        postInvalidate()
    }
}
