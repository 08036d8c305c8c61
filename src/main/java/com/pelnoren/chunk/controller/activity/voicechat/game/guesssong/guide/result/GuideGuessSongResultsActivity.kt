/*
 * Builds the results screen of a guided guess-song round and plays its reveal animation. initViews
 * binds the views and links the scroll position to the title background's alpha. The presenter
 * then calls onReceivedWinner with both team lists and a listener. That call fills the blue and
 * red lists with item holders, starts the Lottie backgrounds, and posts the winner animation until
 * after layout. The winner animation fades in the two end images, then reads both scores back from
 * the presenter. It sizes and grows the score bars and staggers the entry of the team titles and
 * lists.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.guide.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.model.guess.song.GuideGuessSongResultUserEntity
import com.pelnoren.party.R

class GuideGuessSongResultsActivity :
    BaseMVPFrameActivity<GuideGuessSongResultsContract.IPresenter, GuideGuessSongResultsContract.IModel>(),
    GuideGuessSongResultsContract.IView {

    /**
     * Title background behind the back button; it starts fully transparent and its alpha follows
     * the scroll position.
     */
    private var guessSongResultActivityBackBg: View? = null

    //玩法背景
    private var guessSongResultActivityBackgroundView: AutoHeightDefaultAnimationView? = null

    //玩法前景
    private var guessSongResultActivityProspectView: AutoHeightDefaultAnimationView? = null

    //常规背景
    private var guessSongResultActivityOrdinaryPerspective: ImageView? = null
    /**
     * Shows the red score, while the left text shows the blue score, matching red on the right of
     * the bar and blue on the left.
     */
    private var guessSongResultActivityIvRightText: StrokeTextView? = null
    private var guessSongResultActivityIvLeftText: StrokeTextView? = null

    /**
     * Left (blue) and right (red) halves of the score bar; their LinearLayout weights are set from
     * the scores once the images have faded in.
     */
    internal var guessSongResultActivityIvLeftProgress: View? = null
    internal var guessSongResultActivityIvRightProgress: View? = null
    private var guessSongResultActivityIvLeftImgView: View? = null
    private var guessSongResultActivityIvRightImgView: View? = null

    internal var guessSongResultActivityProgress: View? = null
    private var guessSongResultActivityScrollView: ScrollView? = null
    private var guessSongResultActivityScrollViewContentLayout: View? = null
    private var capListRootView: View? = null
    internal var subRedTitle: View? = null
    internal var subBlueTitle: View? = null
    internal var subRedListContainer: LinearLayout? = null
    internal var subBlueListContainer: LinearLayout? = null

    /**
     * Built on first use, with its bounds fixed once to a 13dp square; the same instance goes to
     * every item holder of both teams.
     */
    private val songquizBeginnerIcon: Drawable? by lazy {
        ContextCompat.getDrawable(this, R.drawable.public_icn_tiro_seedling)?.also { drawable ->
            val dip2px = DipPxConversion.dip2px(13f)
            drawable.setBounds(0, 0, dip2px, dip2px)
        }
    }

    /**
     * Scroll distance over which the title background goes from transparent to opaque.
     */
    private val dip110 = DipPxConversion.dip2px(110f)
    private val scaleSpeed = (0.8.toFloat() / 300)
    private val alphaSpeed = (0.8.toFloat() / 300)
    private val titleGuideBubble: SparseArray<View> = SparseArray<View>()

    override fun initData() {

    }

    /**
     * setContentView must run before any findViewById below, otherwise every lookup returns null.
     */
    override fun initViews() {
        supportStatusBar(false)
        setContentView(R.layout.activity_guide_guess_song_result_layout)

        supportTitleView(findViewById(R.id.guessSongResultActivity_backLayout), false)
        guessSongResultActivityBackBg = findViewById(R.id.guessSongResultActivity_backBg)
        supportTitleView(guessSongResultActivityBackBg, true)
        val backImgView = findViewById<ImageView>(R.id.guessSongResultActivity_imgBack)
        supportTitleView(backImgView, true)
        backImgView.setOnClickListener(clickListener)
        guessSongResultActivityBackgroundView =
            findViewById(R.id.guessSongResultActivity_backgroundView)
        guessSongResultActivityProspectView =
            findViewById(R.id.guessSongResultActivity_prospectView)
        guessSongResultActivityOrdinaryPerspective =
            findViewById(R.id.guessSongResultActivity_ordinaryPerspective)
        guessSongResultActivityIvRightText =
            findViewById<StrokeTextView>(R.id.guessSongResultActivity_ivRightText)
        guessSongResultActivityIvLeftText =
            findViewById<StrokeTextView>(R.id.guessSongResultActivity_ivLeftText)
        guessSongResultActivityIvLeftProgress =
            findViewById(R.id.guessSongResultActivity_ivLeftProgress)
        guessSongResultActivityIvRightProgress =
            findViewById(R.id.guessSongResultActivity_ivRightProgress)
        guessSongResultActivityIvLeftImgView =
            findViewById(R.id.guessSongResultActivity_ivLeftImgView)
        guessSongResultActivityIvRightImgView =
            findViewById(R.id.guessSongResultActivity_ivRightImgView)
        guessSongResultActivityProgress = findViewById(R.id.guessSongResultActivity_llProgress)

        // Hidden at start, so the title background appears only once the list is scrolled.
        guessSongResultActivityBackBg?.alpha = 0f
        guessSongResultActivityScrollView =
            findViewById<ScrollView>(R.id.guessSongResultActivity_scrollView)
        guessSongResultActivityScrollViewContentLayout =
            findViewById(R.id.guessSongResultActivityScrollViewContentLayout)
        guessSongResultActivityScrollViewContentLayout?.visibility = View.VISIBLE
        guessSongResultActivityScrollView?.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            var alpha = (scrollY * 1.0f / dip110)
            alpha = if (alpha > 1) 1f else (if (alpha < 0) 0f else alpha)
            guessSongResultActivityBackBg?.alpha = alpha
        }

        capListRootView = findViewById<View>(R.id.guessSongResultActivity_capListRoot)
        subBlueTitle = findViewById<View>(R.id.guessSongResultActivity_blueTitle)
        subBlueListContainer =
            findViewById<LinearLayout>(R.id.guessSongResultActivity_blueInnerList)
        subRedTitle = findViewById<View>(R.id.guessSongResultActivity_redTitle)
        subRedListContainer = findViewById<LinearLayout>(R.id.guessSongResultActivity_redInnerList)
    }

    /**
     * Step order matters: the lists are filled first, so the posted layout pass and the title and
     * list fades act on populated containers.
     */
    override fun onReceivedWinner(
        red: List<GuideGuessSongResultUserEntity>,
        blue: List<GuideGuessSongResultUserEntity>,
        mvpAnimatorListener: AnimatorListenerAdapter
    ) {
        onReceivedOrdinaryPerspective()
        addBlueTeamView(subBlueListContainer, blue, mvpAnimatorListener)
        addRedTeamView(subRedListContainer, red, mvpAnimatorListener)
        // Posting defers the animation until after the current layout pass; the bar and image
        // widths it reads are still 0 before then.
        capListRootView?.post {
            capListRootView?.forceLayout()
            onReceivedWinnerAnimator()
        }
        onReceivedPlay()
    }

    /**
     * Fades in both end images together over 320 ms, and only then computes the bar split and
     * starts the later stages.
     */
    private fun onReceivedWinnerAnimator() {
        val left = ObjectAnimator.ofFloat(guessSongResultActivityIvLeftImgView, "alpha", 0f, 1f)
        val right = ObjectAnimator.ofFloat(guessSongResultActivityIvRightImgView, "alpha", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.play(left).with(right)
        animatorSet.duration = 320
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val redScore: Int = mPresenter.getRedScore()
                val blueScore: Int = mPresenter.getBlueScore()
                // Blue share of the total score, in the range 0..1. If both scores are 0 the share
                // is taken as 0.5, so the bars split the row evenly.
                val reality = if (redScore + blueScore == 0) 0.5f else blueScore * 1.0f / (redScore * 1.0f + blueScore)
                // The score values come from the presenter at animation end, not from the lists
                // passed to onReceivedWinner.
                guessSongResultActivityIvLeftText?.text = blueScore.toString()
                guessSongResultActivityIvRightText?.text = redScore.toString()
                val progressWidth = guessSongResultActivityProgress?.width ?: 0
                val imageWidth = guessSongResultActivityIvLeftImgView?.width ?: 0
                // The blue side gets one image width plus its share of the space left between the
                // two images. For example, progressWidth 600, imageWidth 50, blue 30 and red 10
                // give reality 0.75 and margin 425, so the right weight is 175. Each side
                // therefore keeps at least one image width, with even scores giving 300 and 300.
                val margin = ((progressWidth - imageWidth * 2) * reality + imageWidth).toInt()
                val leftLayoutParams =
                    guessSongResultActivityIvLeftProgress?.layoutParams as? LinearLayout.LayoutParams
                // The pixel sums are used as weights, so only their ratio decides the split
                // between the two halves.
                leftLayoutParams?.weight = margin.toFloat()
                guessSongResultActivityIvLeftProgress?.layoutParams = leftLayoutParams
                val rightLayoutParams =
                    guessSongResultActivityIvRightProgress?.layoutParams as? LinearLayout.LayoutParams
                rightLayoutParams?.weight = (progressWidth - margin).toFloat()
                guessSongResultActivityIvRightProgress?.layoutParams = rightLayoutParams
                // Waits until the new weights have been laid out before animating. The listener
                // removes itself on its first call, so the bars grow once per winner animation.
                guessSongResultActivityProgress?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        CommonUtils.removeGlobalOnLayoutListener(
                            guessSongResultActivityProgress,
                            this
                        )
                        // Puts the right bar's scale pivot at the full bar width in its own
                        // coordinates, at or past its right edge; the left bar keeps its default
                        // centre pivot.
                        guessSongResultActivityIvRightProgress?.pivotX =
                            guessSongResultActivityProgress?.width?.toFloat() ?: 0f
                        // Over 880 ms both halves scale horizontally from 0 to full width in step,
                        // driven by the animated fraction.
                        var valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                        valueAnimator?.setDuration(880)
                        valueAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                            val value: Float = animation.getAnimatedFraction().toFloat()
                            guessSongResultActivityIvLeftProgress?.scaleX = value
                            guessSongResultActivityIvRightProgress?.scaleX = value
                        })
                        valueAnimator?.start()
                        // Starts the title and list entries at the same moment as the bar growth;
                        // their own delays space them out.
                        animator(
                            subBlueTitle,
                            subBlueListContainer,
                            subRedTitle,
                            subRedListContainer
                        )
                    }

                    // Staggers four entries, blue title, blue list, red title, red list, with
                    // delays of 440, 800, 1160 and 1484 ms. Each fades from 0 to 1 and slides up
                    // to its resting place from 30, 50, 40 or 50 px below, over 720 ms. A null
                    // view is simply skipped.
                    private fun animator(
                        subBlueTitle: View?,
                        subBlueInnerLayout: View?,
                        subRedTitle: View?,
                        subRedInnerLayout: View?
                    ) {
                        if (null != subBlueTitle) {
                            val aalpha =
                                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                            val tty = PropertyValuesHolder.ofFloat("translationY", 30f, 0f)
                            val alphaObjectAnimator =
                                ObjectAnimator.ofPropertyValuesHolder(subBlueTitle, aalpha, tty)
                            alphaObjectAnimator.startDelay = 440
                            alphaObjectAnimator.duration = 720
                            alphaObjectAnimator.start()
                        }
                        if (null != subBlueInnerLayout) {
                            val aalpha =
                                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                            val tty = PropertyValuesHolder.ofFloat("translationY", 50f, 0f)
                            val alphaObjectAnimator =
                                ObjectAnimator.ofPropertyValuesHolder(subBlueInnerLayout, aalpha, tty)
                            alphaObjectAnimator.startDelay = 800
                            alphaObjectAnimator.duration = 720
                            alphaObjectAnimator.start()
                        }
                        if (null != subRedTitle) {
                            val aalpha =
                                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                            val tty = PropertyValuesHolder.ofFloat("translationY", 40f, 0f)
                            val alphaObjectAnimator =
                                ObjectAnimator.ofPropertyValuesHolder(subRedTitle, aalpha, tty)
                            alphaObjectAnimator.startDelay = 1160
                            alphaObjectAnimator.duration = 720
                            alphaObjectAnimator.start()
                        }
                        if (null != subRedInnerLayout) {
                            val aalpha =
                                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                            val tty = PropertyValuesHolder.ofFloat("translationY", 50f, 0f)
                            val alphaObjectAnimator =
                                ObjectAnimator.ofPropertyValuesHolder(subRedInnerLayout, aalpha, tty)
                            alphaObjectAnimator.startDelay = 1484
                            alphaObjectAnimator.duration = 720
                            alphaObjectAnimator.start()
                        }
                    }
                })
            }
        })
        animatorSet.start()
    }

    /**
     * Fills the blue list, with avatar strokes in the blue team colour.
     */
    private fun addBlueTeamView(
        root: ViewGroup?,
        teamData: List<GuideGuessSongResultUserEntity>,
        mvpAnimatorListener: AnimatorListenerAdapter?
    ) {
        addTeamView(
            root,
            R.id.guessSongResultActivity_blueInnerList,
            teamData,
            mvpAnimatorListener,
            R.color.color_46a8ff
        )
    }

    /**
     * Fills the red list, with avatar strokes in the red team colour.
     */
    private fun addRedTeamView(
        root: ViewGroup?,
        teamData: List<GuideGuessSongResultUserEntity>,
        mvpAnimatorListener: AnimatorListenerAdapter?
    ) {
        addTeamView(
            root,
            R.id.guessSongResultActivity_redInnerList,
            teamData,
            mvpAnimatorListener,
            R.color.color_ff609d
        )
    }

    /**
     * Inflates one item holder per team entry into the container and binds the entry, the shared
     * beginner icon and the presenter's listener; an empty list adds nothing. The lookup by subId
     * returns the container itself, because a View's findViewById matches its own id first; a null
     * root passes a null parent to each holder.
     */
    private fun addTeamView(
        root: ViewGroup?,
        subId: Int,
        teamData: List<GuideGuessSongResultUserEntity>,
        mvpAnimatorListener: AnimatorListenerAdapter?,
        teamColor: Int
    ) {
        val layoutInflater = layoutInflater
        val subRedInnerLayout = root?.findViewById<LinearLayout>(subId)
        teamData.forEach {
            GuideGuessSongResultUserItemHolder.Default(layoutInflater, subRedInnerLayout)
                .setTeamAvatarStrokeColor(teamColor)
                .bind(
                    it,
                    songquizBeginnerIcon,
                    mvpAnimatorListener
                )
        }
    }

    /**
     * Hides the static image and shows both animated layers before loading their local Lottie
     * animations. The background plays once, and the foreground is set to loop. An
     * IllegalArgumentException from either request is caught and ignored, and the visibility
     * changes above are kept.
     */
    private fun onReceivedPlay() {
        guessSongResultActivityOrdinaryPerspective?.visibility = View.GONE
        guessSongResultActivityBackgroundView?.visibility = View.VISIBLE
        guessSongResultActivityProspectView?.visibility = View.VISIBLE
        try {
            LottieAnimationManager.ins().generateLocalAnimation(-57,
                object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity?>() {
                    override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity?) {
                        super.onBuildFinished(absLottieAnimationEntity)
                        absLottieAnimationEntity?.let {
                            guessSongResultActivityBackgroundView?.prepareAndPlayAnimation(it)
                        }
                    }
                })

            LottieAnimationManager.ins().generateLocalAnimation(-58,
                object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity?>() {
                    override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity?) {
                        super.onBuildFinished(absLottieAnimationEntity)
                        absLottieAnimationEntity?.let {
                            guessSongResultActivityProspectView?.prepareAndPlayAnimation(it)
                            guessSongResultActivityProspectView?.setLoop(true)
                        }
                    }
                })
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Shows the static blue background and hides both animated layers; onReceivedWinner hides this
     * image again straight away through onReceivedPlay.
     */
    private fun onReceivedOrdinaryPerspective() {
        guessSongResultActivityOrdinaryPerspective?.visibility = View.VISIBLE
        guessSongResultActivityOrdinaryPerspective?.setImageResource(R.drawable.songquiz_bg_blue)
        guessSongResultActivityBackgroundView?.visibility = View.GONE
        guessSongResultActivityProspectView?.visibility = View.GONE
    }

    /**
     * Does not call super, so the system back action opens the presenter's end dialog instead of
     * closing the screen, the same as the back button.
     */
    @Deprecated("Deprecated in Java", ReplaceWith("mPresenter.showEndDialog()"))
    override fun onBackPressed() {
        mPresenter.showEndDialog(true)
    }

    /**
     * Only the back image is handled; clicks from any other view id do nothing.
     */
    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.guessSongResultActivity_imgBack -> {
                    mPresenter.showEndDialog(true)
                }
            }
        }
    }

    /**
     * Presenter and model factories that BaseMVPFrameActivity uses to create the MVP pair; each
     * call returns a new instance.
     */
    override fun providePresenter(): GuideGuessSongResultsContract.IPresenter {
        return GuideGuessSongResultsPresenter()
    }

    override fun provideModel(): GuideGuessSongResultsContract.IModel {
        return GuideGuessSongResultsModel()
    }
}
