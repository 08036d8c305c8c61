/*
 * A single-method callback that receives the root view an implementer should capture.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export;

import android.view.View;

public interface InstrumentAccompaniedScreenshotCallback {

    /**
     * @param view 需要进行截图的根视图
     */
    void onScreenshot(View view);


}
