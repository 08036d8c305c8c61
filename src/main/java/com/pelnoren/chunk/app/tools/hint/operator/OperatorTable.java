/*
 * Builds a dialog anchored to the bottom of the screen that lists selectable items plus an
 * optional close control, and routes its showing and hiding through a shared priority queue. A
 * make method creates the table, which builds the dialog at once only when both a type and an
 * activity are given. addItem and addItems collect entries, setStyle and setOnCloseListener shape
 * the close control, and show() then inflates every item view and enqueues the inner operator with
 * priority 200. The table leaves the queue through dismiss(), through the close control, or when
 * the root view detaches from its window.
 */
package com.pelnoren.chunk.app.tools.hint.operator;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.widget.ViewHelper;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * E is the item type, and all items share one OperatorConfig.Type, so every row, divider and the
 * close control take their colours from it.
 */
public class OperatorTable<E extends OperatorConfig.AbsItem> {
    // 操作表操作优先级，外部不允许作修改
    private final int mPriority = 200;
    // 操作表配置样式类型
    private final OperatorConfig.Type<E> mType;
    // 弹出框
    private Dialog mDialog;
    /**
     * Held weakly so the table does not keep the activity alive; show() re-reads it and does
     * nothing once it has been cleared or is finishing.
     */
    private final WeakReference<Activity> mActivity;
    // 操作表操作接口的实现
    private final OperatorTableManager.OperateInterface mOperator = new OperatorTableManager.OperateInterface() {
        @Override
        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        @Override
        public void show() {
            // The guard makes a repeated show call harmless and does nothing when the dialog was
            // never built.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        public void hide(int FLAG) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                // The flag is cleared on the next show, so until then dismiss() is a no-op for
                // this instance.
                mFlags |= FLAG_IS_DISMISSED;
            }
        }

        @Override
        public void onChecked(OperatorConfig.AbsItem<?, ?> item) {
            synchronized (this) {
                for (E e : mItems) {
                    if (e != item) {
                        e.setSelected(false);
                    } else {
                        e.setSelected(true);
                    }
                }
            }
        }
    };
    // 操作表包含的条目
    private final List<E> mItems;
    // 关闭监听
    private HintAction mCloseListener;

    /**
     * A value of 1 adds a plain close text view, 2 adds a close row with its own divider and an
     * outline, and any other value adds no close control.
     */
    private int mStyle = 1;
    private int mCloseStringResId = R.string.cancel;

    /**
     * 标记是否关闭
     */
    private static final int FLAG_IS_DISMISSED = 0x00000001;
    /**
     * Bit set of state flags; FLAG_IS_DISMISSED is the only bit used.
     */
    private int mFlags;

    /**
     * Without a type or an activity no dialog is built, so later calls to show() do nothing for
     * this instance.
     */
    private OperatorTable(OperatorConfig.Type<E> type, Activity activity) {
        mType = type;
        mItems = new ArrayList<>();
        mActivity = new WeakReference<>(activity);
        if (type != null && activity != null) {
            buildDialog(activity);
        }
    }
    /**
     * Same as the two-argument form, but the close label uses the given string resource instead of
     * R.string.cancel.
     */
    private OperatorTable(OperatorConfig.Type<E> type, Activity activity, int closeStringResId) {
        mType = type;
        mItems = new ArrayList<>();
        mCloseStringResId = closeStringResId;
        mActivity = new WeakReference<>(activity);
        if (type != null && activity != null) {
            buildDialog(activity);
        }
    }

    /*******************
     * Builder
     *****************************************/
    public static <E extends OperatorConfig.AbsItem> OperatorTable<E> make(OperatorConfig.Type<E> type, Activity activity) {
        return new OperatorTable<>(type, activity);
    }

    public static <E extends OperatorConfig.AbsItem> OperatorTable<E> make(OperatorConfig.Type<E> type, Activity activity, int closeStringResId) {
        return new OperatorTable<>(type, activity, closeStringResId);
    }

    /*********************
     * Method
     ********************************/
    public static void hideBelowPriority(@OperatorTablePriority int priority) {
        // Static, so it acts on the manager's queue rather than on any one table.
        OperatorTableManager.ins().hideBelowPriority(priority);
    }

    /**
     * Items are shown in insertion order; null is ignored, and the same item may be added twice.
     */
    public OperatorTable<E> addItem(E e) {
        if (e != null) {
            synchronized (this) {
                mItems.add(e);
            }
        }
        return this;
    }

    @SafeVarargs
    public final OperatorTable<E> addItems(E... e) {
        // Null entries are skipped one by one; a null or empty array leaves the list unchanged.
        if (e != null && e.length > 0) {
            synchronized (this) {
                try {
                    for (int i = 0; i < e.length; i++) {
                        if (e[i] != null) {
                            mItems.add(e[i]);
                        }
                    }
                } catch (IndexOutOfBoundsException ex) {
                }
            }
        }
        return this;
    }

    public final OperatorTable<E> setStyle(int style) {
        mStyle = style;
        return this;
    }

    public OperatorTable<E> setOnCloseListener(HintAction mCloseListener) {
        this.mCloseListener = mCloseListener;
        return this;
    }

    public void show() {
        Activity activity;
        if (mActivity == null) {
            activity = null;
        } else {
            activity = mActivity.get();
        }
        // Nothing happens when the type is missing, the activity is gone or finishing, the dialog
        // was never built, or the dialog is already showing.
        if (mType != null && isActivityRunning(activity)) {
            if (mDialog != null && !mDialog.isShowing()) {
                // Views are rebuilt on every show, so items added after an earlier show appear the
                // next time.
                buildItems(activity);
                // Clearing the bit before enqueueing lets a later dismiss() dequeue again.
                mFlags &= ~FLAG_IS_DISMISSED;
                OperatorTableManager.ins().enqueue(mOperator, mPriority);
            }
        }
    }

    public void dismiss() {
        if ((mFlags & FLAG_IS_DISMISSED) > 0) {
            return;
        }
        // Passes 4 here, unlike the 3 passed from the detach listener.
        OperatorTableManager.ins().dequeue(mOperator, 4);
    }

    /*********************
     * private method
     ********************************/
    private void buildDialog(final Activity activity) {
        // Created once per table and reused across shows; only the contents are rebuilt.
        mDialog = new Dialog(activity, R.style.theme_dialog);
        mDialog.setContentView(R.layout.operator_root);
        final Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setWindowAnimations(R.style.dialogListWindowAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            // Full width and content height, so together with the bottom gravity the sheet spans
            // the screen width.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mDialog.getWindow().setAttributes(params);
        }
    }

    private void buildItems(final Activity activity) {
        LinearLayout rootLinearLayout = mDialog.findViewById(R.id.operateRoot_ll_root);
        // The listener is removed before it is added, so repeated shows keep a single detach
        // listener that dequeues on detach.
        rootLinearLayout.removeOnAttachStateChangeListener(mDetachedListener);
        rootLinearLayout.addOnAttachStateChangeListener(mDetachedListener);
        // New-design types use a drawable background, and the others use a plain colour.
        if (mType.isNewDesign) {
            rootLinearLayout.setBackgroundResource(mType.newDesignBgResId);
        } else {
            rootLinearLayout.setBackgroundColor(ContextCompat.getColor(activity, mType.bgColorResId));
        }
        // Cleared before inflating so that a second show does not duplicate the rows.
        rootLinearLayout.removeAllViews();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        synchronized (this) {
            for (int i = 0; i < mItems.size(); i++) {
                E e = mItems.get(i);
                if (e != null) {
                    View v = e.onCreateView(layoutInflater, rootLinearLayout, mType);
                    rootLinearLayout.addView(v);
                    // Dividers go only between rows, so three items give item, line, item, line,
                    // item; the test is by index, so null entries still count.
                    if (i != mItems.size() - 1) {
                        rootLinearLayout.addView(buildSpaceLine(activity, rootLinearLayout, mType));
                    }

                    // Each item gets the shared operator so it can call back into this table, for
                    // example through onChecked.
                    e.setOperator(mOperator);
                }
            }
        }

        if (mStyle == 1) {
            final BaseTextView close = (BaseTextView) layoutInflater.inflate(R.layout.operator_root_close, rootLinearLayout, false);
            close.setTextColor(ContextCompat.getColor(activity, mType.closeTextColorResId));
            close.setText(mCloseStringResId);
            // LightFour shrinks the close label to 14sp.
            if (mType == OperatorConfig.Type.LightFour) {
                close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            close.setBackgroundColor(ContextCompat.getColor(activity, mType.closeTextBgResId));
            close.setOnClickListener(mOnclickListener);
            rootLinearLayout.addView(close);
        } else if (mStyle == 2) {
            final LinearLayout root = (LinearLayout) layoutInflater.inflate(R.layout.operator_root_close_2, rootLinearLayout, false);
            final BaseTextView close = root.findViewById(R.id.close_tv);
            final View closeSpaceV = root.findViewById(R.id.close_v);
            close.setTextColor(ContextCompat.getColor(activity, mType.closeTextColorResId));
            close.setText(mCloseStringResId);
            closeSpaceV.setBackgroundColor(ContextCompat.getColor(activity, mType.closeSpaceLineColorResId));
            root.setBackgroundColor(ContextCompat.getColor(activity, mType.closeTextBgResId));
            root.setOnClickListener(mOnclickListener);
            rootLinearLayout.addView(root);
            // The outline is applied only in style 2.
            ViewHelper.setViewOutline(rootLinearLayout, 15, 2);
        }
    }

    /*******************
     * internal class
     *****************************************/
    private final OnBaseClickListener mOnclickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The table is dismissed before the close listener runs.
            dismiss();
            if (mCloseListener != null) {
                mCloseListener.onAction();
            }
        }
    };
    private final View.OnAttachStateChangeListener mDetachedListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // The queue entry is dropped even when the dialog closes without going through
            // dismiss().
            OperatorTableManager.ins().dequeue(mOperator, 3);
        }
    };

    /*******************
     * static method
     *****************************************/
    private static View buildSpaceLine(Activity activity, ViewGroup viewGroup, OperatorConfig.Type<?> type) {
        // LightFour uses its own divider layout.
        View spaceLine = activity.getLayoutInflater().inflate(type == OperatorConfig.Type.LightFour ? R.layout.operator_root_space_line_2 : R.layout.operator_root_space_line, viewGroup, false);
        if (type == OperatorConfig.Type.LightFive) {
            // LightFive forces the divider to full opacity, whatever alpha the layout sets.
            spaceLine.setAlpha(1f);
        }
        spaceLine.setBackgroundColor(ContextCompat.getColor(activity, type.spaceLineColorResId));
        return spaceLine;
    }

    private static boolean isActivityRunning(Activity activity) {
        // Showing is allowed only while the activity is not finishing.
        return activity != null && !activity.isFinishing();
    }

}
