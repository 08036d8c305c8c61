/*
 * Full-screen DialogFragment that lists reasons for removing someone from the mic queue, lets the
 * user select some, and reports remove or cancel to a listener. The static show replaces any
 * tracked dialog, creates a new one, wraps it with DialogHint.make and calls show on that wrapper.
 * The instance show adds the fragment through the activity's support fragment manager. Two static
 * fields track the current dialog and its wrapper. Instance dismiss clears them only when it is
 * closing that same tracked dialog, so closing an older dialog leaves a newer one tracked. The
 * dialog never closes itself on remove or cancel; that is left to the listener.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.model.MicQueueRemoveReasonsModule;
import com.pelnoren.chunk.controller.adapter.roomsub.DeleteMicSequenceWithReasonDialogAdapter;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeleteMicSequenceWithReasonDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, DeleteMicSequenceWithReasonDialogAdapter.OnSelectedErrorListener {

    /**
     * Identifies which instance is current, so dismiss can tell whether it owns the static
     * tracking fields.
     */
    private static WeakReference<DeleteMicSequenceWithReasonDialog> mInstance;
    /**
     * Wrapper around the current dialog; hide and the current dialog's dismiss both reset it to
     * null.
     */
    private static DialogHint                                       mManagedInstance;

    private View                            deleteMicSequenceWithReasonDialog_btv_remove;
    private View                            deleteMicSequenceWithReasonDialog_btv_cancel;
    private RecyclerView                    deleteMicSequenceWithReasonDialog_rl_reasons;
    private WeakReference<FragmentActivity> mActivity;
    private View                            mRoot;

    private DeleteMicSequenceWithReasonDialogListener  mListener;
    private DeleteMicSequenceWithReasonDialogAdapter mAdapter;

    /**
     * STYLE_NO_FRAME with the custom theme removes the default frame, and cancelable lets back or
     * outside touches close it.
     */
    public DeleteMicSequenceWithReasonDialog() {
        super();
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard);
        setCancelable(true);
    }

    public void setActivity(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void setListener(DeleteMicSequenceWithReasonDialogListener listener) {
        mListener = listener;
    }

    /**
     * hide runs first, so at most one dialog stays tracked; mInstance is assigned before the
     * wrapper's show so the identity check in dismiss already matches.
     */
    public static void show(FragmentActivity from, DeleteMicSequenceWithReasonDialogListener listener) {
        hide();
        DeleteMicSequenceWithReasonDialog dialog = new DeleteMicSequenceWithReasonDialog();
        dialog.setActivity(from);
        dialog.setListener(listener);
        mInstance = new WeakReference<>(dialog);
        mManagedInstance = DialogHint.make(dialog);
        mManagedInstance.show();
    }

    /**
     * Acts only when a wrapper exists; it dismisses through the wrapper and then forgets both
     * references.
     */
    public static void hide() {
        if (mManagedInstance != null) {
            mManagedInstance.dismiss();
            mManagedInstance = null;
            mInstance = null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initData sets the adapter on the RecyclerView that bindView looks up, so
        // swapping them would hit a null field.
        mRoot = bindView(inflater, container, savedInstanceState);
        initData(inflater.getContext());
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window only exists once a Dialog has been created for the fragment, hence the null
        // checks.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // On Lollipop and later the content is laid out behind a transparent status bar that
            // the window draws itself. KitKat falls back to a translucent status bar, and older
            // versions keep the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            // Filling the whole screen lets the inflated root view catch taps around the content,
            // which the click handler treats as cancel.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }

    }

    @Override
    public void show() {
        try {
            // mActivity is null if setActivity was never called. An IllegalStateException from the
            // fragment manager is swallowed, so the dialog is then simply not shown.
            FragmentActivity a = mActivity == null ? null : mActivity.get();
            if (checkRun(a)) {
                show(a.getSupportFragmentManager(), "DeleteMicSequenceWithReasonDialog");
            }
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void dismiss() {
        try {
            // Allowing state loss avoids a throw when dismissing after the host saved its state.
            // The static fields are cleared only if this is the tracked instance.
            dismissAllowingStateLoss();
            if (mInstance != null && mInstance.get() == this) {
                mInstance.clear();
                mInstance = null;
                mManagedInstance = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isShowing() {
        // getActivity is null until the fragment is attached, so this reflects whether checkRun
        // accepts the current host.
        return checkRun(getActivity());
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    private View bindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_mic, container, false);
        deleteMicSequenceWithReasonDialog_btv_remove = view.findViewById(R.id.deleteMicSequenceWithReasonDialog_btv_remove);
        deleteMicSequenceWithReasonDialog_btv_cancel = view.findViewById(R.id.deleteMicSequenceWithReasonDialog_btv_cancel);
        deleteMicSequenceWithReasonDialog_rl_reasons = view.findViewById(R.id.deleteMicSequenceWithReasonDialog_rl_reasons);
        deleteMicSequenceWithReasonDialog_rl_reasons.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Caps the list at 295dp. If maxHeight is 885px and the list lays out at 1200px,
                // the height is set to 885. The next pass sees 885 <= 885 and returns, so the
                // listener does not loop.
                int rlHeight = bottom - top;
                if (rlHeight <= 0) {
                    return;
                }
                int maxHeight = DipPxConversion.dip2px(295f);
                if (rlHeight <= maxHeight) {
                    return;
                }
                ViewGroup.LayoutParams layoutParams = deleteMicSequenceWithReasonDialog_rl_reasons.getLayoutParams();
                if (layoutParams == null) {
                    return;
                }
                layoutParams.height = maxHeight;
                deleteMicSequenceWithReasonDialog_rl_reasons.setLayoutParams(layoutParams);
                // The parent's relayout is posted 10 ms later, outside the current layout pass, so
                // the parent remeasures around the new fixed height.
                deleteMicSequenceWithReasonDialog_rl_reasons.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewParent parent = deleteMicSequenceWithReasonDialog_rl_reasons.getParent();
                        if (parent != null) {
                            parent.requestLayout();
                        }
                    }
                }, 10);
            }
        });
        deleteMicSequenceWithReasonDialog_rl_reasons.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false));
        OnBaseClickListener onClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Both the cancel button and the root view (when its id is v_root) count as
                // cancel. Remove passes the adapter's current selection, which may be empty.
                if (v.getId() == R.id.deleteMicSequenceWithReasonDialog_btv_cancel || v.getId() == R.id.deleteMicSequenceWithReasonDialog_v_root) {
                    if (mListener != null) {
                        mListener.onCancelClicked();
                    }
                } else if (v.getId() == R.id.deleteMicSequenceWithReasonDialog_btv_remove) {
                    List<MicqueueRemoveReasonEntity> selectedData = mAdapter.getSelectedData();
                    if (mListener != null) {
                        mListener.onDeleteClicked(selectedData);
                    }
                }
            }
        };
        view.setOnClickListener(onClickListener);
        deleteMicSequenceWithReasonDialog_btv_remove.setOnClickListener(onClickListener);
        deleteMicSequenceWithReasonDialog_btv_cancel.setOnClickListener(onClickListener);
        return view;
    }

    private void initData(Context context) {
        // Reasons are reloaded from a new module each time the view is created.
        List<MicqueueRemoveReasonEntity> reasons = new MicQueueRemoveReasonsModule().getReasons();
        mAdapter = new DeleteMicSequenceWithReasonDialogAdapter(context);
        mAdapter.setListener(this);
        mAdapter.refreshData(reasons);
        deleteMicSequenceWithReasonDialog_rl_reasons.setAdapter(mAdapter);
    }

    @Override
    public void onSelectedMaxError(int maxSelectedCount) {
        FragmentActivity host = getActivity();
        if (checkRun(host)) {
            String maxErrorHint = host.getString(R.string.room_remove_reason_maxed, maxSelectedCount);
            ToastUtils.showText(maxErrorHint);
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * Implemented by the caller of the static show, which decides what happens after each button,
     * including closing the dialog.
     */
    public interface DeleteMicSequenceWithReasonDialogListener {

        void onDeleteClicked(List<MicqueueRemoveReasonEntity> selectedReasons);

        void onCancelClicked();

    }
}
