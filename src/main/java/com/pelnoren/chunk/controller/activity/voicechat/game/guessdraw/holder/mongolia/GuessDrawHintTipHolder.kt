/*
 * Shows one image tip in a container for a time window that ends at a server-time deadline. The
 * image slides up and fades in over 240 ms, then fades out so that the fade-out ends at the
 * deadline, and the tip then dismisses itself. The base class's show inflates the view through
 * onCreateView, binds the drawable in onViewCreated, and calls performAttachToContainer, which
 * adds the view only if more than 480 ms remain. setCenterArea takes effect only if it is called
 * before the view is first created.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

class GuessDrawHintTipHolder(container: ViewGroup, private val drawableResId: Int): GuessDrawMongoliaHolder(container) {

	private var guessDrawHintTipHolderIvImage: ImageView? = null

	private var mCenterAreaMarginTop: Int = 0

	/**
	 * -1 means no center area was set, so onCreateView keeps the layout's own geometry.
	 */
	private var mCenterAreaHeight: Int = -1

	private val fadeInOutDuration = 240L

	/**
	 * 480 ms is the fade-in plus the fade-out, the shortest window both can fit into.
	 */
	private val minDuration = fadeInOutDuration * 2

	private var mCurrentAnimation: Animator? = null

	/**
	 * The listener removes itself when an animation ends. It dismisses only if that animation is
	 * still the current one, so an animation that has been replaced cannot dismiss its successor.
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

	fun setCenterArea(marginTop: Int, height: Int) {
		mCenterAreaHeight = height
		mCenterAreaMarginTop = marginTop
	}

	override fun onCreateView(container: ViewGroup): View? {
		val view: View? = LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_hint_tip, container, false)
		view?.let {
			guessDrawHintTipHolderIvImage = it.findViewById(R.id.guessDrawHintTipHolder_iv_image)
			// The margin and height are applied only for a positive height and only when the
			// center area sits in a FrameLayout.
			if (mCenterAreaHeight > 0) {
				it.findViewById<View?>(R.id.guessDrawHintTipHolder_fl_centerArea)?.apply {
					when (this.layoutParams) {
						is FrameLayout.LayoutParams -> {
							val layoutParams = this.layoutParams as FrameLayout.LayoutParams
							layoutParams.topMargin = mCenterAreaMarginTop
							layoutParams.height = mCenterAreaHeight
							layoutParams.gravity = Gravity.TOP
						}
					}
				}
			}
		}
		return view
	}

	override fun onViewCreated(viewRoot: View) {
		guessDrawHintTipHolderIvImage?.setImageResource(drawableResId)
	}

	override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
		val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
		// The time is checked again in buildAnimation with >=, so a window that passes here still
		// has at least 480 ms when it is built.
		if (remainTimeMillis > minDuration) {
			container.addView(viewRoot)
			animate(finishDisplayTimeMillis)
		} else {
			Log.e("动画执行失败", "performAttachToContainer: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration    drawableResId:$drawableResId  ${this}")
			dismiss()
		}
	}

	override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
		// Listeners are removed before cancel, because cancelling an Animator calls
		// onAnimationEnd, which would otherwise call dismiss again.
		mCurrentAnimation?.apply {
			removeAllListeners()
			cancel()
		}
		mCurrentAnimation = null
		container.removeView(viewRoot)
	}

	private fun animate(finishDisplayTimeMillis: Long) {
		mCurrentAnimation?.apply {
			removeAllListeners()
			cancel()
		}
		mCurrentAnimation = null
		buildAnimation(finishDisplayTimeMillis)?.apply {
			mCurrentAnimation = this
			addListener(mAnimationFinishListener)
			start()
		} ?: run {
			dismiss()
		}
	}

	private fun buildAnimation(finishDisplayTimeMillis: Long): Animator? {
		val serverTimeMillis: Long = VoiceChatRoomConfig.provideServerTimeMillis()
		val remainTimeMillis = finishDisplayTimeMillis - serverTimeMillis
		return guessDrawHintTipHolderIvImage?.let {
			if (remainTimeMillis >= minDuration) {
				val fadeInAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
					addUpdateListener { animator: ValueAnimator ->
						val fraction = animator.animatedFraction
						// translationY goes from the image's full height down to 0, so the image
						// slides up into place.
						it.translationY = (1f - fraction) * (it.height)
						it.alpha = fraction
					}
					duration = fadeInOutDuration
				}
				// Example: with 1000 ms remaining, the fade-out starts after 760 ms and ends at
				// 1000 ms. The fade-in runs from 0 to 240 ms.
				val fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
					addUpdateListener { animator: ValueAnimator ->
						val fraction = animator.animatedFraction
						it.alpha = 1f - fraction
					}
					duration = fadeInOutDuration
					// Delay the fade-out so that it ends at the finish display time
					startDelay = remainTimeMillis - duration
				}
				val animatorSet = AnimatorSet()
				// Both are played together, so the fade-out's delay is measured from the same
				// start as the fade-in.
				animatorSet.playTogether(fadeInAnimator, fadeOutAnimator)
				animatorSet
			} else {
				Log.e("动画执行失败", "buildAnimation: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  drawableResId:$drawableResId  ${this}")
				dismiss()
				null
			}
		}
	}
}
