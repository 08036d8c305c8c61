/*
 * Builds an Android dialog that plays a level-up animation and can be handled by DialogHint as a
 * dialog that carries a priority. The Activity is held only weakly, and show() does nothing once
 * it is gone or finishing. Each show() that succeeds records the Dialog in a class-wide list of
 * weak references, guarded by the class lock. isShowingAny scans that list and dismissAny empties
 * it, so callers can test for or close any level-up notice without holding an instance. Tapping a
 * hyperlink in the animation dismisses the dialog and opens the constructor's url through
 * WebIntent.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationView;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LevelUpNotificationDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Null until the first show(), and every access is synchronized on the class; entries are
     * removed only by dismissAny, so the list can keep references to dialogs that were dismissed
     * or collected.
     */
    private static List<WeakReference<Dialog>> mShownDialogs;

    private final WeakReference<Activity> mActivity;
    private Dialog mDialog;

    /**
     * The dialog, its content view and the animation are all built here, so the animation is
     * prepared before show() is ever called.
     */
    public LevelUpNotificationDialog(Activity activity, LevelUpgradeAnimationEntity entity, String url) {
        mActivity = new WeakReference<>(activity);
        buildDialog(entity, url, activity);
    }

    public static LevelUpNotificationDialog make(Activity activity, LevelUpgradeAnimationEntity entity, String url) {
        return new LevelUpNotificationDialog(activity, entity, url);
    }

    /**
     * 探测是否存在展示中的升级通知
     *
     * @return 如果存在返回 true 否则 false
     */
    public static boolean isShowingAny() {
        synchronized (LevelUpNotificationDialog.class) {
            if (mShownDialogs == null) {
                return false;
            }
            Dialog _dialog;
            // Null entries, cleared references and dialogs that are not showing are skipped; a
            // single showing dialog is enough to return true.
            for (WeakReference<Dialog> _dialogRef : mShownDialogs) {
                if (_dialogRef == null) {
                    continue;
                }
                _dialog = _dialogRef.get();
                if (_dialog != null && _dialog.isShowing()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 将展示中的升级通知 dismiss
     */
    public static void dismissAny() {
        synchronized (LevelUpNotificationDialog.class) {
            if (mShownDialogs == null) {
                return;
            }
            Dialog _dialog;
            for (Iterator<WeakReference<Dialog>> iterator = mShownDialogs.iterator(); iterator.hasNext(); ) {
                WeakReference<Dialog> _dialogRef = iterator.next();
                // Each entry is removed before it is inspected, so null and cleared references are
                // discarded as well; the list is then dropped, and the next add starts a new one.
                iterator.remove();
                if (_dialogRef == null) {
                    continue;
                }
                _dialog = _dialogRef.get();
                if (_dialog != null && _dialog.isShowing()) {
                    _dialog.dismiss();
                }
            }
            mShownDialogs = null;
        }
    }

    private static void add(Dialog dialog) {
        synchronized (LevelUpNotificationDialog.class) {
            if (mShownDialogs == null) {
                mShownDialogs = new ArrayList<>(50);
            }
            mShownDialogs.add(new WeakReference<>(dialog));
        }
    }

    private void buildDialog(LevelUpgradeAnimationEntity entity, final String url, final Activity activity) {
        mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        mDialog.setContentView(R.layout.dialog_level_up_notification);

        LevelUpgradeAnimationView animationView = mDialog.findViewById(R.id.levelUpDialog_luav_animation);
        // The clicked value only gates the action: an empty value does nothing, and the page
        // opened is the url given to the constructor, not the value.
        animationView.setHyperLinkClickListener(value -> {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            Activity activity1 = mActivity.get();
            // The activity is looked up again at click time because the weak reference may have
            // been cleared since construction.
            if (activity1 == null || activity1.isFinishing()) {
                return;
            }
            dismiss();
            new WebIntent.Builder(activity1).setData(url).build().show();
        });
        animationView.setCloseAreaListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                dismiss();
            }
        });
        animationView.prepareAndPlayAnimation(entity);

        Window window = mDialog.getWindow();
        if (window != null) {
            // Only gravity is changed; the window's existing attributes are fetched, modified and
            // set back.
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.gravity = Gravity.CENTER;
            window.setAttributes(winParams);
        }
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only a dialog that is not already showing is shown and registered, so repeated show()
        // calls add no duplicate entries while it stays up.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            add(mDialog);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    @Override
    public int providePriority() {
        // Fixed priority reported to DialogHint; MicCountDownDialog.Builder reports 300.
        return 200;
    }
}
