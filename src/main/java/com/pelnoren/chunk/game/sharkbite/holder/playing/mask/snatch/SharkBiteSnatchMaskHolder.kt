/*
 * Runs the full-screen overlay for one card-snatch step of the shark bite game, driven by
 * presenter callbacks in a set order. onReceivedShowSnatchCards builds one hand-card holder per
 * snatchable card and stores them in _handCardHolders. After that, a local tap goes through
 * setHandCardSelectStatus to the presenter, a remote selection arrives through
 * onReceivedSnatchCardSyncSelect, and the confirm button sends the chosen card id.
 * onReceivedSnatchCardSuccess finds the snatched card's holder and animates it to its destination,
 * and the end of that animation detaches the overlay. The selected holder, the holder array and
 * the dot animator are shared across these callbacks.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Resources.BuildDrawableListener
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder.SharkBiteHandCardListener
import com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch.SharkBiteSnatchMaskContract.IModel
import com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch.SharkBiteSnatchMaskContract.IPresenter
import com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch.SharkBiteSnatchMaskContract.IView
import com.pelnoren.chunk.game.sharkbite.view.SharkBiteHandCardsContainer
import com.pelnoren.party.R

class SharkBiteSnatchMaskHolder(dependencyActivity: FragmentActivity, container: ViewGroup?, private val listener: IView.Callback?, intent: Intent?, private val console: SharkBiteGameConsole) : BaseMVPFrameHolder<IView, IPresenter, IModel>(dependencyActivity, container, intent), IView {

    private var sharkBiteSnatchMaskHolder_fsav_fishRod: FixedSizeAnimationView? = null
    private var sharkBiteSnatchMaskHolder_tv_nickname: TextView? = null
    private var sharkBiteSnatchMaskHolder_tv_tip: TextView? = null
    private var sharkBiteSnatchMaskHolder_tv_sysPressTeethHintDot: TextView? = null
    private var sharkBiteSnatchMaskHolder_fsav_snatchCardBack: FixedSizeAnimationView? = null
    private var sharkBiteSnatchMaskHolder_cl_snatchCard: ConstraintLayout? = null
    private var sharkBiteSnatchMaskHolder_sbhcc_handCardsContainer: SharkBiteHandCardsContainer? = null
    private var sharkBiteSnatchMaskHolder_tv_button: TextView? = null

    /**
     * Replaced each time onReceivedShowSnatchCards builds cards. The success animation and the
     * remote selection both search this array by card id.
     */
    private var _handCardHolders: Array<SharkBiteHandCardHolder>? = null
    /**
     * Holds the one highlighted holder, or null when nothing is selected. Both local taps and
     * remote sync updates write to it, and the confirm button reads its bound card.
     */
    private var _selectingHandCardHolder: SharkBiteHandCardHolder? = null

    /**
     * Stays null until the masking drawable finishes building asynchronously.
     * setHandCardSelectStatus puts it back as the button foreground when a card is deselected.
     */
    private var buttonGrayForeground: Drawable? = null

    /**
     * Sends every holder click to setHandCardSelectStatus, which toggles that card's selection.
     */
    private val _handCardClick: SharkBiteHandCardListener = object : SharkBiteHandCardListener {
        override fun onHandCardClicked(handCardHolder: SharkBiteHandCardHolder, card: SharkBiteCard) {
            setHandCardSelectStatus(handCardHolder)
        }
    }

    private var _prepareCountdown = 0

    /**
     * Reacts only to the confirm button. With no card selected it shows a "select one card" toast
     * instead of calling the presenter.
     */
    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v === sharkBiteSnatchMaskHolder_tv_button) {
                    val card = _selectingHandCardHolder?.getBindCard()
                    if (card != null) {
                        mPresenter.onSnatchCardClick(card.id())
                    } else onReceivedToastNotify(R.string.shark_bite_hand_card_select_one_card)
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.shark_bite_snatch_card_holder, container, false).apply {
            isClickable = true//消耗触摸事件，防止底层触摸
        }
        // Binds every view field before the view is returned, so the presenter callbacks that
        // follow can use them.
        loadView(view)
        return view
    }

    /**
     * Both effect views are cleared so their animations stop with the view. mDotAnimator is
     * cancelled here too.
     */
    override fun onDestroyView() {
        sharkBiteSnatchMaskHolder_fsav_fishRod?.run {
            clear()
        }
        sharkBiteSnatchMaskHolder_fsav_snatchCardBack?.run {
            clear()
        }
        mDotAnimator?.cancel()
        mDotAnimator = null
        return
    }

    private fun loadView(rootView: View) {

        // Starts the fish-rod Lottie effect as soon as the view exists.
        // onReceivedSnatchCardSuccess clears it once a card is caught.
        sharkBiteSnatchMaskHolder_fsav_fishRod = rootView.findViewById<FixedSizeAnimationView>(R.id.sharkBiteSnatchMaskHolder_fsav_fishRod)?.apply {
            SharkBiteConfig.Resources.displayLottieResourceWithConfig("shark_bite_draw_big", this)
        }
        sharkBiteSnatchMaskHolder_tv_nickname = rootView.findViewById(R.id.sharkBiteSnatchMaskHolder_tv_nickname)
        sharkBiteSnatchMaskHolder_tv_tip = rootView.findViewById(R.id.sharkBiteSnatchMaskHolder_tv_tip)
        sharkBiteSnatchMaskHolder_tv_sysPressTeethHintDot = rootView.findViewById(R.id.sharkBiteSnatchMaskHolder_tv_sysPressTeethHintDot)
        sharkBiteSnatchMaskHolder_fsav_snatchCardBack = rootView.findViewById(R.id.sharkBiteSnatchMaskHolder_fsav_snatchCardBack)
        sharkBiteSnatchMaskHolder_cl_snatchCard = rootView.findViewById(R.id.sharkBiteSnatchMaskHolder_cl_snatchCard)
        // Sets the cards to stack within 45dp and lie along a 10-degree arc, moving linearly over
        // 200 ms when they reflow.
        sharkBiteSnatchMaskHolder_sbhcc_handCardsContainer = rootView.findViewById<SharkBiteHandCardsContainer>(R.id.sharkBiteSnatchMaskHolder_sbhcc_handCardsContainer).apply {
            setHandCardTransitionDuration(200)//设置手牌滑动动画
            setHandCardStackingRange(DipPxConversion.dip2px(45f))
            setHandCardTransitionInterpolator(SharkBiteConfig.Animation.generateLinearInterpolator())
            setArcLayoutDegree(10)
        }
        sharkBiteSnatchMaskHolder_tv_button = rootView.findViewById<TextView>(R.id.sharkBiteSnatchMaskHolder_tv_button)?.apply {
            // The green nine-patch is the button background. The masking nine-patch is built
            // separately and set as foreground, so the button looks greyed until a card is picked.
            SharkBiteConfig.Resources.displayNineResource("shark_bite_btn_green.9.png", this, false)
            SharkBiteConfig.Resources.buildNineResourceDrawable("shark_bite_btn_masking_layer.9.png", this, false, object : BuildDrawableListener {
                override fun onBuildDrawableSuccess(drawable: Drawable) {
                    buttonGrayForeground = drawable
                    foreground = drawable
                }
            })
            setOnClickListener(_clickListener)
        }
    }


    override fun attach() {
        super.attach()
        // The listener is notified only after the base attach has run.
        listener?.onAttached()
    }

    /**
     * The presenter and the model get the same game console instance.
     */
    override fun providePresenter(): IPresenter = SharkBiteSnatchMaskPresenter(console)

    override fun provideModel(): IModel = SharkBiteSnatchMaskModel(console)
    /**
     * The snatcher sees only a tip with no nickname. Any other player sees the snatcher's name,
     * and the dot hint view is hidden for them.
     */
    override fun onReceivedShowTitleOfUser(isSnatchUser: Boolean, snatchedUserName: String?) {
        //用户
        if (isSnatchUser) {
            sharkBiteSnatchMaskHolder_tv_nickname?.text = ""
            sharkBiteSnatchMaskHolder_tv_tip?.setText(R.string.shark_bite_snatch_card_tip)
        } else {
            sharkBiteSnatchMaskHolder_tv_nickname?.text = snatchedUserName
            sharkBiteSnatchMaskHolder_tv_tip?.setText(R.string.shark_bite_snatch_card_snatched_user_tip)
            sharkBiteSnatchMaskHolder_tv_sysPressTeethHintDot?.visibility = View.GONE//隐藏“咬牙等待点”
        }
    }

    override fun onReceivedPrepareSnatchCountdown(timeMilis: Long) {
        // Rounds up only when more than 100 ms of the current second remain. For example, 2150 ms
        // becomes 2 + 1 = 3 seconds, while 2050 ms stays at 2.
        val countdown = (timeMilis / 1000).run {
            if (timeMilis % 1000 > 100) plus(1)
            else this
        }.toInt()
        if (_prepareCountdown != countdown) {
            sharkBiteSnatchMaskHolder_tv_button?.run {
                // Builds the label from the confirm, space and seconds strings with the number in
                // between.
                text = context.getString(R.string.confirm) + context.getString(R.string.space) + countdown.toString() + context.getString(R.string.seconds)
            }
        }
    }

    /**
     * Switches the overlay to the system-operation state. It sets a bold tip of up to five lines,
     * starts the dot hint animation, hides the confirm button and disables touch on the hand
     * cards.
     */
    override fun onReceivedShowTitleOfSystemOperation(isSnatchUser: Boolean) {
        sharkBiteSnatchMaskHolder_tv_nickname?.text = ""
        //过长的文字不显示
        sharkBiteSnatchMaskHolder_tv_tip?.run {
            setText(R.string.shark_bite_snatch_card_system_snatch_tip)
            paint.isFakeBoldText = true
            maxLines = 5
        }

        //“咬牙等待点”
        sharkBiteSnatchMaskHolder_tv_sysPressTeethHintDot?.apply {
            // Cancels any earlier dot animator first, so only one animator updates this text view
            // at a time.
            mDotAnimator?.run { cancel() }
            // Runs from 0 to 3 over 1500 ms and repeats forever. Taking the value modulo 3 maps 3
            // back to 0, so the view cycles through one, two and three copies of the dot string.
            mDotAnimator = ValueAnimator.ofInt(0, 3).setDuration(1500).apply {
                val _text = context.getString(R.string.shark_bite_press_teeth_sys_hint_dot)
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    val dotValue = it.animatedValue as Int
                    when (dotValue % 3) {
                        0 -> {
                            setText(_text)
                        }
                        1 -> {
                            setText(_text + _text)
                        }
                        2 -> {
                            setText(_text + _text + _text)
                        }
                    }
                }
                start()
            }
            visibility = View.VISIBLE
        }

        //隐藏确定按钮
        sharkBiteSnatchMaskHolder_tv_button?.run {
            visibility = View.INVISIBLE
        }
        //禁止手牌触摸
        sharkBiteSnatchMaskHolder_sbhcc_handCardsContainer?.run {
            setTouchEnabled(false)
        }

        //隐藏用户选择的手牌背景
        if (isSnatchUser)
            // Applies only for the snatcher. Every holder has its selectable type filter set to
            // null.
            _handCardHolders?.forEach {
                it.setSelectableTypeFilters(null)
            }
    }

    //抽卡到达动画结束位置
    override fun onReceivedSnatchCardSuccess(snatchSeat: SharkBiteSeatEntity, snatchedCard: SharkBiteCard, beSnatchedSeat: SharkBiteSeatEntity) {
        //清除抓到前渔网图片
        sharkBiteSnatchMaskHolder_fsav_fishRod?.clear()
        // Clears the tip and the dot text so the overlay is empty while the card animates.
        sharkBiteSnatchMaskHolder_tv_tip?.text = ""
        mDotAnimator?.run {
            cancel()
        }
        sharkBiteSnatchMaskHolder_tv_sysPressTeethHintDot?.text = ""

        // Looks for the first holder bound to the snatched card id. If there is no holder array or
        // no match, the method returns without animating or detaching.
        val holder = _handCardHolders?.run {
            var holder: SharkBiteHandCardHolder? = null
            for (i in this.indices) {
                if (this[i].isBindingCard(snatchedCard.id())) {
                    holder = this[i]
                    break
                }
            }
            holder
        } ?: return
        val root = contentView as ViewGroup?
        val cardContainer = sharkBiteSnatchMaskHolder_sbhcc_handCardsContainer
        val anchor = sharkBiteSnatchMaskHolder_cl_snatchCard
        // Elvis binds tighter than <=, so a null root or container counts as size 0. The animation
        // needs the root and the card container laid out with a non-zero size, and the anchor view
        // present.
        if (root?.width ?: 0 <= 0 || root?.height ?: 0 <= 0 || anchor == null || cardContainer?.width ?: 0 <= 0 || cardContainer?.height ?: 0 <= 0) return
        val animatorBuilder = ViewTransitionAnimator.Builder(root)
        //抽卡用户为自己
        if (snatchSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId()) {
            holder.bindCardSelectBackgroundToForeground()
            val transition = SharkBiteConfig.Animation.Card.buildSnatchHolderHandCardToAnchorTransition(holder.root(), anchor,
                    object : ViewTransitionAnimator.TransitionListenerAdapter() {
                        override fun onTransitionFinished() {
                            sharkBiteSnatchMaskHolder_fsav_snatchCardBack?.run {
                                addAnimationListener(object : EffectAnimationListenerAdapter() {
                                    override fun onAnimationEnd() {
                                        listener?.provideHandCardAuthor()?.view?.run {
                                            // If the target hand view has no size yet, the method
                                            // returns here, so this path does not detach the
                                            // overlay.
                                            if (width <= 0 || height <= 0) return
                                            ViewTransitionAnimator.Builder(root)
                                                    .appendTransition(SharkBiteConfig.Animation.Card.buildSnatchHolderAnchorToHandCardTransition(holder.root(), this,
                                                            object : ViewTransitionAnimator.TransitionListenerAdapter() {
                                                                override fun onTransitionFinished() {
                                                                    // The overlay detaches only after the final
                                                                    // transition has finished.
                                                                    detach()
                                                                }
                                                            }
                                                    )
                                                    )
                                                    .build()
                                                    .start()

                                        }
                                    }
                                })

                                // The end listener is registered just above, before the light
                                // effect is displayed, and that end event triggers the second
                                // transition.
                                SharkBiteConfig.Resources.displayLottieResourceWithConfig("shark_bite_card_bg_light", this)
                            }
                        }
                    }
            )
            animatorBuilder.appendTransition(transition)
            animatorBuilder.build().start()
            //抽卡用户为别人
        } else {
            //受抽卡人为自己
            if (beSnatchedSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId()) {
                // When this player is the one being snatched from, the card flies to the seat
                // anchor at the snatcher's seat index and the overlay then detaches. If this
                // player is neither the snatcher nor the target, nothing is animated or detached
                // here.
                listener?.provideSeatCardAnchorView(snatchSeat.seatIndex)?.view?.run {
                    //座位锚点已生成
                    if (width <= 0 || height <= 0) return
                    val transition = SharkBiteConfig.Animation.Card.buildSnatchHolderHandCardToSeatTransition(holder.root(), this,
                            object : ViewTransitionAnimator.TransitionListenerAdapter() {
                                override fun onTransitionFinished() {
                                    super.onTransitionFinished()
                                    detach()
                                }
                            }
                    )
                    animatorBuilder.appendTransition(transition)
                    animatorBuilder.build().start()
                }
            }
        }
    }

    override fun onHideSnatchButtonOfRequestSuccess() {
        // Hides the button once the snatch request has succeeded, so it cannot be sent again.
        sharkBiteSnatchMaskHolder_tv_button?.visibility = View.INVISIBLE
    }

    /**
     * Sets button visibility and touch first, so they are updated even when the card list turns
     * out to be null or empty. Only the snatcher gets a visible button and touchable cards.
     */
    override fun onReceivedShowSnatchCards(isSnatchUser: Boolean, snatchableHandCards: Array<SharkBiteCard>?) {
        //控制button显隐
        if (isSnatchUser) {
            sharkBiteSnatchMaskHolder_tv_button?.visibility = View.VISIBLE
            sharkBiteSnatchMaskHolder_sbhcc_handCardsContainer?.run {
                setTouchEnabled(true)
            }
        } else {
            sharkBiteSnatchMaskHolder_tv_button?.visibility = View.INVISIBLE
            sharkBiteSnatchMaskHolder_sbhcc_handCardsContainer?.run {
                setTouchEnabled(false)
            }
        }
        if (snatchableHandCards.isNullOrEmpty()) return
        //抽卡container
        val handCardsContainer = sharkBiteSnatchMaskHolder_sbhcc_handCardsContainer ?: return
        //抽卡手牌inflate
        val layoutInflater = onProvideViewInstance().layoutInflater
        // Builds one holder per card. The snatcher's holders get the card background, starting
        // unselected. Other players' holders get the card itself and an empty filter array. Clicks
        // are enabled only for the snatcher.
        val holders = Array(snatchableHandCards.size) {
            SharkBiteHandCardHolder(layoutInflater, handCardsContainer, _handCardClick).apply {
                if (isSnatchUser) {
                    bindCardBackground(snatchableHandCards[it])
                    bindCardBackgroundSelectStatus(false)
                } else {
                    setSelectableTypeFilters(arrayOf())
                    bindCard(snatchableHandCards[it])
                }
                setClickEnabled(isSnatchUser)
            }
        }
        // _handCardHolders is overwritten to match, so later lookups only see the current set.
        handCardsContainer.append(holders, layoutFromCenter = true, transitionAnimator = true)
        _handCardHolders = holders
    }


    /**
     * Mirrors a selection sent by the presenter. A null id clears the current highlight and resets
     * its filters to an empty array.
     */
    override fun onReceivedSnatchCardSyncSelect(selectedCardId: Int?) {
        if (selectedCardId == null) {
            //取消所有选择
            _selectingHandCardHolder?.run {
                this.updateSelected(selected = false, doAnimation = true)
                this.setSelectableTypeFilters(arrayOf())
            }
            _selectingHandCardHolder = null
            return
        }

        //当前选中的手牌是否即为指定手牌
        val selectingCard = _selectingHandCardHolder?.isBindingCard(selectedCardId)
        // Returns early when the requested card is already selected, which avoids replaying the
        // deselect and select animations.
        if (selectingCard == true) return
        //禁选当前所选的手牌
        _selectingHandCardHolder?.run {
            this.updateSelected(selected = false, doAnimation = true)
            this.setSelectableTypeFilters(arrayOf())
        }
        _selectingHandCardHolder = null
        //选中指定手牌
        if (_handCardHolders.isNullOrEmpty()) return
        // Takes the first holder bound to the id, highlights it with a null filter and scrolls the
        // container to show it.
        for (i in _handCardHolders!!.indices) {
            if (_handCardHolders!![i].isBindingCard(selectedCardId)) {
                _handCardHolders!![i].run {
                    this.updateSelected(selected = true, doAnimation = true)
                    this.setSelectableTypeFilters(null)
                    _selectingHandCardHolder = this
                    sharkBiteSnatchMaskHolder_sbhcc_handCardsContainer?.scrollTo(this)
                }
                break
            }
        }
    }

    /**
     * Toggles the selection. Tapping a new card moves the highlight, removes the grey foreground
     * and reports true with the card id. Tapping the selected card again clears it, restores the
     * grey foreground and reports false with 0. A holder with no bound card is ignored.
     */
    private fun setHandCardSelectStatus(handCardHolder: SharkBiteHandCardHolder) {
        val card = handCardHolder.getBindCard() ?: return
        val selectingCard = _selectingHandCardHolder
        if (selectingCard != handCardHolder) {
            selectingCard?.run {
                this.updateSelected(selected = false, doAnimation = true)
                this.bindCardBackgroundSelectStatus(false)
            }
            _selectingHandCardHolder = handCardHolder
            handCardHolder.run {
                this.updateSelected(selected = true, doAnimation = true)
                this.bindCardBackgroundSelectStatus(true)
            }
            sharkBiteSnatchMaskHolder_tv_button?.run {
                foreground = null
            }
            mPresenter.sendSelectSnatchCardChanged(true, card.id())
        } else {
            selectingCard?.run {
                this.updateSelected(selected = false, doAnimation = true)
                this.bindCardBackgroundSelectStatus(false)
            }
            _selectingHandCardHolder = null
            sharkBiteSnatchMaskHolder_tv_button?.run {
                foreground = buttonGrayForeground
            }
            mPresenter.sendSelectSnatchCardChanged(false, 0)
        }
    }

    /**
     * Shared by the system-operation dots, the success path and onDestroyView. Each of these
     * cancels it before replacing or discarding it.
     */
    private var mDotAnimator: ValueAnimator? = null
}
