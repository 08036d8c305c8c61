// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament;

/**
 * Frame pacing and clear settings are kept; beginFrame answers false, so no frame is drawn.
 */
public class Renderer {
    public static class ClearOptions {
        public float[] clearColor = {0f, 0f, 0f, 0f};
        public boolean clear;
    }

    public static class FrameRateOptions {
        public float interval = 1f / 60f;
    }

    public static class DisplayInfo {
        public float refreshRate = 60f;
    }

    private ClearOptions clearOptions = new ClearOptions();
    private FrameRateOptions frameRateOptions = new FrameRateOptions();
    private DisplayInfo displayInfo = new DisplayInfo();

    public ClearOptions getClearOptions() {
        return clearOptions;
    }

    public void setClearOptions(ClearOptions options) {
        clearOptions = options;
    }

    public FrameRateOptions getFrameRateOptions() {
        return frameRateOptions;
    }

    public void setFrameRateOptions(FrameRateOptions options) {
        frameRateOptions = options;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(DisplayInfo info) {
        displayInfo = info;
    }

    public boolean beginFrame(SwapChain swapChain, long frameTimeNanos) {
        return false;
    }

    public void render(View view) {
    }

    public void endFrame() {
    }
}
