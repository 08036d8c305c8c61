package com.pelnoren.chunk.app.tools.hint.popup;

/**
 * 气泡提示的样式：浅色或深色，显示在锚点上方或下方。
 */
public final class PopupConfig {

    private PopupConfig() {
    }

    public enum Type {
        LightAbove(false, false),
        LightBelow(false, true),
        DarkAbove(true, false),
        DarkBelow(true, true);

        public final boolean IS_DARK_TYPE;
        public final boolean IS_BELOW_TYPE;

        Type(boolean isDark, boolean isBelow) {
            IS_DARK_TYPE = isDark;
            IS_BELOW_TYPE = isBelow;
        }
    }
}
