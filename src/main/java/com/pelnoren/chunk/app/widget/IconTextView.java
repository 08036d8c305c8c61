/*
 * Lays out a text child (StrokeTextView) and an icon child (ImageView) in one row, text first and
 * icon after it, with an optional extra drawable painted to the right of the icon. initAttributes
 * creates both children and copies XML attributes into fields; the setters change those fields and
 * request a new layout. onMeasure sizes the icon from the text's font height and grows the view to
 * fit its content, then shortens single-line text with an ellipsis. onLayout places both children
 * by the gravity bits, and dispatchDraw paints the right drawable. Each measure pass resets the
 * text from mText, so the ellipsis never builds up across passes.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewParent;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter;
import com.pelnoren.party.R;

/**
 * 带有小图标的文字View
 */
public class IconTextView extends AbsViewGroup {

    // 内部只能关注横向或纵向的格式
    public static final int AXIS_SPECIFIED = 0x01;
    /**
     * Each axis has three bits: SPECIFIED (1) marks the axis as set, PULL_BEFORE (2) pulls toward
     * left or top, and PULL_AFTER (4) pulls toward right or bottom; the vertical axis uses the
     * same bits shifted left by 4.
     */
    public static final int AXIS_PULL_BEFORE = 0x02;
    public static final int AXIS_PULL_AFTER = 0x04;
    public static final int AXIS_X_SHIFT = 0;
    public static final int AXIS_Y_SHIFT = 4;

    /**
     * These work out to 0x07 for the horizontal axis and 0x70 for the vertical axis.
     */
    public static final int HORIZONTAL_GRAVITY_MASK = (AXIS_SPECIFIED | AXIS_PULL_BEFORE | AXIS_PULL_AFTER) << AXIS_X_SHIFT;
    public static final int VERTICAL_GRAVITY_MASK = (AXIS_SPECIFIED | AXIS_PULL_BEFORE | AXIS_PULL_AFTER) << AXIS_Y_SHIFT;

    /**
     * LEFT=0x03, RIGHT=0x05, CENTER_HORIZONTAL=0x01, TOP=0x30, BOTTOM=0x50, CENTER_VERTICAL=0x10.
     * They equal the android.view.Gravity constants of the same names, so initAttributes can pass
     * a combined value straight to setGravity.
     */
    public static final int LEFT = (AXIS_PULL_BEFORE | AXIS_SPECIFIED) << AXIS_X_SHIFT;     // 左
    public static final int RIGHT = (AXIS_PULL_AFTER | AXIS_SPECIFIED) << AXIS_X_SHIFT;     // 右
    public static final int CENTER_HORIZONTAL = (AXIS_SPECIFIED) << AXIS_X_SHIFT;           // 水平居中

    public static final int TOP = (AXIS_PULL_BEFORE | AXIS_SPECIFIED) << AXIS_Y_SHIFT;      // 上
    public static final int BOTTOM = (AXIS_PULL_AFTER | AXIS_SPECIFIED) << AXIS_Y_SHIFT;    // 下
    public static final int CENTER_VERTICAL = (AXIS_SPECIFIED) << AXIS_Y_SHIFT;            // 垂直居中

    /**
     * Works out to 0x11; this is the default gravity.
     */
    public static final int CENTER = CENTER_HORIZONTAL | CENTER_VERTICAL;

    /**
     * 单行省略号拼接
     */
    private final StringBuilder mTruncateAtBuilder = new StringBuilder();
    /**
     * Used only in single-line truncation, to avoid cutting text just before a low surrogate or a
     * linefeed.
     */
    private final CharactersFilter mFilter = new CharactersFilter();

    /**
     * 文字
     */
    private StrokeTextView mTextView;
    /**
     * 图片icon
     */
    private ImageView mIconView;
    /**
     * Gap between the icon and mDrawableRight. It is added to that drawable's width in measure and
     * layout, and to its x offset in dispatchDraw.
     */
    private int mDrawablePadding;
    /**
     * Not a child view. Only its getBounds() size is used, so the caller must set its bounds
     * first; empty bounds give it zero size.
     */
    private Drawable mDrawableRight;
    /**
     * 可用状态icon 图片
     */
    private Drawable mEnableDrawable;
    /**
     * Template drawable from XML. The boolean setText overloads build a new instance from it,
     * which restores the XML icon after a drawable overload replaced it.
     */
    private Drawable mXmlEnableDrawable;
    /**
     * 不可用状态icon 图片
     */
    private Drawable mDisableDrawable;

    /**
     * icon 与 text 之间的间隙
     */
    private int mPadding;
    /**
     * icon 图片缩放比例
     */
    private float mIconScale;
    /**
     * XML icon scale (default 0.8). The boolean setText overloads restore mIconScale from it; the
     * drawable overloads set 1 or the scale they are given.
     */
    private float mXmlIconScale;
    /**
     * 文字颜色
     */
    private int mTextColor;

    /**
     * 文字阴影颜色
     */
    private int mShadowColor;
    /**
     * 阴影半径
     */
    private float mShadowRadius;
    /**
     * Shadow offsets. They only take effect when the shadow color has non-zero alpha and the
     * radius is positive.
     */
    private float mShadowDx;
    private float mShadowDy;
    /**
     * 文字描边颜色
     */
    private int mTextStrokeColor;
    /**
     * 文字描边大小
     */
    private int mTextStrokeWidth;
    /**
     * 文字大小
     */
    private int mTextSize;
    /**
     * 是否加粗
     */
    private boolean isTextBold;
    /**
     * 设置内部将图或文按某种格式位置摆放
     */
    private int mGravity;
    /**
     * 文字内容
     */
    private CharSequence mText;
    /**
     * 是否可用
     */
    private boolean isEnable;
    /**
     * 是否需要显示不可用状态
     */
    private boolean showDisable;
    /**
     * 文字最大行数
     */
    private int mTextMaxLines;
    /**
     * 最大宽度
     */
    private int mMaxWidth;
    /**
     * 最大高度
     */
    private int mMaxHeight;

    /**
     * Chains to the two-argument constructor with null attrs, which passes defStyleAttr 0 on to
     * the base class.
     */
    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unlike the drawable overloads, this always requests layout with no change check. It restores
     * the XML icon and scale, then shows the enabled or the disabled drawable; a null disabled
     * drawable clears the icon.
     */
    public void setText(CharSequence text, boolean enable) {
        mText = text;
        isEnable = enable;
        mIconScale = mXmlIconScale;
        if (mXmlEnableDrawable != null) {
            mEnableDrawable = mXmlEnableDrawable.getConstantState().newDrawable();
        }
        mTextView.setText(text);
        mIconView.setImageDrawable(isEnable ? mEnableDrawable : mDisableDrawable);
        requestLayout();
    }

    /**
     * Changes are checked by reference: a new String with the same content still counts as
     * changed. A null drawable leaves both mEnableDrawable and the icon view's image as they were,
     * and the icon scale is forced to 1.
     */
    public void setText(CharSequence text, Drawable enableDrawable) {
        if (text != mText || enableDrawable != mEnableDrawable) {
            mText = text;
            isEnable = true;
            mIconScale = 1F;
            mTextView.setText(text);
            if (enableDrawable != null) {
                mEnableDrawable = enableDrawable;
                mIconView.setImageDrawable(enableDrawable);
            }
            requestLayout();
        }
    }

    /**
     * Same as the two-argument drawable overload, but the given scale is kept and a different
     * scale alone also triggers an update; the float comparison is exact.
     */
    public void setText(CharSequence text, Drawable enableDrawable, float iconScale) {
        if (text != mText || enableDrawable != mEnableDrawable || mIconScale != iconScale) {
            mText = text;
            isEnable = true;
            mIconScale = iconScale;
            mTextView.setText(text);
            if (enableDrawable != null) {
                mEnableDrawable = enableDrawable;
                mIconView.setImageDrawable(enableDrawable);
            }
            requestLayout();
        }
    }

    /**
     * Reads mText back from the text view, so mText holds the resolved resource string that later
     * measure passes re-apply.
     */
    public void setText(int resId, boolean enable) {
        mTextView.setText(resId);
        mText = mTextView.getText();
        mIconScale = mXmlIconScale;
        if (mXmlEnableDrawable != null) {
            mEnableDrawable = mXmlEnableDrawable.getConstantState().newDrawable();
        }
        isEnable = enable;
        mIconView.setImageDrawable(isEnable ? mEnableDrawable : mDisableDrawable);
        requestLayout();
    }

    /**
     * Compared by reference. Set the drawable's bounds before calling this, because measure and
     * layout read their size only at that point.
     */
    public void setDrawableRight(Drawable rightDrawable) {
        if (rightDrawable != mDrawableRight) {
            mDrawableRight = rightDrawable;
            requestLayout();
        }
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Color does not change size, so this only redraws and does not request layout.
     */
    public void setTextColor(int color) {
        if (mTextColor != color) {
            mTextColor = color;
            mTextView.setTextColor(mTextColor);
            postInvalidate();
        }
    }

    /**
     * Note the argument order: min, max, then the value.
     */
    private float clamp(float min, float max, float value) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    // 动画中图标的额外缩放比例
    private float mAnimationIconScale = 1F;

    /**
     * Clamped to [0,1] (for example 1.5 becomes 1), so an animation can only shrink the icon.
     * onMeasure multiplies this by mIconScale.
     */
    public void setAnimationIconScale(float animationIconScale) {
        animationIconScale = clamp(0F, 1F, animationIconScale);
        if (mAnimationIconScale != animationIconScale) {
            mAnimationIconScale = animationIconScale;
            requestLayout();
        }
    }

    /**
     * A bare float is taken as pixels.
     */
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * The size is read back from the paint in pixels and cut to an int (36.75 becomes 36), so a
     * sub-pixel change does not trigger layout. A real change clears the cached font height so the
     * next measure with an icon recomputes it.
     */
    public void setTextSize(int unit, float size) {
        mTextView.setTextSize(unit, size);
        int textSize = (int) mTextView.getPaint().getTextSize();
        if (textSize != mTextSize) {
            wantedAsciiIconSizeHeight = 0;
            mTextSize = textSize;
            mTextView.setText(mText);
            requestLayout();
        }
    }

    public int getTextSize() {
        return mTextSize;
    }

    /**
     * The fraction is dropped.
     */
    public void setMaxWidth(float maxWidth) {
        setMaxWidth((int) maxWidth);
    }

    /**
     * A value of 0 or less means no limit, since every use checks mMaxWidth > 0. With no text or
     * no parent, only the field changes. If the parent is already waiting on layout, the request
     * is posted so it runs after the current pass.
     */
    public void setMaxWidth(int maxWidth) {
        if (maxWidth != mMaxWidth) {
            mMaxWidth = maxWidth;
            if (mText != null) {
                mTextView.setText(mText);
                ViewParent parent = getParent();
                if (parent != null) {
                    if (parent.isLayoutRequested()) {
                        post(this::requestLayout);
                    } else {
                        requestLayout();
                    }
                }
            }
        }
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The text is added before the icon, so the icon draws on top. FIT_CENTER keeps the
        // drawable's aspect ratio inside the exact size onMeasure gives the icon.
        mTextView = new StrokeTextView(context);
        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mTextView);
        addView(mIconView);
        // 先设置一些默认值
        mIconScale = mXmlIconScale = 0.8F;
        mTextSize = 18;
        mTextColor = 0xff222222;
        mTextStrokeColor = 0x00000000;
        mTextStrokeWidth = 0;
        isTextBold = false;
        mGravity = CENTER;
        mPadding = 0;
        showDisable = false;
        mTextMaxLines = 1;
        mMaxWidth = -1;
        mMaxHeight = -1;
        if (attrs != null) {
            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
            if (attr != null) {
                mText = attr.getText(R.styleable.IconTextView_iconTextView_text);
                // Both the current scale and the template scale take the XML value.
                mIconScale = mXmlIconScale = attr.getFloat(R.styleable.IconTextView_iconTextView_xmlIconScale, mIconScale);
                mTextSize = attr.getDimensionPixelSize(R.styleable.IconTextView_iconTextView_textSize, mTextSize);
                mTextStrokeWidth = attr.getDimensionPixelSize(R.styleable.IconTextView_iconTextView_textStrokeWidth, mTextStrokeWidth);
                mPadding = attr.getDimensionPixelSize(R.styleable.IconTextView_iconTextView_padding, mPadding);
                mTextColor = attr.getColor(R.styleable.IconTextView_iconTextView_textColor, mTextColor);
                mTextStrokeColor = attr.getColor(R.styleable.IconTextView_iconTextView_textStrokeColor, mTextStrokeColor);

                isTextBold = attr.getBoolean(R.styleable.IconTextView_iconTextView_isTextBold, isTextBold);
                mGravity = attr.getInt(R.styleable.IconTextView_iconTextView_gravity, mGravity);
                mTextMaxLines = attr.getInt(R.styleable.IconTextView_iconTextView_textMaxLines, mTextMaxLines);
                showDisable = attr.getBoolean(R.styleable.IconTextView_iconTextView_showDisable, showDisable);
                // Without this attribute isEnable stays false, so the icon appears only if
                // showDisable is set.
                isEnable = attr.getBoolean(R.styleable.IconTextView_iconTextView_isEnable, isEnable);
                // The template is kept, and the icon shows a separate Drawable instance built from
                // the template's constant state.
                if ((mXmlEnableDrawable = attr.getDrawable(R.styleable.IconTextView_iconTextView_xmlEnableDrawable)) != null) {
                    mEnableDrawable = mXmlEnableDrawable.getConstantState().newDrawable();
                }
                mDisableDrawable = attr.getDrawable(R.styleable.IconTextView_iconTextView_disableDrawable);
                mMaxWidth = attr.getDimensionPixelSize(R.styleable.IconTextView_iconTextView_maxWidth, mMaxWidth);
                mMaxHeight = attr.getDimensionPixelSize(R.styleable.IconTextView_iconTextView_maxHeight, mMaxHeight);
                mShadowColor = attr.getColor(R.styleable.IconTextView_iconTextView_shadowColor, mShadowColor);
                mShadowRadius = attr.getFloat(R.styleable.IconTextView_iconTextView_shadowRadius, mShadowRadius);
                mShadowDx = attr.getFloat(R.styleable.IconTextView_iconTextView_shadowDx, mShadowDx);
                mShadowDy = attr.getFloat(R.styleable.IconTextView_iconTextView_shadowDy, mShadowDy);

                // Without this attribute the value stays 0.
                mDrawablePadding = attr.getDimensionPixelSize(R.styleable.IconTextView_iconTextView_drawablePadding, mDrawablePadding);
                attr.recycle();
            }
        }

        // 刷新赋值
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // The text view is created empty, so every stored value has to be pushed to it here.
        mTextView.setTextColor(mTextColor);
        mTextView.setBorderColor(mTextStrokeColor);
        mTextView.setStrokeWidth(mTextStrokeWidth);
        mTextView.setTextBold(isTextBold);
        mTextView.setMaxLines(mTextMaxLines);
        mTextView.setText(mText);
        mIconView.setImageDrawable(isEnable ? mEnableDrawable : mDisableDrawable);

        // Reduces mGravity to one valid value per axis for the text view. Any unknown horizontal
        // bits become LEFT, and anything other than CENTER_VERTICAL or BOTTOM becomes TOP. For
        // example 0x55 stays 0x55, and 0 becomes 0x33.
        int gravity;
        switch (mGravity & HORIZONTAL_GRAVITY_MASK) {
            case CENTER_HORIZONTAL: {
                gravity = CENTER_HORIZONTAL;
                break;
            }
            case LEFT: {
                gravity = LEFT;
                break;
            }
            case RIGHT: {
                gravity = RIGHT;
                break;
            }
            // 如果什么都没设置, 默认水平居左
            default: {
                gravity = LEFT;
            }
        }
        switch (mGravity & VERTICAL_GRAVITY_MASK) {
            case CENTER_VERTICAL: {
                gravity = gravity | CENTER_VERTICAL;
                break;
            }
            case BOTTOM: {
                gravity = gravity | BOTTOM;
                break;
            }
            // 如果什么都没设置, 默认垂直居上
            default: {
                gravity = gravity | TOP;
            }
        }
        mTextView.setGravity(gravity);

        // >>> 24 takes the alpha byte. A fully transparent color or a zero radius sets no shadow
        // layer at all.
        if (mShadowColor >>> 24 != 0 && mShadowRadius > 0) {
            mTextView.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
        }
    }

    // 文字的固定期望高度（使用缓存，减少测量）
    private int wantedAsciiIconSizeHeight = 0;
    /**
     * Reused on every measure so that measuring does not allocate.
     */
    private final Rect wantedAsciiIconSizeRect = new Rect();
    private final Paint.FontMetricsInt wantedAsciiFontMetrics = new Paint.FontMetricsInt();

    // 测量固定期望的文字高度
    private int measureWantedAsciiIconSizeHeight() {
        // Returns the font's full line height (bottom minus top), whatever the text is. It returns
        // 0 when the paint is null, so the cache stays 0 and is retried next measure. It returns
        // -1 on an exception, which is cached, and onMeasure then falls back to the text height.
        int ascii = 0;
        try {
            TextPaint paint = mTextView.getPaint();
            // top / bottom：基线到字体最高处、最低处的距离
            if (paint != null) {
                paint.getTextBounds("Abc123", 0, 5, wantedAsciiIconSizeRect);
                paint.getFontMetricsInt(wantedAsciiFontMetrics);
                // For example top=-40 and bottom=11 give 51.
                ascii = wantedAsciiFontMetrics.bottom - wantedAsciiFontMetrics.top;
            }
        } catch (Exception e) {
            ascii = -1;
        }
        return ascii;
    }

    /**
     * Measures the text at its natural size, sizes the icon from the text height, picks the view
     * size from the specs and content, clamps it to the max width and height, then shrinks the
     * text to fit and ellipsizes a single line when needed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final boolean hasIcon = hasIcon();
        // 图标缓存，减少measure
        if (hasIcon && wantedAsciiIconSizeHeight == 0) {
            // Computed only while the cache is 0; setTextSize resets it.
            wantedAsciiIconSizeHeight = measureWantedAsciiIconSizeHeight();
        }

        final int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Undoes any ellipsis left by the previous pass. forceLayout makes the child measure again
        // even when the spec is unchanged.
        mTextView.setText(mText);
        mTextView.forceLayout();
        mTextView.measure(unspecifiedSpec, unspecifiedSpec);
        // 此参数负责测量文字所占宽高
        int textMeasuredWidth = mTextView.getMeasuredWidth();
        int textMeasuredHeight = mTextView.getMeasuredHeight();

        // 图标的宽高
        int iconMeasuredWidth = 0;
        int iconMeasuredHeight = 0;
        if (hasIcon) {
            // For example an XML scale of 0.8 times an animation scale of 0.5 gives 0.4.
            final float scale = mIconScale * mAnimationIconScale;
            // 取文字高度与期望文字高度中的较小值作为图标基准高度，再乘以缩放比例
            int iconHeight = wantedAsciiIconSizeHeight > 0 ? Math.min(textMeasuredHeight, wantedAsciiIconSizeHeight) : textMeasuredHeight;
            float iconMappedScale = iconHeight * scale;
            // Picks the same drawable the icon view was given for this enabled state.
            if (isEnable) {
                if (mEnableDrawable == null) {
                    iconMeasuredWidth = iconMeasuredHeight = 0;
                } else {
                    iconMeasuredHeight = (int) (iconMappedScale + 0.5F);
                    iconMeasuredWidth = (int) (iconMappedScale / mEnableDrawable.getIntrinsicHeight() * mEnableDrawable.getIntrinsicWidth() + 0.5F);
                }
            } else {
                if (mDisableDrawable == null) {
                    iconMeasuredWidth = iconMeasuredHeight = 0;
                } else {
                    iconMeasuredHeight = (int) (iconMappedScale + 0.5F);
                    iconMeasuredWidth = (int) (iconMappedScale / mDisableDrawable.getIntrinsicHeight() * mDisableDrawable.getIntrinsicWidth() + 0.5F);
                }
            }
        }

        // Measured even when there is no icon, as exactly 0x0, so onLayout reads zero sizes.
        mIconView.measure(MeasureSpec.makeMeasureSpec(iconMeasuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconMeasuredHeight, MeasureSpec.EXACTLY));

        int drawableRightWidth = 0;
        int drawableRightHeight = 0;
        // The size comes from the drawable's bounds, not its intrinsic size.
        if (mDrawableRight != null) {
            Rect r = mDrawableRight.getBounds();
            drawableRightWidth = mDrawablePadding + r.width();
            drawableRightHeight = r.height();
        }

        // 处理测量模式
        int width;
        int height;
        // Only when both specs are exact and positive is the content skipped; the later clamps
        // still apply.
        if (widthMode == MeasureSpec.EXACTLY && widthSize > 0 && heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
            width = widthSize;
            height = heightSize;
        } else {
            // 宽度未确定时按内容计算
            if (widthMode != MeasureSpec.EXACTLY || widthSize <= 0) {
                // Example: text 200, icon 82, padding 10+10, gap 8, no right drawable gives 310;
                // AT_MOST 300 then gives 300.
                width = textMeasuredWidth + iconMeasuredWidth + getPaddingLeft() + getPaddingRight() + drawableRightWidth + (hasIcon ? mPadding : 0);
                if (widthMode == MeasureSpec.AT_MOST && widthSize > 0) {
                    width = Math.min(widthSize, width);
                }
            } else {
                width = widthSize;
            }
            // Clamped before the text width is worked out, so wrapped text uses the limited width.
            if (mMaxWidth > 0) {
                width = Math.min(mMaxWidth, width);
            }
            // Continuing the example: 300 - 82 - 20 - 8 = 190, which is under the text's 200.
            final int textRealWidth = width - drawableRightWidth - iconMeasuredWidth - getPaddingLeft() - getPaddingRight() - (hasIcon ? mPadding : 0);

            // 多行文字放不下时按可用宽度重新测量高度
            if (mTextMaxLines > 1 && textRealWidth < textMeasuredWidth) {
                mTextView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, textRealWidth), MeasureSpec.EXACTLY), unspecifiedSpec);
                textMeasuredHeight = mTextView.getMeasuredHeight();
            }

            // 高度未确定时按内容计算
            if (heightMode != MeasureSpec.EXACTLY || heightSize <= 0) {
                // The tallest of text, icon and right drawable, plus the vertical padding.
                height = Math.max(drawableRightHeight, Math.max(iconMeasuredHeight, textMeasuredHeight)) + getPaddingTop() + getPaddingBottom();
                if (heightMode == MeasureSpec.AT_MOST && heightSize > 0) {
                    height = Math.min(heightSize, height);
                }
            } else {
                height = heightSize;
            }
        }
        // Applied again so that the exact-size branch is also clamped.
        if (mMaxWidth > 0) {
            width = Math.min(mMaxWidth, width);
        }
        if (mMaxHeight > 0) {
            height = Math.min(mMaxHeight, height);
        }

        // 纠错，注意：内部MeasureSpec均声明为AT_MOST
        int textRealWidth = width - drawableRightWidth - iconMeasuredWidth - getPaddingLeft() - getPaddingRight() - (hasIcon ? mPadding : 0);
        int textRealHeight = height - getPaddingTop() - getPaddingBottom();
        if (textRealWidth < textMeasuredWidth || textRealHeight < textMeasuredHeight) {
            mTextView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, textRealWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(0, textRealHeight), MeasureSpec.AT_MOST));
        }

        // 单行纠错
        CharSequence ellipsisText = mTextView.getText();
        // Runs only for one-line, non-empty text, and not when the text view already holds the
        // builder itself.
        if (mTextMaxLines == 1 && ellipsisText != null && ellipsisText.length() > 0 &&
                ellipsisText != mTruncateAtBuilder
        ) {
            TextPaint textPaint = mTextView.getPaint();
            // In the example this is 190 pixels.
            float allowedSize = textRealWidth;
            float measureTextSize = textPaint.measureText(ellipsisText, 0, ellipsisText.length());
            if (measureTextSize > allowedSize) {
                // 解决1：'…' 本身需要占用一部分宽度
                mTruncateAtBuilder.delete(0, mTruncateAtBuilder.length());
                final String truncateAt = "…";
                // Room is kept for the ellipsis. For example 190 minus an ellipsis width of 12
                // leaves 178.
                allowedSize -= textPaint.measureText(truncateAt, 0, truncateAt.length());
                // 解决2：截断处为emoji低位或换行符时再少取一位
                int newLength = -1;
                // Scans from the longest prefix down to find the first one that fits, measuring
                // each one. If even one character does not fit, newLength stays -1 and the text
                // keeps its AT_MOST measurement.
                for (int j = ellipsisText.length() - 1; j > 0; --j) {
                    if (textPaint.measureText(ellipsisText, 0, j) <= allowedSize) {
                        // 检查截断处的字符
                        if (j > 1) {
                            // This is the first character cut off. If it is a low surrogate or a
                            // linefeed, one more character is dropped. Because of the j > 1 guard
                            // the prefix always keeps at least one character.
                            char c = ellipsisText.charAt(j);
                            if (mFilter.checkEmojiCharacterLow(c) || mFilter.checkLinefeed(c)) {
                                --j;
                            }
                        }
                        newLength = j;
                        break;
                    }
                }
                // 解决3：拼接省略号并重新测量
                if (newLength > 0) {
                    // The text view now holds the prefix followed by "…". The next measure pass
                    // resets it from mText.
                    mTextView.setText(mTruncateAtBuilder.append(ellipsisText.subSequence(0, newLength)).append(truncateAt));
                    mTextView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, textRealWidth), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(Math.max(0, textRealHeight), MeasureSpec.AT_MOST));
                    // Only a width that came from the content shrinks. For example, if the
                    // truncated text measures 180 against 190 of room, the width drops by 10.
                    if (widthMode != MeasureSpec.EXACTLY || widthSize <= 0) {
                        final int shouldWidth = mTextView.getMeasuredWidth();
                        // 更新实际宽度：去掉截断后文字多余的宽度
                        width -= textRealWidth - shouldWidth;
                    }
                }
            }
        }
        // The final size is passed to the base class as EXACTLY specs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The text box starts at l, and the icon box ends at r, so text, gap and icon sit in a row.
     * The right drawable's width counts when centering or right-aligning, but it is drawn in
     * dispatchDraw, not here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final boolean hasIcon = hasIcon();
        // 当前布局尺寸
        final int w = right - left;
        final int h = bottom - top;

        // 文字的宽高
        final int wText = mTextView.getMeasuredWidth();
        final int hText = mTextView.getMeasuredHeight();
        // 图标ICON的宽高
        final int wIcon = mIconView.getMeasuredWidth();
        final int hIcon = mIconView.getMeasuredHeight();
        int wRight = 0;
        if (mDrawableRight != null) {
            Rect r = mDrawableRight.getBounds();
            wRight = mDrawablePadding + r.width();
        }
        // 文字左边、图标右边、文字顶部、图标顶部
        int l;
        int r;
        int t;
        int b;
        // 计算ICON水平坐标
        switch (mGravity & HORIZONTAL_GRAVITY_MASK) {
            // 居中
            case CENTER_HORIZONTAL: {
                // 总Content的宽度
                final float wContent = wText + wIcon + (hasIcon ? mPadding : 0) + wRight;
                // 距离左边距
                l = (int) ((w - getPaddingLeft() - getPaddingRight()) / 2F + getPaddingLeft() - wContent / 2F + 0.5F);
                // 距离右边距
                r = l + wText + (hasIcon ? mPadding : 0) + wIcon;
                break;
            }
            // 右对齐
            case RIGHT: {
                // 右边距离左边距
                r = w - getPaddingRight() - wRight;
                // 左边距离左边距
                l = r - (hasIcon ? mPadding : 0) - wText - wIcon;
                break;
            }
            // 左对齐
            default: case LEFT: {
                // 左边距离左边距
                l = getPaddingLeft();
                // 右边距离左边距
                r = (l + wText) + (hasIcon ? mPadding : 0) + wIcon;
                break;
            }
        }

        // 计算Y坐标
        switch (mGravity & VERTICAL_GRAVITY_MASK) {
            // 居中
            case CENTER_VERTICAL: {
                // 去除内边距后的总高度
                float vTotal = h - getPaddingBottom() - getPaddingTop();
                // 去除内边距后,中间的中点
                float vCenterMid = vTotal / 2F + getPaddingTop();
                // 文字顶部应离开上边距高度
                t = (int) (vCenterMid - hText / 2F + 0.5F);
                // ICON顶部应离开上边距高度
                b = (int) (vCenterMid - hIcon / 2F + 0.5F);
                break;
            }
            // Example: h=60, no padding, text 50, icon 41: t = 10, and the icon is centered on the
            // text, b = 10+4.5+0.5 = 15.
            case BOTTOM: {
                // 以去除下内边距后的底边为基准，较矮的一方与较高的一方居中对齐
                final int bottomEdge = h - getPaddingBottom();
                if (hIcon <= hText) {
                    t = bottomEdge - hText;
                    b = hText > hIcon ? (int) (t + (hText - hIcon) / 2F + 0.5F) : t;
                } else {
                    b = bottomEdge - hIcon;
                    t = (int) (b + (hIcon - hText) / 2F + 0.5F);
                }
                break;
            }
            // Same rule as BOTTOM, but measured from the top padding.
            default: case TOP: {
                // 以上内边距为基准，较矮的一方与较高的一方居中对齐
                if (hIcon <= hText) {
                    t = getPaddingTop();
                    b = hText > hIcon ? (int) (t + (hText - hIcon) / 2F + 0.5F) : t;
                } else {
                    b = getPaddingTop();
                    t = (int) (b + (hIcon - hText) / 2F + 0.5F);
                }
                break;
            }
        }

        // Each child is laid out at its measured size. t is the text's top and b is the icon's
        // top.
        mTextView.layout(l, t, l + wText, t + hText);
        mIconView.layout(r - wIcon, b, r, b + hIcon);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the right drawable appears on top of them.
        super.dispatchDraw(canvas);
        if (mDrawableRight != null) {
            Rect r = mDrawableRight.getBounds();
            canvas.save();
            // Centers the bounds height in the padded area. Example: height 60, no padding, bounds
            // height 20 gives an offset of 20.
            float vCenterMid = (getHeight() - getPaddingTop() - getPaddingBottom() - r.height()) / 2F;
            // r.top is subtracted because the drawable paints at its own bounds, so the top edge
            // of its bounds lands at the centered offset.
            int translateY = (int) (getPaddingTop() + vCenterMid - r.top);
            canvas.translate(mIconView.getRight() + mDrawablePadding, translateY);
            mDrawableRight.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 当前View是否需要显示图标
     */
    private boolean hasIcon() {
        // When this is false the icon is measured as 0x0 and the gap mPadding is left out of every
        // sum.
        return isEnable || showDisable;
    }

    /**
     * Before initAttributes has run, mIconView is null and the call does nothing. The icon can
     * only be tapped while it has a non-zero size.
     */
    public void setIconClickListener(OnBaseClickListener iconClickListener) {
        if (mIconView != null) {
            mIconView.setOnClickListener(iconClickListener);
        }
    }
}
