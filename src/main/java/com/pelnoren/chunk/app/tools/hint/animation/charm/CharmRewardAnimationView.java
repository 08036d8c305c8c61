/*
 * Shows a charm-reward celebration. A Lottie animation fills the view. A panel built in code shows
 * the reached charm number and up to two reward icons, each with a tag and a description. A
 * transparent view takes clicks on the close area. Callers pass an entity to
 * prepareAndPlayAnimation; the measure pass then sizes the view to the entity's aspect ratio and
 * hands the entity to the panel, and the first layout with a positive size loads the composition
 * and starts playback. Panel sizes are in a 750-unit design space scaled by actual width over 750,
 * and animation frame updates fade the panel in.
 */
package com.pelnoren.chunk.app.tools.hint.animation.charm;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.ClickAreaConfig;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Lays out three children in add order: the animation view, the reward panel and the close-area
 * view. The panel is added after the animation, so it draws on top of it, and the close area draws
 * above both.
 */
public class CharmRewardAnimationView extends ViewGroup {

    /**
     * Width of the design space. Each DESIGN_ size here is multiplied by the real width divided by
     * this value before use.
     */
    private static final int DESIGN_WIDTH = 750;

    private static final int DESIGN_HEIGHT = 950;

    private static final int DESIGN_CHARM_NUM_WIDTH = 380;

    private static final int DESIGN_CHARM_NUM_TEXT_SIZE = 30;

    /**
     * Design-unit distance from this view's top to the panel's top. The panel takes the remaining
     * height down to the bottom edge.
     */
    private static final int DESIGN_CHARM_NUM_MARGIN_TOP = 430;

    private static final int DESIGN_REWARD_BUTTON_HEIGHT = 50;

    private static final int DESIGN_REWARD_BUTTON_HORIZONTAL_PADDING = 24;

    private static final int DESIGN_REWARD_TEXT_SIZE = 26;

    private static final int DESIGN_REWARD_IMAGE_WIDTH = 200;

    private static final int DESIGN_REWARD_IMAGE_HEIGHT = 166;

    private static final int DESIGN_REWARD_TEXT_WIDTH_MULTI = 212;

    private static final int DESIGN_REWARD_TEXT_WIDTH = 380;

    private static final int DESIGN_REWARD_IMAGE_MULTI_PADDING = 20;

    private static final int DESIGN_REWARD_CHARM_NUM_IMAGE_MARGIN = 56;

    private static final int DESIGN_REWARD_IMAGE_TEXT_PADDING = 30;

    private static final int DESIGN_REWARD_IMAGE_TAG_TEXT_SIZE = 24;

    private static final int DESIGN_REWARD_IMAGE_TAG_TEXT_HEIGHT = 40;

    private static final int DESIGN_REWARD_IMAGE_TAG_TEXT_HORIZONTAL_PADDING = 10;

    private static final int DESIGN_REWARD_IMAGE_TAG_CORNER_RADIUS = 6;

    private static final int DESIGN_REWARD_TEXT_BUTTON_PADDING = 26;

    private final LottieAnimationView mAnimationView;

    private final CharmRewardAnimationAppPartLayout mAnimationAppPartLayout;

    /**
     * Invisible click target. Its position and size come from the entity's close-area config, and
     * it gets zero size when there is no config.
     */
    private final View mCloseArea;

    /**
     * Reads the frame from the Lottie view rather than from the animator argument. At frame 9 the
     * panel alpha is (9 - 6) / 6 = 0.5.
     */
    private final ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Fade in the app-drawn part between frames 6 and 12
            int frame = mAnimationView.getFrame();
            if (frame <= 6) {
                mAnimationAppPartLayout.setAlpha(0f);
            } else if (frame <= 12) {
                mAnimationAppPartLayout.setAlpha((frame - 6f) / 6f);
            } else {
                mAnimationAppPartLayout.setAlpha(1f);
            }
        }
    };

    /**
     * Set only by prepareAndPlayAnimation and read by measure and layout. While it is null, the
     * panel and close area are laid out at zero size.
     */
    private CharmRewardsAnimationEntity mEntity;

    /**
     * One-shot hook that onLayout calls after placing the children. It clears itself once playback
     * has started.
     */
    private LayoutChangeListener mLayoutChangedListener;

    public CharmRewardAnimationView(Context context) {
        this(context, null);
    }

    public CharmRewardAnimationView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr, and that value also reaches the Lottie child through the
        // three-argument constructor.
        this(context, attrs, -1);
    }

    public CharmRewardAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The animation view gets the same attrs and style as this container, so attributes set on
        // this view in XML are also applied to it.
        mAnimationView = new LottieAnimationView(context, attrs, defStyleAttr);
        mAnimationView.addAnimatorUpdateListener(mAnimatorUpdateListener);
        mAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCloseArea = new View(context);
        mCloseArea.setBackgroundColor(Color.TRANSPARENT);
        mAnimationAppPartLayout = new CharmRewardAnimationAppPartLayout(context);
        addView(mAnimationView);
        addView(mAnimationAppPartLayout);
        addView(mCloseArea);
    }

    /**
     * Height follows from the width and the entity's aspect ratio. With width 1080 and a 750x950
     * entity, scaleRel is 1.44 and height is 1368. scale reduces to width / 750, also 1.44 here.
     * The panel is measured 1368 - round(430 * 1.44) = 749 tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        CharmRewardsAnimationEntity entity = mEntity;
        if (entity != null) {
            int entityWidth = entity.getWidth();
            int entityHeight = entity.getHeight();
            float scaleRel = width * 1f / entityWidth;
            int height = (int) (scaleRel * entityHeight + 0.5f);
            float scale = entityWidth * 1f / DESIGN_WIDTH * scaleRel;
            mAnimationView.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, width), getChildMeasureSpec(MeasureSpec.EXACTLY, 0, height));
            // The panel must receive the entity before it is measured, because its onMeasure
            // branches on whether the entity has rewards.
            mAnimationAppPartLayout.updateAnimationEntity(entity);
            mAnimationAppPartLayout.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, width), getChildMeasureSpec(MeasureSpec.EXACTLY, 0, height - (int) (DESIGN_CHARM_NUM_MARGIN_TOP * scale + 0.5f)));
            // Close-area width and height are treated as design units, scaled by width / 750. Its
            // left and top are mapped in onLayout through the entity's own dimensions instead.
            // Without a config the close view is not measured here and is laid out at zero size.
            ClickAreaConfig clickArea = entity.getCloseArea();
            if (clickArea != null) {
                int closeAreaWidth = (int) (clickArea.width * scale + 0.5f);
                int closeAreaHeight = (int) (clickArea.height * scale + 0.5f);
                mCloseArea.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, closeAreaWidth), getChildMeasureSpec(MeasureSpec.EXACTLY, 0, closeAreaHeight));
            }
            // Forces an exact width × derived height whatever height the parent offered. The
            // inherited measure then records these as this view's size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // Without an entity no child is measured here, and the view takes the default size
            // from the parent's specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The animation is pinned to the top-left at its last measured size, even when no entity
        // is set.
        mAnimationView.layout(0, 0, mAnimationView.getMeasuredWidth(), mAnimationView.getMeasuredHeight());
        CharmRewardsAnimationEntity entity = mEntity;
        if (entity != null) {
            int width = right - left;
            int height = bottom - top;
            // Bottom-aligns the panel, so its top lands at the charm-number margin. In the
            // 1080-wide example that is 1368 - 749 = 619.
            mAnimationAppPartLayout.layout(0, height - mAnimationAppPartLayout.getMeasuredHeight(), mAnimationAppPartLayout.getMeasuredWidth(), height);
            ClickAreaConfig clickArea = entity.getCloseArea();
            if (clickArea != null) {
                // Maps the config's left and top from entity coordinates to view pixels by ratio.
                // For example, left 650 and top 40 on a 750x950 entity in a 1080x1368 view give
                // 936 and 58.
                int closeAreaLeft = (int) (clickArea.left * 1f / entity.getWidth() * width + 0.5f);
                int closeAreaTop = (int) (clickArea.top * 1f / entity.getHeight() * height + 0.5f);
                mCloseArea.layout(closeAreaLeft, closeAreaTop, closeAreaLeft + mCloseArea.getMeasuredWidth(), closeAreaTop + mCloseArea.getMeasuredHeight());
            } else {
                mCloseArea.layout(0, 0, 0, 0);
            }
            // Runs after every child has been placed, so playback starts only once the real size
            // is known. It is reached only while an entity is set.
            LayoutChangeListener layoutChangeListener = mLayoutChangedListener;
            if (layoutChangeListener != null) {
                layoutChangeListener.onLayoutChanged(width, height);
            }
        } else {
            // With no entity, the panel and close area collapse to zero size and cannot show
            // content or take clicks.
            mAnimationAppPartLayout.layout(0, 0, 0, 0);
            mCloseArea.layout(0, 0, 0, 0);
        }
    }

    /**
     * Stores the entity and defers loading and playback to the next layout pass, where the view
     * first has a size from that entity. A later call replaces the pending listener, so only the
     * newest entity's callback can start playback.
     */
    public void prepareAndPlayAnimation(final CharmRewardsAnimationEntity entity) {
        mEntity = entity;
        // Keeps the panel hidden until animation frame updates fade it in, so it does not flash at
        // full opacity before playback.
        mAnimationAppPartLayout.setAlpha(0);
        mLayoutChangedListener = new LayoutChangeListener() {
            @Override
            void onLayoutChanged(int width, int height) {
                // Waits for a non-zero layout, and skips playback if a different entity has been
                // set since this listener was made. Clearing the field first makes later layouts
                // leave playback alone.
                if (width > 0 && height > 0 && mEntity == entity) {
                    mLayoutChangedListener = null;
                    // Local animations use the entity's own image folder; others use a fixed
                    // folder name. The folder is set before the composition is assigned.
                    mAnimationView.setImageAssetsFolder(entity.isLocalAnim() ? entity.getLocalAssetImagesFolder() : "fancied");
                    mAnimationView.setComposition(entity.getAnimationContent().composition);
                    mAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                        @Override
                        public Bitmap fetchBitmap(LottieImageAsset asset) {
                            // Each image asset the composition asks for is loaded by the entity; a
                            // null asset yields no bitmap.
                            return asset == null ? null : entity.delegateBitmapLoading(asset);
                        }
                    });
                    mAnimationView.playAnimation();
                }
            }
        };
        // A view that has not been laid out yet will get its first layout, which fires the
        // listener. A view already laid out needs requestLayout to measure for the new entity and
        // run onLayout again.
        if (ViewCompat.isLaidOut(this)) {
            requestLayout();
        }
    }

    /**
     * Clicks land only where the close area was laid out. With no close-area config its size is
     * zero, so the listener never fires.
     */
    public void setCloseAreaListener(OnClickListener onClickListener) {
        mCloseArea.setOnClickListener(onClickListener);
    }

    /**
     * Abstract single-method callback used as the one-shot hook from onLayout. It is
     * package-visible, so it can be overridden in place.
     */
    private static abstract class LayoutChangeListener {
        abstract void onLayoutChanged(int width, int height);
    }

    /**
     * Panel below the charm-number margin. It stacks the centred charm number, a row of one or two
     * reward icons with corner tags, and matching descriptions. Sizes are set in onMeasure and
     * positions in onLayout.
     */
    private static class CharmRewardAnimationAppPartLayout extends ViewGroup {

        private final TextView mCharmNum;

        private final ImageView mRewardIcon0;

        private final ImageView mRewardIcon1;

        private final TextView mRewardDesc0;

        private final TextView mRewardDesc1;

        private final TextView mRewardIconTag0;

        private final GradientDrawable mRewardIconTag0Bg;

        private final TextView mRewardIconTag1;

        private final GradientDrawable mRewardIconTag1Bg;

        private final DisplayImageOptions mOptions;

        /**
         * Compared by reference, so binding runs only when a different entity instance arrives.
         */
        private CharmRewardsAnimationEntity mAnimationEntity;

        /**
         * This and the next two spacing fields are computed in onMeasure and read by onLayout, so
         * layout relies on a prior measure with rewards.
         */
        private int mCharmNumIconMargin;

        private int mMultiImagePadding;

        private int mImageTextPadding;

        public CharmRewardAnimationAppPartLayout(Context context) {
            this(context, null);
        }

        public CharmRewardAnimationAppPartLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CharmRewardAnimationAppPartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            int descTextColor = ContextCompat.getColor(context, R.color.yc_80b);
            int tagTextColor = ContextCompat.getColor(context, R.color.white);
            int tagBgColor = ContextCompat.getColor(context, R.color.color_ff583c);
            int charmNumColor = ContextCompat.getColor(context, R.color.color_b647df);

            // Text sizes for this and the other text views are not set here; onMeasure applies
            // them in pixels scaled to the width.
            mCharmNum = new BaseTextView(context);
            mCharmNum.setSingleLine();
            mCharmNum.setEllipsize(TextUtils.TruncateAt.END);
            mCharmNum.setTextColor(charmNumColor);
            mCharmNum.getPaint().setFakeBoldText(true);
            mCharmNum.setGravity(Gravity.CENTER);
            addView(mCharmNum);

            mRewardIcon0 = new ImageView(context);
            mRewardIcon0.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(mRewardIcon0);

            mRewardIcon1 = new ImageView(context);
            mRewardIcon1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(mRewardIcon1);

            mRewardIconTag0 = new BaseTextView(context);
            mRewardIconTag0.setSingleLine();
            mRewardIconTag0.setEllipsize(TextUtils.TruncateAt.END);
            mRewardIconTag0.setTextColor(tagTextColor);
            mRewardIconTag0.getPaint().setFakeBoldText(true);
            mRewardIconTag0.setGravity(Gravity.CENTER);
            mRewardIconTag0Bg = new GradientDrawable();
            mRewardIconTag0Bg.setColor(tagBgColor);
            mRewardIconTag0.setBackground(mRewardIconTag0Bg);
            addView(mRewardIconTag0);

            mRewardIconTag1 = new BaseTextView(context);
            mRewardIconTag1.setSingleLine();
            mRewardIconTag1.setEllipsize(TextUtils.TruncateAt.END);
            mRewardIconTag1.setTextColor(tagTextColor);
            mRewardIconTag1.getPaint().setFakeBoldText(true);
            mRewardIconTag1.setGravity(Gravity.CENTER);
            mRewardIconTag1Bg = new GradientDrawable();
            mRewardIconTag1Bg.setColor(tagBgColor);
            mRewardIconTag1.setBackground(mRewardIconTag1Bg);
            addView(mRewardIconTag1);

            mRewardDesc0 = new BaseTextView(context);
            mRewardDesc0.setSingleLine();
            mRewardDesc0.setEllipsize(TextUtils.TruncateAt.END);
            mRewardDesc0.setGravity(Gravity.CENTER);
            mRewardDesc0.setTextColor(descTextColor);
            addView(mRewardDesc0);

            mRewardDesc1 = new BaseTextView(context);
            mRewardDesc1.setSingleLine();
            mRewardDesc1.setEllipsize(TextUtils.TruncateAt.END);
            mRewardDesc1.setGravity(Gravity.CENTER);
            mRewardDesc1.setTextColor(descTextColor);
            addView(mRewardDesc1);

            // Built once and shared by both icon loads.
            mOptions = LoadImageUtils.getBuilder(R.drawable.mylv_figure_currency).build();
        }

        /**
         * Binds texts, icons and tag visibility from the entity. Passing the same instance again
         * does nothing, so changes made inside an entity already bound are not shown. Passing null
         * only drops the reference and leaves old content in the views.
         */
        public void updateAnimationEntity(CharmRewardsAnimationEntity entity) {
            if (mAnimationEntity != entity) {
                mAnimationEntity = entity;
                if (entity != null) {
                    Context context = getContext();
                    Resources resources = context.getResources();
                    mCharmNum.setText(resources.getString(R.string.charm_num_reached, NumberUtil.formatNumber(context, entity.getCharmNum())));
                    List<LevelAndCharmRewardEntity> list = entity.getRewards();
                    // With fewer than two rewards the second slot is not reset and keeps any
                    // earlier content. The layout hides it by giving it zero size.
                    if (list != null && list.size() >= 1) {
                        LevelAndCharmRewardEntity reward0 = list.get(0);
                        ImageLoader.ins().displayImage(LevelAndCharmRewardEntity.generateIcon(reward0), mRewardIcon0, mOptions);
                        mRewardDesc0.setText(LevelAndCharmRewardEntity.generateDesc(reward0));
                        String tag0 = LevelAndCharmRewardEntity.generateTag(resources, reward0);
                        // A null or empty tag hides the tag view. onLayout checks this visibility
                        // to decide whether to place the tag.
                        if (tag0 != null && tag0.length() > 0) {
                            mRewardIconTag0.setText(tag0);
                            mRewardIconTag0.setVisibility(View.VISIBLE);
                        } else {
                            mRewardIconTag0.setVisibility(View.GONE);
                        }
                        if (list.size() >= 2) {
                            LevelAndCharmRewardEntity reward1 = list.get(1);
                            ImageLoader.ins().displayImage(LevelAndCharmRewardEntity.generateIcon(reward1), mRewardIcon1, mOptions);
                            mRewardDesc1.setText(LevelAndCharmRewardEntity.generateDesc(reward1));
                            String tag1 = LevelAndCharmRewardEntity.generateTag(resources, reward1);
                            if (tag1 != null && tag1.length() > 0) {
                                mRewardIconTag1.setText(tag1);
                                mRewardIconTag1.setVisibility(View.VISIBLE);
                            } else {
                                mRewardIconTag1.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            boolean layoutAsRewardExist = false;
            CharmRewardsAnimationEntity entity = mAnimationEntity;
            if (entity != null) {
                List<LevelAndCharmRewardEntity> list = entity.getRewards();
                if (list != null && list.size() > 0) {
                    // Everything below scales from this unit. At width 1080 the unit is 1.44,
                    // giving a 547px-wide charm number at 43.2px text, 288x239 icons, an 81px icon
                    // margin and a 29px gap between icons.
                    float unit = MeasureSpec.getSize(widthMeasureSpec) * 1f / DESIGN_WIDTH;
                    layoutAsRewardExist = true;
                    // Passing the mode constant as the parent spec means a child dimension of n ≥
                    // 0 yields EXACTLY n. WRAP_CONTENT yields an unbounded spec.
                    int wrapContent = getChildMeasureSpec(0, 0, LayoutParams.WRAP_CONTENT);

                    int charmNumWidth = (int) (DESIGN_CHARM_NUM_WIDTH * unit + 0.5f);
                    float charmNumTextSize = DESIGN_CHARM_NUM_TEXT_SIZE * unit;
                    mCharmNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, charmNumTextSize);
                    mCharmNum.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, charmNumWidth), wrapContent);

                    int rewardIconWidth = (int) (DESIGN_REWARD_IMAGE_WIDTH * unit + 0.5f);
                    int rewardIconHeight = (int) (DESIGN_REWARD_IMAGE_HEIGHT * unit + 0.5f);
                    mCharmNumIconMargin = (int) (DESIGN_REWARD_CHARM_NUM_IMAGE_MARGIN * unit + 0.5f);
                    mRewardIcon0.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, rewardIconWidth), getChildMeasureSpec(MeasureSpec.EXACTLY, 0, rewardIconHeight));
                    mRewardIcon1.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, rewardIconWidth), getChildMeasureSpec(MeasureSpec.EXACTLY, 0, rewardIconHeight));

                    mMultiImagePadding = (int) (DESIGN_REWARD_IMAGE_MULTI_PADDING * unit + 0.5f);

                    int tagTextSize = (int) (DESIGN_REWARD_IMAGE_TAG_TEXT_SIZE * unit + 0.5f);
                    mRewardIconTag0.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
                    mRewardIconTag1.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);

                    int tagCornerRadius = (int) (DESIGN_REWARD_IMAGE_TAG_CORNER_RADIUS * unit + 0.5f);
                    mRewardIconTag0Bg.setCornerRadius(tagCornerRadius);
                    mRewardIconTag1Bg.setCornerRadius(tagCornerRadius);

                    int tagTextPadding = (int) (DESIGN_REWARD_IMAGE_TAG_TEXT_HORIZONTAL_PADDING * unit + 0.5f);
                    mRewardIconTag0.setPadding(tagTextPadding, 0, tagTextPadding, 0);
                    mRewardIconTag1.setPadding(tagTextPadding, 0, tagTextPadding, 0);

                    int tagTextHeight = (int) (DESIGN_REWARD_IMAGE_TAG_TEXT_HEIGHT * unit + 0.5f);
                    // Tags wrap their text in width but keep a fixed height. At unit 1.44 that is
                    // 58px tall with 14px side padding, 35px text and a 9px corner radius.
                    mRewardIconTag0.measure(wrapContent, getChildMeasureSpec(MeasureSpec.EXACTLY, 0, tagTextHeight));
                    mRewardIconTag1.measure(wrapContent, getChildMeasureSpec(MeasureSpec.EXACTLY, 0, tagTextHeight));

                    int rewardDescWidth;
                    // A single description can be as wide as the charm number (547px at unit
                    // 1.44). With two rewards each description gets 305px.
                    if (list.size() == 1) {
                        rewardDescWidth = charmNumWidth;
                    } else {
                        rewardDescWidth = (int) (DESIGN_REWARD_TEXT_WIDTH_MULTI * unit + 0.5f);
                    }
                    // Rounded to whole pixels, unlike the charm-number size. At unit 1.44, 26
                    // design units give 37px.
                    float rewardDescTextSize = (int) (DESIGN_REWARD_TEXT_SIZE * unit + 0.5f);
                    int rewardDescWidthMeasureSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, rewardDescWidth);
                    mRewardDesc0.setTextSize(TypedValue.COMPLEX_UNIT_PX, rewardDescTextSize);
                    mRewardDesc0.measure(rewardDescWidthMeasureSpec, wrapContent);
                    mRewardDesc1.setTextSize(TypedValue.COMPLEX_UNIT_PX, rewardDescTextSize);
                    mRewardDesc1.measure(rewardDescWidthMeasureSpec, wrapContent);

                    // The gap between icons and descriptions equals the charm-number text size
                    // rounded, 43px at unit 1.44.
                    mImageTextPadding = (int) (charmNumTextSize + 0.5f);
                }
            }
            // Without rewards the reward views measure as zero. The charm number is measured at its
            // design size; the tags are not re-measured here and keep earlier sizes.
            if (!layoutAsRewardExist) {
                float unit = MeasureSpec.getSize(widthMeasureSpec) * 1f / DESIGN_WIDTH;
                mCharmNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, DESIGN_CHARM_NUM_TEXT_SIZE * unit);
                mCharmNum.measure(getChildMeasureSpec(MeasureSpec.EXACTLY, 0, (int) (DESIGN_CHARM_NUM_WIDTH * unit + 0.5f)), getChildMeasureSpec(0, 0, LayoutParams.WRAP_CONTENT));
                int viewSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, 0);
                mRewardIcon0.measure(viewSpec, viewSpec);
                mRewardIcon1.measure(viewSpec, viewSpec);
                mRewardDesc0.measure(viewSpec, viewSpec);
                mRewardDesc1.measure(viewSpec, viewSpec);
            }
            // The inherited measure sets the panel's own size from the specs. The outer view
            // passes exact specs, so the panel gets exactly the width and remaining height it was
            // given.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            boolean layoutAsRewardExist = false;
            CharmRewardsAnimationEntity entity = mAnimationEntity;
            if (entity != null) {
                List<LevelAndCharmRewardEntity> list = entity.getRewards();
                if (list != null && list.size() > 0) {
                    boolean multi = list.size() > 1;

                    // Children are placed in the panel's own coordinates, so the centre is half
                    // the panel width.
                    float centerX = (right - left) / 2f;

                    int charmNumTop = 0;
                    int charmNumBottom = charmNumTop + mCharmNum.getMeasuredHeight();
                    float charmNumHalfWidth = mCharmNum.getMeasuredWidth() / 2f;
                    mCharmNum.layout((int) (centerX - charmNumHalfWidth + 0.5f), charmNumTop, (int) (centerX + charmNumHalfWidth + 0.5f), charmNumBottom);

                    // Vertical stack: the charm number at top 0, then the icons below it after the
                    // charm-to-icon margin, then descriptions after the image-text gap.
                    int rewardIconTop = charmNumBottom + mCharmNumIconMargin;
                    int rewardIconBottom = rewardIconTop + mRewardIcon0.getMeasuredHeight();
                    if (multi) {
                        int rewardIconWidth = mRewardIcon0.getMeasuredWidth();
                        // Centres both icons with the gap as one block. At width 1080: 288 * 2 +
                        // 29 = 605, so icon 0 spans 238..526 and icon 1 spans 555..843.
                        int rewardIconWidthAll = rewardIconWidth * 2 + mMultiImagePadding;
                        int rewardIcon0Left = (int) (centerX - rewardIconWidthAll / 2f + 0.5f);
                        int rewardIcon0Right = rewardIcon0Left + rewardIconWidth;
                        mRewardIcon0.layout(rewardIcon0Left, rewardIconTop, rewardIcon0Right, rewardIconBottom);
                        mRewardIcon1.layout(rewardIcon0Right + mMultiImagePadding, rewardIconTop, rewardIcon0Right + mMultiImagePadding + rewardIconWidth, rewardIconBottom);
                        // Each tag sits at its icon's top-left corner. Tags are added after the
                        // icons, so they draw over them.
                        if (mRewardIconTag0.getVisibility() == View.VISIBLE) {
                            mRewardIconTag0.layout(mRewardIcon0.getLeft(), mRewardIcon0.getTop(), mRewardIcon0.getLeft() + mRewardIconTag0.getMeasuredWidth(), mRewardIcon0.getTop() + mRewardIconTag0.getMeasuredHeight());
                        } else {
                            mRewardIconTag0.layout(0, 0, 0, 0);
                        }
                        if (mRewardIconTag1.getVisibility() == View.VISIBLE) {
                            mRewardIconTag1.layout(mRewardIcon1.getLeft(), mRewardIcon1.getTop(), mRewardIcon1.getLeft() + mRewardIconTag1.getMeasuredWidth(), mRewardIcon1.getTop() + mRewardIconTag1.getMeasuredHeight());
                        } else {
                            mRewardIconTag1.layout(0, 0, 0, 0);
                        }
                    } else {
                        int rewardIconWidth = mRewardIcon0.getMeasuredWidth();
                        int rewardIconLeft = (int) (centerX - rewardIconWidth / 2f + 0.5f);
                        int rewardIconRight = rewardIconLeft + rewardIconWidth;
                        mRewardIcon0.layout(rewardIconLeft, rewardIconTop, rewardIconRight, rewardIconBottom);
                        // With one reward, the second icon and tag collapse to zero size so
                        // leftover content from earlier entities stays hidden.
                        mRewardIcon1.layout(0, 0, 0, 0);
                        if (mRewardIconTag0.getVisibility() == View.VISIBLE) {
                            mRewardIconTag0.layout(mRewardIcon0.getLeft(), mRewardIcon0.getTop(), mRewardIcon0.getLeft() + mRewardIconTag0.getMeasuredWidth(), mRewardIcon0.getTop() + mRewardIconTag0.getMeasuredHeight());
                        } else {
                            mRewardIconTag0.layout(0, 0, 0, 0);
                        }
                        mRewardIconTag1.layout(0, 0, 0, 0);
                    }

                    // Uses the first description's height for both descriptions, since they share
                    // one text size.
                    int rewardDescTop = rewardIconBottom + mImageTextPadding;
                    int rewardDescBottom = rewardDescTop + mRewardDesc0.getMeasuredHeight();
                    if (multi) {
                        int descWidth = mRewardDesc0.getMeasuredWidth();
                        // Centres two equal-width descriptions with the icon gap between them. At
                        // width 1080: 305 * 2 + 29 = 639, so the left edge is 221, description 0
                        // spans 221..526 and description 1 spans 555..860.
                        int descLayoutHorizontalSpan = (int) (centerX - (descWidth * 2 + mMultiImagePadding) / 2f + 0.5f);
                        mRewardDesc0.layout(descLayoutHorizontalSpan, rewardDescTop, descLayoutHorizontalSpan + descWidth, rewardDescBottom);
                        mRewardDesc1.layout(descLayoutHorizontalSpan + descWidth + mMultiImagePadding, rewardDescTop, descLayoutHorizontalSpan + descWidth * 2 + mMultiImagePadding, rewardDescBottom);
                    } else {
                        int descWidth = mRewardDesc0.getMeasuredWidth();
                        int descLayoutHorizontalSpan = (int) (centerX - descWidth / 2f + 0.5f);
                        mRewardDesc0.layout(descLayoutHorizontalSpan, rewardDescTop, descLayoutHorizontalSpan + descWidth, rewardDescBottom);
                        mRewardDesc1.layout(0, 0, 0, 0);
                    }

                    layoutAsRewardExist = true;
                }
            }
            // Without rewards every reward view collapses. The charm number stays at the top,
            // centered.
            if (!layoutAsRewardExist) {
                float charmNumCenterX = (right - left) / 2f;
                float charmNumHalf = mCharmNum.getMeasuredWidth() / 2f;
                mCharmNum.layout((int) (charmNumCenterX - charmNumHalf + 0.5f), 0, (int) (charmNumCenterX + charmNumHalf + 0.5f), mCharmNum.getMeasuredHeight());
                mRewardIcon0.layout(0, 0, 0, 0);
                mRewardIcon1.layout(0, 0, 0, 0);
                mRewardIconTag0.layout(0, 0, 0, 0);
                mRewardIconTag1.layout(0, 0, 0, 0);
                mRewardDesc0.layout(0, 0, 0, 0);
                mRewardDesc1.layout(0, 0, 0, 0);
            }
        }

    }
}
