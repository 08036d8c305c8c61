/*
 * Shows a level-up celebration: a Lottie animation sized to the entity's aspect ratio, a reward
 * panel over its lower part, and a transparent tappable close area placed from the entity's
 * click-area config. The outer view derives every size from its given width. It scales entity
 * coordinates by width over entity width, and design-space sizes by width over 750. Callers
 * register listeners and then call prepareAndPlayAnimation, which stores the entity. The next
 * layout with a positive size loads the composition and starts playback, and frame updates fade
 * the reward panel in. The inner panel builds reward icons, tags, descriptions and a link button
 * from the entity's notification, and centers them in one or two columns.
 */
package com.pelnoren.chunk.app.tools.hint.animation.level;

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
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.ClickAreaConfig;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.party.R;

import java.util.List;

public class LevelUpgradeAnimationView extends ViewGroup {

    /**
     * Sizes in a design space 750 units wide. Each is multiplied by view width over DESIGN_WIDTH
     * and rounded half up, so at a 1080 px width the factor is 1.44 and a 200-unit image becomes
     * 288 px.
     */
    private static final int DESIGN_WIDTH = 750;
    private static final int DESIGN_HEIGHT = 950;
    private static final int DESIGN_REWARD_BUTTON_HEIGHT = 50;
    private static final int DESIGN_REWARD_BUTTON_HORIZONTAL_PADDING = 24;
    private static final int DESIGN_REWARD_BUTTON_TEXT_SIZE = 24;
    private static final int DESIGN_REWARD_IMAGE_HEIGHT = 166;
    /**
     * Offset of the reward panel's top from the view's top, in design units. The outer onMeasure
     * subtracts it, scaled, from the total height to size the panel, which onLayout then aligns to
     * the bottom edge.
     */
    private static final int DESIGN_REWARD_IMAGE_MARGIN_TOP = 520;
    private static final int DESIGN_REWARD_IMAGE_MULTI_PADDING = 20;
    private static final int DESIGN_REWARD_IMAGE_TAG_CORNER_RADIUS = 6;
    private static final int DESIGN_REWARD_IMAGE_TAG_TEXT_HEIGHT = 40;
    private static final int DESIGN_REWARD_IMAGE_TAG_TEXT_HORIZONTAL_PADDING = 10;
    private static final int DESIGN_REWARD_IMAGE_TAG_TEXT_SIZE = 24;
    private static final int DESIGN_REWARD_IMAGE_TEXT_PADDING = 30;
    private static final int DESIGN_REWARD_IMAGE_WIDTH = 200;
    private static final int DESIGN_REWARD_TEXT_BUTTON_PADDING = 26;
    private static final int DESIGN_REWARD_TEXT_SIZE = 26;
    /**
     * Description width for a single reward. With two rewards the narrower
     * DESIGN_REWARD_TEXT_WIDTH_MULTI is used so both fit side by side.
     */
    private static final int DESIGN_REWARD_TEXT_WIDTH = 380;
    private static final int DESIGN_REWARD_TEXT_WIDTH_MULTI = 212;

    private final LottieAnimationView mAnimationView;
    private final View mCloseArea; //关闭区域
    private final LevelUpgradeAnimationAppPartLayout mAnimationAppPartLayout; //主要用于显示奖励信息和跳转按钮

    /**
     * Entity being shown. It stays null until prepareAndPlayAnimation, and while it is null the
     * panel and close area get empty bounds.
     */
    private LevelUpgradeAnimationEntity mEntity;
    /**
     * One-shot callback set by prepareAndPlayAnimation; it clears itself once it has started
     * playback.
     */
    private LayoutChangeListener mLayoutChangedListener;

    /**
     * Drives the reward panel's fade from the Lottie frame. Frames up to 6 keep it hidden, frames
     * 7 to 12 ramp alpha linearly (frame 9 gives (9-6)/6 = 0.5), and later frames keep it fully
     * opaque.
     */
    private final ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int frame = mAnimationView.getFrame();
            if(frame <= 6){
                mAnimationAppPartLayout.setAlpha(0);
            }else if(frame <= 12){
                mAnimationAppPartLayout.setAlpha((frame - 6f)/6f);
            }else{
                mAnimationAppPartLayout.setAlpha(1);
            }
        }
    };

    public LevelUpgradeAnimationView(Context context) {
        this(context, null);
    }

    public LevelUpgradeAnimationView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute, which the three-argument constructor forwards
        // to both this ViewGroup and the Lottie view.
        this(context, attrs, -1);
    }

    public LevelUpgradeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The Lottie view gets the same attributes and style as this container. The update
        // listener is attached once here and reads the frame on every animation tick.
        mAnimationView = new LottieAnimationView(context, attrs, defStyleAttr);
        mAnimationView.addAnimatorUpdateListener(mAnimatorUpdateListener);
        mAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mCloseArea = new View(context);
        mCloseArea.setBackgroundColor(Color.TRANSPARENT);

        mAnimationAppPartLayout = new LevelUpgradeAnimationAppPartLayout(context);

        // Children are added in this order so the close area is drawn last and sits above the
        // panel and the animation for touches.
        addView(mAnimationView);
        addView(mAnimationAppPartLayout);
        addView(mCloseArea);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width of the incoming spec is used. The height comes from the entity's aspect
        // ratio, so the parent's height constraint is ignored while an entity is set.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if(mEntity != null){
            int eWidth = mEntity.getWidth();
            int eHeight = mEntity.getHeight();
            // Example: width 1080 with a 750 by 950 entity gives scale 1.44, height (int)(1368 +
            // 0.5) = 1368, and designRatio 750/750*1.44 = 1.44. Because eWidth times scale equals
            // width, designRatio works out to width over 750.
            float scale = width * 1f/eWidth;
            int height = (int) (eHeight * scale + 0.5f);
            float designRatio = eWidth*1f/DESIGN_WIDTH*scale;

            // 0x40000000 is the value of MeasureSpec.EXACTLY, so getChildMeasureSpec with a
            // non-negative size returns an exact spec of that size.
            mAnimationView.measure(getChildMeasureSpec(0x40000000, 0, width),
                    getChildMeasureSpec(0x40000000, 0, height));
            // The panel's content must be bound before it is measured, because its onMeasure reads
            // the entity's rewards to size its children. updateAnimationEntity does nothing when
            // the same entity object is passed again.
            mAnimationAppPartLayout.updateAnimationEntity(mEntity);
            // The panel's height is the total height minus the scaled reward offset. With the
            // numbers above that is 1368 - (int)(748.8 + 0.5) = 619.
            mAnimationAppPartLayout.measure(getChildMeasureSpec(0x40000000, 0, width),
                    getChildMeasureSpec(0x40000000, 0, height-(int)(DESIGN_REWARD_IMAGE_MARGIN_TOP*designRatio + 0.5f)));

            ClickAreaConfig closeAreaConfig = mEntity.getCloseArea();
            if(closeAreaConfig != null){
                // The close area's size is scaled by the design ratio, but onLayout scales its
                // position by width over entity width. With a null config it is not remeasured,
                // and onLayout collapses it.
                int closeWidth = (int) (closeAreaConfig.width*designRatio + 0.5f);
                int closeHeight = (int) (closeAreaConfig.height*designRatio + 0.5f);
                mCloseArea.measure(getChildMeasureSpec(0x40000000, 0, closeWidth),
                        getChildMeasureSpec(0x40000000, 0, closeHeight));
            }

            // ViewGroup does not override onMeasure, so this records the exact width and height as
            // this view's measured size without touching the children.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The animation view is placed at the origin even without an entity, using whatever size
        // it was last measured to. That size is zero if it was never measured with an entity.
        mAnimationView.layout(0, 0, mAnimationView.getMeasuredWidth(), mAnimationView.getMeasuredHeight());

        if(mEntity != null){
            int width = right - left;
            int height = bottom - top;

            // Bottom alignment puts the panel's top at the scaled DESIGN_REWARD_IMAGE_MARGIN_TOP.
            mAnimationAppPartLayout.layout(0, height - mAnimationAppPartLayout.getMeasuredHeight(),
                    mAnimationAppPartLayout.getMeasuredWidth(), height);

            ClickAreaConfig closeAreaConfig = mEntity.getCloseArea();
            if(closeAreaConfig != null){
                // Close-area coordinates are in the entity's own space. For example, left 600 on a
                // 750-wide entity at width 1080 gives (int)(864 + 0.5) = 864.
                int closeLeft = (int) (closeAreaConfig.left * 1f/mEntity.getWidth()*width + 0.5f);
                int closeTop = (int) (closeAreaConfig.top * 1f/mEntity.getHeight()*height + 0.5f);
                mCloseArea.layout(closeLeft, closeTop,
                        closeLeft + mCloseArea.getMeasuredWidth(),
                        closeTop + mCloseArea.getMeasuredHeight());
            }else{
                mCloseArea.layout(0, 0, 0, 0);
            }

            // The listener fires only after the children are placed, so playback starts with the
            // final size known.
            if(mLayoutChangedListener != null)
                mLayoutChangedListener.onLayoutChanged(width, height);
        }else{
            // Without an entity the panel and close area get empty bounds, so only the animation
            // view occupies space.
            mAnimationAppPartLayout.layout(0, 0, 0, 0);
            mCloseArea.layout(0, 0, 0, 0);
        }
    }

    /**
     * Binds an entity and defers playback to the next layout. The panel is hidden at once so the
     * frame listener can fade it in. The listener captures playEntity and skips starting if
     * mEntity has since changed. It clears itself before playing, so later layouts do not restart
     * playback.
     */
    public void prepareAndPlayAnimation(final LevelUpgradeAnimationEntity entity){
        this.mEntity = entity;
        mAnimationAppPartLayout.setAlpha(0);
        final LevelUpgradeAnimationEntity playEntity = this.mEntity;
        this.mLayoutChangedListener = new LayoutChangeListener() {
            @Override
            void onLayoutChanged(int newWidth, int newHeight) {
                if(newWidth > 0 && newHeight > 0 && mEntity == playEntity) {
                    mLayoutChangedListener = null;
                    // Local animations read images from the entity's own asset folder; all others
                    // use a fixed folder name.
                    mAnimationView.setImageAssetsFolder(playEntity.isLocalAnim() ?
                            playEntity.getLocalAssetImagesFolder() : "fancied");
                    mAnimationView.setComposition(playEntity.getAnimationContent().composition);
                    // Bitmaps are supplied by the entity itself, and a null asset yields null
                    // without consulting it.
                    mAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                        @Override
                        public Bitmap fetchBitmap(LottieImageAsset asset) {
                            if(asset == null) return null;
                            return playEntity.delegateBitmapLoading(asset);
                        }
                    });
                    mAnimationView.playAnimation();
                }
            }
        };

        // If this view was already laid out, a new pass is requested to fire the listener;
        // otherwise the first layout fires it. requestLayout also remeasures, so the height
        // follows the new entity's aspect ratio.
        if(ViewCompat.isLaidOut(this))
            requestLayout();
    }

    /**
     * Stored on the panel, which calls it only when its link button is clicked and the link data
     * is non-empty.
     */
    public void setHyperLinkClickListener(OnHyperLinkClickListener listener){
        mAnimationAppPartLayout.mHyperLinkClickListener = listener;
    }

    /**
     * The transparent close area can be tapped only once it has been laid out with a size, which
     * needs an entity that has a close-area config.
     */
    public void setCloseAreaListener(OnClickListener listener){
        mCloseArea.setOnClickListener(listener);
    }

    /**
     * Receives the notification's jump-link data string when the panel's button is tapped.
     */
    public interface OnHyperLinkClickListener{
        void onHyperLinkClicked(String data);
    }

    /**
     * One-shot callback invoked from onLayout with the final width and height.
     */
    private static abstract class LayoutChangeListener {
        abstract void onLayoutChanged(int newWidth, int newHeight);
    }

    /**
     * Reward panel with up to two columns. Each column is an icon, an optional tag on its top-left
     * corner and a one-line description below it, followed by an optional pill-shaped link button.
     * All sizes are recomputed from the width on every measure.
     */
    private static class LevelUpgradeAnimationAppPartLayout extends ViewGroup {

        /**
         * Index 0 views show the first reward and index 1 views the second. The index 1 views get
         * bounds only when there are at least two rewards.
         */
        private final ImageView mRewardIcon0;
        private final ImageView mRewardIcon1;
        private final TextView mRewardIconTag0;
        private final TextView mRewardIconTag1;
        private final TextView mRewardDesc0;
        private final TextView mRewardDesc1;
        private final TextView mHyperLinkButton;
        /**
         * Backgrounds are kept as fields so onMeasure can update their corner radii whenever the
         * width changes.
         */
        private final GradientDrawable mHyperLinkButtonBg;
        private final GradientDrawable mRewardIconTag0Bg;
        private final GradientDrawable mRewardIconTag1Bg;

        /**
         * Set by the outer view's setHyperLinkClickListener.
         */
        private OnHyperLinkClickListener mHyperLinkClickListener;

        private final DisplayImageOptions mOptions;

        /**
         * Scaled paddings that onMeasure computes and onLayout consumes, so onLayout relies on a
         * prior measure made while rewards were present.
         */
        private int mMultiImagePadding;
        private int mImageTextPadding;
        private int mTextButtonPadding;

        /**
         * Link payload for the bound entity. It is reset to null on each entity change and set
         * only together with showing the button.
         */
        private String mHyperLinkData;

        /**
         * Last entity bound. It is compared by reference, so rebinding the same object does not
         * reload images.
         */
        private LevelUpgradeAnimationEntity mAnimationEntity;

        public LevelUpgradeAnimationAppPartLayout(Context context) {
            this(context, null);
        }

        public LevelUpgradeAnimationAppPartLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public LevelUpgradeAnimationAppPartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            int descColor = ContextCompat.getColor(context, R.color.yc_80b);
            int commonTextColor = ContextCompat.getColor(context, R.color.white);
            int buttonBgColor = ContextCompat.getColor(context, R.color.color_ff583c);

            mRewardIcon0 = new ImageView(context);
            mRewardIcon0.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(mRewardIcon0);

            mRewardIcon1 = new ImageView(context);
            mRewardIcon1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(mRewardIcon1);

            // Tags are single-line, ellipsized, centered and bold on a colored background. Their
            // text size and padding are set later in onMeasure.
            mRewardIconTag0 = new BaseTextView(context);
            mRewardIconTag0.setSingleLine();
            mRewardIconTag0.setEllipsize(TextUtils.TruncateAt.END);
            mRewardIconTag0.setTextColor(commonTextColor);
            mRewardIconTag0.getPaint().setFakeBoldText(true);
            mRewardIconTag0.setGravity(Gravity.CENTER);
            mRewardIconTag0Bg = new GradientDrawable();
            mRewardIconTag0Bg.setColor(buttonBgColor);
            mRewardIconTag0.setBackground(mRewardIconTag0Bg);
            addView(mRewardIconTag0);

            mRewardIconTag1 = new BaseTextView(context);
            mRewardIconTag1.setSingleLine();
            mRewardIconTag1.setEllipsize(TextUtils.TruncateAt.END);
            mRewardIconTag1.setTextColor(commonTextColor);
            mRewardIconTag1.getPaint().setFakeBoldText(true);
            mRewardIconTag1.setGravity(Gravity.CENTER);
            mRewardIconTag1Bg = new GradientDrawable();
            mRewardIconTag1Bg.setColor(buttonBgColor);
            mRewardIconTag1.setBackground(mRewardIconTag1Bg);
            addView(mRewardIconTag1);

            mRewardDesc0 = new BaseTextView(context);
            mRewardDesc0.setSingleLine();
            mRewardDesc0.setEllipsize(TextUtils.TruncateAt.END);
            mRewardDesc0.setGravity(Gravity.CENTER);
            mRewardDesc0.setTextColor(descColor);
            addView(mRewardDesc0);

            mRewardDesc1 = new BaseTextView(context);
            mRewardDesc1.setSingleLine();
            mRewardDesc1.setEllipsize(TextUtils.TruncateAt.END);
            mRewardDesc1.setGravity(Gravity.CENTER);
            mRewardDesc1.setTextColor(descColor);
            addView(mRewardDesc1);

            mHyperLinkButton = new BaseTextView(context);
            mHyperLinkButton.setSingleLine();
            mHyperLinkButton.setEllipsize(TextUtils.TruncateAt.END);
            mHyperLinkButton.setTextColor(commonTextColor);
            mHyperLinkButton.getPaint().setFakeBoldText(true);
            mHyperLinkButton.setGravity(Gravity.CENTER);
            mHyperLinkButtonBg = new GradientDrawable();
            mHyperLinkButtonBg.setColor(buttonBgColor);
            mHyperLinkButton.setBackground(mHyperLinkButtonBg);
            // The click is forwarded only when both a listener and non-empty link data exist.
            mHyperLinkButton.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if(mHyperLinkClickListener != null && !TextUtils.isEmpty(mHyperLinkData)){
                        mHyperLinkClickListener.onHyperLinkClicked(mHyperLinkData);
                    }
                }
            });
            addView(mHyperLinkButton);

            // Image options built once and shared by both icon loads.
            mOptions = LoadImageUtils.getBuilder(R.drawable.mylv_figure_currency).build();
        }

        /**
         * Runs on every outer measure but rebinds only when a different entity object arrives.
         * newEntity must not be null, since its notification is read directly.
         */
        public void updateAnimationEntity(LevelUpgradeAnimationEntity newEntity){
            if(mAnimationEntity != newEntity){
                mAnimationEntity = newEntity;
                mHyperLinkData = null;

                // The button starts hidden and is shown again only when both the link text and the
                // link data are non-empty.
                mHyperLinkButton.setVisibility(View.GONE);

                LevelUpNotificationEntity notifyEntity = newEntity.getNotification();
                List<LevelAndCharmRewardEntity> rewardList;
                // With no notification or no rewards nothing else is rebound. onMeasure and
                // onLayout then collapse the reward views.
                if(notifyEntity != null && (rewardList = notifyEntity.getRewards()) != null && rewardList.size() >= 1){ //至少有一个奖励
                    Resources resources = getContext().getResources();

                    LevelAndCharmRewardEntity rewardItem = rewardList.get(0);
                    ImageLoader.ins().displayImage(LevelAndCharmRewardEntity.generateIcon(rewardItem), mRewardIcon0, mOptions);
                    mRewardDesc0.setText(LevelAndCharmRewardEntity.generateDesc(rewardItem));
                    String tag = LevelAndCharmRewardEntity.generateTag(resources, rewardItem);
                    if(tag != null && tag.length() > 0){
                        mRewardIconTag0.setText(tag);
                        mRewardIconTag0.setVisibility(View.VISIBLE);
                    }else{
                        mRewardIconTag0.setVisibility(View.GONE);
                    }

                    // With a single reward the index 1 views keep earlier content, but onLayout
                    // gives them empty bounds.
                    if(rewardList.size() >= 2){
                        rewardItem = rewardList.get(1);
                        ImageLoader.ins().displayImage(LevelAndCharmRewardEntity.generateIcon(rewardItem), mRewardIcon1, mOptions);
                        mRewardDesc1.setText(LevelAndCharmRewardEntity.generateDesc(rewardItem));
                        tag = LevelAndCharmRewardEntity.generateTag(resources, rewardItem);
                        if(tag != null && tag.length() > 0){
                            mRewardIconTag1.setText(tag);
                            mRewardIconTag1.setVisibility(View.VISIBLE);
                        }else{
                            mRewardIconTag1.setVisibility(View.GONE);
                        }
                    }

                    String hyperLink = notifyEntity.getJumpLinkText();
                    String hyperLinkData = notifyEntity.getJumpLinkData();
                    if(!TextUtils.isEmpty(hyperLink) && !TextUtils.isEmpty(hyperLinkData)){
                        mHyperLinkButton.setText(hyperLink);
                        mHyperLinkData = hyperLinkData;
                        mHyperLinkButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // measured stays false when there are no rewards, and the children are then measured
            // to zero.
            boolean measured = false;

            LevelUpNotificationEntity notifyEntity;
            List<LevelAndCharmRewardEntity> rewardList;
            if(mAnimationEntity != null && (notifyEntity = mAnimationEntity.getNotification()) != null
                    && (rewardList = notifyEntity.getRewards()) != null && rewardList.size() > 0){

                measured = true;
                // Scale factor from design units; a width of 1080 gives 1.44.
                float ratio = MeasureSpec.getSize(widthMeasureSpec) * 1f/DESIGN_WIDTH;
                // Parent spec 0 is UNSPECIFIED, so WRAP_CONTENT yields an unspecified spec and the
                // child takes its natural size. sizeHWC is the same spec.
                int widthWC = getChildMeasureSpec(0, 0, LayoutParams.WRAP_CONTENT);
                int sizeW;
                int sizeH;
                int sizeHWC = widthWC;

                // Both icons share one exact size: 200 by 166 units, which is 288 by 239 px at
                // 1.44 ((int)(239.04 + 0.5)).
                sizeW = (int) (DESIGN_REWARD_IMAGE_WIDTH*ratio + 0.5f);
                sizeH = (int) (DESIGN_REWARD_IMAGE_HEIGHT*ratio + 0.5f);
                int widthExactly = getChildMeasureSpec(0x40000000, 0, sizeW);
                int heightExactly = getChildMeasureSpec(0x40000000, 0, sizeH);
                mRewardIcon0.measure(widthExactly, heightExactly);
                mRewardIcon1.measure(widthExactly, heightExactly);

                mMultiImagePadding = (int) (DESIGN_REWARD_IMAGE_MULTI_PADDING *ratio + 0.5f);
                int textSize = (int) (DESIGN_REWARD_IMAGE_TAG_TEXT_SIZE *ratio + 0.5f);
                mRewardIconTag0.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                mRewardIconTag1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                int radius = (int) (DESIGN_REWARD_IMAGE_TAG_CORNER_RADIUS*ratio + 0.5f);
                mRewardIconTag0Bg.setCornerRadius(radius);
                mRewardIconTag1Bg.setCornerRadius(radius);
                int hPadding = (int) (DESIGN_REWARD_IMAGE_TAG_TEXT_HORIZONTAL_PADDING*ratio + 0.5f);
                mRewardIconTag0.setPadding(hPadding, 0, hPadding, 0);
                mRewardIconTag1.setPadding(hPadding, 0, hPadding, 0);
                // Tags get an exact height of 40 units but wrap their text width.
                sizeH = (int) (DESIGN_REWARD_IMAGE_TAG_TEXT_HEIGHT*ratio + 0.5f);
                heightExactly = getChildMeasureSpec(0x40000000, 0, sizeH);
                mRewardIconTag0.measure(sizeHWC, heightExactly);
                mRewardIconTag1.measure(sizeHWC, heightExactly);

                textSize = (int) (DESIGN_REWARD_TEXT_SIZE*ratio + 0.5f);
                // Descriptions get an exact width and their natural single-line height. At 1.44
                // that width is 547 px for one reward, or 305 px each for two.
                sizeW = (int) ((rewardList.size() == 1 ? DESIGN_REWARD_TEXT_WIDTH : DESIGN_REWARD_TEXT_WIDTH_MULTI)*ratio + 0.5f);
                int widthDescExactly = getChildMeasureSpec(0x40000000, 0, sizeW);
                mRewardDesc0.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                mRewardDesc0.measure(widthDescExactly, sizeHWC);
                mRewardDesc1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                mRewardDesc1.measure(widthDescExactly, sizeHWC);

                mImageTextPadding = (int) (DESIGN_REWARD_IMAGE_TEXT_PADDING*ratio + 0.5f);

                sizeH = (int) (DESIGN_REWARD_BUTTON_HEIGHT*ratio + 0.5f);
                heightExactly = getChildMeasureSpec(0x40000000, 0, sizeH);
                // A corner radius of half the height makes the button a pill: 72 px tall at 1.44
                // gives radius 36.
                mHyperLinkButtonBg.setCornerRadius(sizeH / 2f);
                hPadding = (int) (DESIGN_REWARD_BUTTON_HORIZONTAL_PADDING*ratio + 0.5f);
                mHyperLinkButton.setPadding(hPadding, 0, hPadding, 0);
                // Unlike the other text sizes, the button text size is not rounded to whole
                // pixels.
                mHyperLinkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DESIGN_REWARD_BUTTON_TEXT_SIZE*ratio);
                mHyperLinkButton.measure(widthWC, heightExactly);

                mTextButtonPadding = (int) (DESIGN_REWARD_TEXT_BUTTON_PADDING*ratio + 0.5f);
            }

            if(!measured) {
                // Tags are not measured here; onLayout gives them empty bounds in this case
                // anyway.
                int zero = getChildMeasureSpec(0x40000000, 0, 0);

                mRewardIcon0.measure(zero, zero);
                mRewardIcon1.measure(zero, zero);
                mRewardDesc0.measure(zero, zero);
                mRewardDesc1.measure(zero, zero);
                mHyperLinkButton.measure(zero, zero);
            }

            // Records this panel's own size from the spec it was given, which the outer view
            // passes as exact.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            boolean need = false;
            LevelUpNotificationEntity entity;
            List<LevelAndCharmRewardEntity> rewardList;
            if(mAnimationEntity != null && (entity = mAnimationEntity.getNotification()) != null
                    && (rewardList = entity.getRewards()) != null
                    && rewardList.size() > 0){ //至少有一个奖励项

                need = true;
                // multi selects the two-column layout, and a list longer than two still shows only
                // the first two rewards.
                boolean multi = rewardList.size() > 1;

                int width;
                int height = 0;
                int imagesRight;

                width = r - l;

                height += mRewardIcon0.getMeasuredHeight();
                if(multi){
                    int imageSize = mRewardIcon0.getMeasuredWidth();
                    // imagesRight is the left edge of the centered pair. At width 1080 with 288 px
                    // icons and 29 px padding it is (int)(540 - 302.5 + 0.5) = 238, so the icons
                    // span 238-526 and 555-843.
                    imagesRight = (int) (width/2f - (imageSize*2 + mMultiImagePadding)/2f + 0.5f);
                    mRewardIcon0.layout(imagesRight, 0, imagesRight + imageSize, height);
                    mRewardIcon1.layout(imagesRight + imageSize + mMultiImagePadding, 0,
                            imagesRight + mMultiImagePadding + 2*imageSize, height);

                    // Tags sit on the top-left corner of their icon and draw above it, since they
                    // were added later.
                    if(mRewardIconTag0.getVisibility() == View.VISIBLE) {
                        mRewardIconTag0.layout(mRewardIcon0.getLeft(), mRewardIcon0.getTop(),
                                mRewardIcon0.getLeft() + mRewardIconTag0.getMeasuredWidth(),
                                mRewardIcon0.getTop() + mRewardIconTag0.getMeasuredHeight());
                    }else{
                        mRewardIconTag0.layout(0, 0, 0, 0);
                    }
                    if(mRewardIconTag1.getVisibility() == View.VISIBLE) {
                        mRewardIconTag1.layout(mRewardIcon1.getLeft(), mRewardIcon1.getTop(),
                                mRewardIcon1.getLeft() + mRewardIconTag1.getMeasuredWidth(),
                                mRewardIcon1.getTop() + mRewardIconTag1.getMeasuredHeight());
                    }else{
                        mRewardIconTag1.layout(0, 0, 0, 0);
                    }
                }else{
                    int imageSize = mRewardIcon0.getMeasuredWidth();
                    imagesRight = (int) (width/2f - imageSize/2f + 0.5f);
                    mRewardIcon0.layout(imagesRight, 0, imagesRight + imageSize, height);
                    mRewardIcon1.layout(0, 0, 0, 0);

                    if(mRewardIconTag0.getVisibility() == View.VISIBLE) {
                        mRewardIconTag0.layout(mRewardIcon0.getLeft(), mRewardIcon0.getTop(),
                                mRewardIcon0.getLeft() + mRewardIconTag0.getMeasuredWidth(),
                                mRewardIcon0.getTop() + mRewardIconTag0.getMeasuredHeight());
                    }else{
                        mRewardIconTag0.layout(0, 0, 0, 0);
                    }
                    mRewardIconTag1.layout(0, 0, 0, 0);
                }

                // Descriptions start mImageTextPadding below the icons. Both columns use the first
                // description's measured height.
                int descTop = height + mImageTextPadding;
                int descBottom = descTop + mRewardDesc0.getMeasuredHeight();
                if(multi){
                    int descWidth = mRewardDesc0.getMeasuredWidth();
                    // Same centering as the icons: two 305 px descriptions at width 1080 start at
                    // (int)(540 - 319.5 + 0.5) = 221.
                    int descLeft = (int) (width/2f - (descWidth*2 + mMultiImagePadding)/2f + 0.5f);
                    mRewardDesc0.layout(descLeft, descTop, descLeft + descWidth, descBottom);
                    mRewardDesc1.layout(descLeft + descWidth + mMultiImagePadding, descTop,
                            descLeft + mMultiImagePadding + 2*descWidth, descBottom);
                }else{
                    int descWidth = mRewardDesc0.getMeasuredWidth();
                    int descLeft = (int) (width/2f - descWidth/2f + 0.5f);
                    mRewardDesc0.layout(descLeft, descTop, descLeft + descWidth, descBottom);
                    mRewardDesc1.layout(0, 0, 0, 0);
                }

                if(mHyperLinkButton.getVisibility() != View.GONE){
                    // The button sits mTextButtonPadding below the descriptions and is centered on
                    // its measured width.
                    int buttonTop = mTextButtonPadding + descBottom;
                    int buttonBottom = mHyperLinkButton.getMeasuredHeight() + buttonTop;
                    int buttonWidth = mHyperLinkButton.getMeasuredWidth();
                    int buttonLeft = (int) (width/2f - buttonWidth/2f + 0.5f);
                    mHyperLinkButton.layout(buttonLeft, buttonTop, buttonLeft + buttonWidth, buttonBottom);
                }else{
                    mHyperLinkButton.layout(0, 0, 0, 0);
                }
            }
            // Without rewards every child gets empty bounds, including the tags that onMeasure
            // skipped.
            if(!need){
                mRewardIcon0.layout(0, 0, 0, 0);
                mRewardIcon1.layout(0, 0, 0, 0);
                mRewardIconTag0.layout(0, 0, 0, 0);
                mRewardIconTag1.layout(0, 0, 0, 0);
                mRewardDesc0.layout(0, 0, 0, 0);
                mRewardDesc1.layout(0, 0, 0, 0);
                mHyperLinkButton.layout(0, 0, 0, 0);
            }
        }
    }
}
