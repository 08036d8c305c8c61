/*
 * Animation element that holds a start state and an end state of position, scale and alpha, plus a
 * duration and an optional delegate that gives scale and alpha for an appear percentage.
 */
package com.pelnoren.glanim.impl.veloctity;

import com.pelnoren.glanim.entity.AnimationElement;

public final class VelocityAnimationElement extends AnimationElement
{
    /**
     * Maps an appear percentage to a scale value and an alpha value.
     */
    public interface ScaleAndAlphaDelegate
    {
        float onProvideCurrentScale(float appearPercentage);

        float onProvideCurrentAlpha(float appearPercentage);
    }

    /**
     * Both state arrays use the layout x, y, scale, alpha.
     */
    public final float[] startState = new float[4];
    public final float[] endState = new float[4];
    /**
     * Current x and y, seeded from the start position by init.
     */
    public final float[] position = new float[2];
    public float duration;
    public ScaleAndAlphaDelegate scaleAndAlphaDelegate;

    public VelocityAnimationElement(int key)
    {
        super(key);
    }

    /**
     * Resets the element for a new run, so position starts equal to the start position.
     */
    public void init(float startPosX, float startPosY, float startScale, float startAlpha, float endPosX, float endPosY, float endScale, float endAlpha,
                     float duration)
    {
        position[0] = startPosX;
        position[1] = startPosY;
        startState[0] = startPosX;
        startState[1] = startPosY;
        startState[2] = startScale;
        startState[3] = startAlpha;
        endState[0] = endPosX;
        endState[1] = endPosY;
        endState[2] = endScale;
        endState[3] = endAlpha;
        this.duration = duration;
    }

    public void setScaleAndAlphaDelegate(ScaleAndAlphaDelegate scaleAndAlphaDelegate)
    {
        this.scaleAndAlphaDelegate = scaleAndAlphaDelegate;
    }
}
