/*
 * Preset dialog configuration that turns the action-dismiss option on and turns off both
 * back-press cancelling and cancelling by an outside touch.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.custom;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogTypeConfig;

/**
 * 不可取消的对话框配置
 */
public class UnCancelableConfig extends DialogTypeConfig {

    public UnCancelableConfig() {
        setActionDismiss(true).setCancelable(false).setCancelableTouchOutside(false);
    }

}
