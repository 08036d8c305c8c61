/*
 * Draws a two-treasure-box reveal scaled from a 570 by 330 design and plays a timed drop-and-burst
 * animation over it. onMeasure fixes the size, measures all ten children and also works out each
 * child's rectangle, storing it in InnerLayoutParams; onLayout only applies those rectangles.
 * playAnim sets the content and the animator's duration, then asks for layout, and onLayout starts
 * the animator when the duration is above zero. AnimatorProgressController moves, fades and scales
 * the children from elapsed play time. AnimatorStatusController shows the whole view on start,
 * hides it on end, reports the box geometry to the listener and sets the duration back to zero so
 * a later layout does not replay it.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 说明： 爆破炸包免开宝箱展示页面
 */
public final class BurstBombBatterTreasureBoxView extends ViewGroup {
    /**
     * Called once from AnimatorStatusController.onAnimationEnd, with both sizes taken from the
     * left box and all positions given relative to this view's top-left corner.
     */
    public interface BurstBombBatterTreasureBoxViewListener {
        /**
         * 当动画结束
         *
         * @param treasureBoxWidth 宝箱宽
         * @param treasureBoxHeight 宝箱高
         * @param leftTreasureBoxLeft 左宝箱x
         * @param leftTreasureBoxTop 左宝箱y
         * @param rightTreasureBoxLeft 右宝箱x
         * @param rightTreasureBoxTop 右宝箱y
         */
        void onAnimationEnded(int treasureBoxWidth, int treasureBoxHeight
                , int leftTreasureBoxLeft, int leftTreasureBoxTop, int rightTreasureBoxLeft, int rightTreasureBoxTop);
    }

    /**
     * 设计稿宽
     */
    private final static float DESIGN_WIDTH = 570.0f;
    /**
     * 设计稿高
     */
    private final static float DESIGN_HEIGHT = 330f;
    /**
     * 设计稿基础板宽
     */
    private final static float DESIGN_BASE_PLATE_WIDTH = 240f;
    /**
     * 设计稿基础板高
     */
    private final static float DESIGN_BASE_PLATE_HEIGHT = 75f;
    /**
     * 设计稿爆宽
     */
    private final static float DESIGN_BURST_WIDTH = 254f;
    /**
     * 设计稿爆高
     */
    private final static float DESIGN_BURST_HEIGHT = 195f;
    /**
     * 设计稿宝箱宽
     */
    private final static float DESIGN_TREASURE_BOX_WIDTH = 156f;
    /**
     * 设计稿宝箱高
     */
    private final static float DESIGN_TREASURE_BOX_HEIGHT = 122f;
    /**
     * 设计稿宝箱边距
     */
    private final static float DESIGN_TREASURE_BOX_MARGIN_START_END = 57f;
    /**
     * 设计底边距
     */
    private final static float DESIGN_TREASURE_BOX_MARGIN_BOTTOM = 57f;
    /**
     * 设计稿头像昵称背景宽/昵称外边距
     */
    private final static float DESIGN_AVATAR_NICKNAME_BG_MARGIN_START = 10f, DESIGN_AVATAR_NICKNAME_BG_MARGIN_END = 30f;
    /**
     * 设计稿头像昵称背景高/头像与昵称
     */
    private final static float DESIGN_AVATAR_NICKNAME_BG_HEIGHT = 50f, DESIGN_AVATAR_NICKNAME_MARGIN = 20f;
    /**
     * 设计稿头像宽
     */
    private final static float DESIGN_AVATAR_WH = 60f;
    /**
     * 设计稿头像距离顶部的外边距
     */
    private final static float DESIGN_AVATAR_MARGIN_TOP = 10f;
    /**
     * 设计爆炸包提示高
     */
    private final static float DESIGN_BOMB_BATTER_HINT_HEIGHT = 42f;
    /**
     * 设计爆炸包提示外边距
     */
    private final static float DESIGN_BOMB_BATTER_HINT_MARGIN_BOTTOM = 30f;
    /**
     * 设计爆炸包提示内水平边距
     */
    private final static float DESIGN_BOMB_BATTER_HINT_HORIZONTAL_PADDING = 14f;

    /**
     * 设计稿昵称文字
     */
    private final static float DESIGN_NICKNAME_TEXT_SIZE = 24f;
    /**
     * 设计稿动画时长
     */
    private final static long DESIGN_ANIMATION_DURATION = 750L;
    /**
     * 昵称文本视图
     */
    private final TextView mNicknameView;
    /**
     * 头像视图
     */
    private final ImageView mAvatarView;
    /**
     * 爆炸包提示
     */
    private final TextView mBombBatterHintView;
    /**
     * 爆炸包提示
     */
    private final GradientDrawable mBombBatterHintViewDrawable;
    /**
     * 头像昵称背景视图
     */
    private final View mNicknameAndAvatarBgView;
    /**
     * 头像昵称背景视图
     */
    private final GradientDrawable mNicknameAndAvatarBgViewDrawable;
    /**
     * 左基础板视图
     */
    private final ImageView mLeftBasePlateView;
    /**
     * 右基础板视图
     */
    private final ImageView mRightBasePlateView;
    /**
     * 左爆视图
     */
    private final ImageView mLeftBurstView;
    /**
     * 右爆视图
     */
    private final ImageView mRightBurstView;
    /**
     * 左宝箱视图
     */
    private final ImageView mLeftTreasureBoxView;
    /**
     * 右宝箱视图
     */
    private final ImageView mRightTreasureBoxView;

    /**
     * 动画
     */
    private final ValueAnimator mAnimator;
    /**
     * 动画事件监听
     */
    private BurstBombBatterTreasureBoxViewListener mListener;


    public BurstBombBatterTreasureBoxView( Context context) {
        this(context, null);
    }

    public BurstBombBatterTreasureBoxView( Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds every child in code and gives each one its fixed image, text style or background;
     * sizes and text sizes are set later in onMeasure because they depend on the measured width.
     */
    public BurstBombBatterTreasureBoxView( Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final int color_ffffff = ContextCompat.getColor(context, R.color.white);
        final int color_ff583c_92 = ContextCompat.getColor(context, R.color.color_ff583c_92);
        final int color_ff583c = ContextCompat.getColor(context, R.color.color_ff583c);
        final int color_ffe798 = ContextCompat.getColor(context, R.color.color_ffe798);
        final int color_ffdd6f = ContextCompat.getColor(context, R.color.color_ffdd6f);


        mLeftTreasureBoxView = new ImageView(context);
        mLeftTreasureBoxView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRightTreasureBoxView = new ImageView(context);
        mRightTreasureBoxView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mLeftBasePlateView = new ImageView(context);
        mLeftBasePlateView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLeftBasePlateView.setImageResource(R.drawable.treasure_box_base_plate);

        mRightBasePlateView = new ImageView(context);
        mRightBasePlateView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRightBasePlateView.setImageResource(R.drawable.treasure_box_base_plate);


        mLeftBurstView = new ImageView(context);
        mLeftBurstView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLeftBurstView.setImageResource(R.drawable.treasure_box_burst);

        mRightBurstView = new ImageView(context);
        mRightBurstView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRightBurstView.setImageResource(R.drawable.treasure_box_burst);

        mAvatarView = new CircleImageView(context);

        mNicknameView = new BaseTextView(context);
        mNicknameView.setGravity(Gravity.CENTER);
        mNicknameView.setSingleLine();
        mNicknameView.setEllipsize(TextUtils.TruncateAt.END);
        mNicknameView.setTextColor(color_ffffff);
        mNicknameView.getPaint().setFakeBoldText(true);

        mBombBatterHintView = new BaseTextView(context);
        mBombBatterHintView.setGravity(Gravity.CENTER);
        mBombBatterHintView.setSingleLine();
        mBombBatterHintView.setEllipsize(TextUtils.TruncateAt.END);
        mBombBatterHintView.setTextColor(color_ffdd6f);
        mBombBatterHintView.getPaint().setFakeBoldText(true);
        mBombBatterHintView.setText(R.string.burst_treasure_box);
        mBombBatterHintViewDrawable = new GradientDrawable();
        mBombBatterHintViewDrawable.setColor(color_ff583c);
        mBombBatterHintViewDrawable.setStroke(
                DipPxConversion.dip2px(context, 1), color_ffe798);
        mBombBatterHintView.setBackground(mBombBatterHintViewDrawable);


        mNicknameAndAvatarBgView = new View(context);
        mNicknameAndAvatarBgViewDrawable = new GradientDrawable();
        mNicknameAndAvatarBgViewDrawable.setColor(color_ff583c_92);
        mNicknameAndAvatarBgView.setBackground(mNicknameAndAvatarBgViewDrawable);
        // A pivot at the left edge makes the background's scaleX animation grow rightwards from
        // the avatar side instead of from its centre.
        mNicknameAndAvatarBgView.setPivotX(0);



        // The animated float from 0 to 1 is never read; the update listener works from elapsed
        // play time instead, so the duration is what matters.
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.addUpdateListener(new AnimatorProgressController(this));
        mAnimator.addListener(new AnimatorStatusController(this));
        // A zero duration is the "idle" signal: onLayout starts the animator only when the
        // duration is above zero, and only playAnim raises it.
        mAnimator.setDuration(0L);

        // Add order sets draw order: plates at the bottom, bursts behind the boxes, then the hint,
        // the nickname background, the avatar and finally the nickname on top.
        addView(mLeftBasePlateView);
        addView(mRightBasePlateView);
        addView(mLeftBurstView);
        addView(mRightBurstView);
        addView(mLeftTreasureBoxView);
        addView(mRightTreasureBoxView);
        addView(mBombBatterHintView);
        addView(mNicknameAndAvatarBgView);
        addView(mAvatarView);
        addView(mNicknameView);
    }

    /**
     * Measures and positions in one pass: the width picks a scale ratio against the design width,
     * and every size, margin and text size is that ratio times a design value, rounded with +
     * 0.5f.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int targetWidth;
        // A do/while(false) used so each width case can break out early. EXACTLY takes the given
        // size as is; AT_MOST with a positive size is capped at 570; AT_MOST 0 and UNSPECIFIED
        // fall through to 570.
        do {
            // 明确宽
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            if (widthMode == MeasureSpec.EXACTLY) {
                targetWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            }

            // 最多宽
            if (widthMode == MeasureSpec.AT_MOST) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                if (widthSize > 0) {
                    targetWidth = Math.min(widthSize, (int) DESIGN_WIDTH);
                    break;
                }
            }

            // 未指定宽
            targetWidth = (int) DESIGN_WIDTH;
        } while (false);

        // The height always follows the width's aspect. Example: width 285 gives ratio 0.5 and
        // height (int)(0.5 * 330 + 0.5) = 165; a width of 0 collapses every child to 0.
        float fullRatio = targetWidth / DESIGN_WIDTH;
        int targetHeight = (int) (fullRatio * DESIGN_HEIGHT + 0.5f);

        // Hands exact specs to the default measurement so this view's measured size is exactly
        // targetWidth by targetHeight, whatever the parent asked for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY));

        // An unconstrained spec (unspecified mode), used where a child should take its own content
        // size: the nickname's height and the hint's width.
        int wrapHeightMeasureSpec = getChildMeasureSpec(0, 0, LayoutParams.WRAP_CONTENT);


        // 宝箱测量
        {
            int childWidth = (int) (fullRatio * DESIGN_TREASURE_BOX_WIDTH + 0.5f);
            int childHeight = (int) (fullRatio * DESIGN_TREASURE_BOX_HEIGHT + 0.5f);
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

            mLeftTreasureBoxView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
                    , MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            mRightTreasureBoxView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // 基础板测量
        {
            int childWidth = (int) (fullRatio * DESIGN_BASE_PLATE_WIDTH + 0.5f);
            int childHeight = (int) (fullRatio * DESIGN_BASE_PLATE_HEIGHT + 0.5f);
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

            mLeftBasePlateView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
                    , MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            mRightBasePlateView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // 爆测量
        {
            int childWidth = (int) (fullRatio * DESIGN_BURST_WIDTH + 0.5f);
            int childHeight = (int) (fullRatio * DESIGN_BURST_HEIGHT + 0.5f);
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

            mLeftBurstView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
                    , MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            mRightBurstView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // 头像测量
        {
            int avatarWH = (int) (fullRatio * DESIGN_AVATAR_WH + 0.5f);
            int childSpec = MeasureSpec.makeMeasureSpec(avatarWH, MeasureSpec.EXACTLY);

            mAvatarView.measure(childSpec, childSpec);
        }

        // 昵称视图测量
        {
            int marginTop = (int) (DESIGN_AVATAR_MARGIN_TOP * fullRatio + 0.5f);
            int marginEnd = (int) (DESIGN_AVATAR_NICKNAME_BG_MARGIN_END * fullRatio + 0.5f);
            int nicknameMargin = (int) (DESIGN_AVATAR_NICKNAME_MARGIN * fullRatio + 0.5f);
            float textSize = DESIGN_NICKNAME_TEXT_SIZE * fullRatio;

            // The nickname may use whatever width is left after the avatar, the gap and the end
            // margin. At ratio 1 that is 570 - 60 - 20 - 30 = 460 px, and a longer name is
            // ellipsized at the end.
            int precise = targetWidth - mAvatarView.getMeasuredWidth() - nicknameMargin - marginEnd;
            precise = MeasureSpec.makeMeasureSpec(precise, MeasureSpec.AT_MOST);
            mNicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mNicknameView.measure(precise, wrapHeightMeasureSpec);

            {
                // The background starts marginTop to the right of the avatar's left edge when laid
                // out, so marginTop is taken off the width to keep its right end marginEnd past
                // the nickname. Example at ratio 1 with a 100 px name: 60 + 20 + 100 + 30 - 10 =
                // 200.
                int childWidth = mAvatarView.getMeasuredWidth() + nicknameMargin + mNicknameView.getMeasuredWidth() + marginEnd - marginTop;
                int childHeight = (int) (DESIGN_AVATAR_NICKNAME_BG_HEIGHT * fullRatio + 0.5f);
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
                mNicknameAndAvatarBgView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                // A radius of half the height turns the background into a pill shape; it is reset
                // each measure because the height scales.
                mNicknameAndAvatarBgViewDrawable.setCornerRadius(childHeight / 2.0f);
            }
        }

        // 爆炸包提示视图测量
        {
            float textSize = DESIGN_NICKNAME_TEXT_SIZE * fullRatio;
            mBombBatterHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            int horizontalPadding = (int) (fullRatio * DESIGN_BOMB_BATTER_HINT_HORIZONTAL_PADDING + 0.5f);
            mBombBatterHintView.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            int childHeight = (int) (fullRatio * DESIGN_BOMB_BATTER_HINT_HEIGHT + 0.5f);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            // The width is left unconstrained so the hint's pill grows to fit its text plus the
            // scaled horizontal padding, while its height is fixed.
            mBombBatterHintView.measure(wrapHeightMeasureSpec, childHeightMeasureSpec);

            mBombBatterHintViewDrawable.setCornerRadius(childHeight / 2.0f);
        }

        // Worked at ratio 1: box bottoms sit on baseLineY = 330 - 57 = 273, the left box spans
        // 57..213 with centre 135, and the right box spans 357..513 with centre 435.
        int paddingBottom = (int) (DESIGN_TREASURE_BOX_MARGIN_BOTTOM * fullRatio + 0.5f);
        int paddingStartAndEnd = (int) (DESIGN_TREASURE_BOX_MARGIN_START_END * fullRatio + 0.5f);
        int baseLineY = targetHeight - paddingBottom;
        float treasureBoxWidth = (int) (fullRatio * DESIGN_TREASURE_BOX_WIDTH + 0.5f);
        // 宝箱位置
        float leftTreasureBoxCenterX = treasureBoxWidth / 2.0f + paddingStartAndEnd;
        float rightTreasureBoxCenterX = targetWidth - treasureBoxWidth / 2.0f - paddingStartAndEnd;
        {
            // 左宝箱
            writeLayoutParams(mLeftTreasureBoxView, paddingStartAndEnd, baseLineY - mLeftTreasureBoxView.getMeasuredHeight()
                    , paddingStartAndEnd + mLeftTreasureBoxView.getMeasuredWidth(), baseLineY);

            // The right box is placed from its right edge, mirroring the left box's inset from the
            // left.
            int finalRight = targetWidth - paddingStartAndEnd;
            writeLayoutParams(mRightTreasureBoxView, finalRight - mRightTreasureBoxView.getMeasuredWidth(), baseLineY - mRightTreasureBoxView.getMeasuredHeight()
                    , finalRight, baseLineY);
        }

        // The same scaled 10 px design margin serves as the plates' inset from the bottom, the
        // avatar's top offset and the background's offset from the avatar.
        int paddingBottomTmp = (int) (DESIGN_AVATAR_MARGIN_TOP * fullRatio + 0.5f);
        // 基础板位置
        {
            int basePlateLineY = targetHeight - paddingBottomTmp;
            int left, finalLeft;
            {
                // Centres the plate under the left box. At ratio 1: 135 - 240 / 2 gives 15, so the
                // plate spans 15..255 with its bottom at 330 - 10 = 320.
                left = (int) (leftTreasureBoxCenterX - (int) (fullRatio * DESIGN_BASE_PLATE_WIDTH + 0.5f) / 2.0f + 0.5f);
                writeLayoutParams(mLeftBasePlateView, left, basePlateLineY - mLeftBasePlateView.getMeasuredHeight()
                        , left + mLeftBasePlateView.getMeasuredWidth(), basePlateLineY);
            }

            {
                // finalLeft is really the right plate's right edge: 435 + 120 = 555 at ratio 1, so
                // it spans 315..555, centred under the right box.
                finalLeft = (int) (rightTreasureBoxCenterX + (int) (fullRatio * DESIGN_BASE_PLATE_WIDTH + 0.5f) / 2.0f + 0.5f);
                writeLayoutParams(mRightBasePlateView, finalLeft - mRightBasePlateView.getMeasuredWidth(), basePlateLineY - mRightBasePlateView.getMeasuredHeight()
                        , finalLeft, basePlateLineY);
            }
        }

        // 爆炸效果
        {
            int left, finalLeft;
            {
                // Bursts are centred on each box and share the boxes' bottom line; at ratio 1 the
                // left one spans 8..262 and rises from 273 to 78, so it stands out around and
                // above the box.
                left = (int) (leftTreasureBoxCenterX - (int) (fullRatio * DESIGN_BURST_WIDTH + 0.5f) / 2.0f + 0.5f);
                writeLayoutParams(mLeftBurstView, left, baseLineY - mLeftBurstView.getMeasuredHeight()
                        , left + mLeftBurstView.getMeasuredWidth(), baseLineY);
            }

            {
                // As with the right plate, finalLeft is the right edge: 435 + 127 = 562, giving
                // 308..562 at ratio 1.
                finalLeft = (int) (rightTreasureBoxCenterX + (int) (fullRatio * DESIGN_BURST_WIDTH + 0.5f) / 2.0f + 0.5f);
                writeLayoutParams(mRightBurstView, finalLeft - mRightBurstView.getMeasuredWidth(), baseLineY - mRightBurstView.getMeasuredHeight()
                        , finalLeft, baseLineY);
            }
        }

        // 头像
        {
            // Centres the whole avatar-plus-background strip, which reaches from the avatar's left
            // edge to the background's right end (margin plus background width). Example at ratio
            // 1 with a 200 px background: 570 / 2 - 210 / 2 = 180.
            int left = (int) (targetWidth / 2.0f - (mNicknameAndAvatarBgView.getMeasuredWidth() + paddingBottomTmp) / 2.0f + 0.5f);
            writeLayoutParams(mAvatarView, left, paddingBottomTmp, left + mAvatarView.getMeasuredWidth(), paddingBottomTmp + mAvatarView.getMeasuredHeight());

            // Centres the shorter background vertically on the avatar: 10 + (60 - 50) / 2 = 15 at
            // ratio 1.
            int top = (int) (paddingBottomTmp + (mAvatarView.getMeasuredHeight() - mNicknameAndAvatarBgView.getMeasuredHeight()) / 2.0f + 0.5f);
            writeLayoutParams(mNicknameAndAvatarBgView, left + paddingBottomTmp, top, left + paddingBottomTmp + mNicknameAndAvatarBgView.getMeasuredWidth(), top + mNicknameAndAvatarBgView.getMeasuredHeight());

            // The nickname starts one scaled gap after the avatar's right edge and, two lines
            // down, is centred vertically on the avatar like the background.
            int finalLeft = left + mAvatarView.getMeasuredWidth() + (int) (DESIGN_AVATAR_NICKNAME_MARGIN * fullRatio + 0.5f);

            top = (int) (paddingBottomTmp + (mAvatarView.getMeasuredHeight() - mNicknameView.getMeasuredHeight()) / 2.0f + 0.5f);
            writeLayoutParams(mNicknameView, finalLeft, top, finalLeft + mNicknameView.getMeasuredWidth(), top + mNicknameView.getMeasuredHeight());
        }

        // 爆炸包提示
        {
            // The hint is centred on the right box's centre line, with its bottom 30 scaled px
            // above the view's bottom.
            int left = (int) (rightTreasureBoxCenterX - (mBombBatterHintView.getMeasuredWidth()) / 2.0f + 0.5f);

            int baseLineYTmp = (int) (targetHeight - DESIGN_BOMB_BATTER_HINT_MARGIN_BOTTOM * fullRatio + 0.5f);
            writeLayoutParams(mBombBatterHintView, left, baseLineYTmp - mBombBatterHintView.getMeasuredHeight(), left + mBombBatterHintView.getMeasuredWidth(), baseLineYTmp);
        }
    }

    /**
     * Applies the rectangles computed in onMeasure; l, t, r, b are not needed because the stored
     * coordinates are already relative to this view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            layout(getChildAt(i));
        }

        // Starting here, after children have real bounds, lets the progress controller read their
        // getBottom values; the running check stops repeated layouts from restarting a playing
        // animation.
        if (mAnimator.getDuration() > 0 && !mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    /**
     * Every child is added with addView(View) and no params, so each one receives an
     * InnerLayoutParams from here, which writeLayoutParams and layout rely on.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new InnerLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setListener(BurstBombBatterTreasureBoxViewListener listener) {
        mListener = listener;
    }

    /**
     * Loads the nickname, avatar and box image, then arms the animator through its duration and
     * lets the next layout pass start it.
     */
    public void playAnim( String nickname, String avatarUrl, @DrawableRes int treasureBoxImgRes, long delayed) {
        // Ending must happen before setDuration: ending fires
        // AnimatorStatusController.onAnimationEnd, which hides the view, notifies the listener and
        // sets the duration back to 0.
        if (mAnimator.isRunning()) {
            mAnimator.end();
        }

        mNicknameView.setText(nickname);
        ImageLoader.ins().displayImage(avatarUrl, mAvatarView);
        mLeftTreasureBoxView.setImageResource(treasureBoxImgRes);
        mRightTreasureBoxView.setImageResource(treasureBoxImgRes);
        // The phase timings in AnimatorProgressController are fixed within the first 750 ms, so
        // `delayed` only lengthens how long the finished frame stays visible. Example: delayed
        // 2000 gives 2750 ms, settled at 750 and hidden at 2750.
        mAnimator.setDuration(delayed + DESIGN_ANIMATION_DURATION);
        // The animator itself is started from onLayout once this layout request runs.
        requestLayout();
    }

    /**
     * Ending a running animation goes through onAnimationEnd, so the view is hidden, the listener
     * is still called and the duration drops to 0; when nothing is running this does nothing.
     */
    public void reset() {
        if (mAnimator.isRunning()) {
            mAnimator.end();
        }
    }

    /**
     * Stores a rectangle in the child's params during measure without moving the child; children
     * whose params are not InnerLayoutParams are skipped.
     */
    private void writeLayoutParams(View child, int left, int top, int right, int bottom) {
        if (null == child) {
            return;
        }

        LayoutParams childLayoutParams = child.getLayoutParams();
        if (!(childLayoutParams instanceof InnerLayoutParams)) {
            return;
        }
        InnerLayoutParams innerLayoutParams = (InnerLayoutParams) childLayoutParams;
        innerLayoutParams.left = left;
        innerLayoutParams.top = top;
        innerLayoutParams.right = right;
        innerLayoutParams.bottom = bottom;
    }

    /**
     * Places one child from its stored rectangle.
     */
    private void layout(View child) {
        if (null == child) {
            return;
        }

        LayoutParams childLayoutParams = child.getLayoutParams();
        if (!(childLayoutParams instanceof InnerLayoutParams)) {
            // A child without InnerLayoutParams has no stored rectangle, so it is given an empty
            // rectangle at the origin.
            child.layout(0, 0, 0, 0);
            return;
        }
        InnerLayoutParams innerLayoutParams = (InnerLayoutParams) childLayoutParams;
        child.layout(innerLayoutParams.left, innerLayoutParams.top, innerLayoutParams.right, innerLayoutParams.bottom);
    }

    /**
     * Carries the rectangle that onMeasure computes and onLayout applies, in this view's
     * coordinates.
     */
    private final static class InnerLayoutParams extends LayoutParams {
        private int left, top, right, bottom;

        private InnerLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * 动画进度控制
     */
    private final static class AnimatorProgressController implements ValueAnimator.AnimatorUpdateListener {
        /**
         * The view is held weakly, so this listener does not keep it reachable; once the view is
         * gone, updates return without doing anything.
         */
        private final WeakReference<BurstBombBatterTreasureBoxView> mViewReference;

        /**
         * 减速插值
         */
        private final DecelerateInterpolator mDecelerateInterpolator;
        /**
         * 超越插值
         */
        private final OvershootInterpolator mOvershootInterpolator;

        private AnimatorProgressController( BurstBombBatterTreasureBoxView view) {
            mViewReference = new WeakReference<>(view);
            mDecelerateInterpolator = new DecelerateInterpolator(1.5f);
            mOvershootInterpolator = new OvershootInterpolator(1.5f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            BurstBombBatterTreasureBoxView view = mViewReference.get();
            if (null == view) {
                return;
            }

            // Every value below comes from elapsed milliseconds rather than the animated fraction,
            // so the phases keep the same timing however long `delayed` makes the total duration.
            final long  playTime = animation.getCurrentPlayTime();

            float translationY;
            float translationBasePlateY;
            float alpha, scaleXY;
            float nicknameAlpha, bgScaleX, hintAlpha;

            // From 750 ms on, every child holds its resting state, which covers the whole extra
            // `delayed` span.
            if (playTime >= DESIGN_ANIMATION_DURATION) {
                translationY = 0.0f;
                translationBasePlateY = 0.0f;
                alpha = 1.0f;
                scaleXY = 1.0f;
                nicknameAlpha = 1.0f;
                bgScaleX = 1.0f;
                hintAlpha = 1.0f;
            } else if (playTime < 500) {
                translationBasePlateY = 0.0f;
                if (playTime < 300) {
                    float rate = playTime / 300.0f;
                    // Translating by minus getBottom puts the plate just above the top edge, and
                    // DecelerateInterpolator(1.5) eases it down as 1 - (1 - rate)^3. Example at
                    // 150 ms: rate 0.5, so at ratio 1 the offset is -320 * 0.125 = -40.
                    translationBasePlateY = -view.mLeftBasePlateView.getBottom() * (1 - mDecelerateInterpolator.getInterpolation(rate));
                }


                if (playTime < 150) {
                    // The boxes wait above the top edge for the first 150 ms, then fall over the
                    // next 350 ms with the same easing as the plates.
                    translationY = -view.mLeftTreasureBoxView.getBottom();
                } else {
                    float rate = (playTime - 150) / 350.0f;
                    translationY = -view.mLeftTreasureBoxView.getBottom() * (1 - mDecelerateInterpolator.getInterpolation(rate));
                }
                alpha = 0.0f;
                scaleXY = 0.0f;
                nicknameAlpha = 0.0f;
                bgScaleX = 0.0f;
                hintAlpha = 0.0f;
            } else {
                translationY = 0.0f;
                translationBasePlateY = 0.0f;
                // Maps 500..750 ms onto rate 0..1; at 625 ms the rate is 0.5, which gives burst
                // scale 0.875 and background scaleX 1.0625.
                float rate = 1.0f - (DESIGN_ANIMATION_DURATION - playTime) / 250.0f;
                alpha = 1.0f;
                nicknameAlpha = rate;
                // Bursts grow from zero with decelerating easing, about their default centre
                // pivot.
                scaleXY = mDecelerateInterpolator.getInterpolation(rate);
                // OvershootInterpolator(1.5) briefly goes past 1, so the background stretches
                // beyond its width from the left pivot before settling back to 1 at 750 ms.
                bgScaleX = mOvershootInterpolator.getInterpolation(rate);
                hintAlpha = 1.0f;
            }

            // 相对移动
            view.mLeftTreasureBoxView.setTranslationY(translationY);
            view.mRightTreasureBoxView.setTranslationY(translationY);
            view.mLeftBasePlateView.setTranslationY(translationBasePlateY);
            view.mRightBasePlateView.setTranslationY(translationBasePlateY);


            view.mAvatarView.setAlpha(alpha);

            // 爆炸
            view.mLeftBurstView.setScaleX(scaleXY);
            view.mLeftBurstView.setScaleY(scaleXY);
            view.mRightBurstView.setScaleX(scaleXY);
            view.mRightBurstView.setScaleY(scaleXY);


            // 昵称背景
            view.mNicknameAndAvatarBgView.setScaleX(bgScaleX);
            view.mNicknameView.setAlpha(nicknameAlpha);

            view.mBombBatterHintView.setAlpha(hintAlpha);
        }
    }


    /**
     * 动画状态控制
     */
    private final static class AnimatorStatusController extends AnimatorListenerAdapter {
        private final WeakReference<BurstBombBatterTreasureBoxView> mViewReference;

        private AnimatorStatusController( BurstBombBatterTreasureBoxView view) {
            mViewReference = new WeakReference<>(view);
        }

        /**
         * Makes the whole view visible as playback begins, undoing the transparency left by the
         * previous end.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            BurstBombBatterTreasureBoxView view = mViewReference.get();
            if (null == view) {
                return;
            }
            view.setAlpha(1.0f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            BurstBombBatterTreasureBoxView view = mViewReference.get();
            if (null != view) {
                // The view hides itself when done; the listener gets the boxes' layout bounds,
                // which match their final places because their translation ends at 0.
                view.setAlpha(0.0f);
                BurstBombBatterTreasureBoxViewListener listener = view.mListener;
                if (null != listener) {
                    listener.onAnimationEnded(view.mLeftTreasureBoxView.getWidth()
                            , view.mLeftTreasureBoxView.getHeight()
                            , view.mLeftTreasureBoxView.getLeft(), view.mLeftTreasureBoxView.getTop()
                            , view.mRightTreasureBoxView.getLeft(), view.mRightTreasureBoxView.getTop());
                }
            }
            // Runs whether or not the view still exists, returning the animator to the idle zero
            // duration so later layouts do not start it again.
            animation.setDuration(0L);
        }
    }
}
