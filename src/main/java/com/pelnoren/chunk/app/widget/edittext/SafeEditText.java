/*
 * Edit text that blocks selection and clipboard use: long-click is off, the selection action mode
 * is refused with an emptied menu, every context-menu item is swallowed, and suggestions are
 * disabled. A touch listener consumes each touch, so the widget's own touch handling never runs.
 * Instead, each touch event requests focus, replaces the clipboard's primary clip and forces the
 * soft keyboard open.
 */
package com.pelnoren.chunk.app.widget.edittext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelnoren.chunk.app.base.BaseEditText;

/**
 * 禁止长按、选择、复制、剪切、粘贴的输入框
 */
public class SafeEditText extends BaseEditText {
    public SafeEditText(Context context) {
        super(context);
        init(context);
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SafeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLongClickable(false);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Clearing the menu and returning false stops the selection action mode from
                // starting, so no copy or cut items appear.
                if (menu != null && menu.size() > 0) {
                    menu.clear();
                }
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                if (menu != null && menu.size() > 0) {
                    menu.clear();
                }
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        setTextIsSelectable(false);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                onInterceptTouch();
                // Returning true consumes down, move and up events alike, so taps do not move the
                // cursor and onInterceptTouch runs once for each event.
                return true;
            }
        });
    }

    private void onInterceptTouch() {
        this.requestFocus();
        Context context = getContext();
        if (context != null) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                // Replacing the primary clip discards whatever was copied before. Any failure from
                // setPrimaryClip is ignored.
                ClipData clipData = ClipData.newPlainText("", "");
                try {
                    clipboardManager.setPrimaryClip(clipData);
                } catch (Exception e) {

                }
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is opened here because the consumed touch never reaches the
                // widget's own touch handling.
                imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    boolean canPaste() {
        return false;
    }

    boolean canSelectAllText() {
        return false;
    }

    boolean canSelectText() {
        return false;
    }

    boolean textCanBeSelected() {
        return false;
    }

    boolean canCut() {
        return false;
    }

    boolean canCopy() {
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Every menu id, including paste, copy and cut, returns true without doing anything.
        return true;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }
}
