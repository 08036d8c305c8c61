/*
 * Shows a bubble hint pointing at an anchor view in an activity, with display order handled by the
 * shared PopupHintManager. All views are built once in the constructor, either from the bundled
 * above or below layout with text and a corner arrow, or from a PopupContentDelegate, then
 * measured and wrapped in a PopupWindow. show and dismiss only enqueue or dequeue the mOperate
 * binder. Its show callback checks the activity and anchor, waits for layout if needed and calls
 * processShow, and its hide callback closes the window. Each hide ends in dispatchHidden, which
 * reports to the manager, undoes dimming and calls the dismiss listener.
 */
package com.pelnoren.chunk.app.tools.hint.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * description: 气泡提示，使用{@link #make}创建实例
 */

public final class PopupHint {
    /**
     * 直到调用{@link #dismiss()}才关闭（注意必须当用户直接点击此提示才关闭）
     */
    public static final long INFINITY = -1L;
    /**
     * Its IS_BELOW_TYPE flag picks the layout, the arrow rotation and the vertical offset;
     * IS_DARK_TYPE picks the colours of the bundled layout.
     */
    private final PopupConfig.Type mType;

    /**
     * Weak references keep the hint from holding the activity or anchor alive; once either is
     * cleared, a later show fails and dismisses with reason 4.
     */
    private final WeakReference<Activity> mActivityReference;
    private final WeakReference<View> mAnchorReference;
    private final HintAction mAction;
    /**
     * Horizontal gap kept between the bubble and the decor edges. Defaults to the padding_small
     * size, or 0 if that lookup throws.
     */
    private int mMarginDecorView;

    private int mAnchorOffsetY = 0;
    private boolean dimBehind = false;
    /**
     * Set only while a dimmed popup is shown, and cleared before it runs so the alpha is restored
     * once.
     */
    private Runnable mDimBehindRestoreTask = null;
    private View mRootView;
    private TextView mContentView;
    private View mCornerView;
    private PopupWindow mPopupWindow;
    /**
     * Passed to the manager only at enqueue time, so priority must be called before show.
     */
    private int mPriority = 200;
    private PopupHintDismissListener mPopupHintDismissListener;

    /**
     * Runs buildViews right away, so the decor width and margin read here fix the content's
     * maximum width.
     */
    private PopupHint(PopupConfig.Type type, Activity activity, View anchor, String content, HintAction action, PopupContentDelegate contentDelegate) {
        mType = type;
        mActivityReference = new WeakReference<>(activity);
        mAnchorReference = new WeakReference<>(anchor);
        mAction = action;
        mMarginDecorView = safetyFindDimension(activity, R.dimen.padding_small);
        buildViews(activity, content, contentDelegate);
    }

    public static PopupHint make(PopupConfig.Type type, Activity activity, View anchor, PopupContentDelegate contentDelegate) {
        // A delegate supplies its own view, so the text is left empty.
        return make(type, activity, anchor, "", null, contentDelegate);
    }

    public static PopupHint make(PopupConfig.Type type, Activity activity, View anchor, @StringRes int strRes) {
        // The string is resolved immediately; a failed lookup gives an empty hint rather than an
        // exception.
        return make(type, activity, anchor, getSafeString(activity, strRes), null, null);
    }

    public static PopupHint make(PopupConfig.Type type, Activity activity, View anchor, String content) {
        return make(type, activity, anchor, content, null, null);
    }

    public static PopupHint make(PopupConfig.Type type, Activity activity, View anchor, @StringRes int strRes, HintAction action) {
        return make(type, activity, anchor, getSafeString(activity, strRes), action, null);
    }

    public static PopupHint make(PopupConfig.Type type, Activity activity, View anchor, String content, HintAction action) {
        return make(type, activity, anchor, content, action, null);
    }

    /**
     * Every other overload ends here with null for the missing action or delegate.
     */
    public static PopupHint make(PopupConfig.Type type, Activity activity, View anchor, String content, HintAction action, PopupContentDelegate contentDelegate) {
        return new PopupHint(type, activity, anchor, content, action, contentDelegate);
    }

    /**
     * Returns null when the activity is null, has no window, or the lookup throws.
     */
    private static View safetyFindDecorView(Activity activity) {
        View decor = null;
        if (activity != null) {
            try {
                Window window = activity.getWindow();
                if (window != null) {
                    decor = window.getDecorView();
                }
            } catch (Exception e) {
            }
        }
        return decor;
    }

    /**
     * Returns 0 on a null context or a failed resource lookup.
     */
    private static int safetyFindDimension(Context context, @DimenRes int resId) {
        int dimen = 0;
        if (context != null) {
            try {
                dimen = context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
            }
        }
        return dimen;
    }

    @NonNull
    private static String getSafeString(Activity activity, @StringRes int strRes) {
        if (activity != null) {
            try {
                return activity.getResources().getString(strRes);
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Static shortcuts that forward to the manager for the given activity.
     */
    public static void hideCurrentPopup(Activity activity, int reason) {
        PopupHintManager.ins().hideActivityCurrent(activity, reason);
    }

    public static void hideOwnPopup(Activity activity, int reason) {
        PopupHintManager.ins().hideActivityOwned(activity, reason);
    }

    public void show() {
        // Shown with INFINITY, so it stays up until dismissed.
        show(INFINITY);
    }

    public void show(long durationMillis) {
        // Only queues the hint; whether and when the views appear is left to the manager and the
        // mOperate callbacks.
        PopupHintManager.ins().enqueue(mOperate, durationMillis, mPriority);
    }

    public void dismiss() {
        // Public dismissals use reason 5; clicks use 3 and failures or a detached anchor use 4.
        final int reason = 5;
        dismiss(reason);
    }

    private void dismiss(int reason) {
        PopupHintManager.ins().dequeue(mOperate, reason);
    }

    public PopupHint priority(int priority) {
        mPriority = priority;
        return this;
    }

    /**
     * Only affects the bundled layout; with a delegate view both fields are null and nothing
     * changes.
     */
    public PopupHint redefineStyle(int cornerDrawableRes, int contentBgRes, int contentTextColorRes) {
        if (mCornerView != null) {
            mCornerView.setBackgroundResource(cornerDrawableRes);
        }
        if (mContentView != null) {
            mContentView.setBackgroundResource(contentBgRes);
            mContentView.setTextColor(ContextCompat.getColor(mContentView.getContext(), contentTextColorRes));
        }
        return this;
    }

    /**
     * Read in processShow only, so a new margin moves the bubble but leaves the content's maximum
     * width unchanged.
     */
    public PopupHint redefineMarginDecorView(int marginDecorView) {
        mMarginDecorView = marginDecorView;
        return this;
    }

    public PopupHint anchorOffsetY(int anchorOffsetY) {
        mAnchorOffsetY = anchorOffsetY;
        return this;
    }

    public PopupHint dimBehind(boolean dimBehind) {
        this.dimBehind = dimBehind;
        return this;
    }

    public PopupHint setDismissListener(PopupHintDismissListener popupHintDismissListener) {
        this.mPopupHintDismissListener = popupHintDismissListener;
        return this;
    }

    /**
     * Does nothing before the window exists, which is the case when buildViews found no ViewGroup
     * decor.
     */
    public void update() {
        if (mPopupWindow != null) {
            mPopupWindow.update();
        }
    }

    /**
     * Nothing is built unless the decor is a ViewGroup, leaving mRootView and mPopupWindow null.
     */
    private void buildViews(Activity activity, String str, PopupContentDelegate delegate) {
        final View decor = safetyFindDecorView(activity);
        if (decor instanceof ViewGroup) {
            if (delegate == null) {
                final LayoutInflater inflater = activity.getLayoutInflater();
                // Separate above and below layouts keep the arrow on the side facing the anchor.
                final int layout = mType.IS_BELOW_TYPE ? R.layout.popup_universal_below : R.layout.popup_universal_above;
                // Inflated without a parent; the size comes from the explicit measure below, not
                // from layout params.
                mRootView = inflater.inflate(layout, null, false);
                mCornerView = mRootView.findViewById(R.id.universalPopup_v_corner);
                mContentView = mRootView.findViewById(R.id.universalPopup_tv_content);
                mContentView.setText(str);
                mContentView.setOnClickListener(mClickListener);

                if (mType.IS_DARK_TYPE) {
                    mCornerView.setBackgroundResource(R.drawable.public_img_tipstriangle_main);
                    mContentView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    mContentView.setBackgroundResource(R.drawable.shape_solid_ff583c_stroke_none_radius_5dp);
                } else {
                    mCornerView.setBackgroundResource(R.drawable.public_img_tipstriangle_white);
                    mContentView.setTextColor(ContextCompat.getColor(activity, R.color.color_ff583c));
                    mContentView.setBackgroundResource(R.drawable.shape_solid_white_stroke_none_radius_5dp);
                }
                if (mType.IS_BELOW_TYPE) {
                    // The below layout reuses the same arrow drawable, so it is turned to point
                    // upward.
                    mCornerView.setRotation(180f);
                }
                // Before the decor is laid out its width is 0, so the screen width is used
                // instead. Example: 1080 px with a margin of 24 gives a max width of 1032.
                final int decorWidth = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
                mContentView.setMaxWidth(decorWidth - 2 * mMarginDecorView);
                final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // Measuring unspecified lets the text wrap at the max width and gives the size the
                // PopupWindow is created with.
                mRootView.measure(unspecified, unspecified);
            } else {
                mRootView = delegate.onCreateView(activity, (ViewGroup) decor);
                int widthSpec;
                int heightSpec;
                // Layout params are mapped to measure specs against the decor size: MATCH_PARENT
                // to EXACTLY, WRAP_CONTENT to AT_MOST, a fixed size to EXACTLY; no params means
                // unspecified in both directions.
                final ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
                if (lp == null) {
                    widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                } else {
                    if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        widthSpec = View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY);
                    } else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        widthSpec = View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST);
                    } else {
                        widthSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
                    }
                    if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        heightSpec = View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY);
                    } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        heightSpec = View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST);
                    } else {
                        heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
                    }
                }
                mRootView.measure(widthSpec, heightSpec);
            }

            // The window is fixed to the measured size, so content that changes later is not
            // resized here.
            mPopupWindow = new PopupWindow(mRootView, mRootView.getMeasuredWidth(), mRootView.getMeasuredHeight());
            mPopupWindow.setOnDismissListener(mPopupDismissListener);
            // Outside touches close the window, which ends in dispatchHidden through
            // mPopupDismissListener.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.UniversalPopupStyle);
        }
    }

    /**
     * Centres the bubble over the anchor and shifts it back inside the decor margins. Example:
     * anchor at x 100 with width 40 and a 300 px bubble gives cX 120, left -29 and cH -129. With a
     * margin of 16, offset is 45, the x offset becomes -84, and the arrow moves -45 so it still
     * points at the anchor centre.
     */
    private void processShow(View decor, View anchor) {
        try {
            final int width = mRootView.getMeasuredWidth();
            final int height = mRootView.getMeasuredHeight();
            final int decorWidth = decor.getWidth();
            final int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            final float cX = location[0] + anchor.getWidth() / 2f;
            final float hW = width / 2f;
            final int left = (int) (cX - hW + 0.5f);
            final int right = (int) (cX + hW + 0.5f);
            // Horizontal offset from the anchor's left edge that centres the bubble over the
            // anchor.
            final int cH = (int) ((anchor.getWidth() - width) / 2f + 0.5f);
            int offset = 0;
            if (left < mMarginDecorView) {
                offset = mMarginDecorView - left;
                if (mCornerView != null) {
                    mCornerView.setTranslationX(-offset);
                }
            } else if (right > decorWidth - mMarginDecorView) {
                offset = (decorWidth - mMarginDecorView) - right;
                if (mCornerView != null) {
                    // The offset is negative here, so the arrow moves right, capped so its centre
                    // stays within half the bubble width.
                    mCornerView.setTranslationX(Math.min(-offset, hW - mCornerView.getMeasuredWidth() / 2f));
                }
            }
            // Below types drop under the anchor by mAnchorOffsetY; above types move up by the
            // bubble and anchor heights so the bubble sits over the anchor.
            mPopupWindow.showAsDropDown(anchor, cH + offset, mType.IS_BELOW_TYPE ? mAnchorOffsetY : -(height + anchor.getHeight() + mAnchorOffsetY), Gravity.CENTER);
            dispatchShown(anchor);
        } catch (Exception e) {
            // Any failure while placing the bubble is reported to the manager as a dismissal
            // rather than thrown.
            dismiss(4);
        }
    }

    /**
     * Called only after the window is shown, so the manager and the dimming see a hint that is
     * actually on screen.
     */
    private void dispatchShown(View anchor) {
        // 处理气泡展示
        PopupHintManager.ins().processOperateShown(mOperate);
        // 处理虚背景
        if (dimBehind) {
            final Context context = anchor.getContext();
            if (context instanceof Activity) {
                final Window window = ((Activity) context).getWindow();
                if (window != null) {
                    final WindowManager.LayoutParams lp = window.getAttributes();
                    // The previous alpha is captured so the restore task returns the window to it,
                    // not to a fixed value.
                    final float prevAlpha = lp.alpha;
                    lp.alpha = 0.7f;
                    window.setAttributes(lp);
                    mDimBehindRestoreTask = () -> {
                        WindowManager.LayoutParams innerLp = window.getAttributes();
                        innerLp.alpha = prevAlpha;
                        window.setAttributes(innerLp);
                    };
                }
            }
        }
    }

    /**
     * Also called when a hide happens with no window showing, so the listener fires even for a
     * hint that never appeared.
     */
    private void dispatchHidden() {
        // 处理气泡隐藏
        PopupHintManager.ins().processOperateHidden(mOperate);
        // 处理虚背景
        final Runnable restoreTask = mDimBehindRestoreTask;
        mDimBehindRestoreTask = null;
        if (restoreTask != null) {
            restoreTask.run();
        }
        // 回调dismiss
        if (mPopupHintDismissListener != null) {
            mPopupHintDismissListener.onDismissed(this);
        }
    }

    /**
     * 锚点展示绑定器
     */
    private final PopupHintManager.OperateInterface mOperate = new PopupHintManager.OperateInterface() {
        // The manager gets the activity only through this binder; it is null once the activity is
        // collected.
        @Override
        public Activity provideAct() {
            return mActivityReference.get();
        }

        @Override
        public void show() {
            boolean canShow = false;
            Activity activity = mActivityReference.get();
            // A finishing or destroyed activity cannot host a window, so the hint is dismissed
            // instead.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                View decor = safetyFindDecorView(activity);
                View anchor = mAnchorReference.get();
                if (decor != null && anchor != null && anchor.isAttachedToWindow()) {
                    canShow = true;
                    // Registered before showing so a detach at any later point dismisses the hint.
                    anchor.addOnAttachStateChangeListener(mAnchorDetachListener);
                    if (!anchor.isLaidOut()) {
                        // An attached anchor with no layout yet has no size or position, so
                        // showing waits for the next layout pass.
                        anchor.getViewTreeObserver().addOnGlobalLayoutListener(mWaitingAnchorLayoutToShowListener);
                    } else {
                        processShow(decor, anchor);
                    }
                }
            }
            if (!canShow) {
                dismiss(4);
            }
        }

        @Override
        public void hide(int reason) {
            View anchor = mAnchorReference.get();
            if (anchor != null) {
                // Both listeners are removed first so a pending layout wait cannot show the bubble
                // after it was hidden.
                anchor.removeOnAttachStateChangeListener(mAnchorDetachListener);
                anchor.getViewTreeObserver().removeOnGlobalLayoutListener(mWaitingAnchorLayoutToShowListener);
            }
            PopupWindow window = mPopupWindow;
            if (window != null && window.isShowing()) {
                // Dismissing the window reaches dispatchHidden through mPopupDismissListener; the
                // else branch calls it directly so the hidden steps still run once.
                window.dismiss();
            } else {
                dispatchHidden();
            }
        }
    };

    /**
     * 在已添加进入界面的情况下，但是没有测量布局完成，等待layout好再展示提醒。
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mWaitingAnchorLayoutToShowListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View anchor = mAnchorReference.get();
            if (anchor != null) {
                // Removed on the first callback so processShow runs once per show.
                anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View decor = safetyFindDecorView(mActivityReference.get());
                if (decor != null) {
                    processShow(decor, anchor);
                } else {
                    // Without a decor there is nothing to place against, so the hint is dismissed.
                    dismiss(4);
                }
            }
        }
    };

    /**
     * 视图脱离监听
     */
    private final View.OnAttachStateChangeListener mAnchorDetachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // One-shot: the listener removes itself on the first detach.
            v.removeOnAttachStateChangeListener(this);
            // Only the tracked anchor counts; views detached after the reference was cleared are
            // ignored.
            final boolean isAnchor = (mAnchorReference.get() == v);
            if (mPopupWindow != null) {
                if (isAnchor) {
                    dismiss(4);
                }
            }
            if (isAnchor) {
                // Clearing the reference makes any later show of this hint fail and dismiss.
                mAnchorReference.clear();
            }
        }
    };

    /**
     * Set only on the content of the bundled layout; runs the action, then dismisses with reason
     * 3.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (mAction != null) {
                mAction.onAction();
            }
            dismiss(3);
        }
    };

    /**
     * Runs for every window dismissal, whether from hide or from an outside touch.
     */
    private final PopupWindow.OnDismissListener mPopupDismissListener = () -> {
        dispatchHidden();
    };

    public interface PopupContentDelegate {
        /**
         * The decor is passed so the view can be built against it; the returned view is measured
         * from its layout params.
         */
        View onCreateView(Activity activity, ViewGroup decorView);
    }

    public interface PopupHintDismissListener {
        /**
         * Called from dispatchHidden each time the hint is hidden, with the hint that closed.
         */
        void onDismissed(PopupHint hint);
    }

}
