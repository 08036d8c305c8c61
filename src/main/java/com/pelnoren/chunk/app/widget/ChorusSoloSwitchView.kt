/*
 * Draws a two-segment solo/chorus toggle and reports a short tap on the unselected half to a
 * listener. The layout splits the width in half in onSizeChanged, and the same rectangles drive
 * both drawing and hit-testing. Touch handling uses the same DOWN/MOVE/UP state machine as
 * ChorusCharacterSwitchView, including the move tolerance and the throttle after a fired tap.
 * Unlike that view, it has no enable flag, and both segments share one selected background colour.
 * The highlight moves only through switchCharacter.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.pelnoren.party.R
import kotlin.math.abs

class ChorusSoloSwitchView: View {

    /**
     * Segment ids used by currentCharacter, clickCharacter and the listener; characterNone means
     * no tap is pending.
     */
    companion object {
        const val characterNone = -1
        const val characterSolo = 0
        const val characterChorus = 1
    }

    constructor(c: Context) : this(c, null) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
    }

    /**
     * Colours left unset in XML stay 0 (transparent), and missing texts stay null so no label is
     * drawn. Labels are always bold and horizontally centred.
     */
    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        var textSize = 20
        if (context != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ChorusSoloSwitchView)
            currentCharacter = ta.getInteger(R.styleable.ChorusSoloSwitchView_character_current, currentCharacter)
            clickMoveRange = ta.getDimensionPixelSize(R.styleable.ChorusSoloSwitchView_character_click_move_range, 20).toFloat()
            clickInterval = ta.getInteger(R.styleable.ChorusSoloSwitchView_character_click_interval, 500).toLong()
            selectedTextColor = ta.getColor(R.styleable.ChorusSoloSwitchView_character_selected_text_color, selectedTextColor)
            unselectedTextColor = ta.getColor(R.styleable.ChorusSoloSwitchView_character_unselected_text_color, unselectedTextColor)
            selectedBgColor = ta.getColor(R.styleable.ChorusSoloSwitchView_character_selected_bg_color, selectedBgColor)
            chorusText = ta.getString(R.styleable.ChorusSoloSwitchView_character_chorus_text)
            soloText = ta.getString(R.styleable.ChorusSoloSwitchView_character_solo_text)
            textSize = ta.getDimensionPixelSize(R.styleable.ChorusSoloSwitchView_character_text_size, 20)
            ta.recycle()
        }

        textPaint.textSize = textSize.toFloat()
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.textAlign = Paint.Align.CENTER
        // Offset from the vertical centre to the baseline so text appears centred
        textYOffset = (-textPaint.fontMetrics.ascent - textPaint.fontMetrics.descent) / 2
    }

    /**
     * Values other than 0 and 1 highlight neither half and leave both tappable. postInvalidate
     * allows calls from any thread.
     */
    fun switchCharacter(character: Int) {
        if (currentCharacter != character) {
            this.currentCharacter = character
            postInvalidate()
        }
    }

    /**
     * Last size from onSizeChanged; wh[1] bounds accepted DOWN y values in onTouchEvent.
     */
    private var wh = Array<Int?>(2, { 0 })
    private val soloRect = RectF()
    private val chorusRect = RectF()

    /**
     * Background for whichever half is selected; both halves use this one colour.
     */
    private var selectedBgColor = 0

    private var selectedTextColor = 0
    private var unselectedTextColor = 0

    private var soloText: String? = null
    private var chorusText: String? = null

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textYOffset = 0f

    /**
     * Starts on characterSolo unless the current attribute sets another value.
     */
    private var currentCharacter = 0
    private var clickCharacter = characterNone
    private var clickMoveRange = 20f
    private var clickInterval = 500L
    /**
     * Time of the last fired tap; 0 means the first tap is never throttled.
     */
    private var preClickTimeMillis = 0L
    private var availableClick = false
    private var downX = 0f
    private var downY = 0f

    var listener: CharacterSwitchListener? = null

    /**
     * With w = 300, solo spans 0..150 and chorus 150..300. The chorus rectangle ends at w, so
     * rounding leaves no gap.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        wh[0] = w
        wh[1] = h
        val width = w / 2f
        soloRect.set(0f, 0f, width, h.toFloat())
        chorusRect.set(soloRect.right, soloRect.top, w.toFloat(), soloRect.bottom)
    }

    /**
     * Only the current half gets a pill background, with radius min(h/2, w/2). It is drawn before
     * the label, whose colour is chosen per half.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.let {
            if (currentCharacter == characterSolo) {
                bgPaint.color = selectedBgColor
                val radius = (soloRect.height() / 2).coerceAtMost(soloRect.width() / 2)
                canvas.drawRoundRect(soloRect, radius, radius, bgPaint)
                textPaint.color = selectedTextColor
            } else {
                textPaint.color = unselectedTextColor
            }
            soloText?.let {
                canvas.drawText(it, soloRect.centerX(), soloRect.centerY() + textYOffset, textPaint)
            }
            if (currentCharacter == characterChorus) {
                bgPaint.color = selectedBgColor
                val radius = (chorusRect.height() / 2).coerceAtMost(chorusRect.width() / 2)
                canvas.drawRoundRect(chorusRect, radius, radius, bgPaint)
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
     * There is no enabled check, so touches are always evaluated. Returning false from DOWN stops
     * the rest of that gesture reaching this view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    // DOWN events arriving less than clickInterval ms after the last fired tap arm
                    // nothing.
                    if (System.currentTimeMillis() - preClickTimeMillis < clickInterval) {
                        clickCharacter = characterNone
                        availableClick = false
                    } else if (it.y in 0f..wh[1]!!.toFloat()) {
                        if (soloRect.contains(it.x, it.y) && currentCharacter != characterSolo) {
                            clickCharacter = characterSolo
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
                        // Moving more than clickMoveRange on either axis, or into the other half,
                        // cancels the pending tap.
                        if (abs(downX - it.x) > clickMoveRange || abs(downY - it.y) > clickMoveRange) {
                            clickCharacter = characterNone
                            availableClick = false
                        } else {
                            if (soloRect.contains(it.x, it.y) && clickCharacter != characterSolo) {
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
                    // The tap fires only if it is still armed and still differs from the
                    // selection. The listener runs, then performClick, and then the throttle
                    // window starts. Pending state is always cleared.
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
     * Gets the tapped half's id; the highlight moves only if the receiver calls switchCharacter.
     */
    interface CharacterSwitchListener {
        fun onCharacterClicked(character: Int)
    }
}
