/*
 * Draws a horizontal three-segment selector for source, destination and chorus, and turns a short
 * tap on an unselected segment into a listener callback. Styled attributes are read once during
 * construction. onSizeChanged splits the width into three rectangles, and both onDraw and
 * onTouchEvent rely on them. Touch handling is a small state machine over clickCharacter and
 * availableClick: DOWN arms a candidate segment, MOVE cancels it, and UP fires it. A tap does not
 * move the highlight by itself; only switchCharacter changes currentCharacter, so the highlight
 * stays put unless the listener calls it.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.pelnoren.party.R
import kotlin.math.abs

class ChorusCharacterSwitchView : View {

    /**
     * Integer ids shared by currentCharacter, clickCharacter and the listener; characterNone marks
     * that no tap is pending.
     */
    companion object {
        const val characterNone = -1
        const val characterSource = 0
        const val characterDestination = 1
        const val characterChorus = 2
    }

    constructor(c: Context) : this(c, null) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    /**
     * Both shorter constructors delegate here, so readAttributes runs on every construction path,
     * after all property initializers have run.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
    }

    /**
     * Each default passed to the TypedArray getters is the field's current value, so a colour left
     * unset stays 0 (transparent). A text attribute left unset stays null, and that segment gets
     * no label.
     */
    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        var textSize = 20
        if (context != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ChorusCharacterSwitchView)
            currentCharacter = ta.getInteger(R.styleable.ChorusCharacterSwitchView_character_current, currentCharacter)

            clickMoveRange = ta.getDimensionPixelSize(R.styleable.ChorusCharacterSwitchView_character_click_move_range, 20).toFloat()
            clickInterval = ta.getInteger(R.styleable.ChorusCharacterSwitchView_character_click_interval, 500).toLong()

            selectedTextColor = ta.getColor(R.styleable.ChorusCharacterSwitchView_character_selected_text_color, selectedTextColor)
            unselectedTextColor = ta.getColor(R.styleable.ChorusCharacterSwitchView_character_unselected_text_color, unselectedTextColor)
            sourceColor = ta.getColor(R.styleable.ChorusCharacterSwitchView_character_source_color, sourceColor)
            sourceText = ta.getString(R.styleable.ChorusCharacterSwitchView_character_source_text)
            destinationColor = ta.getColor(R.styleable.ChorusCharacterSwitchView_character_dest_color, destinationColor)
            destinationText = ta.getString(R.styleable.ChorusCharacterSwitchView_character_dest_text)
            chorusColor = ta.getColor(R.styleable.ChorusCharacterSwitchView_character_chorus_color, chorusColor)
            chorusText = ta.getString(R.styleable.ChorusCharacterSwitchView_character_chorus_text)
            disableColor = ta.getColor(R.styleable.ChorusCharacterSwitchView_character_disable_color, disableColor)
            textSize = ta.getDimensionPixelSize(R.styleable.ChorusCharacterSwitchView_character_text_size, 20)

            ta.recycle()
        }

        textPaint.textSize = textSize.toFloat()
        // With an ascent of -18 and a descent of 5, the offset below works out to (18 - 5) / 2 =
        // 6.5 px below the centre line.
        textPaint.textAlign = Paint.Align.CENTER
        // Offset from the vertical centre to the baseline so text appears centred
        textYOffset = (-textPaint.fontMetrics.ascent - textPaint.fontMetrics.descent) / 2
    }

    /**
     * There is no range check here. A value outside 0..2 highlights no segment and makes all three
     * tappable. postInvalidate lets this be called off the UI thread.
     */
    fun switchCharacter(character: Int) {
        if (currentCharacter != character) {
            this.currentCharacter = character
            postInvalidate()
        }
    }

    /**
     * Holds the last width and height from onSizeChanged; onTouchEvent uses wh[1] as the vertical
     * bound. It starts at 0, so before layout only a touch at y == 0 passes that bound.
     */
    private var wh = Array<Int?>(2, { 0 })
    private val sourceRect = RectF()
    private val destinationRect = RectF()
    private val chorusRect = RectF()

    private var sourceColor: Int = 0
    private var destinationColor: Int = 0
    private var chorusColor: Int = 0

    private var selectedTextColor: Int = 0
    private var unselectedTextColor: Int = 0
    private var disableColor: Int = 0

    private var sourceText: String? = null
    private var destinationText: String? = null
    private var chorusText: String? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textYOffset = 0f

    /**
     * The highlighted segment; it starts as characterSource unless the current attribute overrides
     * it.
     */
    private var currentCharacter = 0
    /**
     * The tap armed by the last DOWN; it is reset to characterNone whenever the tap is cancelled
     * or completed.
     */
    private var clickCharacter = characterNone
    private var clickMoveRange = 20f
    private var clickInterval = 500L
    /**
     * Time of the last fired tap. Its start value of 0 means the first tap is never throttled.
     */
    private var preClickTimeMillis = 0L
    private var availableClick = false
    private var downX = 0f
    private var downY = 0f

    /**
     * When false, the selected segment is painted with disableColor and onTouchEvent rejects every
     * event.
     */
    var enableSwitch = true
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }

    var listener: CharacterSwitchListener? = null

    /**
     * With w = 300 and h = 60, source spans 0..100, destination 100..200 and chorus 200..300. The
     * chorus rectangle ends at w itself, so float rounding cannot leave a gap at the right edge.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        wh[0] = w
        wh[1] = h
        val width = w / 3f
        val height = h / 1f
        sourceRect.set(0f, 0f, width, height)
        destinationRect.set(sourceRect.right, sourceRect.top, sourceRect.right + width, sourceRect.bottom)
        chorusRect.set(destinationRect.right, sourceRect.top, w.toFloat(), sourceRect.bottom)
    }

    /**
     * Segments are drawn left to right. Only the current one gets a pill background, with radius
     * min(h/2, w/2); a 100x60 rectangle gives 30. Each background is drawn before its label so the
     * text stays on top. textPaint's colour is reset per segment, so only the selected label uses
     * selectedTextColor.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.let {
            if (currentCharacter == characterSource) {
                paint.color = if (enableSwitch) sourceColor else disableColor
                val radius = (sourceRect.height() / 2).coerceAtMost(sourceRect.width() / 2)
                canvas.drawRoundRect(sourceRect, radius, radius, paint)
                textPaint.color = selectedTextColor
            } else {
                textPaint.color = unselectedTextColor
            }
            sourceText?.let {
                canvas.drawText(it, sourceRect.centerX(), sourceRect.centerY() + textYOffset, textPaint)
            }
            if (currentCharacter == characterDestination) {
                paint.color = if (enableSwitch) destinationColor else disableColor
                val radius = (destinationRect.height() / 2).coerceAtMost(destinationRect.width() / 2)
                canvas.drawRoundRect(destinationRect, radius, radius, paint)
                textPaint.color = selectedTextColor
            } else {
                textPaint.color = unselectedTextColor
            }
            destinationText?.let {
                canvas.drawText(it, destinationRect.centerX(), destinationRect.centerY() + textYOffset, textPaint)
            }
            if (currentCharacter == characterChorus) {
                paint.color = if (enableSwitch) chorusColor else disableColor
                val radius = (chorusRect.height() / 2).coerceAtMost(chorusRect.width() / 2)
                canvas.drawRoundRect(chorusRect, radius, radius, paint)
                textPaint.color = selectedTextColor
            } else {
                textPaint.color = unselectedTextColor
            }
            chorusText?.let {
                canvas.drawText(it, chorusRect.centerX(), chorusRect.centerY() + textYOffset, textPaint)
            }
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * DOWN returns true only when a tap is armed. Returning false there means the framework stops
     * sending this view the rest of that gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!enableSwitch) {
            return false
        }
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Throttle: if a tap fired at t = 1000 and clickInterval is 500, a DOWN at t =
                    // 1300 is rejected and one at t = 1600 is accepted.
                    if (System.currentTimeMillis() - preClickTimeMillis < clickInterval) {
                        clickCharacter = characterNone
                        availableClick = false
                    } else if (it.y in 0f..wh[1]!!.toFloat()) {
                        if (sourceRect.contains(it.x, it.y) && currentCharacter != characterSource) {
                            clickCharacter = characterSource
                            availableClick = true
                            downX = it.x
                            downY = it.y
                        } else if (destinationRect.contains(it.x, it.y) && currentCharacter != characterDestination) {
                            clickCharacter = characterDestination
                            availableClick = true
                            downX = it.x
                            downY = it.y
                        } else if (chorusRect.contains(it.x, it.y) && currentCharacter != characterChorus) {
                            clickCharacter = characterChorus
                            availableClick = true
                            downX = it.x
                            downY = it.y
                        } else {
                            clickCharacter = characterNone
                            availableClick = false
                        }
                    } else {
                        clickCharacter = characterNone
                        availableClick = false
                    }
                    return availableClick
                }
                MotionEvent.ACTION_MOVE -> {
                    if (availableClick) {
                        // A drift of more than clickMoveRange on either axis cancels the tap. With
                        // a range of 20 and a DOWN at (50, 30), moving to (75, 30) cancels it. A
                        // finger that stays within range but crosses into a different segment is
                        // cancelled by the checks below.
                        if (abs(downX - it.x) > clickMoveRange || abs(downY - it.y) > clickMoveRange) {
                            clickCharacter = characterNone
                            availableClick = false
                        } else {
                            if (sourceRect.contains(it.x, it.y) && clickCharacter != characterSource) {
                                clickCharacter = characterNone
                                availableClick = false
                            } else if (destinationRect.contains(it.x, it.y) && clickCharacter != characterDestination) {
                                clickCharacter = characterNone
                                availableClick = false
                            } else if (chorusRect.contains(it.x, it.y) && clickCharacter != characterChorus) {
                                clickCharacter = characterNone
                                availableClick = false
                            }
                        }
                    }
                    return availableClick
                }
                MotionEvent.ACTION_UP -> {
                    var eventConsumed = false
                    // The second condition also drops the tap if switchCharacter selected the
                    // pending segment between DOWN and UP. performClick runs after the listener
                    // and triggers any attached OnClickListener. The timestamp opens the throttle
                    // window. Pending state is cleared whether or not the tap fired.
                    if (availableClick && clickCharacter != currentCharacter) {
                        if (clickCharacter != characterNone) {
                            listener?.onCharacterClicked(clickCharacter)
                        }
                        performClick()
                        preClickTimeMillis = System.currentTimeMillis()
                        eventConsumed = true
                    }
                    availableClick = false
                    clickCharacter = characterNone
                    return eventConsumed
                }
            }
        }
        return false
    }


    /**
     * Receives the tapped segment id; the highlight changes only if the receiver calls
     * switchCharacter.
     */
    interface CharacterSwitchListener {
        fun onCharacterClicked(character: Int)
    }
}
