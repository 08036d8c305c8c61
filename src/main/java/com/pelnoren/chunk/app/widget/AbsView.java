package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class AbsView extends View {
    public AbsView(Context context) {
        this(context, null);
    }

    public AbsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the superclass constructor path, before subclass field initializers run, so
        // implementations must not rely on their own initialized fields.
        initAttributes(context, attrs, defStyleAttr);
    }

    protected abstract void initAttributes(Context context, AttributeSet attrs, int defStyleAttr);

    /**
     * 判定触摸坐标是否在允许区域内
     *
     * @param touchX 触摸X坐标
     * @param touchY 触摸Y坐标
     * @param x      中心X坐标
     * @param y      中心Y坐标
     * @param radius 扩充坐标半径
     * @return true -- 在范围内
     */
    protected final boolean isTouchInRange(float touchX, float touchY, float x, float y, float radius) {
        return isTouchInRange(touchX, touchY, x - radius, y - radius, x + radius, y + radius);
    }


    /**
     * 判定触摸坐标是否在允许区域内
     *
     * @param touchX 触摸X坐标
     * @param touchY 触摸Y坐标
     * @param rect   Rect对象
     * @return true -- 在范围内
     */
    protected final boolean isTouchInRange(float touchX, float touchY, @Nullable RectF rect) {
        if (rect == null) {
            return false;
        }
        return isTouchInRange(touchX, touchY, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * 判定触摸坐标是否在允许区域内
     *
     * @param touchX 触摸X坐标
     * @param touchY 触摸Y坐标
     * @param rect   Rect对象
     * @return true -- 在范围内
     */
    protected final boolean isTouchInRange(float touchX, float touchY, @Nullable Rect rect) {
        if (rect == null) {
            return false;
        }
        return isTouchInRange(touchX, touchY, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * 判定触摸坐标是否处于 left、top、right、bottom内部里
     *
     * @param touchX 触摸X坐标
     * @param touchY 触摸Y坐标
     * @param left   矩形左边X坐标
     * @param top    矩形上边Y坐标
     * @param right  矩形右边X坐标
     * @param bottom 矩形下边Y坐标
     * @return true 触摸坐标在矩形内部
     */
    protected final boolean isTouchInRange(float touchX, float touchY, float left, float top, float right, float bottom) {
        // Edges are inclusive, so a touch exactly on the border counts as inside.
        return left <= touchX && right >= touchX && top <= touchY && bottom >= touchY;
    }
}
