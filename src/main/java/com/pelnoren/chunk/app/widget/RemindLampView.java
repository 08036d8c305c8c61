/*
 * Draws a notification badge on its own canvas instead of the TextView's text, either as a plain
 * filled dot or as a rounded pill with a short white label. setText keeps the label in mText,
 * shortens labels of three or more characters to mNumberSymbol and hands the parent an empty
 * string, so the parent draws no text. setRemindLampType picks the height, font size and padding
 * for the type, derives the corner radius and text baseline from them, and requests layout.
 * onMeasure then sizes the view from those values, and onDraw paints the background first and the
 * label over it. The type comes from the remindLampView_data XML attribute or from
 * setRemindLampType.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * 红点控件
 */

public class RemindLampView extends AppCompatTextView {

    /**
     * 提醒类型
     */
    private RemindLampEnum mRemindLampType = RemindLampEnum.DOT;

    // xml中配置的红点类型：1--NUMBER_SMALL，2--NUMBER_LARGE，其它--DOT
    private int mTextBackgroundSize = 0;

    /**
     * Baseline y for the label, chosen so the glyphs sit vertically centred within mViewHeight.
     */
    private float mTextY;

    //各个宽高尺寸
    private int mTextWidth;// 文字背景宽度
    private int mTextPadding = 0;// 文字水平边距 只有数字提醒才用
    private int mViewHeight = 0;//用数字表示控件高度(px) 用于：绘制view高度表示、字体背景高度表示

    //绘制文字相关
    private String mText;//文字内容

    private int mFontSize = 0;//文字大小，只有数字提醒才用

    //文字过长时显示的省略符号
    private final String mNumberSymbol = "\u00b7\u00b7\u00b7";

    //绘制字体背景需要：矩形、颜色、画笔、圆角大小
    private final RectF mBackRectF = new RectF();
    /**
     * Starts as R.color.alert in initView and can be replaced through setBBackgroundColor.
     */
    private int mBackgroundColor; //字体背景颜色
    private final Paint mRemindLampPaint = new Paint();//画笔
    /**
     * Half of mViewHeight, so the short sides of the background are fully rounded.
     */
    private float mRadius;//字体背景圆角大小

    private final Rect mRectOfMeasure = new Rect(); //工具类，用于测量

    private final Rect mRectOfDrawText = new Rect(); //工具类，用于绘制文字

    /**
     * @param context  上下文
     * @param attrs    属性
     * @param defStyle 模式
     */
    public RemindLampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public RemindLampView(Context context) {
        this(context, null);
    }

    public RemindLampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 重写setText方法，保存文字内容到mText中，调用父类方法将其内容置空
     *
     * @param text       要设置的内容
     * @param bufferType 父类setText中的参数
     */
    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        // Any CharSequence, including styled text, is stored as a plain String.
        mText = text == null ? "" : text.toString();

        // Labels of three or more characters, e.g. "100", are replaced by mNumberSymbol, while
        // "99" is kept.
        if (mText.length() >= 3) {
            mText = mNumberSymbol;
        }
        // The parent receives empty text, so the only label on screen is the one onDraw paints.
        super.setText("", bufferType);
    }

    /**
     * 初始化，取出xml参数，配置画笔和初始类型
     *
     * @param context 上下文
     * @param attrs   属性
     */
    private void initView(Context context, AttributeSet attrs) {
        if (context == null) return;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RemindLampView);
            if (typedArray != null) {
                String data = typedArray.getString(R.styleable.RemindLampView_remindLampView_data);
                typedArray.recycle();
                try {
                    // A missing attribute or a non-numeric value such as "abc" leaves 0, which
                    // maps to DOT.
                    mTextBackgroundSize = Integer.parseInt(data == null ? "0" : data);
                } catch (NumberFormatException e) {
                    mTextBackgroundSize = 0;
                }
            }
        }

        mRemindLampPaint.reset();
        mRemindLampPaint.setStyle(Paint.Style.FILL);
        mRemindLampPaint.setAntiAlias(true);// 设置画笔抗锯齿
        mRemindLampPaint.setTextAlign(Paint.Align.CENTER);// 文字居中对齐
        mBackgroundColor = ContextCompat.getColor(context, R.color.alert);
        // Applies the sizes for the type right away, so the view has dimensions even if no type is
        // set later.
        setRemindLampType(RemindLampEnum.getEnum(mTextBackgroundSize));
    }


    /**
     * 设置绘制背景的颜色
     *
     * @param backgroundColor 红点背景颜色
     */
    public void setBBackgroundColor(int backgroundColor) {
        // Only the colour changes, so a redraw is enough and no new layout is requested.
        mBackgroundColor = backgroundColor;
        this.invalidate();
    }

    /**
     * 获取当前红点控件类型
     *
     * @return 红点类型
     */
    public RemindLampEnum getRemindLampType() {
        return mRemindLampType;
    }


    /**
     * 设置提醒红点类型，该方法则会更新红点尺寸
     *
     * @param type 设置的红点类型
     */
    public RemindLampView setRemindLampType(RemindLampEnum type) {

        mRemindLampType = type;
        switch (mRemindLampType) {
            case NUMBER_SMALL:
                mViewHeight = DipPxConversion.dip2px(getContext(), 12f);
                mFontSize = getContext().getResources().getDimensionPixelSize(R.dimen.font_minimum);
                mTextPadding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_tiny);
                // The label is shortened here as well, which covers text stored while a different
                // type was active.
                if (mText.length() >= 3) {
                    mText = mNumberSymbol;
                }
                break;
            case NUMBER_LARGE:

                mViewHeight = DipPxConversion.dip2px(getContext(), 18f);
                mTextPadding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_small);
                mFontSize = getContext().getResources().getDimensionPixelSize(R.dimen.font_min);
                if (mText.length() >= 3) {
                    mText = mNumberSymbol;
                }
                break;
            default:
                mViewHeight = DipPxConversion.dip2px(getContext(), 10f);
                // A dot draws no label, so its font size is 0 and it keeps whatever padding was
                // set before.
                mFontSize = 0;
                break;
        }

        mRadius = mViewHeight / 2F;
        mRemindLampPaint.setTextSize(mFontSize);
        Paint.FontMetrics metrics = mRemindLampPaint.getFontMetrics();
        // Ascent is negative, so this aligns the text's middle with the view's middle; e.g. height
        // 18, ascent -9 and descent 3 give (18 − (−6)) / 2 = 12.
        mTextY = (mViewHeight - (metrics.descent + metrics.ascent)) / 2;

        //刷新布局
        this.requestLayout();
        return this;
    }

    /**
     * 测量宽高
     *
     * @param widthMeasureSpec  宽度测量规范
     * @param heightMeasureSpec 高度测量规范
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first and its result is then replaced, so the measure spec limits are not
        // applied to the badge size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        switch (mRemindLampType) {
            case NUMBER_SMALL:
            case NUMBER_LARGE://数字
                // The width is measured with mRemindLampPaint, the paint that draws the text at
                // mFontSize.
                mRemindLampPaint.getTextBounds(mText, 0, mText.length(), mRectOfMeasure);
                // Width is the text width plus padding on each side, but never less than the
                // height, so short labels stay circular; e.g. bounds of 8 and padding of 4 give
                // 16, which is raised to 18 for an 18px badge.
                mTextWidth = mRectOfMeasure.width() + mTextPadding * 2;
                if (mTextWidth < mViewHeight) {
                    mTextWidth = mViewHeight;
                }
                setMeasuredDimension(mTextWidth, mViewHeight);
                break;
            default:
                // A dot is a square of mViewHeight, which the radius turns into a circle.
                setMeasuredDimension(mViewHeight, mViewHeight);
                break;
        }
    }


    /**
     * 具体的绘制过程，利用了canvas类的绘制基本图形操作：number
     *
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // The width is recomputed from the current label on every draw, not taken from onMeasure.
        mRemindLampPaint.getTextBounds(mText, 0, mText.length(), mRectOfDrawText);
        mTextWidth = mRectOfDrawText.width() + mTextPadding * 2;
        switch (mRemindLampType) {
            case DOT:
                // 小红点理论上与控件尺寸相同
                //绘制背景
                mBackRectF.set(0, 0, mViewHeight, mViewHeight);
                break;
            case NUMBER_SMALL:
            case NUMBER_LARGE://数字，理论上计算背景要设置一个最小值。
                // One-character labels use a square so the rounded rect becomes a circle, while
                // longer labels use the padded text width.
                if (mText.length() < 2) {
                    mBackRectF.set(0, 0, mViewHeight, mViewHeight);
                } else {
                    mBackRectF.set(0, 0, mTextWidth, mViewHeight);
                }
                break;
            default:
                break;
        }
        mRemindLampPaint.setColor(mBackgroundColor);
        // With mRadius at half the height, a square draws as a circle and a wider rect draws as a
        // pill.
        canvas.drawRoundRect(mBackRectF, mRadius, mRadius, mRemindLampPaint);

        //绘制文字
        if (mRemindLampType != RemindLampEnum.DOT) {
            mRemindLampPaint.setColor(Color.WHITE);
            // The paint is centre-aligned, so x is the middle of the background rect, and y is the
            // baseline computed in setRemindLampType.
            canvas.drawText(mText, (mBackRectF.left + mBackRectF.right) / 2, mTextY, mRemindLampPaint);
        }


    }


    /**
     * 提醒红点的枚举类型
     */
    public enum RemindLampEnum {
        DOT,//小红点
        NUMBER_SMALL,
        NUMBER_LARGE;

        /**
         * Maps the XML number to a type, and any value other than 1 or 2 falls back to DOT.
         */
        public static RemindLampEnum getEnum(int i) {
            switch (i) {
                case 1:
                    return NUMBER_SMALL;
                case 2:
                    return NUMBER_LARGE;
                default:
                    return DOT;
            }
        }
    }


}
