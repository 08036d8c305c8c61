/*
 * Decides whether tuning needs a confirmation step and, if so, shows a DialogFragment that reads a
 * text value, passes it to EffectUtils.openTune and, on success, starts TuneEffectToolsActivity
 * with the tune type. The static open overloads are the entry point: nothing happens unless
 * TuneParametersModule reports tuning enabled and the activity is not finishing. If tuning is
 * already open and onlyShowDialog is false, the activity starts at once with no dialog. The dialog
 * holds its activity weakly and mirrors its arguments into the fragment Bundle, from which
 * onViewStateRestored reads them back.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.activity.TuneEffectToolsActivity;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 调音开启确认弹窗
 */
public final class TuneConfirmDialog extends BaseDialogFragment
        implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Weak reference, so the dialog does not keep the activity alive; show() does nothing and
     * provideActivity() returns null once it is cleared.
     */
    private WeakReference<FragmentActivity> mActivity;

    /**
     * When true, the confirm button only dismisses and never calls openTune.
     */
    private boolean onlyShowDialog;
    private int mTuneType;
    private BaseEditText tvContent;

    public TuneConfirmDialog() {
    }

    /**
     * A null fragment yields false; otherwise its activity is passed on, and a null activity also
     * yields false.
     */
    public static boolean open(DialogFragment fragment, int tuneType) {
        return fragment != null && open(fragment.getActivity(), tuneType);
    }

    public static boolean open(FragmentActivity fragmentActivity, int tuneType) {
        return open(fragmentActivity, tuneType, false);
    }

    public static boolean open(FragmentActivity fragmentActivity, int tuneType, boolean onlyShowDialog) {
        // Returns true only when the dialog path is taken and DialogHint.show() reports true; the
        // direct-launch path and any failed precondition return false.
        if (TuneParametersModule.hasTuneEnable() && fragmentActivity != null && !fragmentActivity.isFinishing()) {
            // Example: tuning already open with onlyShowDialog false takes the else branch and
            // launches the activity; tuning closed, or onlyShowDialog true, shows the dialog.
            if (!EffectUtils.isTuneOpened() || onlyShowDialog) {
                return DialogHint
                        .make(new TuneConfirmDialog().setActivity(fragmentActivity)
                                .setArguments(tuneType, onlyShowDialog)).show();
            } else {
                openTuneEffectToolsActivity(fragmentActivity, tuneType);
            }
        }
        return false;
    }

    private static void openTuneEffectToolsActivity(Activity activity, int tuneType) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, TuneEffectToolsActivity.class);
            // The tune type is sent under the EffectType extra.
            intent.putExtra("EffectType", tuneType);
            activity.startActivity(intent);
        }

    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tune_confirm_layout, container);
        initView(view);
        return view;
    }
    private void initView(View view) {
        tvContent=view.findViewById(R.id.tv_content);
        OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
            @Override public void onBaseClick(View v) {
                int res = v.getId();
                // Cancel, or confirm while onlyShowDialog is true, goes straight to dismissal. On
                // confirm, null or empty text, or openTune returning false, also just dismisses.
                if (res == R.id.btn_confirmation && !onlyShowDialog) {
                  Editable sistr=tvContent.getText();
                  if (sistr!=null){
                      String tuneSi= sistr.toString();
                      if (!TextUtils.isEmpty(tuneSi)){
                          if (EffectUtils.openTune(tuneSi)) {
                              // getActivity() may be null here, and the helper then does nothing.
                              openTuneEffectToolsActivity(getActivity(),mTuneType);
                          }
                      }
                  }
                }
                // Runs for every click; the allowing-state-loss variant does not throw when the
                // activity has already saved its state.
                dismissAllowingStateLoss();
            }
        };
        view.findViewById(R.id.btn_cancel).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.btn_confirmation).setOnClickListener(onBaseClickListener);

        BaseTextView tvTopHint = view.findViewById(R.id.tv_top_hint);
        // The header shows EffectUtils.dbVersion() formatted into dialog_tune_version.
        tvTopHint.setText(tvTopHint.getResources().getString(R.string.dialog_tune_version,EffectUtils.dbVersion()));
    }
    /**
     * An IllegalStateException from the fragment transaction is swallowed, so a failed show does
     * nothing.
     */
    @Override public void show() {
        try {
            FragmentActivity fragmentActivity = (mActivity != null) ? mActivity.get() : null;
            if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
                super.show(fragmentActivity.getSupportFragmentManager(), "TUNE_CONFIRM_DIALOG");
            }
        } catch (IllegalStateException ignored) {
        }
    }

    @Override public boolean isShowing() {

        Activity activity = getActivity();

        // True only while attached to a non-finishing activity and the fragment is visible.
        return activity != null && !activity.isFinishing() && isVisible();
    }

    @Override public Activity provideActivity() {
        return (mActivity != null) ? mActivity.get() : null;
    }

    public TuneConfirmDialog setActivity(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
        return this;
    }

    /**
     * Sets the fields at once and also stores them in the argument Bundle, which the fragment
     * keeps across recreation.
     */
    public TuneConfirmDialog setArguments(int mTuneType, boolean onlyShowDialog) {
        this.mTuneType = mTuneType;
        this.onlyShowDialog = onlyShowDialog;
        Bundle args = new Bundle();
        args.putBoolean("onlyShowDialog", this.onlyShowDialog);
        args.putInt("mTuneType", this.mTuneType);
        // Resolves to Fragment.setArguments(Bundle), not to this two-argument overload.
        this.setArguments(args);
        return this;
    }

    @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The current field values act as defaults when a key is absent.
            onlyShowDialog = args.getBoolean("onlyShowDialog", onlyShowDialog);
            mTuneType = args.getInt("mTuneType", mTuneType);
        }
    }

    @Override
    public int providePriority() {
        // Fixed value returned as this dialog's DialogHint.AutoPriorityProvider priority.
        return 200;
    }
}
