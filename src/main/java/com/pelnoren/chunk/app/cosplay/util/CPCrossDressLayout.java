/*
 * An enum with one constant per pairing of two doll genders. Each constant holds the left doll's
 * left margin and scale and the right doll's right margin and scale. These are measured in design
 * pixels of a 2482x2320 pair canvas in which each single doll occupies 1800x2320. testDrawDollArea
 * fills a doll's rectangle, layoutAnimationView measures and places a view over a doll inside a
 * parent fitted to the pair aspect, and transformCPCanvas moves and scales a canvas so a
 * single-doll drawing lands in its slot. A gender scale below 1 shrinks a doll toward its bottom
 * edge, keeping its feet on the shared baseline, and look picks the constant from two gender
 * codes.
 */
package com.pelnoren.chunk.app.cosplay.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * CP跨装中左右两个人偶的位置和缩放比例
 */
public enum CPCrossDressLayout {

    /**
     * The right doll is shrunk by 0.95726496, the same value as CosPlayConfig.CP_FEMALE_SCALE, and
     * the margins are equal on both sides.
     */
    MaleAndFemale (36.39706f, 1.0f,    36.39706f, 0.95726496f),

    FemaleAndMale(23.161764f, 0.95726496f,    23.161764f, 1.0f),

    /**
     * With zero margins the left doll starts at x 0 and the right doll ends at x 2482, so the two
     * 1800-wide slots overlap by 1800 * 2 - 2482 = 1118 design pixels.
     */
    MaleAndMale(0,      1.0f,      0, 1.0f),

    FemaleAndFemale(19.852942f, 1.0f,     19.852942f, 1.0f),
    ;

    private final float leftOriginalMarginLeft;
    private final float leftGenderScale;
    /**
     * These sizes are set identically for every constant in the constructor and match the canvas
     * sizes in CosPlayConfig.
     */
    public final int singleCrossdressOriginalWidth;
    public final int singleCrossdressOriginalHeight;
    private final float rightOriginalMarginRight;
    private final float rightGenderScale;
    public final int cpCrossdressOriginalWidth;
    public final int cpCrossdressOriginalHeight;

    CPCrossDressLayout(float leftOriginalMarginLeft, float leftGenderScale, float rightOriginalMarginRight, float rightGenderScale) {
        singleCrossdressOriginalWidth = 1800;
        singleCrossdressOriginalHeight = 2320;
        cpCrossdressOriginalWidth = 2482;
        cpCrossdressOriginalHeight = 2320;
        this.leftOriginalMarginLeft = leftOriginalMarginLeft;
        this.leftGenderScale = leftGenderScale;
        this.rightOriginalMarginRight = rightOriginalMarginRight;
        this.rightGenderScale = rightGenderScale;
    }

    /**
     *
     * @param scale 系统尺寸与原始的缩放比例
     * @param canvas
     * @param isLeft 人偶在左侧还是右侧
     */
    public void testDrawDollArea(float scale, Canvas canvas, boolean isLeft, int color) {
        // Design coordinates are multiplied by scale to get target pixels.
        RectF rect = new RectF();
        if (isLeft) {
            rect.left = scale * leftOriginalMarginLeft;
            rect.right = rect.left + singleCrossdressOriginalWidth * scale;
            rect.top = 0;
            rect.bottom = singleCrossdressOriginalHeight * scale;
            // Width is cut from the right edge and height from the top, so the bottom-left corner
            // stays fixed.
            if (leftGenderScale != 1.0f) {
                rect.right = rect.left + rect.width() * leftGenderScale;
                rect.top = rect.bottom - rect.height() * leftGenderScale;
            }
        } else {
            // The right doll is anchored by its right edge, at (2482 - margin) design pixels.
            rect.right = scale * (cpCrossdressOriginalWidth - rightOriginalMarginRight);
            rect.left = rect.right - singleCrossdressOriginalWidth * scale;
            rect.top = 0;
            rect.bottom = singleCrossdressOriginalHeight * scale;
            // The right doll shrinks toward its bottom-right corner, mirroring the left case.
            if (rightGenderScale != 1.0f) {
                rect.top = rect.bottom - rect.height() * rightGenderScale;
                rect.left = rect.right - rect.width() * rightGenderScale;
            }
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        canvas.drawRect(rect, p);
    }

    /**
     * 调整放动画的size
     * @param parentWidth 父容器的宽度
     * @param parentHeight 父容器的高度
     * @param animView 动画的显示对象
     * @param isLeft 是否是左边
     */
    public void layoutAnimationView(int parentWidth, int parentHeight, View animView, boolean isLeft) {
        if (animView == null) {
            return;
        }
        // Without a usable parent size, the view is measured and laid out at zero size, so it
        // takes no space.
        if (parentWidth <= 0 || parentHeight <= 0 ) {
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
            animView.measure(measureSpec, measureSpec);
            animView.layout(0, 0, 0, 0);
        } else {
            float s;
            float width;
            float height;
            float sw = cpCrossdressOriginalWidth * 1.0f / cpCrossdressOriginalHeight;
            float tsw = parentWidth * 1.0f / parentHeight;
            // Fits the pair canvas inside the parent, e.g. a 1241x2320 parent has aspect 0.535 <
            // 1.07, so s = 0.5, width 1241, height 1160.
            if (sw > tsw) {
                s = parentWidth * 1.0f / cpCrossdressOriginalWidth;
                width = parentWidth;
                height = width / sw;
            } else {
                s = parentHeight * 1.0f / cpCrossdressOriginalHeight;
                height = parentHeight;
                width = height * sw;
            }
            RectF rect = new RectF();
            // The fitted area is centred, so with the example above left = 0 and bottom = 2320 -
            // (2320 - 1160) / 2 = 1740.
            float left = (parentWidth - width) / 2;
            float bottom = parentHeight - (parentHeight - height) / 2;
            rect.bottom = bottom;
            if (isLeft) {
                // The top edge is derived from the fitted height, anchored at the bottom edge.
                rect.top = bottom - singleCrossdressOriginalHeight * s * leftGenderScale;
                // The scaled margin is added to the letterbox offset, so the doll sits inside the
                // fitted area rather than against the parent edge.
                rect.left = left + s * leftOriginalMarginLeft;
                rect.right = rect.left + singleCrossdressOriginalWidth * s * leftGenderScale;
            } else {
                rect.top = bottom - singleCrossdressOriginalHeight * s * rightGenderScale;
                // Mirrors the left case: the parent's right edge, less the letterbox offset and
                // the scaled margin.
                rect.right = parentWidth - rightOriginalMarginRight * s - left;
                rect.left = rect.right - singleCrossdressOriginalWidth * s * rightGenderScale;
            }
            // The view is measured at exactly the rounded rectangle size before layout, so its
            // measured and laid-out sizes agree.
            animView.measure(View.MeasureSpec.makeMeasureSpec((int) (rect.width() + 0.5f), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (rect.height() + 0.5f), View.MeasureSpec.EXACTLY));
            animView.layout((int) (rect.left + 0.5f), (int) (rect.top + 0.5f), (int) (rect.right + 0.5f), (int) (rect.bottom + 0.5f));
        }
    }

    /**
     * 按比例转换
     *
     * @param systemToNewDesignScale
     * @param canvas
     * @param isLeft
     */
    public void transformCPCanvas(float systemToNewDesignScale, Canvas canvas, boolean isLeft) {
        // The canvas matrix is changed in place and not saved or restored here. The translate
        // comes before the scale, so the scale pivot is expressed in the doll slot's own
        // coordinates.
        if (isLeft) {
            canvas.translate(systemToNewDesignScale * leftOriginalMarginLeft, 0);
            if (leftGenderScale != 1.0f) {
                // The pivot is the slot's bottom-left corner; the pair and single heights are both
                // 2320, so this is the doll's baseline.
                canvas.scale(leftGenderScale, leftGenderScale, 0, systemToNewDesignScale * cpCrossdressOriginalHeight);
            }
        } else {
            // The right slot starts at 2482 - margin - 1800 design pixels, scaled to system size.
            canvas.translate(systemToNewDesignScale * (cpCrossdressOriginalWidth - rightOriginalMarginRight - singleCrossdressOriginalWidth), 0);
            if (rightGenderScale != 1.0f) {
                // The pivot is the slot's bottom-right corner, so a shrunk right doll keeps its
                // right edge and baseline.
                canvas.scale(rightGenderScale, rightGenderScale, systemToNewDesignScale * singleCrossdressOriginalWidth, systemToNewDesignScale * cpCrossdressOriginalHeight);
            }
        }
    }

    /**
     * Code 2 is treated as female and anything else as male, matching WOMAN_NUMBER and MAN_NUMBER,
     * e.g. (2, 1) gives FemaleAndMale and (0, 0) gives MaleAndMale.
     */
    public static CPCrossDressLayout look(int selfGender, int toEsGender) {
        if (selfGender == 2) {
            if (toEsGender == 1) {
                return FemaleAndMale;
            }
            return FemaleAndFemale;
        } else {
            if (toEsGender == 2) {
                return MaleAndFemale;
            }
            return MaleAndMale;
        }
    }
}
