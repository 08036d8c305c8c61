/*
 * Builds a centered Dialog that plays a charm reward animation and exposes show, dismiss,
 * isShowing, provideActivity and providePriority through the DialogHint interfaces it implements.
 * The animation is prepared and started in the constructor, before the dialog is shown. Each
 * dialog that show actually displays is recorded as a weak reference in one class-wide list.
 * dismissAny can then close every such dialog that is still visible, across all instances. Both
 * methods that touch the list lock on the class object.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CharmRewardNotificationDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Held weakly so this object does not keep the activity alive; show re-checks it before every
     * attempt.
     */
    private final WeakReference<Activity> mActivity;
    private Dialog                        mDialog;

    /**
     * Shared by all instances and null until the first successful show; read and written only
     * while holding the class lock.
     */
    private static List<WeakReference<Dialog>> mShownDialogs;

    public static CharmRewardNotificationDialog make(Activity activity, CharmRewardsAnimationEntity entity) {
        return new CharmRewardNotificationDialog(activity, entity);
    }

    /**
     * Removes each entry before looking at it, skips null or cleared references and dialogs no
     * longer showing, and then drops the list so the next add starts a fresh one.
     */
    public static void dismissAny() {
        Dialog target;
        synchronized (CharmRewardNotificationDialog.class) {
            if (mShownDialogs != null) {
                Iterator<WeakReference<Dialog>> it = mShownDialogs.iterator();
                while (it.hasNext()) {
                    WeakReference<Dialog> weakRef = it.next();
                    it.remove();
                    if (weakRef == null) {
                        continue;
                    }
                    target = weakRef.get();
                    if (target != null && target.isShowing()) {
                        target.dismiss();
                    }
                }
                mShownDialogs = null;
            }
        }
    }

    /**
     * Called only from show, after the dialog is on screen; the list is created lazily with an
     * initial capacity of 50.
     */
    private static void add(Dialog dialog) {
        synchronized (CharmRewardNotificationDialog.class) {
            if (mShownDialogs == null) {
                mShownDialogs = new ArrayList<>(50);
            }
            mShownDialogs.add(new WeakReference<>(dialog));
        }
    }

    /**
     * Building the dialog here means the animation starts when the object is made, not when show
     * runs.
     */
    public CharmRewardNotificationDialog(Activity activity, CharmRewardsAnimationEntity entity) {
        mActivity = new WeakReference<>(activity);
        buildDialog(entity, activity);
    }

    private void buildDialog(CharmRewardsAnimationEntity entity, Activity activity) {
        mDialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        mDialog.setContentView(R.layout.dialog_charm_reward_notification);
        CharmRewardAnimationView animationView = (CharmRewardAnimationView) mDialog.findViewById(R.id.charmRewardDialog_crav_animationView);
        animationView.setCloseAreaListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Going through this object's dismiss keeps the "only when showing" guard in one
                // place.
                CharmRewardNotificationDialog.this.dismiss();
            }
        });
        animationView.prepareAndPlayAnimation(entity);
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void show() {
        Activity a = mActivity.get();
        // A finishing or collected activity has no usable window, so showing would fail; returning
        // here skips both the show and the registration.
        if (a == null || a.isFinishing()) {
            return;
        }
        // Also stops a second show from adding a duplicate weak reference to the shared list.
        if (mDialog == null || mDialog.isShowing()) {
            return;
        }
        mDialog.show();
        add(mDialog);
    }

    @Override
    public void dismiss() {
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        mDialog.dismiss();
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
        // Fixed priority reported to DialogHint; the delete-mic dialog in this package returns the
        // same value.
        return 200;
    }
}
