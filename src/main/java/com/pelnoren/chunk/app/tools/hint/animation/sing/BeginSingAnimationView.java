/*
 * Plays a Lottie animation and, at configured frames, pops in and later shrinks away an overlay
 * showing the user's round avatar beside a nickname pill. A caller passes an entity to
 * prepareAnimation or prepareAndPlayAnimation. That styles the overlay by yacht level, sets the
 * text and avatar, and installs a one-shot layout listener that gives the Lottie view its
 * composition, and also starts it in the play variant. onMeasure scales every overlay size from a
 * 750-unit design width. The Lottie update listener turns progress into a frame number and starts
 * the appear or disappear animator set once per pass, with flags that are reset on each start and
 * repeat.
 */
package com.pelnoren.chunk.app.tools.hint.animation.sing;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.YachtConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.party.R;

import java.util.Arrays;

public class BeginSingAnimationView extends ViewGroup {

    /**
     * Overlay sizes in pixels, computed in onMeasure from 750-unit design values; they stay zero
     * until a measure pass runs with an entity set.
     */
    private int mAvatarBgWH;
    private int mAvatarBgPadding;
    private int mAvatarWH;
    private int mTextBgHeight;
    private int mTextBgWidth;
    private float mTextBgScale;
    private int mTextPaddingStart;
    private int mTextPaddingEnd;
    private int mTextMaxWidth;

    /**
     * mW is the last measured width; mH is the animation height plus one nickname row, without the
     * empty band added below.
     */
    private int mW, mH;
    /**
     * Yacht-style paddings; the end padding equals the avatar background width so the pill extends
     * past the text.
     */
    private int mYachtTextPaddingStart;
    private int mYachtTextPaddingEnd;
    private int mYachtTextBgHeight;
    /**
     * Empty band of 10% of mH that onMeasure adds below the overlay.
     */
    private int mFanciedOffsetH;

    /**
     * One-shot callback set by the prepare methods and run from onLayout; it clears itself after
     * its first run with a non-zero size.
     */
    @Nullable
    private LayoutListener mLaidOutListener;

    private final ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Updates whose fraction lies outside the stored progress range are ignored. Otherwise
            // the fraction is scaled to a frame, e.g. fraction 0.45 with 100 frames gives frame
            // 45, which starts the appear animation if its frame is 40. A negative appear or
            // disappear frame turns that step off. Because of the else-if, the two can never start
            // in the same update, and disappear needs a frame later than appear.
            float fraction = animation.getAnimatedFraction();
            if (fraction < mStartProgress || fraction > mEndProgress) {
                return;
            }
            float frame = fraction * mFrameCount;
            if (mUserInformationAppearFrame >= 0 && !isDoneAppear && frame >= mUserInformationAppearFrame) {
                isDoneAppear = true;
                startUserInformationAppearAnim();
            } else if (mUserInformationDisappearFrame >= 0 && mUserInformationDisappearFrame > mUserInformationAppearFrame && !isDoneDisappear && frame >= mUserInformationDisappearFrame) {
                isDoneDisappear = true;
                startUserInformationDisappearAnim();
            }
        }
    };

    /**
     * Chooses the yacht or default branch in onMeasure and in the overlay's onLayout; set only by
     * the prepare methods.
     */
    private boolean isYacht;

    private final LottieAnimationView mAnimationView;
    private final View mTextBackgroundView;
    /**
     * Held so the default style can put this pill back after a yacht level has replaced the
     * background with a drawable resource.
     */
    private final GradientDrawable mTextViewBackgroundDrawable;
    private final BaseTextView mNicknameView;
    private final FrameLayout mAvatarBackgroundView;
    private final ImageView mAvatarView;
    /**
     * Overlay holding the pill, nickname and avatar; its children are measured directly by this
     * class's onMeasure.
     */
    private final UserInformationLayout mUserInformationLayout;
    @Nullable
    private BeginSingAnimationEntity mEntity;
    /**
     * Flags that make each overlay animation start at most once per pass of the Lottie animation.
     */
    private boolean isDoneAppear;
    private boolean isDoneDisappear;
    /**
     * Frame numbers copied from the entity; frame count turns the animated fraction into a frame.
     */
    private int mUserInformationAppearFrame, mUserInformationDisappearFrame, mFrameCount;

    /**
     * Clearing both flags on start and on every repeat lets the overlay appear and disappear again
     * in each loop cycle.
     */
    private final Animator.AnimatorListener mEndListener = new LottieAnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            isDoneAppear = false;
            isDoneDisappear = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isDoneAppear = false;
            isDoneDisappear = false;
        }
    };

    /**
     * Progress range also passed to Lottie; the update listener uses it to filter fractions.
     */
    private float mStartProgress = 0f;
    private float mEndProgress = 1f;
    private final DisplayImageOptions mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
    private AnimatorSet mUserInformationAppearAnim;
    private final TimeInterpolator mTimeInterpolator = new LinearInterpolator();
    private AnimatorSet mUserInformationDisappearAnim;
    /**
     * Corner radii as x,y pairs for top-left, top-right, bottom-right and bottom-left; onMeasure
     * fills only the right-hand corners.
     */
    private final float[] mNicknameBgRadius = new float[8];
    /**
     * When an overlay set ends, its listeners are removed and the matching field is nulled, so the
     * next trigger builds a fresh set. The identity checks pick which field to clear.
     */
    private final Animator.AnimatorListener mReleaseListener = new LottieAnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            if (animation == mUserInformationAppearAnim) {
                mUserInformationAppearAnim = null;
                return;
            }
            if (animation == mUserInformationDisappearAnim) {
                mUserInformationDisappearAnim = null;
                return;
            }
        }
    };

    public BeginSingAnimationView(Context context) {
        this(context, null);
    }

    public BeginSingAnimationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BeginSingAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Arrays.fill(mNicknameBgRadius, 0f);
        mAnimationView = new LottieAnimationView(context);
        mAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAnimationView.addAnimatorUpdateListener(mUpdateListener);
        mAnimationView.addAnimatorListener(mEndListener);
        mTextBackgroundView = new View(context);
        // Pivot at the top-left corner, so scaleX grows the pill rightward from the avatar's
        // centre and the yacht scaleY shrinks it toward its top.
        mTextBackgroundView.setPivotY(0f);
        mTextBackgroundView.setPivotX(0f);
        // The pill and the avatar start at zero scale, so the overlay is invisible until the
        // appear animation runs.
        mTextBackgroundView.setScaleX(0f);
        mTextViewBackgroundDrawable = new GradientDrawable();
        mTextViewBackgroundDrawable.setColor(ContextCompat.getColor(context, R.color.color_ff583c));
        mTextBackgroundView.setBackground(mTextViewBackgroundDrawable);
        mUserInformationLayout = new UserInformationLayout(context);
        mNicknameView = new BaseTextView(context);
        mNicknameView.setSingleLine();
        mNicknameView.setEllipsize(TextUtils.TruncateAt.END);
        mNicknameView.setGravity(Gravity.CENTER);
        mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        mNicknameView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        mAvatarBackgroundView = new FrameLayout(context);
        mAvatarBackgroundView.setScaleX(0f);
        mAvatarBackgroundView.setScaleY(0f);
        mAvatarBackgroundView.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_oval);
        mAvatarView = new CircleImageView(context);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        // Children draw in the order they were added: the animation first, then the overlay over
        // it. Inside the overlay the avatar is added last, so it covers the pill's left end.
        addView(mAnimationView);
        mUserInformationLayout.addView(mTextBackgroundView);
        mUserInformationLayout.addView(mNicknameView);
        mUserInformationLayout.addView(mAvatarBackgroundView);
        addView(mUserInformationLayout);
        // The avatar fills its circular background; the padding set in onMeasure leaves a coloured
        // ring around it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mAvatarBackgroundView.addView(mAvatarView, params);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops Lottie updates while detached, so the update listener cannot start
        // overlay animators off-screen.
        super.onDetachedFromWindow();
        mAnimationView.cancelAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no entity the height is reserved from the width alone: width 1080 gives 1080 / 750
        // × 388 × 1.2 + 0.5, which truncates to 670.
        if (mEntity == null) {
            // 没有图片的时候按照宽度750px的情况下动效的高度进行保留
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) ((mW = MeasureSpec.getSize(widthMeasureSpec)) / 750f * 388 * 1.2f + 0.5f), MeasureSpec.EXACTLY));
        } else {
            mW = MeasureSpec.getSize(widthMeasureSpec);
            final int animatorWidth = mEntity.getWidth();
            final int animatorHeight = mEntity.getHeight();
            // Keeps the entity's aspect ratio: an entity of 750×388 at width 1080 gives 558.72 +
            // 0.5, so 559.
            final int measuredHeight = (int) (mW * 1f / animatorWidth * animatorHeight + 0.5f);
            mAnimationView.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mW),
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, measuredHeight));
            // Design units are divided by scale, so 750 units always span the full width. At width
            // 1080 the scale is 0.694: avatar background 86, padding 6, row height 72, yacht row
            // 86, start padding 101, end padding 58, maximum text width 706.
            final float scale = 750f / mW;
            mAvatarWH = (int) (52 / scale + 0.5f);
            mAvatarBgWH = (int) (60 / scale + 0.5f);
            mAvatarBgPadding = (int) (4 / scale + 0.5f);
            final int avatarBgSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mAvatarBgWH);
            mAvatarBackgroundView.setPadding(mAvatarBgPadding, mAvatarBgPadding, mAvatarBgPadding, mAvatarBgPadding);
            mAvatarBackgroundView.measure(avatarBgSpec, avatarBgSpec);
            mTextBgHeight = (int) (50 / scale + 0.5f);
            mYachtTextBgHeight = (int) (mTextBgHeight * 1.2f + 0.5f);
            final float bgRadius = mTextBgHeight / 2f;
            // Only the top-right and bottom-right corners get half the row height, so the right
            // end is a semicircle and the left end, under the avatar, stays square.
            mNicknameBgRadius[2] = bgRadius;
            mNicknameBgRadius[3] = bgRadius;
            mNicknameBgRadius[4] = bgRadius;
            mNicknameBgRadius[5] = bgRadius;
            mTextViewBackgroundDrawable.setCornerRadii(mNicknameBgRadius);
            mTextPaddingStart = (int) (70 / scale + 0.5f);
            mYachtTextPaddingStart = (int) (20 / scale + 0.5f);
            mTextPaddingEnd = (int) (40 / scale + 0.5f);
            mYachtTextPaddingEnd = mAvatarBgWH;
            mTextMaxWidth = (int) (490 / scale + 0.5f);
            // The text size is set before ellipsizing because TextUtils.ellipsize measures with
            // the view's current paint; the text is cut to at most the maximum text width.
            if (isYacht) {
                mNicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 / scale);
                final CharSequence nickname = mNicknameView.getText();
                if (nickname != null) {
                    mNicknameView.setText(TextUtils.ellipsize(nickname, mNicknameView.getPaint(), mTextMaxWidth, TextUtils.TruncateAt.END));
                }
                final int textHeightSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mTextBgHeight);
                // The nickname wraps its content but is capped at the maximum text width; its
                // height is exactly one row.
                mNicknameView.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(mTextMaxWidth, MeasureSpec.AT_MOST), 0, ViewGroup.LayoutParams.WRAP_CONTENT),
                        textHeightSpec);
                // The yacht pill spans the text, both yacht paddings and half the avatar, because
                // its left end sits at the avatar's centre.
                mTextBgWidth = (int) (mNicknameView.getMeasuredWidth() + mYachtTextPaddingStart + mYachtTextPaddingEnd + mAvatarBgWH / 2f + 0.5f);
                int drawableWidth = 0;
                int drawableHeight = 0;
                final Drawable drawable = mTextBackgroundView.getBackground();
                if (drawable != null) {
                    drawableWidth = drawable.getIntrinsicWidth();
                    drawableHeight = drawable.getIntrinsicHeight();
                }
                // A drawable taller than the yacht row is scaled down. For example, intrinsic
                // height 120 and row height 86 give a scale of 0.717, a measured height of 120 and
                // a drawn height of 86. With no drawable (0) or no intrinsic height (-1) the test
                // fails and the scale stays 1, so there is no division by zero.
                if (mYachtTextBgHeight < drawableHeight) {
                    mTextBgScale = mYachtTextBgHeight * 1.0f / drawableHeight;
                } else {
                    mTextBgScale = 1;
                }
                // The size is measured divided by the scale, so once scaleY and the final scaleX
                // equal the scale, the drawn pill matches the target size.
                mTextBackgroundView.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, (int) (mTextBgWidth / mTextBgScale)),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, (int) (mYachtTextBgHeight / mTextBgScale)));
                mTextBackgroundView.setScaleY(mTextBgScale);
            } else {
                mNicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 / scale);
                final CharSequence nickname = mNicknameView.getText();
                if (nickname != null) {
                    mNicknameView.setText(TextUtils.ellipsize(nickname, mNicknameView.getPaint(), mTextMaxWidth, TextUtils.TruncateAt.END));
                }
                final int textHeightSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mTextBgHeight);
                mNicknameView.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(mTextMaxWidth, MeasureSpec.AT_MOST), 0, ViewGroup.LayoutParams.WRAP_CONTENT),
                        textHeightSpec);
                mTextBgWidth = mNicknameView.getMeasuredWidth() + mTextPaddingStart + mTextPaddingEnd;
                mTextBgScale = 1;
                mTextBackgroundView.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mTextBgWidth),
                        textHeightSpec);
                mTextBackgroundView.setScaleY(mTextBgScale);
            }
            // mW is zero before the first measure, so an earlier prepare call set a translation of
            // 0. While the pill is still hidden, this moves the nickname off to the right so the
            // appear animation slides it in.
            if (mNicknameView.getTranslationX() == 0 && mTextBackgroundView.getScaleX() == 0) {
                mNicknameView.setTranslationX(mW);
            }
            // With 559 for the animation and 72 for the row, mH is 631; the band below adds 63, so
            // the view measures 694.
            mH = measuredHeight + mTextBgHeight;
            // The overlay class has no onMeasure of its own, so it only records this size. Its
            // children were already measured above.
            mUserInformationLayout.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mW),
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mH));
            // 在底部额外预留10%的高度
            mFanciedOffsetH = (int) (mH * 0.1f + 0.5f);
            super.onMeasure(MeasureSpec.makeMeasureSpec(mW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mH + mFanciedOffsetH, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mEntity == null) {
            mAnimationView.layout(0, 0, 0, 0);
            mUserInformationLayout.layout(0, 0, 0, 0);
        } else {
            mAnimationView.layout(0, 0, mAnimationView.getMeasuredWidth(), mAnimationView.getMeasuredHeight());
            mUserInformationLayout.layout(0, mH - mUserInformationLayout.getMeasuredHeight(), mUserInformationLayout.getMeasuredWidth(), mH);
        }
        if (mLaidOutListener != null) {
            mLaidOutListener.onLaidOut(r - l, b - t);
        }
    }

    /**
     * Resets the overlay to hidden, styles it and loads the text and avatar. It sets no
     * composition itself: the layout listener does that, and playAnimation has a composition to
     * play only after that layout pass. Unlike the play variant it does not call clear first, and
     * a null entity is ignored.
     */
    public void prepareAnimation(BeginSingAnimationEntity entity) {
        if (entity == null) {
            return;
        }
        mEntity = entity;
        mUserInformationAppearFrame = entity.getUserInformationAppearFrame();
        mUserInformationDisappearFrame = entity.getUserInformationDisappearFrame();
        mFrameCount = entity.getFrameCount();
        mAvatarBackgroundView.setScaleX(0f);
        mAvatarBackgroundView.setScaleY(0f);
        mTextBackgroundView.setScaleX(0f);
        mNicknameView.setTranslationX(mW);
        mUserInformationLayout.setScaleX(1);
        mUserInformationLayout.setScaleY(1);
        // The calibrated levels 10, 30 and 100 select a yacht drawable, a text colour and an
        // avatar ring colour and turn on the yacht layout; any other level restores the default
        // pill.
        final int yachtLevel = YachtConfig.calibrationYachtLevel(entity.getYachtLevel(), entity.isDisplayYacht());
        switch (yachtLevel) {
            case 10:
                mAvatarBackgroundView.setBackgroundResource(R.drawable.shape_solid_f6db70_stroke_none_oval);
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_966621));
                mTextBackgroundView.setBackgroundResource(R.drawable.room_yacht_gold02);
                isYacht = true;
                break;
            case 30:
                mAvatarBackgroundView.setBackgroundResource(R.drawable.shape_solid_acbdea_stroke_none_oval);
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_48609e));
                mTextBackgroundView.setBackgroundResource(R.drawable.room_yacht_diamond02);
                isYacht = true;
                break;
            case 100:
                mAvatarBackgroundView.setBackgroundResource(R.drawable.shape_solid_f69f34_stroke_none_oval);
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fff28d));
                mTextBackgroundView.setBackgroundResource(R.drawable.room_yacht_crown_02);
                isYacht = true;
                break;
            default:
                mAvatarBackgroundView.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_oval);
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mTextBackgroundView.setBackground(mTextViewBackgroundDrawable);
                isYacht = false;
                break;
        }
        mNicknameView.setText(entity.getNickname());
        ImageLoader.ins().displayImage(entity.getPortrait(), mAvatarView, mAvatarOptions);
        mLaidOutListener = new LayoutListener() {
            @Override
            void onLaidOut(int width, int height) {
                // A zero size waits for a later layout; a mismatched entity means clear or a newer
                // prepare has replaced this one, so the listener leaves the view alone.
                if (width <= 0 || height <= 0 || mEntity != entity) {
                    return;
                }
                mLaidOutListener = null;
                // Local animations read images from the entity's folder, others from the fixed
                // folder name. Bitmap requests from Lottie go to the entity.
                mAnimationView.setImageAssetsFolder(entity.isLocalAnim() ? entity.getLocalAssetImagesFolder() : "fancied");
                mAnimationView.setComposition(entity.getAnimationContent().composition);
                mAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                    @Nullable
                    @Override
                    public Bitmap fetchBitmap(@NonNull LottieImageAsset asset) {
                        return  asset == null ? null : entity.delegateBitmapLoading(asset);
                    }
                });
            }
        };
        // When the view is already laid out, no layout pass may come on its own, so one is
        // requested for the listener to run; otherwise the first layout runs it.
        if (ViewCompat.isLaidOut(this)) {
            requestLayout();
        }
    }

    public void playAnimation() {
        mAnimationView.playAnimation();
    }

    public void prepareAndPlayAnimation(BeginSingAnimationEntity entity) {
        // clear sets the entity to null, so any pending listener for an earlier entity returns at
        // its entity check.
        clear();
        if (entity == null) {
            return;
        }
        mEntity = entity;
        mUserInformationAppearFrame = entity.getUserInformationAppearFrame();
        mUserInformationDisappearFrame = entity.getUserInformationDisappearFrame();
        mFrameCount = entity.getFrameCount();
        mAvatarBackgroundView.setScaleX(0f);
        mAvatarBackgroundView.setScaleY(0f);
        mTextBackgroundView.setScaleX(0f);
        mNicknameView.setTranslationX(mW);
        mUserInformationLayout.setScaleX(1);
        mUserInformationLayout.setScaleY(1);
        final int yachtLevel = YachtConfig.calibrationYachtLevel(entity.getYachtLevel(), entity.isDisplayYacht());
        switch (yachtLevel) {
            case 10:
                mAvatarBackgroundView.setBackgroundResource(R.drawable.shape_solid_f6db70_stroke_none_oval);
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_966621));
                mTextBackgroundView.setBackgroundResource(R.drawable.room_yacht_gold02);
                isYacht = true;
                break;
            case 30:
                mAvatarBackgroundView.setBackgroundResource(R.drawable.shape_solid_acbdea_stroke_none_oval);
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_48609e));
                mTextBackgroundView.setBackgroundResource(R.drawable.room_yacht_diamond02);
                isYacht = true;
                break;
            case 100:
                mAvatarBackgroundView.setBackgroundResource(R.drawable.shape_solid_f69f34_stroke_none_oval);
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fff28d));
                mTextBackgroundView.setBackgroundResource(R.drawable.room_yacht_crown_02);
                isYacht = true;
                break;
            default:
                mAvatarBackgroundView.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_oval);
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mTextBackgroundView.setBackground(mTextViewBackgroundDrawable);
                isYacht = false;
                break;
        }
        mNicknameView.setText(entity.getNickname());
        ImageLoader.ins().displayImage(entity.getPortrait(), mAvatarView, mAvatarOptions);
        mLaidOutListener = new LayoutListener() {
            @Override
            void onLaidOut(int width, int height) {
                if (width <= 0 || height <= 0 || mEntity != entity) {
                    return;
                }
                mLaidOutListener = null;
                mAnimationView.setImageAssetsFolder(entity.isLocalAnim() ? entity.getLocalAssetImagesFolder() : "fancied");
                mAnimationView.setComposition(entity.getAnimationContent().composition);
                mAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                    @Nullable
                    @Override
                    public Bitmap fetchBitmap(@NonNull LottieImageAsset asset) {
                        return asset == null ? null : entity.delegateBitmapLoading(asset);
                    }
                });
                // Playback starts only after the composition is set in this layout callback, so
                // the animation never starts without one.
                mAnimationView.playAnimation();
            }
        };
        if (ViewCompat.isLaidOut(this)) {
            requestLayout();
        }
    }

    /**
     * Dropping the entity makes the next measure and layout use the empty branch and turns a
     * pending listener into a no-op. Pausing and moving to frame 0 come before the cancel, and the
     * composition is removed from the drawable.
     */
    public void clear() {
        mEntity = null;
        mAnimationView.pauseAnimation();
        mAnimationView.setFrame(0);
        mAnimationView.cancelAnimation();
        if (mAnimationView.getDrawable() instanceof LottieDrawable) ((LottieDrawable) mAnimationView.getDrawable()).clearComposition();
        // Also scales the overlay to zero, so it stays hidden until a prepare method or the appear
        // animation sets it back to 1.
        stopAllUserInformationAnim();
    }

    /**
     * Repeat counts follow ValueAnimator: INFINITE repeats until cancelled; 1 means one repeat
     * after the first pass.
     */
    public void loop(boolean isLoop) {
        if (isLoop) {
            mAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        } else {
            mAnimationView.setRepeatCount(1);
        }
    }

    /**
     * The range is stored as well as passed to Lottie, so the update listener skips fractions
     * outside it.
     */
    public void setMinAndMaxProgress(float startProgress, float endProgress) {
        mStartProgress = startProgress;
        mEndProgress = endProgress;
        mAnimationView.setMinAndMaxProgress(startProgress, endProgress);
    }


    /**
     * Null listeners are ignored; others are attached to the Lottie view beside the internal ones.
     */
    public void addAnimationListener(Animator.AnimatorListener listener) {
        if (listener != null) {
            mAnimationView.addAnimatorListener(listener);
        }
    }

    public void removeAnimationListener(Animator.AnimatorListener listener) {
        if (listener != null) {
            mAnimationView.removeAnimatorListener(listener);
        }
    }

    private void startUserInformationAppearAnim() {
        // A running disappear set is ended with its listeners removed first, so the release
        // listener cannot run during end(); the field is then cleared here.
        if (mUserInformationDisappearAnim != null && mUserInformationDisappearAnim.isRunning()) {
            mUserInformationDisappearAnim.removeAllListeners();
            mUserInformationDisappearAnim.end();
            mUserInformationDisappearAnim = null;
        }
        // Every animated property is reset first so the set starts from hidden, whatever state an
        // earlier set left behind.
        mAvatarBackgroundView.setScaleX(0f);
        mAvatarBackgroundView.setScaleY(0f);
        mTextBackgroundView.setScaleX(0f);
        mNicknameView.setTranslationX(mW);
        mUserInformationLayout.setScaleX(1);
        mUserInformationLayout.setScaleY(1);
        // Timeline of 144 ms: the avatar grows 0→1.2 over 0–48 ms and settles to 1 over 48–96 ms.
        // The pill stretches to 1.2 times its scale over 24–96 ms and settles over 96–144 ms. The
        // nickname slides in over 24–96 ms. The linear interpolator set on the AnimatorSet applies
        // to each child.
        ObjectAnimator avatarZoomInAnimator = ObjectAnimator.ofPropertyValuesHolder(mAvatarBackgroundView,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f));
        avatarZoomInAnimator.setDuration(48);
        ObjectAnimator avatarZoomOutAnimator = ObjectAnimator.ofPropertyValuesHolder(mAvatarBackgroundView,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f));
        avatarZoomOutAnimator.setStartDelay(avatarZoomInAnimator.getDuration());
        avatarZoomOutAnimator.setDuration(48);
        // The pill's scaleX ends at mTextBgScale rather than 1 so it keeps the proportions of the
        // yacht measurement.
        ObjectAnimator textZoomInAnimator = ObjectAnimator.ofFloat(mTextBackgroundView, "scaleX", 0f, 1.2f * mTextBgScale);
        textZoomInAnimator.setStartDelay(24);
        textZoomInAnimator.setDuration(72);
        ObjectAnimator textZoomOutAnimator = ObjectAnimator.ofFloat(mTextBackgroundView, "scaleX", 1.2f * mTextBgScale, mTextBgScale);
        textZoomOutAnimator.setStartDelay(textZoomInAnimator.getStartDelay() + textZoomInAnimator.getDuration());
        textZoomOutAnimator.setDuration(48);
        // Starts from the current translation, normally the full width set just above, and ends at
        // its laid-out place.
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(mNicknameView, "translationX", mNicknameView.getTranslationX(), 0);
        translationXAnimator.setStartDelay(24);
        translationXAnimator.setDuration(72);
        mUserInformationAppearAnim = new AnimatorSet();
        mUserInformationAppearAnim.playTogether(avatarZoomInAnimator, avatarZoomOutAnimator, textZoomInAnimator, textZoomOutAnimator, translationXAnimator);
        mUserInformationAppearAnim.addListener(mReleaseListener);
        mUserInformationAppearAnim.setInterpolator(mTimeInterpolator);
        mUserInformationAppearAnim.start();
    }

    private void startUserInformationDisappearAnim() {
        // Stops a still-running appear set the same way, then forces the fully shown state so the
        // shrink starts from it.
        if (mUserInformationAppearAnim != null && mUserInformationAppearAnim.isRunning()) {
            mUserInformationAppearAnim.removeAllListeners();
            mUserInformationAppearAnim.end();
            mUserInformationAppearAnim = null;
        }
        mAvatarBackgroundView.setScaleX(1f);
        mAvatarBackgroundView.setScaleY(1f);
        mTextBackgroundView.setScaleX(mTextBgScale);
        mNicknameView.setTranslationX(0);
        mUserInformationLayout.setScaleX(1);
        mUserInformationLayout.setScaleY(1);
        // Timeline of 120 ms: the whole overlay grows to 1.2 over 0–24 ms, holds for 24 ms, then
        // shrinks to 0 over 48–120 ms around its default centre pivot.
        ObjectAnimator zoomInAnimator = ObjectAnimator.ofPropertyValuesHolder(mUserInformationLayout,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f));
        zoomInAnimator.setDuration(24);
        ObjectAnimator zoomOutAnimator = ObjectAnimator.ofPropertyValuesHolder(mUserInformationLayout,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f, 0f));
        zoomOutAnimator.setStartDelay(zoomInAnimator.getDuration() + 24);
        zoomOutAnimator.setDuration(72);
        mUserInformationDisappearAnim = new AnimatorSet();
        mUserInformationDisappearAnim.playTogether(zoomInAnimator, zoomOutAnimator);
        mUserInformationDisappearAnim.addListener(mReleaseListener);
        mUserInformationDisappearAnim.setInterpolator(mTimeInterpolator);
        mUserInformationDisappearAnim.start();
    }

    private void stopAllUserInformationAnim() {
        // Each running set is ended with its listeners removed and its field cleared by hand; sets
        // that are not running are left in their fields.
        if (mUserInformationAppearAnim != null && mUserInformationAppearAnim.isRunning()) {
            mUserInformationAppearAnim.removeAllListeners();
            mUserInformationAppearAnim.end();
            mUserInformationAppearAnim = null;
        }
        if (mUserInformationDisappearAnim != null && mUserInformationDisappearAnim.isRunning()) {
            mUserInformationDisappearAnim.removeAllListeners();
            mUserInformationDisappearAnim.end();
            mUserInformationDisappearAnim = null;
        }
        mUserInformationLayout.setScaleX(0);
        mUserInformationLayout.setScaleY(0);
    }

    /**
     * Positions the avatar and the nickname pill along the bottom of the overlay, centred as a
     * group. Its children must already be measured by the outer view.
     */
    private class UserInformationLayout extends ViewGroup {

        public UserInformationLayout(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final int w = r - l;
            final int h = b - t;
            // 确保可以被绘制，避免意外情况
            if (w > 0 && h > 0) {
                // The group is half the avatar plus the pill, since the pill starts at the
                // avatar's centre. At width 1080 with an avatar of 86 and a pill of 459, the left
                // edge is 540 − 251 = 289, the avatar spans 289–375 and the pill starts at 332.
                final float halfAvatarBgWidth = mAvatarBgWH / 2f;
                // 头像与文字背景整体居中
                final float leftPosWithAvatarAndText = w / 2f - (halfAvatarBgWidth + mTextBgWidth) / 2f;
                final int avatarBgPosStartX = (int) (leftPosWithAvatarAndText + 0.5f);
                // Pill start, at the avatar's horizontal centre; the start padding keeps the text
                // clear of the avatar that covers it.
                final int avatarBgPosEndX = (int) (leftPosWithAvatarAndText + mAvatarBgWH / 2f + 0.5f);
                mAvatarBackgroundView.layout(avatarBgPosStartX, h - mAvatarBgWH,
                        avatarBgPosStartX + mAvatarBgWH, h);
                if (isYacht) {
                    // 昵称背景相对昵称垂直居中
                    // 昵称背景起点固定在头像中心，从左侧开始缩放
                    final int textBgPosY = (int) (h - mTextBgHeight - (mYachtTextBgHeight - mTextBgHeight) / 2f);
                    mTextBackgroundView.layout(avatarBgPosEndX, textBgPosY,
                            avatarBgPosEndX + mTextBackgroundView.getMeasuredWidth(), textBgPosY + mTextBackgroundView.getMeasuredHeight());
                    // The nickname stays on the bottom row of standard height while the taller
                    // yacht pill is centred around it.
                    mNicknameView.layout(mTextBackgroundView.getLeft() + mYachtTextPaddingStart, h - mTextBgHeight,
                            mTextBackgroundView.getLeft() + mYachtTextPaddingStart + mNicknameView.getMeasuredWidth(), h);
                } else {
                    // 昵称背景起点固定在头像中心，从左侧开始缩放
                    mTextBackgroundView.layout(avatarBgPosEndX, h - mTextBgHeight,
                            avatarBgPosEndX + mTextBackgroundView.getMeasuredWidth(), h);
                    mNicknameView.layout(mTextBackgroundView.getLeft() + mTextPaddingStart, h - mTextBgHeight,
                            mTextBackgroundView.getLeft() + mTextPaddingStart + mNicknameView.getMeasuredWidth(), h);
                }
            } else {
                mAvatarBackgroundView.layout(0, 0, 0, 0);
                mTextBackgroundView.layout(0, 0, 0, 0);
                mNicknameView.layout(0, 0, 0, 0);
            }
        }
    }

    /**
     * One-shot callback run from onLayout with the laid-out width and height.
     */
    private static abstract class LayoutListener {
        abstract void onLaidOut(int w, int h);
    }

}
