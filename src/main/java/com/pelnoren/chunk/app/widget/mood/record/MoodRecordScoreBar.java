/*
 * Draws a horizontal score track with a round avatar at its left end: a background track, a
 * gradient progress part whose length is score over max score, a gradient ring round the avatar,
 * and level labels above. init sets the max, resets the score, stores levels and starts the avatar
 * load; appendScore and refreshScore move the score and recompute the progress end. onSizeChanged
 * caches all geometry that onDraw reads.
 */
package com.pelnoren.chunk.app.widget.mood.record;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.party.R;

/**
 * desc: 演唱页面的评分条
 */

public class MoodRecordScoreBar extends View {
    /** 进度条厚度 */
    private int mThickness;
    /** 进度条已占用部分颜色 */
    private int mColor;
    /** 进度条背景颜色 */
    private int mBackgroundColor;
    /** 下一等级锚点颜色 */
    private int mNextLevelAnchorColor;
    /** 等级文字的大小 */
    private int mNextLevelTextSize;
    /**
     * Text size for plain-style labels: earlier reached levels and the first unreached one.
     */
    private int mPreLevelTextSize;
    /** 等级文字的颜色 */
    private int mPreLevelTextColor;
    private int mNextLevelTextColor;
    /** 等级的锚点宽度 */
    private int mNextLevelAnchorWidth;

    private int mTextMargin;

    /**
     * Side of the square holding the avatar and its ring, anchored bottom-left inside the padding.
     */
    private int mAvatarSize;
    /**
     * Inset of the avatar image on every side, which sets the visible ring width.
     */
    private int mAvatarStrokeWidth;

    /** 最大分数 */
    private int mMaxScore;
    /** 当前分数 */
    private int mScore;
    /** 已占用进度百分比 */
    private float mCurrentScorePercent;
    /** 头像地址 */
    private String mSingerAvatarUri;
    /** 头像Drawable对象 */
    private Drawable mSingerAvatarDrawable;
    /** 头像位置大小 */
    private final Rect mAvatarRect = new Rect();
    /** 头像背景圆环区域 */
    private final RectF mAvatarBgRectF = new RectF();
    /** 默认头像 */
    private Drawable mDefaultAvatar;
    /** 评级等级 */
    private Level[] mLevels;

    /** 可绘制区域 */
    private float mDrawRange;
    /** 进度条背景绘制区域 */
    private final RectF mRectF = new RectF();
    /**
     * Shared by track background, anchor and labels, so its settings are reset before each use.
     */
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Carries the gradient shader set in onSizeChanged and paints both the progress part and the
     * avatar ring.
     */
    private final Paint mScorePaint;
    /**
     * X where progress ends: mStartDrawX plus the score fraction times mDrawRange.
     */
    private float mEndDrawX;
    private float mStartDrawX;

    private float mStartDrawY;
    private float mEndDrawY;
    /**
     * Corner radius of the track: the smaller of half its length and half its thickness, so
     * rounded ends never overlap.
     */
    private float mProgressRadius;
    private float mTextDrawY;

    /**
     * Seven gradient colours; each pairs with the stop at the same index in mCoodinates.
     */
    private static final int[] mColors = new int[]{
            -9970996, -5623337, -2423593, -55465, -61900, -304881, -19960
    };

    /**
     * Stops from 0 to 1 in steps of about one sixth; LinearGradient needs this array to match
     * mColors in length.
     */
    private static final float[] mCoodinates = new float[]{
            0.0F, 0.166F, 0.332F, 0.498F, 0.664F, 0.83F, 1.0F
    };

    public MoodRecordScoreBar(Context context) {
        this(context, null);
    }

    public MoodRecordScoreBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MoodRecordScoreBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        readAttrs(context, attrs, defStyleAttr);
    }

    /**
     * 增加分数
     *
     * @param score 待增加的分数
     */
    public void appendScore(int score) {
        // Negative or zero amounts change nothing; the sum is capped, so with max 100, 90 plus 30
        // gives 100.
        if (score < 0) {
            score = 0;
        }
        if (score == 0) {
            return;
        }
        mScore += score;
        if (mScore > mMaxScore) {
            mScore = mMaxScore;
        }
        calculateDrawProgress();
    }

    /**
     * 当前分数
     *
     * @param score
     */
    public void refreshScore(int score) {
        if (score < 0) {
            score = 0;
        }
        // Negatives become zero, an unchanged score returns early, and refreshScore(150) with max
        // 100 shows a full bar.
        if (mScore == score) {
            return;
        }
        mScore = score;

        if (mScore > mMaxScore) {
            mScore = mMaxScore;
        }
        calculateDrawProgress();
    }

    public void init(int maxScore,
                     final String avatarUri, Level[] levels) {
        // A negative max becomes zero, which makes onDraw skip drawing altogether.
        if (maxScore < 0) {
            maxScore = 0;
        }
        if (mMaxScore != maxScore) {
            mMaxScore = maxScore;
        }

        // Each init starts a new round with the score at zero.
        if (mScore != 0) {
            mScore = 0;
        }
        calculateDrawLevels(levels);
        calculateDrawProgress();
        mSingerAvatarUri = avatarUri;
        // Dropping the previous image makes onDraw show mDefaultAvatar until the new one arrives.
        mSingerAvatarDrawable = null;
        ImageLoader.ins().loadImage(avatarUri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A result whose URI differs from the latest one given to init belongs to an
                // earlier call and is ignored, as are null or recycled bitmaps.
                if (!TextUtils.equals(mSingerAvatarUri, imageUri)
                        || loadedImage == null || loadedImage.isRecycled())
                    return;
                // A redraw is requested here, so the avatar appears at once.
                mSingerAvatarDrawable = new RoundedAvatarDrawable(loadedImage);
                postInvalidate();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode((heightMeasureSpec));
        final int specHeightSize = MeasureSpec.getSize((heightMeasureSpec));
        final int maxSize = getPaddingStart() + getPaddingEnd();

        // Height used when the height spec is not exact: track thickness plus vertical padding,
        // capped by an AT_MOST limit.
        final int thickness = (int) (mThickness + getPaddingTop() + getPaddingBottom() + 0.5F);
        int width,height;
        if(specWidthMode == MeasureSpec.EXACTLY && specWidthSize > 0
                && specHeightMode == MeasureSpec.EXACTLY && specHeightSize > 0) {
            width = specWidthSize;
            height = specHeightSize;
        }else {
            if(specWidthMode == MeasureSpec.EXACTLY && specWidthSize > 0) {
                width = specWidthSize;
            }else if(specWidthMode == MeasureSpec.AT_MOST && specWidthSize > 0) {
                width = Math.min(specWidthSize, maxSize);
            }else {
                width = maxSize;
            }
            if(specHeightMode == MeasureSpec.EXACTLY && specHeightSize > 0) {
                height = specHeightSize;
            }else if(specHeightMode == MeasureSpec.AT_MOST && specHeightSize > 0) {
                height = Math.min(specHeightSize, thickness);
            }else {
                height = thickness;
            }
        }
        // Passing the chosen sizes as EXACTLY specs makes the default measurement record exactly
        // these values.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            mAvatarBgRectF.left = getPaddingLeft();
            mAvatarBgRectF.bottom = h - getPaddingBottom();
            // Avatar square sits on the bottom padding: with h 60, no padding and mAvatarSize 40,
            // it spans Y 20 to 60.
            mAvatarBgRectF.top = mAvatarBgRectF.bottom - mAvatarSize;
            mAvatarBgRectF.right = mAvatarBgRectF.left + mAvatarSize;
            mAvatarRect.set((int) (mAvatarBgRectF.left + mAvatarStrokeWidth),
                    (int) (mAvatarBgRectF.top + mAvatarStrokeWidth),
                    (int) (mAvatarBgRectF.right - mAvatarStrokeWidth),
                    (int) (mAvatarBgRectF.bottom - mAvatarStrokeWidth));
            // Track length runs from the avatar's right edge to the end padding: a 300 px view
            // with no padding and a 40 px avatar gives 260.
            mDrawRange = w - getPaddingEnd() - mAvatarBgRectF.right;
            mStartDrawX = mAvatarBgRectF.right;
            // The track is centred on the avatar's middle: with centre Y 40 and thickness 8 it
            // spans Y 36 to 44.
            mEndDrawY = mAvatarBgRectF.centerY() + mThickness / 2f;
            mStartDrawY = mEndDrawY - mThickness;

            mProgressRadius = Math.min(mDrawRange / 2.0f, (mEndDrawY - mStartDrawY) / 2.0f);
            mTextDrawY = mStartDrawY - mTextMargin;

            // Gradient runs from the avatar's right edge to the track end and is rebuilt on each
            // resize because it depends on these positions.
            mScorePaint.setShader(new LinearGradient(mAvatarBgRectF.right, 0, mStartDrawX + mDrawRange, h, mColors,
                                                     mCoodinates, Shader.TileMode.CLAMP));
            // Level and progress X positions depend on mStartDrawX and mDrawRange, so they are
            // recomputed after any resize.
            calculateDrawLevels(mLevels);
            calculateDrawProgress();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both a positive thickness and a positive max score are set.
        if (mThickness <= 0 || mMaxScore <= 0) {
            return;
        }
        // The background starts at the avatar's centre X so its left end is hidden under the
        // avatar circle drawn later.
        mRectF.set(mAvatarBgRectF.centerX(), mStartDrawY, mStartDrawX + mDrawRange, mEndDrawY);
        mPaint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRectF, mProgressRadius, mProgressRadius, mPaint);
        if (mEndDrawX > mStartDrawX) {
            float leftRect = mAvatarBgRectF.centerX();
            mRectF.set(leftRect, mStartDrawY, mEndDrawX, mEndDrawY);
            // 进度接近末端时逐渐加大右侧圆角
            if (mEndDrawX > mStartDrawX + mDrawRange - mProgressRadius) {
                // Right corner radius grows near the track end: with radius 6 and the end 2 px
                // short, delta is 6 minus 2, so 4.
                float delta = Math.max(
                        (mProgressRadius - (mStartDrawX + mDrawRange - mEndDrawX)), 0.0F);
                canvas.drawRoundRect(mRectF, delta, delta, mScorePaint);
            } else {
                canvas.drawRect(mRectF, mScorePaint);
            }
        }
        // Filled gradient circle forms the ring; the avatar drawn next covers all but its inset
        // border.
        canvas.drawCircle(mAvatarBgRectF.centerX(), mAvatarBgRectF.centerY(), mAvatarBgRectF.width() / 2,
                          mScorePaint);
        // A loaded avatar wins over the default one; with neither, only the gradient disc shows.
        if (mSingerAvatarDrawable != null) {
            mSingerAvatarDrawable.setBounds(mAvatarRect);
            mSingerAvatarDrawable.draw(canvas);
        } else if (mDefaultAvatar != null) {
            mDefaultAvatar.setBounds(mAvatarRect);
            mDefaultAvatar.draw(canvas);
        }
        if (mLevels == null || mLevels.length <= 0) {
            return;
        }
        for (int i = 0; i < mLevels.length; i++) {
            // The first level above the current fraction gets an anchor bar and a plain label,
            // then the loop stops, so later levels stay hidden; a level equal to the fraction
            // counts as reached.
            if (mLevels[i].percent > mCurrentScorePercent) {
                float radius = mNextLevelAnchorWidth / 2f;
                mRectF.set(mLevels[i].drawX - radius, mStartDrawY, mLevels[i].drawX + radius, mEndDrawY);
                mPaint.setColor(mNextLevelAnchorColor);
                canvas.drawRect(mRectF, mPaint);

                mPaint.setTextSize(mPreLevelTextSize);
                mPaint.setColor(mPreLevelTextColor);
                mPaint.setFakeBoldText(false);
                canvas.drawText(mLevels[i].text, mLevels[i].drawX, mTextDrawY, mPaint);
                break;
            } else {
                // Only the last reached level is large and bold: with levels 0.1, 0.2, 0.4 and
                // fraction 0.3, the first is plain, the second bold, the third gets the anchor.
                if (i != mLevels.length - 1 && !(mLevels[i + 1].percent > mCurrentScorePercent)) {
                    mPaint.setTextSize(mPreLevelTextSize);
                    mPaint.setColor(mPreLevelTextColor);
                    mPaint.setFakeBoldText(false);
                } else {
                    mPaint.setTextSize(mNextLevelTextSize);
                    mPaint.setColor(mNextLevelTextColor);
                    mPaint.setFakeBoldText(true);
                }
                canvas.drawText(mLevels[i].text, mLevels[i].drawX, mTextDrawY, mPaint);
            }
        }
    }

    private void readAttrs(Context context, AttributeSet attrs, @AttrRes int defStyle) {
        // Defaults used when attributes are absent; text sizes and anchor width here are raw
        // pixels.
        mThickness = 0;
        mColor = Color.TRANSPARENT;
        mBackgroundColor = Color.TRANSPARENT;
        mNextLevelAnchorColor = Color.TRANSPARENT;
        mNextLevelTextSize = 10;
        mPreLevelTextSize = 10;
        mNextLevelAnchorWidth = 2;
        mMaxScore = 0;
        mScore = 0;
        mTextMargin = 0;
        mAvatarSize = 0;
        mAvatarStrokeWidth = 0;

        // Load attributes
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.
                    MoodRecordScoreBar);

            if (a != null) {
                try {
                    mThickness = a.getDimensionPixelSize(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_thickness,
                            mThickness);

                    mColor = a.getColor(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_color,
                            mColor);

                    mMaxScore = a.getInt(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_maxScore, 0);

                    mScore = a.getInt(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_score, 0);

                    mBackgroundColor = a.getColor(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_backgroundColor,
                            mBackgroundColor);

                    mNextLevelAnchorColor = a.getColor(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_nextLevelAnchorColor,
                            mNextLevelAnchorColor);

                    mPreLevelTextColor = a.getColor(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_preLevelTextColor,
                            mPreLevelTextColor);

                    mNextLevelTextColor = a.getColor(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_nextLevelTextColor,
                            mNextLevelTextColor);

                    mPreLevelTextSize = a.getDimensionPixelSize(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_preLevelTextSize,
                            mPreLevelTextSize);

                    mNextLevelTextSize = a.getDimensionPixelSize(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_nextLevelTextSize,
                            mNextLevelTextSize);

                    mNextLevelAnchorWidth = a.getDimensionPixelSize(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_nextLevelAnchorWidth,
                            mNextLevelAnchorWidth);

                    mTextMargin = a.getDimensionPixelSize(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_textMargin, mTextMargin);

                    mAvatarSize = a.getDimensionPixelSize(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_avatarSize, mAvatarSize);

                    mAvatarStrokeWidth = a.getDimensionPixelSize(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_avatarStrokeWidth, mAvatarStrokeWidth);

                    mDefaultAvatar = a.getDrawable(R.styleable.MoodRecordScoreBar_moodRecordScoreBar_defaultAvatar);

                } finally {
                    a.recycle();
                }
            }
        }

        // Sample levels only for the layout editor preview; at run time mLevels stays null until
        // init.
        if (isInEditMode()) {
            mLevels = new Level[7];
            mLevels[0] = new Level(0.1f, "D");
            mLevels[1] = new Level(0.2f, "C");
            mLevels[2] = new Level(0.4f, "B");
            mLevels[3] = new Level(0.6f, "A");
            mLevels[4] = new Level(0.7f, "S");
            mLevels[5] = new Level(0.8f, "SS");
            mLevels[6] = new Level(0.9f, "SSS");
        }
    }

    /**
     * Writes drawX into the caller's Level objects and keeps that same array; with start 40 and
     * range 260, percent 0.4 lands at X 144.
     */
    private void calculateDrawLevels(Level[] levels) {
        if (levels != null && levels.length > 0) {
            for (Level level :
                    levels) {
                level.drawX = mStartDrawX + level.percent * mDrawRange;
            }
        }
        mLevels = levels;
    }

    private void calculateDrawProgress() {
        float percent = 0.0f;
        if (mMaxScore > 0) {
            // Float division gives the fraction: score 50 of 100 is 0.5, so with start 40 and
            // range 260 the end is X 170.
            percent = mScore * 1.0f / mMaxScore;
        }

        mCurrentScorePercent = percent;
        mEndDrawX = mStartDrawX + mCurrentScorePercent * mDrawRange;
        postInvalidate();
    }

    /**
     * One level mark: percent is its place as a fraction of max score, text its label, drawX its
     * cached X.
     */
    public static class Level {
        private final float percent;

        private final String text;

        private float drawX;

        public Level(float percent,
                     String text) {
            this.percent = percent;
            this.text = text;
        }
    }

    /**
     * Draws a bitmap stretched to its bounds and clipped to the oval inscribed in them.
     */
    public static class RoundedAvatarDrawable extends Drawable {
        private final Bitmap mBitmap;
        private final RectF mRectF;
        private final Paint mPaint;
        private final int mBitmapWidth, mBitmapHeight, mBitmapMinWH;

        public RoundedAvatarDrawable(Bitmap bitmap) {
            mBitmap = bitmap;
            mRectF = new RectF();
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            mBitmapWidth = bitmap.getWidth();
            mBitmapHeight = bitmap.getHeight();
            mBitmapMinWH = Math.min(mBitmapWidth, mBitmapHeight);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.save();
            canvas.translate(mRectF.left, mRectF.top);
            // Scaling maps the whole bitmap onto the bounds: a 200 by 100 bitmap in 40 by 40
            // bounds scales by 0.2 and 0.4.
            canvas.scale(mRectF.width() / mBitmapWidth, mRectF.height() / mBitmapHeight);
            canvas.drawOval(0, 0, mBitmapWidth, mBitmapHeight, mPaint);
            canvas.restore();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            mRectF.set(bounds);
        }

        @Override
        public void setAlpha(int alpha) {
            if (mPaint.getAlpha() != alpha) {
                mPaint.setAlpha(alpha);
                invalidateSelf();
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            return mBitmapMinWH;
        }

        @Override
        public int getIntrinsicHeight() {
            return mBitmapMinWH;
        }

        @Override
        public void setFilterBitmap(boolean filter) {
            mPaint.setFilterBitmap(filter);
            invalidateSelf();
        }

        @Override
        public void setDither(boolean dither) {
            mPaint.setDither(dither);
            invalidateSelf();
        }
    }//end (class)RoundedAvatarDrawable
}
