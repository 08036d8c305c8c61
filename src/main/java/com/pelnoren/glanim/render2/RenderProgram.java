package com.pelnoren.glanim.render2;

import com.pelnoren.glanim.entity.AnimationElement;
import com.pelnoren.glanim.entity.ElementTextureBuilder;
import com.pelnoren.glanim.entity.ExtraFixedElementTextureBuilder;

import java.util.List;

/**
 * Draws the live elements of an animation on the render thread, with its GL context current.
 */
public abstract class RenderProgram<T extends AnimationElement> {

    public abstract void onCreate(ElementTextureBuilder[] builders);

    public abstract void onSizeChanged(int width, int height);

    /**
     * Draws the elements at this time; the progress of each is (now - start) / duration.
     */
    public abstract void onDraw(List<T> elements, long nowMillis);

    /**
     * A finished or cleared element.
     */
    public abstract void recycle(T element);

    public abstract void openExtraFixedElement(ExtraFixedElementTextureBuilder builder);

    public abstract void setExtraFixedElementLocation(int x, int y);

    public abstract void setExtraFixedElementSize(int width, int height);

    public abstract void onDestroy();
}
