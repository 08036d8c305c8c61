/*
 * Gives custom ViewGroups a constructor hook for reading attributes and geometric helpers that
 * apply only to direct children. The helpers check whether a child is centered, hit-test children
 * with optional margin, and hit-test a scaled and rotated child. calculateDistance and
 * calculateDegree turn a point into polar form around a pivot in y-down screen coordinates. The
 * rotation code adds or subtracts an angle and rebuilds x and y from tan, with the processAbs
 * helpers supplying the quadrant signs. offsetChildLeftAndTopWithRotate moves children by the same
 * rotation around a chosen pivot.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AbsViewGroup extends ViewGroup {
    public AbsViewGroup(Context context) {
        this(context, null);
    }

    public AbsViewGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The hook runs inside this constructor, before subclass field initializers and the
        // subclass constructor body. Fields it sets that also have initializers get overwritten
        // afterwards.
        initAttributes(context, attrs, defStyleAttr);
    }

    public AbsViewGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    protected abstract void initAttributes(Context context, AttributeSet attrs, int defStyleAttr);

    /**
     * 判定目标View是否在ViewGroup视图里面水平居中对齐
     *
     * @param view 目标View
     * @return true -- 是居中对齐
     */
    protected final boolean isChildViewCenterHorizontal(@Nullable View view) {
        // Only direct children qualify; any other view returns false.
        if (view == null || view.getParent() != this) {
            return false;
        }
        // Compares the left gap with the right gap, allowing 1 px. Example: width 100, child left
        // 30, right 71 gives gaps 30 and 29, which counts as centered.
        return Math.abs(view.getLeft() - (getWidth() - view.getRight())) <= 1;
    }

    /**
     * 判定目标View是否在ViewGroup视图里面垂直居中对齐
     *
     * @param view 目标View
     * @return true -- 是居中对齐
     */
    protected final boolean isChildViewCenterVertical(@Nullable View view) {
        if (view == null || view.getParent() != this) {
            return false;
        }
        return Math.abs(view.getTop() - (getHeight() - view.getBottom())) <= 1;
    }


    /**
     * 判定触摸范围是否在子视图内部
     *
     * @param view    子view
     * @param touchX  触摸X坐标
     * @param touchY  触摸Y坐标
     * @return true 触摸坐标在矩形内部
     */
    protected final boolean isTouchOnChildView(@Nullable View view, int touchX, int touchY) {
        if (view == null || view.getParent() != this) {
            return false;
        }
        // Edges are inclusive. Touch coordinates must be in this group's space.
        return view.getLeft() <= touchX && view.getRight() >= touchX && view.getTop() <= touchY && view.getBottom() >= touchY;
    }

    /**
     * 判定触摸范围是否在矩形内部
     *
     * @param rect   Rect对象
     * @param touchX 触摸X坐标
     * @param touchY 触摸Y坐标
     * @return true 触摸坐标在矩形内部
     */
    protected final boolean isTouchOnRange(@NonNull Rect rect, int touchX, int touchY) {
        return rect.left <= touchX && rect.right >= touchX && rect.top <= touchY && rect.bottom >= touchY;
    }

    /**
     * 判定触摸范围是否在子视图内部
     *
     * @param view    子view
     * @param touchX  触摸X坐标
     * @param touchY  触摸Y坐标
     * @param padding 扩展范围
     * @return true 触摸坐标在矩形内部
     */
    protected final boolean isTouchOnChildViewWithExpandTouchRange(@Nullable View view, int touchX, int touchY, int padding) {
        if (view == null || view.getParent() != this) {
            return false;
        }
        // Grows each side by padding. A negative value shrinks the hit area.
        return view.getLeft() - padding <= touchX && view.getRight() + padding >= touchX && view.getTop() - padding <= touchY && view.getBottom() + padding >= touchY;
    }

    /**
     * 判定触摸范围是否在子视图内部，与{@link #isTouchOnChildViewWithExpandTouchRange(View, int, int, int)}不同的情况是
     * 可能会出现旋转角度的情况
     *
     * @param view     子view
     * @param scale    缩放比例
     * @param rotation 旋转角度(以顺时针为正方向，逆时针为负方向)
     * @param touchX   触摸X坐标
     * @param touchY   触摸Y坐标
     * @return true 触摸坐标在矩形内部
     */
    protected final boolean isTouchOnChildView(@Nullable View view, float scale, float rotation, int touchX, int touchY) {
        if (view == null || view.getParent() != this) {
            return false;
        }
        float pathX;
        float pathY;
        // The unscaled center comes from layout left/top plus half the measured size. scale only
        // enlarges the half-sizes around that center.
        float radiusX = view.getMeasuredWidth() / 2.0F;
        float radiusY = view.getMeasuredHeight() / 2.0F;
        float leftRight = radiusX * scale;
        float topBottom = radiusY * scale;
        float centerX = view.getLeft() + radiusX;
        float centerY = view.getTop() + radiusY;
        if (rotation == 0) {
            pathX = touchX;
            pathY = touchY;
        } else {
            // Turns the touch by -rotation around the center so it can be tested against an
            // unrotated box. Angles follow calculateDegree, measured clockwise on screen.
            float distance = calculateDistance(centerX, centerY, touchX, touchY);
            // Float % keeps the sign, so negative results are moved into 0–360.
            float degree = (-rotation + calculateDegree(centerX, centerY, touchX, touchY)) % 360;
            if (degree < 0) {
                degree += 360;
            }
            if (degree == 0) { //x 轴正方向
                pathX = centerX + distance;
                pathY = centerY;
            } else if (degree == 90) { //y 轴正方向
                pathX = centerX;
                pathY = centerY + distance;
            } else if (degree == 180) {  //x 轴负方向
                pathX = centerX - distance;
                pathY = centerY;
            } else if (degree == 270) {  //y 轴负方向
                pathX = centerX;
                pathY = centerY - distance;
            } else {
                //计算公式
                //求出Y轴的绝对值
                double targetPathY = Math.tan(Math.toRadians(degree));
                // Since tan = dy/dx, dx² = d²/(1+tan²). Example: d=10 at 45° gives dx² = 50, so dx
                // and dy are about 7.07. The quadrant helpers then add the signs.
                double measurePathX = distance * distance / (1 + targetPathY * targetPathY);
                pathX = (float) processAbsXWithQuadrant(Math.sqrt(measurePathX), centerX, degree);
                pathY = (float) processAbsYWithQuadrant(Math.sqrt(distance * distance - measurePathX), centerY, degree);
            }
        }
        // Inclusive test against the scaled box around the center.
        if (centerX - leftRight <= pathX && centerX + leftRight >= pathX && centerY - topBottom <= pathY && centerY + topBottom >= pathY) {
            return true;
        }
        return false;
    }

    /**
     * 计算两个点之间的距离，气泡到指定坐标的距离
     *
     * @param fromX X1
     * @param fromY y1
     * @param toX   X2
     * @param toY   y2
     * @return 返回两坐标之间的距离
     */
    protected final float calculateDistance(float fromX, float fromY, float toX, float toY) {
        float x = fromX - toX;
        float y = fromY - toY;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两个点之间的角度
     * 角度正方向
     * 例如：气泡坐标为A，点击坐标为B
     * 1.如果两点的连线为x轴正方向，则角度为 0。。。2.如果两点的连线为y轴正方向，则角度为 90
     * 3.如果两点的连线为x轴负方向，则角度为 180。。。4.如果两点的连线为y轴负方向，则角度为 270
     * 5如果为第一象限，则角度为 (0° ~ 90°) 6.如果为第二象限，则角度为 (90° ~ 180°)
     * 7.如果为第三象限，则角度为 (180° ~ 270°) 8.如果为第四象限，则角度为 (270° ~ 360°)
     *
     * @param fromX X1
     * @param fromY y1
     * @param toX   X2
     * @param toY   y2
     * @return 返回两坐标之间的角度
     */
    protected final float calculateDegree(float fromX, float fromY, float toX, float toY) {
        if (fromX == toX && fromY == toY) {
            return 0;
        }
        if (fromY == toY) {
            // Exact axis cases return exactly 0, 90, 180 or 270, which the callers' equality
            // branches rely on.
            return fromX >= toX ? 180 : 0;
        } else if (fromX == toX) {
            return fromY >= toY ? 270 : 90;
        }
        // atan2 returns (-180, 180]. With y pointing down, a negative result means the target is
        // above, so 360 is added. Example: from (0,0) to (1,-1), -45 becomes 315.
        float degree = (float) (Math.toDegrees(Math.atan2((toY - fromY), (toX - fromX))));
        boolean isyt = fromY > toY;
        //atan2结果为负时换算到 0 ~ 360 范围
        if (isyt) {
            degree += 360;
        }
        return degree;
    }

    /**
     * @param calculateX x坐标
     * @param calculateY y坐标
     * @param degree     旋转角度
     * @param childs     旋转子视图
     */
    protected final void offsetChildLeftAndTopWithRotate(float calculateX, float calculateY, float degree, View... childs) {
        // No angle or no children means nothing moves.
        if (degree == 0 || childs.length <= 0) {
            return;
        }
        for (View view : childs) {
            if (view == null || view.getParent() != this) {
                continue;
            }
            float centerX = view.getLeft() + view.getMeasuredWidth() / 2.0F;
            float centerY = view.getTop() + view.getMeasuredHeight() / 2.0F;
            double pathX;
            double pathY;
            // Polar position of each child center relative to the pivot, turned by degree and
            // brought into 0–360.
            double distance = calculateDistance(calculateX, calculateY, centerX, centerY);
            double rotateDegree = ((double) calculateDegree(calculateX, calculateY, centerX, centerY) + degree) % 360;
            if (rotateDegree < 0) {
                rotateDegree += 360;
            }
            if (rotateDegree == 0) { //x 轴正方向
                pathX = calculateX + distance;
                pathY = calculateY;
            } else if (rotateDegree == 90) { //y 轴正方向
                pathX = calculateX;
                pathY = calculateY + distance;
            } else if (rotateDegree == 180) {  //x 轴负方向
                pathX = calculateX - distance;
                pathY = calculateY;
            } else if (rotateDegree == 270) {  //y 轴负方向
                pathX = calculateX;
                pathY = calculateY - distance;
            } else {
                //计算公式
                //求出Y轴的绝对值
                double targetPathY = Math.tan(Math.toRadians(rotateDegree));
                // Same tan decomposition as in the rotated hit test. The signs are then applied
                // per screen quadrant.
                double measurePathX = distance * distance / (1 + targetPathY * targetPathY);
                pathX = Math.sqrt(measurePathX);
                pathY = Math.sqrt(distance * distance - pathX * pathX);

                if (rotateDegree > 0 && rotateDegree < 90) { //第一象限
                    pathX = calculateX + pathX;
                    pathY = calculateY + pathY;
                } else if (rotateDegree > 90 && rotateDegree < 180) { //第二象限
                    pathX = calculateX - pathX;
                    pathY = calculateY + pathY;
                } else if (rotateDegree > 180 && rotateDegree < 270) { //第三象限
                    pathX = calculateX - pathX;
                    pathY = calculateY - pathY;
                } else { //第四象限
                    pathX = calculateX + pathX;
                    pathY = calculateY - pathY;
                }
            }
            // Only the child's position moves, truncated toward zero to whole pixels. The view
            // itself is not rotated.
            view.offsetLeftAndRight((int) (pathX - centerX));
            view.offsetTopAndBottom((int) (pathY - centerY));
        }
    }

    /**
     * 计算中间点
     *
     * @param padding 开始点
     * @param size    大小
     * @return 计算中间点带小数点的位置四舍五入之后的位置
     */
    protected final int calculateMiddle(float padding, float size) {
        // Rounds half up. Example: padding 3 and size 5 give 3+2.5+0.5 = 6.
        return (int) (padding + size / 2.0F + 0.5F);
    }


    /**
     * Adds the magnitude in the first and fourth quadrants and subtracts it in the second and
     * third. Callers have already handled exact axis angles.
     */
    protected final double processAbsXWithQuadrant(double measurePathX, double minusXPathX, double degree) {
        if (degree > 0 && degree < 90) {
            //第一象限
            return minusXPathX + measurePathX;
        } else if (degree > 90 && degree < 180
                || degree > 180 && degree < 270) {
            //第二象限或第三象限
            return minusXPathX - measurePathX;
        } else {
            //第四象限
            return minusXPathX + measurePathX;
        }
    }

    /**
     * Adds the magnitude for angles strictly inside (0, 90) or (90, 180), where y lies below the
     * center. For every other angle it subtracts.
     */
    protected final double processAbsYWithQuadrant(double measurePathX, double minusXPathX, double degree) {
        if (degree > 0 && degree < 90
                || degree > 90 && degree < 180) {
            //第一象限或第二象限
            return minusXPathX + measurePathX;
        } else {
            if (degree > 180
                    && degree < 270) {
                //第三象限
            } else if (degree == 270) {
                //y 轴负方向
            } else {
                //第四象限
            }
            return minusXPathX - measurePathX;
        }
    }
}
