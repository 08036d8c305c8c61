/*
 * Hides the trailing children of a LinearLayout that do not fit along its orientation. Each
 * measure pass measures every child at its natural size and adds its length plus its margins on
 * that axis in order. Children stay VISIBLE while the sum fits the available length; the first one
 * that overflows and all after it are set to GONE. A second measure then sizes the layout from the
 * visible children only.
 */
package com.pelnoren.chunk.app.widget.pic;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

/**
 * 可测量边界的线性布局 ,
 * 注意 测量测试,仅适用于线性布局,不支持协调布局,
 * 测试交由外部运得到布局动态边界大小后,再由外部进行交互,数据处理
 */
public class AnticipateChildSpaceLinearLayout extends LinearLayout {

    public AnticipateChildSpaceLinearLayout(Context context) {
        super(context);
    }

    public AnticipateChildSpaceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnticipateChildSpaceLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AnticipateChildSpaceLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * False only while onMeasure runs its check, so a nested measure inside that window does just
     * the plain LinearLayout measure.
     */
    private boolean canMeasure = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!canMeasure) {
            return;
        }
        canMeasure = false;
        // 获取最大空间
        int maxLength;
        if (getOrientation() == VERTICAL) {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // An UNSPECIFIED parent imposes no limit, so the largest int lets every child fit.
            maxLength = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                    : heightSize - getPaddingTop() - getPaddingBottom();
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            maxLength = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                    : widthSize - getPaddingLeft() - getPaddingRight();
        }
        // 计算当前可用长度,累加,判断是否<空间最大值
        int usableLength = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            // Zero parent specs mean UNSPECIFIED with no size, so wrap_content children report
            // their full natural size rather than one squeezed by the parent.
            measureChild(child, 0, 0);
            int childLength = getLength(child);
            LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            int minLength = 0;
            if (marginLayoutParams != null) {
                minLength += getOrientation() == HORIZONTAL ? marginLayoutParams.leftMargin + marginLayoutParams.rightMargin :
                        marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            }
            // 判断是否超过最大长度
            if (usableLength + childLength + minLength > maxLength) {
                child.setVisibility(View.GONE);
                for (int u = i + 1; u < childCount; u++) {
                    // 剩下全部设定不可见
                    View unUsableChild = getChildAt(u);
                    if (unUsableChild != null) {
                        unUsableChild.setVisibility(View.GONE);
                    }
                }
                // The measure and the flag reset below run on both paths, so the next measure
                // pass runs the check again.
                break;
            } else {
                // Visibility is set on every fitting child, overriding a GONE set elsewhere.
                child.setVisibility(View.VISIBLE);
                usableLength = usableLength + childLength + minLength;
            }
        }
        // Measuring again lets LinearLayout skip the GONE children when it sizes the layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        canMeasure = true;
    }

    /**
     * 获取测量长宽
     *
     * @param child
     * @return
     */
    private int getLength(View child) {
        if (child == null) {
            return 0;
        }
        return getOrientation() == VERTICAL ? child.getMeasuredHeight() : child.getMeasuredWidth();
    }
}
