package com.pelnoren.chunk.app.tools.hint.dialog;

/**
 * 悬浮类型弹框的配置：点击按钮后是否关闭、能否被返回键或点击外部取消。
 */
public class DialogTypeConfig {
    private boolean isActionDismiss = true;
    private boolean isCancelable = true;
    private boolean isCancelableTouchOutside = true;

    public DialogTypeConfig setActionDismiss(boolean actionDismiss) {
        isActionDismiss = actionDismiss;
        return this;
    }

    public DialogTypeConfig setCancelable(boolean cancelable) {
        isCancelable = cancelable;
        return this;
    }

    public DialogTypeConfig setCancelableTouchOutside(boolean cancelableTouchOutside) {
        isCancelableTouchOutside = cancelableTouchOutside;
        return this;
    }

    public boolean isActionDismiss() {
        return isActionDismiss;
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    public boolean isCancelableTouchOutside() {
        return isCancelableTouchOutside;
    }
}
