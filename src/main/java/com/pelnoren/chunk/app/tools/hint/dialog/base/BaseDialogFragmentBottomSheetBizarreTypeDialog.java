/*
 * Base for bottom-sheet dialog fragments whose subclasses supply a style, theme, tag and root
 * view. A caller first sets the dependent activity, then calls show(), which adds the fragment
 * through that activity's fragment manager. dismiss() removes it allowing state loss, and an
 * isShowing flag tracks both calls plus dismissals reported by the framework. The root view is
 * inflated once and reused when the view is recreated, and an attach-state listener on it passes
 * attach events to weakly held external listeners. Helpers adjust the dialog window's system bars
 * and cache bar heights in static fields shared by all instances.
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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseBottomSheetDialogFragment;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.ScreenUtils;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseDialogFragmentBottomSheetBizarreTypeDialog extends BaseBottomSheetDialogFragment implements DialogHint.BizarreTypeDialog , DialogHint.Able2ListenViewAttachWindowStatusDialog{
    /**
     * Held weakly, and null until setDependentActivity runs; show() and provideActivity() treat a
     * null or cleared reference as no activity.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Inflated on the first onCreateView and kept after onDestroyView, so later views reuse the
     * same tree and its state.
     */
    private View mRoot;

    public BaseDialogFragmentBottomSheetBizarreTypeDialog() {
        // The abstract style providers run here, before subclass fields are assigned, so their
        // results must not depend on instance fields.
        setStyle(provideDialogFragmentStyle(), provideThemeStyle());
        setCancelable(true);
    }

    /**
     * Must be called before show(); without it show() returns without doing anything.
     */
    public void setDependentActivity(FragmentActivity activity){
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Listeners are stored as weak references, so one with no other strong reference may be
     * collected and is then pruned on the next attach or detach event; null listeners are ignored.
     */
    @Override
    public final void addAttachStatusListener(View.OnAttachStateChangeListener listener) {
        if(listener != null) {
            mViewAttachStateChangeListeners.offer(new WeakReference<View.OnAttachStateChangeListener>(listener));
        }
    }

    /**
     * Reflects only calls made through this class plus dismissals reported to onDismiss, such as a
     * cancel; it never queries the fragment manager.
     */
    private boolean isShowing;
    /**
     * The iterator of this queue supports remove during traversal, which both attach callbacks
     * rely on while pruning.
     */
    private final LinkedBlockingQueue<WeakReference<View.OnAttachStateChangeListener>> mViewAttachStateChangeListeners = new LinkedBlockingQueue<>();
    private final View.OnAttachStateChangeListener mAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Walks the stored references in insertion order, dropping null or cleared ones and
            // forwarding the attach event to the rest.
            Iterator<WeakReference<View.OnAttachStateChangeListener>> iterator = mViewAttachStateChangeListeners.iterator();
            while(iterator.hasNext()){
                WeakReference<View.OnAttachStateChangeListener> reference = iterator.next();
                if(reference == null){
                    iterator.remove();
                }else{
                    View.OnAttachStateChangeListener listener = reference.get();
                    if(listener == null){
                        iterator.remove();
                    }else{
                        listener.onViewAttachedToWindow(v);
                    }
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Runs the same pruning pass over the stored references when the root detaches.
            Iterator<WeakReference<View.OnAttachStateChangeListener>> iterator = mViewAttachStateChangeListeners.iterator();
            while(iterator.hasNext()){
                WeakReference<View.OnAttachStateChangeListener> reference = iterator.next();
                if(reference == null){
                    iterator.remove();
                }else{
                    View.OnAttachStateChangeListener listener = reference.get();
                    if(listener == null){
                        iterator.remove();
                    }
                }
            }
        }
    };

    @Override
    public final void show() {
        try {
            // A missing or finishing activity makes show() a no-op, so no fragment transaction
            // targets a dying activity.
            FragmentActivity activity = mActivity == null ? null : mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The flag is set only after show() returns, so it is not set if show() throws
            // IllegalStateException, for example after the state has been saved.
            this.show(activity.getSupportFragmentManager(), provideTag());
            isShowing = true;
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void dismiss(){
        try{
            // Allowing state loss lets dismissal go through even after the activity saved its
            // state; an exception is swallowed and leaves the flag unchanged.
            super.dismissAllowingStateLoss();
            isShowing = false;
        }catch(Exception ignored){
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public final boolean isShowing() {
        return isShowing;
    }

    @Override
    public final Activity provideActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Final so the hook order is fixed: subclasses build the dialog in onCreateDialog(Context,
        // Bundle), then onDialogCreated sees it before it is returned to the framework.
        Dialog dialog = onCreateDialog(requireContext(), savedInstanceState);
        onDialogCreated(dialog);
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation from saved state the dialog closes itself and supplies no view instead of
        // restoring its contents.
        if (savedInstanceState != null) {
            dismiss();
            return null;
        }
        if(mRoot == null){
            mRoot = onInflateView(inflater, container);
        }else{
            // A reused root may still sit in the previous container, and a view can have only one
            // parent, so it is detached before being returned.
            ViewParent parent = mRoot.getParent();
            if(parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(mRoot);
            }
        }
        // Paired with the removal in onDestroyView; without that removal each recreated view would
        // register the listener once more on the same root.
        mRoot.addOnAttachStateChangeListener(mAttachStateChangeListener);
        onViewCreated();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mRoot != null){
            mRoot.removeOnAttachStateChangeListener(mAttachStateChangeListener);
        }
        onViewDestroyed();
    }

    public final View getRootView(){
        return mRoot;
    }

    /**
     * Passed to setStyle together with provideThemeStyle from the constructor.
     */
    protected abstract int provideDialogFragmentStyle();

    protected abstract int provideThemeStyle();

    protected abstract String provideTag();

    /**
     * Called only when no root is cached; the returned view is kept and reused from then on.
     */
    protected abstract View onInflateView(LayoutInflater inflater, ViewGroup container);

    protected void onViewCreated() {
    }

    protected void onViewDestroyed() {
    }

    protected void onDialogCreated(Dialog dialog){
    }

    /**
     * Default returns the superclass dialog; the context comes from requireContext(), so this runs
     * only while the fragment is attached.
     */
    protected Dialog onCreateDialog(Context context, Bundle savedInstanceState){
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * -1 means not yet measured; the first instance that asks fills the value for all later
     * instances.
     */
    private static int mStatusBarHeight = -1;
    private static int mNavigationBarHeight = -1;

    //支持沉浸
    protected final void supportStatusBar(boolean lightIconStyle, boolean immerseNavigationBar) {
        // Works on the dialog's window, so it does nothing before a dialog exists or when its
        // window is null.
        Dialog dialog = getDialog();
        if(dialog == null){
            return;
        }
        Window window = dialog.getWindow();
        if(window == null){
            return;
        }
        // From Android P the content may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent flags are cleared because a transparent status bar color only applies
            // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and without them; the layout flags let
            // content draw behind the status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // The light-icon flag exists only from M, so it is ignored on earlier versions even
            // when requested.
            if(lightIconStyle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            if(immerseNavigationBar) {
                // Hides the navigation bar; the sticky immersive flag lets a swipe reveal it
                // briefly without clearing the hidden state.
                visibility = visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            window.getDecorView().setSystemUiVisibility(visibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar color, so a translucent status bar is used.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected final void changeStatusBarLight(boolean lightStatusBarWords){
        Dialog dialog = getDialog();
        if(dialog == null){
            return;
        }
        Window window = dialog.getWindow();
        if(window == null){
            return;
        }
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Starts from the current flags so only the light-status bit changes and flags set by
            // supportStatusBar stay; below M nothing changes.
            int ui = decorView.getSystemUiVisibility();
            if(lightStatusBarWords) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }else{
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(ui);
        }
    }

    /**
     * A fixed layout height grows by the status bar height, for example 48 px with a 24 px bar
     * becomes 72 px, while WRAP_CONTENT and MATCH_PARENT are left alone; with applyPadding the top
     * padding grows by the same amount, and each call adds it again. Below KitKat only
     * fitsSystemWindows is cleared.
     */
    protected final void supportTitleView(View title, boolean applyPadding){
        if(title == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            if(lp != null) {
                if(lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height += getStatusBarHeight();
                }
            }
            title.setFitsSystemWindows(false);
            if(applyPadding){
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight(), title.getPaddingRight(), title.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            if(lp != null) {
                if(lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.height += getStatusBarHeight();
                }
            }
            title.setFitsSystemWindows(false);
            if(applyPadding){
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight(), title.getPaddingRight(), title.getPaddingBottom());
            }
        }else{
            title.setFitsSystemWindows(false);
        }
    }

    protected final int getStatusBarHeight() {
        // Checked again inside the class lock, so concurrent first calls measure only once;
        // afterward the cached value is returned without locking.
        if (mStatusBarHeight == -1) {
            synchronized (BaseDialogFragmentBizarreTypeDialog.class) {
                if (mStatusBarHeight == -1) {
                    mStatusBarHeight = StatusBarUtil .getStatusBarHeight(getContext());
                }
            }
        }
        return mStatusBarHeight;
    }

    /**
     * 获取底部导航栏距离
     */
    protected final int getNavigationBarHeight() {
        // Same once-only cached measurement as the status bar height, kept in its own static
        // field.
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
     * 检查是否有底部NavigationBar
     */
    protected final boolean hasNavigationBar(Activity activity) {
        // A null activity counts as having no navigation bar.
        if(activity == null){
            return false;
        }
        // From JELLY_BEAN_MR1 the usable display height is compared with the real height; a
        // difference, such as 2214 against 2340, means a bar takes space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display d = activity.getWindowManager().getDefaultDisplay();

            Point displaySize = new Point();
            d.getSize(displaySize);
            int displayHeight = displaySize.y;

            d.getRealSize(displaySize);
            int realHeight = displaySize.y;

            return displayHeight != realHeight;
        }
        // Older devices count as having an on-screen bar only when they have neither a hardware
        // menu key nor a back key.
        boolean mHasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean mHasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        return !mHasMenuKey && !mHasBackKey;
    }

    protected final <T extends View> T findViewById(int id){
        // Searches only the cached root and returns null before the first onCreateView; the cast
        // to T is unchecked, so a wrong type fails at the caller's assignment.
        return mRoot != null ? (T) mRoot.findViewById(id) : null;
    }
}
