/*
 * Base class for an input bar that sits above the soft keyboard and keeps its view positioned as
 * the keyboard height and its own height change. Subclasses supply the bar view, the quick, emoji
 * and extension fragments, and lifecycle hooks. Package code drives it through createView,
 * updateSoftKeyboardHeight and destroyView. Each height change is routed to
 * onUpdateSoftKeyboardHeight. A subclass sends requests back out through switchInputType and
 * enableAutoCloseWhileSoftKeyboardClosed.
 */
package com.pelnoren.chunk.app.base.input;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class SoftKeyboardInputBarHolder {

    /**
     * While this is null, both request methods at the bottom drop the call silently.
     */
    SoftKeyboardAction mAction;
    View mContentView;
    /**
     * Both heights are in pixels and are compared before every update, so an unchanged value does
     * not trigger a repositioning.
     */
    int mSoftKeyboardHeight = 0;
    int mInputBarHeight = 0;

    protected abstract View onCreateView(LayoutInflater inflater,
                                         ViewGroup container);

    protected abstract
    @InputBarType
    int provideInputBarType();

    protected abstract Fragment provideQuickInputFragment();

    protected abstract Fragment provideEmojiInputFragment();

    protected abstract Fragment provideExtInputFragment();

    protected abstract void releaseQuickInputFragment(Fragment fragment);

    protected abstract void releaseEmojiInputFragment(Fragment fragment);

    protected abstract void releaseExtInputFragment(Fragment fragment);

    protected abstract View onSoftKeyBoardWillOpen(@InputType int preType);

    protected void onViewCreated(View view) {
    }

    protected void onDestroyView() {
    }

    protected void onSoftKeyboardOpened(@InputType int preType) {
    }

    protected void onSoftKeyboardWillClose() {
    }

    protected void onSoftKeyboardClosed() {
    }

    protected void onViewDestroyed() {
    }

    /**
     * By default this lifts the bar by the keyboard height, so 800 gives translationY -800;
     * inputBarHeight is unused here.
     */
    protected void onUpdateSoftKeyboardHeight(View inputView, final int softKeyboardHeight,
                                              final int inputBarHeight) {
        inputView.setTranslationY(-softKeyboardHeight);
    }

    private final View.OnLayoutChangeListener mContentViewLayoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The bar's height comes from its new bounds, e.g. top 0 and bottom 120 give
                    // 120; a move that keeps the height causes no update.
                    int inputBarHeight = bottom - top;
                    if (inputBarHeight != mInputBarHeight) {
                        mInputBarHeight = inputBarHeight;
                        View contentView = mContentView;
                        if (contentView != null) {
                            onUpdateSoftKeyboardHeight(contentView, mSoftKeyboardHeight, mInputBarHeight);
                        }
                    }
                }
            };

    void updateSoftKeyboardHeight(final int softKeyboardHeight) {
        // The height is stored even with no view yet, so a later createView positions the bar with
        // it.
        if (softKeyboardHeight != mSoftKeyboardHeight) {
            mSoftKeyboardHeight = softKeyboardHeight;
            View contentView = mContentView;
            if (contentView != null) {
                onUpdateSoftKeyboardHeight(contentView, softKeyboardHeight, mInputBarHeight);
            }
        }
    }

    final void createView(LayoutInflater inflater, ViewGroup container) {
        View contentView = mContentView;
        // An existing content view is reused instead of building a new one.
        if (contentView == null) {
            contentView = onCreateView(inflater, container);
        }
        if (contentView != null) {
            onViewCreated(contentView);
            // This can be 0 before the first layout pass; the layout listener corrects it
            // afterwards.
            mInputBarHeight = contentView.getHeight();
            contentView.addOnLayoutChangeListener(mContentViewLayoutChangeListener);
            onUpdateSoftKeyboardHeight(contentView, mSoftKeyboardHeight, mInputBarHeight);
            mContentView = contentView;
        }
    }

    final void destroyView() {
        View contentView = mContentView;
        if (contentView != null) {
            contentView.removeOnLayoutChangeListener(mContentViewLayoutChangeListener);
            // The height is reset to zero and the update runs again so overrides see the bar gone;
            // mContentView is kept for reuse.
            mInputBarHeight = 0;
            onUpdateSoftKeyboardHeight(contentView, mSoftKeyboardHeight, mInputBarHeight);
        }
        // Both hooks run even when no view was ever created.
        onDestroyView();
        onViewDestroyed();
    }

    protected final void switchInputType(@InputType int type) {
        SoftKeyboardAction action = mAction;
        if (action != null) {
            action.switchInputType(this, type);
        }
    }

    protected final void enableAutoCloseWhileSoftKeyboardClosed(boolean enable) {
        SoftKeyboardAction action = mAction;
        if (action != null) {
            action.enableAutoCloseWhileSoftKeyboardClosed(this, enable);
        }
    }
}
