/*
 * Preset dialog config with action dismissal, cancellation and outside-touch cancellation all
 * enabled.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.custom;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogTypeConfig;

public class CancelableConfig extends DialogTypeConfig {
    public CancelableConfig(){
        setActionDismiss(true).setCancelable(true).setCancelableTouchOutside(true);
    }
}
