/*
 * Wraps one inflated hand-card view for a card game and places it inside a ConstraintLayout by
 * pinning all four edges to an anchor view, so the card takes that anchor's bounds. Binding a card
 * loads its image without waiting and sets its name. A type filter decides an availability state,
 * which sets a dimming foreground and the click handling, while an id filter hides the card. A
 * selection flag lifts the card by a fraction of its height, with or without animation. A
 * layout-change listener rescales text size, corner radius and lift whenever the view's size
 * changes, so preInitSize or attach should happen before the sizes matter.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewParent
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.Arrays

import kotlin.math.roundToInt

/**
 * 手牌的holder
 */
class SingerDuelHandCardHolder(hasElevation: Boolean,
                               inflater: LayoutInflater,
                               container: ConstraintLayout,
                               @JvmField val _listener: SingerDuelHandCardListener?) {
    /**
     * Held weakly; if the container has been collected, attach still records the anchor and the
     * attached flag but adds the view nowhere.
     */
    private val _containerRef: WeakReference<ConstraintLayout?>
    private val _root: View

    private val singerDuelCardHolder_cl_root: ConstraintLayout
    private val singerDuelCardHolder_v_shadow: View
    private val singerDuelCardHolder_v_highLightBg: View
    private val singerDuelCardHolder_v_cardBg: View
    private val singerDuelCardHolder_tv_cardName: TextView
    /**
     * -1 means not attached; attach sets the anchor id and detach resets it to -1.
     */
    private var _attachedAnchorId: Int

    /**
     * Card currently shown, or null when empty; bindCard compares cards by id, while the image
     * callback compares them by identity.
     */
    @JvmField
    var _bindingCard: SingerDuelCard? = null

    /**
     * Checked only when a click arrives; the click listener stays installed whatever this flag is.
     */
    @JvmField
    var _clickEnabled: Boolean = false
    private var _isSelected: Boolean = false

    /**
     * NONE when no card is bound, AVAILABLE when there is no type filter or the filter contains
     * the card's type, UNAVAILABLE otherwise; the state starts at NONE, so the first refresh with
     * no card changes no views.
     */
    private val STATE_NONE = 0
    @JvmField
    val STATE_AVAILABLE: Int = 1
    private val STATE_UNAVAILABLE = 2

    @JvmField
    var _availableState: Int
    /**
     * When true, the card bitmap is wrapped in a rounded drawable using the current radius instead
     * of a plain BitmapDrawable.
     */
    private var _needDrawInBackground: Boolean = false
    private var _highLightEnabled: Boolean = false
    /**
     * Null means every card type is selectable; an empty array makes every bound card UNAVAILABLE,
     * because contains is always false.
     */
    private var _selectableCardTypeFilters: IntArray? = null
    /**
     * Kept so bindCard can apply it again to whichever card is bound next.
     */
    private var _invisibleHandCardIdsFilter: IntArray? = null
    private var _isAttached: Boolean = false
    /**
     * Corner radius in px, scaled from 10dp at a 75dp-wide card.
     */
    private var _curCardRadius: Float = 0f
    /**
     * Lift distance, set to minus 16% of the view height; the applied translation is this range
     * times _selectedTranslationPercent.
     */
    private var _selectedTranslationYRange: Float = 0f
    /**
     * 0 means resting and 1 means fully raised; values in between occur only while the selection
     * animation runs.
     */
    private var _selectedTranslationPercent: Float = 0f
    private var _selectingAnimation: ValueAnimator? = null

    /**
     * Created lazily and shared by the AVAILABLE and UNAVAILABLE states; it forwards the click
     * only when a card is bound and clicks are enabled.
     */
    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                val card: SingerDuelCard? = _bindingCard
                if (card == null) return
                if (!_clickEnabled) return
                _listener?.onHandCardClicked(card)
                // Only available cards play the sound; unavailable ones still reach the listener,
                // but silently.
                if (_availableState == STATE_AVAILABLE) {
                    SingerDuelGameModule.soundPool()?.playEffect(1)
                }
            }
        }
    }

    init {
        _containerRef = WeakReference(container)
        // Inflated against the container so it gets ConstraintLayout layout params from the XML,
        // but it is not added; attach does that.
        _root = inflater.inflate(R.layout.holder_singer_duel_hand_card, container, false)

        singerDuelCardHolder_cl_root = _root.findViewById(R.id.singerDuelCardHolder_cl_root)
        singerDuelCardHolder_v_shadow = _root.findViewById(R.id.singerDuelCardHolder_v_shadow)
        singerDuelCardHolder_v_highLightBg = _root.findViewById(R.id.singerDuelCardHolder_v_highLightBg)
        singerDuelCardHolder_v_cardBg = _root.findViewById(R.id.singerDuelCardHolder_v_cardBg)
        singerDuelCardHolder_tv_cardName = _root.findViewById(R.id.singerDuelCardHolder_tv_cardName)

        _attachedAnchorId = -1
        _availableState = STATE_NONE

        // The shadow image is loaded only when elevation is requested; otherwise the shadow view
        // keeps whatever the layout gives it.
        if (hasElevation) {
            SingerDuelConfig.Resources.displayViewBackground(
                "music_killers_img_shadow.webp",
                singerDuelCardHolder_v_shadow, false
            )
        }

        // Lets the rounded outline set in the layout listener clip the card's children.
        singerDuelCardHolder_cl_root.setClipToOutline(true)

        _root.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (_root == v) {
                val width = right - left
                val oldWidth = oldRight - oldLeft
                if (width != oldWidth) {
                    // Width is in px, divided by 75dp in px; for example, a 150dp-wide card gives
                    // scale 2, so 24sp text and a 20dp radius.
                    val scale = (width.toFloat()) / DipPxConversion.dip2px(75f)
                    singerDuelCardHolder_tv_cardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f * scale)

                    val curCardRadius = scale * DipPxConversion.dip2px(10f)
                    if (_curCardRadius != curCardRadius) {
                        _curCardRadius = curCardRadius
                        ViewHelper.setViewOutline(singerDuelCardHolder_cl_root, curCardRadius.roundToInt(), 0)
                        // Applies the new radius to the card image: it wraps a plain bitmap
                        // background or updates an existing rounded one.
                        updateCardBackground()
                    }
                }

                val height = bottom - top
                val orgHeight = oldBottom - oldTop
                if (height != orgHeight) {
                    // Keeps the selection fraction but rescales the lift; for example, at percent
                    // 1 a height of 200px gives -32px and 250px gives -40px, so the view shifts by
                    // -8px.
                    val lastTranslationY = _selectedTranslationYRange * _selectedTranslationPercent
                    _selectedTranslationYRange = -height * 0.16f
                    val curTranslationY = _selectedTranslationYRange * _selectedTranslationPercent
                    if (lastTranslationY != curTranslationY) {
                        // Adds the difference rather than setting an absolute value, so a
                        // translation that other code set on top of the lift is kept.
                        _root.setTranslationY(_root.getTranslationY() + (curTranslationY - lastTranslationY))
                    }
                }
            }
        }
    }

    fun root(): View {
        return _root
    }

    fun attachedAnchorId(): Int {
        return _attachedAnchorId
    }

    /**
     * Returns the provider that ViewHelper.setViewOutline installed, so callers can match the
     * card's rounded shape.
     */
    fun getCardOutlineProvider(): ViewOutlineProvider? {
        return singerDuelCardHolder_cl_root.getOutlineProvider()
    }

    /**
     * Works only while the view has no parent: it pins the view to the top-start of a parent at a
     * fixed size, then measures and lays it out, which runs the layout listener so text size,
     * radius and lift exist before attach.
     */
    fun preInitSize(width: Int, height: Int) {
        if (_root.getParent() == null) {
            val layoutParams = _root.getLayoutParams()
            var constraintLayoutParams: ConstraintLayout.LayoutParams? = null
            if (layoutParams is ConstraintLayout.LayoutParams) {
                constraintLayoutParams = layoutParams
            } else {
                // The inflated params are not constraint params, so fresh ones are installed
                // before they are edited.
                constraintLayoutParams = ConstraintLayout.LayoutParams(0, 0)
                _root.setLayoutParams(constraintLayoutParams)
            }
            constraintLayoutParams.width = width
            constraintLayoutParams.height = height
            constraintLayoutParams.topToTop = ConstraintSet.PARENT_ID
            constraintLayoutParams.startToStart = ConstraintSet.PARENT_ID
            constraintLayoutParams.endToEnd = ConstraintSet.UNSET
            constraintLayoutParams.bottomToBottom = ConstraintSet.UNSET
            _root.setLayoutParams(constraintLayoutParams)
            _root.setTranslationX(0f)
            _root.setTranslationY(0f)
            _root.setScaleX(1f)
            _root.setScaleY(1f)
            _root.setAlpha(1f)

            val wSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            val hSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            _root.measure(wSpec, hSpec)
            _root.layout(0, 0, _root.measuredWidth, _root.measuredHeight)
        }
    }

    @JvmOverloads
    fun attach(anchorId: Int, index: Int = -1) {
        val container: ConstraintLayout? = _containerRef.get()
        val parent: ViewParent? = _root.getParent()
        // Already in this container, so only the params change and the view is not added again;
        // this branch also runs when both parent and container are null.
        if (parent == container) {
            if (container != null) {
                val layoutParams = _root.getLayoutParams()
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.width = 0
                    layoutParams.height = 0
                    val constraintLayoutParams: ConstraintLayout.LayoutParams = layoutParams
                    constraintLayoutParams.topToTop = anchorId
                    constraintLayoutParams.bottomToBottom = anchorId
                    constraintLayoutParams.startToStart = anchorId
                    constraintLayoutParams.endToEnd = anchorId
                    _root.setTranslationX(0f)
                    _root.setTranslationY(_selectedTranslationYRange * _selectedTranslationPercent)
                    _root.setScaleX(1f)
                    _root.setScaleY(1f)
                    _root.setAlpha(1f)
                    _root.setLayoutParams(layoutParams)
                }
            }
        } else {
            (_root.getParent() as? ViewGroup?)?.removeView(_root)
            if (container != null) {
                val layoutParams = _root.getLayoutParams()
                var constraintLayoutParams: ConstraintLayout.LayoutParams? = null
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    constraintLayoutParams = layoutParams
                } else {
                    constraintLayoutParams = ConstraintLayout.LayoutParams(0, 0)
                    _root.setLayoutParams(constraintLayoutParams)
                }
                constraintLayoutParams.width = 0
                constraintLayoutParams.height = 0
                constraintLayoutParams.topToTop = anchorId
                constraintLayoutParams.bottomToBottom = anchorId
                constraintLayoutParams.startToStart = anchorId
                constraintLayoutParams.endToEnd = anchorId
                _root.setTranslationX(0f)
                _root.setTranslationY(_selectedTranslationYRange * _selectedTranslationPercent)
                _root.setScaleX(1f)
                _root.setScaleY(1f)
                _root.setAlpha(1f)
                container.addView(_root, index)
            }
        }

        _attachedAnchorId = anchorId
        _isAttached = true
    }

    /**
     * Clears the flags and removes the view, then resets its params to a zero-size top-start pin;
     * the selection state and fraction are kept, so a later attach restores the lift.
     */
    fun detach() {
        _isAttached = false
        _attachedAnchorId = -1
        (_root.getParent() as? ViewGroup?)?.removeView(_root)
        val layoutParams = _root.getLayoutParams()
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.width = 0
            layoutParams.height = 0
            val constraintLayoutParams: ConstraintLayout.LayoutParams = layoutParams
            constraintLayoutParams.topToTop = ConstraintSet.PARENT_ID
            constraintLayoutParams.startToStart = ConstraintSet.PARENT_ID
            constraintLayoutParams.endToEnd = ConstraintSet.UNSET
            constraintLayoutParams.bottomToBottom = ConstraintSet.UNSET
            _root.setTranslationX(0f)
            _root.setTranslationY(0f)
            _root.setScaleX(1f)
            _root.setScaleY(1f)
            _root.setAlpha(1f)
            _root.setLayoutParams(layoutParams)
        }
    }

    /**
     * Arrays.equals compares contents and treats null equal to null, so passing an equal new array
     * does not trigger a refresh.
     */
    fun setSelectableTypeFilters(selectableCardTypeFilters: IntArray?) {
        if (!Arrays.equals(_selectableCardTypeFilters, selectableCardTypeFilters)) {
            _selectableCardTypeFilters = selectableCardTypeFilters
            refreshAvailableState()
        }
    }

    /**
     * Stores the filter even when no card is bound; INVISIBLE keeps the view's layout space, so
     * the hand layout does not shift.
     */
    fun setInvisibleFilters(invisibleHandCardIds: IntArray?) {
        _invisibleHandCardIdsFilter = invisibleHandCardIds

        val card: SingerDuelCard? = _bindingCard
        if (card != null
            && invisibleHandCardIds != null && invisibleHandCardIds.size != 0
            && invisibleHandCardIds.contains(card.id())
        ) {
            _root.visibility = View.INVISIBLE
        } else {
            _root.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the type filter, the hidden-id filter and the highlight together.
     */
    fun clearAllFilters() {
        setSelectableTypeFilters(null)
        setInvisibleFilters(null)
        setHighLightEnabled(false)
    }

    /**
     * When the flag changes, any running animation is stopped first. The change is animated over
     * 350ms only while attached; otherwise the lift jumps at once to 0 or the full range.
     */
    fun updateSelected(selected: Boolean, doAnimation: Boolean) {
        if (_isSelected != selected) {
            _isSelected = selected

            stopSelectingAnimation()
            if (doAnimation && _isAttached) {
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.setInterpolator(SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator())
                animator.setDuration(350)
                animator.addUpdateListener { a: ValueAnimator ->
                    val percent: Float = if (selected) a.getAnimatedFraction() else 1 - a.getAnimatedFraction()
                    _selectedTranslationPercent = percent
                    _root.setTranslationY(_selectedTranslationYRange * percent)
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The identity check stops an animator that has been replaced from
                        // clearing the reference to the newer one.
                        if (animation == _selectingAnimation) {
                            _selectingAnimation = null
                        }
                    }
                })
                _selectingAnimation = animator
                animator.start()
            } else {
                val percent: Float = (if (selected) 1 else 0).toFloat()
                _selectedTranslationPercent = percent
                _root.setTranslationY(_selectedTranslationYRange * percent)
            }
        } else {
            // Same state with no animation requested: finishing any running animation snaps the
            // lift to its end position.
            if (!(doAnimation && _isAttached)) {
                stopSelectingAnimation()
            }
        }
    }

    /**
     * removeAllListeners drops only the end listener, not the update listener, so end() still
     * applies the final fraction and leaves the card fully raised or lowered.
     */
    private fun stopSelectingAnimation() {
        val selectingAnimation = _selectingAnimation
        if (selectingAnimation != null) {
            selectingAnimation.removeAllListeners()
            selectingAnimation.end()
        }
        _selectingAnimation = null
    }

    /**
     * Acts only when the id changes; null to null, or a new object with the same id, does nothing.
     * The selection is cleared without animation, the image loads without waiting, and then the
     * availability and the hidden-id filter are worked out again for the new card.
     */
    fun bindCard(card: SingerDuelCard?) {
        val lastCard: SingerDuelCard? = _bindingCard
        if (lastCard?.id() != card?.id()) {
            updateSelected(false,  /*doAnimation = */false)

            _bindingCard = card

            if (card != null) {
                SingerDuelConfig.Resources.displayImage(card.cardImageResourceName(), false,
                    object : SingerDuelConfig.Resources.OnImageListener {
                        override fun onImageLoadSuccess(bitmap: Bitmap?) {
                            // Identity check drops a load that finishes after another card has
                            // been bound, and recycled bitmaps are skipped.
                            if (_bindingCard === card) {
                                if (bitmap != null && !bitmap.isRecycled) {
                                    if (_needDrawInBackground) {
                                        singerDuelCardHolder_v_cardBg.setBackground(
                                            CustomRoundedRectDrawable(bitmap, _curCardRadius,
                                                Matrix.ScaleToFit.FILL
                                            )
                                        )
                                    } else {
                                        singerDuelCardHolder_v_cardBg.setBackground(
                                            BitmapDrawable(
                                                singerDuelCardHolder_v_cardBg.getResources(),
                                                bitmap
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    })
                singerDuelCardHolder_tv_cardName.setText(card.nameRes())
            } else {
                // An empty slot shows no image and no name.
                singerDuelCardHolder_v_cardBg.setBackground(null)
                singerDuelCardHolder_tv_cardName.setText("")
            }

            refreshAvailableState()
            setInvisibleFilters(_invisibleHandCardIdsFilter)
        }
    }

    fun isBindingCard(id: Int): Boolean {
        val card: SingerDuelCard? = _bindingCard
        return card != null && card.id() == id
    }

    /**
     * Affects only whether clicks are forwarded, not whether the view is clickable.
     */
    fun setClickEnabled(enabled: Boolean) {
        _clickEnabled = enabled
    }

    /**
     * Turning this on converts the current background at once; turning it off leaves an existing
     * rounded drawable in place until the next image load.
     */
    fun setNeedDrawInBackground(needDrawInBackground: Boolean) {
        if (_needDrawInBackground != needDrawInBackground) {
            _needDrawInBackground = needDrawInBackground
            if (needDrawInBackground) {
                updateCardBackground()
            }
        }
    }

    /**
     * The highlight image is loaded each time it is enabled and its background is dropped when
     * disabled, so it holds no bitmap while hidden.
     */
    fun setHighLightEnabled(enabled: Boolean) {
        if (_highLightEnabled != enabled) {
            _highLightEnabled = enabled

            if (enabled) {
                SingerDuelConfig.Resources.displayViewBackground(
                    "music_killers_img_card_light.webp",
                    singerDuelCardHolder_v_highLightBg, false
                )
                singerDuelCardHolder_v_highLightBg.visibility = View.VISIBLE
            } else {
                singerDuelCardHolder_v_highLightBg.setBackground(null)
                singerDuelCardHolder_v_highLightBg.visibility = View.GONE
            }
        }
    }

    /**
     * Works out the state from the bound card and the type filter, and touches views only when the
     * state changes; for example, a card of type 3 with filter [1, 2] becomes UNAVAILABLE.
     */
    private fun refreshAvailableState() {
        var state = STATE_NONE
        val selectableCardTypeFilters = _selectableCardTypeFilters
        val bindingCard = _bindingCard
        if (bindingCard == null) {
            state = STATE_NONE
        } else if (selectableCardTypeFilters != null
            && !selectableCardTypeFilters.contains(bindingCard.type())
        ) {
            state = STATE_UNAVAILABLE
        } else {
            state = STATE_AVAILABLE
        }

        if (state != _availableState) {
            _availableState = state
            if (state == STATE_NONE) {
                // With no card bound, the overlay and all click handling are removed.
                singerDuelCardHolder_cl_root.setForeground(null)
                singerDuelCardHolder_cl_root.setOnClickListener(null)
                singerDuelCardHolder_cl_root.setClickable(false)
            } else if (state == STATE_AVAILABLE) {
                singerDuelCardHolder_cl_root.setForeground(null)
                // setOnClickListener also makes the view clickable; with no listener the view is
                // made unclickable instead.
                if (_listener != null) {
                    singerDuelCardHolder_cl_root.setOnClickListener(_clickListener)
                } else {
                    singerDuelCardHolder_cl_root.setOnClickListener(null)
                    singerDuelCardHolder_cl_root.setClickable(false)
                }
            } else if (state == STATE_UNAVAILABLE) {
                // Unavailable cards get a dimming foreground but stay clickable, so the listener
                // can still react to them.
                singerDuelCardHolder_cl_root.setForeground(
                    ContextCompat.getDrawable(
                        singerDuelCardHolder_cl_root.getContext(),
                        R.drawable.shape_solid_black30_stroke_none_radius_none
                    )
                )
                if (_listener != null) {
                    singerDuelCardHolder_cl_root.setOnClickListener(_clickListener)
                } else {
                    singerDuelCardHolder_cl_root.setOnClickListener(null)
                    singerDuelCardHolder_cl_root.setClickable(false)
                }
            }
        }
    }

    /**
     * Does nothing when drawing in the background is off or there is no background yet; otherwise
     * it replaces a plain bitmap with a rounded drawable or updates the radius of an existing one.
     */
    private fun updateCardBackground() {
        if (_needDrawInBackground) {
            val drawable = singerDuelCardHolder_v_cardBg.getBackground()
            if (drawable != null) {
                val customDrawable = drawable as? CustomRoundedRectDrawable
                if (customDrawable == null) {
                    if (drawable is BitmapDrawable) {
                        singerDuelCardHolder_v_cardBg.setBackground(
                            CustomRoundedRectDrawable(
                                drawable.bitmap, _curCardRadius,
                                Matrix.ScaleToFit.FILL
                            )
                        )
                    }
                } else {
                    customDrawable.setRadius(_curCardRadius)
                }
            }
        }
    }

    /**
     * Receives the bound card when it is clicked while clicks are enabled, whether the card is
     * available or unavailable.
     */
    interface SingerDuelHandCardListener {
        fun onHandCardClicked(card: SingerDuelCard)
    }
}
