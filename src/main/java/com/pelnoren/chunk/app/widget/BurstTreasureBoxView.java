/*
 * Shows a one-shot treasure-box reveal: a ViewGroup that builds its four children in code, sizes
 * each as a fixed fraction of its own width, and plays one combined scale-up animation. onMeasure
 * does the sizing and also stores the margins and nickname width that onLayout and playAnim later
 * read, so a measure pass must come before either uses them. playAnim fills in the avatar, box
 * image and texts and starts at once if the view is already laid out; otherwise it parks a
 * callback that onLayout fires on the first layout with a positive size. After the animation ends
 * and a further 1.5 s delay, every child except the treasure box is hidden; playAnim does not
 * restore that visibility, so reset must run before the next play.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * 开启宝箱
 */
public class BurstTreasureBoxView extends ViewGroup {

    /**
     * Reference size in dp; onMeasure keeps this width-to-height ratio, so height is width × 122.5
     * / 375.
     */
    private final float DESIGN_WIDTH_DP = 375;
    private final float DESIGN_HEIGHT_DP = 122.5f;

    /**
     * The dp design width converted to px in the constructor; onMeasure offers it to the parent as
     * the preferred width.
     */
    private final int DESIGN_WIDTH_PX;
    private final int DESIGN_HEIGHT_PX;

    /**
     * Built once and reused by every playAnim: a default head drawable and a circle displayer for
     * the avatar.
     */
    private final DisplayImageOptions mAvatarOptions;

    private final ImageView mBackgroundView;
    private final ImageView mKBeanView;
    private final RelativeLayout mAvatarAndTextArea;
    private final ImageView mUserAvatarView;
    private final LinearLayout mTextBackgroundView;
    private final TextView mUserNicknameView;
    private final TextView mTextView;
    private final ImageView mTreasureBoxView;

    private final GradientDrawable mTextBgDrawable;

    private final AnimatorSet mAnimSet;

    /**
     * Bottom gaps computed in onMeasure from the width and read by onLayout.
     */
    private int mTreasureBoxMarginBottom;
    private int mBgMarginBottom;

    /**
     * Nickname width cap from the last measure; playAnim ellipsizes against it, so it is 0 until
     * the view has been measured.
     */
    private int mNicknameViewMaxWidth;

    /**
     * Set when playAnim begins and cleared only by the delayed step after the animation ends;
     * while set, further playAnim calls are ignored.
     */
    private boolean isAnimating;

    /**
     * Outside listener; each callback of the internal set is forwarded to it, with onAnimationEnd
     * held back until after the hide delay.
     */
    private Animator.AnimatorListener mAnimListener;

    /**
     * Pending start parked by playAnim before the first layout; onLayout calls it, and it clears
     * itself once it sees a positive size.
     */
    private LayoutChangeListener mLayoutChangedListener;

    /**
     * Callback type that onLayout uses to hand its final width and height to a deferred playAnim.
     */
    private static abstract class LayoutChangeListener {

        abstract void onLayoutChanged(int w, int h);
    }

    public BurstTreasureBoxView(Context context) {
        this(context, null);
    }

    public BurstTreasureBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BurstTreasureBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();

        DESIGN_WIDTH_PX = DipPxConversion.dip2px(context, DESIGN_WIDTH_DP);
        DESIGN_HEIGHT_PX = DipPxConversion.dip2px(context, DESIGN_HEIGHT_DP);

        // 头像options
        mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .build();

        // 宝箱
        mTreasureBoxView = new ImageView(context);
        mTreasureBoxView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // K豆
        mKBeanView = new ImageView(context);
        mKBeanView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mKBeanView.setBackgroundResource(R.drawable.room_k_bean_appear);

        // 背景
        mBackgroundView = new ImageView(context);
        mBackgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackgroundView.setImageResource(R.drawable.room_color_strip_appear);

        // 头像
        mUserAvatarView = new ImageView(context);
        mUserAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 文字背景
        mTextBackgroundView = new LinearLayout(context);
        mTextBackgroundView.setGravity(Gravity.CENTER);
        mTextBackgroundView.setOrientation(LinearLayout.HORIZONTAL);

        mUserNicknameView = new BaseTextView(context);
        mUserNicknameView.setTextColor(ContextCompat.getColor(context, R.color.white));
        // getDimensionPixelSize already returns pixels, so the size is set with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        mUserNicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_min));
        // Both texts stay hidden while the bar grows and are shown only in onAnimationEnd.
        mUserNicknameView.setVisibility(INVISIBLE);
        mUserNicknameView.setSingleLine(true);
        mUserNicknameView.setGravity(Gravity.CENTER);

        mTextView = new BaseTextView(context);
        mTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_min));
        mTextView.setVisibility(INVISIBLE);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // 头像和文字的区域
        mAvatarAndTextArea = new RelativeLayout(context);
        RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The id lets the avatar's LEFT_OF rule find the text bar; the bar is added first, so the
        // avatar, added second, draws over its left end.
        mTextBackgroundView.setId(R.id.tag_0);
        avatarLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tag_0);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The bar is centred in the full-width strip, and the avatar hangs off its left side.
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mAvatarAndTextArea.addView(mTextBackgroundView, textLayoutParams);
        mAvatarAndTextArea.addView(mUserAvatarView, avatarLayoutParams);
        mTextBackgroundView.addView(mUserNicknameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTextBackgroundView.addView(mTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mTextBgDrawable = new GradientDrawable();
        // Fill for the text bar; the corner radius is set in onMeasure because it depends on the
        // width.
        mTextBgDrawable.setColor(0xE6E32547);

        // Add order sets drawing order: background at the back, then the box, then mKBeanView,
        // then the avatar-and-text strip on top.
        addView(mBackgroundView);
        addView(mTreasureBoxView);
        addView(mKBeanView);
        addView(mAvatarAndTextArea);

        // Every animated child starts at scale 0, so nothing shows before the animation runs.
        mUserAvatarView.setScaleX(0);
        mUserAvatarView.setScaleY(0);

        // 头像放大动画
        ObjectAnimator avatarScaleXAnim = ObjectAnimator.ofPropertyValuesHolder(mUserAvatarView, PropertyValuesHolder.ofFloat("scaleX", 0, 1), PropertyValuesHolder.ofFloat("scaleY", 0, 1));
        avatarScaleXAnim.setDuration(150);

        // A pivot at the left edge makes the bar grow rightward from behind the avatar instead of
        // outward from its centre.
        mTextBackgroundView.setPivotX(0);
        mTextBackgroundView.setScaleX(0);

        // 文字背景扩展动画
        ObjectAnimator textBgExpandAnim = ObjectAnimator.ofFloat(mTextBackgroundView, "scaleX", 0, 1);
        textBgExpandAnim.setInterpolator(new OvershootInterpolator(1.5f));
        textBgExpandAnim.setDuration(250);

        // 头像和文字区域动画
        AnimatorSet avatarAndTextAreaAnim = new AnimatorSet();
        // The avatar pops in first (150 ms), then the bar extends (250 ms), 400 ms in all.
        avatarAndTextAreaAnim.playSequentially(avatarScaleXAnim, textBgExpandAnim);

        mBackgroundView.setScaleX(0);
        mBackgroundView.setScaleY(0);

        // 背影动画
        ObjectAnimator backgroundAnim = ObjectAnimator.ofPropertyValuesHolder(mBackgroundView, PropertyValuesHolder.ofFloat("scaleX", 0, 1), PropertyValuesHolder.ofFloat("scaleY", 0, 1));
        backgroundAnim.setDuration(350);

        mKBeanView.setScaleX(0);
        mKBeanView.setScaleY(0);

        // K豆动画
        ObjectAnimator kBeanAnim = ObjectAnimator.ofPropertyValuesHolder(mKBeanView, PropertyValuesHolder.ofFloat("scaleX", 0, 1), PropertyValuesHolder.ofFloat("scaleY", 0, 1));
        kBeanAnim.setDuration(400);

        mTreasureBoxView.setScaleX(0);
        mTreasureBoxView.setScaleY(0);

        // 宝箱放大动画
        ObjectAnimator enlargeTreasureBoxAnim = ObjectAnimator.ofPropertyValuesHolder(mTreasureBoxView, PropertyValuesHolder.ofFloat("scaleX", 0, 1), PropertyValuesHolder.ofFloat("scaleY", 0, 1));
        enlargeTreasureBoxAnim.setDuration(400);

        enlargeTreasureBoxAnim.setInterpolator(new OvershootInterpolator(2.5f));

        // The four branches start together; the avatar-and-bar sequence, mKBeanView and the box
        // each take 400 ms and the background 350 ms, so the whole set ends 400 ms after start.
        mAnimSet = new AnimatorSet();
        // 全部动画
        mAnimSet.playTogether(avatarAndTextAreaAnim, backgroundAnim, kBeanAnim, enlargeTreasureBoxAnim);

        mAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (mAnimListener != null) {
                    mAnimListener.onAnimationStart(animator);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The texts appear only once the bar has fully extended.
                mUserNicknameView.setVisibility(VISIBLE);
                mTextView.setVisibility(VISIBLE);
                // After 1.5 s everything but the treasure box is hidden, the outside end callback
                // runs and isAnimating clears, but only if the view is still attached when the
                // delay expires. Animator.cancel also calls onAnimationEnd, so a cancelled run
                // takes this path too.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewCompat.isAttachedToWindow(BurstTreasureBoxView.this)) {
                            mKBeanView.setVisibility(INVISIBLE);
                            mBackgroundView.setVisibility(INVISIBLE);
                            mUserAvatarView.setVisibility(INVISIBLE);
                            mTextBackgroundView.setVisibility(INVISIBLE);
                            if (mAnimListener != null) {
                                mAnimListener.onAnimationEnd(animation);
                            }
                            isAnimating = false;
                        }
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (mAnimListener != null) {
                    mAnimListener.onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (mAnimListener != null) {
                    mAnimListener.onAnimationRepeat(animator);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers the design width in px, limited by the parent's spec.
        int widthSize = resolveSizeAndState(DESIGN_WIDTH_PX, widthMeasureSpec, 0);
        // The mask keeps the low 24 bits, the size without resolveSizeAndState's state flags.
        // Height keeps the design ratio: width 1080 gives 1080 / 375 × 122.5 = 352.8, rounded to
        // 353.
        int heightSize = resolveSizeAndState((int) ((widthSize & 16777215) / DESIGN_WIDTH_DP * DESIGN_HEIGHT_DP + 0.5f), heightMeasureSpec, 0);

        setMeasuredDimension(widthSize, heightSize);

        int widthPercent = getMeasuredWidth();
        getMeasuredHeight();

        float avatarSizePercent = 0.10666667f;
        // Each child size below is the width times a fixed fraction, rounded by adding 0.5 before
        // truncating; at width 1080 the avatar is 115.2 + 0.5 → 115 px square.
        int avatarSize = (int) (widthPercent * avatarSizePercent + 0.5f);
        int portraitSpec = MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY);
        LayoutParams avatarLayoutParams = mUserAvatarView.getLayoutParams();
        if (avatarLayoutParams == null) {
            avatarLayoutParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
            mUserAvatarView.setLayoutParams(avatarLayoutParams);
        }
        avatarLayoutParams.width = avatarSize;
        avatarLayoutParams.height = avatarSize;
        // A negative right margin pulls the avatar three quarters of its size over the bar: for
        // 115 px, -115 >> 2 is -29 (the arithmetic shift rounds down), and × 3 gives -87.
        if (avatarLayoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) avatarLayoutParams).rightMargin = (-avatarSize >> 2) * 3;
        }

        float textBackgroundHeightPercent = 0.06666667f;
        int textBgHeight = (int) (widthPercent * textBackgroundHeightPercent + 0.5f);
        LayoutParams textBgLayoutParams = mTextBackgroundView.getLayoutParams();
        if (textBgLayoutParams == null) {
            textBgLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textBgHeight);
            mTextBackgroundView.setLayoutParams(textBgLayoutParams);
        }
        textBgLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        textBgLayoutParams.height = textBgHeight;
        // The bar moves right by a quarter avatar (115 >> 2 = 28 at width 1080). Translation does
        // not move the avatar's layout rule, so the overlap drops from 87 to 59 px, about half the
        // avatar.
        mTextBackgroundView.setTranslationX(avatarSize >> 2);

        // The radius is half the bar height (36 vs 72 px at width 1080), which rounds both ends
        // fully.
        mTextBgDrawable.setCornerRadius(widthPercent * 0.033333335f);
        mTextBackgroundView.setBackgroundDrawable(mTextBgDrawable);
        // 文字区域
        int leftPadding = (int) (widthPercent * 0.06933333f + 0.5f);
        int rightPadding = (int) (widthPercent * 0.026666667f + 0.5f);
        mTextBackgroundView.setPadding(leftPadding, 0, rightPadding, 0);

        float nicknameMaxWidthPercent = 0.13333334f;
        int nicknameMaxWidth = (int) (widthPercent * nicknameMaxWidthPercent + 0.5f);
        // Stored for playAnim, which cuts the nickname to this width itself (144 px at width
        // 1080); setMaxWidth also caps the view.
        mNicknameViewMaxWidth = nicknameMaxWidth;
        mUserNicknameView.setMaxWidth(nicknameMaxWidth);

        // The strip spans the full width and is exactly one avatar tall; the bar is shorter (72 vs
        // 115 px at width 1080) and is centred vertically inside it.
        mAvatarAndTextArea.measure(MeasureSpec.makeMeasureSpec(widthPercent, MeasureSpec.EXACTLY), portraitSpec);

        float treasureBoxWidthPercent = 0.29066667f;
        int treasureBoxWidth = (int) (widthPercent * treasureBoxWidthPercent + 0.5f);
        float treasureBoxHeightPercent = 0.21066667f;
        int treasureBoxHeight = (int) (widthPercent * treasureBoxHeightPercent + 0.5f);
        // Box, background and mKBeanView are measured exactly; at width 1080 they are 314×228,
        // 616×438 and 389×242 px.
        mTreasureBoxView.measure(MeasureSpec.makeMeasureSpec(treasureBoxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(treasureBoxHeight, MeasureSpec.EXACTLY));

        float backgroundWidthPercent = 0.5706667f;
        int backgroundWidth = (int) (widthPercent * backgroundWidthPercent + 0.5f);
        float backgroundHeightPercent = 0.40533334f;
        int backgroundHeight = (int) (widthPercent * backgroundHeightPercent + 0.5f);
        mBackgroundView.measure(MeasureSpec.makeMeasureSpec(backgroundWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(backgroundHeight, MeasureSpec.EXACTLY));

        float kBeanWidthPercent = 0.36f;
        int kBeanWidth = (int) (widthPercent * kBeanWidthPercent + 0.5f);
        float kBeanHeightPercent = 0.224f;
        int kBeanHeight = (int) (widthPercent * kBeanHeightPercent + 0.5f);
        mKBeanView.measure(MeasureSpec.makeMeasureSpec(kBeanWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(kBeanHeight, MeasureSpec.EXACTLY));

        float treasureBoxBottomMarginPercent = 0.013333334f;
        // Read by onLayout; at width 1080 these are 14 px and 35 px.
        mTreasureBoxMarginBottom = (int) (widthPercent * treasureBoxBottomMarginPercent + 0.5f);
        float bgMarginBottomPercent = 0.032f;
        mBgMarginBottom = (int) (widthPercent * bgMarginBottomPercent + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Works from the bounds the parent assigned, not from the measured size.
        int width = r - l;
        int height = b - t;
        float hCenter = width / 2.0f;

        // The strip sits along the top edge at its measured height.
        mAvatarAndTextArea.layout(0, 0, width, mAvatarAndTextArea.getMeasuredHeight());

        int treasureBoxWidth = mTreasureBoxView.getMeasuredWidth();
        // The box is centred horizontally, with its bottom 14 px above the view's bottom edge. At
        // 1080 × 353, left is 540 − 157 + 0.5 = 383.5 → 383, so it spans x 383–697 and y 111–339.
        int bottom = height - mTreasureBoxMarginBottom;
        int left = (int) (hCenter - treasureBoxWidth / 2.0f + 0.5f);
        mTreasureBoxView.layout(left, bottom - mTreasureBoxView.getMeasuredHeight(), left + treasureBoxWidth, bottom);

        int backgroundWidth = mBackgroundView.getMeasuredWidth();
        int backgroundBottom = height - mBgMarginBottom;
        int backgroundLeft = (int) (hCenter - backgroundWidth / 2.0f + 0.5f);
        // The background bottom sits 35 px up; at 1080 × 353 its top is 318 − 438 = −120, above
        // the view's own top edge.
        mBackgroundView.layout(backgroundLeft, backgroundBottom - mBackgroundView.getMeasuredHeight(), backgroundLeft + backgroundWidth, backgroundBottom);

        int kBeanWidth = mKBeanView.getMeasuredWidth();
        int kBeanLeft =(int) (hCenter - kBeanWidth / 2.0f + 0.5f);
        // mKBeanView is centred and flush with the bottom edge.
        mKBeanView.layout(kBeanLeft, height - mKBeanView.getMeasuredHeight(), kBeanLeft + kBeanWidth, height);

        // Runs on every layout while a deferred playAnim is pending; that callback ignores zero
        // sizes and stays registered until it sees a positive one.
        if (mLayoutChangedListener != null) {
            mLayoutChangedListener.onLayoutChanged(width, height);
        }
    }

    /**
     * Starts the reveal with the given texts, avatar URI and box drawable; calls made while a run
     * is active or pending are dropped.
     */
    public void playAnim(final String nickname, final String text, final String avatarUri, final int treasureBoxRes) {
        if (isAnimating) {
            return;
        }

        isAnimating = true;

        // mNicknameViewMaxWidth is only valid after a measure, so a view that is not yet laid out
        // defers the whole setup to onLayout.
        if (ViewCompat.isLaidOut(this)) {
            ImageLoader.ins().displayImage(avatarUri, mUserAvatarView, mAvatarOptions);
            mTreasureBoxView.setImageResource(treasureBoxRes);
            // A null nickname leaves the previous nickname text in place; a non-null one is cut at
            // the stored width with a trailing ellipsis.
            if (nickname != null) {
                mUserNicknameView.setText(TextUtils.ellipsize(nickname, mUserNicknameView.getPaint(), mNicknameViewMaxWidth, TextUtils.TruncateAt.END));
            }
            mTextView.setText(text);
            mAnimSet.start();
        } else {
            // Only one deferred start exists at a time, because isAnimating is already set and
            // blocks later calls.
            mLayoutChangedListener = new LayoutChangeListener() {
                @Override
                void onLayoutChanged(int w, int h) {
                    if (w > 0 && h > 0) {
                        mLayoutChangedListener = null;

                        ImageLoader.ins().displayImage(avatarUri, mUserAvatarView, mAvatarOptions);
                        mTreasureBoxView.setImageResource(treasureBoxRes);
                        if (nickname != null) {
                            mUserNicknameView.setText(TextUtils.ellipsize(nickname, mUserNicknameView.getPaint(), mNicknameViewMaxWidth,
                                    TextUtils.TruncateAt.END));
                        }
                        mTextView.setText(text);

                        mAnimSet.start();
                    }
                }
            };
        }
    }

    /**
     * Measured size, so 0 until the first measure pass.
     */
    public int getTreasureBoxWidth() {
        return mTreasureBoxView.getMeasuredWidth();
    }

    public int getTreasureBoxHeight() {
        return mTreasureBoxView.getMeasuredHeight();
    }

    /**
     * Receives start, cancel and repeat as they happen, but end only after the 1.5 s hide delay.
     */
    public void setAnimListener(Animator.AnimatorListener listener) {
        mAnimListener = listener;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    /**
     * Returns every child to its pre-animation state: all scales back to 0, the four children
     * hidden by the delayed step visible again, and the texts hidden. The box is never hidden, so
     * only its scale is reset. isAnimating is left unchanged.
     */
    public void reset() {
        mUserAvatarView.setScaleX(0);
        mUserAvatarView.setScaleY(0);
        mUserAvatarView.setVisibility(VISIBLE);
        mTextBackgroundView.setPivotX(0);
        mTextBackgroundView.setScaleX(0);
        mTextBackgroundView.setVisibility(VISIBLE);
        mBackgroundView.setScaleX(0);
        mBackgroundView.setScaleY(0);
        mBackgroundView.setVisibility(VISIBLE);
        mKBeanView.setScaleX(0);
        mKBeanView.setScaleY(0);
        mKBeanView.setVisibility(VISIBLE);
        mTreasureBoxView.setScaleX(0);
        mTreasureBoxView.setScaleY(0);
        mUserNicknameView.setVisibility(INVISIBLE);
        mTextView.setVisibility(INVISIBLE);
    }

    /**
     * A fixed fraction, independent of the measured layout.
     */
    public float getTreasureBoxAboveCentrePercent() {
        return 0.6367f;
    }

    public float getTreasureBoxBelowCentrePercent() {
        return 0.3632f;
    }
}
