/*
 * Drives one hand-card view: it inflates the card layout, binds a SharkBiteCard's face, back or
 * danger art into it, and moves the view into and out of the container it was built for. A
 * selected card is raised by _selectedTranslationYRange times _selectedTranslationPercent, and
 * attach, layout changes and the selection animation all rebuild translationY from that same
 * product. Type filters and the bound card together decide an availability state, which sets the
 * mask alpha and the click listener. Clicks reach the listener only after setClickEnabled(true).
 * Each bind method deselects before swapping the card and refreshes availability afterwards.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.view.SharkBiteHandCardsContainer
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.Arrays

/**
 * The layout is inflated with attachToRoot false, so the view starts without a parent; attach or
 * attachToConstraintContainer adds it to the container passed here later.
 */
class SharkBiteHandCardHolder(inflater: LayoutInflater, container: ViewGroup, listener: SharkBiteHandCardListener?) : SharkBiteHandCardsContainer.SharkBiteHandCardViewHolder(inflater.inflate(R.layout.holder_shark_bite_hand_card, container, false)) {

    /**
     * Held weakly, so the attach methods skip adding the view once the container is gone.
     */
    private val _containerRef: WeakReference<ViewGroup>

    private val _root: View
    private val sharkBiteCardHolder_gl_start: Guideline
    private val sharkBiteCardHolder_gl_top: Guideline
    private val sharkBiteCardHolder_cl_root: ConstraintLayout
    private val sharkBiteCardHolder_v_mask: View
    private val sharkBiteCardHolder_v_cardBg: View

    private val sharkBiteCardHolder_tv_cardName: TextView

    private val _listener: SharkBiteHandCardListener?

    private var _selectableCardTypeFilters: Array<String>? = null
    /**
     * Holds only the newest selection animator; its end listener clears this field only while it
     * still points to that animator.
     */
    private var _selectingAnimation: ValueAnimator? = null

    private var _isSelected: Boolean = false
    private var _bindingCard: SharkBiteCard? = null



    private var STATE_NONE = 0
    private val STATE_AVAILABLE = 1
    private val STATE_UNAVAILABLE = 2
    /**
     * The last applied state. refreshAvailableState touches the mask and listener only when the
     * newly computed state differs from it.
     */
    private var _availableState = STATE_NONE
    /**
     * False by default, so clicks are ignored until setClickEnabled(true) is called.
     */
    private var _clickEnabled: Boolean = false

    /**
     * Negative, so a selected card moves up. It stays 0 until the first height change reaches the
     * layout listener, so until then selection has no visible offset.
     */
    private var _selectedTranslationYRange = 0f
    /**
     * Runs from 0 (resting) to 1 (fully raised); multiplied by the range, it gives the current
     * translationY.
     */
    private var _selectedTranslationPercent = 0f

    /**
     * Built once and reused across rebinds. It reads _bindingCard when the click happens, so it
     * reports whatever card is bound at that moment and ignores clicks when no card is bound.
     */
    private val clickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                val card = _bindingCard ?: return
                if (_clickEnabled) {
                    _listener?.onHandCardClicked(this@SharkBiteHandCardHolder, card)
                }
            }
        }
    }

    init {
        this._containerRef = WeakReference(container)
        this._root = itemView
        this.sharkBiteCardHolder_gl_start = _root.findViewById(R.id.sharkBiteCardHolder_gl_start)
        this.sharkBiteCardHolder_gl_top = _root.findViewById(R.id.sharkBiteCardHolder_gl_top)
        this.sharkBiteCardHolder_cl_root = _root.findViewById(R.id.sharkBiteCardHolder_cl_root)
        this.sharkBiteCardHolder_v_mask = _root.findViewById(R.id.sharkBiteCardHolder_v_mask)
        this.sharkBiteCardHolder_v_cardBg = _root.findViewById(R.id.sharkBiteCardHolder_v_cardBg)
        this.sharkBiteCardHolder_tv_cardName = _root.findViewById(R.id.sharkBiteCardHolder_tv_cardName)
        this._listener = listener
        this._availableState = STATE_NONE

        // The mask art is loaded once; after this, availability only changes the mask's alpha.
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_masking_layer_01.webp", this.sharkBiteCardHolder_v_mask, false)

        // Reacts only to this view's own bounds: a width change rescales the name text, and a
        // height change rescales the raise range.
        this._root.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (_root == v) {
                val newWdith = right - left
                val oldWidth = oldRight - oldLeft
                if (newWdith != oldWidth) {
                    // The text scales linearly, giving 12sp at the width
                    // DipPxConversion.dip2px(85.0f) returns. For example, if that returns 170 and
                    // the new width is 255, the size is 255 / 170 * 12 = 18sp.
                    val newSp = newWdith.toFloat() / DipPxConversion.dip2px(85.0f) * 12.0f
                    sharkBiteCardHolder_tv_cardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSp)
                }

                val newHeight = bottom - top
                val oldHeight = oldBottom - oldTop
                if(oldHeight != newHeight) {
                    // Keeps the raised offset proportional when the height changes: the
                    // translation for the old range is replaced by the offset for the new range,
                    // so a selected card stays exactly 17.9% of its new height above its base.
                    // Example: height 100 to 200 while fully selected moves from -17.9 to -35.8,
                    // setting the translation to -35.8.
                    val oldSelectedTranslationY = _selectedTranslationYRange * _selectedTranslationPercent
                    // A selected card is raised by 17.9% of its height
                    _selectedTranslationYRange = -0.179f * newHeight
                    val newSelectedTranslationY = _selectedTranslationYRange * _selectedTranslationPercent
                    if (oldSelectedTranslationY != newSelectedTranslationY) {
                        setItemViewTranslationY(newSelectedTranslationY)
                    }
                }
            }
        }
    }

    fun root(): View {
        return _root
    }

    /**
     * Acts only on a view without a parent. It gives the view exact card dimensions and runs
     * measure and layout by hand, so its size is known before it joins a container. It also resets
     * translationY, scale and alpha. A size change in layout() also fires the layout listener,
     * which sets the raise range. Example: parentHeight 224 gives 170 x 224.
     */
    fun preInitSize(parentHeight: Int) {
        if (_root.parent == null) {
            // When the view has no params yet, new 0x0 params are set on it and then filled in
            // below.
            val layoutParams: ViewGroup.LayoutParams = _root.layoutParams ?: run { ViewGroup.LayoutParams(0, 0).apply { _root.layoutParams = this } }
            layoutParams.width = getCardWidth(parentHeight)
            layoutParams.height = parentHeight
            _root.layoutParams = layoutParams
            setItemViewTranslationY(0f)
            _root.scaleX = 1f
            _root.scaleY = 1f
            _root.alpha = 1f
            _root.measure(View.MeasureSpec.makeMeasureSpec(getCardWidth(parentHeight), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY))
            _root.layout(0,0, _root.measuredWidth, _root.measuredHeight)
        }
    }

    /**
     * An index of -1 appends at the end, as ViewGroup.addView does. translationY is rebuilt from
     * the stored percent rather than zeroed, so a selected card stays raised after it moves to the
     * container.
     */
    fun attach(parentHeight: Int, index: Int = -1) {
        val container = _containerRef.get()
        if (_root.parent !== container) {
            (_root.parent as? ViewGroup)?.removeView(_root)
            if (container != null) {
                val layoutParams: ViewGroup.LayoutParams = _root.layoutParams ?: run { ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply { _root.layoutParams = this } }
                layoutParams.height = parentHeight
                layoutParams.width = getCardWidth(parentHeight)
                setItemViewTranslationY(_selectedTranslationYRange * _selectedTranslationPercent)
                _root.scaleX = 1f
                _root.scaleY = 1f
                _root.alpha = 1f
                container.addView(_root, index)
            }
        } else {
            if (container != null) {
                // The view is already in the container, so only the transforms are reset and the
                // same params are set again, which requests a new layout. The width and height are
                // left as they are.
                val layoutParams = _root.layoutParams ?: return
                setItemViewTranslationY(_selectedTranslationYRange * _selectedTranslationPercent)
                _root.scaleX = 1f
                _root.scaleY = 1f
                _root.alpha = 1f
                _root.layoutParams = layoutParams
            }
        }
    }

    /**
     * Pins all four edges to anchorId with 0x0 params, which ConstraintLayout treats as
     * match-constraint, so the card fills the anchor's bounds. Returns without effect when the
     * container is gone or is not a ConstraintLayout.
     */
    fun attachToConstraintContainer(anchorId: Int) {
        val container = (_containerRef.get() as? ConstraintLayout) ?: return
        if (_root.parent !== container) {
            (_root.parent as? ViewGroup)?.removeView(_root)
            val layoutParams: ConstraintLayout.LayoutParams = (_root.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                width = 0
                height = 0
                // reset() clears the constraints left in reused params, so only the new anchor
                // applies.
                reset()
            } ?: ConstraintLayout.LayoutParams(0, 0)
            with(layoutParams) {
                startToStart = anchorId
                endToEnd = anchorId
                topToTop = anchorId
                bottomToBottom = anchorId
            }
            _root.layoutParams = layoutParams
            container.addView(_root)

            // The saved raise is reapplied after the view joins the container, so a selected card
            // stays raised.
            setItemViewTranslationY(_selectedTranslationYRange * _selectedTranslationPercent)
            _root.scaleX = 1f
            _root.scaleY = 1f
            _root.alpha = 1f
        } else {
            val layoutParams: ConstraintLayout.LayoutParams = (_root.layoutParams as? ConstraintLayout.LayoutParams) ?: ConstraintLayout.LayoutParams(0, 0)
            layoutParams.reset()
            with(layoutParams) {
                startToStart = anchorId
                endToEnd = anchorId
                topToTop = anchorId
                bottomToBottom = anchorId
            }
            _root.layoutParams = layoutParams

            setItemViewTranslationY(_selectedTranslationYRange * _selectedTranslationPercent)
            _root.scaleX = 1f
            _root.scaleY = 1f
            _root.alpha = 1f
        }
    }

    /**
     * Hiding uses INVISIBLE, so the card keeps its slot in the layout.
     */
    fun setShowVisible(show: Boolean) {
        if (show) {
            if (_root.visibility != View.VISIBLE) {
                _root.visibility = View.VISIBLE
            }
        } else {
            _root.visibility = View.INVISIBLE
        }
    }

    /**
     * Clears both translations while _selectedTranslationPercent is kept, so a later attach raises
     * a selected card again.
     */
    fun detach() {
        (_root.parent as? ViewGroup)?.removeView(_root)
        setItemViewTranslationX(0f)
        setItemViewTranslationY(0f)
        _root.scaleX = 1f
        _root.scaleY = 1f
        _root.alpha = 1f
    }

    fun setSelectableTypeFilters(selectableCardTypeFilters: Array<String>?) {
        // Arrays.equals compares element by element and treats two nulls as equal, so passing the
        // same filter contents again skips the refresh.
        if (!Arrays.equals(this._selectableCardTypeFilters, selectableCardTypeFilters)) {
            this._selectableCardTypeFilters = selectableCardTypeFilters
            refreshAvailableState()
        }
    }

    fun clearAllFilters() {
        setSelectableTypeFilters(null)
    }

    /**
     * A real change stops any running animation, then either animates the percent over 350 ms or
     * jumps straight to it. A new animation always covers the whole range: deselecting starts from
     * percent 1 and selecting starts from 0.
     */
    fun updateSelected(selected: Boolean, doAnimation: Boolean) {
        if (this._isSelected != selected) {
            this._isSelected = selected
            stopSelectingAnimation()

            // Animates only views attached to a window; a detached view jumps straight to the
            // final offset.
            if(doAnimation && _root.isAttachedToWindow) {
                ValueAnimator.ofFloat(0f, 1f).apply {
                    interpolator = SharkBiteConfig.Animation.generateAccelerateDecelerateInterpolator()
                    duration = 350
                    addUpdateListener {
                        val percent = if(selected) it.animatedFraction else 1.0f - it.animatedFraction
                        _selectedTranslationPercent = percent
                        setItemViewTranslationY(_selectedTranslationYRange * percent)
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The identity check keeps an older animator that ends from clearing a
                            // newer one.
                            if (animation === _selectingAnimation) {
                                _selectingAnimation = null
                            }
                        }
                    })
                }.apply {
                    _selectingAnimation = this
                    start()
                }
            } else {
                _selectedTranslationPercent = if(selected) 1f else 0f
                setItemViewTranslationY(_selectedTranslationYRange * _selectedTranslationPercent)
            }

        } else if (!doAnimation || !_root.isAttachedToWindow) {
            stopSelectingAnimation()
        }
    }

    /**
     * Compares card ids, so binding a card with the same id, or null over null, changes nothing,
     * not even the art. A new card is first deselected without animation.
     */
    fun bindCard(card: SharkBiteCard?) {
        if (_bindingCard?.id() != card?.id()) {
            updateSelected(false, false)
            this._bindingCard = card
            if (card != null) {
                this.sharkBiteCardHolder_v_cardBg.setBackgroundResource(card.cardDrawableRes())
                this.sharkBiteCardHolder_tv_cardName.setText(card.nameRes())
                this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,card.nameColor()))
            } else {
                this.sharkBiteCardHolder_v_cardBg.background = null
                this.sharkBiteCardHolder_tv_cardName.setText("")
                this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,R.color.white))
            }
            refreshAvailableState()
        }
    }
    /**
     * Binds like bindCard, but also sets a fixed pixel text size and moves both guidelines to
     * 0.1071. The null branch leaves these settings as they were.
     */
    fun bindCardHome(card: SharkBiteCard?) {
        if (_bindingCard?.id() != card?.id()) {
            updateSelected(false, false)
            this._bindingCard = card
            if (card != null) {
                this.sharkBiteCardHolder_v_cardBg.setBackgroundResource(card.cardDrawableRes())
                this.sharkBiteCardHolder_tv_cardName.setText(card.nameRes())
                this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,card.nameColor()))
                // This size holds only until the next width change, because the layout listener
                // then sets an sp size from the width.
                this.sharkBiteCardHolder_tv_cardName.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.sharkBiteCardHolder_tv_cardName.resources.getDimensionPixelSize(R.dimen.design_font_med).toFloat())
                this.sharkBiteCardHolder_gl_start.setGuidelinePercent(0.1071f)
                this.sharkBiteCardHolder_gl_top.setGuidelinePercent(0.1071f)

            } else {
                this.sharkBiteCardHolder_v_cardBg.background = null
                this.sharkBiteCardHolder_tv_cardName.setText("")
                this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,R.color.white))
            }
            refreshAvailableState()
        }
    }

    /**
     * Shows the card back and hides the name by making it empty and transparent. The card is still
     * stored, so bindCardSelectBackgroundToForeground can reveal it later.
     */
    fun bindCardBackground(card: SharkBiteCard?) {
        if (_bindingCard?.id() != card?.id()) {
            updateSelected(false, false)
            this._bindingCard = card
            if (card != null) {
                SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_back.webp",
                        this.sharkBiteCardHolder_v_cardBg, false)
                this.sharkBiteCardHolder_tv_cardName.setText("")
                this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,R.color.transparent))
            } else {
                this.sharkBiteCardHolder_v_cardBg.background = null
                this.sharkBiteCardHolder_tv_cardName.setText("")
                this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,R.color.white))
            }
            refreshAvailableState()
        }
    }
    /**
     * Only swaps the back image; the bound card, selection and availability stay unchanged.
     */
    fun bindCardBackgroundSelectStatus(isSelect:Boolean){
        val background = if (isSelect)"shark_bite_card_back.webp" else "shark_bite_card_back_gray.webp"
        SharkBiteConfig.Resources.displayViewBackground(background,
            this.sharkBiteCardHolder_v_cardBg, false)
    }
    /**
     * Reveals the bound card's face and marks it selected without animation. It has no id check,
     * so every call rebinds the art.
     */
    fun bindCardSelectBackgroundToForeground(){
        updateSelected(true, false)
        val card = _bindingCard
        if (card != null) {
            this.sharkBiteCardHolder_v_cardBg.setBackgroundResource(card.cardDrawableRes())
            this.sharkBiteCardHolder_tv_cardName.setText(card.nameRes())
            this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,card.nameColor()))
        } else {
            this.sharkBiteCardHolder_v_cardBg.background = null
            this.sharkBiteCardHolder_tv_cardName.setText("")
            this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,R.color.white))
        }
        refreshAvailableState()
    }
    /**
     * Shows the danger art behind the card's own name and colour.
     */
    fun bindShark(card: SharkBiteCard?) {
        if (_bindingCard?.id() != card?.id()) {
            updateSelected(false, false)
            this._bindingCard = card
            if (card != null) {
                SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_danger.webp",
                        this.sharkBiteCardHolder_v_cardBg, false)
                this.sharkBiteCardHolder_tv_cardName.setText(card.nameRes())
                this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,card.nameColor()))
            } else {
                this.sharkBiteCardHolder_v_cardBg.background = null
                this.sharkBiteCardHolder_tv_cardName.setText("")
                this.sharkBiteCardHolder_tv_cardName.setTextColor(ContextCompat.getColor(sharkBiteCardHolder_tv_cardName.context ,R.color.white))
            }
            refreshAvailableState()
        }
    }

    fun getBindCard() = this._bindingCard

    /**
     * False when no card is bound.
     */
    fun isBindingCard(id: Int) = _bindingCard?.id() == id

    fun setClickEnabled(enabled: Boolean) {
        this._clickEnabled = enabled
    }

    /**
     * Listeners are removed first, so end() does not run the end listener. end() still moves the
     * percent to the old animation's final value through the update listener.
     */
    private fun stopSelectingAnimation() {
        _selectingAnimation?.apply {
            removeAllListeners()
            end()
        }
        _selectingAnimation = null
    }

    /**
     * No card gives STATE_NONE. With filters set, a card whose type is not in the list is
     * unavailable. Otherwise the card is available.
     */
    private fun refreshAvailableState() {
        val availableFilters = _selectableCardTypeFilters
        val bindingCard = _bindingCard
        val availableState = when {
            bindingCard == null -> STATE_NONE
            availableFilters != null && !availableFilters.contains(bindingCard.type()) -> STATE_UNAVAILABLE
            else -> STATE_AVAILABLE
        }
        if (availableState != this._availableState) {
            this._availableState = availableState
            if (availableState == STATE_NONE) {
                this.sharkBiteCardHolder_v_mask.alpha = 0f
                this.sharkBiteCardHolder_cl_root.setOnClickListener(null)
                // Clickable is set false explicitly, because setOnClickListener makes the view
                // clickable even when passed null.
                this.sharkBiteCardHolder_cl_root.isClickable = false
            } else if (availableState == STATE_AVAILABLE) {
                this.sharkBiteCardHolder_v_mask.alpha = 0f
                if (_listener != null) {
                    this.sharkBiteCardHolder_cl_root.setOnClickListener(clickListener)
                } else {
                    this.sharkBiteCardHolder_cl_root.setOnClickListener(null)
                    this.sharkBiteCardHolder_cl_root.isClickable = false
                }
            } else if (availableState == STATE_UNAVAILABLE) {
                // Masked cards keep the click listener, so an unavailable card still reports
                // clicks when clicks are enabled.
                this.sharkBiteCardHolder_v_mask.alpha = 1f
                if (_listener != null) {
                    this.sharkBiteCardHolder_cl_root.setOnClickListener(clickListener)
                } else {
                    this.sharkBiteCardHolder_cl_root.setOnClickListener(null)
                    this.sharkBiteCardHolder_cl_root.isClickable = false
                }
            }
        }
    }

    /**
     * Called only from clickListener, with this holder and the card bound at click time.
     */
    interface SharkBiteHandCardListener {
        fun onHandCardClicked(handCardHolder: SharkBiteHandCardHolder, card: SharkBiteCard)
    }

    companion object {
        /**
         * Width is derived from height alone; for example, 224 * 0.7589286 = 170.0000064, which
         * truncates to 170.
         */
        fun getCardWidth(parentHeight: Int) = (parentHeight * 0.7589286f).toInt()
    }
}
