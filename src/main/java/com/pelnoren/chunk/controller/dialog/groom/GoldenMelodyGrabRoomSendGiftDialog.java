/*
 * Slides a gift-sending panel in from the right inside a host ViewGroup and switches it among
 * three stacked sections: a compact preselected-gift bar, a full gift list and an auto-send bar.
 * Sections are shown or hidden by animating translationX between 0 (on screen) and their own width
 * (off to the right), and the code tells which section is up by reading those translations or the
 * auto-send visibility. show must run first, because its one-time layout pass parks the sections
 * and records the screen positions that the later gift-flight animation needs. The queue methods
 * drive the auto-send bar for slot 0 only, and section clicks are ignored while a tracked
 * animation runs, otherwise forwarded to the listener.
 */
package com.pelnoren.chunk.controller.dialog.groom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 金曲抢房~送礼Dialog
 */
public final class GoldenMelodyGrabRoomSendGiftDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
	/**
	 * Length of every single step. Sequential sets chain two steps, so expanding or collapsing the
	 * gift list takes 1000 ms in all.
	 */
	private final long ANIMATOR_DURATION = 500;

	/**
	 * May be null; every callback site checks it before calling.
	 */
	private final GoldenMelodyGrabRoomSendGiftDialogListener mListener;

	private final View mRoot;
	/**
	 * The parent is held weakly, so once it has been collected show quietly does nothing.
	 */
	private final WeakReference<ViewGroup> mParentRef;
	/**
	 * Child position passed to addView when the panel is attached.
	 */
	private final int mIndex;
	private final GoldenMelodyGrabRoomSendGiftDialogPreSentHolder mPreSentHolder;
	private final GoldenMelodyGrabRoomSendGiftDialogAllGiftsHolder mAllGiftsHolder;
	private final GoldenMelodyGrabRoomSendGiftDialogAutoSendHolder mAutoSendHolder;

	/**
	 * Section transition animators. Each is set when its transition starts and set back to null by
	 * mAnyRunningListener when it ends, so a non-null value means the transition has not finished
	 * yet.
	 */
	private Animator mPreSentHolderOutAndAllHolderInAnimator;
	private Animator mPreSentHolderInAndAllHolderOutAnimator;
	private Animator mPreSentHolderInAnimator;
	private Animator mAllGiftsOutAnimator;
	private Animator mPreSentHolderOutAnimator;
	/**
	 * A single 0-to-1 animator serves both entry (start) and exit (reverse), and it is reused
	 * rather than recreated.
	 */
	private final ValueAnimator mRootLayoutInOutAnimation;

	private final ImageView goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg;
	private final int goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImgWH;
	/**
	 * 记录转场过渡用ImageView的屏幕坐标
	 */
	private final int[] mAnimationGiftImgLocation;

	/**
	 * 记录预选礼物ImageView的屏幕坐标
	 */
	private final int[] mPreSentGiftImgLocation;

	/**
	 * 记录自动赠送礼物ImageView的屏幕坐标
	 */
	private final int[] mAutoSendGiftImgLocation;

	/**
	 * Set on the start of any animator carrying mAnyRunningListener and cleared on its end or
	 * cancel; cannotResponseClick reads it to drop clicks mid-transition.
	 */
	private boolean isAnyAnimationRunning;

	private final DisplayImageOptions mOptions;

	/**
	 * The holder listener fields are declared further down, but Java runs all field initializers
	 * and the instance block before this constructor body, so they are already non-null when the
	 * holders are built here.
	 */
	private GoldenMelodyGrabRoomSendGiftDialog(ViewGroup parent, int index, GoldenMelodyGrabRoomSendGiftDialogListener listener) {
		super();
		this.mOptions = LoadImageUtils.getBuilder(R.drawable.snatch_sing_room_gift_empty).setDuplicateLoadUriToDisplay(false).build();
		this.mParentRef = new WeakReference<ViewGroup>(parent);
		Context context = parent.getContext();
		Resources resources = context.getResources();
		this.mIndex = index;
		this.mListener = listener;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without attaching; show adds it to the parent later.
		mRoot = inflater.inflate(R.layout.dialog_groom_send_gift, parent, false);

		goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg = (ImageView) mRoot.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg);
		goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImgWH = resources.getDimensionPixelSize(R.dimen.icon_super);
		mPreSentHolder = new GoldenMelodyGrabRoomSendGiftDialogPreSentHolder(mRoot, mPreSentHolderListener);
		mAllGiftsHolder = new GoldenMelodyGrabRoomSendGiftDialogAllGiftsHolder(mRoot, mAllGiftsHolderListener);
		mAutoSendHolder = new GoldenMelodyGrabRoomSendGiftDialogAutoSendHolder(mRoot, 0, mAutoSendHolderListener);
		mRootLayoutInOutAnimation = ValueAnimator.ofFloat(0f, 1f);
		mRootLayoutInOutAnimation.setDuration(ANIMATOR_DURATION);
		mRootLayoutInOutAnimation.addUpdateListener(mRootLayoutAnimatorProgressListener);
		mRootLayoutInOutAnimation.addListener(mRootLayoutAnimatorReleaseListener);
		mRootLayoutInOutAnimation.addListener(mAnyRunningListener);
		// -1 in the first slot marks "not measured yet", so each location is read only once, on
		// the first layout after show.
		mAnimationGiftImgLocation = new int[]{-1, -1};
		mPreSentGiftImgLocation = new int[]{-1, -1};
		mAutoSendGiftImgLocation = new int[]{-1, -1};
	}

	/**
	 * Builds the panel and fills in the recipient and the user's own balance on the gift-list
	 * holder. Showing it is left to the caller.
	 */
	public static GoldenMelodyGrabRoomSendGiftDialog make(ViewGroup parent, int at, GoldenMelodyGrabUserEntity entity, long kBeanNum, GoldenMelodyGrabRoomSendGiftDialogListener listener) {
		GoldenMelodyGrabRoomSendGiftDialog dialog = new GoldenMelodyGrabRoomSendGiftDialog(parent, at, listener);
		dialog.updateTarget(entity);
		dialog.updateOwnKBeanNum(kBeanNum);
		return dialog;
	}

	@Override
	public void show() {
		// A panel that is already attached, including one still sliding out, is not shown again.
		if (mRoot.getParent() == null) {
			ViewGroup parent = mParentRef.get();
			if (parent != null) {
				// The listener is registered before addView so that it fires on the first layout.
				// At that point the views have real sizes and screen positions, and the root's
				// translationX is still 0.
				mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The three set-up calls run while the root is still in place, so all
						// recorded locations come from the same layout pass. Only differences
						// between them are used later.
						toAllGiftsStateFromRight();
						toAutoSendStateFromRight();
						toPreSentStateFromRight();
						// Removed at once so later layouts do not re-park the sections or restart
						// the entry slide.
						mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// Moves the root fully off to the right before the first frame of the
						// slide-in, which then brings it back to 0.
						mRoot.setTranslationX(mRoot.getWidth());
						startRootLayoutInAnimator();
					}
				});
				parent.addView(mRoot, mIndex);
				if (mListener != null) {
					// Fires right after attaching, before the slide-in has run.
					mListener.onGoldenMelodyGrabRoomSendGiftDialogShown(this);
				}
			}
		}
	}

	@Override
	public void dismiss() {
		if (mRoot.getParent() != null) {
			// The view is detached only when the reverse animation ends, and only through
			// mRootLayoutAnimatorReleaseListener.
			startRootLayoutOutAnimator();
		}
	}

	@Override
	public boolean isShowing() {
		// Being attached counts as showing, so this stays true during the exit slide.
		return mRoot.getParent() != null;
	}

	@Override
	public Activity provideActivity() {
		Context context = mRoot.getContext();
		// Returns null when the root was inflated from a context that is not an Activity.
		return context instanceof Activity ? (Activity) context : null;
	}

	//================================================================================//
	//================================================================================//
	//=====================================Operates===================================//

	private void updateTarget(GoldenMelodyGrabUserEntity entity) {
		mAllGiftsHolder.updateTarget(entity);
	}

	public void updateOwnKBeanNum(long kBeanNum) {
		mAllGiftsHolder.updateOwnKBeanNum(kBeanNum);
	}

	/**
	 * 刷新礼物列表
	 *
	 * @param gifts      列表数据
	 * @param preSelGift 需要默认选中的礼物
	 */
	public void refreshGifts(List<ImagePresentEntity> gifts, ImagePresentEntity preSelGift) {
		mPreSentHolder.refreshPreSentGift(preSelGift);
		mAllGiftsHolder.refreshGifts(gifts, preSelGift);
	}

	/**
	 * 刷新礼物详情
	 *
	 * @param preSelGift 需要默认选中的礼物
	 */
	public void updatePreSentGift(ImagePresentEntity preSelGift) {
		mPreSentHolder.refreshPreSentGift(preSelGift);
		mAllGiftsHolder.updatePreSentGift(preSelGift);
	}

	public void refreshSpeedStatus(boolean leftEnable, boolean rightEnable) {
		mAutoSendHolder.refreshSpeedStatus(leftEnable, rightEnable);
	}

	//=====================================Operates===================================//
	//================================================================================//
	//================================================================================//
	//==================================Send Gift Queue===============================//
	public void insert(int k, String imgUrl) {
		// Only queue slot 0 is handled here. Calls for any other slot are ignored, and the same
		// holds for the methods below.
		if (k == 0) {
			// The section switch happens only when the auto-send bar is hidden. Either way the bar
			// is then set to show the new gift image.
			if (mAutoSendHolder.getRoot().getVisibility() != View.VISIBLE) {
				// Exact equality to 0, so a section that is still sliding counts as off screen and
				// no switch starts.
				if (mPreSentHolder.getRoot().getTranslationX() == 0) {
					// Loads the gift into the flying image before the flight starts, so the flight
					// shows the gift being queued.
					ImageLoader.ins().displayImage(imgUrl, goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg, mOptions);
					preSent2AutoSendState();
				} else if (mAllGiftsHolder.getRoot().getTranslationX() == 0) {
					// From the full list there is no flight. The list just slides out and the
					// auto-send bar appears at once.
					allGifts2AutoSendState();
				}
			}
			mAutoSendHolder.change2NormalState(imgUrl);
		}
	}

	public void update(int k, int remainCount) {
		if (k == 0) {
			mAutoSendHolder.updateAutoSendRemainCounts(remainCount);
		}
	}

	public void completed(int k) {
		if (k == 0) {
			mAutoSendHolder.change2NormalState();
		}
	}

	public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean isNeedReset, int k, long millis) {
		if (k == 0) {
			mAutoSendHolder.updateAutoSendRemainTimeMillis(isNeedReset, millis);
		}
	}

	public void remove(int k) {
		if (k == 0) {
			// Hides the auto-send bar and brings back the preselected bar, even if the full list
			// was open before auto-send began.
			autoSend2PreSentState();
		}
	}

	public void clear() {
		remove(0);
	}


	//==================================Send Gift Queue===============================//
	//================================================================================//
	//================================================================================//
	//=====================================Animators==================================//

	private final GoldenMelodyGrabRoomSendGiftDialogPreSentHolder.GoldenMelodyGrabRoomSendGiftDialogPreSentHolderListener mPreSentHolderListener = new GoldenMelodyGrabRoomSendGiftDialogPreSentHolder.GoldenMelodyGrabRoomSendGiftDialogPreSentHolderListener() {
		@Override
		public void onSendClicked(ImagePresentEntity preSentGift) {
			// This check, used by each holder callback, drops the click while any tracked
			// animation, including the panel's own entry or exit slide, is in progress.
			if (cannotResponseClick()) {
				return;
			}
			if (mListener != null) {
				mListener.onSendGiftClicked(preSentGift);
			}
		}

		@Override
		public void onExpandClicked() {
			if (cannotResponseClick()) {
				return;
			}
			preSent2AllGiftsState();
		}
	};
	private final GoldenMelodyGrabRoomSendGiftDialogAllGiftsHolder.GoldenMelodyGrabRoomSendGiftDialogAllGiftsHolderListener mAllGiftsHolderListener = new GoldenMelodyGrabRoomSendGiftDialogAllGiftsHolder.GoldenMelodyGrabRoomSendGiftDialogAllGiftsHolderListener() {
		@Override
		public void onRechargeClicked() {
			if (cannotResponseClick()) {
				return;
			}
			if (mListener != null) {
				mListener.onRechargeClicked();
			}
		}

		@Override
		public void onShrinkClicked() {
			if (cannotResponseClick()) {
				return;
			}
			allGifts2PreSentState();
		}

		@Override
		public void onGiftClicked(ImagePresentEntity gift) {
			if (cannotResponseClick()) {
				return;
			}
			if (mListener != null) {
				mListener.onSendGiftClicked(gift);
			}
		}
	};

	private final GoldenMelodyGrabRoomSendGiftDialogAutoSendHolder.GoldenMelodyGrabRoomSendGiftDialogAutoSendHolderListener mAutoSendHolderListener = new GoldenMelodyGrabRoomSendGiftDialogAutoSendHolder.GoldenMelodyGrabRoomSendGiftDialogAutoSendHolderListener() {
		@Override
		public void onSendGiftClicked(int remainTimes) {
			if (cannotResponseClick()) {
				return;
			}
			if (mListener != null) {
				mListener.onResendClicked(remainTimes);
			}
		}

		@Override
		public void onAutoSendGiftClicked(int amount, int duringTime) {
			if (cannotResponseClick()) {
				return;
			}
			if (mListener != null) {
				mListener.onAutoSendClicked(amount, duringTime);
			}
			// The holder is moved to its auto-sending state locally right after the listener is
			// told, without waiting for any reply from the listener.
			mAutoSendHolder.change2AutoSendingState();
		}

		@Override
		public void onStopAutoSendGiftClicked(int remainTimes) {
			if (cannotResponseClick()) {
				return;
			}
			if (mListener != null) {
				mListener.onStopAutoSendClicked(remainTimes);
			}
		}

		@Override
		public void onAutoSendSpeedDownClicked(int index) {
			if (cannotResponseClick()) {
				return;
			}
			if (mListener != null) {
				mListener.onAutoSendSpeedDownClicked(index);
			}
		}

		@Override
		public void onAutoSendSpeedUpClicked(int index) {
			if (cannotResponseClick()) {
				return;
			}
			if (mListener != null) {
				mListener.onAutoSendSpeedUpClicked(index);
			}
		}
	};


	private final Animator.AnimatorListener mAnyRunningListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationStart(Animator animation) {
			isAnyAnimationRunning = true;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Finds which section animator ended, strips its listeners and clears its field, so
			// stopAllHolderAnimators and the entry code skip it from then on. The shared root
			// animator matches none of these branches and keeps its listeners for reuse.
			if (animation == mPreSentHolderOutAndAllHolderInAnimator) {
				animation.removeAllListeners();
				mPreSentHolderOutAndAllHolderInAnimator = null;
			} else if (animation == mPreSentHolderInAndAllHolderOutAnimator) {
				animation.removeAllListeners();
				mPreSentHolderInAndAllHolderOutAnimator = null;
			} else if (animation == mPreSentHolderInAnimator) {
				animation.removeAllListeners();
				mPreSentHolderInAnimator = null;
			} else if (animation == mAllGiftsOutAnimator) {
				animation.removeAllListeners();
				mAllGiftsOutAnimator = null;
			} else if (animation == mPreSentHolderOutAnimator) {
				animation.removeAllListeners();
				mPreSentHolderOutAnimator = null;
			}
			isAnyAnimationRunning = false;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			// Android also calls onAnimationEnd after a cancel, so the cleanup above still runs
			// for a cancelled transition.
			isAnyAnimationRunning = false;
		}
	};

	private final ValueAnimator.AnimatorUpdateListener mRootLayoutAnimatorProgressListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float fraction = animation.getAnimatedFraction();
			// Maps progress to an offset from the right edge. For example, with width 1080 and
			// fraction 0.25 the root sits at 810, and it reaches 0 at fraction 1.
			mRoot.setTranslationX(mRoot.getWidth() * (1f - fraction));
		}
	};

	private final Animator.AnimatorListener mRootLayoutAnimatorReleaseListener;

	{
		// The onAnimationEnd overload with isReverse exists only from API 26. Below that an
		// adapter with an empty end callback is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mRootLayoutAnimatorReleaseListener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation, boolean isReverse) {
					// Only a reversed run, that is the exit slide, detaches the root and reports
					// the dismissal. A forward entry ending does nothing here.
					if (isReverse) {
						ViewParent parent = mRoot.getParent();
						if (parent instanceof ViewGroup) {
							((ViewGroup) parent).removeView(mRoot);
						}
						if (mListener != null) {
							mListener.onGoldenMelodyGrabRoomSendGiftDialogDismissed(GoldenMelodyGrabRoomSendGiftDialog.this);
						}
					}
				}
			};
		} else {
			mRootLayoutAnimatorReleaseListener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {

				}
			};
		}
	}

	private void startRootLayoutInAnimator() {
		// Pauses (or, before API 19, ends) the root animator and every section animator before the
		// entry slide starts over.
		stopAllHolderAnimators();
		// Panel transitions left paused by an earlier dismissal are finished before entering again.
		for (Animator animator : new Animator[]{mPreSentHolderOutAndAllHolderInAnimator, mPreSentHolderInAndAllHolderOutAnimator, mPreSentHolderInAnimator, mAllGiftsOutAnimator, mPreSentHolderOutAnimator}) {
			if (animator != null && animator.isRunning()) {
				animator.end();
			}
		}
		// start always runs from fraction 0, that is from fully off screen.
		mRootLayoutInOutAnimation.start();
	}

	private void startRootLayoutOutAnimator() {
		stopAllHolderAnimators();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// stopAllHolderAnimators has just paused the root animator, so it is resumed here so
			// that reverse actually plays. Animator.pause and resume exist only from API 19.
			mRootLayoutInOutAnimation.resume();
		}
		// A running animator reverses from its current fraction: dismissing at 0.6 of the entry
		// slides from 0.4×width back to width. Before API 19 the root was ended instead, so the
		// exit plays in full, from 1 to 0.
		mRootLayoutInOutAnimation.reverse();
	}

	private void stopAllHolderAnimators() {
		safePauseAnimator(mRootLayoutInOutAnimation, true);
		safePauseAnimator(mPreSentHolderOutAndAllHolderInAnimator, true);
		safePauseAnimator(mPreSentHolderInAndAllHolderOutAnimator, true);
		safePauseAnimator(mPreSentHolderInAnimator, true);
		safePauseAnimator(mAllGiftsOutAnimator, true);
		safePauseAnimator(mPreSentHolderOutAnimator, true);
	}

	/**
	 * On API 19 and later the animator is paused and keeps its place. Earlier, end jumps it to its
	 * final values, while cancel leaves it where it is. Each call shown here passes true.
	 */
	private void safePauseAnimator(Animator animator, boolean useEndAnimator) {
		if (animator != null && animator.isRunning()) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				animator.pause();
			} else {
				if (useEndAnimator) {
					animator.end();
				} else {
					animator.cancel();
				}
			}
		}
	}

	private boolean cannotResponseClick() {
		return isAnyAnimationRunning;
	}

	private void allGifts2PreSentState() {
		final View allGiftsHolderRoot = mAllGiftsHolder.getRoot();
		// Runs only when the full list is fully on screen. Otherwise the call is a no-op.
		if (allGiftsHolderRoot.getTranslationX() == 0) {
			ObjectAnimator allGiftsHolderOut = ObjectAnimator.ofFloat(allGiftsHolderRoot, "translationX", allGiftsHolderRoot.getTranslationX(), allGiftsHolderRoot.getWidth());
			allGiftsHolderOut.setDuration(ANIMATOR_DURATION);
			final View preSentHolderRoot = mPreSentHolder.getRoot();
			ObjectAnimator preSentHolderIn = ObjectAnimator.ofFloat(preSentHolderRoot, "translationX", preSentHolderRoot.getTranslationX(), 0f);
			preSentHolderIn.setDuration(ANIMATOR_DURATION);

			AnimatorSet animatorSet = new AnimatorSet();
			// The list first slides out to its width, then the preselected bar slides in from
			// wherever it sits, giving 1000 ms in all.
			animatorSet.playSequentially(allGiftsHolderOut, preSentHolderIn);
			mPreSentHolderInAndAllHolderOutAnimator = animatorSet;
			mPreSentHolderInAndAllHolderOutAnimator.addListener(mAnyRunningListener);
			mPreSentHolderInAndAllHolderOutAnimator.start();
			// A null listener does not reset clickability, so setClickable(false) is needed to
			// stop the root from catching touches again.
			mRoot.setOnClickListener(null);
			mRoot.setClickable(false);
		}
	}

	/**
	 * Installed only while the full list is open, so a tap on the bare root collapses back to the
	 * preselected bar.
	 */
	private final View.OnClickListener mRootClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			if (cannotResponseClick()) {
				return;
			}
			allGifts2PreSentState();
		}
	};

	private void preSent2AllGiftsState() {
		final View preSentHolderRoot = mPreSentHolder.getRoot();
		// Runs only when the preselected bar is fully on screen.
		if (preSentHolderRoot.getTranslationX() == 0) {
			ObjectAnimator preSentHolderOut = ObjectAnimator.ofFloat(preSentHolderRoot, "translationX", preSentHolderRoot.getTranslationX(), preSentHolderRoot.getWidth());
			preSentHolderOut.setDuration(ANIMATOR_DURATION);
			final View allGiftsHolderRoot = mAllGiftsHolder.getRoot();
			ObjectAnimator allGiftsHolderIn = ObjectAnimator.ofFloat(allGiftsHolderRoot, "translationX", allGiftsHolderRoot.getTranslationX(), 0);
			allGiftsHolderIn.setDuration(ANIMATOR_DURATION);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playSequentially(preSentHolderOut, allGiftsHolderIn);
			mPreSentHolderOutAndAllHolderInAnimator = animatorSet;
			mPreSentHolderOutAndAllHolderInAnimator.addListener(mAnyRunningListener);
			mPreSentHolderOutAndAllHolderInAnimator.start();
			// Setting a listener also makes the root clickable. It stays until a later transition
			// clears it.
			mRoot.setOnClickListener(mRootClickListener);
		}
	}

	private void toAllGiftsStateFromRight() {
		final View allGiftsHolderRoot = mAllGiftsHolder.getRoot();
		// Uses the width from the first layout to park the list just past the right edge.
		allGiftsHolderRoot.setTranslationX(allGiftsHolderRoot.getWidth());
	}

	private void toAutoSendStateFromRight() {
		final View autoSendHolderRoot = mAutoSendHolder.getRoot();
		ImageView autoSendGiftImgView = mAutoSendHolder.getGoldenMelodyGrabRoomSendGiftDialog_iv_giftImg();
		// The gift image is made visible and its location read before the whole bar is set GONE,
		// because GONE views get no layout position.
		autoSendGiftImgView.setVisibility(View.VISIBLE);
		if (mAutoSendGiftImgLocation[0] == -1) {
			autoSendGiftImgView.getLocationOnScreen(mAutoSendGiftImgLocation);
		}
		autoSendHolderRoot.setVisibility(View.GONE);

		if (mAnimationGiftImgLocation[0] == -1) {
			goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg.getLocationOnScreen(mAnimationGiftImgLocation);
		}
		// The flying image is measured once and then hidden until a flight starts.
		goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg.setVisibility(View.GONE);
	}

	private void toPreSentStateFromRight() {
		ImageView preSentGiftImgView = mPreSentHolder.getGoldenMelodyGrabRoomSendGiftDialog_iv_preSentGiftImg();
		preSentGiftImgView.setVisibility(View.VISIBLE);
		if (mPreSentGiftImgLocation[0] == -1) {
			preSentGiftImgView.getLocationOnScreen(mPreSentGiftImgLocation);
		}
	}

	private void preSent2AutoSendState() {
		final View preSentHolderRoot = mPreSentHolder.getRoot();
		if (preSentHolderRoot.getTranslationX() == 0) {
			ImageView preSendGiftImageView = mPreSentHolder.getGoldenMelodyGrabRoomSendGiftDialog_iv_preSentGiftImg();
			ImageView autoSendGiftImageView = mAutoSendHolder.getGoldenMelodyGrabRoomSendGiftDialog_iv_giftImg();
			// All offsets are relative to the flying image's own laid-out position. Translating by
			// startOffset puts its top-left corner on the preselected gift image, and endOffset
			// puts it on the auto-send gift image.
			int startOffsetX = mPreSentGiftImgLocation[0] - mAnimationGiftImgLocation[0];
			int startOffsetY = mPreSentGiftImgLocation[1] - mAnimationGiftImgLocation[1];
			int endOffsetX = mAutoSendGiftImgLocation[0] - mAnimationGiftImgLocation[0];
			int endOffsetY = mAutoSendGiftImgLocation[1] - mAnimationGiftImgLocation[1];
			// Scale is the target image size over the flying image's base size. For example, with
			// a base of 120 px, a 90 px preselected image gives 0.75 and a 60 px auto-send image
			// gives 0.5.
			float startX = preSendGiftImageView.getWidth() * 1F / goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImgWH;
			float startY = preSendGiftImageView.getHeight() * 1f / goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImgWH;
			float endX = autoSendGiftImageView.getWidth() * 1F / goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImgWH;
			float endY = autoSendGiftImageView.getHeight() * 1f / goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImgWH;
			// A top-left pivot keeps scaling from shifting the corner that the translations line
			// up.
			goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg.setPivotX(0f);
			goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg.setPivotY(0f);
			PropertyValuesHolder translationXH = PropertyValuesHolder.ofFloat("translationX", startOffsetX, endOffsetX);
			// Three keyframes at 0, 0.5 and 1 overshoot the end by 20% of the travel and then
			// settle. For example, start 100 and end 300 give 100, 340, 300.
			PropertyValuesHolder translationYH = PropertyValuesHolder.ofFloat("translationY", startOffsetY, endOffsetY + (endOffsetY - startOffsetY) * 0.2f, endOffsetY);
			PropertyValuesHolder scaleXH = PropertyValuesHolder.ofFloat("scaleX", startX, endX);
			PropertyValuesHolder scaleYH = PropertyValuesHolder.ofFloat("scaleY", startY, endY);
			final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg, translationXH, translationYH, scaleXH, scaleYH);
			animator.setDuration(ANIMATOR_DURATION);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator _animation) {
					goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg.setVisibility(View.VISIBLE);
					// Both real images are hidden during the flight so only the moving copy is
					// seen.
					preSendGiftImageView.setVisibility(View.INVISIBLE);
					autoSendGiftImageView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator _animation) {
					preSendGiftImageView.setVisibility(View.VISIBLE);
					autoSendGiftImageView.setVisibility(View.VISIBLE);
					goldenMelodyGrabRoomSendGiftDialog_iv_animationGiftImg.setVisibility(View.GONE);
					// Unlike the path from the full list, the auto-send bar appears only once the
					// flight has landed.
					mAutoSendHolder.getRoot().setVisibility(View.VISIBLE);
				}
			});
			ObjectAnimator preSentHolderOut = ObjectAnimator.ofFloat(preSentHolderRoot, "translationX", preSentHolderRoot.getTranslationX(), preSentHolderRoot.getWidth());
			preSentHolderOut.setDuration(ANIMATOR_DURATION);

			AnimatorSet animatorSet = new AnimatorSet();
			// The flight and the preselected bar's slide-out both last 500 ms and run side by
			// side.
			animatorSet.playTogether(animator, preSentHolderOut);
			mPreSentHolderOutAnimator = animatorSet;
			mPreSentHolderOutAnimator.addListener(mAnyRunningListener);
			mPreSentHolderOutAnimator.start();

			mRoot.setOnClickListener(null);
			mRoot.setClickable(false);
		}
	}

	private void allGifts2AutoSendState() {
		final View allGiftsHolderRoot = mAllGiftsHolder.getRoot();
		if (allGiftsHolderRoot.getTranslationX() == 0) {
			// Only the list slides out here. No other section slides in, because the auto-send bar
			// is simply made visible.
			mAllGiftsOutAnimator = ObjectAnimator.ofFloat(allGiftsHolderRoot, "translationX", allGiftsHolderRoot.getTranslationX(), allGiftsHolderRoot.getWidth());
			mAllGiftsOutAnimator.setDuration(ANIMATOR_DURATION);
			mAllGiftsOutAnimator.addListener(mAnyRunningListener);
			mAllGiftsOutAnimator.start();

			View autoSendHolderRoot = mAutoSendHolder.getRoot();
			autoSendHolderRoot.setVisibility(View.VISIBLE);
			mRoot.setOnClickListener(null);
			mRoot.setClickable(false);
		}
	}

	private void autoSend2PreSentState() {
		final View autoSendHolderRoot = mAutoSendHolder.getRoot();
		// Acts only while the auto-send bar is visible, so a repeated remove or clear does
		// nothing.
		if (autoSendHolderRoot.getVisibility() == View.VISIBLE) {
			// Resets the bar to its normal state before hiding it, so it starts fresh the next
			// time it appears.
			mAutoSendHolder.change2NormalState();
			autoSendHolderRoot.setVisibility(View.GONE);
			final View preSentHolderRoot = mPreSentHolder.getRoot();
			// Slides in from the bar's current offset, which is its width after either path into
			// auto-send.
			mPreSentHolderInAnimator = ObjectAnimator.ofFloat(preSentHolderRoot, "translationX", preSentHolderRoot.getTranslationX(), 0f);
			mPreSentHolderInAnimator.setDuration(ANIMATOR_DURATION);
			mPreSentHolderInAnimator.addListener(mAnyRunningListener);
			mPreSentHolderInAnimator.start();
			mRoot.setOnClickListener(null);
			mRoot.setClickable(false);
		}
	}
	//=====================================Animators==================================//
	//================================================================================//

	@Override
	public int providePriority() {
		// A constant value reported to DialogHint, the same whatever state the panel is in.
		return 200;
	}


	/**
	 * Callbacks out of the panel. A gift tap on the preselected bar and one in the full list both
	 * arrive as onSendGiftClicked. Shown fires right after attaching, and Dismissed fires only
	 * after the exit slide ends, on API 26 and later.
	 */
	public interface GoldenMelodyGrabRoomSendGiftDialogListener {
		/**
		 * 送礼点击
		 */
		void onSendGiftClicked(ImagePresentEntity gift);

		/**
		 * Carries the remaining count that the auto-send holder reports for a manual resend.
		 */
		void onResendClicked(int remainTimes);

		/**
		 * 去充值
		 */
		void onRechargeClicked();

		/**
		 * Called with the holder's amount and during-time values just before the holder switches
		 * to its auto-sending state.
		 */
		void onAutoSendClicked(int sendTimes, int duringTime);

		/**
		 * 停止自动赠送
		 */
		void onStopAutoSendClicked(int remainTimes);

		/**
		 * 当前赠送频率减一档
		 */
		void onAutoSendSpeedDownClicked(int currentSpeedGear);

		/**
		 * 当前赠送频率加一档
		 */
		void onAutoSendSpeedUpClicked(int currentSpeedGear);

		void onGoldenMelodyGrabRoomSendGiftDialogShown(GoldenMelodyGrabRoomSendGiftDialog dialog);

		void onGoldenMelodyGrabRoomSendGiftDialogDismissed(GoldenMelodyGrabRoomSendGiftDialog dialog);
	}
}
