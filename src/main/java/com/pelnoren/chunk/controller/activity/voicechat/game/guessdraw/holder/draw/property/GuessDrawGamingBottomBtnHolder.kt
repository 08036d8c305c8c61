/*
 * Drives the bottom strip over the drawing board: a vote button with a countdown progress bar, the
 * same button reused in the review phase, and a skip-review button with an index/total hint. The
 * owner pushes state in through the onReceived methods, and clicks go back out through
 * GuessDrawGamingBottomBtnClickListener to the Listener. Each button's tag marks that its entrance
 * animation has already played, so repeated calls don't replay it until reset clears the tag.
 * mChatWhileAnimatorSet holds the main button's current show or hide animation, and the pulse and
 * bounce animators also drive its scale. The vote button takes the width stored by
 * onReceivedDrawHolderSize, which is 0 until that method has run.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.party.R
import kotlin.math.abs
import kotlin.math.ceil

class GuessDrawGamingBottomBtnHolder(
	val inflater: LayoutInflater,
	parent: ViewGroup?,
	listener: Listener
) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_gaming_bottom_btn_layout) {

	private lateinit var mClGuessDrawGamingHolderDrawRoot: ConstraintLayout

	private lateinit var mClGuessDrawGamingHolderDrawBtn: ConstraintLayout
	private lateinit var mPbGuessDrawGamingHolderDrawProgress: ProgressBar
	private lateinit var mTvGuessDrawGamingHolderDrawDesc: BaseTextView

	private lateinit var mClGuessDrawGamingHolderDrawBtnSkip: ConstraintLayout
	private lateinit var mTvGuessDrawGamingHolderDrawSkip: BaseTextView

	private var mChatWhileAnimatorSet: AnimatorSet? = null
	/**
	 * Board width kept from onReceivedDrawHolderSize and applied to the vote button when voting
	 * starts.
	 */
	private var mWidth: Int = 0
	/**
	 * Last whole-second countdown handled, so ticks within the same second only move the progress
	 * bar.
	 */
	private var mLatestCountDown = 0
	private val mOnBaseClickListener = GuessDrawGamingBottomBtnClickListener(listener)
	/**
	 * Second at which the next pulse is due. For example, the first tick at 35 gives a diff of 35,
	 * so the button pulses and this becomes 31; ticks 34 to 32 give diffs of 3, 2 and 1 and skip;
	 * 31 gives 0, so it pulses again. From 0, countdowns of 1 to 3 never pulse.
	 */
	private var mVoteCountDown = 0
	/**
	 * Built once in initBtnAnim and restarted for each pulse.
	 */
	private var mVoteAnimator: ObjectAnimator? = null
	/**
	 * Bounce from onReceivedGuessDrawVoteAnim; while it runs the countdown pulse is skipped, since
	 * both set scale.
	 */
	private var mGuessDrawVote: AnimatorSet? = null
	private var mSkipReviewTranslationX: ObjectAnimator? = null

	/**
	 * index and total are each stored, so the skip hint can be rebuilt from whichever value
	 * arrives second.
	 */
	private var index: Int = 0
	private var total: Int = 0

	init {
		// This init comes after the property initializers, so mOnBaseClickListener already exists
		// when initView attaches it.
		initView(mLayout)
	}

	override fun initView(view: View) {
		mClGuessDrawGamingHolderDrawRoot =
				view.findViewById(R.id.mClGuessDrawGamingHolderDrawRoot)

		mClGuessDrawGamingHolderDrawBtn =
				view.findViewById(R.id.mClGuessDrawGamingHolderDrawBtn)
		mPbGuessDrawGamingHolderDrawProgress =
				view.findViewById(R.id.mPbGuessDrawGamingHolderDrawProgress)
		mTvGuessDrawGamingHolderDrawDesc =
				view.findViewById(R.id.mTvGuessDrawGamingHolderDrawDesc)
		mClGuessDrawGamingHolderDrawBtnSkip =
				view.findViewById(R.id.mClGuessDrawGamingHolderDrawBtnSkip)
		mTvGuessDrawGamingHolderDrawSkip =
				view.findViewById(R.id.mTvGuessDrawGamingHolderDrawSkip)

		mClGuessDrawGamingHolderDrawBtn.setOnClickListener(mOnBaseClickListener)
		mClGuessDrawGamingHolderDrawBtnSkip.setOnClickListener(mOnBaseClickListener)

		// Built after the lookups because it animates mClGuessDrawGamingHolderDrawBtn.
		initBtnAnim()
	}

	override fun reset() {
		// A null tag means the entrance animation has not played; clearing it lets the next show
		// animate again.
		mClGuessDrawGamingHolderDrawBtn.tag = null
		mClGuessDrawGamingHolderDrawBtn.alpha = 1F
		mClGuessDrawGamingHolderDrawBtn.scaleX = 1F
		mClGuessDrawGamingHolderDrawBtn.scaleY = 1F
		mClGuessDrawGamingHolderDrawBtn.visibility = View.GONE

		mClGuessDrawGamingHolderDrawBtnSkip.tag = null
		mClGuessDrawGamingHolderDrawBtnSkip.alpha = 1F
		mClGuessDrawGamingHolderDrawBtnSkip.scaleX = 1F
		mClGuessDrawGamingHolderDrawBtnSkip.scaleY = 1F
		mClGuessDrawGamingHolderDrawBtnSkip.visibility = View.GONE

		// With the counters at 0, the next vote phase sets its text on the first tick and restarts
		// the pulse schedule.
		total = 0
		index = 0
		mVoteCountDown = 0
		mLatestCountDown = 0

		// end() jumps each animation to its final values before the reference is dropped; the
		// button fade or scale is cancelled instead so the values restored above stay.
		mSkipReviewTranslationX?.end()
		mSkipReviewTranslationX = null

		mChatWhileAnimatorSet?.cancel()
		mChatWhileAnimatorSet = null

		mGuessDrawVote?.end()
		mGuessDrawVote = null

		cancelBtnAnim()
	}

	override fun removeFromContainer() {
		super.removeFromContainer()
		// Reset after removal, so a holder that is added again starts with both buttons hidden.
		reset()
	}

	/**
	 * 根据画板尺寸调整布局
	 */
	fun onReceivedDrawHolderSize(topMargin: Int, width: Int, height: Int) {
		mWidth = width

		val params = mClGuessDrawGamingHolderDrawRoot.layoutParams as ConstraintLayout.LayoutParams
		params.width = width
		// The root spans the top margin plus the board, e.g. 120 + 900 = 1020 px.
		params.height = topMargin + height
		mClGuessDrawGamingHolderDrawRoot.requestLayout()
	}

	fun onReceivedGuessDrawVoteStarted(showVoteBtn: Boolean) {
		if (showVoteBtn) {
			mClGuessDrawGamingHolderDrawBtn.visibility = View.VISIBLE
			mClGuessDrawGamingHolderDrawBtn.alpha = 1F
			(mClGuessDrawGamingHolderDrawBtn.layoutParams as ConstraintLayout.LayoutParams).width =
					mWidth
			mClGuessDrawGamingHolderDrawBtn.requestLayout()

			// On repeated calls the visibility and width are applied again, but the 320 ms fade-in
			// only plays the first time after a reset.
			if (mClGuessDrawGamingHolderDrawBtn.tag == null) {
				mClGuessDrawGamingHolderDrawBtn.tag = true
				mChatWhileAnimatorSet?.cancel()
				mChatWhileAnimatorSet = AnimatorSet().apply {
					play(
							ObjectAnimator.ofFloat(
									mClGuessDrawGamingHolderDrawBtn,
									"alpha",
									0F,
									1F
							)
									.apply { duration = 320 }
					)
					start()
				}
			}
		} else {
			// Hidden at once, with no fade.
			mClGuessDrawGamingHolderDrawBtn.visibility = View.GONE
		}
	}

	/**
	 * 画板期间的投票按钮
	 *
	 * @param maxMillis 进度条最大值（毫秒）
	 * @param millis 当前进度（毫秒）
	 */
	fun onReceivedGuessDrawGamingBtnVote(maxMillis: Long, millis: Long) {
		// Rounds up to whole seconds: 4200 ms gives 5, 1 ms gives 1, and 0 or any negative value
		// gives 0, so only millis <= 0 takes the ending branch.
		val countDown = ceil(millis / 1000F).toInt()
		if (countDown > 0) {
			// The bar works in milliseconds, so it moves on every tick.
			mPbGuessDrawGamingHolderDrawProgress.max = maxMillis.toInt()
			mPbGuessDrawGamingHolderDrawProgress.progress = millis.toInt()

			if (mLatestCountDown != countDown) {
				mLatestCountDown = countDown

				mTvGuessDrawGamingHolderDrawDesc.text =
						mTvGuessDrawGamingHolderDrawDesc.context.getString(R.string.room_guess_draw_start_vote_hint)

				// Pulses begin only once 35 seconds or fewer remain, then recur every 4 seconds as
				// traced at mVoteCountDown.
				if (countDown <= 35) {
					val diff = abs(countDown - mVoteCountDown)
					if (diff == 0 || diff >= 4) {
						mVoteCountDown = countDown - 4

						if (mGuessDrawVote?.isRunning != true) {
							startBtnAnim()
						}
					}
				}
			}
		} else {
			// At 0 a visible button fades out; the end listener sets alpha back to 1 and hides it,
			// so the next show starts opaque.
			if (mClGuessDrawGamingHolderDrawBtn.visibility == View.VISIBLE) {
				mChatWhileAnimatorSet?.end()
				mChatWhileAnimatorSet = AnimatorSet().apply {
					play(
							ObjectAnimator.ofFloat(
									mClGuessDrawGamingHolderDrawBtn,
									"alpha",
									1F,
									0F
							)
									.apply {
										addListener(object : AnimatorListenerAdapter() {
											override fun onAnimationEnd(animation: Animator) {
												super.onAnimationEnd(animation)
												mClGuessDrawGamingHolderDrawBtn.alpha = 1F
												mClGuessDrawGamingHolderDrawBtn.visibility =
														View.GONE
											}
										})
										duration = 320
									}
					)
					start()
				}
			}

			// The pulse is stopped whether or not the button was visible.
			cancelBtnAnim()
		}
	}

	/**
	 * 回顾环节的底部按钮
	 */
	fun onReceivedGuessDrawGamingBtnReview(
		isShowReview: Boolean,
		shouldShowDelay: Boolean,
		isSkipReview: Boolean
	) {
		// The review phase always stops the vote pulse first.
		cancelBtnAnim()
		// The button shows only when review is on and no delay is asked for; every other case
		// takes the shrink-out branch.
		if (isShowReview && !shouldShowDelay) {
			mChatWhileAnimatorSet?.end()
			mClGuessDrawGamingHolderDrawBtn.visibility = View.VISIBLE
			mClGuessDrawGamingHolderDrawBtn.scaleX = 1F
			mClGuessDrawGamingHolderDrawBtn.scaleY = 1F
			mClGuessDrawGamingHolderDrawBtn.alpha = 1F
			(mClGuessDrawGamingHolderDrawBtn.layoutParams as ConstraintLayout.LayoutParams).width =
					ConstraintLayout.LayoutParams.WRAP_CONTENT
			mClGuessDrawGamingHolderDrawBtn.requestLayout()

			// A full bar, since the review button has no countdown.
			mPbGuessDrawGamingHolderDrawProgress.max = 100
			mPbGuessDrawGamingHolderDrawProgress.progress = 100

			mTvGuessDrawGamingHolderDrawDesc.visibility = View.VISIBLE
			mTvGuessDrawGamingHolderDrawDesc.text =
					mTvGuessDrawGamingHolderDrawDesc.context.getString(R.string.room_guess_draw_review_continue_chat)

			// The tag set at vote start stays true, so if voting already showed the button, it
			// pops in here only after a reset.
			if (mClGuessDrawGamingHolderDrawBtn.tag == null) {
				mClGuessDrawGamingHolderDrawBtn.tag = true
				mChatWhileAnimatorSet?.end()
				mChatWhileAnimatorSet = AnimatorSet().apply {
					play(
							ObjectAnimator.ofFloat(
									mClGuessDrawGamingHolderDrawBtn,
									"scaleX",
									0F,
									1F
							)
									.apply { duration = 160 }
					).with(
							ObjectAnimator.ofFloat(
									mClGuessDrawGamingHolderDrawBtn,
									"scaleY",
									0F,
									1F
							)
									.apply { duration = 160 }
					).with(
							ObjectAnimator.ofFloat(
									mClGuessDrawGamingHolderDrawBtn,
									"alpha",
									0F,
									1F
							)
									.apply { duration = 160 }
					)
					interpolator = LinearInterpolator()
					start()
				}
			}
		} else {
			// Only a visible button shrinks out; its scale and alpha stay at 0 until the show
			// branch above or reset sets them back to 1.
			if (mClGuessDrawGamingHolderDrawBtn.visibility == View.VISIBLE) {
				mChatWhileAnimatorSet?.end()
				mChatWhileAnimatorSet = AnimatorSet().apply {
					play(
							ObjectAnimator.ofFloat(
									mClGuessDrawGamingHolderDrawBtn,
									"scaleX",
									1F,
									0F
							)
									.apply { duration = 160 }
					).with(
							ObjectAnimator.ofFloat(
									mClGuessDrawGamingHolderDrawBtn,
									"scaleY",
									1F,
									0F
							)
									.apply { duration = 160 }
					).with(
							ObjectAnimator.ofFloat(
									mClGuessDrawGamingHolderDrawBtn,
									"alpha",
									1F,
									0F
							)
									.apply { duration = 160 }
					)
					interpolator = LinearInterpolator()
					addListener(object : AnimatorListenerAdapter() {
						override fun onAnimationEnd(animation: Animator) {
							super.onAnimationEnd(animation)
							mClGuessDrawGamingHolderDrawBtn.visibility = View.GONE
						}
					})
					start()
				}
			}
		}
	}

	/**
	 * 跳过回顾环节整体控制
	 */
	fun onReceivedGuessDrawSkipReview(
		index: Int,
		isSkipReview: Boolean,
		isCanClickSkip: Boolean
	) {
		// Stored before the early return, so a later total update still shows the current index.
		this.index = index
		// When the button can't be clicked it is only hidden; its tag, style and listener are left
		// unchanged.
		if (!isCanClickSkip) {
			mClGuessDrawGamingHolderDrawBtnSkip.visibility = View.GONE
			return
		} else {
			mClGuessDrawGamingHolderDrawBtnSkip.visibility = View.VISIBLE
		}

		mClGuessDrawGamingHolderDrawBtnSkip.alpha = 1F
		// Once skipped, the button gets the other background and loses its listener, so further
		// taps do nothing.
		if (isSkipReview) {
			mClGuessDrawGamingHolderDrawBtnSkip.setBackgroundResource(R.drawable.shape_half_circle_border_black_solid_20b_storke_2dp)

			mClGuessDrawGamingHolderDrawBtnSkip.setOnClickListener(null)
		} else {
			mClGuessDrawGamingHolderDrawBtnSkip.setOnClickListener(mOnBaseClickListener)
			mClGuessDrawGamingHolderDrawBtnSkip.setBackgroundResource(R.drawable.shape_half_circle_border_black_solid_ffe633_storke_2dp)
		}

		// Slides in from -1000 px over 160 ms, once per reset.
		if (mClGuessDrawGamingHolderDrawBtnSkip.tag == null) {
			mClGuessDrawGamingHolderDrawBtnSkip.tag = true
			mSkipReviewTranslationX?.end()
			mSkipReviewTranslationX = ObjectAnimator.ofFloat(
					mClGuessDrawGamingHolderDrawBtnSkip,
					"translationX",
					-1000F,
					0F
			)
					.apply { duration = 160 }
			mSkipReviewTranslationX?.start()
		}

		// total stays 0 until onReceivedGuessDrawSkipReviewTotal supplies it.
		mTvGuessDrawGamingHolderDrawSkip.text =
				mTvGuessDrawGamingHolderDrawSkip.context.getString(
						R.string.room_guess_draw_review_skip_hint,
						index,
						total
				)
	}

	/**
	 * 跳过回顾环节总数量
	 */
	fun onReceivedGuessDrawSkipReviewTotal(total: Int) {
		this.total = total
		// The text is updated even while the skip button is hidden, using the last stored index.
		mTvGuessDrawGamingHolderDrawSkip.text =
				mTvGuessDrawGamingHolderDrawSkip.context.getString(
						R.string.room_guess_draw_review_skip_hint,
						index,
						total
				)
	}

	/**
	 * 播放投票动画
	 */
	fun onReceivedGuessDrawVoteAnim() {
		// The previous bounce is ended so it snaps to its final scale of 1 before the new one
		// starts.
		mGuessDrawVote?.end()
		mGuessDrawVote = AnimatorSet().apply {
			interpolator = LinearInterpolator()
			// Scale X and Y run together through 1, 1.06, 0.95 and 1 over 480 ms.
			playTogether(
					ObjectAnimator.ofFloat(
							mClGuessDrawGamingHolderDrawBtn,
							"scaleX",
							1.00F,
							1.06F,
							0.95F,
							1.00F
					)
							.apply { duration = 480 },
					ObjectAnimator.ofFloat(
							mClGuessDrawGamingHolderDrawBtn,
							"scaleY",
							1.00F,
							1.06F,
							0.95F,
							1.00F
					)
							.apply { duration = 480 }
			)
			start()
		}
	}

	/**
	 * 初始化按钮弹动动画
	 */
	private fun initBtnAnim() {
		// One animator carries both scale holders, so X and Y stay in step over its 640 ms.
		mVoteAnimator = ObjectAnimator.ofPropertyValuesHolder(
				mClGuessDrawGamingHolderDrawBtn,
				PropertyValuesHolder.ofFloat("scaleX", 1.00F, 1.05F, 0.95F, 1.05F, 1.00F),
				PropertyValuesHolder.ofFloat("scaleY", 1.00F, 1.05F, 0.95F, 1.05F, 1.00F)
		).apply {
			duration = 640
			interpolator = LinearInterpolator()
		}
	}

	/**
	 * 开启按钮弹动动画
	 */
	private fun startBtnAnim() {
		mVoteAnimator?.let {
			// cancel before start makes a pulse that is still running restart from its first
			// frame.
			it.cancel()
			it.start()
		}
	}

	/**
	 * 关闭按钮弹动动画
	 */
	private fun cancelBtnAnim() {
		mVoteAnimator?.cancel()
	}

	/**
	 * Implemented by the owner; the main button calls onBottomBtnOrBoardClick and the skip button
	 * calls onSkipReviewClick.
	 */
	interface Listener {
		fun onBottomBtnOrBoardClick()

		fun onSkipReviewClick()
	}
}
