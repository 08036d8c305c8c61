/*
 * Shows a fixed-size progress dialog for a download-then-unzip step. It has a percent label, a
 * progress image clipped from the left, a status line, and back and retry buttons that report to a
 * CosPlayDialogListener. Callers chain setDependencies and setListener, call show, then push
 * progress through setScheduleView and errors through failure. The root view is inflated once and
 * cached in mRoot, so the same views and ClipDrawable serve every later onCreateView. Cancelling
 * the dialog and tapping back both end in onBackClicked.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class CosPlayLoadingDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog {

    /**
     * Tag passed to the fragment manager when the dialog is shown.
     */
    private final String TAG = "CosPlayLoadingDialog";
    /**
     * Held weakly so the dialog does not keep the activity alive; provideActivity returns null
     * once it is collected.
     */
    private WeakReference<FragmentActivity> mActRef;
    private CosPlayDialogListener mListener;

    /**
     * Read by bindViews to restore the failed look on first inflation; set back to false by a
     * retry click.
     */
    private boolean isFailed;
    /**
     * Set only after show() has been called on the fragment manager without exception, and cleared
     * only after dismissAllowingStateLoss returns.
     */
    private boolean isShowing;
    private View mRoot;

    private TextView scheduleView;  //进度布局信息
    private TextView backView;
    private TextView retryView;

    private ImageView loading2View;
    /**
     * Its level runs from 0 to 10000; setScheduleView maps the percent onto that range.
     */
    private ClipDrawable mClipDrawable;
    private TextView loadingHitView;   //加载布局状态栏

    public CosPlayLoadingDialog() {
        super();
        // Style and theme are set in the constructor so they apply when the dialog is later
        // created.
        this.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragment);
    }

    public CosPlayLoadingDialog setDependencies(FragmentActivity activity) {
        mActRef = new WeakReference<>(activity);
        return this;
    }

    public CosPlayLoadingDialog setListener(CosPlayDialogListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Clamps schedule to 0..100 (for example -5 becomes 0 and 130 becomes 100). Before
     * onCreateView has bound the views, nothing is updated and the values are not kept.
     */
    public CosPlayLoadingDialog setScheduleView(int schedule, int loadingType) {
        schedule = schedule < 0 ? 0 : schedule;
        schedule = schedule > 100 ? 100 : schedule;
        if (loadingHitView != null) {
            // Any loadingType other than 1 to 4 leaves this start text.
            int id = R.string.cos_play_loading_dialog;
            // 1: start, 2: download failed, 3: unzipping, 4: unzip failed
            switch (loadingType) {
                case 1:
                    id = R.string.cos_play_loading_dialog;
                    break;
                case 2:
                    id = R.string.cos_play_loading_dialog_error;
                    break;
                case 3:
                    id = R.string.cos_play_loading_dialog_unzip;
                    break;
                case 4:
                    id = R.string.cos_play_loading_dialog_unzip_error;
                    break;
            }
            loadingHitView.setText(id);
        }
        if (scheduleView != null) {
            scheduleView.setText(String.format("%s%%", schedule));
            // Scales the percent to the drawable's level range; for example 45 gives level 4500,
            // showing the left 45% of the image.
            int level = 100 * schedule;
            if (mClipDrawable != null) {
                mClipDrawable.setLevel(level);
            }
        }
        return this;
    }

    /**
     * Shows the retry button. loadingType 4 selects the unzip error text and any other value
     * selects the download error text; the percent label is left as it was.
     */
    public void failure(int loadingType) {
        if (retryView != null) retryView.setVisibility(View.VISIBLE);
        if (loadingHitView != null) {
            int id = loadingType == 4 ? R.string.cos_play_loading_dialog_unzip_error : R.string.cos_play_loading_dialog_error;
            loadingHitView.setText(id);
        }
    }

    /*------------------------------ Dialog show/dismiss control ------------------------------*/

    @Override
    public void show() {
        // FragmentManager throws IllegalStateException when showing after the activity state is
        // saved; it is swallowed here, so show does nothing and isShowing stays false.
        try {
            FragmentActivity activity = provideActivity();
            if (activity != null && !activity.isFinishing()) {
                show(activity.getSupportFragmentManager(), TAG);
                isShowing = true;
            }
        } catch (IllegalStateException e) {
            //提升稳定性
        }
    }

    @Override
    public void dismiss() {
        try {
            // Allowing state loss lets the dialog close after the activity has saved its state; if
            // this throws, isShowing keeps its old value.
            super.dismissAllowingStateLoss();
            isShowing = false;
        } catch (Exception e) {
            //提升稳定性
        }
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public FragmentActivity provideActivity() {
        return mActRef == null ? null : mActRef.get();
    }

    /*------------------------------ LifeCycle ------------------------------*/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window mWindow = getDialog() == null ? null : getDialog().getWindow();
        if (mWindow != null) {
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Transparent window background so the layout's own shape shows, with a fixed size of
            // 275 by 185 dp converted to pixels.
            mWindow.setLayout(DipPxConversion.dip2px(275), DipPxConversion.dip2px(185));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and binds. Later calls detach the cached root from its old
        // parent first, because a view that still has a parent cannot be added to another
        // container.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.dialog_cos_play_loading, container, false);
            bindViews(mRoot);
            addListeners();
        } else {
            ViewParent mParent = mRoot.getParent();
            if (mParent instanceof ViewGroup) {
                ((ViewGroup) mParent).removeView(mRoot);
            }
        }
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back key and outside touches, which cancel the dialog, are reported like the back
        // button.
        if (mListener != null) mListener.onBackClicked();
    }

    private void bindViews(View rootView) {
        scheduleView = rootView.findViewById(R.id.scheduleView);
        backView = rootView.findViewById(R.id.backView);
        retryView = rootView.findViewById(R.id.retryView);

        loading2View = rootView.findViewById(R.id.loading2View);
        Drawable mTempDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.avatar_current_load2);
        // Clipped horizontally from the left; the level starts at 0, so the image stays hidden
        // until the first progress update.
        mClipDrawable = new ClipDrawable(mTempDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        loading2View.setImageDrawable(mClipDrawable);

        loadingHitView = rootView.findViewById(R.id.loadingHitView);

        // Starting state is no retry button and the start text, unless isFailed asks for the
        // failure look.
        retryView.setVisibility(View.GONE);
        loadingHitView.setText(R.string.cos_play_loading_dialog);
        if (isFailed) {
            retryView.setVisibility(View.VISIBLE);
            loadingHitView.setText(R.string.cos_play_loading_dialog_error);
        }
    }

    private void addListeners() {
        InnerClickListener mInnerListener = new InnerClickListener();
        backView.setOnClickListener(mInnerListener);
        retryView.setOnClickListener(mInnerListener);
    }

    private class InnerClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.backView) {
                if (mListener != null) mListener.onBackClicked();
            } else if (id == R.id.retryView) {
                // Without a listener a retry tap changes nothing; with one, the UI is reset to the
                // loading state after the callback.
                if (mListener != null) {
                    mListener.onRetryClicked();
                    retryView.setVisibility(View.GONE);
                    loadingHitView.setText(R.string.cos_play_loading_dialog);
                    isFailed = false;
                }
            }
        }
    }

    /**
     * Receives the back and retry actions; onBackClicked also fires when the dialog is cancelled.
     */
    public interface CosPlayDialogListener {

        void onBackClicked();

        void onRetryClicked();

    }
}
