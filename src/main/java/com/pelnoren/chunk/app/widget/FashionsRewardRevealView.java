/*
 * Lays out a dressed-doll picture next to up to two reward item cards and draws a connector line
 * from a point on the doll to each card. setCrossDress fills the layered doll canvas (bitmap
 * below, looping Lottie animation, bitmap above) and setDisplayFashionItems fills the card views.
 * All sizes come from a 270.5 x 420 dp design that is scaled to the given width in onMeasure.
 * onLayout places the cards and rebuilds the connector list, and dispatchDraw paints the lines
 * over the children. The lines use the doll offsets from onMeasure and the canvas scale from
 * onLayout, so they are only correct after a measure and layout pass.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.cosplay.animation.LottieCosPlayAnimationManager;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Children are created in code, not inflated, so any XML attributes passed to the constructors
 * have no effect on them; the layout ignores LayoutParams and its own padding and places
 * everything from design ratios.
 */
public class FashionsRewardRevealView extends ViewGroup {
    /**
     * Layout modes reflect how many of mItem1/mItem2 are set; setDisplayFashionItems compares them
     * to decide between a full relayout and a redraw.
     */
    private final int LAYOUT_MODE_NONE = 0;
    private final int LAYOUT_MODE_SINGLE = 1;
    private final int LAYOUT_MODE_MULTI = 2;

    /**
     * Connector lines in view pixels, rebuilt from scratch at the end of each onLayout and on each
     * setDisplayFashionItems, and read by dispatchDraw on the UI thread.
     */
    private final ArrayList<AbsLine> mWillDrawLines = new ArrayList<>();
    /**
     * Mode of the most recent layout pass; it is written only in onLayout, so it can lag behind
     * the items until the requested layout runs.
     */
    private int mCurrLayoutMode = LAYOUT_MODE_NONE;

    /**
     * Bounds from the last layout whose size changed; zero until the first layout, which
     * setDisplayFashionItems uses to tell that no layout has happened yet.
     */
    private int mLaidOutWidth;
    private int mLaidOutHeight;
    /**
     * Pixels per slice-coordinate unit: the doll canvas width divided by 1800, so slice positions
     * map onto the scaled canvas.
     */
    private float mCanvasCalculateScale;

    // 描边进度界面
    private ImageView mDollCanvasBelow;
    /**
     * Sits between the two doll bitmaps in child order, so the animation draws over the below
     * bitmap and under the above bitmap.
     */
    private FixedSizeAnimationView mDollAnim;
    private ImageView mDollCanvasAbove;
    /**
     * Doll canvas offset inside this view, set in onMeasure; both are negative, so the canvas
     * sticks out past the left and top edges and is clipped there.
     */
    private int dollCanvasLeft;
    private int dollCanvasTop;

    /**
     * Entity currently shown; compared by identity so that repeated calls with the same object do
     * nothing, and checked again in the async animation callback to drop stale results.
     */
    private CrossDressDrawEntity mCurrentCrossDress;

    // 细节界面
    private TextView mItem1Title;
    private View mItem1ImageFrame;
    private ImageView mItem1Image;
    private ImageView mItem1RankIcon;
    private TextView mItem1Name;

    private TextView mItem2Title;
    private View mItem2ImageFrame;
    private ImageView mItem2Image;
    private ImageView mItem2RankIcon;
    private TextView mItem2Name;
    // 额外尺寸数据
    private int itemRightPadding;
    /**
     * Gaps in pixels, recomputed in every onMeasure from design dp times the width scale, and read
     * by onLayout.
     */
    private int itemPadding;
    private int imageFramePaddingStartAndTop;
    private int itemTitleImageFramePadding;
    private int itemImageFrameNamePadding;

    // 绘制界面
    private int mLineWidth;
    private int mLineColor;
    private Paint mLinePaint;

    private float mStartPointRadius;
    private int mStartPointStrokeWidth;
    private int mLineStrokeColor;
    /**
     * Read only by the conditional animator setup in initSelf and never assigned, so it stays 0
     * and that branch is skipped.
     */
    private int mStartPointDuration;
    private float mStartPointAnimRadiusOffset;
    private int mStartPointAnimStrokeWidthOffset;
    private float mEndPointRadius;
    private int mEndPointStrokeWidth;
    private Paint mPointPaint;
    private ValueAnimator mPointAnimator;
    /**
     * Current animator fraction in [0, 1], growing the halo around each start point; it changes on
     * every frame while the animator runs.
     */
    private float mStartPointAnimValue;

    /**
     * Card slot contents; when only one item is given it always goes into slot 1, so slot 2 is set
     * only when both are.
     */
    private SimpleDressItemInfo mItem1;
    private SimpleDressItemInfo mItem2;

    public FashionsRewardRevealView(Context context) {
        this(context, null, -1);
    }

    public FashionsRewardRevealView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The one- and two-argument constructors pass -1 as defStyleAttr, and all of them end in
     * initSelf.
     */
    public FashionsRewardRevealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSelf(context, attrs, defStyleAttr);
    }

    /**
     * Builds every child, paint and the point animator once; the order of addView calls below is
     * the drawing order, so later children paint over earlier ones.
     */
    private void initSelf(Context context, AttributeSet attrs, int defStyleAttr) {
        // Looping is switched on here once; displayAnimationView only prepares and plays each new
        // entity.
        mDollAnim = new FixedSizeAnimationView(context);
        mDollAnim.setLoop(true);
        mDollCanvasAbove = new ImageView(context);
        mDollCanvasAbove.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mDollCanvasBelow = new ImageView(context);
        mDollCanvasBelow.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Both cards use the same set of views (title, frame, image, rank icon, name) with
        // matching styles, so onMeasure can give them the same specs and onLayout the same
        // offsets.
        mItem1Title = new BaseTextView(context);
        mItem1Title.setSingleLine();
        mItem1Title.setGravity(Gravity.CENTER);
        mItem1ImageFrame = new View(context);
        mItem1Image = new ImageView(context);
        mItem1Image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mItem1RankIcon = new ImageView(context);
        mItem1RankIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mItem1Name = new BaseTextView(context);
        mItem1Name.setSingleLine();
        mItem1Name.setGravity(Gravity.CENTER);
        mItem2Title = new BaseTextView(context);
        mItem2Title.setSingleLine();
        mItem2Title.setGravity(Gravity.CENTER);
        mItem2ImageFrame = new View(context);
        mItem2Image = new ImageView(context);
        mItem2Image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mItem2RankIcon = new ImageView(context);
        mItem2RankIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mItem2Name = new BaseTextView(context);
        mItem2Name.setSingleLine();
        mItem2Name.setGravity(Gravity.CENTER);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setFilterBitmap(true);
        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setFilterBitmap(true);
        mPointPaint.setStyle(Paint.Style.FILL);

        mLineWidth = DipPxConversion.dip2px(2f);
        // Half of the width, minus one pixel, becomes the paint stroke width; for example a 4 px
        // line width gives (4 - 1) / 2 = 1.5, and a width of 1 px or less gives 0.
        float halfLineWidth = mLineWidth > 1 ? (mLineWidth - 1) / 2f : 0f;
        int white = ContextCompat.getColor(context, R.color.white);
        int black = ContextCompat.getColor(context, R.color.SIREN_default);

        mLineColor = ContextCompat.getColor(context, R.color.color_859fea);
        mLineStrokeColor = white;

        mLinePaint.setColor(mLineColor);
        mLinePaint.setStrokeWidth(halfLineWidth);

        mPointPaint.setColor(mLineColor);

        mItem1Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        mItem1Title.setTextColor(white);
        mItem1Title.setBackgroundResource(R.drawable.avatar_gold_rebate_text_bg);
        mItem1Title.setText(R.string.gold_shop_recharge_task_reward_item1);
        mItem2Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        mItem2Title.setTextColor(white);
        mItem2Title.setBackgroundResource(R.drawable.avatar_gold_rebate_text_bg);
        mItem2Title.setText(R.string.gold_shop_recharge_task_reward_item2);

        mItem1Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        mItem1Name.setTextColor(black);
        mItem2Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        mItem2Name.setTextColor(black);

        mItem1ImageFrame.setBackgroundResource(R.drawable.avatar_gold_rebate_picture_bg);
        mItem2ImageFrame.setBackgroundResource(R.drawable.avatar_gold_rebate_picture_bg);

        // The doll layers go in first so that the cards and the lines drawn in dispatchDraw appear
        // on top of the doll.
        addView(mDollCanvasBelow);
        addView(mDollAnim);
        addView(mDollCanvasAbove);
        addView(mItem1Title);
        addView(mItem1ImageFrame);
        addView(mItem1Image);
        addView(mItem1RankIcon);
        addView(mItem1Name);
        addView(mItem2Title);
        addView(mItem2ImageFrame);
        addView(mItem2Image);
        addView(mItem2RankIcon);
        addView(mItem2Name);

        // The start dot radius and its halo width are both 2 dp; the halo grows by another 2 dp at
        // the peak of the animation.
        mStartPointRadius = DipPxConversion.dip2px(2f);
        mStartPointStrokeWidth = DipPxConversion.dip2px(2f);
        mStartPointAnimStrokeWidthOffset = DipPxConversion.dip2px(2f);

        // Sets up an animator only when a radius or width offset is set and mStartPointDuration is
        // positive; with the values above the duration is 0, so the animator used is the one
        // created next.
        if (mStartPointAnimRadiusOffset != 0 || mStartPointAnimStrokeWidthOffset != 0) {
            if (mStartPointDuration > 0) {
                mPointAnimator = ValueAnimator.ofFloat(0f, 1f);
                mPointAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mStartPointAnimValue = animation.getAnimatedFraction();
                        postInvalidate();
                    }
                });
                mPointAnimator.setDuration(mStartPointDuration);
                mPointAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mPointAnimator.setRepeatMode(ValueAnimator.REVERSE);
            }
        }

        // The animator swings its fraction from 0 to 1 and back every 500 ms each way, forever,
        // and each update forces a redraw; it is started on attach and cancelled on detach.
        mPointAnimator = ValueAnimator.ofFloat(0f, 1f);
        mPointAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStartPointAnimValue = animation.getAnimatedFraction();
                postInvalidate();
            }
        });
        mPointAnimator.setDuration(500);
        mPointAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mPointAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is read; the height comes from the design aspect ratio, whatever
        // height spec the parent passes.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 按照标注比例算法核心内容
        final float designWidth = 270.5f;// 单位：dp
        final float designHeight = 406f + 14f;// 单位：dp
        final float designDollCanvasWidth = 315f;// 单位：dp
        final float designDollCanvasHeight = 406f;// 单位：dp
        final float designItemWidth = 74f;// 单位：dp
        final float designItemHeight = 66f;// 单位：dp
        // Worked example: a 541 px width gives scale 2.0, a height of (int)(420 * 2 + 0.5) = 840
        // and a doll canvas of 630 x 812 px, wider than the view itself.
        float calculateScale = widthSize / designWidth;
        int heightSize = (int) (designHeight * calculateScale + 0.5f);
        int designDollCanvasWidthPx = (int) (designDollCanvasWidth * calculateScale + 0.5f);
        int designDollCanvasHeightPx = (int) (designDollCanvasHeight * calculateScale + 0.5f);
        // Because the child dimension is a non-negative pixel size, getChildMeasureSpec returns
        // EXACTLY that size whatever spec is passed as the first argument.
        int dollCanvasWidthSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, designDollCanvasWidthPx);
        int dollCanvasHeightSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, designDollCanvasHeightPx);
        mDollCanvasBelow.measure(dollCanvasWidthSpec, dollCanvasHeightSpec);
        mDollAnim.measure(dollCanvasWidthSpec, dollCanvasHeightSpec);
        mDollCanvasAbove.measure(dollCanvasWidthSpec, dollCanvasHeightSpec);

        // Adding 0.5 and casting truncates toward zero, so with scale 2.0 the left offset is
        // (int)(-134.5) = -134, not -135, and the top offset is (int)(-10.5) = -10.
        dollCanvasLeft = (int) (calculateScale * -67.5d + 0.5d);
        dollCanvasTop = (int) (calculateScale * -5.5d + 0.5d);

        int designItemWidthPx = (int) (designItemWidth * calculateScale + 0.5f);
        int designItemHeightPx = (int) (designItemHeight * calculateScale + 0.5f);
        int itemCanvasWidthSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, designItemWidthPx);
        // The frames get the width spec for both dimensions, so they are squares of 74 dp scaled
        // (148 px at scale 2); onLayout relies on this when it uses the frame width as its height
        // to find the vertical middle.
        mItem1ImageFrame.measure(itemCanvasWidthSpec, itemCanvasWidthSpec);
        mItem2ImageFrame.measure(itemCanvasWidthSpec, itemCanvasWidthSpec);
        // Images are 66 dp squares inside the 74 dp frames, and rank icons are 15 x 17 dp; at
        // scale 2 these come to 132 px and 30 x 34 px.
        int itemCanvasSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, designItemHeightPx);
        mItem1Image.measure(itemCanvasSpec, itemCanvasSpec);
        mItem2Image.measure(itemCanvasSpec, itemCanvasSpec);
        int rankIconWidthSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, (int) (15f * calculateScale + 0.5f));
        int rankIconHeightSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, 0, (int) (17f * calculateScale + 0.5f));
        mItem1RankIcon.measure(rankIconWidthSpec, rankIconHeightSpec);
        mItem2RankIcon.measure(rankIconWidthSpec, rankIconHeightSpec);
        // An UNSPECIFIED parent spec combined with WRAP_CONTENT yields an UNSPECIFIED child spec,
        // so titles and names take their natural single-line text height while their width is
        // fixed to the card width.
        int titleSpec = getChildMeasureSpec(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
        mItem1Title.measure(itemCanvasWidthSpec, titleSpec);
        mItem2Title.measure(itemCanvasWidthSpec, titleSpec);
        mItem1Name.measure(itemCanvasWidthSpec, titleSpec);
        mItem2Name.measure(itemCanvasWidthSpec, titleSpec);

        // At scale 2 these come to a right gap of 38 px, a gap of 50 px between cards, an 8 px
        // inset of image and icon inside the frame, a 4 px gap from title to frame and an 8 px gap
        // from frame to name.
        itemRightPadding = (int) (19f * calculateScale + 0.5f);
        itemPadding = (int) (25f * calculateScale + 0.5f);
        imageFramePaddingStartAndTop = (int) (4f * calculateScale + 0.5f);
        itemTitleImageFramePadding = (int) (2f * calculateScale + 0.5f);
        itemImageFrameNamePadding = (int) (4f * calculateScale + 0.5f);

        // The height returned is the scaled design height, not one resolved against the height
        // spec.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The doll layers, and the stored size, are updated only when the bounds change; the card
        // layout and the lines below are redone on every pass, since a requestLayout from
        // setDisplayFashionItems may leave the bounds as they were.
        if (changed) {
            mLaidOutWidth = r - l;
            mLaidOutHeight = b - t;
            mDollCanvasBelow.layout(dollCanvasLeft, dollCanvasTop, dollCanvasLeft + mDollCanvasBelow.getMeasuredWidth(), dollCanvasTop + mDollCanvasBelow.getMeasuredHeight());
            mDollAnim.layout(dollCanvasLeft, dollCanvasTop, dollCanvasLeft + mDollAnim.getMeasuredWidth(), dollCanvasTop + mDollAnim.getMeasuredHeight());
            mDollCanvasAbove.layout(dollCanvasLeft, dollCanvasTop, dollCanvasLeft + mDollCanvasAbove.getMeasuredWidth(), dollCanvasTop + mDollCanvasAbove.getMeasuredHeight());// 这里有偏移值需要计算
        }
        // With a 630 px canvas this is 630 / 1800 = 0.35 px per slice unit.
        mCanvasCalculateScale = mDollCanvasAbove.getMeasuredWidth() * 1f / 1800f;
        mWillDrawLines.clear();
        // Cards are right-aligned: at 541 px width and scale 2, itemRight = 541 - 38 = 503 and
        // itemLeft = 503 - 148 = 355.
        int itemRight = mLaidOutWidth - itemRightPadding;
        int itemLeft = itemRight - mItem1ImageFrame.getMeasuredWidth();
        // Exactly one branch runs, matching calculateLayoutMode; views of an unused card are laid
        // out at zero size, so they take no space and show nothing.
        if (mItem1 != null && mItem2 != null) {
            int contentHeight = mItem1Title.getMeasuredHeight() + mItem1ImageFrame.getMeasuredHeight() + itemTitleImageFramePadding + itemImageFrameNamePadding + mItem1Name.getMeasuredHeight();
            int contentPadding = itemPadding;
            // Centers the pair of cards plus the gap between them; with an 840 px height, a 30 px
            // title and a 34 px name, contentHeight = 30 + 148 + 4 + 8 + 34 = 224 and contentTop =
            // (840 - (448 + 50)) >> 1 = 171.
            int contentTop = ((mLaidOutHeight - ((contentHeight << 1) + contentPadding)) >> 1);
            // item1 layout
            mItem1Title.layout(itemLeft, contentTop, itemRight, contentTop + mItem1Title.getMeasuredHeight());
            // Each view is stacked below the previous one's bottom plus its gap, so the order of
            // the layout calls here matters.
            int cursorTop = mItem1Title.getBottom() + itemTitleImageFramePadding;
            mItem1ImageFrame.layout(itemLeft, cursorTop, itemRight, cursorTop + mItem1ImageFrame.getMeasuredHeight());
            int contentLeft = mItem1ImageFrame.getLeft() + imageFramePaddingStartAndTop;
            int contentTop1 = mItem1ImageFrame.getTop() + imageFramePaddingStartAndTop;// 这个会补偿内层空出的图片的padding
            mItem1Image.layout(contentLeft, contentTop1, contentLeft + mItem1Image.getMeasuredWidth(), contentTop1 + mItem1Image.getMeasuredHeight());
            mItem1RankIcon.layout(contentLeft, contentTop1, contentLeft + mItem1RankIcon.getMeasuredWidth(), contentTop1 + mItem1RankIcon.getMeasuredHeight());
            cursorTop = mItem1ImageFrame.getBottom() + itemImageFrameNamePadding;
            mItem1Name.layout(itemLeft, cursorTop, itemRight, cursorTop + mItem1Name.getMeasuredHeight());
            // item2 layout
            cursorTop = mItem1Name.getBottom() + contentPadding;
            mItem2Title.layout(itemLeft, cursorTop, itemRight, cursorTop + mItem2Title.getMeasuredHeight());
            cursorTop = mItem2Title.getBottom() + itemTitleImageFramePadding;
            mItem2ImageFrame.layout(itemLeft, cursorTop, itemRight, cursorTop + mItem2ImageFrame.getMeasuredHeight());
            contentTop1 = mItem2ImageFrame.getTop() + imageFramePaddingStartAndTop;// 这个会补偿内层空出的图片的padding
            mItem2Image.layout(contentLeft, contentTop1, contentLeft + mItem1Image.getMeasuredWidth(), contentTop1 + mItem2Image.getMeasuredHeight());
            mItem2RankIcon.layout(contentLeft, contentTop1, contentLeft + mItem1RankIcon.getMeasuredWidth(), contentTop1 + mItem2RankIcon.getMeasuredHeight());
            cursorTop = mItem2ImageFrame.getBottom() + itemImageFrameNamePadding;
            mItem2Name.layout(itemLeft, cursorTop, itemRight, cursorTop + mItem2Name.getMeasuredHeight());

            mCurrLayoutMode = LAYOUT_MODE_MULTI;
        } else if (mItem1 != null) {
            int contentHeight = mItem1Title.getMeasuredHeight() + mItem1ImageFrame.getMeasuredHeight() + itemTitleImageFramePadding + itemImageFrameNamePadding + mItem1Name.getMeasuredHeight();
            // A single card is centered on its own; with the numbers above contentTop = (int)((840
            // - 224) / 2 + 0.5) = 308.
            int contentTop = (int) ((mLaidOutHeight - contentHeight) / 2f + 0.5f);
            // item1 layout
            mItem1Title.layout(itemLeft, contentTop, itemRight, contentTop + mItem1Title.getMeasuredHeight());
            int cursorTop = mItem1Title.getBottom() + itemTitleImageFramePadding;
            mItem1ImageFrame.layout(itemLeft, cursorTop, itemRight, cursorTop + mItem1ImageFrame.getMeasuredHeight());
            int contentLeft = mItem1ImageFrame.getLeft() + imageFramePaddingStartAndTop;
            int contentTop1 = mItem1ImageFrame.getTop() + imageFramePaddingStartAndTop;// 这个会补偿内层空出的图片的padding
            mItem1Image.layout(contentLeft, contentTop1, contentLeft + mItem1Image.getMeasuredWidth(), contentTop1 + mItem1Image.getMeasuredHeight());
            mItem1RankIcon.layout(contentLeft, contentTop1, contentLeft + mItem1RankIcon.getMeasuredWidth(), contentTop1 + mItem1RankIcon.getMeasuredHeight());
            cursorTop = mItem1ImageFrame.getBottom() + itemImageFrameNamePadding;
            mItem1Name.layout(itemLeft, cursorTop, itemRight, cursorTop + mItem1Name.getMeasuredHeight());

            // item2 layout
            mItem2Title.layout(0, 0, 0, 0);
            mItem2ImageFrame.layout(0, 0, 0, 0);
            mItem2Image.layout(0, 0, 0, 0);
            mItem2RankIcon.layout(0, 0, 0, 0);
            mItem2Name.layout(0, 0, 0, 0);

            mCurrLayoutMode = LAYOUT_MODE_SINGLE;
        } else if (mItem2 != null) {
            mItem1Title.layout(0, 0, 0, 0);
            mItem1ImageFrame.layout(0, 0, 0, 0);
            mItem1Image.layout(0, 0, 0, 0);
            mItem1RankIcon.layout(0, 0, 0, 0);
            mItem1Name.layout(0, 0, 0, 0);

            // item2 layout
            int contentHeight = mItem1Title.getMeasuredHeight() + mItem1ImageFrame.getMeasuredHeight() + itemTitleImageFramePadding + itemImageFrameNamePadding + mItem1Name.getMeasuredHeight();
            int contentTop = (int) ((mLaidOutHeight - contentHeight) / 2f + 0.5f);
            mItem2Title.layout(itemLeft, contentTop, itemRight, contentTop + mItem2Title.getMeasuredHeight());
            int cursorTop = mItem2Title.getBottom() + itemTitleImageFramePadding;
            mItem2ImageFrame.layout(itemLeft, cursorTop, itemRight, cursorTop + mItem2ImageFrame.getMeasuredHeight());
            int contentLeft = mItem2ImageFrame.getLeft() + imageFramePaddingStartAndTop;
            int contentTop1 = mItem2ImageFrame.getTop() + imageFramePaddingStartAndTop;// 这个会补偿内层空出的图片的padding
            mItem2Image.layout(contentLeft, contentTop1, contentLeft + mItem2Image.getMeasuredWidth(), contentTop1 + mItem2Image.getMeasuredHeight());
            mItem2RankIcon.layout(contentLeft, contentTop1, contentLeft + mItem2RankIcon.getMeasuredWidth(), contentTop1 + mItem2RankIcon.getMeasuredHeight());
            cursorTop = mItem2ImageFrame.getBottom() + itemImageFrameNamePadding;
            mItem2Name.layout(itemLeft, cursorTop, itemRight, cursorTop + mItem2Name.getMeasuredHeight());

            mCurrLayoutMode = LAYOUT_MODE_SINGLE;
        } else {
            mItem1Title.layout(0, 0, 0, 0);
            mItem1ImageFrame.layout(0, 0, 0, 0);
            mItem1Image.layout(0, 0, 0, 0);
            mItem1RankIcon.layout(0, 0, 0, 0);
            mItem1Name.layout(0, 0, 0, 0);
            mItem2Title.layout(0, 0, 0, 0);
            mItem2ImageFrame.layout(0, 0, 0, 0);
            mItem2Image.layout(0, 0, 0, 0);
            mItem2RankIcon.layout(0, 0, 0, 0);
            mItem2Name.layout(0, 0, 0, 0);

            mCurrLayoutMode = LAYOUT_MODE_NONE;
        }

        // Lines are recomputed only now that the frames are at their final positions; each ends at
        // the frame's left edge, halfway down, which works because the frame is square.
        if (mItem1 != null) {
            calculateLine(mItem1, mItem1ImageFrame.getLeft(), mItem1ImageFrame.getTop() + (mItem1ImageFrame.getWidth() >> 1));
        }
        if (mItem2 != null) {
            calculateLine(mItem2, mItem2ImageFrame.getLeft(), mItem2ImageFrame.getTop() + (mItem2ImageFrame.getWidth() >> 1));
        }
    }

    /**
     * Starts the pulse whenever the view is attached, including after a detach cancelled it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPointAnimator != null) mPointAnimator.start();
    }

    /**
     * Cancels the infinite animator on detach so that it stops posting redraws for a view that is
     * no longer shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPointAnimator != null && mPointAnimator.isRunning()) {
            mPointAnimator.cancel();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so every line and dot lands above the doll and the cards.
        super.dispatchDraw(canvas);
        // Coordinates are read through AbsLine with the laid-out size, so a line type could place
        // itself relative to the view; AbsolutelyLine ignores the size.
        try {
            for (int i = 0, size = mWillDrawLines.size(); i < size; i++) {
                AbsLine line = mWillDrawLines.get(i);
                if (line != null) {
                    float startPointX = line.startPointX(mLaidOutWidth, mLaidOutHeight);
                    float startPointY = line.startPointY(mLaidOutWidth, mLaidOutHeight);
                    float endPointX = line.endPointX(mLaidOutWidth, mLaidOutHeight);
                    float endPointY = line.endPointY(mLaidOutWidth, mLaidOutHeight);

                    // The start point draws as a white halo disc first, then a smaller disc in the
                    // line color on top of it, which leaves a white ring.
                    if (mStartPointRadius > 0) {
                        if (mStartPointStrokeWidth > 0) {
                            mPointPaint.setColor(mLineStrokeColor);
                            if (mPointAnimator == null) {
                                canvas.drawCircle(startPointX, startPointY, mStartPointRadius + mStartPointStrokeWidth, mPointPaint);
                            } else {
                                // The halo radius pulses: with 4 px for every 2 dp value, fraction
                                // 0 gives 4 + 4 + 0 = 8 px and fraction 1 gives 4 + 4 + 4 = 12 px.
                                float radius = mStartPointStrokeWidth + mStartPointAnimStrokeWidthOffset * mStartPointAnimValue;
                                if (radius > 0) {
                                    canvas.drawCircle(startPointX, startPointY, mStartPointRadius + radius, mPointPaint);
                                }
                            }
                        }
                        mPointPaint.setColor(mLineColor);
                        if (mPointAnimator == null) {
                            canvas.drawCircle(startPointX, startPointY, mStartPointRadius, mPointPaint);
                        } else {
                            // mStartPointAnimRadiusOffset is never assigned, so this radius stays
                            // equal to mStartPointRadius and only the halo pulses.
                            float radius = mStartPointRadius + mStartPointAnimRadiusOffset * mStartPointAnimValue;
                            if (radius > 0) {
                                canvas.drawCircle(startPointX, startPointY, radius, mPointPaint);
                            }
                        }
                    }
                    if (mEndPointRadius > 0) {
                        if (mEndPointStrokeWidth > 0) {
                            mPointPaint.setColor(mLineStrokeColor);
                            if (mPointAnimator == null)
                                canvas.drawCircle(endPointX, endPointY, mEndPointRadius + mEndPointStrokeWidth, mPointPaint);
                        }
                        mPointPaint.setColor(mLineColor);
                        if (mPointAnimator == null) {
                            canvas.drawCircle(endPointX, endPointY, mEndPointRadius, mPointPaint);
                        }
                    }

                    // The line is drawn after the dots, so it runs over the start disc toward the
                    // card frame.
                    canvas.drawLine(startPointX, startPointY, endPointX, endPointY, mLinePaint);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // 绘制期间线条列表被修改时忽略本次绘制
        }
    }

    /**
     * A null entity clears everything; passing the same entity again returns at once, while a new
     * entity swaps both bitmaps at once and handles its animation below.
     */
    public void setCrossDress(final CrossDressDrawEntity crossDress) {
        if (crossDress == null) {
            clearDoll();
        } else if (mCurrentCrossDress != crossDress) {
            CrossDressDrawEntity currentCrossDress = mCurrentCrossDress;
            mCurrentCrossDress = crossDress;
            mDollCanvasBelow.setImageBitmap(crossDress.below);
            mDollCanvasAbove.setImageBitmap(crossDress.above);

            // The animation is rebuilt only when the resource path differs from the previous
            // entity's, so a new entity with the same animation path keeps the one already
            // playing.
            if (crossDress.itemWithAnimation != null) {
                // 判断是否需要更新
                boolean needUpdate = true;
                // 基础刷新判断
                if (currentCrossDress != null && currentCrossDress.itemWithAnimation != null) {
                    // TextUtils.equals treats two null paths as equal, so going from one null path
                    // to another leaves the animation view as it was.
                    needUpdate = !TextUtils.equals(currentCrossDress.itemWithAnimation.getResourcePath(), crossDress.itemWithAnimation.getResourcePath());
                }
                if (needUpdate) {
                    if (crossDress.itemWithAnimation.getResourcePath() != null) {
                        try {
                            // The build is asynchronous; any exception thrown while starting it is
                            // swallowed and the animation view stays as it was.
                            LottieCosPlayAnimationManager.ins().generateCosPlayAnim(crossDress.itemWithAnimation.getItemId(),
                                    new File(crossDress.itemWithAnimation.getResourcePath()), crossDress.itemWithAnimation.getEffectType(), false,
                                    new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                                        @Override
                                        public void onBuildFinished(AbsLottieAnimationEntity animationData) {
                                            // Checking identity against the current entity drops
                                            // results that arrive after a newer setCrossDress call
                                            // or after clearDoll.
                                            if (animationData != null && crossDress == mCurrentCrossDress) {
                                                displayAnimationView(animationData);
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                        }
                    } else {
                        // A null path, or an entity with no animation at all below, stops and
                        // hides the animation layer.
                        dismissAnimationView();
                    }
                }
            } else {
                dismissAnimationView();
            }
        }
    }

    /**
     * Resets the stored entity as well, so a later setCrossDress with any non-null entity is
     * treated as new.
     */
    public void clearDoll() {
        mCurrentCrossDress = null;
        mDollCanvasBelow.setImageBitmap(null);
        mDollCanvasAbove.setImageBitmap(null);
        dismissAnimationView();
    }

    /**
     * Clears the old lines first, so no connector to a removed card stays drawn until the next
     * layout.
     */
    public void setDisplayFashionItems(SimpleDressItemInfo item1, SimpleDressItemInfo item2) {
        clearLines();
        // The target mode is computed from the raw arguments before they are moved into slots, so
        // it counts how many non-null items were passed, not which slots they end in.
        int layoutMode = calculateLayoutMode(item1, item2);
        if (item1 != null) {
            mItem1 = item1;
            mItem1Name.setText(item1.getName());
            ImageLoader.ins().displayImage(item1.getThumbnailUrl(), mItem1Image);
            mItem1RankIcon.setImageResource(lookRankIconDrawable(item1.getLevel()));

            if (item2 != null) {
                mItem2 = item2;
                mItem2Name.setText(item2.getName());
                ImageLoader.ins().displayImage(item2.getThumbnailUrl(), mItem2Image);
                mItem2RankIcon.setImageResource(lookRankIconDrawable(item2.getLevel()));
            } else {
                mItem2 = null;
                ImageLoader.ins().displayImage(null, mItem2Image);
                mItem2RankIcon.setImageDrawable(null);
            }
        } else if (item2 != null) {
            // A lone item2 moves into slot 1, so the single-card layout always uses the slot 1
            // views; the slot 2 image and icon are cleared.
            mItem1 = item2;
            mItem1Name.setText(item2.getName());
            ImageLoader.ins().displayImage(item2.getThumbnailUrl(), mItem1Image);
            mItem1RankIcon.setImageResource(lookRankIconDrawable(item2.getLevel()));

            mItem2 = null;
            ImageLoader.ins().displayImage(null, mItem2Image);
            mItem2RankIcon.setImageDrawable(null);
        } else {
            mItem1 = null;
            ImageLoader.ins().displayImage(null, mItem1Image);
            mItem1RankIcon.setImageDrawable(null);
            mItem2 = null;
            ImageLoader.ins().displayImage(null, mItem2Image);
            mItem2RankIcon.setImageDrawable(null);
        }

        // Before the first layout the frames have no positions, so lines are left for onLayout to
        // compute; after it, lines are computed at once against the current frame positions, and a
        // following relayout computes them again.
        if (mLaidOutWidth > 0 && mLaidOutHeight > 0) {
            if (mItem1 != null) {
                calculateLine(mItem1, mItem1ImageFrame.getLeft(), mItem1ImageFrame.getTop() + (mItem1ImageFrame.getWidth() >> 1));
            }
            if (mItem2 != null) {
                calculateLine(mItem2, mItem2ImageFrame.getLeft(), mItem2ImageFrame.getTop() + (mItem2ImageFrame.getWidth() >> 1));
            }
        }

        // A change in card count needs a new layout to move the views; otherwise a redraw shows
        // the new lines and content.
        if (mCurrLayoutMode != layoutMode) {
            requestLayout();
        } else {
            postInvalidate();
        }
    }

    // 这里假设所有数据都有值，后续修改需要再补充校验
    private void calculateLine(SimpleDressItemInfo item, int itemParentImageLeft, int itemParentImageMidTop) {
        // Loads the thumbnail again into the view for the slot this item occupies, so every layout
        // pass asks ImageLoader for it once more.
        ImageLoader.ins().displayImage(item.getThumbnailUrl(), item == mItem1 ? mItem1Image : mItem2Image);
        // The item is looked up by id in the dress data; no match, or an empty upper slice path,
        // adds no line for that card.
        BaseAssistInfo itemInfoModel = CosPlayMemoryDataExtManager.ins().findItemWithResourcePath(getContext(), item.getItemId());
        if (itemInfoModel != null) {
            if (!TextUtils.isEmpty(itemInfoModel.getUpperSlicePath())) {
                int upperSlicePositionX = itemInfoModel.getSlicePosX();
                int upperSlicePositionY = itemInfoModel.getSlicePosY();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile only reads the image size into outWidth
                // and outHeight and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(itemInfoModel.getUpperSlicePath(), options);
                int upperSliceWidth = options.outWidth;
                int upperSliceHeight = options.outHeight;
                // 起点取上层切片宽度 2/3、高度 1/2 处，并换算到本视图坐标
                float startPointX = (upperSliceWidth * 2f / 3f + upperSlicePositionX) * mCanvasCalculateScale + dollCanvasLeft;
                // Example: a 300 x 240 slice at (600, 400) with scale 0.35 and offsets -134 and
                // -10 gives x = (200 + 600) * 0.35 - 134 = 146 and y = (120 + 400) * 0.35 - 10 =
                // 172, both truncated to int below.
                float startPointY = (upperSliceHeight / 2f + upperSlicePositionY) * mCanvasCalculateScale + dollCanvasTop;
                int actualStartPointX;
                int actualStartPointY;
                int actualEndPointX;
                int actualEndPointY;
                actualStartPointX = (int) startPointX;
                actualStartPointY = (int) startPointY;
                actualEndPointX = itemParentImageLeft;
                actualEndPointY = itemParentImageMidTop;
                // With the first card's frame at left 355 and top 205 at scale 2, the end point is
                // (355, 205 + 74) = (355, 279).
                appendAbsolutelyLine(actualStartPointX, actualStartPointY, actualEndPointX, actualEndPointY);
            }
        }
    }

    /**
     * Wraps the integer pixel coordinates in a fixed-position line and appends it to the draw
     * list.
     */
    private void appendAbsolutelyLine(int startPointX, int startPointY, int endPointX, int endPointY) {
        appendAbsolutelyLine(new AbsolutelyLine(startPointX, startPointY, endPointX, endPointY));
    }

    /**
     * Null lines are skipped here, and dispatchDraw skips them as well.
     */
    private void appendAbsolutelyLine(AbsolutelyLine line) {
        if (line != null) {
            mWillDrawLines.add(line);
        }
    }

    /**
     * Only empties the list; the caller is expected to trigger the redraw or layout that shows the
     * change.
     */
    private void clearLines() {
        mWillDrawLines.clear();
    }

    /**
     * Maps the level string to a drawable resource id, which setDisplayFashionItems passes
     * straight to setImageResource.
     */
    private int lookRankIconDrawable(String level) {
        return AssistLevelUtil.getLevelResId(level);
    }

    /**
     * Makes the animation layer visible only once an entity has been built and handed over.
     */
    private void displayAnimationView(AbsLottieAnimationEntity animationEntity) {
        mDollAnim.prepareAndPlayAnimation(animationEntity);
        mDollAnim.setVisibility(View.VISIBLE);
    }

    /**
     * GONE takes the animation out of drawing, leaving only the two bitmaps visible.
     */
    private void dismissAnimationView() {
        mDollAnim.clear();
        mDollAnim.setVisibility(View.GONE);
    }

    /**
     * Counts the non-null items: none gives NONE, one gives SINGLE and two gives MULTI, whichever
     * argument is null.
     */
    private int calculateLayoutMode(SimpleDressItemInfo item1, SimpleDressItemInfo item2) {
        if (item1 == null || item2 == null) {
            if (item1 == null && item2 == null) {
                return LAYOUT_MODE_NONE;
            }
            return LAYOUT_MODE_SINGLE;
        } else {
            return LAYOUT_MODE_MULTI;
        }
    }

    /**
     * A line whose endpoints may depend on the parent size; dispatchDraw passes mLaidOutWidth and
     * mLaidOutHeight each time it asks for a coordinate.
     */
    static abstract class AbsLine {
        abstract float startPointX(int parentWidth, int parentHeight);

        abstract float startPointY(int parentWidth, int parentHeight);

        abstract float endPointX(int parentWidth, int parentHeight);

        abstract float endPointY(int parentWidth, int parentHeight);
    }

    /**
     * A line with endpoints fixed in view pixels; they are computed once in calculateLine and need
     * a new instance whenever the layout changes.
     */
    static class AbsolutelyLine extends AbsLine {
        private final float startPointX;
        private final float startPointY;
        private final float endPointX;
        private final float endPointY;

        AbsolutelyLine(float startPointX, float startPointY, float endPointX, float endPointY) {
            this.startPointX = startPointX;
            this.startPointY = startPointY;
            this.endPointX = endPointX;
            this.endPointY = endPointY;
        }

        /**
         * Each getter returns its stored value and ignores the parent size it is given.
         */
        @Override
        float startPointX(int parentWidth, int parentHeight) {
            return startPointX;
        }

        @Override
        float startPointY(int parentWidth, int parentHeight) {
            return startPointY;
        }

        @Override
        float endPointX(int parentWidth, int parentHeight) {
            return endPointX;
        }

        @Override
        float endPointY(int parentWidth, int parentHeight) {
            return endPointY;
        }
    }
}
