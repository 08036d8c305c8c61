/*
 * Turns a view about its vertical axis with a Camera, moving linearly from degreeStart to
 * degreeEnd around the view's centre; both default to 0, which leaves the view unrotated.
 */
package com.pelnoren.chunk.controller.activity.groom.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class RotateYAnimation extends Animation {
    private final Camera camera = new Camera();

    private int centerX;
    private int centerY;

    private int degreeStart = 0;
    private int degreeEnd = 0;

    public void setDegree(int degreeStart, int degreeEnd) {
        this.degreeStart = degreeStart;
        this.degreeEnd = degreeEnd;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        centerX = width / 2;
        // The pivot height equals half the height, so it is the view's true vertical centre.
        centerY = height / 2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();

        // The Camera is reused each frame, so save and restore stop rotations from piling up.
        camera.save();
        camera.rotateY(degreeStart + (degreeEnd - degreeStart) * interpolatedTime);
        camera.getMatrix(matrix);
        // Moves the centre to the origin and back around the camera matrix; for example, a turn
        // from 0 to 180 is at 90 degrees, edge-on, at time 0.5.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        camera.restore();
    }
}
