/*
 * Plays a timed show that moves the painter's and the partner's drawings from the rectangles their
 * canvases covered (x, y, width, height) into this layout, then brings in both characters, the
 * word and the row of users who voted right, and fades everything out at finishDisplayTimeMillis.
 * performAttachToContainer checks the time left against the server clock, subscribes to the two
 * bitmap LiveData, adds the view and calls animate. animate builds one AnimatorSet of parallel
 * child animators that differ only by their start delays. Layout listeners from onViewCreated and
 * the animators share the fraction fields through updateWorksAnimatedValue and
 * updateCharacterAnimatedValue, so either side may run first. When the set ends or time is short,
 * dismiss is called, and performDetachFromContainer cancels the set and removes the observers.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.IconTextView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawMongoliaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R

/**
 * 展示[绘画者]和[拍档]作品
 * [behavior]要求
 *   1、判断剩余时长是否足够执行动画，不够的没有必要执行
 * 全程大约需要：5440 ms
 */
class GuessDrawShowPainterAndPartnerWorksHolder(
        container: ViewGroup,
        val word: MultiLanguageString?,
        val painter: GuessDrawUserEntity,
        val partner: GuessDrawUserEntity,
        private val painterCanvasLocationAndSize: IntArray,
        private val partnerCanvasLocationAndSize: IntArray,
        private val painterWork: StickyMutableLiveData<Bitmap>,
        private val partnerWork: StickyMutableLiveData<Bitmap>,
        private val votedUsers: Array<GuessDrawUserEntity>?,
        private var listener: IAnimationListener?)
    : GuessDrawMongoliaHolder(container) {

    /**
     * Duration of the background fade that goes through invokeAlphaCallback; the other child
     * animators use their own literal durations.
     */
    private val fadeInOutDuration = 240L                                                // fade效果时长
    /**
     * Length of the full sequence in ms. When less time remains, prepareDuration pulls the later
     * steps forward by the shortfall.
     */
    private val totallyDuration = 5440L                                                 // 全程时长
    /**
     * 2440 ms is the least remaining time for which the sequence is built.
     * performAttachToContainer needs strictly more than this, and buildAnimation needs at least
     * this much; otherwise the holder is dismissed.
     */
    private val minDuration = 5440L - 3000L                                             // 执行动画的最小时长

    /**
     * The one running AnimatorSet. animate and performDetachFromContainer strip its listeners
     * before they cancel it. mAnimationFinishListener dismisses only when the ending animator is
     * still this one.
     */
    private var mCurrentAnimation: Animator? = null                                     // 正在执行的动画
    /**
     * Reused by both work views' layout listeners for getLocationInWindow; each listener reads it
     * right after filling it.
     */
    private val location by lazy { IntArray(2) }                                        // 临时变量

    private var guessDrawShowPainterAndPartnerWorksHolderLlWord: View? = null           // 词
    private var guessDrawShowPainterAndPartnerWorksHolderTvWord: TextView? = null       // 词

    private var guessDrawShowPainterAndPartnerWorksHolderLavPainter: LottieAnimationView? =
            null       // 绘画者形象
    private var guessDrawShowPainterAndPartnerWorksHolderVPainterBg: View? =
            null             // 绘画者背景
    private var guessDrawShowPainterAndPartnerWorksHolderIvPainterAvatar: ImageView? =
            null     // 绘画者头像
    private var guessDrawShowPainterAndPartnerWorksHolderItvPainterNickname: IconTextView? =
            null // 绘画者昵称
    private var guessDrawShowPainterAndPartnerWorksHolderTvPainterIcon: View? =
            null         // 绘画者标识
    /**
     * Marked internal rather than private, so code elsewhere in the module can reach the painter's
     * work view.
     */
    internal var guessDrawShowPainterAndPartnerWorksHolderIvPainterWork: ImageView? =
            null       // 绘画者作品

    private var guessDrawShowPainterAndPartnerWorksHolderLavPartner: LottieAnimationView? =
            null       // 拍档形象
    private var guessDrawShowPainterAndPartnerWorksHolderVPartnerBg: View? =
            null            // 拍档背景
    private var guessDrawShowPainterAndPartnerWorksHolderIvPartnerAvatar: ImageView? =
            null    // 拍档头像
    private var guessDrawShowPainterAndPartnerWorksHolderItvPartnerNickname: IconTextView? =
            null// 拍档昵称
    private var guessDrawShowPainterAndPartnerWorksHolderTvPartnerIcon: View? =
            null        // 拍档标识
    internal var guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork: ImageView? =
            null      // 拍档作品

    private var guessDrawShowPainterAndPartnerWorksHolderVBg: View? =
            null                  // 公共背景
    private var guessDrawShowPainterAndPartnerWorksHolderLlVotedRightUsers: LinearLayout? =
            null     // 投票正确的用户

    /**
     * 绘画者作品动画起始参数
     */
    private var painterWorkAnimateParams: WorkAnimationStartParams? = null
    /**
     * Partner counterpart of painterWorkAnimateParams. Both stay null until the matching view lays
     * out. While a value is null, updateWorksAnimatedValue keeps that view INVISIBLE with an
     * identity transform.
     */
    private var partnerWorkAnimateParams: WorkAnimationStartParams? = null

    /**
     * 作品动画执行进度
     */
    private var worksAnimatedFraction = 0F
    /**
     * Set from the painter character's height on each layout and applied to both characters, so
     * the partner view also slides by the painter's height.
     */
    private var characterBaseTranslationY = 0F                                          // 形象动画基础translationY
    /**
     * At 0 both characters are transparent and sit one base height below their place. At 1 they
     * show at their laid-out spot.
     */
    private var characterAnimationFraction = 0F                                         // 形象动画执行进度

    /**
     * Lazy, so the same instance goes to observeForever on attach and to removeObserver on detach.
     * Each posted bitmap replaces the painter's work image.
     */
    private val painterWorkObserver: Observer<Bitmap> by lazy {
        Observer<Bitmap> {
            guessDrawShowPainterAndPartnerWorksHolderIvPainterWork?.setImageBitmap(it)
        }
    }
    /**
     * Partner counterpart of painterWorkObserver, registered and removed as the same instance.
     */
    private val partnerWorkObserver: Observer<Bitmap> by lazy {
        Observer<Bitmap> {
            guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork?.setImageBitmap(it)
        }
    }

    /**
     * Added only to the AnimatorSet from animate. It first drops the set's listeners so a later
     * end callback can't dismiss again. The identity check ignores a set that has since been
     * replaced.
     */
    private val mAnimationFinishListener by lazy {
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                if (animation == mCurrentAnimation) {
                    dismiss()
                }
            }
        }
    }

    override fun onCreateView(container: ViewGroup): View? {
        // Inflated without attaching; performAttachToContainer adds the root to the container only
        // when enough time is left.
        val inflate = LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_show_painter_and_partner_works, container, false)
        inflate?.apply {
            guessDrawShowPainterAndPartnerWorksHolderLlWord = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_ll_word)
            guessDrawShowPainterAndPartnerWorksHolderTvWord = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_tv_word)
            guessDrawShowPainterAndPartnerWorksHolderLavPainter = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_lav_painter)
            guessDrawShowPainterAndPartnerWorksHolderLavPartner = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_lav_partner)
            guessDrawShowPainterAndPartnerWorksHolderVPainterBg = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_v_painterBg)
            guessDrawShowPainterAndPartnerWorksHolderVPartnerBg = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_v_partnerBg)
            guessDrawShowPainterAndPartnerWorksHolderIvPainterAvatar = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_iv_painterAvatar)
            guessDrawShowPainterAndPartnerWorksHolderItvPainterNickname = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_itv_painterNickname)
            guessDrawShowPainterAndPartnerWorksHolderTvPainterIcon = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_tv_painterIcon)
            // clipToOutline clips the bitmap to the view's outline while the view is scaled over
            // the old canvas rect and back.
            guessDrawShowPainterAndPartnerWorksHolderIvPainterWork = findViewById<ImageView>(R.id.guessDrawShowPainterAndPartnerWorksHolder_iv_painterWork)?.apply {
                clipToOutline = true
            }
            guessDrawShowPainterAndPartnerWorksHolderIvPartnerAvatar = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_iv_partnerAvatar)
            guessDrawShowPainterAndPartnerWorksHolderItvPartnerNickname = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_itv_partnerNickname)
            guessDrawShowPainterAndPartnerWorksHolderTvPartnerIcon = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_tv_partnerIcon)
            guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork = findViewById<ImageView>(R.id.guessDrawShowPainterAndPartnerWorksHolder_iv_partnerWork)?.apply {
                clipToOutline = true
            }
            guessDrawShowPainterAndPartnerWorksHolderLlVotedRightUsers = findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_ll_votedRightUsers)
        }
        return inflate
    }

    override fun onViewCreated(viewRoot: View) {
        // findValidText picks the text to show from the multi-language word, which may be null.
        guessDrawShowPainterAndPartnerWorksHolderTvWord?.setText(LangManager.instance().findValidText(word))
        ImageLoader.ins().displayImage(painter.portrait, guessDrawShowPainterAndPartnerWorksHolderIvPainterAvatar)
        guessDrawShowPainterAndPartnerWorksHolderItvPainterNickname?.setText(painter.nickname, false)
        ImageLoader.ins().displayImage(partner.portrait, guessDrawShowPainterAndPartnerWorksHolderIvPartnerAvatar)
        guessDrawShowPainterAndPartnerWorksHolderItvPartnerNickname?.setText(partner.nickname, false)
        // Runs on every layout change, so the start transform is recomputed whenever the work view
        // moves or resizes, and is reapplied at the current worksAnimatedFraction.
        guessDrawShowPainterAndPartnerWorksHolderIvPainterWork?.let { painterWorkView ->
            painterWorkView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                painterWorkView.getLocationInWindow(location)
                // Scale that sizes the laid-out view to the canvas, with index 2 as width and
                // index 3 as height; e.g. a 300 px canvas over a 600 px view gives 0.5.
                val scaleX = painterCanvasLocationAndSize[2].toFloat() / painterWorkView.width;
                val scaleY = painterCanvasLocationAndSize[3].toFloat() / painterWorkView.height;
                // Canvas center minus the view's untransformed center. The window location already
                // includes the current translation and the offset that a centered scale adds, so
                // both are subtracted. E.g. canvas x 100, width 300 centers at 250; an
                // untransformed view at window x 0, width 600 centers at 300, giving -50.
                val translationX = painterCanvasLocationAndSize[0] + painterCanvasLocationAndSize[2] / 2F -
                        (location[0] +
                                painterWorkView.width / 2F -
                                (painterWorkView.width - painterWorkView.width * painterWorkView.scaleX) / 2F -
                                painterWorkView.translationX);
                // Same derivation on the vertical axis, with index 1 as y and index 3 as height.
                val translationY = painterCanvasLocationAndSize[1] + painterCanvasLocationAndSize[3] / 2F -
                        (location[1] +
                                painterWorkView.height / 2F -
                                (painterWorkView.height - painterWorkView.height * painterWorkView.scaleY) / 2F -
                                painterWorkView.translationY)
                // A zero canvas size over a zero view size gives 0/0, which is NaN; checkFloatNan
                // turns each NaN into 0 before it is stored.
                painterWorkAnimateParams = WorkAnimationStartParams(
                        checkFloatNan(scaleX),
                        checkFloatNan(scaleY),
                        checkFloatNan(translationX),
                        checkFloatNan(translationY))
                // Applies the new start values at once, so a view laid out mid-animation jumps to
                // the right spot for the current fraction.
                updateWorksAnimatedValue()
            }
        }
        // Same transform for the partner's work, taken from partnerCanvasLocationAndSize; this
        // listener shares the location array with the painter's listener.
        guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork?.let { partnerWorkView ->
            partnerWorkView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                partnerWorkView.getLocationInWindow(location)
                val scaleX = partnerCanvasLocationAndSize[2].toFloat() / partnerWorkView.width;
                val scaleY = partnerCanvasLocationAndSize[3].toFloat() / partnerWorkView.height;
                val translationX = partnerCanvasLocationAndSize[0] + partnerCanvasLocationAndSize[2] / 2F -
                        (location[0] +
                                partnerWorkView.width / 2F -
                                (partnerWorkView.width - partnerWorkView.width * partnerWorkView.scaleX) / 2F -
                                partnerWorkView.translationX);
                val translationY = partnerCanvasLocationAndSize[1] + partnerCanvasLocationAndSize[3] / 2F -
                        (location[1] +
                                partnerWorkView.height / 2F -
                                (partnerWorkView.height - partnerWorkView.height * partnerWorkView.scaleY) / 2F -
                                partnerWorkView.translationY)
                partnerWorkAnimateParams = WorkAnimationStartParams(
                        checkFloatNan(scaleX),
                        checkFloatNan(scaleY),
                        checkFloatNan(translationX),
                        checkFloatNan(translationY))
                updateWorksAnimatedValue()
            }
        }
        // Only the painter character's layout is watched; its height becomes the slide distance
        // for both characters.
        guessDrawShowPainterAndPartnerWorksHolderLavPainter?.let { painterCharacterView ->
            painterCharacterView.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                characterBaseTranslationY = painterCharacterView.height.toFloat()
                // Reapplies the offset for the current fraction, so a layout after the slide has
                // finished leaves both characters at translationY 0.
                updateCharacterAnimatedValue()
            }
        }
        guessDrawShowPainterAndPartnerWorksHolderLlVotedRightUsers?.run {
            val votedUsers = votedUsers
            if (null != votedUsers && votedUsers.isNotEmpty()) {
                // reverse works in place on the caller's array. Combined with addView at index 0
                // below, the rows end up in the array's original order: [A, B, C] becomes [C, B,
                // A], and inserting each at the front gives A, B, C.
                votedUsers.reverse()
                val layoutInflater = LayoutInflater.from(context)
                for (votedUser in votedUsers) {
                    // Each row is inflated with this LinearLayout as parent for its layout params
                    // but is not attached; it is added explicitly below.
                    val item = layoutInflater.inflate(R.layout.item_guess_draw_public_result_voted_user, this, false)
                    ImageLoader.ins().displayImage(votedUser.portrait,
                            item.findViewById<CircleImageView>(R.id.guessDrawRoundResultHolderStep3_civ_avatar))
                    item.findViewById<TextView>(R.id.guessDrawRoundResultHolderStep3_tv_role).run {
                        // The painter check comes first, so a user for whom both isPainter and
                        // isPartner hold gets the painter label. Anyone else has the role text
                        // GONE.
                        val visibility = when {
                            votedUser.isPainter() -> {
                                setText(context.getString(R.string.guess_draw_painter))
                                View.VISIBLE
                            }
                            votedUser.isPartner() -> {
                                setText(context.getString(R.string.guess_draw_partner))
                                View.VISIBLE
                            }
                            else -> View.GONE
                        }
                        setVisibility(visibility)
                    }
                    addView(item, 0)
                }
                // Made visible here, but buildAnimation sets its alpha to 0 until the voted-users
                // fade starts.
                visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE, so an empty or null list still keeps the row's space
                // in the layout.
                visibility = View.INVISIBLE
            }
        }
    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        // Both values are on the server clock from VoiceChatRoomConfig; e.g. a finish of 10000
        // with server time 6000 leaves 4000 ms, which is above 2440, so the show runs.
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
        // 判断剩余时长是否足够执行动画
        if (remainTimeMillis > minDuration) {
            // Observers are attached only on this branch and are removed in
            // performDetachFromContainer. The view is added before animate, so the animators drive
            // attached views.
            painterWork.observeForever(painterWorkObserver)
            partnerWork.observeForever(partnerWorkObserver)
            container.addView(viewRoot)
            animate(finishDisplayTimeMillis)
        } else {
            // With too little time, nothing is added or observed and the holder dismisses at once.
            Log.e("动画执行失败", "performAttachToContainer: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")
            dismiss()
        }
    }

    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        // Listeners are removed before cancel, so the cancel's end callback can't reach
        // mAnimationFinishListener and call dismiss during detach.
        mCurrentAnimation?.apply {
            removeAllListeners()
            cancel()
        }
        mCurrentAnimation = null
        container.removeView(viewRoot)
        // Pairs with observeForever in performAttachToContainer.
        painterWork.removeObserver(painterWorkObserver)
        partnerWork.removeObserver(partnerWorkObserver)
    }

    private fun animate(finishDisplayTimeMillis: Long) {
        // Any earlier set is stripped of its listeners and cancelled first, so its end can't
        // dismiss the holder once the new one runs.
        mCurrentAnimation?.apply {
            removeAllListeners()
            cancel()
        }
        mCurrentAnimation = null
        // buildAnimation returns null when the word view is missing or when time has fallen below
        // minDuration; a null result leads to dismiss here.
        val animation = buildAnimation(finishDisplayTimeMillis)
        if (animation != null) {
            mCurrentAnimation = animation
            // The finish listener is added after the assignment, so its identity check matches
            // this set.
            animation.addListener(mAnimationFinishListener)
            animation.start()
        } else {
            dismiss()
        }
    }

    private fun buildAnimation(finishDisplayTimeMillis: Long): Animator? {
        var animation: Animator? = null
        // Recomputed here, so the later steps and the fade-out are placed against the time left
        // now rather than at attach.
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
        // Without the word view, no set is built.
        if (null == guessDrawShowPainterAndPartnerWorksHolderLlWord) {
            return null
        }
        // 判断剩余时长是否足够执行动画
        if (remainTimeMillis >= minDuration) {
            // 剩余时长不足全程时长时，后续动画需提前的时长（不大于0）
            val prepareDuration = (remainTimeMillis - totallyDuration).coerceAtMost(0)
            // 背景渐现动画
            val wbiAnimation = ValueAnimator.ofFloat(0F, 0.6F)
                    .apply {
                        // Runs from 0 to 0.6 rather than to 1; each value is handed to the base
                        // class's invokeAlphaCallback.
                        addUpdateListener { wbiAnimation -> invokeAlphaCallback(wbiAnimation.animatedValue as Float) }
                        duration = fadeInOutDuration
                    }
            // 初始化作品动画的参数
            worksAnimatedFraction = 0F
            // Works start transparent. With worksAnimatedFraction at 0, updateWorksAnimatedValue
            // puts them over their canvas rects and sets the characters, backgrounds, avatars,
            // nicknames and icons to alpha 0.
            guessDrawShowPainterAndPartnerWorksHolderIvPainterWork?.alpha = 0F
            guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork?.alpha = 0F
            updateWorksAnimatedValue()
            // 绘画者和拍档作品的渐现动画
            val wfiAnimation = ValueAnimator.ofFloat(0F, 1F)
                    .apply {
                        // Sets both works' alpha from 120 to 360 ms. updateWorksAnimatedValue also
                        // writes their alpha from worksAnimatedFraction, so whichever runs last
                        // sets the value.
                        addUpdateListener { wfiAnimation ->
                            guessDrawShowPainterAndPartnerWorksHolderIvPainterWork?.alpha = wfiAnimation.animatedFraction
                            guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork?.alpha = wfiAnimation.animatedFraction
                        }
                        startDelay = 120L
                        duration = 240L
                    }
            // 作品移动到指定位置的动画
            val wtAnimation = ValueAnimator.ofFloat(0F, 1F)
                    .apply {
                        // From 920 to 1160 ms the works go from the canvas transform to identity,
                        // while the other painter and partner elements fade in with the same
                        // fraction.
                        addUpdateListener { wtAnimation ->
                            worksAnimatedFraction = wtAnimation.animatedFraction
                            updateWorksAnimatedValue()
                        }
                        startDelay = 920L
                        duration = 240L
                    }
            // 重置形象动画的参数
            characterAnimationFraction = 0F
            // Fraction 0 hides both characters and shifts them down by the painter character's
            // height until papsAnimation starts.
            updateCharacterAnimatedValue()
            // 形象动画
            val papsAnimation = ValueAnimator.ofFloat(0F, 1F)
                    .apply {
                        // A full object rather than a lambda, so hasPlayLottie can live with the
                        // listener and the painter's Lottie starts only once, past the halfway
                        // point. The partner's Lottie view is not started here.
                        addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            var hasPlayLottie = false
                            override fun onAnimationUpdate(papsAnimation: ValueAnimator) {
                                characterAnimationFraction = papsAnimation.animatedFraction
                                updateCharacterAnimatedValue()
                                if (!hasPlayLottie && characterAnimationFraction > 0.5F) {
                                    hasPlayLottie = true
                                    guessDrawShowPainterAndPartnerWorksHolderLavPainter?.playAnimation()
                                }
                            }
                        })
                        // 0.25 × 5440 = 1360 ms, not shifted by prepareDuration; the slide-up
                        // lasts 120 ms.
                        startDelay = 0.25.times(totallyDuration).toLong()
                        duration = 120L
                    }
            // 词语渐现并上移的动画
            guessDrawShowPainterAndPartnerWorksHolderLlWord?.alpha = 0F
            // The word, set to alpha 0 just above, rises from one own height below into place
            // while it fades in over 140 ms.
            val wfoAnimation = ValueAnimator.ofFloat(0F, 1F)
                    .apply {
                        addUpdateListener({ wfiAnimation: ValueAnimator ->
                            val animationFraction = wfiAnimation.animatedFraction
                            guessDrawShowPainterAndPartnerWorksHolderLlWord?.apply {
                                alpha = animationFraction
                                translationY = (1F - animationFraction) * height
                            }
                        })
                        // 2400 ms into the full timeline, pulled forward by any shortfall.
                        startDelay = 2400L + prepareDuration
                        duration = 140L
                    }
            // 投票正确用户渐现动画
            guessDrawShowPainterAndPartnerWorksHolderLlVotedRightUsers?.alpha = 0f
            // The voted-users row fades in while moving from one height above its place to one
            // height below; vufo1Animation then brings it back up to 0.
            val vufiAnimation = ValueAnimator.ofFloat(0f, 1f)
                    .apply {
                        addUpdateListener({ votedUsersFadeIn ->
                            val alphaAnimatedValue = votedUsersFadeIn.animatedFraction
                            guessDrawShowPainterAndPartnerWorksHolderLlVotedRightUsers?.apply {
                                alpha = alphaAnimatedValue
                                translationY = evaluate(-height.toFloat(), height.toFloat(), alphaAnimatedValue)
                            }
                        })
                        // onVoteRightAnimationStart fires when this child animator reports its
                        // start. The end callback removes this child's own listeners.
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                super.onAnimationStart(animation)
                                listener?.onVoteRightAnimationStart()
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                animation.removeAllListeners()
                            }
                        })
                        // Starts at 4000 ms less any shortfall and lasts 200 ms, ending where
                        // vufo1Animation begins.
                        startDelay = 4000L + prepareDuration
                        duration = 200L
                    }
            // 投票正确的用户上升动画
            val vufo1Animation = ValueAnimator.ofFloat(0f, 1f)
                    .apply {
                        addUpdateListener({ votedUsersFadeIn ->
                            val translationYAnimatedValue = votedUsersFadeIn.animatedFraction
                            guessDrawShowPainterAndPartnerWorksHolderLlVotedRightUsers?.apply({
                                translationY = evaluate(height.toFloat(), 0f, translationYAnimatedValue)
                            })
                        })
                        // Starts right when the fade-in ends and lasts 1040 ms; e.g. with an 80 px
                        // row, translationY is 40 at fraction 0.5.
                        startDelay = 4200L + prepareDuration
                        duration = 1040L
                    }
            // 关闭本holder的动画
            val afoAnimation = ValueAnimator.ofFloat(0f, 1f)
                    .apply {
                        addUpdateListener({ afoAnimation ->
                            val alphaAnimatedValue = 1F - afoAnimation.animatedFraction
                            guessDrawShowPainterAndPartnerWorksHolderLlWord?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderLavPainter?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderLavPartner?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderVPainterBg?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderVPartnerBg?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderIvPainterAvatar?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderItvPainterNickname?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderTvPainterIcon?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderIvPainterWork?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderIvPartnerAvatar?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderItvPartnerNickname?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderTvPartnerIcon?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork?.alpha = alphaAnimatedValue
                            guessDrawShowPainterAndPartnerWorksHolderLlVotedRightUsers?.alpha = alphaAnimatedValue
                        })
                        // Set before startDelay, because the next line reads this duration.
                        duration = 200L
                        // Timed from remainTimeMillis rather than the 5440 ms plan, so alpha
                        // reaches 0 at finishDisplayTimeMillis; e.g. 5440 ms left starts it at
                        // 5240.
                        startDelay = remainTimeMillis - duration
                    }
            // All children start together and differ only by startDelay. For any remainTimeMillis
            // of at least minDuration, afoAnimation ends last, so the set's end, and with it
            // mAnimationFinishListener, falls at remainTimeMillis.
            animation = AnimatorSet()
                    .apply {
                        playTogether(wbiAnimation, wfiAnimation, wtAnimation, papsAnimation, wfoAnimation, vufiAnimation, vufo1Animation, afoAnimation)
                    }
            // Called as soon as the set is built, before animate starts it and before any child's
            // delay has passed.
            listener?.onAnimationStart()
        } else {
            // Below minDuration the holder dismisses itself and no set is returned.
            Log.e("动画执行失败", "buildAnimation: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")
            dismiss()
        }
        return animation
    }

    /**
     * Maps worksAnimatedFraction onto both works, from their start params at 0 to identity at 1.
     * It also maps it onto the alpha of every painter and partner element, except the word and the
     * voted-users row. Called from the layout listeners, from buildAnimation and from wtAnimation.
     */
    private fun updateWorksAnimatedValue() {
        val animationFraction = worksAnimatedFraction
        painterWorkAnimateParams?.let {
            guessDrawShowPainterAndPartnerWorksHolderIvPainterWork?.apply {
                scaleX = evaluate(it.scaleX, 1F, animationFraction)
                scaleY = evaluate(it.scaleY, 1F, animationFraction)
                translationX = evaluate(it.translationX, 0F, animationFraction)
                translationY = evaluate(it.translationY, 0F, animationFraction)
                // A work becomes VISIBLE only once its params exist, so it never shows at its
                // laid-out spot before the start transform is known.
                visibility = View.VISIBLE
            }
        } ?: run {
            // No params yet: the view gets an identity transform but stays INVISIBLE until the
            // layout listener computes the params and calls back in.
            guessDrawShowPainterAndPartnerWorksHolderIvPainterWork?.apply {
                scaleX = 1F
                scaleY = 1F
                translationX = 0F
                translationY = 0F
                visibility = View.INVISIBLE
            }
        }
        partnerWorkAnimateParams?.let {
            guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork?.apply {
                scaleX = evaluate(it.scaleX, 1F, animationFraction)
                scaleY = evaluate(it.scaleY, 1F, animationFraction)
                translationX = evaluate(it.translationX, 0F, animationFraction)
                translationY = evaluate(it.translationY, 0F, animationFraction)
                visibility = View.VISIBLE
            }
        } ?: run {
            guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork?.apply {
                scaleX = 1F
                scaleY = 1F
                translationX = 0F
                translationY = 0F
                visibility = View.INVISIBLE
            }
        }
        // The characters' alpha is written here and in updateCharacterAnimatedValue, each from its
        // own fraction, so whichever runs last wins.
        guessDrawShowPainterAndPartnerWorksHolderLavPainter?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderLavPartner?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderVPainterBg?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderVPartnerBg?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderIvPainterAvatar?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderItvPainterNickname?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderTvPainterIcon?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderIvPainterWork?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderIvPartnerAvatar?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderItvPartnerNickname?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderTvPartnerIcon?.alpha = animationFraction
        guessDrawShowPainterAndPartnerWorksHolderIvPartnerWork?.alpha = animationFraction
    }

    private fun updateCharacterAnimatedValue() {
        val fraction = characterAnimationFraction
        // E.g. a 300 px painter character at fraction 0.5 sits 150 px below its place, and the
        // partner gets the same offset.
        val translationY = (1F - fraction) * characterBaseTranslationY
        guessDrawShowPainterAndPartnerWorksHolderLavPainter?.apply {
            alpha = fraction
            setTranslationY(translationY)
        }
        guessDrawShowPainterAndPartnerWorksHolderLavPartner?.apply {
            alpha = characterAnimationFraction
            setTranslationY(translationY)
        }
    }

    /**
     * Only NaN is replaced; every other value passes through unchanged.
     */
    private fun checkFloatNan(value: Float): Float {
        return if (value.isNaN()) {
            0F
        } else {
            value
        }
    }

    /**
     * Linear interpolation; e.g. evaluate(0.5, 1, 0.5) = 0.75, and fraction 0 returns startValue
     * exactly.
     */
    private fun evaluate(startValue: Float, endValue: Float, fraction: Float): Float {
        return startValue + fraction * (endValue - startValue)
    }

    /**
     * 回调接口
     */
    interface IAnimationListener {
        /**
         * 动画开始时回调
         */
        fun onAnimationStart()

        /**
         * 投票正确动画开始时回调
         */
        fun onVoteRightAnimationStart()
    }
}
