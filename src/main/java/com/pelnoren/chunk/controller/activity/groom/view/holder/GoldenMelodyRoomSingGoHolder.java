/*
 * Plays an entrance animation: a text image slides in from the left edge of the root with a small
 * bounce at the end, while a hand image slides in from its own width to the right. Both start
 * whenever the root's layout changes. If a view has not yet been measured, its animation waits for
 * that view's first layout, so the start offsets use real widths. The animator fields hold the
 * running animations, and a shared end listener clears them. Detaching ends both animations and
 * drops any pending layout listeners.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.party.R;

public class GoldenMelodyRoomSingGoHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {
	/**
	 * Shared by both animations. When one ends, it removes its listeners and clears the matching
	 * field, so the stop methods won't touch a finished animator.
	 */
	private Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			animation.removeAllListeners();
			if (mTextAnimator == animation) {
				mTextAnimator = null;
			} else if (mHandAnimator == animation) {
				mHandAnimator = null;
			}
		}
	};
	private Animator mTextAnimator;
	private ImageView goldenMelodyRoomSingGoHolder_iv_text;
	private ImageView goldenMelodyRoomSingGoHolder_iv_hand;
	/**
	 * One-shot: it removes itself on the first layout, then positions and starts the text
	 * animation.
	 */
	private final View.OnLayoutChangeListener mTextLaidOutListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			v.removeOnLayoutChangeListener(this);
			resetTextView();
			startTextAnim();
		}
	};
	private Animator mHandAnimator;
	private final View.OnLayoutChangeListener mHandLaidOutListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			v.removeOnLayoutChangeListener(this);
			resetHandView();
			startHandAnim();
		}
	};
	/**
	 * Taken from the hand view's start margin. The text overshoots by this much and then bounces
	 * back by half of it.
	 */
	private final float textHandPadding;
	private final float textHandPaddingHalf;

	public GoldenMelodyRoomSingGoHolder(FrameLayout rootView) {
		super(rootView);
		// The hand view must already be inflated here, since its margin is read right after super
		// returns.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) goldenMelodyRoomSingGoHolder_iv_hand.getLayoutParams();
		textHandPadding = lp.getMarginStart();
		textHandPaddingHalf = textHandPadding / 2;
	}


	@Override
	protected View onCreateView(LayoutInflater inflate, FrameLayout rootView) {
		View view = inflate.inflate(R.layout.part_golden_melody_room_status_sing_go, rootView, false);
		goldenMelodyRoomSingGoHolder_iv_text = view.findViewById(R.id.goldenMelodyRoomSingGoHolder_iv_text);
		goldenMelodyRoomSingGoHolder_iv_hand = view.findViewById(R.id.goldenMelodyRoomSingGoHolder_iv_hand);
		return view;
	}

	@Override
	protected void onRootViewLayoutChanged() {
		// A width above zero means the view is already measured and can animate now. Otherwise the
		// start waits for its layout, since the offsets depend on widths.
		if (goldenMelodyRoomSingGoHolder_iv_text.getWidth() > 0) {
			resetTextView();
			startTextAnim();
		} else {
			goldenMelodyRoomSingGoHolder_iv_text.addOnLayoutChangeListener(mTextLaidOutListener);
		}
		if (goldenMelodyRoomSingGoHolder_iv_hand.getWidth() > 0) {
			resetHandView();
			startHandAnim();
		} else {
			goldenMelodyRoomSingGoHolder_iv_hand.addOnLayoutChangeListener(mHandLaidOutListener);
		}
	}

	@Override
	protected void onRootViewDetachedFromWindow(View v) {
		super.onRootViewDetachedFromWindow(v);
		stopTextAnimByEnd();
		stopHandAnimByEnd();
		// Pending one-shot listeners are removed so an animation can't start after detach.
		goldenMelodyRoomSingGoHolder_iv_text.removeOnLayoutChangeListener(mTextLaidOutListener);
		goldenMelodyRoomSingGoHolder_iv_hand.removeOnLayoutChangeListener(mHandLaidOutListener);
	}

	private void resetTextView() {
		stopTextAnimByEnd();
		// Places the text half a root width to the left; for example, a root 1080 wide gives a
		// start of -540.
		goldenMelodyRoomSingGoHolder_iv_text.setTranslationX(- mRootView.getWidth() / 2f);
	}

	private void startTextAnim() {
		// Slides in from the current offset to the padding in 300 ms. It then plays padding, 0,
		// -half padding, 0 in 150 ms; with a padding of 20 that is 20, 0, -10, 0. The whole set
		// begins after 150 ms.
		Animator animator1 = ObjectAnimator.ofFloat(goldenMelodyRoomSingGoHolder_iv_text, "translationX", goldenMelodyRoomSingGoHolder_iv_text.getTranslationX(), textHandPadding);
		animator1.setDuration(300);
		Animator animator2 = ObjectAnimator.ofFloat(goldenMelodyRoomSingGoHolder_iv_text, "translationX", textHandPadding, 0, -textHandPaddingHalf, 0);
		animator2.setDuration(150);
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(animator1, animator2);
		set.setStartDelay(150);
		mTextAnimator = set;
		mTextAnimator.addListener(mAnimatorListener);
		mTextAnimator.start();
	}

	/**
	 * Ends the running set, then clears the field whether or not the end callback already did.
	 */
	private void stopTextAnimByEnd() {
		if (mTextAnimator != null) {
			endAnimator(mTextAnimator);
			mTextAnimator = null;
		}
	}

	private void resetHandView() {
		stopHandAnimByEnd();
		// Starts the hand one full width to the right of its laid-out position.
		goldenMelodyRoomSingGoHolder_iv_hand.setTranslationX(goldenMelodyRoomSingGoHolder_iv_hand.getWidth());
	}

	/**
	 * Slides the hand back to its laid-out position in 300 ms after a 150 ms delay, matching the
	 * text's delay.
	 */
	private void startHandAnim() {
		mHandAnimator = ObjectAnimator.ofFloat(goldenMelodyRoomSingGoHolder_iv_hand, "translationX", goldenMelodyRoomSingGoHolder_iv_hand.getTranslationX(), 0);
		mHandAnimator.setDuration(300);
		mHandAnimator.setStartDelay(150);
		mHandAnimator.addListener(mAnimatorListener);
		mHandAnimator.start();
	}

	private void stopHandAnimByEnd() {
		if (mHandAnimator != null) {
			endAnimator(mHandAnimator);
			mHandAnimator = null;
		}
	}

}
