/*
 * Drives the two round buttons of the singer duel room as the view side of an MVP trio: it builds
 * its presenter around the room console, inflates the layout, and forwards clicks on the sub and
 * main button frames to the presenter. The presenter pushes state back through the IView
 * callbacks, which choose what shows inside each button, toggle the unavailable cover, feed the
 * countdown ring and start or stop animations. Showing and hiding both buttons slides and fades
 * them through one shared fraction, so each new slide starts wherever the last one stopped. The
 * pulse, slide and hint-bubble animators are each kept in a field, and their end callbacks compare
 * against that field so a replaced animator leaves the state alone.
 */
package com.pelnoren.chunk.game.singerduel.holders.button

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.FloatRange
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.holders.button.SingerDuelButtonAreaContract.ButtonAction
import com.pelnoren.chunk.game.singerduel.holders.button.SingerDuelButtonAreaContract.IModel
import com.pelnoren.chunk.game.singerduel.holders.button.SingerDuelButtonAreaContract.IPresenter
import com.pelnoren.chunk.game.singerduel.holders.button.SingerDuelButtonAreaContract.IView
import com.pelnoren.party.R
import kotlin.math.roundToLong

/**
 * 主播名场UI 按钮区域
 */
class SingerDuelButtonAreaHolder : BaseMVPFrameHolder<IView, IPresenter, IModel>, IView {

    /**
     * Used when a fragment hosts the holder; the console is only stored here and is later handed
     * to the presenter.
     */
    constructor(
        dependencyFragment: Fragment,
        container: ViewGroup?,
        intent: Intent?,
        console: VoiceChatRoomConsole
    ) : super(dependencyFragment, container, intent) {
        this._console = console
    }

    /**
     * Same as the fragment constructor but for an activity host; both keep the console the same
     * way.
     */
    constructor(
        dependencyActivity: FragmentActivity,
        container: ViewGroup?,
        intent: Intent?,
        console: VoiceChatRoomConsole
    ) : super(dependencyActivity, container, intent) {
        this._console = console
    }

    /**
     * Assigned in whichever constructor runs and read only by providePresenter.
     */
    private val _console: VoiceChatRoomConsole

    /**
     * The presenter gets the room console, so button actions can act on the voice chat room.
     */
    override fun providePresenter(): IPresenter {
        return SingerDuelButtonAreaPresenter(_console)
    }

    override fun provideModel(): IModel {
        return SingerDuelButtonAreaModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.part_singer_duel_button_area, container, false)
    }

    /**
     * Each view reference below is nullable because it is set from findViewById in onViewCreated
     * and every later use goes through a safe call, so a missing view turns that step into a
     * no-op.
     */
    private var singerDuelButtonAreaHolder_fl_subButton: FrameLayout? = null

    private var singerDuelButtonAreaHolder_fl_mainButton: FrameLayout? = null

    private var singerDuelButtonAreaHolder_tv_skip: TextView? = null

    private var singerDuelButtonAreaHolder_scpb_progress: SimpleCircleProgressBar? = null

    private var singerDuelButtonAreaHolder_tv_progress: TextView? = null

    private var singerDuelButtonAreaHolder_iv_progress: ImageView? = null

    private var singerDuelButtonAreaHolder_v_cover: View? = null

    private var singerDuelButtonAreaHolder_iv_singing: View? = null

    private var singerDuelButtonAreaHolder_fsav_originalSing: FixedSizeAnimationView? = null

    private var singerDuelButtonAreaHolder_iv_guideLoading: ImageView? = null

    private var singerDuelButtonAreaHolder_tv_finishSingHint: TextView? = null

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        // Both frames share one click listener and one touch listener, which tell the buttons
        // apart by identity.
        singerDuelButtonAreaHolder_fl_subButton = contentView.findViewById<FrameLayout>(R.id.singerDuelButtonAreaHolder_fl_subButton)
            ?.also { layout ->
                layout.setOnClickListener(_clickListener)
                // The touch listener returns false, so it only dims the frame and the click
                // listener still receives the tap.
                layout.setOnTouchListener(_touchListener)

                SingerDuelConfig.Resources.displayViewBackground("music_killers_room_btn_auxiliary.webp", layout, false)
            }

        singerDuelButtonAreaHolder_fl_mainButton = contentView.findViewById<FrameLayout>(R.id.singerDuelButtonAreaHolder_fl_mainButton)
            ?.also { layout ->
                layout.setOnClickListener(_clickListener)
                layout.setOnTouchListener(_touchListener)

                SingerDuelConfig.Resources.displayViewBackground("music_killers_room_btn_auxiliary.webp", layout, false)

                // Ties the pulse to the window: detaching cancels it but keeps the field set, so
                // on reattach the same animator starts again if it is not already running.
                layout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        _mainButtonHintAnim?.takeIf { !it.isStarted }?.start()
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        _mainButtonHintAnim?.cancel()
                    }
                })
            }

        singerDuelButtonAreaHolder_tv_skip = contentView.findViewById(R.id.singerDuelButtonAreaHolder_tv_skip)

        singerDuelButtonAreaHolder_scpb_progress = contentView.findViewById<SimpleCircleProgressBar>(R.id.singerDuelButtonAreaHolder_scpb_progress)
            ?.apply {
                // Turns the image over the ring as the ring changes, setting rotation to 360 minus
                // the third listener value; for example 90 gives a rotation of 270.
                setOnProgressChangeListener { _, _, angle ->
                    singerDuelButtonAreaHolder_iv_progress?.also { iv ->
                        iv.rotation = 360f - angle
                        iv.visibility = View.VISIBLE
                    }
                }
            }
        // Clipping to the outline keeps the text background inside the view's outline shape; the
        // cover below is clipped the same way.
        singerDuelButtonAreaHolder_tv_progress = contentView.findViewById<TextView>(R.id.singerDuelButtonAreaHolder_tv_progress)
            ?.also { view -> view.clipToOutline = true }
        singerDuelButtonAreaHolder_iv_progress = contentView.findViewById<ImageView>(R.id.singerDuelButtonAreaHolder_iv_progress)
            ?.also { view ->
                SingerDuelConfig.Resources.displayImageResource("music_killers_room_btn_main.webp", view, false)
            }
        singerDuelButtonAreaHolder_v_cover = contentView.findViewById<View>(R.id.singerDuelButtonAreaHolder_v_cover)
            ?.also { view -> view.clipToOutline = true }

        singerDuelButtonAreaHolder_iv_singing = contentView.findViewById(R.id.singerDuelButtonAreaHolder_iv_singing)
        singerDuelButtonAreaHolder_fsav_originalSing = contentView.findViewById(R.id.singerDuelButtonAreaHolder_iv_originalSing)

        singerDuelButtonAreaHolder_iv_guideLoading = contentView.findViewById<ImageView>(R.id.singerDuelButtonAreaHolder_iv_guideLoading)?.also { view ->
            SingerDuelConfig.Resources.displayImageResource("music_killers_icn_guidesing_loading.webp", view, false)
        }
        singerDuelButtonAreaHolder_tv_finishSingHint = contentView.findViewById<TextView>(R.id.singerDuelButtonAreaHolder_tv_finishSingHint)?.also { view ->
            SingerDuelConfig.Resources.displayNineResource("music_killers_img_action_bubble.9.png", view, false)

            // Keeps the pivot on the bubble's bottom-right corner after every layout, so the scale
            // animations grow and shrink it toward that corner even when the text changes its
            // size.
            view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                view.pivotX = view.width.toFloat()
                view.pivotY = view.height.toFloat()
            }
        }
    }

    /**
     * State 0 slides both buttons out; any other state first sets up each frame's content and
     * visibility and then slides them in, so the frames are already visible when the slide-in
     * starts.
     */
    override fun onReceivedButtonStateChanged(
        @SingerDuelButtonAreaContract.ButtonState buttonState: Int,
        mainButtonAction: ButtonAction<out IPresenter>?,
        subButtonAction: ButtonAction<out IPresenter>?
    ) {
        if (buttonState == 0) {
            fadeOutButton()
        } else {
            // A null sub action hides only the sub frame; the main frame is handled on its own
            // below.
            if (subButtonAction == null) {
                singerDuelButtonAreaHolder_fl_subButton?.visibility = View.GONE
            } else {
                // Text actions show their string and clear the guide animation; other sub actions
                // show the loading icon instead, which onReceivedSubButtonGuidePlayingStateChanged
                // later swaps for the looping animation.
                if (subButtonAction.isTextType()) {
                    singerDuelButtonAreaHolder_tv_skip?.also { textView ->
                        textView.setText(subButtonAction.textRes())

                        textView.visibility = View.VISIBLE
                    }
                    singerDuelButtonAreaHolder_fsav_originalSing?.also { layout ->
                        layout.clear()
                        layout.visibility = View.GONE
                    }
                    singerDuelButtonAreaHolder_iv_guideLoading?.visibility = View.GONE
                } else {
                    singerDuelButtonAreaHolder_tv_skip?.visibility = View.GONE
                    singerDuelButtonAreaHolder_fsav_originalSing?.visibility = View.GONE
                    singerDuelButtonAreaHolder_iv_guideLoading?.visibility = View.VISIBLE
                }

                singerDuelButtonAreaHolder_fl_subButton?.visibility = View.VISIBLE
            }

            // Without a main action the pulse is stopped too, so a hidden button is never left
            // scaling.
            if (mainButtonAction == null) {
                singerDuelButtonAreaHolder_fl_mainButton?.visibility = View.GONE
                stopMainButtonHintAnim()
            } else {
                // The cover is shown over the main button whenever its action reports that it is
                // not available.
                if (mainButtonAction.isAvailable()) {
                    singerDuelButtonAreaHolder_v_cover?.visibility = View.GONE
                } else {
                    singerDuelButtonAreaHolder_v_cover?.visibility = View.VISIBLE
                }

                if (mainButtonAction.isTextType()) {
                    singerDuelButtonAreaHolder_tv_progress?.also { textView ->
                        textView.setText(mainButtonAction.textRes())

                        textView.visibility = View.VISIBLE

                    }
                    singerDuelButtonAreaHolder_iv_singing?.visibility = View.GONE
                } else {
                    singerDuelButtonAreaHolder_tv_progress?.visibility = View.GONE
                    singerDuelButtonAreaHolder_iv_singing?.visibility = View.VISIBLE
                }
                // The hint pulse follows the action's own hint flag each time the state changes;
                // onReceivedMainButtonHintStateChanged can also switch it on its own.
                if (mainButtonAction.isButtonInHintState()) {
                    startMainButtonHintAnim()
                } else {
                    stopMainButtonHintAnim()
                }
                // The ring and its image are always shown with a main action, whether it shows
                // text or the singing icon.
                singerDuelButtonAreaHolder_iv_progress?.visibility = View.VISIBLE
                singerDuelButtonAreaHolder_scpb_progress?.visibility = View.VISIBLE
            }

            // The main button frame is made visible only when there is a main action, so a null
            // main action leaves the frame GONE.
            if (mainButtonAction != null) singerDuelButtonAreaHolder_fl_mainButton?.visibility = View.VISIBLE

            fadeInButton()
        }
    }

    /**
     * Only the main action decides the cover; a null main action counts as unavailable and shows
     * it. The sub action is not read.
     */
    override fun onReceivedButtonAvailableState(
        mainButtonAction: ButtonAction<out IPresenter>?,
        subButtonAction: ButtonAction<out IPresenter>?
    ) {
        if (mainButtonAction?.isAvailable() != true) {
            singerDuelButtonAreaHolder_v_cover?.visibility = View.VISIBLE
        } else {
            singerDuelButtonAreaHolder_v_cover?.visibility = View.GONE
        }
    }

    /**
     * The ring takes max first and progress second, the reverse of this method's parameters.
     */
    override fun onReceivedButtonTimeCountdown(progress: Long, max: Long) {
        singerDuelButtonAreaHolder_scpb_progress?.setMaxAndProgress(max, progress)
    }

    /**
     * Three cases: playing and started shows the looping guide animation; playing but not started
     * shows the loading icon; not playing hides both and brings the skip text back. The skip text
     * stays hidden while the guide is playing.
     */
    override fun onReceivedSubButtonGuidePlayingStateChanged(
        isPlaying: Boolean,
        hasStarted: Boolean
    ) {
        if (isPlaying) {
            if (hasStarted) {
                singerDuelButtonAreaHolder_fsav_originalSing?.also { layout ->
                    layout.setLoop(true)
                    layout.visibility = View.VISIBLE
                    SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_guidesing", layout)
                }
                singerDuelButtonAreaHolder_iv_guideLoading?.visibility = View.GONE
            } else {
                singerDuelButtonAreaHolder_fsav_originalSing?.also { layout ->
                    layout.clear()
                    layout.visibility = View.GONE
                }
                singerDuelButtonAreaHolder_iv_guideLoading?.visibility = View.VISIBLE
            }
            singerDuelButtonAreaHolder_tv_skip?.visibility = View.GONE
        } else {
            singerDuelButtonAreaHolder_tv_skip?.visibility = View.VISIBLE
            singerDuelButtonAreaHolder_fsav_originalSing?.also { layout ->
                layout.clear()
                layout.visibility = View.GONE
            }
            singerDuelButtonAreaHolder_iv_guideLoading?.visibility = View.GONE
        }
    }

    /**
     * Lets the presenter switch the pulse without resending the whole button state.
     */
    override fun onReceivedMainButtonHintStateChanged(isHintState: Boolean) {
        if (isHintState) {
            startMainButtonHintAnim()
        } else {
            stopMainButtonHintAnim()
        }
    }

    /**
     * True pops the bubble in and false pops it out; each direction first ends the animation of
     * the other.
     */
    override fun onReceivedStopSingHintStateChanged(inHintStopSingState: Boolean) {
        if (inHintStopSingState) {
            fadeInStopSingHint()
        } else {
            fadeOutStopSingHint()
        }
    }


    /**
     * Compares by reference with the stored frames, so a click from any other view does nothing.
     */
    private inner class ClickListener : OnBaseClickListener() {
        override fun onBaseClick(v: View) {

            if (v === singerDuelButtonAreaHolder_fl_subButton) {
                mPresenter.onSubButtonClicked()
            } else if(v === singerDuelButtonAreaHolder_fl_mainButton) {
                mPresenter.onMainButtonClicked()
            }
        }

    }

    /**
     * DOWN dims only the touched frame to half alpha; MOVE keeps it; every other action, such as
     * UP or CANCEL, sets both frames back to full alpha.
     */
    private inner class TouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when(event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (v === singerDuelButtonAreaHolder_fl_mainButton) {
                        singerDuelButtonAreaHolder_fl_mainButton?.alpha = 0.5f
                    } else if (v === singerDuelButtonAreaHolder_fl_subButton) {
                        singerDuelButtonAreaHolder_fl_subButton?.alpha = 0.5f
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // keep the pressed alpha while the finger moves
                }
                else -> {
                    singerDuelButtonAreaHolder_fl_mainButton?.alpha = 1f
                    singerDuelButtonAreaHolder_fl_subButton?.alpha = 1f
                }
            }

            return false
        }
    }

    private val _clickListener = ClickListener()

    private val _touchListener = TouchListener()

    /**
     * The slide animator currently running, or null once it has ended or been replaced.
     */
    private var _translationYAnimator: ValueAnimator? = null

    /**
     * 0 means both buttons fully in place and opaque, 1 means shifted fully to the side and
     * transparent; only refreshButtonTranslationY writes it.
     */
    @FloatRange(0.0, 1.0) private var _translationYFraction = 0f

    /**
     * The full sideways shift at fraction 1, 110 dp in pixels; the slide changes translationX
     * despite the Y in the related names.
     */
    private val translationXBig: Float =
        DipPxConversion.dip2px(110f).toFloat()

    /**
     * Slides the buttons back in from the current fraction. The old animator loses its listeners
     * before it is paused, so its end callback can neither clear the field nor hide the frames
     * after this call.
     */
    private fun fadeInButton() {
        _translationYAnimator?.let { animator ->
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            if (animator.isRunning) animator.pause()
        }
        _translationYAnimator = null

        // Near the resting position it jumps straight to 0 rather than starting a very short
        // animation.
        if (_translationYFraction <= 0.1f) {
            refreshButtonTranslationY(0f)
        } else {
            ValueAnimator.ofFloat(_translationYFraction.toFloat(), 0f)
                .apply {

                    // The time scales with the distance left: from fraction 0.6 the slide takes
                    // 350 × 0.6 = 210 ms.
                    duration = (350 * (_translationYFraction / 1f)).roundToLong()
                    interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

                    addUpdateListener { animation ->
                        refreshButtonTranslationY(animation.animatedValue as Float)
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The identity check keeps a replaced animator from clearing the field
                            // that now holds its successor.
                            if (animation === _translationYAnimator) {
                                _translationYAnimator = null
                            }
                        }
                    })

                    start()

                    _translationYAnimator = this
                }
        }
    }

    /**
     * Slides the buttons out toward fraction 1 with the same replacement rules as fadeInButton.
     */
    private fun fadeOutButton() {
        _translationYAnimator?.let { animator ->
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            if (animator.isRunning) animator.pause()
        }
        _translationYAnimator = null

        // At 0.9 or more it jumps straight to 1; this path only moves and fades the frames and
        // leaves their visibility unchanged.
        if (_translationYFraction >= 0.9f) {
            refreshButtonTranslationY(1f)
        } else {
            ValueAnimator.ofFloat(_translationYFraction.toFloat(), 1f)
                .apply {

                    // The time scales with the distance left: from fraction 0.2 the slide takes
                    // 350 × 0.8 = 280 ms.
                    duration = (350 * ((1f - _translationYFraction) / 1f)).roundToLong()
                    interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()

                    addUpdateListener { animation ->
                        refreshButtonTranslationY(animation.animatedValue as Float)
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The frames become GONE only when this animator is still the current
                            // one, so a slide-in that replaced it keeps them visible.
                            if (animation === _translationYAnimator) {
                                singerDuelButtonAreaHolder_fl_mainButton?.visibility = View.GONE
                                singerDuelButtonAreaHolder_fl_subButton?.visibility = View.GONE

                                _translationYAnimator = null
                            }
                        }
                    })

                    start()

                    _translationYAnimator = this
                }
        }
    }

    /**
     * Applies one fraction to both frames at once and stores it as the starting point for the next
     * slide: 0.5 gives half of the 110 dp shift and alpha 0.5.
     */
    private fun refreshButtonTranslationY(@FloatRange(0.0, 1.0) fraction: Float) {

        _translationYFraction = fraction

        val x = translationXBig * fraction
        val alpha = 1f - fraction

        singerDuelButtonAreaHolder_fl_subButton?.apply {
            translationX = x
            this.alpha = alpha
        }
        singerDuelButtonAreaHolder_fl_mainButton?.apply {
            translationX = x
            this.alpha = alpha
        }
    }

    /**
     * The endless pulse on the main button; the attach listener in onViewCreated also reads it.
     */
    private var _mainButtonHintAnim: ObjectAnimator? = null

    /**
     * Stops any earlier pulse first so only one animator ever scales the main button.
     */
    private fun startMainButtonHintAnim() {
        stopMainButtonHintAnim()

        val buttonView = singerDuelButtonAreaHolder_fl_mainButton ?: return

        // Each cycle grows the button to 110% and back over 1000 ms and repeats until stopped.
        _mainButtonHintAnim = ObjectAnimator.ofPropertyValuesHolder(
            buttonView,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f)
        ).apply {
            duration = 1000
            interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
        }
        _mainButtonHintAnim?.start()
    }

    /**
     * end() moves the animator to its final values, and the scale is then set back to 1 explicitly
     * so the button ends at its normal size.
     */
    private fun stopMainButtonHintAnim() {
        _mainButtonHintAnim?.end()
        _mainButtonHintAnim = null

        singerDuelButtonAreaHolder_fl_mainButton?.apply {
            scaleX = 1f
            scaleY = 1f
        }
    }

    private var _stopSingHintFadeInAnim: ObjectAnimator? = null
    private var _stopSingHintFadeOutAnim: ObjectAnimator? = null

    /**
     * The fade-out loses its listeners before end(), so its end callback cannot hide the bubble
     * that is about to appear.
     */
    private fun fadeInStopSingHint() {
        _stopSingHintFadeOutAnim?.also { animator ->
            animator.removeAllListeners()
            animator.end()
        }
        _stopSingHintFadeOutAnim = null

        val textView = singerDuelButtonAreaHolder_tv_finishSingHint ?: return

        // Grows the bubble from nothing to full size and opacity around the bottom-right pivot set
        // in onViewCreated.
        _stopSingHintFadeInAnim = ObjectAnimator.ofPropertyValuesHolder(
            textView,
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).apply {
            interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            duration = SingerDuelConfig.Animation.Others.STOP_SING_HINT_DURATION
            addListener(object : AnimatorListenerAdapter() {
                // The bubble becomes visible only once this animator actually starts, and only if
                // it is still the current fade-in.
                override fun onAnimationStart(animation: Animator) {
                    if (animation === _stopSingHintFadeInAnim) {
                        textView.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (animation === _stopSingHintFadeInAnim) {
                        _stopSingHintFadeInAnim = null
                    }
                }
            })
        }
        _stopSingHintFadeInAnim?.start()
    }

    /**
     * Ends the fade-in without its listeners, leaving the bubble at full size, and then shrinks it
     * away from there.
     */
    private fun fadeOutStopSingHint() {
        _stopSingHintFadeInAnim?.also { animator ->
            animator.removeAllListeners()
            animator.end()
        }
        _stopSingHintFadeInAnim = null

        val textView = singerDuelButtonAreaHolder_tv_finishSingHint ?: return
        // A bubble that is not visible needs no fade-out, so nothing runs and the field stays
        // null.
        if (textView.visibility == View.VISIBLE) {

            _stopSingHintFadeOutAnim = ObjectAnimator.ofPropertyValuesHolder(
                textView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
            ).apply {
                interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                duration = SingerDuelConfig.Animation.Others.STOP_SING_HINT_DURATION
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // GONE is set only at the end of the fade-out that is still current, so a
                        // fade-in started meanwhile keeps the bubble visible.
                        if (animation === _stopSingHintFadeOutAnim) {
                            _stopSingHintFadeOutAnim = null
                            textView.visibility = View.GONE
                        }
                    }
                })
            }
            _stopSingHintFadeOutAnim?.start()

        }
    }
}
