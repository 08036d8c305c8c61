/*
 * Animator for VelocityAnimationElement items; its only addition to BaseAnimator is supplying a
 * VelocityElementRenderer as the render program.
 */
package com.pelnoren.glanim.impl.veloctity;

import com.pelnoren.glanim.core.BaseAnimator;
import com.pelnoren.glanim.render.VelocityElementRenderer;
import com.pelnoren.glanim.render2.RenderProgram;

public final class VelocityAnimation extends BaseAnimator<VelocityAnimationElement>
{
    @Override
    public final RenderProgram<VelocityAnimationElement> createRenderer()
    {
        return new VelocityElementRenderer();
    }
}
