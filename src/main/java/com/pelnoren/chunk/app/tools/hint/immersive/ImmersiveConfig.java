package com.pelnoren.chunk.app.tools.hint.immersive;

/**
 * 沉浸式提示的类型：每个类型在 {@link ImmersiveHintManager#configure} 中配置其 {@link ImmersiveTypeConfig}。
 */
public final class ImmersiveConfig {

    private ImmersiveConfig() {
    }

    public enum Type {
        Succeed(1),
        Failed(2),
        Hint(3),
        Warning(4),
        MoodUpload(0),
        CustomHorizontal(0),
        CustomNone(0),
        PrivateChat(0);

        /**
         * The number a web page uses for this type through the JS bridge; 0 for the types a page
         * cannot ask for.
         */
        private final int jsBridgeType;

        Type(int jsBridgeType) {
            this.jsBridgeType = jsBridgeType;
        }

        /**
         * Returns null for a number that names no type a page may show.
         */
        public static Type lookFromJsBridge(int type) {
            if (type != 0) {
                for (Type t : values()) {
                    if (t.jsBridgeType == type) {
                        return t;
                    }
                }
            }
            return null;
        }
    }
}
