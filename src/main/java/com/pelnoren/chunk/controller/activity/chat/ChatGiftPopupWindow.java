/*
 * Shows a gift animation in a non-focusable popup of the caller's size and closes it on a click,
 * on any touch, or when the animation ends. The constructor inflates the layout, starts the
 * animation and registers the end listener. dismiss() releases the animation view before closing
 * the window.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.party.R;

/**
 * 私聊送礼弹窗
 */
public class ChatGiftPopupWindow extends PopupWindow {

    /**
     * Set in the constructor and nulled on the first dismiss, so a later dismiss skips the clear.
     */
    private AutoHeightDefaultAnimationView mAutoHeightDefaultAnimationView = null;

    /**
     * width and height are used directly as the popup size; the animation starts playing before
     * the constructor returns.
     */
    public ChatGiftPopupWindow(Context context, int width, int height, final AbsLottieAnimationEntity animation) {
        super();
        View view = LayoutInflater.from(context).inflate(R.layout.chat_gift_popup_window_layout, null);
        setWidth(width);
        setHeight(height);
        setContentView(view);
        // Non-focusable, with no input method needed, so showing the popup leaves focus and the
        // keyboard in the window below untouched.
        setFocusable(false);
        // Unclipped, so the popup may extend past the screen edges.
        setClippingEnabled(false);
        setTouchable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        view.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                dismiss();
            }
        });

        // Any touch closes the popup; returning false still lets the touch go on to the content
        // view.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return false;
            }
        });

        mAutoHeightDefaultAnimationView = (AutoHeightDefaultAnimationView)view.findViewById(R.id.autoAnimationView);
        mAutoHeightDefaultAnimationView.prepareAndPlayAnimation(animation);

        // Closes the popup once playback finishes; the log prints the entity through its toString.
        EffectAnimationListenerAdapter listener = new EffectAnimationListenerAdapter(){
            @Override
            public void onAnimationEnd() {
                LogUtil.d("动画播放完成  动画ID-->"+animation);
                dismiss();
            }
        };
        mAutoHeightDefaultAnimationView.addAnimatorListener(listener);
    }

    /**
     * Several triggers (click, touch, animation end) can each call this. Taking and nulling the
     * field first means clear() runs at most once.
     */
    @Override
    public void dismiss() {
        AutoHeightDefaultAnimationView animationView = mAutoHeightDefaultAnimationView;
        mAutoHeightDefaultAnimationView = null;
        if (animationView != null) animationView.clear();
        super.dismiss();
    }
}
