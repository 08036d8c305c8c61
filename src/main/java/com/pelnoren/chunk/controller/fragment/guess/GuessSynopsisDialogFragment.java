/*
 * Shows a static tips layout as a frameless, cancelable DialogFragment queued through DialogHint
 * at a fixed priority. open() stores the activity weakly, sets the style and hands the fragment to
 * DialogHint, whose show() call commits it on that activity's support FragmentManager. The root
 * view is inflated once and reused when the view is created again. Taps on the close button or the
 * backdrop dismiss it, while taps on the content are consumed. A flag that show sets and that
 * dismiss and onDismiss clear answers isShowing.
 */
package com.pelnoren.chunk.controller.fragment.guess;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class GuessSynopsisDialogFragment extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    public static void open(FragmentActivity activity) {
        GuessSynopsisDialogFragment fragment = new GuessSynopsisDialogFragment();
        fragment.setActivity(activity);
        fragment.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragment);
        fragment.setCancelable(true);
        DialogHint.make(fragment).show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        supportStatusBar(false);
        if (mRootView == null) {
            View view = inflater.inflate(R.layout.guess_lightly_tips_layout, container, false);
            initView(mRootView = view);
        } else {
            // When the view is created again, the cached view is detached from its old parent,
            // since a view returned here must not already have one.
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        initData();
        return mRootView;
    }

    private View mRootView;

    private void initView(View view) {
        view.findViewById(R.id.closeView).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.rootView).setOnClickListener(onBaseClickListener);
        // contentView shares the listener, which ignores its id, so taps on the content are
        // consumed instead of reaching rootView and closing the dialog.
        view.findViewById(R.id.contentView).setOnClickListener(onBaseClickListener);
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.closeView || id == R.id.rootView) {
                dismiss();
            }
        }

    };

    protected WeakReference<FragmentActivity> mActivity;
    private boolean showing = false;

    void setActivity(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void show() {
        // mActivity is assigned only by setActivity, so that call must come before show.
        if (mActivity.get() != null) {
            FragmentActivity fragmentActivity = mActivity.get();
            if (fragmentActivity != null) {
                FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                // The flag is set before the transaction is committed, so isShowing is true from
                // this call on.
                showing = true;
                super.show(fragmentManager, "");
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            showing = false;
            // Allowing state loss lets dismissal go ahead after the activity has saved its state;
            // any exception is swallowed and the flag stays cleared.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Also runs on back-press or outside-touch cancellation, which do not go through
        // dismiss().
        showing = false;
        super.onDismiss(dialog);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    private void initData() {
    }

    @Override
    public int providePriority() {
        // The fixed value is what DialogHint receives for ordering this dialog among others.
        return 200;
    }
}
