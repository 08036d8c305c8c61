/*
 * Builds a popup that lists how a player's score was earned and shows the total, pinned beside a
 * target view inside a container. The inflated root gets a layout-change listener that recomputes
 * fixedTranslationX/Y from the target's rectangle in window coordinates. That listener aligns the
 * popup's start or end edge with the target and puts its bottom spaceDimension pixels below the
 * target's top. Callers attach() first, then drive animateFadeIn and animateFadeOut with a
 * fraction, and finally detach(). updateTranslation adds the fixed offsets to the slide offset of
 * the fade-in, so all position writes go through it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersResultScoreEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference

class GuessDrawAnnounceScorePopup(
    container: ViewGroup,
    gravityStart: Boolean,
    private val targetLocationProvider: ViewLocationProvider,
    scoreDetail: List<GuessDrawPlayersResultScoreEntity>?
) {
    private val context = container.context
    private val resources = context.resources

    /**
     * Held weakly so the popup does not keep the container alive; once it is collected, attach()
     * does nothing.
     */
    private val containerReference = WeakReference(container)

    /**
     * These four fields are declared before viewRoot on purpose: Kotlin runs property initializers
     * in text order, so moving them below it would reset the views found there back to null.
     */
    private var guessDrawAnnounceScorePopup_ll_content: View? = null
    private var guessDrawAnnounceScorePopup_ll_scoreDetail: LinearLayout? = null
    private var guessDrawAnnounceScorePopup_stv_score: StrokeTextView? = null
    private var guessDrawAnnounceScorePopup_v_corner: View? = null

    private val spaceDimension = resources.getDimensionPixelSize(R.dimen.design_space_4)

    /**
     * Reused buffer for getLocationInWindow, with x at index 0 and y at index 1.
     */
    private val location: IntArray by lazy { IntArray(2) }

    internal var fixedTranslationX = 0f
    internal var fixedTranslationY = 0f
    /**
     * Slide offset set by animateFadeIn; it is the full popup height at fraction 0 and 0 at
     * fraction 1.
     */
    private var animateTranslationY = 0f

    /**
     * Inflated with attachToRoot false, so the view joins the container only in attach().
     */
    private val viewRoot: View? = LayoutInflater.from(context).inflate(
        R.layout.part_guess_draw_announce_score_popup,
        container,
        false
    )?.also {
        // Aligns the popup's start or end edge with the target and places its bottom just above the target's top
        it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                val width = right - left
                val height = bottom - top
                // The location includes the current translation, so it is subtracted to use the
                // untranslated position; otherwise offsets would pile up on every layout pass.
                // Example: untranslated x 100 and translation 20 give location 120; with target
                // left 50, translationX becomes 50 - (120 - 20) = -50.
                it.getLocationInWindow(location)
                // With no target rectangle the previous offsets are kept.
                val targetViewRect = targetLocationProvider.provideViewRectInWindow(null) ?: return
                val newTranslationX = if (gravityStart) {
                    (targetViewRect.left - (location[0] - it.translationX)).toFloat()
                } else {
                    (targetViewRect.right - (location[0] + width - it.translationX)).toFloat()
                }
                // Example: untranslated bottom 500, target top 400 and space 8 give translationY
                // 400 - 500 + 8 = -92, so the bottom lands at 408.
                val newTranslationY = (targetViewRect.top.toFloat()
                        - (location[1] + height - it.translationY) + spaceDimension)
                if (fixedTranslationX != newTranslationX || fixedTranslationY != newTranslationY) {
                    fixedTranslationX = newTranslationX
                    fixedTranslationY = newTranslationY
                    updateTranslation()
                }
            }

        })
        // Gravity is only changed when the parent uses LinearLayout.LayoutParams; other params are
        // left as they are.
        val llContent = it.findViewById<View?>(R.id.guessDrawAnnounceScorePopup_ll_content)?.apply {
            val layoutParams = this.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                if (gravityStart) {
                    layoutParams.gravity = Gravity.START
                } else {
                    layoutParams.gravity = Gravity.END
                }
            }
        }
        guessDrawAnnounceScorePopup_ll_content = llContent
        guessDrawAnnounceScorePopup_ll_scoreDetail =
            it.findViewById(R.id.guessDrawAnnounceScorePopup_ll_scoreDetail)
        guessDrawAnnounceScorePopup_stv_score =
            it.findViewById(R.id.guessDrawAnnounceScorePopup_stv_score)
        // The corner is set 32 design units in from whichever edge the popup aligns to.
        guessDrawAnnounceScorePopup_v_corner =
            it.findViewById<View?>(R.id.guessDrawAnnounceScorePopup_v_corner)?.apply {
                val layoutParams = layoutParams
                if (layoutParams is LinearLayout.LayoutParams) {
                    if (gravityStart) {
                        layoutParams.gravity = Gravity.START
                        layoutParams.marginStart =
                            resources.getDimensionPixelSize(R.dimen.design_space_32)
                    } else {
                        layoutParams.gravity = Gravity.END
                        layoutParams.marginEnd =
                            resources.getDimensionPixelSize(R.dimen.design_space_32)
                    }
                }
            }
    }

    init {

        // The font is loaded from assets on each construction and is shared by the highlighted
        // rows and the total.
        val bodyTypeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")
        var score = 0
        // A null or empty list adds no rows and leaves the total at 0.
        scoreDetail?.forEach {
            val reasonStringResId: Int = GuessDrawConfig.getPlayerScoreReason(it.reason)
            // Reason 1 always gets a stroked highlighted row. Other reasons get a plain row only
            // when the config maps them to a non-zero string id.
            when(it.reason) {
                1 -> guessDrawAnnounceScorePopup_ll_scoreDetail?.addView(buildConditionBrightTextView(context, bodyTypeface, SpannableString(resources.getString(reasonStringResId) + resources.getString(R.string.add_left, it.score.toString()))))
                else -> {
                    if (reasonStringResId != 0) {
                        guessDrawAnnounceScorePopup_ll_scoreDetail?.addView(buildConditionNormalTextView(context, resources.getString(reasonStringResId) + resources.getString(R.string.add_left, it.score.toString())))
                    }
                }
            }
            // Every entry counts toward the total, even those without a row. Example: a reason-1
            // entry worth 3 plus an unmapped entry worth 2 gives one row and a total of 5.
            score += it.score
        }
        guessDrawAnnounceScorePopup_stv_score?.run {
            this.typeface = bodyTypeface
            this.text = context.getString(R.string.add_left, score.toString())
        }
    }

    /**
     * Bold yellow text with a 1dp black stroke, at the tiny design font size.
     */
    private fun buildConditionBrightTextView(context: Context, bodyTypeface: Typeface, text: CharSequence): StrokeTextView = StrokeTextView(context).apply {
        setStrokeWidth(DipPxConversion.dip2px(context, 1f))
        setBorderColor(ContextCompat.getColor(context, R.color.design_black))
        setTextBold(true)
        setTextColor(ContextCompat.getColor(context, R.color.color_ffe633))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.design_font_tiny).toFloat())
        typeface = bodyTypeface
        this.text = text
    }

    private fun buildConditionNormalTextView(context: Context, text: CharSequence): TextView = BaseTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, R.color.design_80b))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.design_font_tiny).toFloat())
        this.text = text
    }

    internal fun attach() {
        val containerViewGroup = containerReference.get() ?: return
        // The view starts fully transparent, so it stays hidden until animateFadeIn raises alpha.
        viewRoot?.let {
            it.alpha = 0f
            containerViewGroup.addView(it)
        }
    }

    internal fun detach() {
        // Removes the view from whatever parent holds it now; nothing happens if it is not
        // attached.
        val parent: ViewParent? = viewRoot?.parent
        var parentView: ViewGroup? = null
        if (parent is ViewGroup) {
            parentView = parent
        }
        parentView?.removeView(viewRoot)
    }

    internal fun animateFadeIn(fraction: Float) {
        val root = viewRoot ?: return
        root.alpha = fraction
        // Example: height 200 and fraction 0.25 give alpha 0.25 and a downward offset of 150,
        // shrinking to 0 as fraction reaches 1. Before the first layout the height is 0, so there
        // is no slide.
        val t = (root.height * (1 - fraction));
        if (animateTranslationY != t) {
            animateTranslationY = t
            updateTranslation()
        }
    }

    /**
     * Only alpha changes here; the slide offset keeps the last value set by the fade-in.
     */
    internal fun animateFadeOut(reversedFraction: Float) {
        val root = viewRoot ?: return
        root.alpha = reversedFraction
    }

    internal fun updateTranslation() {
        val root = viewRoot ?: return
        root.translationX = fixedTranslationX
        root.translationY = fixedTranslationY + animateTranslationY
    }
}
