/*
 * Offers the same hint-dialog contract as BaseDialogBizarreTypeDialog, but as a fragment shown
 * through the dependent activity's support fragment manager. setDependentActivity must be called
 * before show(), which otherwise does nothing. The final onCreateDialog calls the subclass factory
 * and then onDialogCreated. onCreateView inflates the root once and reuses it each time the view
 * is recreated, adding an attach-state dispatcher that onDestroyView removes again; the dispatcher
 * fans events out to weakly held listeners. Status bar helpers work like those of the Dialog-based
 * class but keep their own static height caches.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.ScreenUtils;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("ALL")
public abstract class BaseDialogFragmentBizarreTypeDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.Able2ListenViewAttachWindowStatusDialog {
    /**
     * Set only by setDependentActivity and held weakly; nothing restores it when the system
     * recreates the fragment.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Kept past onDestroyView, so the same view object is returned the next time the fragment
     * creates its view.
     */
    private View mRoot;

    /**
     * Both providers run here, before subclass field initializers, so they must not rely on
     * subclass instance fields. Subclasses also need a public no-argument constructor for the
     * fragment manager to recreate them.
     */
    public BaseDialogFragmentBizarreTypeDialog() {
        setStyle(provideDialogFragmentStyle(), provideThemeStyle());
        setCancelable(true);
        mViewAttachStateChangeListeners = new LinkedBlockingQueue<>();
        // Forwards to live listeners in registration order and drops cleared references as it
        // reaches them.
        mAttachStateChangeListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Iterator<WeakReference<OnAttachStateChangeListener>> iterator = mViewAttachStateChangeListeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<OnAttachStateChangeListener> listenerWeakReference = iterator.next();
                    if (listenerWeakReference == null) {
                        iterator.remove();
                        continue;
                    }
                    OnAttachStateChangeListener actual = listenerWeakReference.get();
                    if (actual == null) {
                        iterator.remove();
                        continue;
                    }
                    actual.onViewAttachedToWindow(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Iterator<WeakReference<OnAttachStateChangeListener>> iterator = mViewAttachStateChangeListeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<OnAttachStateChangeListener> listenerWeakReference = iterator.next();
                    if (listenerWeakReference == null) {
                        iterator.remove();
                        continue;
                    }
                    OnAttachStateChangeListener actual = listenerWeakReference.get();
                    if (actual == null) {
                        iterator.remove();
                        continue;
                    }
                    actual.onViewDetachedFromWindow(v);
                }
            }
        };
    }

    /**
     * Passed as the style argument of setStyle, so it should be one of DialogFragment's STYLE_
     * constants; provideThemeStyle is the theme resource, where 0 keeps the default theme for that
     * style.
     */
    protected abstract int provideDialogFragmentStyle();

    protected abstract int provideThemeStyle();

    public void setDependentActivity(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Tag used for the fragment transaction in show(), by which the fragment manager can find this
     * instance.
     */
    protected abstract String provideTag();

    /**
     * Runs at the end of each onCreateView that returns a view, so it repeats whenever the view is
     * recreated, even though the root object is reused.
     */
    protected void onViewCreated() {

    }

    private final LinkedBlockingQueue<WeakReference<View.OnAttachStateChangeListener>> mViewAttachStateChangeListeners;

    @Override
    public final void addAttachStatusListener(@Nullable View.OnAttachStateChangeListener listener) {
        // Only a weak reference is kept; the caller must hold a strong one, or the listener may be
        // collected and stop receiving events.
        if (listener != null) {
            mViewAttachStateChangeListeners.offer(new WeakReference<OnAttachStateChangeListener>(listener));
        }
    }

    private final View.OnAttachStateChangeListener mAttachStateChangeListener;

    @Override
    public final void show() {
        try {
            FragmentActivity activity = null;
            if (mActivity != null) {
                activity = mActivity.get();
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // DialogFragment.show commits a transaction, which throws IllegalStateException once
            // the activity has saved its state; that case is swallowed.
            super.show(activity.getSupportFragmentManager(), provideTag());
            // Set after the transaction, so it stays false if show throws and the exception
            // is swallowed.
            isShowing = true;
        } catch (IllegalStateException ignore) {
        }
    }

    /**
     * dismissAllowingStateLoss does not throw after the activity has saved state. Unlike show(),
     * this method is not final, so an override must call super to keep isShowing in step.
     */
    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
            isShowing = false;
        } catch (Exception ignore) {

        }
    }

    private boolean isShowing;

    @Override
    public final boolean isShowing() {
        return isShowing;
    }

    /**
     * Covers closings that skip dismiss(), such as back press or touch outside, so isShowing turns
     * false however the dialog closes.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public final Activity provideActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    /**
     * Final so that onDialogCreated always runs right after the subclass's dialog factory;
     * subclasses customize through the two-argument overload.
     */
    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = onCreateDialog(requireContext(), savedInstanceState);
        onDialogCreated(dialog);
        return dialog;
    }

    /**
     * By default this falls back to DialogFragment's own dialog, built with the style and theme
     * from setStyle.
     */
    protected Dialog onCreateDialog(@NonNull Context context, @Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    protected void onDialogCreated(Dialog dialog) {

    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No view is returned in this case, so a restored instance never shows its content.
        if (savedInstanceState != null) {
            // 从保存的状态重建时直接关闭对话框
            dismiss();
            return null;
        }
        if (mRoot == null) {
            mRoot = onInflateView(inflater, container);
        } else {
            // The reused root may still sit in the previous container. A view can have only one
            // parent, so it is detached here; otherwise adding it again would throw.
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }
        // Paired with the removal in onDestroyView, so the dispatcher is registered once per view
        // lifetime.
        mRoot.addOnAttachStateChangeListener(mAttachStateChangeListener);
        onViewCreated();
        return mRoot;
    }

    protected abstract View onInflateView(LayoutInflater inflater, ViewGroup container);

    /**
     * The dispatcher is removed before onViewDestroyed. Otherwise re-adding it in the next
     * onCreateView would register it twice on the reused root.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        View root = mRoot;
        if (root != null) {
            root.removeOnAttachStateChangeListener(mAttachStateChangeListener);
        }
        onViewDestroyed();
    }

    protected void onViewDestroyed() {

    }

    public final View getRootView() {
        return mRoot;
    }

    /**
     * getDialog() is null until the fragment has created its dialog, so earlier calls return
     * without changes.
     */
    protected final void supportStatusBar(boolean changeDark, boolean extendNavigation) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialogWindow.setAttributes(lp);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Replaces the whole system UI visibility, so call changeStatusBarLight after this
            // method or its bit is lost.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (changeDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            if (extendNavigation) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            View decorView = dialogWindow.getDecorView();
            decorView.setSystemUiVisibility(flags);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialogWindow.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Only the light-status-bar bit changes, and only on API 23+.
     */
    protected final void changeStatusBarLight(boolean light) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            final View mView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int vis = mView.getSystemUiVisibility();
                if (light) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                mView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * Pushes the view below the status bar: with a 63 px bar, a fixed 120 px height becomes 183
     * px, while WRAP_CONTENT and MATCH_PARENT stay. addPadding adds the same 63 px to the top
     * padding. Each call adds it again.
     */
    protected final void supportTitleView(View moveUpView, boolean addPadding) {
        if (moveUpView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams clp = moveUpView.getLayoutParams();
            if (clp != null) {
                if (!(
                        clp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                                ||
                                clp.height == ViewGroup.LayoutParams.MATCH_PARENT
                )) {
                    clp.height = clp.height + getStatusBarHeight();
                }
            }
            moveUpView.setFitsSystemWindows(false);
            if (addPadding) {
                moveUpView.setPadding(moveUpView.getPaddingLeft(), moveUpView.getPaddingTop() + getStatusBarHeight(), moveUpView.getPaddingRight(), moveUpView.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams clp = moveUpView.getLayoutParams();
            if (clp != null) {
                if (!(
                        clp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                                ||
                                clp.height == ViewGroup.LayoutParams.MATCH_PARENT
                )) {
                    clp.height = clp.height + getStatusBarHeight();
                }
            }
            moveUpView.setFitsSystemWindows(false);
            if (addPadding) {
                moveUpView.setPadding(moveUpView.getPaddingLeft(), moveUpView.getPaddingTop() + getStatusBarHeight(), moveUpView.getPaddingRight(), moveUpView.getPaddingBottom());
            }
        } else {
            moveUpView.setFitsSystemWindows(false);
        }
    }

    /**
     * getContext() is null while the fragment is detached, so call this while it is attached. The
     * first value read is kept for all instances for the rest of the process.
     */
    protected final int getStatusBarHeight() {
        if (mStatusBarHeight == -1) {
            synchronized (BaseDialogFragmentBizarreTypeDialog.class) {
                if (mStatusBarHeight == -1) {
                    mStatusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
                }
            }
        }
        return mStatusBarHeight;
    }

    protected final int getNavigationBarHeight() {
        if (mNavigationBarHeight == -1) {
            synchronized (BaseDialogFragmentBizarreTypeDialog.class) {
                if (mNavigationBarHeight == -1) {
                    mNavigationBarHeight = ScreenUtils.getNavigationBarHeight(getContext());
                }
            }
        }
        return mNavigationBarHeight;
    }
    /**
     * Separate from BaseDialogBizarreTypeDialog's caches; -1 means not read yet.
     */
    private static int mStatusBarHeight = -1;
    private static int mNavigationBarHeight = -1;

    /**
     * On API 17+ a difference between the usable and real display heights means a navigation bar,
     * so 1794 against 1920 gives true. Older devices count as having one only with neither a
     * permanent menu key nor a back key.
     */
    protected final boolean hasNavigationBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager systemService = activity.getWindowManager();
            Display display = systemService.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int screenHeight = point.y;
            display.getRealSize(point);
            int screenHeight1 = point.y;
            if (screenHeight != screenHeight1) {
                hasNavigationBar = true;
            }
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!(menu || back)) {
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }

    /**
     * Searches only the cached root, so it returns null until the first onCreateView has inflated
     * it, and it still works after onDestroyView.
     */
    protected final <T extends View> T findViewById(@IdRes int id) {
        if (mRoot != null) {
            return mRoot.findViewById(id);
        } else {
            return null;
        }
    }
}
