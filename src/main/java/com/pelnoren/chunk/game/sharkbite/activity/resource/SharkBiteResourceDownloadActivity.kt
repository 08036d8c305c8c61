/*
 * Runs the resource-download screen for the card game: it shows download progress as a
 * clip-drawable fill and a rounded percent label, and cycles a carousel of card previews with the
 * current card's description. The presenter drives the screen through the IView callbacks.
 * Progress values are stored in fields and applied by runnables posted to the views, so the view
 * changes happen when those runnables run. The card carousel is a 320 ms ValueAnimator that moves
 * each card into its slot. After each run it waits one second on a main-looper Handler and starts
 * again. The start, stop and destroy instructions control that loop.
 */
package com.pelnoren.chunk.game.sharkbite.activity.resource

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ClipDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.party.R

import kotlin.math.roundToInt

class SharkBiteResourceDownloadActivity:
    BaseMVPFrameActivity<SharkBiteResourceDownloadContract.IPresenter, SharkBiteResourceDownloadContract.IModel> (),
    SharkBiteResourceDownloadContract.IView<FragmentActivity>{

    companion object{

        @JvmStatic
        fun open(c: Context?, enterRoomConfig: EnterRoomConfig?){
            if (c == null){
                return
            }
            val intent = Intent(c, SharkBiteResourceDownloadActivity::class.java)
            if (c !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            SharkBiteResourceDownloadContract.saveEnterRoomConfig(enterRoomConfig)
            c.startActivity(intent)
        }

    }

    override fun onInitFuture() {
        supportStatusBar(false)
    }

    /**
     * These view fields resolve lazily with findViewById, so they must not be read before
     * initViews has called setContentView.
     */
    private val sharkBiteResourceDownloadActivity_cl_root: ConstraintLayout by lazy { findViewById(R.id.sharkBiteResourceDownloadActivity_cl_root) }
    internal val sharkBiteResourceDownloadActivity_iv_close: ImageView by lazy { findViewById(R.id.sharkBiteResourceDownloadActivity_iv_close) }
    private val sharkBiteResourceDownloadActivity_s_cardAnimationAnchor: Space by lazy { findViewById(R.id.sharkBiteResourceDownloadActivity_s_cardAnimationAnchor) }
    internal val sharkBiteResourceDownloadActivity_tv_cardDesc: TextView by lazy { findViewById(R.id.sharkBiteResourceDownloadActivity_tv_cardDesc) }
    private val sharkBiteResourceDownloadActivity_v_downloadProgress: View by lazy { findViewById(R.id.sharkBiteResourceDownloadActivity_v_downloadProgress) }
    private val sharkBiteResourceDownloadActivity_stv_downloadProgress: StrokeTextView by lazy { findViewById(R.id.sharkBiteResourceDownloadActivity_stv_downloadProgress) }

    override fun initViews() {
        setContentView(R.layout.activity_shark_bite_resource_download)
        super.supportTitleView(sharkBiteResourceDownloadActivity_iv_close, true)
        // If the font asset fails to load, the exception is swallowed and the label keeps its
        // default typeface.
        try {
            sharkBiteResourceDownloadActivity_stv_downloadProgress.setTypeface(Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf"))
        }catch (e: Exception){}
        sharkBiteResourceDownloadActivity_iv_close.setOnClickListener(_clickListener)
    }

    override fun initData() {}
    override fun providePresenter(): SharkBiteResourceDownloadContract.IPresenter = SharkBiteResourceDownloadPresenter()
    override fun provideModel(): SharkBiteResourceDownloadContract.IModel = SharkBiteResourceDownloadModel()

    /**
     * Example: progress 37 of max 200 gives 0.185. That becomes drawable level 1850 on
     * ClipDrawable's 0..10000 scale and percent 18.5, which rounds to 19. Each task is posted only
     * when its rounded value changes, so repeated equal updates add nothing to the message queue.
     */
    override fun onReceivedResourceDownloadProgress(progress: Int, max: Int, isWorkerThread: Boolean) {
        var floatValue = (progress.toFloat() / max)
        val int10000 = (10000f * floatValue).roundToInt()
        if (_progressDrawableLevel != int10000){
            _progressDrawableLevel = int10000
            sharkBiteResourceDownloadActivity_v_downloadProgress.post(_progressDrawableUpdateTask)
        }
        floatValue = (100f * floatValue)
        val int100 = floatValue.roundToInt()
        if (_progressPercentText != int100){
            _progressPercentText = int100
            sharkBiteResourceDownloadActivity_stv_downloadProgress.post(_progressPercentTextUpdateTask)
        }
    }

    /**
     * Written by onReceivedResourceDownloadProgress and read later by the posted task. If several
     * posts happen before the task runs, every run applies the newest level.
     */
    private var _progressDrawableLevel = 0
    private val _progressDrawableUpdateTask by lazy {
        Runnable {
            // If the background is not a ClipDrawable, the safe cast yields null and the level is
            // not set.
            val drawable = sharkBiteResourceDownloadActivity_v_downloadProgress.background as? ClipDrawable
            drawable?.level = _progressDrawableLevel
        }
    }

    private var _progressPercentText = 0
    private val _progressPercentTextUpdateTask by lazy {
        Runnable {
            sharkBiteResourceDownloadActivity_stv_downloadProgress.apply {
                // Formats the latest stored percent through the R.string.percent resource.
                text = resources.getString(R.string.percent, _progressPercentText)
            }
        }
    }

    /**
     * Handles only the close icon, which acts like the back button.
     */
    private val _clickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                when(v){
                    sharkBiteResourceDownloadActivity_iv_close -> onBackPressed()
                }
            }
        }
    }

    /**
     * Both stay null until the first start instruction builds them, and both are set back to null
     * by the destroy instruction.
     */
    private var _cardAnimator: ValueAnimator? = null
    private var _cardAnimatorHandler: Handler? = null

    private val _cardAnimatorRepeatRunnable by lazy {
        Runnable { _cardAnimator?.start() }
    }

    private val _cardAnimatorListener by lazy {
        object : CardAnimatorListener{
            override fun onCurCardChanged(card: SharkBiteCard) {
                sharkBiteResourceDownloadActivity_tv_cardDesc.setText(card.descRes())
            }

            override fun onAnimationFinished() {
                // Adds a one-second pause between cycles, so each card shows for about 320 ms of
                // motion plus 1000 ms of rest.
                _cardAnimatorHandler?.postDelayed(_cardAnimatorRepeatRunnable, 1000)
            }
        }
    }

    override fun onStartCardAnimatorInstruction() {
        var cardAnimator = _cardAnimator
        if (cardAnimator == null) {
            cardAnimator = buildCardAnimator()
            _cardAnimator = cardAnimator
        }
        // Clears any pending delayed restart so that an explicit start is not followed by a second
        // start from the previous cycle.
        _cardAnimatorHandler?.removeCallbacksAndMessages(null)
        cardAnimator.start()
    }

    override fun onStopCardAnimatorInstruction() {
        // Calling end() runs the listener's onAnimationEnd, which advances the card and posts a
        // delayed restart. Clearing the handler afterwards cancels that restart.
        _cardAnimator?.end()
        _cardAnimatorHandler?.removeCallbacksAndMessages(null)
    }

    override fun onDestroyCardAnimatorInstruction() {
        _cardAnimator?.apply {
            // The listeners are removed before end(), so ending here neither advances the position
            // nor posts a restart.
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _cardAnimator = null
        // apply returns the old handler after the field is set to null, so the callbacks are
        // removed from that old instance.
        _cardAnimatorHandler.apply {
            _cardAnimatorHandler = null
            this
        }?.removeCallbacksAndMessages(null)
    }

    /**
     * Creates one holder per card and attaches each one to the constraint container relative to
     * the anchor Space. The repeat count is left at its default of zero, so the animator plays
     * once per start. The looping comes from the handler restart in onAnimationFinished.
     */
    private fun buildCardAnimator(): ValueAnimator{
        val _inflater = layoutInflater
        val _root = sharkBiteResourceDownloadActivity_cl_root
        val animator = ValueAnimator.ofFloat(0f, 1f)
        val cards = buildAllTypeCards()
        val cardHolders = arrayOfNulls<SharkBiteHandCardHolder>(cards.size)
        for (i in 0 until cardHolders.size){
            cardHolders[i] = SharkBiteHandCardHolder(_inflater, _root, null).also {
                it.bindCardHome(cards[i])
                it.attachToConstraintContainer(sharkBiteResourceDownloadActivity_s_cardAnimationAnchor.id)
            }
        }
        animator.repeatMode = ValueAnimator.RESTART
        animator.duration = 320
        animator.interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        val cardAnimatorUpdateListener = CardAnimatorUpdateListener(
            cards, cardHolders, _cardAnimatorListener
        )
        animator.addUpdateListener(cardAnimatorUpdateListener)
        animator.addListener(cardAnimatorUpdateListener)

        // A new main-looper handler is made only when the animator is built, which happens only
        // while _cardAnimator is null.
        _cardAnimatorHandler = Handler(Looper.getMainLooper())
        return animator
    }

    /**
     * The nine types are listed in the carousel's order. Types for which SharkBiteCard.buildCard
     * returns null are skipped, so the array can be shorter.
     */
    private fun buildAllTypeCards(): Array<SharkBiteCard> {
        val cardList = arrayListOf<SharkBiteCard>()
        buildCard(cardList, "escape")
        buildCard(cardList, "trap")
        buildCard(cardList, "skip")
        buildCard(cardList, "diagnostic")
        buildCard(cardList, "swap")
        buildCard(cardList, "reverse")
        buildCard(cardList, "curse")
        buildCard(cardList, "snatch")
        buildCard(cardList, "never")
        return cardList.toTypedArray()
    }

    private fun buildCard(list: ArrayList<SharkBiteCard>?, type: String?){
        val card = SharkBiteCard.buildCard(0, type) ?: return
        list?.add(card)
    }

    /**
     * Puts the card holders in far-left, left, middle and right slots around _curPosition for each
     * animation fraction. Creating it reports card 0 at once, so the description is filled before
     * the first run.
     */
    private class CardAnimatorUpdateListener(
        private val cards: Array<SharkBiteCard>,
        private val cardHolders: Array<SharkBiteHandCardHolder?>,
        private val listener: CardAnimatorListener
    ): AnimatorListenerAdapter(), ValueAnimator.AnimatorUpdateListener{

        private var _curPosition = 0

        /**
         * With zero or one holder there is nothing to rotate, so the update and end callbacks do
         * nothing.
         */
        private val isAvailable = cardHolders.size > 1
        private val _middleAlpha = .4f
        /**
         * This is 2/3, the scale of the cards on either side.
         */
        private val _minScale = (.5f + 1f / 6f)
        /**
         * The side cards sit at this fraction of their own width away from the centre.
         */
        private val _translationPercent = 0.9057971f
        private val _accelerateDecelerateInterpolator = SharkBiteConfig.Animation.generateAccelerateDecelerateInterpolator()

        init { notifyCurCardChanged() }

        override fun onAnimationStart(animation: Animator) {
            // Reports the card at _curPosition, which is the one sliding into the middle during
            // this run.
            notifyCurCardChanged()
        }

        override fun onAnimationEnd(animation: Animator) {
            if (!isAvailable){
                return
            }
            // Snaps every card to its final pose before advancing. For example, with 9 cards,
            // position 8 becomes 0.
            processFraction(1f)
            _curPosition = offsetPosition(1)
            listener.onAnimationFinished()
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            if (!isAvailable){
                return
            }
            processFraction(animation.animatedFraction)
        }

        /**
         * With 9 cards and position 0, the slots are far-left 7, left 8, middle 0 and right 1.
         * Card 0 grows from scale 2/3 to 1 and moves from the right to the centre. Card 8 shrinks
         * and moves out to the left. Card 1 fades in on the right to 0.4 alpha, and card 7 fades
         * out. When slots coincide, as they do with fewer than four cards, the first matching
         * branch sets the pose.
         */
        private fun processFraction(fraction: Float){
            val subFraction = 1f - fraction
            // Scale and translation follow the reshaped fraction, while alpha follows the raw
            // linear fraction.
            val animatedFraction = _accelerateDecelerateInterpolator.getInterpolation(fraction)
            val subAnimatedFraction = 1f - animatedFraction
            val position_farLeft = offsetPosition(-2)
            val position_left = offsetPosition(-1)
            val position_middle = curPosition()
            val position_right = offsetPosition(1)

            for (i in 0 until cardHolders.size){
                cardHolders.getOrNull(i)?.root()?.also { cardView ->
                    if (i == position_farLeft){
                        cardView.scaleX = _minScale
                        cardView.scaleY = _minScale
                        cardView.translationX = -cardView.width * _translationPercent
                        cardView.alpha = _middleAlpha * subFraction
                    } else if (i == position_left){
                        cardView.scaleX = _minScale + ((1f - _minScale) * subAnimatedFraction)
                        cardView.scaleY = _minScale + ((1f - _minScale) * subAnimatedFraction)
                        cardView.translationX = -cardView.width * _translationPercent * animatedFraction
                        cardView.alpha = _middleAlpha + ((1f - _middleAlpha) * subFraction)
                    } else if (i == position_right){
                        cardView.scaleX = _minScale
                        cardView.scaleY = _minScale
                        cardView.translationX = cardView.width *  _translationPercent
                        cardView.alpha = _middleAlpha * fraction
                    } else if (i == position_middle){
                        cardView.scaleX = _minScale + ((1f - _minScale) * animatedFraction)
                        cardView.scaleY = _minScale + ((1f - _minScale) * animatedFraction)
                        cardView.translationX = cardView.width *  _translationPercent * subAnimatedFraction
                        cardView.alpha = _middleAlpha + ((1f - _middleAlpha) * fraction)
                    } else {
                        // Cards outside the four slots are only made invisible, and they keep
                        // their last scale and translation.
                        cardView.alpha = 0f
                    }
                }
            }
        }

        private fun offsetPosition(offset: Int): Int{
            // Kotlin's % keeps the sign of the dividend, so (0 - 2) % 9 is -2, and the loop turns
            // it into 7. This is only called after the isAvailable check, so the size is at least
            // 2 here.
            var offsetPosition = (_curPosition + offset) % cardHolders.size
            while (offsetPosition < 0){
                offsetPosition += cardHolders.size
            }
            return offsetPosition
        }

        private fun curPosition(): Int{
            return _curPosition
        }

        private fun notifyCurCardChanged(){
            // getOrNull lets an empty card array pass without reporting anything.
            cards.getOrNull(_curPosition)?.also {
                listener.onCurCardChanged(it)
            }
        }

    }

    /**
     * Lets the update listener send card changes and the end of each run back to the activity.
     */
    interface CardAnimatorListener {
        fun onCurCardChanged(card: SharkBiteCard)
        fun onAnimationFinished()
    }

}
