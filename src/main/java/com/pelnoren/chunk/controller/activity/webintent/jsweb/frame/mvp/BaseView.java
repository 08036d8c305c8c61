/*
 * View hooks marking the start and end of lengthy work.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.frame.mvp;

public interface BaseView {

    void onTimeConsumingTaskStarted();

    void onTimeConsumingTaskFinished();
}
