/*
 * Plays one car decoration effect, either as a Lottie composition with a locally drawn overlay
 * (avatar, nickname and enter-room text over a background) or as a video effect. prepareAnimation
 * stores the entity, styles the overlay and installs a one-shot layout listener, and playback
 * starts from onLayout once the view has a positive size and that entity is still current.
 * onMeasure derives the height from the entity's raw aspect ratio, adding padding above and below
 * for Lottie, and the overlay is placed by the inner layout's callback. While Lottie plays, an
 * update listener maps progress onto an 84-frame timeline to scale and slide the overlay children.
 * Start, repeat, finish and cancel events from either player are posted to the main thread and
 * fanned out to the registered listeners.
 */
package com.pelnoren.chunk.app.tools.hint.animation.decoration;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.YachtConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.ClickAreaConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.party.R;
import com.mc.videokit.kit.animation.effect.config.ScaleMode;
import com.mc.videokit.kit.animation.effect.config.TextAlign;
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate;
import com.mc.videokit.kit.widget.MCVideoEffectView;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The "Car Decoration" animation view.
 *
 */
public class CarDecorationAnimationView extends ViewGroup {

    /**
     * Playback cap for the video view in preview mode, in milliseconds; Lottie preview is limited
     * by a progress fraction instead.
     */
    private static final long MAXIMUM_EXTERNAL_PROGRESS_MILLISECONDS = 2900L;

    /**
     * Called from onLayout with this view's laid-out size; prepareAnimation installs one that
     * starts playback and then clears itself.
     */
    private abstract static class LayoutChangeListener {
        abstract void onLayoutChanged(int width, int height);
    }
    // ---------- 车就装扮动效元数据实体 ----------
    private CarDecorationAnimationEntity mEntity;
    // ---------- 设置的本局动效进度 ----------
    private float mStartProgress = 0f;
    /**
     * With mStartProgress, bounds the Lottie playback as fractions in [0, 1]; they are applied
     * when a composition loads and by setPreviewMode, and the update listener ignores progress
     * outside them.
     */
    private float mEndProgress = 1f;

    /**
     * Measured width, taken from the width spec whatever its mode.
     */
    private int mW;
    /**
     * Content height scaled from the entity's raw aspect ratio, excluding the Lottie padding.
     */
    private int mH;
    /**
     * Extra space added both above and below the Lottie content, equal to 10% of the scaled
     * height; it is zero for video and unknown effects, and the Lottie view and overlay are laid
     * out shifted down by it.
     */
    private int mFanciedOffsetH;

    private int mAvatarWH; // 头像的宽高
    private int mNicknameWidth; // 昵称允许的最大宽度
    private int mEnterRoomWidth; // 进场最大宽度
    private int mTextBgWidth; // 容纳头像昵称与进场的背景宽度。
    private int mTextBgHeight;
    /**
     * Height the yacht background should show on screen, 1.2 times the text background height.
     */
    private int mYachtTextBgHeight;
    /**
     * Factor of at most 1 that shrinks the yacht background drawable's intrinsic height to
     * mYachtTextBgHeight; the view is measured at the target size divided by it and drawn scaled
     * by it, so the drawable is not stretched. It is also the resting scaleX in the update
     * listener.
     */
    private float mTextYachtBgScale;
    private int mAvatarBorderWidth; // 头像的边框宽度
    /**
     * External listeners in registration order; the queue's weakly consistent iterator lets the
     * posted callbacks walk it while listeners are added or removed.
     */
    private final LinkedBlockingQueue<EffectAnimationListener> mOutsideAnimatorListeners = new LinkedBlockingQueue<>();
    /**
     * Shows the default head drawable while the avatar loads or if the load fails.
     */
    private final DisplayImageOptions mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    private final LottieAnimationView mLottieResourcesAnimationView;
    private final MCVideoEffectView mVideoResourcesAnimationView;
    private final View mCloseArea;
    private final ViewGroup mLocalLayout;
    private final CircleImageView mAvatarView;
    private final BaseTextView mNicknameView;
    private final BaseTextView mEnterRoomView;
    private final View mTextBackgroundView;
    private final BaseTextView mTextYachtBackgroundView;
    /**
     * Set by prepareLottieAnimation from the yacht level; onMeasure uses it to choose the nickname
     * text size.
     */
    private boolean isYacht;
    /**
     * Non-null only between prepareAnimation and the first qualifying layout, which nulls it
     * before starting playback so playback starts only once.
     */
    private LayoutChangeListener mLayoutChangedListener;
    /**
     * Re-applies the stored progress range each time a composition loads, since the range set
     * earlier may not carry over to a new composition.
     */
    private final LottieOnCompositionLoadedListener mLottieCompositionLoadedListener = new LottieOnCompositionLoadedListener() {
        @Override
        public void onCompositionLoaded(LottieComposition composition) {
            mLottieResourcesAnimationView.setMinAndMaxProgress(mStartProgress, mEndProgress);
        }
    };

    /**
     * Resets the overlay at each start and maps Lottie lifecycle events onto the external
     * callbacks.
     */
    private final Animator.AnimatorListener mLottieAnimatorListener = new LottieAnimatorListenerAdapter() {
        // Android's Animator calls onAnimationEnd right after onAnimationCancel; this flag
        // swallows that end so a cancel is reported only as canceled and not also as finished.
        private boolean hasCancelEnd = false;
        @Override
        public void onAnimationStart(Animator animation) {
            // Puts the overlay in its hidden start state: the layout at full size, the avatar and
            // backgrounds collapsed to zero, and both texts pushed one full width to the right.
            // The update listener then brings them in.
            mLocalLayout.setScaleX(1f);
            mLocalLayout.setScaleY(1f);
            mAvatarView.setScaleX(0f);
            mAvatarView.setScaleY(0f);
            mTextBackgroundView.setScaleX(0f);
            mTextYachtBackgroundView.setScaleX(0f);
            mNicknameView.setTranslationX(mW);
            mEnterRoomView.setTranslationX(mW);
            hasCancelEnd = false;
            callbackAnimationStarted();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            hasCancelEnd = true;
            callbackAnimationCanceled();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The end that follows a cancel is consumed here, and the flag is reset for the next
            // run.
            if (hasCancelEnd) {
                hasCancelEnd = false;
                return;
            }
            callbackAnimationFinished();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            callbackAnimationRepeated();
        }
    };

    private final ValueAnimator.AnimatorUpdateListener mLottieAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Uses the view's absolute progress rather than the animator fraction, so frame
            // numbers stay the same whatever min/max progress range is set.
            final float progress = mLottieResourcesAnimationView.getProgress();
            // 只有处于所设定的进度帧范围内才允许处理回调
            if (progress < mStartProgress || progress > mEndProgress) {
                return;
            }
            // The absolute progress is mapped onto the 84-frame timeline, so every frame range below
            // is in those units. For example, a fraction of 0.625 is frame 52.5.
            final int frameOfOL = 84; // lottie动画帧总数为：84
            // 真实的帧数
            final float frame = progress * frameOfOL;
            // ---------- 按需修改背景的缩放 ----------
            // [52, 54] -- 文本背景放大至1.2
            do {
                // (52, 54]: the background shrinks from 1.2 back to 1.0; frame 53 gives
                // (1/2)*0.2+1 = 1.1. This is tested first so that frame 52 falls into the growth
                // branch, which also gives 1.2 there. The yacht background is multiplied by its
                // base scale so it keeps its shrunk size.
                if (frame > 52f && frame <= 54f) {
                    final float scale = ((54f - frame) / 2f) * 0.2f + 1f;
                    mTextBackgroundView.setScaleX(scale);
                    mTextYachtBackgroundView.setScaleX(scale * mTextYachtBgScale);
                    break;
                }

                // [49, 52] -- 文本背景放大至1.0
                if (frame >= 49f && frame <= 52f) {
                    // [49, 52]: the background grows from 0 to 1.2; frame 49 gives 0 and frame
                    // 50.5 gives (1-0.5)*1.2 = 0.6. Before frame 49 nothing is touched, so the
                    // scale of 0 set at start remains.
                    final float scale = (1f - ((52f - frame) / 3f)) * 1.2f;
                    mTextBackgroundView.setScaleX(scale);
                    mTextYachtBackgroundView.setScaleX(scale * mTextYachtBgScale);
                    break;
                }

                // (54,...] --
                if (frame > 54f) {
                    // After frame 54 the resting scale is forced in case frames around 54 were
                    // skipped; the comparisons avoid redundant setter calls on every frame.
                    if (mTextBackgroundView.getScaleX() != 1f) {
                        mTextBackgroundView.setScaleX(1f);
                    }
                    if (mTextYachtBackgroundView.getScaleX() != mTextYachtBgScale) {
                        mTextYachtBackgroundView.setScaleX(mTextYachtBgScale);
                    }
                }
            } while (false);

            // ---------- 按需修改头像的缩放 ----------
            do {
                // [48, 52] -- 头像放大至1.2
                if (frame >= 48f && frame <= 52f) {
                    // The avatar grows over [48, 50] from 0 to 1.2 (frame 49 gives (1-0.5)*1.2 =
                    // 0.6), then settles over (50, 52] back to 1.0 (frame 51 gives 0.5*0.2+1 =
                    // 1.1).
                    if (frame > 50f) {
                        final float scale = ((52f - frame) / 2f) * 0.2f + 1f;
                        mAvatarView.setScaleX(scale);
                        mAvatarView.setScaleY(scale);
                    } else {
                        final float scale = (1f - ((50f - frame) / 2f)) * 1.2f;
                        mAvatarView.setScaleX(scale);
                        mAvatarView.setScaleY(scale);
                    }

                    // [49, 52] -- 修改用户昵称的位移
                    if (frame >= 49f) {
                        // The nickname slides in from one full width at frame 49 to 0 at frame 52;
                        // frame 50.5 gives half the width.
                        final float x = ((52f - frame) / 3f) * getMeasuredWidth();
                        mNicknameView.setTranslationX(x);
                    }
                    // [50, 52] -- 修改用户进入房间文本的位移
                    if (frame >= 50f) {
                        // The enter-room text starts later and slides faster, from full width at
                        // frame 50 to 0 at frame 52; frame 51 gives half the width.
                        final float x = ((52f - frame) / 2f) * getMeasuredWidth();
                        mEnterRoomView.setTranslationX(x);
                    }
                    // Ends this block so the zoom-out and rest checks below do not run in the same
                    // frame.
                    break;
                }

                // [78, 79] -- 修改本地布局的放大倍数 至 : 1.2
                if (frame >= 78f) {
                    // [78, 79]: the whole overlay grows from 1.0 to 1.2; frame 78.5 gives
                    // (1-0.5)*0.2+1 = 1.1.
                    if (frame <= 79f) {
                        final float scale = (1f - (79f - frame)) * 0.2f + 1f;
                        mLocalLayout.setScaleX(scale);
                        mLocalLayout.setScaleY(scale);
                        break;
                    }

                    // [79, 81] -- 大小保持 1.2
                    if (frame <= 81f) {
                        break;
                    }

                    // [81, 84] -- 修改本地布局的放大倍数
                    // 差值不同，需要调整系数.
                    final float scale = ((84f - frame) / 3f) * 1.2f;
                    // (81, 84]: the overlay shrinks from 1.2 to 0 over three frames, so the factor
                    // is 1.2 instead of 0.2; frame 82.5 gives 0.6 and frame 84 gives 0.
                    mLocalLayout.setScaleX(scale);
                    mLocalLayout.setScaleY(scale);
                    break;
                }

                // (52, 78)
                if (frame > 52f) {
                    // (52, 78): the texts and avatar are snapped to their resting values, covering
                    // frames skipped near 52 and a measure pass that pushed the texts off screen
                    // again.
                    if (mNicknameView.getTranslationX() != 0f) {
                        mNicknameView.setTranslationX(0f);
                    }
                    if (mEnterRoomView.getTranslationX() != 0f) {
                        mEnterRoomView.setTranslationX(0f);
                    }
                    if (mAvatarView.getScaleX() != 1f) {
                        mAvatarView.setScaleX(1f);
                    }
                    if (mAvatarView.getScaleY() != 1f) {
                        mAvatarView.setScaleY(1f);
                    }
                }
            } while (false);
        }
    };

    /**
     * Forwards the video player's four events unchanged to the same external callbacks.
     */
    private final MCVideoEffectView.VideoEffectListener mVideoAnimatorListener = new MCVideoEffectView.VideoEffectListener() {
        @Override
        public void onEffectStarted() {
            callbackAnimationStarted();
        }

        @Override
        public void onEffectRepeated() {
            callbackAnimationRepeated();
        }

        @Override
        public void onEffectFinished() {
            callbackAnimationFinished();
        }

        @Override
        public void onEffectCanceled() {
            callbackAnimationCanceled();
        }
    };

    public CarDecorationAnimationView(Context context) {
        this(context, null);
    }

    public CarDecorationAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Builds all children in code. The add order sets the drawing order: video, then Lottie, then
     * the overlay on top; inside the overlay the backgrounds are drawn first, then the texts and
     * avatar, with the transparent close area last.
     */
    public CarDecorationAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLottieResourcesAnimationView = new LottieAnimationView(context);
        mLottieResourcesAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLottieResourcesAnimationView.addAnimatorListener(mLottieAnimatorListener);
        mLottieResourcesAnimationView.addAnimatorUpdateListener(mLottieAnimatorUpdateListener);
        mLottieResourcesAnimationView.addLottieOnCompositionLoadedListener(mLottieCompositionLoadedListener);
        mVideoResourcesAnimationView = new MCVideoEffectView(context);
        mVideoResourcesAnimationView.setListener(mVideoAnimatorListener);
        mCloseArea = new View(context);
        // Transparent placeholder whose size and position follow the entity's close-area config.
        mCloseArea.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        mAvatarView = new CircleImageView(context);
        mAvatarView.setScaleX(0f);
        mAvatarView.setScaleY(0f);
        mAvatarView.setBorderColor(ContextCompat.getColor(getContext(), R.color.color_ff583c));
        mEnterRoomView= new BaseTextView(context);
        mEnterRoomView.setSingleLine();
        mEnterRoomView.setEllipsize(TextUtils.TruncateAt.END);
        mEnterRoomView.setText(R.string.car_decoration_enter_room);
        mEnterRoomView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        mEnterRoomView.setGravity(Gravity.CENTER);
        mEnterRoomView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        mNicknameView = new BaseTextView(context);
        mNicknameView.setSingleLine();
        mNicknameView.setEllipsize(TextUtils.TruncateAt.END);
        mNicknameView.setGravity(Gravity.CENTER);
        mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        mNicknameView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        mNicknameView.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
        mTextBackgroundView = new BaseTextView(context);
        // Pivot at the left edge, so the scaleX animation grows the background rightward from
        // where the avatar sits.
        mTextBackgroundView.setPivotX(0f);
        mTextBackgroundView.setScaleX(0f);
        mTextBackgroundView.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_16_5);
        mTextYachtBackgroundView = new BaseTextView(context);
        // Pivot at the top-left, so the fixed scaleY shrink set in onMeasure keeps the background
        // anchored at its laid-out top.
        mTextYachtBackgroundView.setPivotX(0f);
        mTextYachtBackgroundView.setPivotY(0f);
        mTextYachtBackgroundView.setScaleX(0f);
        // The overlay positions no children itself; its layout pass is routed to
        // onLocalPartLayout, which uses this view's measured sizes.
        mLocalLayout = (new LocalPartLayout(context))
                .setListener(new ILocalPartLayout() {
                    @Override
                    public void onLayout(LocalPartLayout layout, boolean changed, int l, int t, int r, int b) {
                        CarDecorationAnimationView.this.onLocalPartLayout(layout, changed, l, t, r, b);
                    }
                });
        mLocalLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        addView(mVideoResourcesAnimationView);
        addView(mLottieResourcesAnimationView);
        addView(mLocalLayout);
        mLocalLayout.addView(mTextBackgroundView);
        mLocalLayout.addView(mTextYachtBackgroundView);
        mLocalLayout.addView(mNicknameView);
        mLocalLayout.addView(mEnterRoomView);
        mLocalLayout.addView(mAvatarView);
        mLocalLayout.addView(mCloseArea);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops Lottie playback when the view leaves the window, which goes through the animator
        // listener's cancel path.
        mLottieResourcesAnimationView.cancelAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an entity, the height is the width scaled by the raw aspect ratio, rounded. For
        // example, a width of 1080 with a raw size of 750x328 gives scale1 1.44, scale2 472.32 and
        // mH 472.
        if (mEntity != null) {
            mW = MeasureSpec.getSize(widthMeasureSpec);
            final int rawW = mEntity.getWidth();
            final int rawH = mEntity.getHeight();
            /** ---------- rawWH:mWH --------- */
            final float scale1 = mW * 1f / rawW;
            final float scale2 = scale1 * rawH;
            mH = (int) (scale2 + 0.5f);

            if (mEntity.isLottieEffect()) {
                mLocalLayout.setVisibility(VISIBLE);
                mLottieResourcesAnimationView.setVisibility(VISIBLE);
                mVideoResourcesAnimationView.setVisibility(GONE);
                // 10% of the scaled height, rounded: 472.32 gives 47, so this view is measured 472
                // + 2*47 = 566 tall while its children get only 472.
                mFanciedOffsetH = (int) (scale2 * 0.1f + 0.5f);
                // Add the fancied height location.
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(mW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mH + (mFanciedOffsetH << 1), MeasureSpec.EXACTLY)
                );
                // The Lottie view and the overlay both get exactly mW by mH; onLayout shifts them
                // down by the padding.
                mLottieResourcesAnimationView.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mW),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mH)
                );
                mLocalLayout.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mW),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mH)
                );
                // ---------- 更新可关闭区域的大小位置 ----------
                do {
                    // The close area is scaled from raw units in proportion; with no config it is
                    // not re-measured, and onLocalPartLayout then gives it zero size.
                    final ClickAreaConfig closeAreaConfig = mEntity.getCloseArea();
                    if (closeAreaConfig != null) {
                        // 按原始尺寸等比缩放，W:H
                        int w = (int) (closeAreaConfig.width * 1f / rawW * mW + 0.5f);
                        int h = (int) (closeAreaConfig.height * 1f / rawH * mH + 0.5f);
                        mCloseArea.measure(
                                getChildMeasureSpec(MeasureSpec.EXACTLY, 0, w),
                                getChildMeasureSpec(MeasureSpec.EXACTLY, 0, h)
                        );
                        break;
                    }
                } while (false);

                // ---------- 更新内容布局的大小位置 ----------
                // 头像大小
                mAvatarWH = (int) (mW * (80f / 1000f) + 0.5f);
                // Overlay sizes follow fixed design ratios. With 1080x472 the avatar is 86, the
                // text background is 634 wide and 72 tall, and the avatar border is 86*4/60
                // rounded to 6.
                mTextBgHeight = (int) (mH * (50f / 328f) + 0.5f);
                mTextBgWidth = (int) (mW * (440f / 750f) + 0.5f);
                mAvatarBorderWidth = (int) (mAvatarWH * (4f / 60f) + 0.5f);

                // Very small widths would round the border to 0, so it is kept at least 1 pixel.
                if (mAvatarBorderWidth <= 0) {
                    mAvatarBorderWidth = 1;
                }
                mAvatarView.setBorderWidth(mAvatarBorderWidth);
                mAvatarView.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mAvatarWH),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mAvatarWH)
                );
                mTextBackgroundView.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mTextBgWidth),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mTextBgHeight)
                );
                // Target height for the yacht background, compared with its drawable's intrinsic
                // height; with no background drawable the intrinsic height stays 0 and no shrink
                // is applied.
                mYachtTextBgHeight = (int) (mTextBgHeight * 1.2f + 0.5f);
                final Drawable drawable = mTextYachtBackgroundView.getBackground();
                int orgYachtBgH = 0;
                if (drawable != null) {
                    drawable.getIntrinsicWidth();
                    orgYachtBgH = drawable.getIntrinsicHeight();
                }

                // The drawable is shrunk only when it is taller than the target; for example, a
                // target of 86 against an intrinsic 120 gives about 0.717, and it is never
                // enlarged.
                if (mYachtTextBgHeight < orgYachtBgH) {
                    mTextYachtBgScale = mYachtTextBgHeight * 1f / orgYachtBgH;
                } else {
                    mTextYachtBgScale = 1f;
                }
                // Measured at the target size divided by the scale and drawn scaled by it, so on
                // screen it takes about mTextBgWidth by mYachtTextBgHeight; integer truncation can
                // lose a pixel.
                mTextYachtBackgroundView.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, (int) (mTextBgWidth / mTextYachtBgScale)),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, (int) (mYachtTextBgHeight / mTextYachtBgScale))
                );
                // Only scaleY is fixed here; scaleX is animated by the update listener as the
                // animation scale times this factor.
                mTextYachtBackgroundView.setScaleY(mTextYachtBgScale);
                // Yacht styles use 24 raw units scaled to the screen (34.56 px at scale1 1.44);
                // the default style uses 30/50 of the background height (43.2 px for 72).
                if (isYacht) {
                    mNicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * scale1);
                } else {
                    mNicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f / 50f * mTextBgHeight);
                }
                // 昵称与进场文本共用的宽度
                final float textAreaWidth = mW * 0.44f;
                // 44% of the width is shared 70/30 between the two texts; a width of 1080 gives
                // 475.2, so the nickname gets 333 px and the enter-room text 143 px.
                mNicknameWidth = (int) (0.7f * textAreaWidth + 0.5f);
                mEnterRoomWidth = (int) (textAreaWidth * 0.3f + 0.5f);
                mNicknameView.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mNicknameWidth),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mTextBgHeight)
                );
                // The text is replaced by an end-ellipsized copy that fits the width at the
                // current paint, so later passes start from the already shortened text.
                CharSequence nickname = mNicknameView.getText();
                if (nickname != null) {
                    mNicknameView.setText(
                            TextUtils.ellipsize(nickname, mNicknameView.getPaint(),
                                    mNicknameWidth, TextUtils.TruncateAt.END)
                    );
                }
                // Pushes the nickname off screen when it is resting at 0, before start or after a
                // run; if this happens between frames 52 and 78, the update listener snaps it back
                // on the next frame.
                if (mNicknameView.getTranslationX() == 0f) {
                    mNicknameView.setTranslationX(mW);
                }

                mEnterRoomView.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mEnterRoomWidth),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mTextBgHeight)
                );

                CharSequence enterRoomText = mEnterRoomView.getText();
                // Starts at 22/50 of the background height (31.68 px for 72).
                final float roomEnterTextSize = 22f / 50f * mTextBgHeight;
                mEnterRoomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, roomEnterTextSize);

                if (enterRoomText != null && enterRoomText.length() > 0) {
                    TextPaint textPaint = mEnterRoomView.getPaint();
                    float textSize = roomEnterTextSize;
                    // Shrinks the size one pixel at a time while the text is wider than its slot,
                    // stopping at about 1 px; the paint is fetched again after each change so the
                    // new size is measured.
                    while (textSize > 1f && textPaint.measureText(enterRoomText, 0, enterRoomText.length()) > mEnterRoomWidth) {
                        --textSize;
                        mEnterRoomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        textPaint = mEnterRoomView.getPaint();
                    }
                }
                // Same off-screen reset as for the nickname.
                if (mEnterRoomView.getTranslationX() == 0f) {
                    mEnterRoomView.setTranslationX(mW);
                }
            } else if (mEntity.isVideoEffect()) {
                // Video effects have no padding, and only the video view is shown and measured.
                mFanciedOffsetH = 0;
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(mW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mH, MeasureSpec.EXACTLY)
                );
                mLocalLayout.setVisibility(GONE);
                mLottieResourcesAnimationView.setVisibility(GONE);
                mVideoResourcesAnimationView.setVisibility(VISIBLE);
                mVideoResourcesAnimationView.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mW),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, mH)
                );
            } else {
                // An entity that is neither Lottie nor video still sizes the view, but all
                // children are hidden.
                mFanciedOffsetH = 0;
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(mW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mH, MeasureSpec.EXACTLY)
                );
                mLocalLayout.setVisibility(GONE);
                mLottieResourcesAnimationView.setVisibility(GONE);
                mVideoResourcesAnimationView.setVisibility(GONE);
            }
        } else {
            // Decided by the width of screen
            mW = MeasureSpec.getSize(widthMeasureSpec) ;
            // Without an entity, the height follows the 750x328 design ratio plus 20%; a width of
            // 1080 gives 567, close to the Lottie height with padding. The children are not
            // measured.
            int h = (int) ((mW / 750f * 328f * 1.2f) + 0.5f);
            // devised by the width of screen.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    /**
     * The super call is skipped, so visibility changes of this view or its ancestors do not reach
     * onVisibilityChanged on this view or its children, and their reactions to such changes are
     * not triggered.
     */
    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        // Do not call the super implementation.
    }

    /**
     * Without an entity or with an unknown effect, every child gets zero size. Only Lottie and
     * video layouts notify the pending listener with this view's full size, padding included.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mEntity == null) {
            mLottieResourcesAnimationView.layout(0, 0, 0, 0);
            mLocalLayout.layout(0, 0, 0, 0);
            mVideoResourcesAnimationView.layout(0, 0, 0, 0);
        } else if (mEntity.isLottieEffect()) {
            mLottieResourcesAnimationView.layout(0, mFanciedOffsetH, mLottieResourcesAnimationView.getMeasuredWidth(), mFanciedOffsetH + mLottieResourcesAnimationView.getMeasuredHeight());
            mLocalLayout.layout(0, mFanciedOffsetH, mLocalLayout.getMeasuredWidth(), mFanciedOffsetH + mLocalLayout.getMeasuredHeight());
            mVideoResourcesAnimationView.layout(0, 0, 0, 0);
            if (mLayoutChangedListener != null) {
                mLayoutChangedListener.onLayoutChanged(right - left, bottom - top);
            }
        } else if (mEntity.isVideoEffect()) {
            mLottieResourcesAnimationView.layout(0, 0, 0, 0);
            mLocalLayout.layout(0, 0, 0, 0);
            mVideoResourcesAnimationView.layout(0, 0, mVideoResourcesAnimationView.getMeasuredWidth(), mVideoResourcesAnimationView.getMeasuredHeight());
            if (mLayoutChangedListener != null) {
                mLayoutChangedListener.onLayoutChanged(right - left, bottom - top);
            }
        } else {
            mLottieResourcesAnimationView.layout(0, 0, 0, 0);
            mLocalLayout.layout(0, 0, 0, 0);
            mVideoResourcesAnimationView.layout(0, 0, 0, 0);
        }
    }

    /**
     * clear() first cancels and drops any previous effect, so a null entity leaves the view empty.
     * The overlay is styled only for Lottie entities.
     */
    public void prepareAnimation(final CarDecorationAnimationEntity entity) {
        clear();
        if (entity == null) {
            return;
        }

        mEntity = entity;
        if (entity.isLottieEffect()) {
            prepareLottieAnimation(entity);
        }
        // The listener captures this entity, and the identity check makes it do nothing once a
        // later prepare or clear replaces mEntity. Zero-size layouts are ignored, so playback
        // waits until the view really has a size.
        mLayoutChangedListener = new LayoutChangeListener() {
            @Override
            void onLayoutChanged(int width, int height) {
                if (width > 0 && height > 0 && mEntity == entity) {
                    mLayoutChangedListener = null;
                    if (entity.isLottieEffect()) {
                        // Local animations read images from the entity's folder, others from the
                        // fixed "fancied" folder.
                        mLottieResourcesAnimationView.setImageAssetsFolder(entity.isLocalAnim() ? entity.getLocalAssetImagesFolder() : "fancied");
                        // Setting the composition fires the composition-loaded listener, which
                        // applies the stored progress range before playAnimation.
                        mLottieResourcesAnimationView.setComposition(entity.getAnimationContent().composition);
                        mLottieResourcesAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                            @Override
                            public Bitmap fetchBitmap(LottieImageAsset asset) {
                                // A null asset yields no bitmap; otherwise loading is left to the
                                // entity.
                                return asset == null ? null : entity.delegateBitmapLoading(asset);
                            }
                        });
                        mLottieResourcesAnimationView.playAnimation();
                    } else if (entity.isVideoEffect()) {
                        final File videoFile = entity.getVideoResourcesFile();
                        // A missing or absent video file is reported as finished right away,
                        // without a start or cancel event.
                        if (videoFile == null || !videoFile.exists()) {
                            callbackAnimationFinished();
                        } else {
                            mVideoResourcesAnimationView.setEffectDelegate(new MCVideoEffectDelegate() {
                                @Override
                                public void delegateText(String assetId, MCVideoEffectDelegate.TextDelegator textDelegator) {
                                    // When the entity has no text for an asset, the asset id
                                    // itself is shown, centred, with the entity's stroke colour.
                                    String text = entity.delegateTextLoading(assetId);
                                    Integer strokeColor = entity.delegateTextColor(assetId);
                                    textDelegator.delegateText(text == null ? assetId : text, TextAlign.CENTER, strokeColor);
                                }

                                @Override
                                public void delegateImage(String assetId, MCVideoEffectDelegate.ImageDelegator imageDelegator) {
                                    imageDelegator.delegateImage(entity.delegateBitmapLoading(assetId), ScaleMode.FitCenter);
                                }
                            });
                            mVideoResourcesAnimationView.start(videoFile);
                        }
                    }
                }
            }
        };
        // If the view has already been laid out, a new pass is requested so the new entity is
        // measured and onLayout fires the listener; otherwise the first layout does this.
        if (ViewCompat.isLaidOut(this)) {
            requestLayout();
        }
    }

    /**
     * Pause and resume act on the Lottie view only.
     */
    public void resume() {
        mLottieResourcesAnimationView.resumeAnimation();
    }

    public void pause() {
        mLottieResourcesAnimationView.pauseAnimation();
    }

    /**
     * A running Lottie animation reports canceled through its listener; the video view reports
     * through onEffectCanceled.
     */
    public void cancelAnimation() {
        mLottieResourcesAnimationView.cancelAnimation();
        mVideoResourcesAnimationView.cancel();
    }

    /**
     * Nulling the entity makes a pending layout listener inert and makes the next layout collapse
     * the children.
     */
    public void clear() {
        cancelAnimation();
        if (mLottieResourcesAnimationView.getDrawable() instanceof LottieDrawable) ((LottieDrawable) mLottieResourcesAnimationView.getDrawable()).clearComposition();
        mEntity = null;
    }

    /**
     * True while either player is running.
     */
    public boolean isRunning() {
        return mLottieResourcesAnimationView.isAnimating() || mVideoResourcesAnimationView.isRunning();
    }

    /**
     * Lottie uses ValueAnimator.INFINITE and the video view uses -1 to repeat without end; 0 plays
     * once.
     */
    public void loop(boolean loop) {
        if (loop) {
            mLottieResourcesAnimationView.setRepeatCount(ValueAnimator.INFINITE);
            mVideoResourcesAnimationView.setLoopCount(-1);
        } else {
            mLottieResourcesAnimationView.setRepeatCount(0);
            mVideoResourcesAnimationView.setLoopCount(0);
        }
    }

    // ==========================================PUBLIC============================================

    /**
     * Set the preview mode , limit the external playback time.
     */
    public void setPreviewMode() {
        // Lottie stops at 0.9 of the timeline, frame 75.6 of 84, so the closing zoom from frame 78
        // is never shown. Storing the range makes the composition-loaded listener re-apply it. The
        // video is capped at the 2900 ms constant.
        mStartProgress = 0f;
        mEndProgress = 0.9f;
        mLottieResourcesAnimationView.setMinAndMaxProgress(0f, 0.9f);
        mVideoResourcesAnimationView.setMaximumProgressMilliseconds(MAXIMUM_EXTERNAL_PROGRESS_MILLISECONDS);
    }

    /**
     * Null is ignored. Duplicates are kept, so a listener added twice is called twice per event,
     * and one removal drops only one copy.
     */
    public void addAnimationListener(EffectAnimationListener l) {
        if (l != null) {
            mOutsideAnimatorListeners.offer(l);
        }
    }

    public void removeAnimationListener(EffectAnimationListener l) {
        if (l != null) {
            mOutsideAnimatorListeners.remove(l);
        }
    }

    /**
     * Passed straight to the video view.
     */
    public void setClearFrameWhilePlayFinished(boolean clearFrame) {
        mVideoResourcesAnimationView.setClearFrameWhilePlayFinished(clearFrame);
    }
    // ==========================================PRIVATE===========================================

    private void prepareLottieAnimation(CarDecorationAnimationEntity entity) {
        // 用户昵称
        final String nickname = entity.getNickname();
        // The raw nickname is stored here; onMeasure ellipsizes it to the measured width.
        mNicknameView.setText(nickname);

        // Puts the overlay in the same hidden start state as onAnimationStart, before the first
        // frame draws.
        mAvatarView.setScaleX(0f);
        mAvatarView.setScaleY(0f);
        mTextBackgroundView.setScaleX(0f);
        mTextYachtBackgroundView.setScaleX(0f);
        mNicknameView.setTranslationX(mW);
        mEnterRoomView.setTranslationX(mW);

        // 游艇等级
        final int yachtLevel = YachtConfig.calibrationYachtLevel(entity.getYachtLevel(), entity.isDisplayYacht());
        // The level comes from YachtConfig using the entity's level and display flag. Levels 10,
        // 100 and 30 each pick a yacht background and colour set; any other value uses the plain
        // background with the default colours.
        switch (yachtLevel) {
            case 10:
                mAvatarView.setBorderColor(ContextCompat.getColor(getContext(), R.color.color_f6db70));
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_966621));
                mEnterRoomView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mTextYachtBackgroundView.setBackgroundResource(R.drawable.room_yacht_gold);
                mTextYachtBackgroundView.setVisibility(VISIBLE);
                mTextBackgroundView.setVisibility(GONE);
                isYacht = true;
                break;
            case 100:
                mAvatarView.setBorderColor(ContextCompat.getColor(getContext(), R.color.color_f69f34));
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fff28d));
                mEnterRoomView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffa19a));
                mTextYachtBackgroundView.setBackgroundResource(R.drawable.room_yacht_crown);
                mTextYachtBackgroundView.setVisibility(VISIBLE);
                mTextBackgroundView.setVisibility(GONE);
                isYacht = true;
                break;
            case 30:
                mAvatarView.setBorderColor(ContextCompat.getColor(getContext(), R.color.color_acbdea));
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_48609e));
                mEnterRoomView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_6d7ca2));
                mTextYachtBackgroundView.setBackgroundResource(R.drawable.room_yacht_diamond);
                mTextYachtBackgroundView.setVisibility(VISIBLE);
                mTextBackgroundView.setVisibility(GONE);
                isYacht = true;
                break;
            // Default
            default:
                mAvatarView.setBorderColor(ContextCompat.getColor(getContext(), R.color.color_ff583c));
                mNicknameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mEnterRoomView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mTextYachtBackgroundView.setVisibility(GONE);
                mTextBackgroundView.setVisibility(VISIBLE);
                isYacht = false;
                break;
        }
        // The avatar is loaded by the image loader, with the default head shown until then.
        ImageLoader.ins().displayImage(entity.getPortraitUrl(), mAvatarView, mAvatarOptions);
    }

    /**
     * Every event is posted to this view's message queue, so listeners run on the main thread
     * whichever thread the player reported from, and after the current callback returns.
     */
    private void callbackAnimationStarted() {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<EffectAnimationListener> iterator = mOutsideAnimatorListeners.iterator();
                     iterator.hasNext(); ) {
                    final EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onAnimationStart();
                    }
                }
            }
        });

    }

    /**
     * Also reached directly when a video file is missing, so a finished event can come without a
     * start.
     */
    private void callbackAnimationFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<EffectAnimationListener> iterator = mOutsideAnimatorListeners.iterator();
                     iterator.hasNext(); ) {
                    final EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onAnimationEnd();
                    }
                }
            }
        });
    }

    /**
     * Reached from a Lottie cancel or a video cancel; the Lottie end that follows a cancel is not
     * forwarded.
     */
    private void callbackAnimationCanceled() {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<EffectAnimationListener> iterator = mOutsideAnimatorListeners.iterator();
                     iterator.hasNext(); ) {
                    final EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onAnimationCancel();
                    }
                }
            }
        });
    }

    /**
     * Fired on each loop when repeat is on.
     */
    private void callbackAnimationRepeated() {
        post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<EffectAnimationListener> iterator = mOutsideAnimatorListeners.iterator();
                     iterator.hasNext(); ) {
                    final EffectAnimationListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onAnimationRepeat();
                    }
                }
            }
        });
    }

    /**
     * l, t, r, b are the overlay's bounds in this view, so the width and height are its laid-out
     * size. The close area is placed by scaling its raw left and top by that size, and its
     * measured size from onMeasure is kept.
     */
    private void onLocalPartLayout(LocalPartLayout layout, boolean changed,
           int l, int t, int r, int b) {
        if (mEntity != null) {
            final int lPrecise = r - l;
            final int hPrecise = b - t;

            // ---------- 更新可关闭区域的大小位置 ----------
            do {
                final ClickAreaConfig closeAreaConfig = mEntity.getCloseArea();
                if (closeAreaConfig != null) {
                    // 按原始尺寸等比缩放，W:H
                    int l2 = (int) (closeAreaConfig.left * 1f / mEntity.getWidth() * lPrecise + 0.5f);
                    int t2 = (int) (closeAreaConfig.top * 1f / mEntity.getHeight() * hPrecise + 0.5f);
                    mCloseArea.layout(l2, t2, l2 + mCloseArea.getMeasuredWidth(), t2 + mCloseArea.getMeasuredHeight());
                    break;
                }
                mCloseArea.layout(0, 0, 0, 0);
            } while (false);

            // ---------- 更新内容布局的大小位置 -----------
            // 控件总宽高
            int halfW = (int) (mTextBgWidth / 2f + 0.5f);
            // The text background is centred horizontally and aligned to the bottom. With a width
            // of 1080 and a background of 634, halfW is 317, the centre is 540 and it spans 223 to
            // 857.
            int halfViewportW = (int) (lPrecise / 2f + 0.5f);
            int l2 = halfViewportW - halfW;

            mTextBackgroundView.layout(l2, hPrecise - mTextBgHeight, halfViewportW + halfW, hPrecise);
            // The taller yacht background is centred vertically on the plain one: with a height of
            // 472, 72 and 86 give a top of 472-72-7 = 393.
            int yachtBgTop = (int) (hPrecise - mTextBgHeight - (mYachtTextBgHeight - mTextBgHeight) / 2f);
            mTextYachtBackgroundView.layout(
                    l2,
                    yachtBgTop,
                    l2 + mTextYachtBackgroundView.getMeasuredWidth(),
                    yachtBgTop + mTextYachtBackgroundView.getMeasuredHeight()
            );
            // The avatar's left edge sits one border width left of the background's left edge,
            // bottom-aligned, overlapping its start; 223 and a border of 6 give 217 to 303.
            int t2 = l2 - mAvatarBorderWidth;
            mAvatarView.layout(t2, hPrecise - mAvatarWH, t2 + mAvatarWH, hPrecise);

            // The nickname starts 70/50 of the background height after its left edge, so 72 gives
            // 101 and it starts at 324; the enter-room text follows right after, from 657 to 800.
            int l3 = l2 + (int) (mTextBgHeight * 70f / 50f + 0.5f);
            int r2 = l3 + mNicknameWidth;
            mNicknameView.layout(l3, hPrecise - mTextBgHeight, r2, hPrecise);
            mEnterRoomView.layout(r2, hPrecise - mTextBgHeight, r2 + mEnterRoomWidth, hPrecise);
        } else {
            mCloseArea.layout(0, 0, 0, 0);
            mNicknameView.layout(0, 0, 0, 0);
            mAvatarView.layout(0, 0, 0, 0);
            mEnterRoomView.layout(0, 0, 0, 0);
            mTextBackgroundView.layout(0, 0, 0, 0);
            mTextYachtBackgroundView.layout(0, 0, 0, 0);
        }
    }

    /**
     * Container for the overlay. It does not override onMeasure, so its children are measured by
     * the outer view's onMeasure; layout goes to the listener, and without one the children are
     * not positioned.
     */
    private static class LocalPartLayout extends ViewGroup {
        private ILocalPartLayout mListener;
        public LocalPartLayout(Context context) {
            super(context);
        }

        public LocalPartLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LocalPartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        LocalPartLayout setListener(ILocalPartLayout listener) {
            mListener = listener;
            return this;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (mListener != null) {
                mListener.onLayout(this, changed, l, t, r, b);
            }
        }
    }

    /**
     * Receives the overlay's layout pass with the same arguments as onLayout, plus the layout
     * itself.
     */
    interface ILocalPartLayout {
        void onLayout(LocalPartLayout layout, boolean changed, int l, int t, int r, int b);
    }
}
