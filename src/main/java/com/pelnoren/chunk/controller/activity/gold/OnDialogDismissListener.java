/*
 * Callbacks for a dialog closing and for showing a tip by int type.
 */
package com.pelnoren.chunk.controller.activity.gold;

import android.content.DialogInterface;

/**
 * 金商城拟态框消失回调
 */
public interface OnDialogDismissListener {
    public void onDismiss(DialogInterface dialog);
    public void showTips(int type);
}
