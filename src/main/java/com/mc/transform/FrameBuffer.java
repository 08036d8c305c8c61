/*
 * Holds one quad's positions and texture coordinates in triangle-strip order, starting as the full
 * -1..1 and 0..1 rectangles, and rewrites them in place. computeScaleTexCoords picks a 0..1
 * rectangle by mode and passes it to setVertexRect, which maps it to clip space with y flipped.
 * computeCropTexCoords reads those vertices to choose texture coordinates, so it should follow the
 * vertex update. Returned arrays are the instance's own fields.
 */
package com.mc.transform;

import android.graphics.RectF;

public final class FrameBuffer {

    public static final class Rotation {

        // Values outside 0..4 fall back to 0
        public static int sanitize(final int n) {
            // Keeps the five modes computeScaleTexCoords handles.
            return n >= 0 && n <= 4 ? n : 0;
        }
    }

    public final float[] vertices;
    public final float[] texCoords;

    /**
     * Last rectangle given to setVertexRect, in 0..1 space with top measured from the top edge.
     */
    public final RectF bounds;

    /**
     * View width, view height, frame width and frame height from the last computeCropTexCoords; -1
     * until then.
     */
    public final int[] viewSize;

    public FrameBuffer() {
        vertices = new float[8];
        texCoords = new float[8];
        bounds = new RectF();
        viewSize = new int[4];
        reset();
    }

    public void reset() {
        // Order is bottom-left, bottom-right, top-left, top-right, with texCoords in the same
        // order.
        vertices[0] = -1;
        vertices[1] = -1;
        vertices[2] = 1;
        vertices[3] = -1;
        vertices[4] = -1;
        vertices[5] = 1;
        vertices[6] = 1;
        vertices[7] = 1;
        // Matches the full quad, so setVertexRect(0, 0, 1, 1) leaves vertices unchanged.
        bounds.set(0, 0, 1, 1);

        texCoords[0] = 0;
        texCoords[1] = 0;
        texCoords[2] = 1;
        texCoords[3] = 0;
        texCoords[4] = 0;
        texCoords[5] = 1;
        texCoords[6] = 1;
        texCoords[7] = 1;

        viewSize[0] = -1;
        viewSize[1] = -1;
        viewSize[2] = -1;
        viewSize[3] = -1;
    }

    public float[] computeScaleTexCoords(int scale, int viewWidth, int viewHeight, int frameWidth, int frameHeight) {
        if (scale == 1) {
            // These are the view-to-frame width and height ratios; view 1000x500 with frame
            // 500x500 gives 2 and 1, temp 1, so x spans -0.5..1.5, clip x -2..2.
            float viewAspect = 1F * viewWidth / frameWidth;
            float frameAspect = 1F * viewHeight / frameHeight;
            float left, right, top, bottom;
            if (viewAspect > frameAspect) {
                float temp = viewAspect / frameAspect / 2;
                left = 0.5F - temp;
                right = 0.5F + temp;
                top = 0;
                bottom = 1;
            } else {
                float temp = frameAspect / viewAspect / 2;
                left = 0;
                right = 1;
                top = 0.5F - temp;
                bottom = 0.5F + temp;
            }
            return setVertexRect(left, top, right, bottom);
        } else if (scale == 0) {
            // Branches swapped: the same sizes give temp 0.25, y 0.25..0.75, clip y -0.5..0.5.
            float viewAspect = 1F * viewWidth / frameWidth;
            float frameAspect = 1F * viewHeight / frameHeight;
            float left, right, top, bottom;
            if (viewAspect > frameAspect) {
                float temp = frameAspect / viewAspect / 2;
                left = 0;
                right = 1;
                top = 0.5F - temp;
                bottom = 0.5F + temp;
            } else {
                float temp = viewAspect / frameAspect / 2;
                left = 0.5F - temp;
                right = 0.5F + temp;
                top = 0;
                bottom = 1;
            }
            return setVertexRect(left, top, right, bottom);
        } else if (scale == 2) {
            // Full width with a centred band of height heightRatio/widthRatio; mode 4 anchors that
            // height at the top, e.g. 0.5 gives clip y 0..1.
            float viewAspect = 1F * viewHeight / frameHeight;
            float frameAspect = 1F * viewWidth / frameWidth;
            float temp = viewAspect / frameAspect / 2;
            float top = 0.5F - temp;
            float bottom = 0.5F + temp;
            return setVertexRect(0, top, 1, bottom);
        } else if (scale == 4) {
            float viewAspect = 1F * viewHeight / frameHeight;
            float frameAspect = 1F * viewWidth / frameWidth;
            float temp = viewAspect / frameAspect;
            return setVertexRect(0, 0, 1, temp);
        } else if (scale == 3) {
            return setVertexRect(0, 0, 1, 1);
        } else {
            // Any other mode returns the current vertices untouched.
            return this.vertices;
        }
    }

    public float[] computeCropTexCoords(int crop, int viewWidth, int viewHeight, int frameWidth, int frameHeight) {
        // Frame aspect as stretched over the current quad; for the full quad this is
        // frameWidth/frameHeight.
        final float viewAspect = (vertices[2] - vertices[0]) / 2F * frameWidth / ((vertices[5] - vertices[1]) / 2F * frameHeight);
        final float frameAspect = 1F * viewWidth / viewHeight;
        final float temp;
        // Exact float comparison; only equal aspects take the untrimmed branch.
        if (viewAspect != frameAspect) {
            // Both mean a wider frame with crop 1 or 0; frame 1920x1080 in a 1000x1000 view gives
            // temp (1000 - 562.5)/1000/2, about 0.219, so t runs 0.219..0.781.
            if ((viewAspect > frameAspect && crop == 1) || ((frameAspect < viewAspect && crop == 0))) {
                temp = (viewHeight - viewWidth / viewAspect) / viewHeight * 1F / 2F;
                texCoords[0] = 0;
                texCoords[1] = temp;
                texCoords[2] = 1;
                texCoords[3] = temp;
                texCoords[4] = 0;
                texCoords[5] = 1 - temp;
                texCoords[6] = 1;
                texCoords[7] = 1 - temp;
            } else {
                if (crop == 2) {
                    temp = (viewHeight - viewWidth / viewAspect) / viewHeight * 1F / 2F;
                    texCoords[0] = 0;
                    texCoords[1] = temp;
                    texCoords[2] = 1;
                    texCoords[3] = temp;
                    texCoords[4] = 0;
                    texCoords[5] = 1 - temp;
                    texCoords[6] = 1;
                    texCoords[7] = 1 - temp;
                } else if (crop == 4) {
                    // Takes the full trim from the first two vertices' t only, leaving the other
                    // edge at 1.
                    temp = (viewHeight - viewWidth / viewAspect) / viewHeight * 1F;
                    texCoords[0] = 0;
                    texCoords[1] = temp;
                    texCoords[2] = 1;
                    texCoords[3] = temp;
                    texCoords[4] = 0;
                    texCoords[5] = 1;
                    texCoords[6] = 1;
                    texCoords[7] = 1;
                } else {
                    // Trims s on both sides: aspect 1 in a 1000x500 view gives temp 0.25, so s
                    // runs 0.25..0.75.
                    temp = (viewWidth - viewHeight * viewAspect) / viewWidth * 1F / 2F;
                    texCoords[0] = 0 + temp;
                    texCoords[1] = 0;
                    texCoords[4] = 0 + temp;
                    texCoords[5] = 1;
                    texCoords[2] = 1 - temp;
                    texCoords[3] = 0;
                    texCoords[6] = 1 - temp;
                    texCoords[7] = 1;
                }
            }
        } else {
            texCoords[0] = 0;
            texCoords[1] = 0;
            texCoords[2] = 1;
            texCoords[3] = 0;
            texCoords[4] = 0;
            texCoords[5] = 1;
            texCoords[6] = 1;
            texCoords[7] = 1;
        }
        // Recorded in every branch.
        viewSize[0] = viewWidth;
        viewSize[1] = viewHeight;
        viewSize[2] = frameWidth;
        viewSize[3] = frameHeight;
        return texCoords;
    }

    public float[] setFlippedTexCoords(float left, float top, float right, float bottom) {
        // Flips vertically: bottom 0.75 becomes t 0.25 on the first two vertices.
        final float flippedTop = 1F - bottom;
        final float flippedBottom = 1F - top;
        texCoords[0] = left;
        texCoords[1] = flippedTop;
        texCoords[2] = right;
        texCoords[3] = flippedTop;
        texCoords[4] = left;
        texCoords[5] = flippedBottom;
        texCoords[6] = right;
        texCoords[7] = flippedBottom;
        return texCoords;
    }

    public float[] setVertexRect(float left, float top, float right, float bottom) {
        // An unchanged rectangle skips the rewrite.
        if (bounds.left != left || bounds.right != right || bounds.top != top || bounds.bottom != bottom) {
            // Maps 0..1 to -1..1 with y inverted: top 0.25 and bottom 0.75 give clip y -0.5..0.5.
            final float flippedTop = 2F * (1F - bottom) - 1F;
            final float flippedBottom = 2F * (1F - top) - 1F;
            final float mappedLeft = 2F * left - 1F;
            final float mappedRight = 2F * right - 1F;
            vertices[0] = mappedLeft;
            vertices[1] = flippedTop;
            vertices[2] = mappedRight;
            vertices[3] = flippedTop;
            vertices[4] = mappedLeft;
            vertices[5] = flippedBottom;
            vertices[6] = mappedRight;
            vertices[7] = flippedBottom;
            bounds.set(left, top, right, bottom);
        }
        return vertices;
    }
}
