/*
 * Callback with no arguments, stored by HintsRecorder beside its action text.
 */
package com.pelnoren.chunk.app.tools.hint;

public interface HintAction {

    void onAction();

}
