/*
 * Lays a text cover of a title, a nickname and thin lines over a video-shaped area, in a layout
 * picked by MoodCoverStyle, and turns short taps on that text block into a callback. Any change to
 * style, title, nickname or video size builds a new private Drawer, which works out every line
 * break and position once, in the video's own pixel units, and keeps them as draw tasks plus a
 * content rectangle. onDraw and createCoverBitmap replay those tasks scaled by canvas width over
 * video width, and onTouchEvent tests touches against the same rectangle scaled to the view's
 * width. The view's single TextPaint is shared: each Drawer constructor changes its size,
 * alignment and bold flag, and each draw sets them again before use.
 */
package com.pelnoren.chunk.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle
import com.pelnoren.chunk.scale
import com.pelnoren.party.R
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.max

@SuppressLint("ClickableViewAccessibility")
class MoodCoverView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Current layout. Setting a different value rebuilds the Drawer with the current title,
     * nickname and video size and schedules a redraw; setting an equal value does nothing. The
     * value must be non-null, since the setter dereferences it with !!. The init block sets NONE,
     * so after construction this holds a value and a Drawer exists.
     */
    var style: MoodCoverStyle? = null
        get() {
            return field
        }
        set(value) {
            if (field != value!!) {
                field = value
                mDrawer = Drawer(mTextPaint, titleValue, nicknameValue, value.id, videoWidth.toFloat(), videoHeight.toFloat())
                postInvalidate()
            }
        }
    /**
     * Written only through setTitle. A change rebuilds the Drawer only when a style is set,
     * because the Drawer needs the style id, but it asks for a redraw either way.
     */
    var titleValue: CharSequence = ""
        private set(value) {
            if (field != value) {
                field = value
                style?.run {
                    mDrawer = Drawer(mTextPaint, value, nicknameValue, id, videoWidth.toFloat(), videoHeight.toFloat())
                }
                postInvalidate()
            }
        }

    /**
     * Maps null to an empty title, which every layout treats as having no title lines.
     */
    fun setTitle(value: CharSequence?) {
        if (value != null) {
            titleValue = value
        } else {
            titleValue = ""
        }
    }

    /**
     * Written only through setNickname; rebuilds the Drawer the same way a title change does.
     */
    var nicknameValue: CharSequence = ""
        private set(value) {
            if (field != value) {
                field = value
                style?.run {
                    mDrawer = Drawer(mTextPaint, titleValue, value, id, videoWidth.toFloat(), videoHeight.toFloat())
                }
                postInvalidate()
            }
        }

    fun setNickname(value: CharSequence?) {
        if (value != null) {
            nicknameValue = value
        } else {
            nicknameValue = ""
        }
    }

    /**
     * Receives onAvailableClick for short taps inside the text block; while it is null,
     * onTouchEvent returns false at once and the view takes no part in touches.
     */
    var availableClickListener: AvailableClickListener? = null

    /**
     * Hint drawn centred under the content rectangle while showGuideText is true; it can only be
     * set from the layout attribute read in initAttributes.
     */
    private var guideText: CharSequence? = null
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }

    /**
     * Defaults to true, but when the view is inflated with attributes, initAttributes overwrites
     * it, with false if that attribute is missing.
     */
    var showGuideText: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }

    /**
     * 是否忽略遮罩
     */
    var ignoreMongolia = false

    /**
     * Fades the mongoliaColor fill, text, lines and shadows together. Values outside 0..1, such as
     * 1.5 or -0.1, are ignored and the old value stays. Unlike the other setters it calls
     * invalidate, which Android expects on the UI thread.
     */
    var coverAlpha: Float = 1.0f
        set(value) {
            if (value < 0 || value > 1) {
                return
            }
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Shared with the Drawer: constructing one changes textSize, textAlign and isFakeBoldText, and
     * draw sets them again, so nothing should rely on their values between calls.
     */
    private val mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Click state: set by a down inside the content area, cleared by a move outside it or by any
     * up. touchDownTime holds the down time in milliseconds, or -1 when no press is active.
     */
    private var isTouching = false
    private var touchDownTime = -1L
    private var ellipsizedText: CharSequence

    /**
     * Video width over height, kept in step with videoWidth and videoHeight by setVideoSize and
     * used by onMeasure; 1.0 matches the 750 × 750 default.
     */
    private var ratios = 1.0F

    /**
     * Size of the video in its own pixels; every Drawer coordinate is in these units.
     */
    private var videoWidth = 750
    private var videoHeight = 750

    /**
     * Null only until the init block sets a style; after that each change of style, text or video
     * size replaces it.
     */
    private var mDrawer: Drawer? = null

    /**
     * Last view width and height from onSizeChanged, used as the bitmap size and as the scale base
     * for hit tests; both are 0 before the first layout.
     */
    private val mWH = arrayOf(0, 0)

    /**
     * Title and nickname already hold "", so those assignments change nothing; setting style from
     * null to NONE builds the first Drawer, which a style from the attributes may then replace.
     */
    init {
        titleValue = ""
        nicknameValue = ""
        ellipsizedText = "…"
        style = MoodCoverStyle.NONE
        initAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Renders only the cover, at the view's current size, with full alpha and no guide hint;
     * returns null when there is no Drawer, and the Drawer returns null for NONE.
     */
    fun createCoverBitmap(): Bitmap? {
        if (mDrawer != null) {
            return (mDrawer as Drawer).createCoverBitmap(mTextPaint,
                    mLinePaint,
                    mWH[0],
                    mWH[1],
                    ignoreMongolia)
        }
        return null
    }

    /**
     * Rebuilds the Drawer because all layout is in video units, then requests layout so onMeasure
     * fits the new ratio; for example 1080 × 1920 gives ratios 0.5625. Needs a non-null style.
     * Passing the current size does nothing.
     */
    fun setVideoSize(width: Int, height: Int) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width
            videoHeight = height
            ratios = width.toFloat() / height
            mDrawer = Drawer(mTextPaint, titleValue, nicknameValue, style!!.id, videoWidth.toFloat(), videoHeight.toFloat())
            requestLayout()
        }
    }

    /**
     * Measure modes are ignored; only the sizes are used. Example with ratios 0.5625: offered 1080
     * × 1500, 1080 / 1500 = 0.72 is larger, so the view becomes 843 × 1500; offered 1080 × 2400,
     * 0.45 is not larger, so it becomes 1080 × 1920.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)//屏幕可用的宽度
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)//屏幕可用的高度
        if (widthSize.toFloat() / heightSize > ratios) {//view的宽高比 > 实际视频的宽高比，说明view的宽度是足够的，测量的时候应该去掉左右两边多出来的空间
            setMeasuredDimension((heightSize * ratios).toInt(), heightSize)//实际绘画的宽度 = view可用高度 * 实际视频的宽高比
        } else {//view的宽高比 <= 实际视频的宽高比，说明view的高度是足够的，测量的时候应该去掉上下两边多出来的空间
            setMeasuredDimension(widthSize, (widthSize / ratios).toInt())//实际绘画的高度 = view可用宽度 / 实际视频的宽高比
        }
    }

    /**
     * Stores the new size for hit tests and createCoverBitmap; the Drawer stays in video units, so
     * it does not need rebuilding.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mWH[0] = w
        mWH[1] = h
    }

    /**
     * The guide hint is passed only while showGuideText is true, and coverAlpha sets the fade.
     */
    override fun onDraw(canvas: Canvas) {
        mDrawer?.draw(canvas,
                mTextPaint,
                mLinePaint,
                coverAlpha,
                if (showGuideText) guideText else null)
    }

    /**
     * Treats a press as a click when it goes down inside the text block, does not move out of it,
     * and lifts inside it no later than the system long-press timeout after the down. When no
     * branch claims the event, super.onTouchEvent decides, so touches outside the block get the
     * base View handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (availableClickListener == null) {
            return false
        }
        val handled = when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                mDrawer?.let {
                    // The hit test scales by view width over video width only; that is enough
                    // because onMeasure keeps the view at the video's aspect ratio.
                    if (it.isTouchInContentArea(mWH.first(), mWH.last(), event.x, event.y)) {
                        isTouching = true
                        touchDownTime = System.currentTimeMillis()
                        true
                    } else {
                        false
                    }
                } ?: false
            }
            // A move outside the block cancels the press, so a later up is not a click even if the
            // finger comes back inside.
            MotionEvent.ACTION_MOVE -> {
                if (isTouching) {
                    mDrawer?.let {
                        if (it.isTouchInContentArea(mWH.first(), mWH.last(), event.x, event.y)) {
                            true
                        } else {
                            isTouching = false
                            false
                        }
                    } ?: false
                } else {
                    isTouching = false
                    false
                }
            }
            // Example: with a 400 ms long-press timeout, an up inside the block 350 ms after the
            // down fires the listener; one at 450 ms does not.
            MotionEvent.ACTION_UP -> {
                val handled = if (isTouching) {
                    mDrawer?.let {
                        if (it.isTouchInContentArea(mWH.first(), mWH.last(), event.x, event.y)
                                && System.currentTimeMillis() - touchDownTime <= ViewConfiguration.getLongPressTimeout()) {
                            availableClickListener?.onAvailableClick(this)
                            true
                        } else {
                            false
                        }
                    } ?: false
                } else {
                    false
                }
                // Reset on every up, whether or not the listener fired, so the next gesture starts
                // with no press active.
                isTouching = false
                touchDownTime = -1L
                handled
            }
            else -> {
                false
            }
        }
        // Unclaimed events still reach View's own handling.
        return handled || super.onTouchEvent(event)
    }

    /**
     * Reads the styleable by raw index (3 for the style, 0 for the guide text, 2 for the show
     * flag), so those indices must match the attribute order in R.styleable.MoodCoverView. Without
     * attrs or context the defaults stay: NONE, no guide text, showGuideText true.
     */
    private fun initAttributes(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs == null || context == null) {
            return
        }
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MoodCoverView)
        val styleIndex = ta.getInt(3, 0)
        // A style other than the current one replaces the NONE Drawer built a moment earlier in
        // init.
        style = MoodCoverStyle.look(styleIndex)
        guideText = ta.getString(0)
        showGuideText = ta.getBoolean(2, false)
        ta.recycle()
    }

    /**
     * Lays out one cover for one style, title, nickname and video size, all in video pixels. Its
     * init block picks a branch by style id: NONE sets zeros and no tasks, TWO builds a
     * left-aligned block with a vertical bar, THREE a centred block with one divider between title
     * and nickname, and any other id a centred block framed by two dividers. Its layout never
     * changes after init, so changed input means a new Drawer.
     */
    private class Drawer constructor(textPaint: TextPaint,
                                     title: CharSequence,
                                     nickname: CharSequence,
                                     private val styleId: Int,
                                     private val videoWidth: Float,
                                     private val videoHeight: Float) {

        /**
         * Content rectangle in video units; hit tests and the guide hint position come from it.
         * For NONE it is set to the single point -1, -1, an empty rectangle for which contains
         * returns false.
         */
        private val mRectF = RectF()
        /**
         * Scratch copy reused by isTouchInContentArea and draw; each call overwrites it from
         * mRectF before use.
         */
        private val mScaledRectF = RectF()
        private val mCharacterFilter = CharactersFilter()

        private val lineHeight: Float
        private val lineRadius: Float

        private val titleSize: Float
        private val nicknameSize: Float
        private val textGravity: Paint.Align
        private val textColor: Int
        private val lineColor: Int
        private val shadowColor: Int
        private val shadowRadius: Float
        private val shadowOffsetY: Float
        private val mongoliaColor: Int
        private val guideHintTextDrawOffsetY: Float
        private val isBold: Boolean

        /**
         * Widest a single line may be before it wraps, in video units.
         */
        private val maxTextWidth: Float

        /**
         * One task per drawn line or line shape. The title and nickname arrays are null when their
         * text is empty; all three are null for NONE.
         */
        private val titleDrawTasks: Array<TextDrawTask?>?
        private val lineDrawTasks: Array<LineDrawTask?>?
        private val nicknameDrawTasks: Array<TextDrawTask?>?

        init {
            // Anchor x of every line in the centred layouts, where textAlign is CENTER.
            val centerX = videoWidth / 2.0f
            // draw and createCoverBitmap return early for this id, so these zeros are never used
            // for drawing.
            if (styleId == MoodCoverStyle.NONE.id) {
                lineHeight = 0F
                lineRadius = 0F
                titleSize = 0F
                nicknameSize = 0F
                textGravity = Paint.Align.LEFT
                textColor = 0
                lineColor = 0
                shadowColor = 0
                shadowRadius = 0F
                shadowOffsetY = 0F
                mongoliaColor = 0
                guideHintTextDrawOffsetY = 0F
                isBold = false

                maxTextWidth = 0F
                mRectF.set(-1F, -1F, -1F, -1F)

                titleDrawTasks = null
                lineDrawTasks = null
                nicknameDrawTasks = null
            } else if (styleId == MoodCoverStyle.TWO.id) {
                lineHeight = 10F
                lineRadius = 0F
                titleSize = videoWidth * 0.053333333333333335f
                nicknameSize = videoWidth * 0.037333333333333336f
                textGravity = Paint.Align.LEFT
                textColor = 0xFFFFFFFF.toInt()
                lineColor = textColor
                shadowColor = 0x33000000
                shadowRadius = 1f
                shadowOffsetY = 1f
                mongoliaColor = 0x4C000000
                isBold = true

                maxTextWidth = videoWidth * 0.6546666666666666F


                // Set before measuring so the wrap widths match the bold flag and alignment that
                // draw uses later.
                textPaint.isFakeBoldText = isBold
                textPaint.textAlign = textGravity

                // The block starts at x 60 and y 100; text starts 19 units right of its left edge,
                // and right starts at that text anchor so an empty title still leaves a width.
                mRectF.left = 60F
                mRectF.top = 100F
                mRectF.right = 79F

                textPaint.textSize = titleSize
                val fontMetrics = textPaint.getFontMetrics()
                // Full line height from the top to the bottom font metric; the block's bottom
                // grows by one such height for the first line and by that height plus an 8 unit
                // gap for each further line.
                val textLineHeight = fontMetrics.bottom - fontMetrics.top
                mRectF.bottom = mRectF.top + textLineHeight
                titleDrawTasks = if (title.isNotEmpty()) {
                    val xDrawAnchor = mRectF.left + 19F
                    val textDrawAnchorYInit = mRectF.top - fontMetrics.top
                    val textDrawOffset = textLineHeight + 8F
                    var textDrawAnchorY = textDrawAnchorYInit

                    var startIndex = 0
                    var endIndex = title.length
                    val tasks: Queue<TextDrawTask> = LinkedBlockingQueue()
                    // Greedy wrap: start with all remaining text and drop one character from the
                    // end until it fits maxTextWidth, emit that line, then test whether the whole
                    // rest fits on one more line. If so, it becomes the last line; if not, the
                    // next pass starts after the emitted line with its end one character short of
                    // the text's end. Example: with equal-width characters, 12 to a line, a 30
                    // character title becomes lines of 12, 12 and 6.
                    do {
                        val textWidth = textPaint.measureText(title, startIndex, endIndex)
                        if (textWidth > maxTextWidth) {

                            endIndex -= 1
                            // step back over the high half of a surrogate pair as well
                            if (mCharacterFilter.checkEmojiCharacterHigh(title[endIndex - 1])) {
                                endIndex--
                            }

                            if (endIndex <= 0) {
                                break
                            }

                            continue
                        }
                        // Widens the block to the longest line so far, measured from the text
                        // anchor; a 300 unit line gives right = 60 + 19 + 300 = 379.
                        mRectF.right = max(mRectF.right, mRectF.left + 19F + textWidth)
                        tasks.offer(TextDrawTask(title.subSequence(startIndex, endIndex), xDrawAnchor, textDrawAnchorY))
                        val textDrawAnchorX = xDrawAnchor

                        // Moves the next baseline and the block bottom down one line plus gap
                        // before the rest is tested.
                        if (title.length > endIndex) {
                            textDrawAnchorY += textDrawOffset
                            mRectF.bottom += textDrawOffset
                            val textLength = title.length

                            val textWidth1 = textPaint.measureText(title, endIndex, textLength)
                            if (textWidth1 > maxTextWidth) {

                                var endLength = title.length - 1
                                if (mCharacterFilter.checkEmojiCharacterHigh(title[endLength - 1])) {
                                    endLength--
                                }

                                startIndex = endIndex
                                endIndex = endLength

                                if (endIndex <= 0) {
                                    break
                                }
                            } else {
                                mRectF.right = max(mRectF.right, mRectF.left + 19F + textWidth1)
                                tasks.offer(TextDrawTask(title.subSequence(endIndex, title.length), textDrawAnchorX, textDrawAnchorY))
                                break
                            }
                        } else {
                            break
                        }
                    } while (true)
                    val group = arrayOfNulls<TextDrawTask>(tasks.size)
                    for (i in group.indices) {
                        group[i] = tasks.poll()
                    }
                    group
                } else {
                    null
                }
                // Gap of 26 units between the last title line and the first nickname line.
                mRectF.bottom += 26F

                textPaint.textSize = nicknameSize
                textPaint.getFontMetrics(fontMetrics)
                val lineTop = mRectF.bottom
                val nicknameLineHeight = fontMetrics.bottom - fontMetrics.top
                val textDrawOffset = nicknameLineHeight + 8F
                val textDrawBaseline = -fontMetrics.top
                // Added even when the nickname is empty, so the block and bar keep room for one
                // nickname line.
                mRectF.bottom += nicknameLineHeight
                // Same wrap as the title at the nickname size; the next baseline moves down right
                // after each emitted line that leaves text over.
                nicknameDrawTasks = if (nickname.isNotEmpty()) {
                    val xDrawAnchor = mRectF.left + 19F
                    var textDrawAnchorY = lineTop + textDrawBaseline
                    val tasks = LinkedBlockingQueue<TextDrawTask>()
                    var startIndex = 0
                    var endIndex = nickname.length
                    do {
                        val textWidth = textPaint.measureText(nickname, startIndex, endIndex)
                        var needResetLineParams = false
                        if (textWidth > maxTextWidth) {
                            endIndex -= 1
                            // step back over the high half of a surrogate pair as well
                            if (mCharacterFilter.checkEmojiCharacterHigh(nickname[endIndex - 1])) {
                                endIndex--
                            }
                            if (endIndex <= 0) {
                                break
                            }
                            continue
                        } else {
                            needResetLineParams = true
                            mRectF.right = max(mRectF.right, mRectF.left + 19F + textWidth)
                            tasks.offer(TextDrawTask(nickname.subSequence(startIndex, endIndex), xDrawAnchor, textDrawAnchorY))
                            if (nickname.length > endIndex) {
                                mRectF.bottom += textDrawOffset
                                textDrawAnchorY += textDrawOffset
                            } else {
                                break
                            }
                        }

                        if (needResetLineParams) {
                            val textLength = nickname.length
                            val textWidth1 = textPaint.measureText(nickname, endIndex, textLength)
                            if (textWidth1 > maxTextWidth) {
                                var endLength = nickname.length - 1
                                if (mCharacterFilter.checkEmojiCharacterHigh(nickname[endLength - 1])) {
                                    endLength--
                                }
                                startIndex = endIndex
                                endIndex = endLength
                                if (endIndex <= 0) {
                                    break
                                }
                            } else {
                                mRectF.right = max(mRectF.right, mRectF.left + 19F + textWidth1)
                                tasks.offer(TextDrawTask(nickname.subSequence(endIndex, nickname.length), xDrawAnchor, textDrawAnchorY))
                                break
                            }
                        }
                    } while (true)
                    val group = arrayOfNulls<TextDrawTask>(tasks.size)
                    for (i in group.indices) {
                        group[i] = tasks.poll()
                    }
                    group
                } else {
                    null
                }
                // Vertical bar at the block's left edge, lineHeight units wide, running from the
                // block's top to its bottom as it stands after the nickname.
                val rect = arrayOfNulls<LineDrawTask>(1)
                rect[0] = LineDrawTask(mRectF.left,
                        mRectF.top,
                        mRectF.left + lineHeight,
                        mRectF.bottom,
                        lineRadius)
                lineDrawTasks = rect
                // Extends the rectangle by shadowOffsetY, the distance draw shifts the bar's
                // shadow down.
                mRectF.bottom += shadowOffsetY.toFloat()
                // textPaint still holds nicknameSize here, so the hint baseline sits the nickname
                // ascent plus 30 units below the block.
                guideHintTextDrawOffsetY = -textPaint.getFontMetrics().top + 30F
            } else if (styleId == MoodCoverStyle.THREE.id) {
                // title lines, a divider, then nickname lines, all centered in the video
                lineHeight = 2F
                lineRadius = 0.5F
                titleSize = videoWidth * 0.053333333333333335f
                nicknameSize = videoWidth * 0.037333333333333336f
                textGravity = Paint.Align.CENTER
                textColor = 0xFFFFFFFF.toInt()
                lineColor = 0xB2FFFFFF.toInt()
                shadowColor = 0x33000000
                shadowRadius = 1f
                shadowOffsetY = 1f
                mongoliaColor = 0x4C000000
                isBold = true

                maxTextWidth = videoWidth * 0.68f
                // Lines wrap at maxTextWidth, but the block is never narrower than
                // maxNeedUseWidth, which grows to the widest line.
                var maxNeedUseWidth = videoWidth * 0.5733333333333333f

                textPaint.isFakeBoldText = isBold
                textPaint.textAlign = textGravity

                textPaint.textSize = titleSize
                val fontMetrics = textPaint.getFontMetrics()
                val titleLineHeight = fontMetrics.bottom - fontMetrics.top
                // Running height of the block from its own top; it starts at one title line, grows
                // by line height plus 10 for each extra line, and the nickname part builds on it.
                var titleBottom = titleLineHeight + 0F
                val textDrawOffset = titleLineHeight + 10f
                val textDrawBaseline = -fontMetrics.top
                // Lines are queued first because their y positions depend on the block's top,
                // which is known only after both texts are measured.
                val titleLines = LinkedBlockingQueue<CharSequence>()
                if (title.isNotEmpty()) {
                    var startIndex = 0
                    var endIndex = title.length
                    do {
                        val textWidth = textPaint.measureText(title, startIndex, endIndex)
                        if (textWidth > maxTextWidth) {
                            endIndex -= 1
                            // step back over the high half of a surrogate pair as well
                            if (mCharacterFilter.checkEmojiCharacterHigh(title[endIndex - 1])) {
                                endIndex--
                            }
                            if (endIndex <= 0) {
                                break
                            }
                            continue
                        }
                        titleLines.offer(title.subSequence(startIndex, endIndex))
                        maxNeedUseWidth = textWidth.coerceAtLeast(maxNeedUseWidth)
                        if (title.length > endIndex) {
                            titleBottom += textDrawOffset
                            val textWidth1 = textPaint.measureText(title, endIndex, title.length)
                            if (textWidth1 > maxTextWidth) {
                                var endLength = title.length - 1
                                if (mCharacterFilter.checkEmojiCharacterHigh(title[endLength - 1])) {
                                    endLength--
                                }
                                startIndex = endIndex
                                endIndex = endLength
                                if (endIndex <= 0) {
                                    break
                                }
                            } else {
                                titleLines.offer(title.subSequence(endIndex, title.length))
                                maxNeedUseWidth = textWidth1.coerceAtLeast(maxNeedUseWidth)
                                break
                            }
                        } else {
                            break
                        }
                    } while (true)
                }
                val lineTop = titleBottom + 20F
                val nicknameTop = lineHeight + lineTop + 20F

                textPaint.textSize = nicknameSize
                textPaint.getFontMetrics(fontMetrics)
                val nicknameLineHeight = fontMetrics.bottom - fontMetrics.top
                // Ends as the block's total height, from the title top to the bottom of the last
                // nickname line.
                var nicknameBottom = nicknameTop + nicknameLineHeight
                val nicknameLines = LinkedBlockingQueue<CharSequence>()
                val nicknameDrawOffset = nicknameLineHeight + 10f
                val nicknameDrawBaseline = -fontMetrics.top
                if (nickname.isNotEmpty()) {
                    var startIndex = 0
                    var endIndex = nickname.length
                    do {
                        val textWidth = textPaint.measureText(nickname, startIndex, endIndex)
                        if (textWidth > maxTextWidth) {
                            endIndex -= 1
                            if (mCharacterFilter.checkEmojiCharacterHigh(nickname[endIndex - 1])) {
                                endIndex--
                            }
                            if (endIndex <= 0) {
                                break
                            }
                            continue
                        }
                        nicknameLines.offer(nickname.subSequence(startIndex, endIndex))
                        maxNeedUseWidth = textWidth.coerceAtLeast(maxNeedUseWidth)
                        if (nickname.length > endIndex) {
                            nicknameBottom += nicknameDrawOffset
                            val textWidth1 = textPaint.measureText(nickname, endIndex, nickname.length)
                            if (textWidth1 > maxTextWidth) {
                                var endLength = nickname.length - 1
                                if (mCharacterFilter.checkEmojiCharacterHigh(nickname[endLength - 1])) {
                                    endLength--
                                }
                                startIndex = endIndex
                                endIndex = endLength
                                if (endIndex <= 0) {
                                    break
                                }
                            } else {
                                nicknameLines.offer(nickname.subSequence(endIndex, nickname.length))
                                maxNeedUseWidth = textWidth1.coerceAtLeast(maxNeedUseWidth)
                                break
                            }
                        } else {
                            break
                        }
                    } while (true)
                }
                // Centres the block: with videoHeight 750 and a height of 190 it spans 280 to 470;
                // with videoWidth 750 and a width of 450 it spans 150 to 600.
                mRectF.top = (this.videoHeight - nicknameBottom) / 2.0f
                mRectF.bottom = mRectF.top + nicknameBottom
                mRectF.left = (this.videoWidth - maxNeedUseWidth) / 2.0f
                mRectF.right = mRectF.left + maxNeedUseWidth
                val rect = arrayOfNulls<LineDrawTask>(1)
                // The divider's span is a fixed share of the video width, independent of the text;
                // the two fractions add up to 1, so it is centred.
                rect[0] = LineDrawTask(videoWidth * 0.18266666666666667f,
                        mRectF.top + lineTop,
                        videoWidth * 0.8173333333333334f,
                        mRectF.top + lineTop + lineHeight,
                        lineRadius)
                lineDrawTasks = rect
                // First title baseline; each later line sits textDrawOffset lower, matching how
                // titleBottom grew.
                val yDrawAnchor = mRectF.top + 0.0f + textDrawBaseline
                titleDrawTasks = if (!titleLines.isEmpty()) {
                    val group = arrayOfNulls<TextDrawTask>(titleLines.size)
                    for (index in group.indices) {
                        val text = titleLines.poll()
                        group[index] = if (text != null) {
                            TextDrawTask(text, centerX, index * textDrawOffset + yDrawAnchor)
                        } else {
                            null
                        }
                    }
                    group
                } else {
                    null
                }

                // Nickname baselines start from nicknameTop, which already includes the title
                // lines, the divider and both gaps.
                val yDrawAnchor1 = mRectF.top + nicknameTop + nicknameDrawBaseline
                nicknameDrawTasks = if (!nicknameLines.isEmpty()) {
                    val group = arrayOfNulls<TextDrawTask>(nicknameLines.size)
                    for (index in group.indices) {
                        val text = nicknameLines.poll()
                        group[index] = if (text != null) {
                            TextDrawTask(text, centerX, index * nicknameDrawOffset + yDrawAnchor1)
                        } else {
                            null
                        }
                    }
                    group
                } else {
                    null
                }
                mRectF.bottom += shadowOffsetY.toFloat()
                // Hint baseline: the nickname ascent plus 30 units below the block's bottom.
                guideHintTextDrawOffsetY = nicknameDrawBaseline + 30F
            } else {
                // a divider, title lines, nickname lines and another divider, all centered in the video
                lineHeight = 2F
                lineRadius = 0.5F
                titleSize = videoWidth * 0.053333333333333335f
                nicknameSize = videoWidth * 0.037333333333333336f
                textGravity = Paint.Align.CENTER
                textColor = 0xFFFFFFFF.toInt()
                lineColor = 0xB2FFFFFF.toInt()
                shadowColor = 0x33000000
                shadowRadius = 1f
                shadowOffsetY = 1f
                mongoliaColor = 0x4C000000
                isBold = true

                maxTextWidth = videoWidth * 0.63733333333333336f
                var maxNeedUseWidth = videoWidth * 0.6346666666666667f
                // The title starts below the top divider's 2 units plus a 30 unit gap.
                val titleTop = 0F + 2F + 30F

                textPaint.isFakeBoldText = isBold
                textPaint.textAlign = textGravity

                textPaint.textSize = titleSize
                val fontMetrics = textPaint.getFontMetrics()
                val titleLineHeight = fontMetrics.bottom - fontMetrics.top
                var titleBottom = titleTop + titleLineHeight
                val textDrawOffset = titleLineHeight + 10f
                val textDrawBaseline = -fontMetrics.top
                val titleLines = LinkedBlockingQueue<CharSequence>()
                if (title.isNotEmpty()) {
                    var startIndex = 0
                    var endIndex = title.length
                    do {
                        val textWidth = textPaint.measureText(title, startIndex, endIndex)
                        if (textWidth > maxTextWidth) {
                            endIndex -= 1
                            // step back over the high half of a surrogate pair as well
                            if (mCharacterFilter.checkEmojiCharacterHigh(title[endIndex - 1])) {
                                endIndex--
                            }
                            if (endIndex <= 0) {
                                break
                            }
                            continue
                        }
                        titleLines.offer(title.subSequence(startIndex, endIndex))
                        maxNeedUseWidth = textWidth.coerceAtLeast(maxNeedUseWidth)
                        if (title.length > endIndex) {
                            titleBottom += textDrawOffset
                            val textWidth1 = textPaint.measureText(title, endIndex, title.length)
                            if (textWidth1 > maxTextWidth) {
                                var endLength = title.length - 1
                                if (mCharacterFilter.checkEmojiCharacterHigh(title[endLength - 1])) {
                                    endLength--
                                }
                                startIndex = endIndex
                                endIndex = endLength
                                if (endIndex <= 0) {
                                    break
                                }
                            } else {
                                titleLines.offer(title.subSequence(endIndex, title.length))
                                maxNeedUseWidth = textWidth1.coerceAtLeast(maxNeedUseWidth)
                                break
                            }
                        } else {
                            break
                        }
                    } while (true)
                }
                // 20 unit gap between the title lines and the first nickname line.
                val nicknameTop = titleBottom + 20F

                textPaint.textSize = nicknameSize
                textPaint.getFontMetrics(fontMetrics)
                val nicknameLineHeight = fontMetrics.bottom - fontMetrics.top
                var nicknameBottom = nicknameTop + nicknameLineHeight
                val nicknameLines = LinkedBlockingQueue<CharSequence>()
                val nicknameDrawOffset = nicknameLineHeight + 10f
                val nicknameDrawBaseline = -fontMetrics.top
                if (nickname.isNotEmpty()) {
                    var startIndex = 0
                    var endIndex = nickname.length
                    do {
                        val textWidth = textPaint.measureText(nickname, startIndex, endIndex)
                        if (textWidth > maxTextWidth) {
                            endIndex -= 1
                            if (mCharacterFilter.checkEmojiCharacterHigh(nickname[endIndex - 1])) {
                                endIndex--
                            }
                            if (endIndex <= 0) {
                                break
                            }
                            continue
                        }
                        nicknameLines.offer(nickname.subSequence(startIndex, endIndex))
                        maxNeedUseWidth = textWidth.coerceAtLeast(maxNeedUseWidth)
                        if (nickname.length > endIndex) {
                            nicknameBottom += nicknameDrawOffset
                            val textWidth1 = textPaint.measureText(nickname, endIndex, nickname.length)
                            if (textWidth1 > maxTextWidth) {
                                var endLength = nickname.length - 1
                                if (mCharacterFilter.checkEmojiCharacterHigh(nickname[endLength - 1])) {
                                    endLength--
                                }
                                startIndex = endIndex
                                endIndex = endLength
                                if (endIndex <= 0) {
                                    break
                                }
                            } else {
                                nicknameLines.offer(nickname.subSequence(endIndex, nickname.length))
                                maxNeedUseWidth = textWidth1.coerceAtLeast(maxNeedUseWidth)
                                break
                            }
                        } else {
                            break
                        }
                    } while (true)
                }

                // Full height: the text, 30 more units, then the bottom divider. With
                // nicknameBottom 200 it is 232, and with videoHeight 750 the block spans 259 to
                // 491.
                val lineLength = nicknameBottom + 30f + lineHeight
                mRectF.top = (this.videoHeight - lineLength) / 2.0f
                mRectF.bottom = mRectF.top + lineLength

                mRectF.left = (this.videoWidth - maxNeedUseWidth) / 2.0f
                mRectF.right = mRectF.left + maxNeedUseWidth
                val rect = arrayOfNulls<LineDrawTask>(2)
                // The top divider lies along the block's top edge and the bottom divider ends at
                // its bottom edge; both share the same centred horizontal span.
                rect[0] = LineDrawTask(this.videoWidth * 0.18266666666666667f, mRectF.top, this.videoWidth * 0.8173333333333334f, mRectF.top + lineHeight, lineRadius)
                rect[1] = LineDrawTask(this.videoWidth * 0.18266666666666667f, mRectF.bottom - lineHeight, this.videoWidth * 0.8173333333333334f, mRectF.bottom, lineRadius)
                lineDrawTasks = rect

                // Title baselines start titleTop units into the block, below the top divider and
                // its gap.
                val titleDrawAnchorY = mRectF.top + titleTop + textDrawBaseline
                titleDrawTasks = if (!titleLines.isEmpty()) {
                    val group = arrayOfNulls<TextDrawTask>(titleLines.size)
                    for (index in group.indices) {
                        val text = titleLines.poll()
                        group[index] = if (text != null) {
                            TextDrawTask(text, centerX, index * textDrawOffset + titleDrawAnchorY)
                        } else {
                            null
                        }
                    }
                    group
                } else {
                    null
                }
                val nicknameDrawAnchorY = mRectF.top + nicknameTop + nicknameDrawBaseline
                nicknameDrawTasks = if (!nicknameLines.isEmpty()) {
                    val group = arrayOfNulls<TextDrawTask>(nicknameLines.size)
                    for (index in group.indices) {
                        val text = nicknameLines.poll()
                        group[index] = if (text != null) {
                            TextDrawTask(text, centerX, index * nicknameDrawOffset + nicknameDrawAnchorY)
                        } else {
                            null
                        }
                    }
                    group
                } else {
                    null
                }
                mRectF.bottom += shadowOffsetY.toFloat()
                guideHintTextDrawOffsetY = nicknameDrawBaseline + 30F
            }
        }

        /**
         * Takes view pixels; the content rectangle is scaled with width / videoWidth, e.g. 0.5 for
         * a 375 pixel wide view over a 750 wide video, before the contains test.
         */
        fun isTouchInContentArea(width: Int, height: Int, x: Float, y: Float): Boolean {
            mScaledRectF.set(mRectF)
            mScaledRectF.scale(width / videoWidth)
            return mScaledRectF.contains(x, y)
        }

        /**
         * Returns null for NONE; otherwise a new ARGB_8888 bitmap drawn with full alpha and no
         * guide hint, with the mongoliaColor fill left out when ignoreMongolia is true.
         */
        fun createCoverBitmap(textPaint: TextPaint, linePaint: Paint, width: Int, height: Int, ignoreMongolia: Boolean): Bitmap? {
            if (styleId == MoodCoverStyle.NONE.id) {
                return null
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            if (bitmap != null && !bitmap.isRecycled) {
                val canvas = Canvas(bitmap)
                draw(canvas, textPaint, linePaint, 1.0f, null, ignoreMongolia)
            }
            return bitmap
        }

        /**
         * Layers are drawn in order: the mongoliaColor fill over the whole canvas, then title and
         * nickname lines, then the guide hint, then the bars or dividers on top. Positions are in
         * video units and are multiplied by scale = canvas width / videoWidth.
         */
        fun draw(canvas: Canvas, textPaint: TextPaint, linePaint: Paint, alpha: Float, guideText: CharSequence? = null, ignoreMongolia: Boolean = false) {
            if (styleId == MoodCoverStyle.NONE.id) {
                return
            }
            if (!ignoreMongolia) {
                canvas.drawColor(changeColorAlpha(mongoliaColor, alpha))
            }

            val scale = canvas.width / videoWidth.toFloat()

            textPaint.isFakeBoldText = isBold
            textPaint.color = changeColorAlpha(this.textColor, alpha)
            textPaint.style = Paint.Style.FILL
            textPaint.textAlign = this.textGravity
            textPaint.setShadowLayer(this.shadowRadius * scale, 0.0f, this.shadowOffsetY, changeShadowAlpha(shadowColor, alpha))
            // Title size is set before the title tasks and nickname size before the nickname
            // tasks, because all tasks share one paint.
            textPaint.textSize = titleSize * scale
            titleDrawTasks?.forEach { it?.draw(canvas, textPaint, scale) }
            textPaint.textSize = nicknameSize * scale
            nicknameDrawTasks?.forEach { it?.draw(canvas, textPaint, scale) }

            // The hint uses the text and shadow colours without the alpha fade and keeps the
            // nickname size still on the paint; its baseline is guideHintTextDrawOffsetY below the
            // block's bottom, centred on the block.
            if (guideText != null && guideText.isNotEmpty()) {
                mScaledRectF.set(mRectF)
                mScaledRectF.bottom += guideHintTextDrawOffsetY
                mScaledRectF.scale(scale)
                textPaint.textAlign = Paint.Align.CENTER
                textPaint.color = this.textColor
                textPaint.setShadowLayer(this.shadowRadius * scale, 0.0f, this.shadowOffsetY, this.shadowColor)
                canvas.drawText(guideText, 0, guideText.length, mScaledRectF.centerX(), mScaledRectF.bottom, textPaint)
            }

            linePaint.style = Paint.Style.FILL
            val lineShadowColor = changeShadowAlpha(this.shadowColor, alpha)
            val lineColor = changeColorAlpha(this.lineColor, alpha)
            // Each shape is drawn twice: first in the shadow colour shifted down by shadowOffsetY,
            // then in the line colour in place, so the shadow shows below it.
            lineDrawTasks?.forEach {
                linePaint.color = lineShadowColor
                it?.draw(canvas, linePaint, scale, shadowOffsetY)
                linePaint.color = lineColor
                it?.draw(canvas, linePaint, scale, 0F)
            }
        }

        /**
         * Multiplies only the top byte, the alpha, and keeps the colour bits; ushr keeps the sign
         * bit from spreading. An alpha byte of 255 at 0.5 becomes 127 after truncation.
         */
        private fun changeColorAlpha(color: Int, alpha: Float): Int {
            val newAlpha = ((color ushr 24) * alpha).toInt()
            return (newAlpha shl 24) or (color and 0xFFFFFF)
        }

        /**
         * Uses the fourth power of alpha, so shadows fade much faster than the text: at 0.5 the
         * factor is 0.0625, turning an alpha byte of 51 into 3.
         */
        private fun changeShadowAlpha(color: Int, alpha: Float): Int {
            val i = color ushr 24
            val newAlpha = (i * alpha * alpha * alpha * alpha).toInt()
            return (newAlpha shl 24) or (color and 0xFFFFFF)
        }

        /**
         * One line of text at a baseline position in video units; x is its left edge or centre,
         * depending on the paint's textAlign.
         */
        inner class TextDrawTask(private val text: CharSequence, private val x: Float, private val y: Float) {
            internal fun draw(canvas: Canvas, textPaint: TextPaint, scale: Float) {
                canvas.drawText(text, 0, text.length, x * scale, y * scale, textPaint)
            }
        }

        /**
         * A bar or divider in video units. After scaling, width and height are held at 1 pixel or
         * more, so a 2 unit divider at scale 0.3 (0.6 px) still shows as 1 px; the corner radius
         * is not scaled.
         */
        inner class LineDrawTask(private val l: Float, private val t: Float, private val r: Float, private val b: Float, private val radius: Float) {
            internal fun draw(canvas: Canvas, paint: Paint, scale: Float, offsetY: Float) {
                val outRectTop = (t + offsetY) * scale

                val outRectLeft = l * scale
                val outRectRight = max(outRectLeft + 1F, r * scale)
                val outRectBottom = max(outRectTop + 1F, (b + offsetY) * scale)
                canvas.drawRoundRect(outRectLeft, outRectTop, outRectRight, outRectBottom, radius, radius, paint)
            }
        }
    }

    /**
     * Called for a short tap inside the text block, with the view that saw it.
     */
    interface AvailableClickListener {
        fun onAvailableClick(view: MoodCoverView)
    }
}
