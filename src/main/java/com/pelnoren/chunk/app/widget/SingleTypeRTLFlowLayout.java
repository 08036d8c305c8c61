/*
 * Lays out the rows already collected in mLines, stacking them down from the top padding. Each
 * row's views are placed from the row's right end leftward, each one centered vertically on its
 * row. The row's horizontal position depends on mGravity and on whether spacing is also applied at
 * the outer edges. Each row's laid-out bounds are stored in its mLaidArea. Layout is skipped
 * unless the flag bit checked first is set, and that bit is cleared before any work starts.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 单一类型元素组成的RTL语言流布局<br>
 *     每行的元素从右向左布局
 */
public class SingleTypeRTLFlowLayout extends SingleTypeFlowLayout {

    public SingleTypeRTLFlowLayout(Context context) {
        super(context);
    }

    public SingleTypeRTLFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleTypeRTLFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SingleTypeRTLFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // 参数未更新时无需重新布局
        if ((mFlags & 8) == 0) {
            return;
        }
        // 清除参数更新标志
        mFlags &= ~8;

        // 开始布局
        // 记录当前布局的top
        int top = getPaddingTop();


        // Iteration holds the lock on mLines, so code synchronizing on the same list cannot change
        // it while views are placed.
        synchronized (mLines) {
            for (int i = 0; i < mLines.size(); i++) {
                //遍历所有的行
                Line line = mLines.get(i);
                if (line == null) {
                    // 缺失的行跳过
                    continue;
                }
                //当前行的中心Y坐标
                float centerY = (top + top + line.getContentHeight()) / 2.0f;
                // 记录当前布局的left
                int left = getPaddingLeft();
                // 记录当前布局的right
                int right= r - l - getPaddingRight();

                // Gravity 1 ends the row at mContentWidth, 2 centers it between the inner edges,
                // and any other value starts it at the left padding. Every branch leaves right at
                // the row's right end.
                if (mGravity == 1) {
                    //从内容宽度的右边开始布局，布局元素不填充到padding里面
                    right = mContentWidth - (dividerStartAndEnd ? mHorizontalPadding : 0);
                    //确定最左边的坐标
                    left= right - line.getWidth();
                } else if (mGravity == 2) {
                    // 水平居中的对齐方式
                    left = left + (dividerStartAndEnd ? mHorizontalPadding : 0);
                    // Centering rounds half a pixel up: an inner span of 300 and a row width of
                    // 100 give a left offset of 100.
                    right = right - (dividerStartAndEnd ? mHorizontalPadding : 0);
                    //确定最初的轴点坐标
                    left = (int) (left + (right - left - line.getWidth()) / 2.0f + 0.5f);
                    //确定行的最右边坐标，从这里向左布局
                    right = left + line.getWidth();
                } else {
                    // 行从左边距开始
                    left = left + (dividerStartAndEnd ? mHorizontalPadding : 0);
                    //确定行的最右边坐标，从这里向左布局
                    right = line.getWidth() + left;
                }
                //记录行的左边距
                line.mLaidArea.left = left;
                //记录行的顶部
                line.mLaidArea.top = top;
                for (View v : line.mViews) {
                    // 所有的元素在该行的中点的同一条线上
                    int measuredWidth = v.getMeasuredWidth();
                    // A view is centered on its row: top 10 and content height 40 give center 30,
                    // so a view 20 tall spans 20 to 40.
                    float halfHeight = v.getMeasuredHeight() / 2.0f;

                    v.layout(right - measuredWidth, (int) (centerY - halfHeight), right, (int) (halfHeight + centerY));
                    //右边距减去child的宽度和水平方向的间隔，作为下一个child的右边距
                    right -= measuredWidth + mHorizontalPadding;
                }
                // The row's right bound comes from its width, not from where the last view ended.
                line.mLaidArea.right = line.mLaidArea.left + line.width;
                top += line.getHeight();
                // 记录该行的底部
                line.mLaidArea.bottom = top;
            }
        }
    }

}
