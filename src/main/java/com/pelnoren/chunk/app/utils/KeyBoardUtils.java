/*
 * Infers soft-keyboard visibility on each layout pass of targetView's tree: it measures how much
 * of the root view lies below the visible window frame, compares that with a third of the root
 * height, and calls the registered listener with show or hide. The isKeyBoardSet flag gates those
 * calls, and only callers and removeKeyBoardListener change it.
 */
package com.pelnoren.chunk.app.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyBoardUtils {
    private final View rootLayout;
    private final View targetView;
    /**
     * Gates the callbacks: show fires only while false and hide only while true; the layout
     * listener never changes it itself.
     */
    private boolean isKeyBoardSet = false;

    private OnKeyBoardListener onkeyBoardListener;

    public KeyBoardUtils(View rootLayout, View targetView) {
        this.rootLayout = rootLayout;
        this.targetView = targetView;
    }


    public void isKeyBoardSet(boolean isKeyBoardSet) {
        this.isKeyBoardSet = isKeyBoardSet;
    }

    public boolean getKeyBoardSet() {
        return isKeyBoardSet;
    }

    public void addKeyBoardListener(OnKeyBoardListener listener) {
        // Removing first keeps the same listener from being registered twice when this is called
        // again.
        CommonUtils.removeGlobalOnLayoutListener(targetView,onGlobalLayoutListener);
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        onkeyBoardListener = listener;
    }

    public void removeKeyBoardListener() {
        CommonUtils.removeGlobalOnLayoutListener(targetView,onGlobalLayoutListener);
        onkeyBoardListener = null;
        isKeyBoardSet = false;
    }

    //软键盘监听
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //获取root在窗体的可视区域
            rootLayout.getWindowVisibleDisplayFrame(r);
            //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
            int rootInvisibleHeight = rootLayout.getRootView().getHeight() - r.bottom;

            //若不可视区域高度大于1/3屏幕高度，则键盘显示
            if (rootInvisibleHeight > rootLayout.getRootView().getHeight() / 3) {
                // Example: root height 1920 and visible bottom 1100 give 820, above 640, so the
                // keyboard counts as shown; while the flag stays false, keyBoardShow fires again
                // on every such pass.
                if (isKeyBoardSet) {
                    return;
                }
                if (onkeyBoardListener != null) {
                    onkeyBoardListener.keyBoardShow(rootInvisibleHeight);
                }
            } else {
                //键盘隐藏
                if (!isKeyBoardSet) {
                    // Hide is reported only after a caller has set the flag true, and it repeats
                    // on each pass until the flag is cleared.
                    return;
                }
                if (onkeyBoardListener != null) {
                    onkeyBoardListener.keyBoardHide();
                }
            }
        }
    };

    public interface OnKeyBoardListener {
        void keyBoardShow(int keyboardHeight);

        void keyBoardHide();
    }
}
