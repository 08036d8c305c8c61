/*
 * Controls a running image render. It replaces the dynamic image list, or the fixed image or video
 * source given by path, and moves progress forward.
 */
package com.mc.videokit.kit.render.image.console;

import com.mc.videokit.kit.render.image.element.DynamicElement;

import java.util.List;

public interface MCImageRenderConsole {
    void resetDynamicImageElements(List<DynamicElement> elements);
    void resetFixedImageElement(String path);
    void resetVideoElement(String path);
    void updateProgress(long progress);
}
