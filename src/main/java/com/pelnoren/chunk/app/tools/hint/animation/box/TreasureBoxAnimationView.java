/*
 * Shows a treasure-box Lottie animation with a stroked number label above it and a close button
 * below, all scaled to the width the view is given. prepareAnimation stores the entity and
 * installs a one-shot layout callback. onMeasure sizes the children from the ratio of that width
 * to the entity's width. onLayout places them and fires the callback, which builds the text
 * animators and loads the composition. Two self-removing update listeners on the Lottie view then
 * reveal and animate the label at 1600 ms and show the close area later, while playAnimation
 * either starts playback or defers it through waitingPlay until the callback has run.
 */
package com.pelnoren.chunk.app.tools.hint.animation.box;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class TreasureBoxAnimationView extends ViewGroup {
    private final LottieAnimationView mAnimationView;
    private final StrokeTextView mTextView;
    private final StrokeTextView mKBTextView;
    private final RelativeLayout mTextGroupView;
    private final View mCloseArea;
    private int mTextStrokeWidth;
    private int mTextStrokeColor;
    /**
     * Set by playAnimation when it is called before the view has been laid out, then consumed by
     * the layout callback, which starts playback once the composition is set.
     */
    private boolean waitingPlay = false;
    /**
     * Null until prepareAnimation receives a non-null entity; while null, onMeasure uses the
     * fallback 750 by 366 sizing and onLayout collapses the label and the close area to zero size.
     */
    private TreasureBoxAnimationEntity mEntity;
    private LayoutChangeListener mLayoutChangedListener;
    /**
     * Compared case-insensitively against the TreasureBoxAnimEnum type strings, so setBoxType must
     * be called before the layout callback or playback, since both read it.
     */
    private String type;
    /**
     * All three are built by initTextAnimator and started together by mUpdateListener, and they
     * stay null until the first layout after prepareAnimation.
     */
    private AnimatorSet tySet/*位移动画集合*/, scaleSet/*缩放动画集合*/, alphaSet/*透明动画集合*/;

    private final ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Elapsed playback time in milliseconds, for example a fraction of 0.4 of a 4000 ms
            // composition gives 1600 ms.
            final float currentTime = animation.getAnimatedFraction() * animation.getDuration();
            // Fires once: the listener removes itself, so the text animations start a single time
            // per prepared entity even if playback passes this point again.
            if (currentTime >= 1600) {
                mAnimationView.removeUpdateListener(this);
                mTextGroupView.setVisibility(VISIBLE);
                tySet.start();
                alphaSet.start();
                scaleSet.start();
            }
        }
    };

    /**
     * Shows the close area once, after 5000 ms for the Gold type and after 3000 ms for every other
     * type, then removes itself.
     */
    private final ValueAnimator.AnimatorUpdateListener mCloseAreaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float currentTime = animation.getAnimatedFraction() * animation.getDuration();
            if (type.equalsIgnoreCase(TreasureBoxAnimEnum.Gold.type)) {
                if (currentTime >= 5000) {
                    mAnimationView.removeUpdateListener(this);
                    mCloseArea.setVisibility(VISIBLE);
                }
            } else {
                if (currentTime >= 3000) {
                    mAnimationView.removeUpdateListener(this);
                    mCloseArea.setVisibility(VISIBLE);
                }
            }
        }
    };

    public interface OnCloseAreaClickListener {
        void onCloseAreaClick();
    }

    private OnCloseAreaClickListener mListener;

    public TreasureBoxAnimationView(Context context) {
        this(context, null);
    }

    public TreasureBoxAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TreasureBoxAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAnimationView = new LottieAnimationView(context);
        mAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Both listeners remove themselves once triggered and are added again in
        // prepareAnimation, so each fires once per prepared entity.
        mAnimationView.addAnimatorUpdateListener(mUpdateListener);
        mAnimationView.addAnimatorUpdateListener(mCloseAreaUpdateListener);
        mCloseArea = new View(context);
        mCloseArea.setBackgroundResource(R.drawable.room_close_box);
        mCloseArea.setVisibility(GONE);
        mKBTextView = new StrokeTextView(context);
        mKBTextView.setSingleLine();
        mKBTextView.setEllipsize(TextUtils.TruncateAt.END);
        mKBTextView.setBackgroundColor(Color.TRANSPARENT);
        mKBTextView.setTextBold(true);
        // If the font asset cannot be loaded, the exception is swallowed and the number keeps the
        // default typeface.
        try {
            mKBTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
        } catch (Exception e) {
        }
        // Fixed suffix text drawn to the right of the number.
        mTextView = new StrokeTextView(context);
        mTextView.setTextBold(true);
        mTextView.setText(getResources().getString(R.string.string_k_beans));
        mTextGroupView = new RelativeLayout(context);
        mTextGroupView.setVisibility(INVISIBLE);

        // The id lets the suffix's layout rules refer to the number, so the suffix sits to its
        // right on the same text baseline.
        mKBTextView.setId(R.id.tag_0);
        RelativeLayout.LayoutParams leftLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams rightLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLayout.addRule(RelativeLayout.RIGHT_OF, R.id.tag_0);
        rightLayout.addRule(RelativeLayout.ALIGN_BASELINE, R.id.tag_0);

        mTextGroupView.addView(mKBTextView, leftLayout);
        mTextGroupView.addView(mTextView, rightLayout);

        setBackgroundColor(Color.TRANSPARENT);

        // Children draw in the order they are added, so the close area is drawn above the label
        // and the label above the animation.
        addView(mAnimationView);
        addView(mTextGroupView);
        addView(mCloseArea);
        // A click does nothing while no listener is set.
        mCloseArea.setOnClickListener(v -> {
            if (mListener != null){
                mListener.onCloseAreaClick();
            }
        });
    }

    /**
     * Only stores the value, so it takes effect on the next layout callback and the next
     * close-area check.
     */
    public void setBoxType(String type) {
        this.type = type;
    }

    /**
     * 初始化文字的位移、缩放和透明动画
     * 位移的三个高度按宝箱类型取动画视图高度的比例，再加上文字高度
     */
    private void initTextAnimator() {
        // Each box type uses its own fractions of the animation's measured height, and any
        // unmatched type leaves all three offsets at zero. This is valid only after measuring,
        // which is why it runs from the layout callback.
        float offset1, offset2, offset3;
        if (type.equalsIgnoreCase(TreasureBoxAnimEnum.Gold.type)) {
            offset1 = mAnimationView.getMeasuredHeight() * 0.374f;
            offset2 = mAnimationView.getMeasuredHeight() * 0.26f;
            offset3 = mAnimationView.getMeasuredHeight() * 0.27f;
        } else if (type.equalsIgnoreCase(TreasureBoxAnimEnum.Silver.type)) {
            offset1 = mAnimationView.getMeasuredHeight() * 0.466f;
            offset2 = mAnimationView.getMeasuredHeight() * 0.35f;
            offset3 = mAnimationView.getMeasuredHeight() * 0.36f;
        } else if (type.equalsIgnoreCase(TreasureBoxAnimEnum.Bronze.type)) {
            offset1 = 0.48f * mAnimationView.getMeasuredHeight();
            offset2 = mAnimationView.getMeasuredHeight() * 0.364f;
            offset3 = 0.374f * mAnimationView.getMeasuredHeight();
        } else {
            offset1 = 0f;
            offset2 = 0f;
            offset3 = 0f;
        }
        // Adding the number's height shifts every keyframe down by the height of one text line.
        float h1 = offset1 + mKBTextView.getMeasuredHeight();
        float h2 = offset2 + mKBTextView.getMeasuredHeight();
        float h3 = offset3 + mKBTextView.getMeasuredHeight();

        List<Animator> animators = new ArrayList<>();
        // The group first moves from h1 to h2 over 240 ms, then from h2 to h3 over 600 ms. For
        // Gold with an animation 527 px tall, the offsets run 197.1, then 137.0, then 142.3, each
        // plus the text height, so the text rises and settles slightly lower.
        Animator textUpAnimatorA = ObjectAnimator.ofFloat(mTextGroupView, "translationY", h1, h2).setDuration(240);
        animators.add(textUpAnimatorA);
        Animator textUpAnimatorB = ObjectAnimator.ofFloat(mTextGroupView, "translationY", h2, h3).setDuration(600);
        animators.add(textUpAnimatorB);
        List<Animator> scaleAnimators = new ArrayList<>();
        // The scale holds at 1 for 100 ms, grows to 2.5 over 400 ms, then shrinks back to 1 over
        // 320 ms, for 820 ms in total.
        Animator scaleAni1 = ObjectAnimator.ofPropertyValuesHolder(mTextGroupView,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.0f)).setDuration(100);
        Animator scaleAni2 = ObjectAnimator.ofPropertyValuesHolder(mTextGroupView,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 2.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 2.5f)).setDuration(400);
        Animator scaleAni3 = ObjectAnimator.ofPropertyValuesHolder(mTextGroupView,
                PropertyValuesHolder.ofFloat("scaleX", 2.5f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 2.5f, 1.0f)).setDuration(320);
        scaleAnimators.add(scaleAni1);
        scaleAnimators.add(scaleAni2);
        scaleAnimators.add(scaleAni3);
        // The label fades in over the first 200 ms, which hides the jump from INVISIBLE to the
        // first translated frame.
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(mTextGroupView, "alpha", 0, 1).setDuration(200);
        tySet = new AnimatorSet();
        tySet.playSequentially(animators);
        scaleSet = new AnimatorSet();
        scaleSet.playSequentially(scaleAnimators);
        alphaSet = new AnimatorSet();
        alphaSet.playSequentially(alphaAni);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops playback when the view leaves the window.
        mAnimationView.cancelAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (mEntity != null) {
            int defaultWidth = mEntity.getWidth();
            int defaultHeight = mEntity.getHeight();
            // Everything scales by the same ratio. At 1080 px wide with a 750 by 366 entity, the
            // ratio is 1.44, so the child height is 527, the number size is 95.04 px, the suffix
            // size is 51.84 px, the close area is 63 px and the stroke is 14 px.
            float ratio = parentWidth * 1.0f / defaultWidth;
            int childHeight = (int) (defaultHeight * ratio + 0.5f);
            mKBTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 66 * ratio);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * ratio);
            // A positive child dimension always yields an EXACTLY spec of that size, whatever
            // parent spec is passed, so the group is exactly parentWidth wide.
            int groupMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, parentWidth);
            // A spec value of 0 is UNSPECIFIED, so WRAP_CONTENT lets the group take its natural
            // text height.
            int vHeightMeasureSpec = getChildMeasureSpec(0, 0, LayoutParams.WRAP_CONTENT);
            mTextGroupView.measure(groupMeasureSpec, vHeightMeasureSpec);
            int animationMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, parentWidth);
            int vMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, childHeight);
            mAnimationView.measure(animationMeasureSpec, vMeasureSpec);
            int closeWidthSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, (int) (44 * ratio + 0.5f));
            mCloseArea.measure(closeWidthSpec, closeWidthSpec);
            mTextStrokeWidth = (int) (10 * ratio + 0.5f);
            mTextStrokeColor = ContextCompat.getColor(getContext(), R.color.color_ff571c);
            mKBTextView.setStrokeWidth(mTextStrokeWidth);
            mKBTextView.setBorderColor(mTextStrokeColor);
            mTextView.setStrokeWidth(mTextStrokeWidth);
            mTextView.setBorderColor(mTextStrokeColor);
            // The total height stacks the label, the animation, a 30-unit scaled gap and the close
            // area. In the example it is 527 + 43 + 63 plus the label height.
            int parentHeight = childHeight + (int) (30 * ratio + 0.5f) + mCloseArea.getMeasuredHeight() + mTextGroupView.getMeasuredHeight();
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
        } else {
            // Without an entity, the height is 366/750 of the width, for example 527 at 1080 px
            // wide.
            int childHeight = 366;
            int defaultWidth = 750;
            float ratio = parentWidth * 1.0f / defaultWidth;
            int parentHeight = (int) (childHeight * ratio + 0.5f);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The animation sits directly below the label, which is laid out starting at the top.
        mAnimationView.layout(
                0,
                mTextGroupView.getMeasuredHeight(),
                mAnimationView.getMeasuredWidth(),
                mTextGroupView.getMeasuredHeight() + mAnimationView.getMeasuredHeight());
        final int width = r - l;
        final float halfWidth = width / 2.0f;
        final int height = b - t;
        if (mEntity != null) {
            final int closeWidth = mCloseArea.getMeasuredWidth();
            final float halfCloseWidth = closeWidth / 2.0f;
            // The close area is centred horizontally with its bottom 73 dp above the view's bottom
            // edge.
            final int margin = DipPxConversion.dip2px(73.0f);
            mCloseArea.layout(
                    (int) (halfWidth - halfCloseWidth + 0.5f),
                    height - closeWidth - margin,
                    (int) (halfWidth + halfCloseWidth + 0.5f),
                    height - margin);
            int withs = mKBTextView.getMeasuredWidth() + mTextView.getMeasuredWidth();
            // Adding half the suffix width puts the centre of the number at halfWidth. With a
            // width of 1080, a number 300 wide and a suffix 100 wide, left is 540 - 200 + 50 =
            // 390, so the number spans 390 to 690 and the suffix hangs to the right.
            int left = (int) (halfWidth - (withs / 2) + (mTextView.getMeasuredWidth() / 2));
            mTextGroupView.layout(left, 0, left + withs, mTextGroupView.getMeasuredHeight());
        } else {
            mCloseArea.layout(0, 0, 0, 0);
            mTextGroupView.layout(0, 0, 0, 0);
        }
        // Runs on every layout until the callback succeeds and clears itself.
        if (mLayoutChangedListener != null) {
            mLayoutChangedListener.onLayoutChanged(width, height);
        }
    }

    public void prepareAnimation(final TreasureBoxAnimationEntity entity) {
        // A null entity is ignored, and the previous entity and state stay as they were.
        if (entity == null) {
            return;
        }
        this.mEntity = entity;
        // Resets the visibility a previous run left behind and adds the self-removing update
        // listeners again.
        mAnimationView.removeUpdateListener(mUpdateListener);
        mAnimationView.removeUpdateListener(mCloseAreaUpdateListener);
        mAnimationView.addAnimatorUpdateListener(mUpdateListener);
        mAnimationView.addAnimatorUpdateListener(mCloseAreaUpdateListener);
        mCloseArea.setVisibility(GONE);
        mTextGroupView.setVisibility(INVISIBLE);
        mKBTextView.setText(entity.getText());
        // With no style, both texts keep their current colours.
        TreasureBoxAnimEnum style = entity.getBoxStyle();
        Context context = getContext();
        if (style != null && context != null) {
            mKBTextView.setTextColor(ContextCompat.getColor(context, style.textColorRes));
            mTextView.setTextColor(ContextCompat.getColor(context, style.textColorRes));
        }
        mLayoutChangedListener = new LayoutChangeListener() {
            @Override
            public void onLayoutChanged(int width, int height) {
                // Waits for a real size, because the text offsets depend on measured heights.
                if (width <= 0 || height <= 0) {
                    return;
                }
                // Acts only for the entity this callback was created for, so a callback from an
                // older prepareAnimation does nothing.
                if (TreasureBoxAnimationView.this.mEntity == entity) {
                    initTextAnimator();
                    mLayoutChangedListener = null;
                    mAnimationView.setImageAssetsFolder(entity.isLocalAnim()/*是本地动画*/ ? entity.getLocalAssetImagesFolder() : "fancied");
                    mAnimationView.setComposition(entity.getAnimationContent().composition);
                    mAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                        @Override
                        public Bitmap fetchBitmap(LottieImageAsset asset) {
                            if (asset == null) {
                                return null;
                            }
                            return entity.delegateBitmapLoading(asset);
                        }
                    });
                    // Shows the first frame of the new composition before it plays.
                    mAnimationView.setFrame(0);
                    if (waitingPlay) {
                        waitingPlay = false;
                        mAnimationView.playAnimation();
                    }
                }
            }
        };
        // When the view has already been laid out, a new layout pass is forced so the new entity
        // is measured and the callback runs. Otherwise the first layout will run it.
        if (ViewCompat.isLaidOut(this)) {
            requestLayout();
        }
    }

    public void playAnimation() {
        // Without an entity nothing happens, and before the first layout playback is deferred to
        // the layout callback.
        if (mEntity != null && ViewCompat.isLaidOut(this)) {
            mAnimationView.playAnimation();
        } else if (mEntity != null) {
            waitingPlay = true;
        }
    }

    /**
     * Forwards to the inner Lottie view, so these listeners receive the box animation's start,
     * end, cancel and repeat events.
     */
    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimationView.addAnimatorListener(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        mAnimationView.removeAnimatorListener(listener);
    }

    public void setOnCloseAreaClickListener(OnCloseAreaClickListener listener){
        this.mListener = listener;
    }

    /**
     * After this, clicks on the close area are ignored.
     */
    public void removeCloseAreaClickListener(){
        this.mListener = null;
    }

    private interface LayoutChangeListener {
        void onLayoutChanged(int width, int height);
    }
}
