package com.pelnoren.chunk.app.tools.hint.dialog;

/**
 * 悬浮类型弹框的类型：每个类型在 {@link DialogHintManager#configure} 中配置其 {@link DialogTypeConfig}。
 */
public final class DialogConfig {

    private DialogConfig() {
    }

    public enum Type implements DialogHint.DialogType {
        /**
         * Back and an outside touch cancel the dialog.
         */
        Cancelable,
        /**
         * Only the dialog's own buttons close it.
         */
        UnCancelable
    }
}
