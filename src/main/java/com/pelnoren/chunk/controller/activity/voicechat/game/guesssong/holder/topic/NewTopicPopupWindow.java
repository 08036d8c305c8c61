/*
 * Shows a fixed-size, non-focusable popup that announces a new question. A tap on its content, or
 * any touch the window intercepts, closes it, and showAsDropDown also schedules a delayed close.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * 有新题目提示窗口
 */
public class NewTopicPopupWindow extends PopupWindow {

    public NewTopicPopupWindow(Context context){
        View contentView = LayoutInflater.from(context).inflate(R.layout.new_topic_popup_window_layout,null);
        setContentView(contentView);
        setWidth(DipPxConversion.dip2px(230.0F));
        setHeight(DipPxConversion.dip2px(158.0F));
        setFocusable(false);
        setOutsideTouchable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        contentView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                dismiss();
            }
        });
        // The interceptor dismisses on every touch but returns false, so the window still handles
        // the event as usual.
        setTouchInterceptor((v, event) -> {
            dismiss();
            return false;
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        new Task(257, (taskId, params, resultObj) -> {
            // The delayed callback checks isShowing() because a touch may already have closed the
            // popup before the timer fires.
            if (isShowing()) dismiss();
        }).postToUI(8 * 1000);
    }
}
