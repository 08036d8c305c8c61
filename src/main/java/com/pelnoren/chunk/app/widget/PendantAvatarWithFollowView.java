/*
 * Draws a circular avatar with a pendant image over it inside a custom ViewGroup, and can turn
 * that area in 3D to reveal a follow button and up to three recommendation bubbles, then turn it
 * back. onMeasure derives every child size and offset from one scale factor taken against a
 * 171-unit design square, and stores the offsets in fields that the inner OverTurnAreaLayout reads
 * when it positions the avatar, pendant, button, bubbles and reconnecting overlay. An
 * entity-driven animation view sits behind the turning area, and a reconnecting overlay with three
 * moving images can be shown over the avatar. mStatus records whether the flip is idle, finished
 * or running, and clicks reach a PendantAvatarListener only while no flip is running. Images load
 * through the app ImageLoader, using option sets that all instances share.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView;
import com.pelnoren.party.R;

public class PendantAvatarWithFollowView extends ViewGroup {
	/**
	 * Shared by every instance and built lazily by getAvatarOptions; volatile so the
	 * double-checked creation publishes a fully built object to other threads.
	 */
	private static volatile DisplayImageOptions mAvatarOptions;
	/**
	 * Built lazily by getPendantOptions with setDuplicateLoadUriToDisplay(false), and shared like
	 * mAvatarOptions.
	 */
	private static volatile DisplayImageOptions mPendantOptions;

	/**
	 * Holds every child that turns with the 3D flip. Both switch methods animate its rotationY,
	 * and the fade-out shrinks its scale.
	 */
	private final OverTurnAreaLayout mOverTurnAreaLayout;
	/**
	 * Added to this view before mOverTurnAreaLayout, so it is drawn underneath the turning area;
	 * it stays GONE until playSingAnimation.
	 */
	private final FixedSizeAnimationView mAnimationView;
	private final CircleImageView mAvatarView;
	private final View mAvatarMongolia;
	/**
	 * Overlay shown by displayReconnecting; it is measured and laid out with exactly the avatar's
	 * box.
	 */
	private final View mReconnectingMongoliaView;
	private final ImageView mReconnectingAnimViewL;
	private final ImageView mReconnectingAnimViewT;
	private final ImageView mReconnectingAnimViewR;
	private final TextView mReconnectingHintTextView;
	private final ImageView mPendantView;
	/**
	 * Small copy of the avatar inside the follow button; every avatar display call loads the same
	 * URL into both this view and mAvatarView.
	 */
	private final CircleImageView mFollowButtonAvatarView;
	private final TextView mFollowButtonView;
	/**
	 * The clickable follow button. It holds mFollowButtonView with mFollowButtonAvatarView drawn
	 * on top at the start edge, and stays GONE until the first half of the follow flip ends.
	 */
	private final FrameLayout mFollowButtonLayout;
	/**
	 * Each of the three reason slots is a vertical stack: a horizontal bubble row (optional image
	 * plus text) above a small corner mark.
	 */
	private final LinearLayout mRecommendReason1Layout;
	private final LinearLayout mRecommendReason1ChildLayout;
	private final ImageView mRecommendReason1TextDrawable;
	private final TextView mRecommendReason1Text;
	private final ImageView mRecommendReason1CornerMark;
	private final LinearLayout mRecommendReason2Layout;
	private final LinearLayout mRecommendReason2ChildLayout;
	private final ImageView mRecommendReason2TextDrawable;
	private final TextView mRecommendReason2Text;
	private final ImageView mRecommendReason2CornerMark;
	private final LinearLayout mRecommendReason3Layout;
	private final LinearLayout mRecommendReason3ChildLayout;
	private final ImageView mRecommendReason3TextDrawable;
	private final TextView mRecommendReason3Text;
	private final ImageView mRecommendReason3CornerMark;
	//normal/follow
	private final int STATUS_NORMAL=1;
	private final int STATUS_FOLLOW=2;
	/**
	 * mStatus holds STATUS_ANIMATING from the moment either flip starts until its end callback
	 * runs; while it does, avatar and follow clicks are dropped.
	 */
	private final int STATUS_ANIMATING=3;
	/**
	 * Starts at STATUS_NORMAL; only the two flip methods and reset2NormalStatus change it.
	 */
	private int mStatus=STATUS_NORMAL;
	//dimens - static
	private int mDesignAvatarAreaHeight;
	/**
	 * Follow button text size in pixels; init sets 10 when the attribute is absent.
	 */
	private int mTextSize;
	private int mFollowedTextColor = 0x14;
	private int mUnfollowTextColor;
	/**
	 * Border width in pixels for mFollowButtonAvatarView; the border colour switches between the
	 * two stroke colours below with the followed state.
	 */
	private int mFollowButtonAvatarStrokeWidth;
	private int mFollowButtonAvatarStrokeColor;
	private int mFollowedButtonAvatarStrokeColor;
	//dimens - dynamic
	private float mAvatarAreaLayoutCenterY;
	/**
	 * These fields, and mAvatarAreaLayoutCenterY, are written in onMeasure and read during layout,
	 * so they always reflect the latest measure pass. mFollowButtonMarginTop counts from the top
	 * of the turning area; the reason offsets count from its centre.
	 */
	private float mFollowButtonMarginTop;
	private float mRecommendReason1EndOffsetToCenter;
	private float mRecommendReason2StartOffsetToCenter;
	private float mRecommendReason3EndOffsetToCenter;
	/**
	 * The top offsets are negative design values, so each reason bubble starts above the turning
	 * area's vertical centre.
	 */
	private float mRecommendReason1TopOffsetToCenter;
	private float mRecommendReason2TopOffsetToCenter;
	private float mRecommendReason3TopOffsetToCenter;
	/**
	 * Positions of the three reconnecting images and the hint text, relative to the avatar's
	 * edges.
	 */
	private float mReconnectingAnimLMarginAvatarLeft;
	private float mReconnectingAnimLRMarginAvatarTop;
	private float mReconnectingAnimRMarginAvatarRight;
	private float mReconnectingAnimTMarginAvatarTop;
	private float mReconnectingHintTextMarginAvatarBottom;
	//animations
	private AnimatorSet mSwitch2FollowStatusAnim;
	/**
	 * Each flip AnimatorSet is non-null only while its chain is live. The end listener or the
	 * matching stop method sets it back to null, and the switch methods read null as permission to
	 * build a new chain.
	 */
	private AnimatorSet mSwitch2NormalStatusAnim;
	/**
	 * Rebuilt on every onMeasure because its travel distance depends on the scale; it is null
	 * until the first measure pass.
	 */
	private AnimatorSet mReconnectingAnimator;
	/**
	 * The current fade-out set. The end callback in fadeoutAnimation runs only while the ending
	 * set is still this one.
	 */
	private AnimatorSet mFadeoutAnim;
	//resources
	private Drawable mAvatarMongoliaDrawable;
	private Drawable mReconnectingMongoliaDrawable;
	/**
	 * The follow button's looks for the two states, applied by changeFollowStatus and
	 * reset2NormalStatus.
	 */
	private Drawable mUnfollowBackground;
	private Drawable mFollowedBackground;
	private CharSequence mFollowedText;
	private CharSequence mUnfollowText;
	/**
	 * Reasons 1 and 3 default to mDefaultCornerMarkLeft; reason 2 defaults to
	 * mDefaultCornerMarkRight.
	 */
	private Drawable mDefaultCornerMarkLeft;
	private Drawable mDefaultCornerMarkRight;
	private Drawable mDefaultTextImage;
	private int mDefaultReasonTextColor;
	private int mDefaultReasonTextSize;
	/**
	 * Resource id of the default bubble background. It is -1 when the attribute is missing, and
	 * getSafeDrawable turns that into a null background.
	 */
	private int mDefaultBubbleBackgroundResId;
	/**
	 * The last entity passed to playSingAnimation, used only to skip replaying the same instance.
	 */
	private AbsLottieAnimationEntity mCurrentAnimEntity;
	//status
	private boolean isFollowed;
	/**
	 * Set in onDetachedFromWindow when the reconnecting animator was running, so
	 * onAttachedToWindow can start it again.
	 */
	private boolean isReconnectingAnimPlayingWhilePreDetached;
	/**
	 * Receives avatar and follow clicks; while it is null, clicks do nothing.
	 */
	private PendantAvatarListener mListener;
	//config
	/**
	 * 是否安全缩放模式
	 */
	private boolean safeScaleMode=false;
	/**
	 * 在设计尺寸下,是否需要保留多出来的高度
	 */
	private boolean avatarForceCenterMode=false;

	/**
	 * When true, the click listener returns before it checks the status or the listener.
	 */
	private boolean interceptClick;


	public PendantAvatarWithFollowView(Context context) {
		this(context, null);
	}

	public PendantAvatarWithFollowView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * Builds the whole child tree in code. mAnimationView and mOverTurnAreaLayout are the only
	 * direct children, and every other view lives inside the turning area so that one rotation
	 * moves them together. Views that depend on state start GONE. init reads the attributes only
	 * after all children exist, because it styles those children.
	 */
	public PendantAvatarWithFollowView(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		//Controls
		mOverTurnAreaLayout = new OverTurnAreaLayout(context);

		// Starts GONE. switch2FollowStatus shows it at alpha 0 and fades it to 0.8; both ways back
		// to normal hide it again.
		mAvatarMongolia = new View(context);
		mAvatarMongolia.setVisibility(GONE);

		mAnimationView = new FixedSizeAnimationView(context);
		mAnimationView.setLoop(true);
		mAnimationView.setVisibility(GONE);

		mAvatarView = new CircleImageView(context);
		mAvatarView.setScaleType(ScaleType.CENTER_CROP);

		mReconnectingMongoliaView = new View(context);
		mReconnectingMongoliaView.setVisibility(GONE);

		mReconnectingAnimViewL = new ImageView(context);
		mReconnectingAnimViewL.setScaleType(ScaleType.FIT_CENTER);
		mReconnectingAnimViewL.setVisibility(GONE);

		mReconnectingAnimViewT = new ImageView(context);
		mReconnectingAnimViewT.setScaleType(ScaleType.FIT_CENTER);
		mReconnectingAnimViewT.setVisibility(GONE);

		mReconnectingAnimViewR = new ImageView(context);
		mReconnectingAnimViewR.setScaleType(ScaleType.FIT_CENTER);
		mReconnectingAnimViewR.setVisibility(GONE);
		mReconnectingHintTextView = new TextView(context);
		mReconnectingHintTextView.setVisibility(GONE);
		// Bottom gravity with a single ellipsized line keeps the hint at the lower edge of its
		// box, which layout ends mReconnectingHintTextMarginAvatarBottom above the avatar's
		// bottom.
		mReconnectingHintTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mReconnectingHintTextView.setSingleLine(true);
		mReconnectingHintTextView.setEllipsize(TextUtils.TruncateAt.END);

		mPendantView = new ImageView(context);
		mPendantView.setScaleType(ScaleType.FIT_CENTER);

		mFollowButtonAvatarView = new CircleImageView(context);
		mFollowButtonAvatarView.setScaleType(ScaleType.CENTER_CROP);

		mFollowButtonView = new TextView(context);
		mFollowButtonView.setGravity(Gravity.CENTER);
		// Bold is faked on the paint instead of being set through a typeface.
		TextPaint paint = mFollowButtonView.getPaint();
		if (paint != null) {
			paint.setFakeBoldText(true);
		}

		mFollowButtonLayout = new FrameLayout(context);
		// Hidden until the first half of the follow flip ends and the pop-in animation shows it.
		mFollowButtonLayout.setVisibility(GONE);

		// One LayoutParams instance goes to all three reason text views, so changing it would
		// change every one of them. Each text fills its bubble row's height and wraps its width.
		final LinearLayout.LayoutParams wrapMatchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		//Recommend Reason1[REASON_1]
		mRecommendReason1Layout = new LinearLayout(context);
		mRecommendReason1Layout.setOrientation(LinearLayout.VERTICAL);
		mRecommendReason1ChildLayout = new LinearLayout(context);
		mRecommendReason1ChildLayout.setOrientation(LinearLayout.HORIZONTAL);
		mRecommendReason1ChildLayout.setGravity(Gravity.CENTER_VERTICAL);
		mRecommendReason1TextDrawable = new ImageView(context);
		mRecommendReason1TextDrawable.setScaleType(ScaleType.FIT_CENTER);
		// The image in front of the reason text stays GONE until a setter supplies a drawable.
		mRecommendReason1TextDrawable.setVisibility(View.GONE);
		mRecommendReason1Text = new TextView(context);
		mRecommendReason1Text.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		mRecommendReason1ChildLayout.addView(mRecommendReason1TextDrawable);
		mRecommendReason1ChildLayout.addView(mRecommendReason1Text, wrapMatchParams);
		mRecommendReason1CornerMark = new ImageView(context);
		// FIT_XY stretches the corner mark to the exact 6.5 by 5.5 design-unit box that onMeasure
		// sets.
		mRecommendReason1CornerMark.setScaleType(ScaleType.FIT_XY);
		mRecommendReason1Layout.addView(mRecommendReason1ChildLayout);
		mRecommendReason1Layout.addView(mRecommendReason1CornerMark);
		// For a slot, GONE means unused, INVISIBLE means it waits for the follow flip to pop it
		// in, and VISIBLE means it shows at once.
		mRecommendReason1Layout.setVisibility(View.GONE);

		mRecommendReason2Layout = new LinearLayout(context);
		mRecommendReason2Layout.setOrientation(LinearLayout.VERTICAL);
		mRecommendReason2ChildLayout = new LinearLayout(context);
		mRecommendReason2ChildLayout.setOrientation(LinearLayout.HORIZONTAL);
		mRecommendReason2ChildLayout.setGravity(Gravity.CENTER_VERTICAL);
		mRecommendReason2TextDrawable = new ImageView(context);
		mRecommendReason2TextDrawable.setScaleType(ScaleType.FIT_CENTER);
		mRecommendReason2TextDrawable.setVisibility(View.GONE);//hiden
		mRecommendReason2Text = new TextView(context);
		mRecommendReason2Text.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		mRecommendReason2ChildLayout.addView(mRecommendReason2TextDrawable);
		mRecommendReason2ChildLayout.addView(mRecommendReason2Text, wrapMatchParams);
		mRecommendReason2CornerMark = new ImageView(context);
		mRecommendReason2CornerMark.setScaleType(ScaleType.FIT_XY);
		mRecommendReason2Layout.addView(mRecommendReason2ChildLayout);
		mRecommendReason2Layout.addView(mRecommendReason2CornerMark);
		mRecommendReason2Layout.setVisibility(View.GONE);

		mRecommendReason3Layout = new LinearLayout(context);
		mRecommendReason3Layout.setOrientation(LinearLayout.VERTICAL);
		mRecommendReason3ChildLayout = new LinearLayout(context);
		mRecommendReason3ChildLayout.setOrientation(LinearLayout.HORIZONTAL);
		mRecommendReason3ChildLayout.setGravity(Gravity.CENTER_VERTICAL);
		mRecommendReason3TextDrawable = new ImageView(context);
		mRecommendReason3TextDrawable.setScaleType(ScaleType.FIT_CENTER);
		mRecommendReason3TextDrawable.setVisibility(View.GONE);//hiden
		mRecommendReason3Text = new TextView(context);
		mRecommendReason3Text.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		mRecommendReason3ChildLayout.addView(mRecommendReason3TextDrawable);
		mRecommendReason3ChildLayout.addView(mRecommendReason3Text, wrapMatchParams);
		mRecommendReason3CornerMark = new ImageView(context);
		mRecommendReason3CornerMark.setScaleType(ScaleType.FIT_XY);
		mRecommendReason3Layout.addView(mRecommendReason3ChildLayout);
		mRecommendReason3Layout.addView(mRecommendReason3CornerMark);
		mRecommendReason3Layout.setVisibility(View.GONE);

		//addViews
		super.addView(mAnimationView);
		// Children draw in the order they were added. The animation view sits under the turning
		// area, and inside that area the avatar is drawn first and the reason bubbles last, above
		// everything else.
		super.addView(mOverTurnAreaLayout);

		mOverTurnAreaLayout.addView(mAvatarView);
		mOverTurnAreaLayout.addView(mAvatarMongolia);
		mOverTurnAreaLayout.addView(mReconnectingMongoliaView);
		mOverTurnAreaLayout.addView(mPendantView);
		mOverTurnAreaLayout.addView(mReconnectingAnimViewL);
		mOverTurnAreaLayout.addView(mReconnectingAnimViewT);
		mOverTurnAreaLayout.addView(mReconnectingAnimViewR);
		mOverTurnAreaLayout.addView(mReconnectingHintTextView);
		mOverTurnAreaLayout.addView(mFollowButtonLayout);
		mOverTurnAreaLayout.addView(mRecommendReason1Layout);
		mOverTurnAreaLayout.addView(mRecommendReason2Layout);
		mOverTurnAreaLayout.addView(mRecommendReason3Layout);

		// The text is added before the small avatar, so the avatar draws on top of the button's
		// left padding.
		mFollowButtonLayout.addView(mFollowButtonView);
		mFollowButtonLayout.addView(mFollowButtonAvatarView);

		//xml
		init(context, attrs, defStyleAttr);

		//click
		final OnBaseClickListener clickListener = new OnBaseClickListener() {
			// Both clickable views share this listener and are told apart by identity. Clicks are
			// dropped while interceptClick is set, when there is no listener, or during a flip. A
			// follow click is reported only while isFollowed is false, so a followed button does
			// nothing.
			@Override
			public void onBaseClick(View v) {
				if (interceptClick) return;
				PendantAvatarListener listener = PendantAvatarWithFollowView.this.mListener;
				if (listener != null && mStatus!=STATUS_ANIMATING) {
					if (v == mAvatarView) {
						listener.onAvatarClicked();
					} else if (v == mFollowButtonLayout) {
						if (!isFollowed) listener.onFollowClicked();
					}
				}
			}
		};
		// Only the avatar and the follow button are clickable. The public setOnClickListener below
		// does nothing, so callers must use setListener.
		mAvatarView.setOnClickListener(clickListener);
		mFollowButtonLayout.setOnClickListener(clickListener);
	}

	/**
	 * Double-checked lazy creation. The unsynchronised null check avoids locking once the options
	 * exist, and the second check inside the lock stops two threads from both building them. The
	 * options come from LoadImageUtils.getBuilder with the public_default_head drawable id.
	 */
	private static DisplayImageOptions getAvatarOptions() {
		if (mAvatarOptions == null) {
			synchronized (PendantAvatarWithFollowView.class) {
				if (mAvatarOptions == null) {
					mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
				}
			}
		}
		return mAvatarOptions;
	}

	/**
	 * Same lazy pattern as getAvatarOptions, but without a drawable id.
	 */
	private static DisplayImageOptions getPendantOptions() {
		if (mPendantOptions == null) {
			synchronized (PendantAvatarView.class) {
				if (mPendantOptions == null) {
					mPendantOptions = LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build();
				}
			}
		}
		return mPendantOptions;
	}

	/**
	 * Sets every default first and then lets the XML attributes override them, so a view created
	 * in code with null attrs still gets usable values. After the reads it applies the fixed look:
	 * follow button text size and unfollowed style, reason text colour and size, hint text style,
	 * and the two overlay backgrounds.
	 */
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		mTextSize = 10;
		mFollowButtonAvatarStrokeWidth = 0;
		mFollowedTextColor = -1;
		mUnfollowTextColor = -1;
		mFollowButtonAvatarStrokeColor = 0;
		mFollowedButtonAvatarStrokeColor = 0;
		mUnfollowBackground = null;
		mFollowedBackground = null;
		mReconnectingMongoliaDrawable = null;
		mFollowedText = "";
		mUnfollowText = "";
		mDefaultReasonTextColor = -1;
		mDefaultReasonTextSize = 10;
		safeScaleMode=false;
		avatarForceCenterMode=false;
		int reconnectingHintTextSize = 18;
		int reconnectingHintTextColor = 0xffff0000;
		// With null attrs, obtainStyledAttributes still returns an array, and every read from it
		// falls back to the default passed in.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PendantAvatarWithFollowView);
		if (a != null) {
			mTextSize = a.getDimensionPixelSize(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_textSize, mTextSize);
			mFollowButtonAvatarStrokeWidth = a.getDimensionPixelSize(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_followButtonAvatarStrokeWidth, mFollowButtonAvatarStrokeWidth);
			mFollowButtonAvatarStrokeColor = a.getColor(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_followButtonAvatarStrokeColor, mFollowButtonAvatarStrokeColor);
			mFollowedButtonAvatarStrokeColor = a.getColor(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_followedButtonAvatarStrokeColor, mFollowedButtonAvatarStrokeColor);
			mUnfollowBackground = a.getDrawable(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_unfollowBackground);
			mFollowedBackground = a.getDrawable(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_followedBackground);
			mReconnectingMongoliaDrawable = a.getDrawable(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_reconnectingMongoliaDrawable);
			mFollowedTextColor = a.getColor(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_followedTextColor, mFollowedTextColor);
			mFollowedText = a.getString(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_followedText);
			mUnfollowTextColor = a.getColor(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_unfollowTextColor, mUnfollowTextColor);
			mUnfollowText = a.getString(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_unfollowText);
			// getDimensionPixelSize already returns pixels, which is why these sizes are later
			// applied with COMPLEX_UNIT_PX.
			reconnectingHintTextSize = a.getDimensionPixelSize(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_reconnectingHintTextSize, 18);
			reconnectingHintTextColor = a.getColor(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_reconnectingHintTextColor, 0xffff0000);
			mDefaultReasonTextSize = a.getDimensionPixelSize(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_defaultReasonTextSize, mDefaultReasonTextSize);
			mDefaultReasonTextColor = a.getColor(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_defaultReasonTextColor, mDefaultReasonTextColor);
			mDefaultTextImage = a.getDrawable(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_defaultTextImage);
			mDefaultCornerMarkLeft = a.getDrawable(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_defaultCornerMarkLeft);
			mDefaultCornerMarkRight = a.getDrawable(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_defaultCornerMarkRight);
			mDefaultBubbleBackgroundResId = a.getResourceId(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_defaultBubbleBackgroundResId, -1);
			mAvatarMongoliaDrawable = a.getDrawable(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_avatarMongoliaDrawable);
			safeScaleMode = a.getBoolean(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_safeScaleMode, safeScaleMode);
			avatarForceCenterMode = a.getBoolean(R.styleable.PendantAvatarWithFollowView_pendantAvatarWithFollowView_avatarForceCenterMode, avatarForceCenterMode);
			a.recycle();
		}
		// getString returns null for an absent attribute; these two lines make sure both texts are
		// non-null after init.
		if (mFollowedText == null) mFollowedText = "";
		if (mUnfollowText == null) mUnfollowText = "";
		//static
		mAvatarMongolia.setBackground(mAvatarMongoliaDrawable);
		mFollowButtonAvatarView.setBorderColor(mFollowButtonAvatarStrokeColor);
		mFollowButtonAvatarView.setBorderWidth(mFollowButtonAvatarStrokeWidth);
		mFollowButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		// At first the button shows the unfollowed look, matching isFollowed, which starts false.
		// reset2NormalStatus or changeFollowStatus keep the two in line.
		mFollowButtonView.setTextColor(mUnfollowTextColor);
		mFollowButtonView.setText(mUnfollowText);
		mFollowButtonView.setBackground(mUnfollowBackground);
		mRecommendReason1Text.setTextColor(mDefaultReasonTextColor);
		mRecommendReason1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultReasonTextSize);
		mRecommendReason2Text.setTextColor(mDefaultReasonTextColor);
		mRecommendReason2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultReasonTextSize);
		mRecommendReason3Text.setTextColor(mDefaultReasonTextColor);
		mRecommendReason3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultReasonTextSize);
		mReconnectingHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, reconnectingHintTextSize);
		mReconnectingHintTextView.setTextColor(reconnectingHintTextColor);
		mReconnectingMongoliaView.setBackground(mReconnectingMongoliaDrawable);

		//others
		mDesignAvatarAreaHeight= (int) (getResources().getDisplayMetrics().density*171+0.5f);
	}

	/**
	 * Restarts the reconnecting animator only if it was running at the last detach. A first
	 * attach, with the flag false, leaves it stopped.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isReconnectingAnimPlayingWhilePreDetached) {
			if (mReconnectingAnimator != null) {
				mReconnectingAnimator.start();
			}
		}
	}

	/**
	 * Clears the animation view and forgets the current entity, so a later playSingAnimation with
	 * the same entity plays again. The reconnecting animator is cancelled, and whether it was
	 * running is remembered for the next attach.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAnimationView.clear();
		mCurrentAnimEntity = null;
		//animator
		if (mReconnectingAnimator != null && mReconnectingAnimator.isRunning()) {
			isReconnectingAnimPlayingWhilePreDetached = true;
			mReconnectingAnimator.cancel();
		} else {
			isReconnectingAnimPlayingWhilePreDetached = false;
		}
	}

	/**
	 * Scales a 171 by 171 design against the spec sizes and reports those sizes as its own.
	 * Example with no padding, width 300, height 300 and safeScaleMode off: both ratios are 1.754,
	 * so the avatar becomes (int)(105*1.754+0.5)=184, the pendant 254 by 263 and the follow button
	 * 158 by 44. Every derived size is rebuilt here, and so is the reconnecting animator.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		int finalWidth=width,finalHeight;
		final int paddingBottom = getPaddingBottom();
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final float widthScaledRatio = width / 171f;
		final float designScaledRatio;
		float designScaledHeight;
		// safeScaleMode applies only when the view is at least as tall as the 171dp design height.
		// At density 2 (design height 342) and height 400, the turning area is 342 tall, the
		// animation view gets (400-342)<<1 plus 342 = 458, and the scale comes from the design
		// height rather than the real height.
		if (safeScaleMode && mDesignAvatarAreaHeight<=height) {//安全缩放模式,且高度够使用设计尺寸
			finalHeight=mDesignAvatarAreaHeight;
			designScaledHeight=(height-mDesignAvatarAreaHeight<<1) + mDesignAvatarAreaHeight;
			// avatarForceCenterMode centres the design-height area in the padded height; otherwise
			// the area is pinned to the top padding. With height 400, no padding and the pinned
			// branch, the centre is 171, so the 342-tall turning area spans 0 to 342 and the
			// 458-tall animation view spans -58 to 400.
			if (avatarForceCenterMode) {
				mAvatarAreaLayoutCenterY=(height -paddingTop-paddingBottom)/ 2f+getPaddingTop();
			} else {
				mAvatarAreaLayoutCenterY=mDesignAvatarAreaHeight/ 2f+paddingTop;
			}
			designScaledRatio = mDesignAvatarAreaHeight / 171f;
		} else {
			// Without safeScaleMode, the turning area and the animation view both take the full
			// height and are centred in the padded height.
			designScaledRatio = height / 171f;
			mAvatarAreaLayoutCenterY = (height -paddingTop-paddingBottom)/ 2f+getPaddingTop();
			designScaledHeight=finalHeight=height;
		}
		//use the smaller of the height and width ratios
		final float scale;
		// The smaller ratio wins, so the 171-unit square fits in both directions: width 200 and
		// height 400 give 1.17 and 2.34, and 1.17 is used. A height of 0 can only arrive in the
		// non-safe branch, where designScaledRatio is then 0 and every size rounds to 0.
		if (height <= 0 || designScaledRatio < widthScaledRatio) {
			scale = designScaledRatio;
		} else {
			scale = widthScaledRatio;
		}
		//=========dynamic=========
		//avatar
		int realAvatarSize = (int) (105 * scale + 0.5f);
		//follow
		int followButtonWidth = (int) (90 * scale + 0.5f);
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel.
		int followButtonHeight = (int) (25 * scale + 0.5f);
		int followButtonAvatarSize = (int) (28 * scale + 0.5f);
		// Stored as a float but rounded like the ints; it is the distance from the top of the
		// turning area to the top of the button.
		mFollowButtonMarginTop = (int) (109 * scale + 0.5f);
		//pendant
		int pendantWidth = (int) (145 * scale + 0.5f);
		int pendantHeight = (int) (150 * scale + 0.5f);
		//recommend reason
		mRecommendReason1EndOffsetToCenter = (int) (4 * scale + 0.5f);
		mRecommendReason2StartOffsetToCenter = (int) (19.5f * scale + 0.5f);
		mRecommendReason3EndOffsetToCenter = (int) (36 * scale + 0.5f);
		// The cast truncates toward zero, so negative offsets round differently: at scale 2,
		// -7.5*2+0.5 = -14.5 becomes -14, not -15.
		mRecommendReason1TopOffsetToCenter = (int) (-7.5f * scale + 0.5f);
		mRecommendReason2TopOffsetToCenter = (int) (-21.5f * scale + 0.5f);
		mRecommendReason3TopOffsetToCenter = (int) (-57.5f * scale + 0.5f);

		// A reason bubble is 28.5 units tall overall: a 23-unit bubble row plus a 5.5-unit corner
		// mark.
		int reasonLayoutHeight = (int) (28.5f * scale + 0.5f);
		int reasonChildPaddingLeftOrRight = (int) (10f * scale + 0.5f);
		int reasonChildHeight = (int) (23f * scale + 0.5f);
		int cornerWidth = (int) (6.5f * scale + 0.5f);
		int cornerHeight = (int) (5.5f * scale + 0.5f);
		//end margin of the reason text images, also the distance of the reconnecting animation
		int shortOffset = (int) (5f * scale + 0.5f);

		//reconnecting anim
		int reconnectingLLeftOffset = (int) (15f * scale + 0.5f);
		// The left and right images sit 15 units in from the avatar's sides and 42 units below its
		// top. The top image is centred and sits 23 units below the top.
		int reconnectingLWidth = (int) (31f * scale + 0.5f);
		int reconnectingRWidth = (int) (27f * scale + 0.5f);
		int reconnectingHeight = (int) (12f * scale + 0.5f);
		mReconnectingAnimLMarginAvatarLeft = reconnectingLLeftOffset;
		mReconnectingAnimLRMarginAvatarTop = (int) (42f * scale + 0.5f);
		mReconnectingAnimTMarginAvatarTop = (int) (23f * scale + 0.5f);
		mReconnectingAnimRMarginAvatarRight = reconnectingLLeftOffset;
		int reconnectingTWidth = (int) (9f * scale + 0.5f);
		int reconnectingTHeight = (int) (17f * scale + 0.5f);
		// The hint text ends 28 units above the avatar's bottom. Its box is measured below as the
		// avatar size minus that margin, so it runs from the avatar's top down to that line: 210 -
		// 56 = 154 pixels at scale 2.
		mReconnectingHintTextMarginAvatarBottom = (int) (28 * scale + 0.5f);
		//==============textAndIcon
		ViewGroup.LayoutParams lp = mFollowButtonView.getLayoutParams();
		// addView gave the text view FrameLayout default params, so the middle branch resizes them
		// in place. The 25-unit text is centred vertically in the 28-unit button box: 50 pixels of
		// text in a 56-pixel box at scale 2.
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(followButtonWidth, followButtonHeight);
			((FrameLayout.LayoutParams) lp).gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		} else if (lp instanceof FrameLayout.LayoutParams) {
			lp.width = followButtonWidth;
			lp.height = followButtonHeight;
			((FrameLayout.LayoutParams) lp).gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		} else {
			lp.width = followButtonWidth;
			lp.height = followButtonHeight;
		}
		// The small avatar takes the top-start corner and is as tall as the whole button box.
		lp = mFollowButtonAvatarView.getLayoutParams();
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(followButtonAvatarSize, followButtonAvatarSize);
			((FrameLayout.LayoutParams) lp).gravity = Gravity.START;
		} else if (lp instanceof FrameLayout.LayoutParams) {
			lp.width = followButtonAvatarSize;
			lp.height = followButtonAvatarSize;
			((FrameLayout.LayoutParams) lp).gravity = Gravity.START;
		} else {
			lp.width = followButtonAvatarSize;
			lp.height = followButtonAvatarSize;
		}
		// Left padding equal to the small avatar's width keeps the centred text clear of the
		// avatar drawn on top of it.
		mFollowButtonView.setPadding(followButtonAvatarSize, 0, 0, 0);
		// addView gave the reason image views LinearLayout params, which are margin params, so
		// this sets a shortOffset gap between each image and its text.
		changeLayoutParamsEndMargin(mRecommendReason1TextDrawable, shortOffset);
		changeLayoutParamsEndMargin(mRecommendReason2TextDrawable, shortOffset);
		changeLayoutParamsEndMargin(mRecommendReason3TextDrawable, shortOffset);
		//==============reason-child
		changeLayoutParamsWH(mRecommendReason1ChildLayout, ViewGroup.LayoutParams.WRAP_CONTENT, reasonChildHeight);
		mRecommendReason1ChildLayout.setPadding(reasonChildPaddingLeftOrRight, 0, reasonChildPaddingLeftOrRight, 0);
		changeLayoutParamsWH(mRecommendReason2ChildLayout, ViewGroup.LayoutParams.WRAP_CONTENT, reasonChildHeight);
		mRecommendReason2ChildLayout.setPadding(reasonChildPaddingLeftOrRight, 0, reasonChildPaddingLeftOrRight, 0);
		changeLayoutParamsWH(mRecommendReason3ChildLayout, ViewGroup.LayoutParams.WRAP_CONTENT, reasonChildHeight);
		mRecommendReason3ChildLayout.setPadding(reasonChildPaddingLeftOrRight, 0, reasonChildPaddingLeftOrRight, 0);
		//=============corner
		changeLayoutParamsWH(mRecommendReason1CornerMark, cornerWidth, cornerHeight);
		// Each corner mark keeps to one end of its bubble, inset by a design margin: reason 1 at
		// the end with 16 units, reason 2 at the start with 15 units, reason 3 at the end with 21
		// units.
		lp = mRecommendReason1CornerMark.getLayoutParams();
		if (lp instanceof LinearLayout.LayoutParams) {//保留右边的margin
			((LinearLayout.LayoutParams) lp).gravity = Gravity.END;
			((LinearLayout.LayoutParams) lp).rightMargin = (int) (16 * scale + 0.5f);
		}
		changeLayoutParamsWH(mRecommendReason2CornerMark, cornerWidth, cornerHeight);
		lp = mRecommendReason2CornerMark.getLayoutParams();
		if (lp instanceof LinearLayout.LayoutParams) {//保留左边的margin
			((LinearLayout.LayoutParams) lp).gravity = Gravity.START;
			((LinearLayout.LayoutParams) lp).leftMargin = (int) (15 * scale + 0.5f);
		}
		changeLayoutParamsWH(mRecommendReason3CornerMark, cornerWidth, cornerHeight);
		lp = mRecommendReason3CornerMark.getLayoutParams();
		if (lp instanceof LinearLayout.LayoutParams) {//保留右边的margin
			((LinearLayout.LayoutParams) lp).gravity = Gravity.END;
			((LinearLayout.LayoutParams) lp).rightMargin = (int) (21 * scale + 0.5f);
		}

		// getChildMeasureSpec receives a bare mode as the parent spec, so the parent size is 0.
		// Any non-negative dimension therefore comes back as an EXACTLY spec of that dimension,
		// with the padding argument ignored, and WRAP_CONTENT under the UNSPECIFIED mode comes
		// back UNSPECIFIED.
		int cwidthMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingLeft+paddingRight,finalWidth);
		int cheightMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingLeft+paddingRight,finalHeight);
		int avatarMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingLeft+paddingRight,realAvatarSize);
		int pendantWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingLeft+paddingRight,pendantWidth);
		int animationHeightMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingLeft+paddingRight,(int)designScaledHeight);
		int pendantHeightMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingTop+paddingBottom,pendantHeight);
		int followButtonWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingTop+paddingBottom,followButtonWidth);
		int followButtonHeightMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingTop+paddingBottom,followButtonAvatarSize);
		// An unspecified width lets each reason bubble take the width of its text, image and
		// padding; layout then aligns it by that measured width.
		int reasonWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.UNSPECIFIED,paddingTop+paddingBottom,ViewGroup.LayoutParams.WRAP_CONTENT);
		int reasonHeightMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingTop+paddingBottom,reasonLayoutHeight);
		int reconnectingLWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,0,reconnectingLWidth);
		int reconnectingRWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,0,reconnectingRWidth);
		int reconnectingHeightMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,0,reconnectingHeight);
		int reconnectingTWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,0,reconnectingTWidth);
		int reconnectingTHeightMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,0,reconnectingTHeight);
		// Every child inside mOverTurnAreaLayout is measured here directly. That layout keeps the
		// default onMeasure, which only records its own given size, and its onLayout reads the
		// sizes measured here.
		mOverTurnAreaLayout.measure(cwidthMeasureSpec,cheightMeasureSpec);
		// The animation view shares the turning area's exact width, and onLayout relies on this
		// when it uses the animation view's width for both.
		mAnimationView.measure(cwidthMeasureSpec,animationHeightMeasureSpec);
		mAvatarView.measure(avatarMeasureSpec,avatarMeasureSpec);
		mReconnectingMongoliaView.measure(avatarMeasureSpec,avatarMeasureSpec);
		mReconnectingAnimViewL.measure(reconnectingLWidthMeasureSpec,reconnectingHeightMeasureSpec);
		mReconnectingAnimViewT.measure(reconnectingTWidthMeasureSpec,reconnectingTHeightMeasureSpec);
		mReconnectingAnimViewR.measure(reconnectingRWidthMeasureSpec,reconnectingHeightMeasureSpec);
		mAvatarMongolia.measure(avatarMeasureSpec,avatarMeasureSpec);
		mPendantView.measure(pendantWidthMeasureSpec,pendantHeightMeasureSpec);
		mFollowButtonLayout.measure(followButtonWidthMeasureSpec,followButtonHeightMeasureSpec);
		mRecommendReason1Layout.measure(reasonWidthMeasureSpec,reasonHeightMeasureSpec);
		mRecommendReason2Layout.measure(reasonWidthMeasureSpec,reasonHeightMeasureSpec);
		mRecommendReason3Layout.measure(reasonWidthMeasureSpec,reasonHeightMeasureSpec);
		// Hint box height: the avatar size minus the bottom margin, plus 0.5 for rounding.
		int reconnectingHintTextHeightMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY,paddingTop+paddingBottom,(int)(realAvatarSize-mReconnectingHintTextMarginAvatarBottom+0.5f));
		mReconnectingHintTextView.measure(avatarMeasureSpec,reconnectingHintTextHeightMeasureSpec);

		//动画
		boolean oldRunning=false;
		// The animator's travel distance is shortOffset, which changes with the scale, so it is
		// rebuilt on every pass. A running one is cancelled and the new one started, so the
		// overlay keeps moving.
		if (mReconnectingAnimator != null) {
			oldRunning=mReconnectingAnimator.isRunning();
			if (oldRunning) mReconnectingAnimator.cancel();
		}
		mReconnectingAnimator = new AnimatorSet();
		// The left image nudges right by shortOffset and back, the right image nudges left, and
		// the top image drops by shortOffset while fading to 0.3. All three loop together every
		// 800 ms; at scale 2 the nudge is 10 pixels.
		ObjectAnimator objectAnimator0 = ObjectAnimator.ofFloat(mReconnectingAnimViewL, "translationX", 0, shortOffset, 0);
		objectAnimator0.setRepeatCount(ValueAnimator.INFINITE);
		objectAnimator0.setDuration(800);
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mReconnectingAnimViewR, "translationX", 0, -shortOffset, 0);
		objectAnimator1.setRepeatCount(ValueAnimator.INFINITE);
		objectAnimator1.setDuration(800);
		ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(mReconnectingAnimViewT, PropertyValuesHolder.ofFloat("translationY", 0, shortOffset, 0), PropertyValuesHolder.ofFloat("alpha", 1, 0.3f, 1));
		objectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
		objectAnimator2.setDuration(800);
		mReconnectingAnimator.playTogether(objectAnimator0, objectAnimator1, objectAnimator2);
		if (oldRunning) mReconnectingAnimator.start();
		//
		setMeasuredDimension(width, height);
	}

	/**
	 * Does nothing for views whose params are not margin params.
	 */
	private void changeLayoutParamsEndMargin(View view,int margin) {
		LayoutParams lp=view.getLayoutParams();
		if (lp instanceof MarginLayoutParams) {
			((MarginLayoutParams) lp).setMarginEnd(margin);
		}
	}

	/**
	 * Changes the existing params in place, so the measure calls that follow in onMeasure pick up
	 * the new size. A view with no params gets plain ViewGroup params.
	 */
	private void changeLayoutParamsWH(View view,int width,int height) {
		LayoutParams lp=view.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
		} else {
			lp = new ViewGroup.LayoutParams(width, height);
			view.setLayoutParams(lp);
		}
	}

	/**
	 * Centres both direct children vertically on mAvatarAreaLayoutCenterY from the last measure,
	 * and ignores l, t, r and b. The turning area uses the animation view's measured width, which
	 * equals its own because both were measured with the same width spec.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//area-animation
		float halfMeasuredHeight = mAnimationView.getMeasuredHeight()/2f;
		mAnimationView.layout(0,(int) (mAvatarAreaLayoutCenterY - halfMeasuredHeight),mAnimationView.getMeasuredWidth(),(int) (mAvatarAreaLayoutCenterY + halfMeasuredHeight));
		//area-overturn
		halfMeasuredHeight = mOverTurnAreaLayout.getMeasuredHeight()/2f;
		mOverTurnAreaLayout.layout(0, (int) (mAvatarAreaLayoutCenterY +-halfMeasuredHeight +0.5f),mAnimationView.getMeasuredWidth(),(int) (mAvatarAreaLayoutCenterY + halfMeasuredHeight +0.5f));
	}

	/**
	 * Overridden to drop any listener set on the whole view; callers receive clicks only through
	 * setListener and PendantAvatarListener.
	 */
	@Override
	@Deprecated
	public void setOnClickListener(OnClickListener l) {
		//no action
	}

	/**
	 * First ends any pending fade-out and restores scale and alpha, so a newly shown avatar is
	 * never left shrunk. The same URL goes to the big avatar and to the follow button's small
	 * avatar.
	 */
	@SuppressWarnings("unchecked")
	public PendantAvatarWithFollowView displayAvatar(String avatarUrl) {
		stopFadeoutAnim();
		ImageLoader.ins().displayImage(avatarUrl, mAvatarView, getAvatarOptions());
		ImageLoader.ins().displayImage(avatarUrl, mFollowButtonAvatarView, getAvatarOptions());
		return this;
	}

	/**
	 * Shrinks the turning area and fades the animation view over animDuration, then runs
	 * endCallback. Calling any display or clear method, or this method again, ends the running
	 * fade without running its callback, because stopFadeoutAnim removes the listeners before it
	 * ends the set.
	 */
	public PendantAvatarWithFollowView fadeoutAnimation(long animDuration, final Runnable endCallback) {
		stopFadeoutAnim();
		startFadeoutAnim(animDuration, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// This adapter is added before the set's own cleanup listener, so when the set
				// ends mFadeoutAnim still points at it and the check passes; a set that has been
				// replaced fails the check.
				if (animation == mFadeoutAnim && endCallback != null) {
					endCallback.run();
				}
			}
		});
		return this;
	}

	@SuppressWarnings("unchecked")
	public PendantAvatarWithFollowView clearAvatar() {
		stopFadeoutAnim();
		// Passes a null URL to the loader for both avatar views, without an options object; the
		// pendant is left unchanged.
		ImageLoader.ins().displayImage(null, mAvatarView);
		ImageLoader.ins().displayImage(null, mFollowButtonAvatarView);
		return this;
	}

	@SuppressWarnings("unchecked")
	public PendantAvatarWithFollowView displayPendant(String pendantUrl) {
		stopFadeoutAnim();
		ImageLoader.ins().displayImage(pendantUrl, mPendantView, getPendantOptions());
		return this;
	}

	@SuppressWarnings("unchecked")
	public PendantAvatarWithFollowView clearPendant() {
		stopFadeoutAnim();
		// Passes a null URL to the loader with the same options used to show a pendant.
		ImageLoader.ins().displayImage(null, mPendantView, getPendantOptions());
		return this;
	}

	@SuppressWarnings("unchecked")
	public PendantAvatarWithFollowView displayAvatarAndPendant(String avatarUrl, String pendantUrl) {
		// Also hides the reconnecting overlay, which displayAvatar and displayPendant do not.
		stopFadeoutAnim();
		dismissReconnecting();
		ImageLoader.ins().displayImage(avatarUrl, mAvatarView, getAvatarOptions());
		ImageLoader.ins().displayImage(avatarUrl, mFollowButtonAvatarView, getAvatarOptions());
		ImageLoader.ins().displayImage(pendantUrl, mPendantView, getPendantOptions());
		return this;
	}

	/**
	 * Same steps as displayAvatarAndPendant but with null URLs, so it also ends the fade-out and
	 * hides the reconnecting overlay.
	 */
	public PendantAvatarWithFollowView clearAvatarAndPendant() {
		stopFadeoutAnim();
		dismissReconnecting();
		ImageLoader.ins().displayImage(null, mAvatarView);
		ImageLoader.ins().displayImage(null, mFollowButtonAvatarView);
		ImageLoader.ins().displayImage(null, mPendantView, getPendantOptions());
		return this;
	}

	/**
	 * Uses the caller's options for both avatar views instead of the shared avatar options. Unlike
	 * the other display methods, it does not return this.
	 */
	public void displayAvatarByCustomOptions(String avatarUrl,DisplayImageOptions displayOptions) {
		stopFadeoutAnim();
		ImageLoader.ins().displayImage(avatarUrl, mAvatarView, displayOptions);
		ImageLoader.ins().displayImage(avatarUrl, mFollowButtonAvatarView, displayOptions);
	}

	/**
	 * A new listener takes effect on the next click; null turns off both callbacks.
	 */
	public void setListener(PendantAvatarListener l) {
		this.mListener = l;
	}

	//************************************************************** APIS FOR EDIT RECOMMEND REASON **************************************************************

	public void clearRecommendReason1() {
		// Returns the slot to its empty state and hides it with GONE. The scale is left alone
		// because both flips set it to 0 before showing the slot.
		mRecommendReason1Text.setText("");
		mRecommendReason1ChildLayout.setBackground(null);
		mRecommendReason1CornerMark.setImageDrawable(null);
		mRecommendReason1TextDrawable.setImageDrawable(null);
		mRecommendReason1TextDrawable.setVisibility(View.GONE);
		mRecommendReason1Layout.setVisibility(View.GONE);
	}

	public void clearRecommendReason2() {
		mRecommendReason2Text.setText("");
		mRecommendReason2ChildLayout.setBackground(null);
		mRecommendReason2CornerMark.setImageDrawable(null);
		mRecommendReason2TextDrawable.setImageDrawable(null);
		mRecommendReason2TextDrawable.setVisibility(View.GONE);
		mRecommendReason2Layout.setVisibility(View.GONE);
	}

	public void clearRecommendReason3() {
		mRecommendReason3Text.setText("");
		mRecommendReason3ChildLayout.setBackground(null);
		mRecommendReason3CornerMark.setImageDrawable(null);
		mRecommendReason3TextDrawable.setImageDrawable(null);
		mRecommendReason3TextDrawable.setVisibility(View.GONE);
		mRecommendReason3Layout.setVisibility(View.GONE);
	}

	/**
	 * Null or empty text clears the slot. Otherwise the bubble shows at once as VISIBLE, with the
	 * default background, mDefaultCornerMarkLeft and the default text image, which stays hidden
	 * when there is none.
	 */
	public void setRecommendReason1WithDefaultBubble(CharSequence text) {
		if (TextUtils.isEmpty(text) || text.length() <= 0) {
			clearRecommendReason1();
		} else {
			mRecommendReason1Text.setText(text);
			mRecommendReason1ChildLayout.setBackground(getSafeDrawable(mDefaultBubbleBackgroundResId));
			mRecommendReason1CornerMark.setImageDrawable(mDefaultCornerMarkLeft);
			mRecommendReason1TextDrawable.setImageDrawable(mDefaultTextImage);
			mRecommendReason1TextDrawable.setVisibility(mDefaultTextImage == null ? View.GONE : View.VISIBLE);
			mRecommendReason1Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same as slot 1, but the corner mark is mDefaultCornerMarkRight.
	 */
	public void setRecommendReason2WithDefaultBubble(CharSequence text) {
		if (TextUtils.isEmpty(text) || text.length() <= 0) {
			clearRecommendReason2();
		} else {
			mRecommendReason2Text.setText(text);
			mRecommendReason2ChildLayout.setBackground(getSafeDrawable(mDefaultBubbleBackgroundResId));
			mRecommendReason2CornerMark.setImageDrawable(mDefaultCornerMarkRight);
			mRecommendReason2TextDrawable.setImageDrawable(mDefaultTextImage);
			mRecommendReason2TextDrawable.setVisibility(mDefaultTextImage == null ? View.GONE : View.VISIBLE);
			mRecommendReason2Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same as slot 1, including mDefaultCornerMarkLeft as the corner mark.
	 */
	public void setRecommendReason3WithDefaultBubble(CharSequence text) {
		if (TextUtils.isEmpty(text) || text.length() <= 0) {
			clearRecommendReason3();
		} else {
			mRecommendReason3Text.setText(text);
			mRecommendReason3ChildLayout.setBackground(getSafeDrawable(mDefaultBubbleBackgroundResId));
			mRecommendReason3CornerMark.setImageDrawable(mDefaultCornerMarkLeft);
			mRecommendReason3TextDrawable.setImageDrawable(mDefaultTextImage);
			mRecommendReason3TextDrawable.setVisibility(mDefaultTextImage == null ? View.GONE : View.VISIBLE);
			mRecommendReason3Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each null drawable falls back: the bubble to the default background and the corner mark to
	 * mDefaultCornerMarkLeft, while a null text image just hides the image. The slot is left
	 * INVISIBLE, the state switch2FollowStatus looks for when it chains the pop-ins, so the next
	 * follow flip reveals it.
	 */
	public void setRecommendReason1WithCustomBubble(CharSequence text, Drawable bubbleDrawable, Drawable cornerMarkDrawable, Drawable textImageDrawable) {
		if (TextUtils.isEmpty(text) || text.length() <= 0) {
			clearRecommendReason1();
		} else {
			mRecommendReason1Text.setText(text);
			mRecommendReason1ChildLayout.setBackground(bubbleDrawable == null ? getSafeDrawable(mDefaultBubbleBackgroundResId) : bubbleDrawable);
			mRecommendReason1CornerMark.setImageDrawable(cornerMarkDrawable == null ? mDefaultCornerMarkLeft : cornerMarkDrawable);
			mRecommendReason1TextDrawable.setImageDrawable(textImageDrawable);
			mRecommendReason1TextDrawable.setVisibility(textImageDrawable == null ? View.GONE : View.VISIBLE);
			mRecommendReason1Layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * As slot 1, with mDefaultCornerMarkRight as the corner mark fallback.
	 */
	public void setRecommendReason2WithCustomBubble(CharSequence text, Drawable bubbleDrawable, Drawable cornerMarkDrawable, Drawable textImageDrawable) {
		if (TextUtils.isEmpty(text) || text.length() <= 0) {
			clearRecommendReason2();
		} else {
			mRecommendReason2Text.setText(text);
			mRecommendReason2ChildLayout.setBackground(bubbleDrawable == null ? getSafeDrawable(mDefaultBubbleBackgroundResId) : bubbleDrawable);
			mRecommendReason2CornerMark.setImageDrawable(cornerMarkDrawable == null ? mDefaultCornerMarkRight : cornerMarkDrawable);
			mRecommendReason2TextDrawable.setImageDrawable(textImageDrawable);
			mRecommendReason2TextDrawable.setVisibility(textImageDrawable == null ? View.GONE : View.VISIBLE);
			mRecommendReason2Layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * As slot 1, with mDefaultCornerMarkLeft as the corner mark fallback.
	 */
	public void setRecommendReason3WithCustomBubble(CharSequence text, Drawable bubbleDrawable, Drawable cornerMarkDrawable, Drawable textImageDrawable) {
		if (TextUtils.isEmpty(text) || text.length() <= 0) {
			clearRecommendReason3();
		} else {
			mRecommendReason3Text.setText(text);
			mRecommendReason3ChildLayout.setBackground(bubbleDrawable == null ? getSafeDrawable(mDefaultBubbleBackgroundResId) : bubbleDrawable);
			mRecommendReason3CornerMark.setImageDrawable(cornerMarkDrawable == null ? mDefaultCornerMarkLeft : cornerMarkDrawable);
			mRecommendReason3TextDrawable.setImageDrawable(textImageDrawable);
			mRecommendReason3TextDrawable.setVisibility(textImageDrawable == null ? View.GONE : View.VISIBLE);
			mRecommendReason3Layout.setVisibility(View.INVISIBLE);
		}
	}

	//************************************************************** APIS FOR ACTION **************************************************************

	/**
	 * 切换Follow状态,将Pendant View(普通状态)翻转过去,变为Follow状态
	 * 主要分为两个动画:
	 * 1.pendant翻转anim
	 * 2.mask显示下的归位动画
	 */
	public void switch2FollowStatus() {
		// Stops any flip back to normal first and removes its listeners, so it can no longer set
		// mStatus to STATUS_NORMAL. From KitKat on it is paused, which leaves the area at its
		// current angle for the new chain to start from via getRotationY().
		stopSwitch2NormalStatusAnims();
		// A second call while this chain exists does nothing; the field is cleared when the set
		// ends or when switch2NormalStatus stops it.
		if (mSwitch2FollowStatusAnim == null) {
			mStatus = STATUS_ANIMATING;
			// First half: turns the area edge-on at -90 degrees in 400 ms, starting from wherever
			// an interrupted flip left it.
			ObjectAnimator pendantOverturnAnim = ObjectAnimator.ofFloat(mOverTurnAreaLayout, "rotationY", mOverTurnAreaLayout.getRotationY(), -90);
			pendantOverturnAnim.setInterpolator(new LinearInterpolator());
			pendantOverturnAnim.setDuration(400);
			// When the first half ends, the follow button appears at scale 0. A separate set,
			// stored in no field, then plays a 1200 ms scale bounce through 2 to 1 after 600 ms,
			// followed by a 1300 ms wobble of up to 5 degrees that starts 1800 ms after the first
			// half ends, so the two never overlap.
			pendantOverturnAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animation.removeAllListeners();
					mFollowButtonLayout.setScaleX(0);
					mFollowButtonLayout.setScaleY(0);
					mFollowButtonLayout.setVisibility(View.VISIBLE);
					ObjectAnimator followButtonScaleAnim = ObjectAnimator.ofPropertyValuesHolder(mFollowButtonLayout, PropertyValuesHolder.ofFloat("scaleX", 0, 2f, 1, 1.3f, 1f, 1.1f, 1f), PropertyValuesHolder.ofFloat("scaleY", 0, 2f, 1, 1.3f, 1f, 1.1f, 1f));
					followButtonScaleAnim.setDuration(1200);
					followButtonScaleAnim.setStartDelay(600);
					followButtonScaleAnim.setInterpolator(new LinearInterpolator());
					ObjectAnimator followButtonRotation = ObjectAnimator.ofFloat(mFollowButtonLayout, "rotation", 0, -5, 0, 5, 0, -5, 0, 5, 0, -2f, 0, 1f, 0);
					followButtonRotation.setDuration(1300);
					followButtonRotation.setStartDelay(1800);
					followButtonRotation.setInterpolator(new LinearInterpolator());
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether(followButtonScaleAnim, followButtonRotation);
					animatorSet.start();
				}
			});
			// Second half: the area comes in from the other edge at 90 degrees and settles at 0,
			// overshooting to -15, 10 and -5, over 800 ms. Under the linear interpolator its 13
			// keyframes are evenly spaced, about 67 ms apart.
			ObjectAnimator reverseAnim = ObjectAnimator.ofFloat(mOverTurnAreaLayout, "rotationY", 90, 75, 60, 45, 30, 15, 0, -15, 0, 10, 0, -5, 0);
			reverseAnim.setInterpolator(new LinearInterpolator());
			reverseAnim.setDuration(800);
			// At the start of the second half, while the area is edge-on, its face switches: the
			// pendant hides, mAvatarMongolia becomes visible at alpha 0, and waiting reason slots
			// turn VISIBLE at scale 0 so their pop-ins can grow them.
			reverseAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					mPendantView.setVisibility(GONE);
					mAvatarMongolia.setAlpha(0);
					mAvatarMongolia.setVisibility(View.VISIBLE);
					mRecommendReason1Layout.setScaleX(0);
					mRecommendReason1Layout.setScaleY(0);
					mRecommendReason2Layout.setScaleX(0);
					mRecommendReason2Layout.setScaleY(0);
					mRecommendReason3Layout.setScaleX(0);
					mRecommendReason3Layout.setScaleY(0);
					if (mRecommendReason1Layout.getVisibility() == View.INVISIBLE) {
						mRecommendReason1Layout.setVisibility(View.VISIBLE);
					}
					if (mRecommendReason2Layout.getVisibility() == View.INVISIBLE) {
						mRecommendReason2Layout.setVisibility(View.VISIBLE);
					}
					if (mRecommendReason3Layout.getVisibility() == View.INVISIBLE) {
						mRecommendReason3Layout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// mStatus becomes STATUS_FOLLOW as soon as the turn settles, before the
					// mAvatarMongolia fade and the reason pop-ins finish, so clicks are accepted
					// again during those.
					animation.removeAllListeners();
					mStatus = STATUS_FOLLOW;
				}
			});
			// The start alpha is read now, when the chain is built. The 800 ms delay counts from
			// the end of reverseAnim, so this 200 ms fade to 0.8 starts 800 ms after the turn
			// settles.
			Animator lastAnim = ObjectAnimator.ofFloat(mAvatarMongolia, "alpha", mAvatarMongolia.getAlpha(), 0.8f);
			lastAnim.setDuration(200);
			lastAnim.setStartDelay(800);
			mSwitch2FollowStatusAnim = new AnimatorSet();
			// Timeline: the 400 ms turn, the 800 ms return, then after an 800 ms delay the 200 ms
			// fade, then a 400 ms pop-in for each waiting reason.
			mSwitch2FollowStatusAnim.play(pendantOverturnAnim).before(reverseAnim);
			mSwitch2FollowStatusAnim.play(reverseAnim).before(lastAnim);
			//推荐理由依次弹出
			Animator tmpAnim = null;
			// The visibility test runs now, before reverseAnim turns INVISIBLE slots VISIBLE.
			// Waiting slots are chained one after another in slot order: with slots 1 and 3
			// waiting and slot 2 GONE, the fade is followed by slot 1 and then slot 3.
			if (mRecommendReason1Layout.getVisibility() == View.INVISIBLE) {
				tmpAnim = generateScaleAnim(mRecommendReason1Layout, 400, 0, 1f);
				mSwitch2FollowStatusAnim.play(lastAnim).before(tmpAnim);
			}
			if (mRecommendReason2Layout.getVisibility() == View.INVISIBLE) {
				// builder is taken from the previous link before tmpAnim is replaced, so slot 2
				// follows slot 1 when slot 1 waits, and follows the fade otherwise.
				AnimatorSet.Builder builder = mSwitch2FollowStatusAnim.play(tmpAnim != null ? tmpAnim : lastAnim);
				tmpAnim = generateScaleAnim(mRecommendReason2Layout, 400, 0, 1f);
				builder.before(tmpAnim);
			}
			if (mRecommendReason3Layout.getVisibility() == View.INVISIBLE) {
				mSwitch2FollowStatusAnim.play(tmpAnim != null ? tmpAnim : lastAnim).before(generateScaleAnim(mRecommendReason3Layout, 400, 0, 1f));
			}
			// Clears the field when the whole chain, pop-ins included, has ended, which lets the
			// next call build a new chain.
			mSwitch2FollowStatusAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animation.removeAllListeners();
					if (animation == mSwitch2FollowStatusAnim) {
						mSwitch2FollowStatusAnim = null;
					}
				}
			});
			mSwitch2FollowStatusAnim.start();
		}
	}

	/**
	 * 切换回普通状态,将Pendant View(Follow状态)翻转过去,变为普通状态
	 */
	public void switch2NormalStatus() {
		// Stops a running follow chain first, with its listeners removed and, from KitKat on,
		// paused, so the turn continues from its current angle.
		stopSwitch2FollowStatusAnims();
		// Repeated calls during the flip back do nothing.
		if (mSwitch2NormalStatusAnim == null) {
			mStatus=STATUS_ANIMATING;
			// Two 750 ms halves: to edge-on at -90, then from 90 back to 0 with no overshoot.
			ObjectAnimator animatorC1_1 = ObjectAnimator.ofFloat(mOverTurnAreaLayout, "rotationY", mOverTurnAreaLayout.getRotationY(), -90);
			animatorC1_1.setDuration(750);
			ObjectAnimator animatorC1_2 = ObjectAnimator.ofFloat(mOverTurnAreaLayout, "rotationY", 90, 0);
			animatorC1_2.setDuration(750);
			// At the start of the second half the face switches back: the pendant shows, while the
			// follow button, mAvatarMongolia and all reason slots become GONE. Slot scales and the
			// alpha of mAvatarMongolia are reset to 0 for the next follow flip, so any reason must
			// be set again before that flip to appear.
			animatorC1_2.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					mPendantView.setVisibility(VISIBLE);
					mFollowButtonLayout.setVisibility(GONE);
					mAvatarMongolia.setVisibility(GONE);
					//recommend reason status reset
					mRecommendReason1Layout.setVisibility(GONE);
					mRecommendReason2Layout.setVisibility(GONE);
					mRecommendReason3Layout.setVisibility(GONE);
					mRecommendReason1Layout.setScaleX(0);
					mRecommendReason1Layout.setScaleY(0);
					mRecommendReason2Layout.setScaleX(0);
					mRecommendReason2Layout.setScaleY(0);
					mRecommendReason3Layout.setScaleX(0);
					mRecommendReason3Layout.setScaleY(0);
					mAvatarMongolia.setAlpha(0);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animation.removeAllListeners();
				}
			});
			mSwitch2NormalStatusAnim = new AnimatorSet();
			mSwitch2NormalStatusAnim.playSequentially(animatorC1_1, animatorC1_2);
			// mStatus returns to STATUS_NORMAL only when the whole set ends and still matches the
			// field. This flip changes neither isFollowed nor the button's look.
			mSwitch2NormalStatusAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animation.removeAllListeners();
					if (animation == mSwitch2NormalStatusAnim) {
						mSwitch2NormalStatusAnim = null;
						mStatus=STATUS_NORMAL;
					}
				}
			});
			mSwitch2NormalStatusAnim.start();
		}
	}

	/**
	 * 不播放动画,直接回到初始状态
	 */
	public void reset2NormalStatus() {
		// Stops both chains with their listeners removed, then puts every view and flag straight
		// into the normal state, including isFollowed and the unfollowed button look.
		stopSwitch2NormalStatusAnims();
		stopSwitch2FollowStatusAnims();
		//status
		mOverTurnAreaLayout.setRotationY(0);
		mPendantView.setVisibility(VISIBLE);
		mFollowButtonLayout.setVisibility(GONE);
		mRecommendReason1Layout.setVisibility(GONE);
		mRecommendReason2Layout.setVisibility(GONE);
		mRecommendReason3Layout.setVisibility(GONE);
		mAvatarMongolia.setAlpha(0);
		mAvatarMongolia.setVisibility(GONE);
		isFollowed = false;
		mFollowButtonView.setText(mUnfollowText);
		mFollowButtonView.setTextColor(mUnfollowTextColor);
		mFollowButtonView.setBackground(mUnfollowBackground);
		mFollowButtonAvatarView.setBorderColor(mFollowButtonAvatarStrokeColor);
		mStatus=STATUS_NORMAL;
	}

	/**
	 * 改变Follow按钮的状态
	 */
	public void changeFollowStatus(boolean followed) {
		// Only a real change touches the views; the button's text, colour, background and
		// small-avatar border switch together. mStatus and the flip are left alone, but while
		// isFollowed is true the click listener stops reporting follow clicks.
		if (followed != this.isFollowed) {
			this.isFollowed = followed;
			if (followed) {
				mFollowButtonView.setText(mFollowedText);
				mFollowButtonView.setTextColor(mFollowedTextColor);
				mFollowButtonView.setBackground(mFollowedBackground);
				mFollowButtonAvatarView.setBorderColor(mFollowedButtonAvatarStrokeColor);
			} else {
				mFollowButtonView.setText(mUnfollowText);
				mFollowButtonView.setTextColor(mUnfollowTextColor);
				mFollowButtonView.setBackground(mUnfollowBackground);
				mFollowButtonAvatarView.setBorderColor(mFollowButtonAvatarStrokeColor);
			}
		}
	}

	/**
	 * A null entity is ignored and leaves any current animation playing.
	 */
	public void playSingAnimation(AbsLottieAnimationEntity entity) {
		// An entity equal to the current one is skipped. mCurrentAnimEntity is cleared by
		// stopSingAnimation and at detach.
		if (entity != null && mCurrentAnimEntity != entity) {
			mCurrentAnimEntity = entity;
			mAnimationView.prepareAndPlayAnimation(entity);
			mAnimationView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Clears, hides and forgets the entity, so the same entity can be played again afterwards.
	 */
	public void stopSingAnimation() {
		mAnimationView.clear();
		mAnimationView.setVisibility(GONE);
		mCurrentAnimEntity = null;
	}

	/**
	 * The hint text is updated on every call, even when the overlay is already up. The images,
	 * visibility and animator are set only when the overlay is not yet VISIBLE.
	 */
	public void displayReconnecting(int reconnectingHintResId) {
		mReconnectingHintTextView.setText(reconnectingHintResId);
		if (mReconnectingMongoliaView.getVisibility() != VISIBLE) {
			mReconnectingMongoliaView.setVisibility(VISIBLE);
			mReconnectingAnimViewL.setImageResource(R.drawable.home_room_network_left);
			mReconnectingAnimViewT.setImageResource(R.drawable.home_room_network_up);
			mReconnectingAnimViewR.setImageResource(R.drawable.home_room_network_right);
			mReconnectingAnimViewL.setVisibility(VISIBLE);
			mReconnectingAnimViewT.setVisibility(VISIBLE);
			mReconnectingAnimViewR.setVisibility(VISIBLE);
			// mReconnectingAnimator is built in onMeasure, so it can be started here only once a
			// measure pass has run.
			if (mReconnectingAnimator != null && !mReconnectingAnimator.isRunning()) {
				mReconnectingAnimator.start();
			}
			mReconnectingHintTextView.setText(reconnectingHintResId);
			mReconnectingHintTextView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Hides and releases the three images, ends the animator and hides the hint. If the overlay is
	 * already GONE, nothing changes.
	 */
	public void dismissReconnecting() {
		if (mReconnectingMongoliaView.getVisibility() != GONE) {
			mReconnectingMongoliaView.setVisibility(GONE);
			mReconnectingAnimViewL.setImageDrawable(null);
			mReconnectingAnimViewT.setImageDrawable(null);
			mReconnectingAnimViewR.setImageDrawable(null);
			mReconnectingAnimViewL.setVisibility(GONE);
			mReconnectingAnimViewT.setVisibility(GONE);
			mReconnectingAnimViewR.setVisibility(GONE);
			// end() rather than cancel(), so the images land on their last keyframe, which for
			// these keyframes is offset 0 and alpha 1.
			if (mReconnectingAnimator != null && mReconnectingAnimator.isRunning()) {
				mReconnectingAnimator.end();
			}
			mReconnectingHintTextView.setVisibility(GONE);
		}
	}

	/**
	 * While true, the shared click listener ignores every avatar and follow click.
	 */
	public void setInterceptClick(boolean isInterceptClick) {
		interceptClick = isInterceptClick;
	}

	//************************************************************** INNER CLASS **************************************************************

	/**
	 * 翻转区域,负责头像、挂件、关注按钮和推荐理由的定位
	 */
	private class OverTurnAreaLayout extends ViewGroup {

		public OverTurnAreaLayout(Context context) {
			super(context);
		}

		/**
		 * Positions the children that the outer onMeasure measured, reading only their measured
		 * sizes and the offset fields set there, so it depends on that measure running before each
		 * layout. All coordinates are relative to this layout, whose centre is at (r-l)/2,
		 * (b-t)/2.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			float halfMeasuredWidth = (r - l)/2f;
			float halfMeasuredHeight = (b - t)/2f;
			// Half the avatar's measured height, used for both axes because the avatar is measured
			// square.
			float halfMeasuredHalfWidth = mAvatarView.getMeasuredHeight() / 2f;
			//area-avatarView
			mAvatarView.layout((int) (halfMeasuredWidth-halfMeasuredHalfWidth),(int) (halfMeasuredHeight-halfMeasuredHalfWidth+0.5f),(int) (halfMeasuredWidth+halfMeasuredHalfWidth),(int) (halfMeasuredHeight+halfMeasuredHalfWidth+0.5f));
			// The reconnecting overlay and mAvatarMongolia use the avatar's exact box, so they
			// cover it precisely.
			mReconnectingMongoliaView.layout((int) (halfMeasuredWidth-halfMeasuredHalfWidth),(int) (halfMeasuredHeight-halfMeasuredHalfWidth+0.5f),(int) (halfMeasuredWidth+halfMeasuredHalfWidth),(int) (halfMeasuredHeight+halfMeasuredHalfWidth+0.5f));
			int avatarViewTop = mAvatarView.getTop();
			int avatarViewBottom = mAvatarView.getBottom();
			//area-reconnecting_anim
			mReconnectingAnimViewL.layout((int) (mAvatarView.getLeft()+mReconnectingAnimLMarginAvatarLeft),(int)(avatarViewTop+mReconnectingAnimLRMarginAvatarTop),(int) (mAvatarView.getLeft()+mReconnectingAnimLMarginAvatarLeft+mReconnectingAnimViewL.getMeasuredWidth()),(int) (avatarViewTop+mReconnectingAnimLRMarginAvatarTop+mReconnectingAnimViewL.getMeasuredHeight()));
			// The right image mirrors the left one against the avatar's right edge with the same
			// margin; the top image is centred on the layout's horizontal centre.
			mReconnectingAnimViewR.layout((int) (mAvatarView.getRight()-mReconnectingAnimRMarginAvatarRight-mReconnectingAnimViewR.getMeasuredWidth()),(int)(avatarViewTop+mReconnectingAnimLRMarginAvatarTop),(int) (mAvatarView.getRight()-mReconnectingAnimRMarginAvatarRight),(int) (avatarViewTop+mReconnectingAnimLRMarginAvatarTop+mReconnectingAnimViewR.getMeasuredHeight()));
			mReconnectingAnimViewT.layout((int) (halfMeasuredWidth-mReconnectingAnimViewT.getMeasuredWidth()/2f),(int)(avatarViewTop+mReconnectingAnimTMarginAvatarTop),(int) (mReconnectingAnimViewT.getMeasuredWidth()/2f+halfMeasuredWidth),(int) (avatarViewTop+mReconnectingAnimTMarginAvatarTop+mReconnectingAnimViewT.getMeasuredHeight()));
			//area-reconnecting_hint-text
			mReconnectingHintTextView.layout(mAvatarView.getLeft(),(int)(avatarViewBottom-mReconnectingHintTextMarginAvatarBottom-mReconnectingHintTextView.getMeasuredHeight()),mAvatarView.getRight(),(int)(avatarViewBottom-mReconnectingHintTextMarginAvatarBottom));
			//area-mongolia-surface
			mAvatarMongolia.layout((int) (halfMeasuredWidth-halfMeasuredHalfWidth),(int) (halfMeasuredHeight-halfMeasuredHalfWidth+0.5f),(int) (halfMeasuredWidth+halfMeasuredHalfWidth),(int) (halfMeasuredHeight+halfMeasuredHalfWidth+0.5f));
			//area-pendantView
			halfMeasuredHalfWidth=mPendantView.getMeasuredWidth()/2f;
			// The pendant is centred on the same point as the avatar; at 145 by 150 design units
			// it extends past the 105-unit avatar on every side.
			float halfMeasuredHeight1 = mPendantView.getMeasuredHeight()/2f;
			mPendantView.layout((int) (halfMeasuredWidth-halfMeasuredHalfWidth),(int) (halfMeasuredHeight-halfMeasuredHeight1+0.5f),(int) (halfMeasuredWidth+halfMeasuredHalfWidth),(int) (halfMeasuredHeight+halfMeasuredHeight1+0.5f));
			//area-followButtonView
			halfMeasuredHalfWidth=mFollowButtonLayout.getMeasuredWidth()/2f;
			// The button's top is fixed at mFollowButtonMarginTop from this layout's top, not from
			// its centre. In the 171-unit design the avatar spans 33 to 138 and the button 109 to
			// 137, so the button lies across the avatar's lower part. Its pivot is its own centre,
			// so the bounce and the wobble happen about that point.
			mFollowButtonLayout.layout((int) (halfMeasuredWidth-halfMeasuredHalfWidth),(int) (mFollowButtonMarginTop+0.5f),(int) (halfMeasuredWidth+halfMeasuredHalfWidth),(int) (mFollowButtonMarginTop+mFollowButtonLayout.getMeasuredHeight()+0.5f));
			mFollowButtonLayout.setPivotX(halfMeasuredHalfWidth);
			mFollowButtonLayout.setPivotY(mFollowButtonLayout.getMeasuredHeight()/2f);
			//area-recommendReason1
			mRecommendReason1Layout.layout((int) (mRecommendReason1EndOffsetToCenter+halfMeasuredWidth-mRecommendReason1Layout.getMeasuredWidth()),(int) (mRecommendReason1TopOffsetToCenter+(halfMeasuredHeight)+0.5f),(int) (mRecommendReason1EndOffsetToCenter+halfMeasuredWidth),(int) (mRecommendReason1TopOffsetToCenter+(halfMeasuredHeight)+mRecommendReason1Layout.getMeasuredHeight()+0.5f));
			// Reason 1's right edge is mRecommendReason1EndOffsetToCenter right of centre and its
			// top 7.5 units above centre; the pivot at its bottom-right corner makes the pop-in
			// grow from there.
			mRecommendReason1Layout.setPivotX(mRecommendReason1Layout.getMeasuredWidth());
			mRecommendReason1Layout.setPivotY(mRecommendReason1Layout.getMeasuredHeight());
			//area-recommendReason2
			mRecommendReason2Layout.layout((int) (mRecommendReason2StartOffsetToCenter+halfMeasuredWidth),(int) (mRecommendReason2TopOffsetToCenter+(halfMeasuredHeight)+0.5f),(int) (mRecommendReason2StartOffsetToCenter+halfMeasuredWidth+mRecommendReason2Layout.getMeasuredWidth()),(int) (mRecommendReason2TopOffsetToCenter+(halfMeasuredHeight)+mRecommendReason2Layout.getMeasuredHeight()+0.5f));
			// Reason 2 starts 19.5 units right of centre and 21.5 units above it, and grows from
			// its bottom-left corner.
			mRecommendReason2Layout.setPivotX(0);
			mRecommendReason2Layout.setPivotY(mRecommendReason2Layout.getMeasuredHeight());
			//area-recommendReason3
			mRecommendReason3Layout.layout((int) (mRecommendReason3EndOffsetToCenter+halfMeasuredWidth-mRecommendReason3Layout.getMeasuredWidth()),(int) (mRecommendReason3TopOffsetToCenter+(halfMeasuredHeight)+0.5f),(int) (halfMeasuredWidth+mRecommendReason3EndOffsetToCenter),(int) (halfMeasuredHeight+mRecommendReason3TopOffsetToCenter+mRecommendReason3Layout.getMeasuredHeight()+0.5f));
			// Reason 3 ends 36 units right of centre and 57.5 units above it, the highest of the
			// three, and grows from its bottom-right corner.
			mRecommendReason3Layout.setPivotX(mRecommendReason3Layout.getMeasuredWidth());
			mRecommendReason3Layout.setPivotY(mRecommendReason3Layout.getMeasuredHeight());
		}
	}

	//************************************************************** INNER ANIMATION **************************************************************

	/**
	 * 头像区域缩小、动画淡出
	 */
	private void startFadeoutAnim(long animDuration, Animator.AnimatorListener animListener) {
		// Two animators share animDuration through the set. This one drives the turning area's
		// scale: it holds 1 until 56 percent, rises to 1.05 by 68, falls back to 1 by 84, then
		// shrinks to 0. At fraction 0.62 the factor is 1 + 0.06/0.12*0.05 = 1.025; at 0.92 it is 1
		// - 0.08/0.16 = 0.5.
		ValueAnimator oAnim0 = ValueAnimator.ofFloat(0, 1f);
		oAnim0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// With the linear interpolator this is the plain time fraction, so a 1000 ms
				// duration keeps full size for the first 560 ms.
				float fraction = animation.getAnimatedFraction();
				float factor;
				if (fraction <= 0.56f) {
					//0-0.56 stays 1
					factor = 1;
				} else if (fraction <= 0.68f) {
					//0.12 1-1.05
					factor = (fraction - 0.56f) / (0.68f - 0.56f) * 0.05f + 1f;
				} else if (fraction <= 0.84f) {
					//0.16 1.05-1
					factor = 1.05f + (fraction - 0.68f) / (0.84f - 0.68f) * -0.05f;
				} else {
					//0.16 1-0
					factor = 1 - (fraction - 0.84f) / (1f - 0.84f);
				}
				mOverTurnAreaLayout.setScaleX(factor);
				mOverTurnAreaLayout.setScaleY(factor);
			}
		});
		oAnim0.setInterpolator(new LinearInterpolator());
		//=================
		ValueAnimator oAnim1 = ValueAnimator.ofFloat(0, 1f);
		// Drives the animation view's alpha. Each of the four segments reduces to 1 minus the
		// fraction (0.44 at 0.56, 0.16 at 0.84), so the alpha falls evenly from 1 to 0 across the
		// whole duration.
		oAnim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				float factor;
				if (fraction <= 0.56f) {
					//0.56 1 - 0.44
					factor = 1 - (fraction - 0) / 0.56f * 0.56f;
				} else if (fraction <= 0.68f) {
					//0.12 0.44-0.32
					factor = 0.44f - (fraction - 0.56f) / (0.68f - 0.56f) * (0.68f - 0.56f);
				} else if (fraction <= 0.84f) {
					//0.16 0.32-0.16
					factor = 0.32f - (fraction - 0.68f) / (0.84f - 0.68f) * 0.16f;
				} else {
					//0.16 0.16-0
					factor = 0.16f - (fraction - 0.84f) / (1f - 0.84f) * 0.16f;
				}
				mAnimationView.setAlpha(factor);
			}
		});
		oAnim1.setInterpolator(new LinearInterpolator());
		AnimatorSet set = new AnimatorSet();
		// setDuration on the set applies to every child, so both animators span animDuration.
		set.setDuration(animDuration);
		set.playTogether(oAnim0, oAnim1);
		// The caller's listener is added before the cleanup listener below, and the end check in
		// fadeoutAnimation depends on that order.
		if (animListener != null) set.addListener(animListener);
		// Removes the listeners at the end and clears the field only if no newer set has replaced
		// this one.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animation.removeAllListeners();
				if (animation == mFadeoutAnim) mFadeoutAnim = null;
			}
		});
		// After a completed fade, scale and alpha stay at their end value of 0 until
		// stopFadeoutAnim restores them.
		mFadeoutAnim = set;
		set.start();
	}

	/**
	 * Clears the field before ending the set, and removes its listeners so end() does not run the
	 * caller's callback. Scale and alpha are reset even when no fade was running, so every display
	 * method can call this unconditionally.
	 */
	private void stopFadeoutAnim() {
		AnimatorSet set = mFadeoutAnim;
		mFadeoutAnim = null;
		if (set != null) {
			set.removeAllListeners();
			set.end();
		}
		mOverTurnAreaLayout.setScaleX(1);
		mOverTurnAreaLayout.setScaleY(1);
		mAnimationView.setAlpha(1f);
	}

	/**
	 * The values apply to both axes; for example, (0, 1f) grows the target from nothing to full
	 * size over the duration.
	 */
	private Animator generateScaleAnim(View target, long duration, float... values) {
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("scaleX", values), PropertyValuesHolder.ofFloat("scaleY", values));
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		return animator;
	}

	/**
	 * Only a running set is stopped, but the field is cleared either way. Listeners are removed
	 * first so no end callback changes mStatus or the fields. From KitKat, pause() leaves views
	 * where they are; older versions call end(), which jumps to the final values.
	 */
	private void stopSwitch2FollowStatusAnims() {
		AnimatorSet animatorSet = this.mSwitch2FollowStatusAnim;
		this.mSwitch2FollowStatusAnim = null;
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.removeAllListeners();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				animatorSet.pause();
			} else {
				animatorSet.end();
			}
		}
	}

	/**
	 * Same steps as stopSwitch2FollowStatusAnims, for the flip back to normal.
	 */
	private void stopSwitch2NormalStatusAnims() {
		AnimatorSet animatorSet = this.mSwitch2NormalStatusAnim;
		this.mSwitch2NormalStatusAnim = null;
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.removeAllListeners();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				animatorSet.pause();
			} else {
				animatorSet.end();
			}
		}
	}

	/**
	 * Returns null instead of throwing when the id does not resolve, as with the -1 stored for a
	 * missing bubble attribute, so setBackground just removes the bubble.
	 */
	private Drawable getSafeDrawable(int resId) {
		Drawable drawable = null;
		try {
			drawable = ContextCompat.getDrawable(getContext(), resId);
		} catch (Exception e) {
			//missing resource, fall back to null
		}
		return drawable;
	}

	/**
	 * Callbacks for the two clickable parts. Neither fires during a flip or while clicks are
	 * intercepted, and onFollowClicked fires only while the button is not followed.
	 */
	public interface PendantAvatarListener {
		void onAvatarClicked();
		void onFollowClicked();
	}
}
