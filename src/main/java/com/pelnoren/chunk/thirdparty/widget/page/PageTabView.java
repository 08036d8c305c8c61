/*
 * Custom View that draws a row of equal-width text tabs, each with a line underneath and an
 * optional reminder dot, and turns taps into a tab selection. setTabView stores the titles and
 * clears all dots. onSizeChanged splits the laid-out width into one slot per title, and onDraw
 * paints every slot from that width. The height is fixed by the tab, divider and separator sizes,
 * while the width comes from the measure spec. A tap selects a tab only if the finger stays within
 * the tab it pressed, and selection is reported through OnCheckedChangeListener.
 */
package com.pelnoren.chunk.thirdparty.widget.page;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class PageTabView extends View {
    /**
     * Reused for every tab's text area in onDraw, so no Rect is allocated while drawing.
     */
    private final Rect  mRectOfItem = new Rect();
    private Paint mPaint, mRemindPaint, mLinePaint;
    /**
     * Holds one entry per title: View.VISIBLE shows a dot and View.GONE hides it. The array is
     * rebuilt by every setTabView call.
     */
    private int[] mReminds;
    private String[] mTitles;
    private int mCurrentIndex = 0;
    private int mTabHeight = 0;
    private float mDividerHeight = 0;
    private float mSpaceLineHeight = 0;
    /**
     * The value -1 means each underline spans its whole slot. Any other value is a centred line
     * length, and its half is set only when the attribute supplies it.
     */
    private float mSpaceLineWidth = -1;
    private float mSpaceLineHalfWidth;
    private int mFontNormalColor = 0;
    private int mFontSelectedColor = 0;
    private int mDividerSelectedColor = 0;
    private int mSpaceLineColor = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private float mFontSize = 0;
    private int mBackgroundColor = 0;
    private int mRemindPointColor = 0;
    private int mRemindPointRadius = 0;
    /**
     * The tab under the ACTION_DOWN point, or -1 when the press landed outside every slot.
     */
    private int mTouchStartIndex = -1;
    /**
     * Cleared as soon as a move leaves the start tab or the view's vertical bounds, and not set
     * again until the next ACTION_DOWN.
     */
    private boolean mTouchSameTab = true;
    /**
     * Integer division of the width by the tab count, so spare pixels at the right edge belong to
     * no tab. For example, 1080 / 7 gives 154, which uses 1078 px and leaves 2 px over.
     */
    private int mItemWidth = 0;
    private float mItemWidthHalf;
    /**
     * The gap between the right end of a title's text and the left edge of its reminder dot.
     */
    private float mRemindsOffset = 0;

    public PageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyleAttr(context, attrs);
    }

    public PageTabView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initStyleAttr(context, attributeSet);
    }

    @SuppressWarnings("WrongConstant")
    private void initStyleAttr(Context context, AttributeSet attributeSet) {

        // Code defaults are set first, and the loop below overrides only the attributes actually
        // present in the XML.
        mTabHeight = DipPxConversion.dip2px(getContext(), 44);
        mDividerHeight = DipPxConversion.dip2px(getContext(), 3);
        mSpaceLineHeight = DipPxConversion.dip2px(getContext(), .5f);
        // If the conversion gives 0, half a pixel is used instead so the separator line keeps some
        // thickness.
        mSpaceLineHeight = mSpaceLineHeight != 0 ? mSpaceLineHeight : .5f;
        mBackgroundColor = ContextCompat.getColor(context, R.color.white);
        mFontNormalColor = ContextCompat.getColor(context, R.color.deepgray);
        mFontSelectedColor = ContextCompat.getColor(context, R.color.orange);
        mDividerSelectedColor = ContextCompat.getColor(context, R.color.orange);
        mSpaceLineColor = ContextCompat.getColor(context, R.color.spaceline);
        mFontSize = context.getResources().getDimension(R.dimen.font_small);
        mRemindPointColor = ContextCompat.getColor(context, R.color.noticered);
        mRemindPointRadius = DipPxConversion.dip2px(getContext(), 5);
        mRemindsOffset = context.getResources().getDimension(R.dimen.padding_small);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PageTabView);
        if (null != typedArray) {
            // getIndexCount covers only the attributes that were set, so unset ones keep their
            // defaults.
            final int N = typedArray.getIndexCount();
            for (int i = 0; i < N; ++i) {
                final int attr = typedArray.getIndex(i);
                if (attr == R.styleable.PageTabView_divide_height) {
                    mDividerHeight = typedArray.getDimension(attr, mDividerHeight);
                } else if (attr == R.styleable.PageTabView_space_line_height) {
                    mSpaceLineHeight = typedArray.getDimension(attr, mSpaceLineHeight);
                } else if (attr == R.styleable.PageTabView_space_line_width) {
                    mSpaceLineWidth = typedArray.getDimension(attr, mSpaceLineWidth);
                    // The half width is derived only here, so it exists only when a line width has
                    // been given.
                    mSpaceLineHalfWidth = mSpaceLineWidth / 2;
                } else if (attr == R.styleable.PageTabView_background) {
                    mBackgroundColor = typedArray.getColor(attr, mBackgroundColor);
                } else if (attr == R.styleable.PageTabView_tabView_height) {
                    // The tab height is read as a whole pixel offset, while the divider and
                    // separator heights stay as floats.
                    mTabHeight = typedArray.getDimensionPixelOffset(attr, mTabHeight);
                } else if (attr == R.styleable.PageTabView_font_color_normal) {
                    mFontNormalColor = typedArray.getColor(attr, mFontNormalColor);
                } else if (attr == R.styleable.PageTabView_font_color_selected) {
                    mFontSelectedColor = typedArray.getColor(attr, mFontSelectedColor);
                } else if (attr == R.styleable.PageTabView_divide_color_selected) {
                    mDividerSelectedColor = typedArray.getColor(attr, mDividerSelectedColor);
                } else if (attr == R.styleable.PageTabView_space_line_color) {
                    mSpaceLineColor = typedArray.getColor(attr, mSpaceLineColor);
                } else if (attr == R.styleable.PageTabView_tabView_text_size) {
                    mFontSize = typedArray.getDimension(attr, mFontSize);
                } else if (attr == R.styleable.PageTabView_remind_point_color) {
                    mRemindPointColor = typedArray.getColor(attr, mRemindPointColor);
                } else if (attr == R.styleable.PageTabView_remind_point_radius) {
                    mRemindPointRadius = typedArray.getDimensionPixelSize(attr, mRemindPointRadius);
                }
            }
            typedArray.recycle();
        }
        // Text is centred horizontally, so the x passed to drawText is the slot centre. The text
        // colour is chosen per tab in onDraw.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mRemindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemindPaint.setColor(mRemindPointColor);

        // onDraw changes this paint's colour and stroke width for each tab. Round caps extend each
        // end of a line by half its stroke width.
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Selects the first tab of the given titles.
     */
    @Deprecated
    public void setTabView(String[] tabs) {
        setTabView(tabs, 0);
    }

    /**
     * Resolves each string resource to a title and selects the first tab. A null or empty
     * argument, or missing resources, leaves the current tabs unchanged.
     */
    public void setTabView(@StringRes int... tabs) {
        if (tabs == null || tabs.length == 0) {return;}
        Resources resources = getContext().getResources();
        if (resources == null) {return;}
        String[] titles = new String[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            titles[i] = resources.getString(tabs[i]);
        }
        setTabView(titles, 0);
    }

    /**
     * A null or empty array is ignored, so the previous titles stay in place.
     */
    private void setTabView(String[] tabs, int defaultIndex) {
        final int length = tabs == null ? 0 : tabs.length;
        if (length > 0) {
            mTitles = tabs;
            // Every reminder is reset to GONE, so any dots set earlier are lost.
            mReminds = null;
            mReminds = new int[length];
            for (int i = 0; i < length; i++) {
                mReminds[i] = View.GONE;
            }
            // mWidth stays 0 until the first onSizeChanged, so before layout this gives 0, and
            // onSizeChanged recomputes it later.
            mItemWidth = mWidth / length;
            mItemWidthHalf = mItemWidth / 2F;
            // An out-of-range default falls back to 0. Unlike setCurrentIndex, this path never
            // notifies the listener.
            defaultIndex = defaultIndex < 0 || defaultIndex > (length - 1) ? 0 : defaultIndex;
            if (mCurrentIndex != defaultIndex) {
                mCurrentIndex = defaultIndex;
            }
            invalidate();
        }
    }

    private OnCheckedChangeListener mOnItemSelect;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onItemSelect) {
        this.mOnItemSelect = onItemSelect;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int index) {
        // The call is ignored when there are no titles, the index is out of range or the index is
        // already selected. Only a real change redraws and notifies the listener.
        if (mTitles != null && mTitles.length > 0 && index >= 0 && index < mTitles.length && mCurrentIndex != index) {
            mCurrentIndex = index;
            invalidate();
            if (mOnItemSelect != null) { mOnItemSelect.onSelectIndex(mCurrentIndex); }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int widthMeasureSpec) {
        // Takes the spec size whatever its mode, so wrap_content also fills the available width.
        return MeasureSpec.getSize(widthMeasureSpec);
    }

    private int measureHeight(int heightMeasureSpec) {
        // Ignores the spec and truncates the float sum. For example, 132 + 9 + 1.5 gives 142.
        return (int) (mTabHeight + mDividerHeight + mSpaceLineHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The only place mWidth and mHeight are set, and every slot position in onDraw depends on
        // them.
        mWidth = w;
        mHeight = h;
        if (mTitles != null && mTitles.length > 0) {
            mItemWidth = mWidth / mTitles.length;
            mItemWidthHalf = mItemWidth / 2F;
        }
    }

    @SuppressWarnings("All")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no titles nothing is painted, not even the background colour.
        if (mTitles == null || mTitles.length <= 0) {
            return;
        }
        canvas.drawColor(mBackgroundColor);
        // The height of the text area above the bottom strip that holds the divider and separator.
        int h = (int) (mHeight - mSpaceLineHeight - mDividerHeight);
        for (int i = 0, length = mTitles.length; i < length; i++) {
            mRectOfItem.set(i * mItemWidth, 0, (i + 1) * mItemWidth, h);
            mPaint.setColor(mCurrentIndex == i ? mFontSelectedColor : mFontNormalColor);
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            // Centres the text vertically: with a rect from 0 to 132 and font metrics top -30 and
            // bottom 8, the baseline is (132 + 30 - 8) / 2 = 77.
            int h1 = (mRectOfItem.bottom + mRectOfItem.top - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(mTitles[i], mRectOfItem.centerX(), h1, mPaint);
            if (isShowRemind(i) && mRemindPointRadius > 0) {
                // 需要提醒的地方
                float measureText = mPaint.measureText(mTitles[i]);
                // Slot centre plus half the text width plus the radius plus the offset. For
                // example, with i 1, slot 360, text 100, radius 15 and offset 12, this gives 360 +
                // 180 + 50 + 15 + 12 = 617.
                float cx = i * mItemWidth + 0.5F * mItemWidth + measureText / 2F
                        + mRemindPointRadius + mRemindsOffset;
                // The dot is centred on the text area's middle, not on the text baseline.
                float cy = h / 2F;
                canvas.drawCircle(cx, cy, mRemindPointRadius, mRemindPaint);
            }
            float h_line;
            // The selected tab gets a thick line in the divider colour and the others get a thin
            // separator. Each line is centred half its stroke above the bottom edge, so the stroke
            // ends exactly at the view's bottom.
            if (mCurrentIndex == i) {
                h_line = mHeight - (mDividerHeight / 2);
                mLinePaint.setColor(mDividerSelectedColor);
                mLinePaint.setStrokeWidth(mDividerHeight);
            } else {
                h_line = mHeight - (mSpaceLineHeight / 2F);
                mLinePaint.setColor(mSpaceLineColor);
                mLinePaint.setStrokeWidth(mSpaceLineHeight);
            }
            // Exact comparison with the -1 sentinel. Otherwise the line runs from half a line
            // width left of the slot centre to half a line width right of it.
            if (mSpaceLineWidth == -1) {
                canvas.drawLine(i * mItemWidth, h_line, (i + 1) * mItemWidth, h_line, mLinePaint);
            } else {
                canvas.drawLine(i * mItemWidth + mItemWidthHalf - mSpaceLineHalfWidth, h_line, (i + 1) * mItemWidth - mItemWidthHalf + mSpaceLineHalfWidth, h_line, mLinePaint);
            }
        }
    }

    /**
     * 判断该位置是否需要提醒
     */
    private boolean isShowRemind(int position) {
        // Returns false before any tabs are set and for any index outside the titles.
        return mReminds != null && position >= 0 && position < mReminds.length && mReminds[position] == View.VISIBLE;
    }


    /**
     * Uses strict bounds, so an x exactly on a slot boundary, or in the spare pixels past the last
     * slot, gives -1. For example, with 100 px slots, x = 100 returns -1.
     */
    private int getOnTouchIndex(float rawX) {
        if (mTitles != null && mTitles.length > 0) {
            for (int i = mTitles.length - 1; i >= 0; i--) {
                if (rawX > (mItemWidth * i) && rawX < (mItemWidth * (i + 1))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isSameTab(float x, float y) {
        // Leaving the view above or below ends the tap. Horizontally, the tab under the finger
        // must still match the start tab.
        if (y < 0 || y > mHeight) return false;
        else return getOnTouchIndex(x) == mTouchStartIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps receiving the rest of any gesture it starts.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchSameTab = true;
                mTouchStartIndex = getOnTouchIndex(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchSameTab) {
                    mTouchSameTab = isSameTab(event.getX(), event.getY());
                }
                break;
            // Cancel changes nothing here; the next ACTION_DOWN resets both touch fields.
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchSameTab && mTouchStartIndex >= 0) {
                    // Unlike setCurrentIndex, this notifies and redraws even when the same tab is
                    // tapped again; a press that began outside every tab is ignored.
                    mCurrentIndex = mTouchStartIndex;
                    if (mOnItemSelect != null) {
                        mOnItemSelect.onSelectIndex(mCurrentIndex);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * 设置某一位置的tab提醒
     */
    @SuppressWarnings("All")
    public void setRemindImageAtPos(int position, int visibility) {
        // Calls are ignored before setTabView and for positions out of range. Any value other than
        // VISIBLE is stored as GONE, and only an actual change schedules a redraw 50 ms later.
        if (mReminds != null) {
            if (position >= 0 && position < mReminds.length) {
                visibility = visibility == View.VISIBLE ? View.VISIBLE : View.GONE;
                if (mReminds[position] != visibility) {
                    mReminds[position] = visibility;
                    postInvalidateDelayed(50);
                }
            }
        }
    }


    /**
     * Called by setCurrentIndex only when the index changes, but on every accepted tap, including
     * a tap on the tab that is already selected.
     */
    public interface OnCheckedChangeListener {
        void onSelectIndex(int index);
    }
}
