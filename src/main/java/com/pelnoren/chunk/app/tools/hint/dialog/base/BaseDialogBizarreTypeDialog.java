/*
 * Wraps a platform Dialog bound to one activity into a reusable hint dialog. Subclasses supply the
 * theme and inflate the content, and the dialog's show and dismiss events are mapped onto
 * start/resume and pause/stop/destroy hooks. The content view is inflated on the first show() and
 * reused by every later show. One attach-state dispatcher on the root view fans window attach and
 * detach events out to weakly held listeners. Protected helpers let the window draw under the
 * status bar, push a title view below it, and read bar heights cached in static fields.
 */
package com.pelnoren.chunk.app.tools.hint.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.ScreenUtils;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("ALL")
public abstract class BaseDialogBizarreTypeDialog implements DialogHint.BizarreTypeDialog, DialogHint.Able2ListenViewAttachWindowStatusDialog {
    /**
     * Shared by every instance of this class and its subclasses in the process; -1 means not read
     * yet, and the first getter call fills each value from that instance's dialog context.
     */
    private static int mStatusBarHeight = -1;
    private static int mNavigationBarHeight = -1;
    /**
     * Held weakly; once the activity is collected or finishing, show() returns without doing
     * anything and provideActivity() returns null.
     */
    private final WeakReference<Activity> mActivity;
    private final Dialog mDialog;
    private View mRoot;
    private boolean isShowing;

    public BaseDialogBizarreTypeDialog(final Activity activity) {
        mActivity = new WeakReference<>(activity);
        // provideThemeStyle() runs here, before any subclass field initializers, so an
        // implementation must not depend on subclass instance fields.
        mDialog = new Dialog(activity, provideThemeStyle());
        mDialog.setCancelable(true);
        // Fires on every show, not only the first, so onViewStarted and onViewResumed run in that
        // order each time the window appears.
        mShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onViewStarted();
                onViewResumed();
            }
        };
        // This is the dialog's dismiss listener, so it runs for every way the dialog closes,
        // including back press and touch outside. onViewDestroyed runs on each dismissal even
        // though the root view is kept for the next show().
        mDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The callback is posted, so a show() made before it runs keeps the flag.
                isShowing = mDialog.isShowing();
                onViewPause();
                onViewStopped();
                onViewDestroyed();
            }
        };
        mDialog.setOnShowListener(mShowListener);
        mDialog.setOnDismissListener(mDismissListener);
        // LinkedBlockingQueue iterators are weakly consistent, so the dispatcher can remove
        // entries while iterating, and listeners can be added from another thread, without a
        // ConcurrentModificationException.
        mViewAttachStateChangeListeners = new LinkedBlockingQueue<>();
        // Forwards each event to live listeners in the order they were added and prunes cleared
        // references along the way; with A, B and C registered and B collected, A and C are called
        // and B's entry is removed.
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

    @StyleRes
    protected abstract int provideThemeStyle();

    /**
     * Hooks, all empty by default. The first show() calls onInflateView, then onViewCreated, then
     * onDialogCreated, and a later show() skips these three and reuses the same root.
     */
    protected void onViewCreated(View rootView) {

    }

    /**
     * Receives the dialog's decor view as parent and is called only while mRoot is null, so a
     * non-null result means it runs once per instance.
     */
    protected abstract View onInflateView(LayoutInflater inflater, ViewGroup parent);

    protected void onDialogCreated(Dialog dialog) {

    }

    protected void onViewStarted() {

    }

    protected void onViewResumed() {

    }

    protected void onViewPause() {

    }

    protected void onViewStopped() {

    }

    protected void onViewDestroyed() {

    }

    private final DialogInterface.OnShowListener mShowListener;

    private final DialogInterface.OnDismissListener mDismissListener;

    private final LinkedBlockingQueue<WeakReference<View.OnAttachStateChangeListener>> mViewAttachStateChangeListeners;

    /**
     * Only a weak reference is stored, so the caller must keep its own strong reference, or the
     * listener can be collected and silently stop receiving events. Adding the same listener twice
     * delivers each event to it twice.
     */
    @Override
    public final void addAttachStatusListener(@Nullable View.OnAttachStateChangeListener listener) {
        if (listener != null) {
            mViewAttachStateChangeListeners.offer(new WeakReference<OnAttachStateChangeListener>(listener));
        }
    }

    /**
     * A single dispatcher per instance, so the remove-then-add in show() and the remove in
     * dismiss() always refer to the same registration.
     */
    private final View.OnAttachStateChangeListener mAttachStateChangeListener;

    @Override
    public final void show() {
        // Only IllegalStateException is swallowed; other runtime exceptions from inflation or
        // showing reach the caller.
        try {
            Activity activity = null;
            if (mActivity != null) {
                activity = mActivity.get();
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (mRoot == null) {
                View decorView = mDialog.getWindow().getDecorView();
                ViewGroup parent = null;
                if (decorView instanceof ViewGroup) {
                    parent = (ViewGroup) decorView;
                }
                View root = onInflateView(activity.getLayoutInflater(), parent);
                mRoot = root;
                mDialog.setContentView(root);
                onViewCreated(root);
                onDialogCreated(mDialog);
            }
            View root = mRoot;
            if (root != null) {
                // Re-added on every show() and removed in dismiss(). Any earlier registration is
                // removed first, so the dispatcher is registered only once.
                root.removeOnAttachStateChangeListener(mAttachStateChangeListener);
                root.addOnAttachStateChangeListener(mAttachStateChangeListener);
            }
            mDialog.show();
            // Set after mDialog.show(), so it stays false if show throws IllegalStateException.
            isShowing = true;
        } catch (IllegalStateException ignore) {
        }
    }

    /**
     * Any exception is swallowed, and isShowing is cleared here only when mDialog.dismiss()
     * returns normally.
     */
    @Override
    public final void dismiss() {
        try {
            View root = mRoot;
            if (root != null) {
                // Removed before the window goes away, so a dismissal through this method does not
                // forward onViewDetachedFromWindow to registered listeners. A back press or
                // outside touch bypasses this method and does forward it.
                root.removeOnAttachStateChangeListener(mAttachStateChangeListener);
            }
            mDialog.dismiss();
            isShowing = false;
        } catch (Exception ignore) {

        }
    }

    @Override
    public final boolean isShowing() {
        // Set by show() and cleared by any dismissal, including back press or outside touch.
        return isShowing;
    }

    @Override
    public final Activity provideActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    public final View getRootView() {
        return mRoot;
    }

    /**
     * A Dialog holds one show listener and one dismiss listener, so setting either through this
     * reference replaces the lifecycle dispatch set up in the constructor.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Lets the window draw under the status bar. On API 28+ it may also extend into the display
     * cutout. On API 21+ the status bar becomes transparent, changeDark makes its icons dark on
     * API 23+, and extendNavigation hides the navigation bar in sticky immersive mode. On API
     * 19-20 only the translucent status flag is set.
     */
    protected final void supportStatusBar(boolean changeDark, final boolean extendNavigation) {
        Dialog dialog = mDialog;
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
            // These flags replace the decor view's whole system UI visibility, so an earlier
            // changeStatusBarLight(true) is lost; call that method after this one.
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
     * Changes only the light-status-bar bit and keeps every other visibility flag; below API 23 it
     * does nothing.
     */
    protected final void changeStatusBarLight(boolean light) {
        Dialog dialog = mDialog;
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
     * Pairs with supportStatusBar by pushing the view below the status bar. A fixed height grows
     * by the bar height, so 144 px with a 72 px bar becomes 216 px, while WRAP_CONTENT and
     * MATCH_PARENT stay as they are. With addPadding the top padding also grows by 72 px. Each
     * call adds the amount again.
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
     * Double-checked lazy read under the class lock; the first caller's value is reused by all
     * later callers and is never refreshed.
     */
    protected final int getStatusBarHeight() {
        if (mStatusBarHeight == -1) {
            synchronized (BaseDialogBizarreTypeDialog.class) {
                if (mStatusBarHeight == -1) {
                    mStatusBarHeight = StatusBarUtil.getStatusBarHeight(mDialog.getContext());
                }
            }
        }
        return mStatusBarHeight;
    }

    protected final int getNavigationBarHeight() {
        if (mNavigationBarHeight == -1) {
            synchronized (BaseDialogBizarreTypeDialog.class) {
                if (mNavigationBarHeight == -1) {
                    mNavigationBarHeight = ScreenUtils.getNavigationBarHeight(mDialog.getContext());
                }
            }
        }
        return mNavigationBarHeight;
    }

    /**
     * On API 17+ any difference between the usable and real display heights counts as a navigation
     * bar, so 2214 against 2340 gives true. A side bar in landscape leaves the heights equal and
     * gives false. Older devices count as having a bar only with neither a permanent menu key nor
     * a back key.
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
}
