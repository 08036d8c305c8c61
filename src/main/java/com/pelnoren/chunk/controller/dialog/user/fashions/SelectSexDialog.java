/*
 * Full-screen DialogFragment that lets the user pick one of two avatars and then start or close,
 * reporting through SelectSexDialogListener. The static show() builds it, wraps it with
 * DialogHint.make and shows the hint; the fragment's own show() adds it to the support
 * FragmentManager. The choice is kept in mCurrentSex as 0 for none, 1 for the male avatar and 2
 * for the female one. Tapping an avatar resizes and swaps the images of the new and previous
 * choice, and the start button passes the current value while close and cancel both call
 * onCloseClicked.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class SelectSexDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog {

    private TextView fashionSelectSexDialog_tv_start;
    private ImageView fashionSelectSexDialog_iv_close;
    private ImageView fashionSelectSexDialog_iv_male;
    private ImageView fashionSelectSexDialog_iv_female;


    private WeakReference<FragmentActivity> mActRef;
    private SelectSexDialogListener mListener;
    private View mRoot;
    /**
     * Starts at 0. Avatar clicks set only 1 or 2, so once the user picks an avatar the value never
     * returns to 0.
     */
    private int mCurrentSex = 0;

    public SelectSexDialog() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragment);
    }

    public static DialogHint show(FragmentActivity activity, SelectSexDialogListener listener) {
        // Stays null, and null is returned, when the activity is null or finishing.
        DialogHint instance = null;
        if (null != activity && !activity.isFinishing()) {
            // The listener may be null; every place that calls it checks for that.
            instance = DialogHint.make(new SelectSexDialog().setDependencies(activity).setListener(listener));
            instance.show();
        }
        return instance;

    }

    private SelectSexDialog setDependencies(FragmentActivity mActRef) {
        this.mActRef = new WeakReference<>(mActRef);
        return this;
    }

    public SelectSexDialog setListener(SelectSexDialogListener mListener) {
        this.mListener = mListener;
        return this;
    }

    @Override
    public void show() {
        try {
            FragmentActivity activity = provideActivity();
            if (null != activity && !activity.isFinishing()) {
                // IllegalStateException from the fragment transaction is swallowed, so a show
                // attempted after the activity has saved its state does nothing.
                this.show(activity.getSupportFragmentManager(), "SelectSexDialog");
            }
        } catch (IllegalStateException ignored) {

        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean isShowing() {
        // Returns true whenever the fragment is attached to a non-finishing activity, regardless
        // of the dialog window.
        FragmentActivity activity = getActivity();
        return null != activity && !activity.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        return null == mActRef ? null : mActRef.get();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = null != getDialog() ? getDialog().getWindow() : null;
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A match-parent window over a transparent background lets the layout fill the whole
            // screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound and listeners added only on the first inflation. A reused root is first
        // detached from its old parent.
        if (null == mRoot) {
            mRoot = inflater.inflate(R.layout.dialog_fashions_select_sex, container, false);
            bindViews(mRoot);
            addListeners();
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }
        bindData();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (null != mListener) {
            mListener.onCloseClicked();
        }
    }

    private final DipPxConversionCache mDipPxConvertCache = new DipPxConversionCache();
    /**
     * Unselected avatars are shown at 87×101 dp and the selected one at 110×128 dp. These sizes
     * are converted to pixels only when applied.
     */
    private final int unselectedWidthDp = 87;
    private final int unselectedHeightDp = 101;
    private final int selectedWidthDp = 110;
    private final int selectedHeightDp = 128;

    // 男
    private final int unselectedMaleResId = R.drawable.avatar_sex_male;
    private final int selectedMaleResId = R.drawable.avatar_sex_male_select;
    // 女
    private final int unselectedFemaleResId = R.drawable.avatar_sex_female;
    private final int selectedFemaleResId = R.drawable.avatar_sex_female_select;

    /**
     * Returns at once when the value is unchanged; otherwise it stores the new value, enlarges the
     * newly chosen avatar with its selected image, and shrinks the previous one back. For example,
     * going from 2 to 1 sets the male view to 110×128 dp with its selected drawable and the female
     * view to 87×101 dp with its plain one. Going from 0 to 1 touches only the male view, because
     * nothing was enlarged before.
     */
    private void refreshSelectedSex(int selectedSex) {
        if (mCurrentSex != selectedSex) {
            // The old value is kept so that only the avatar enlarged before is reverted.
            int oldSex = mCurrentSex;
            mCurrentSex = selectedSex;
            if (selectedSex == 1) {
                updateImageViewSizeAndRes(fashionSelectSexDialog_iv_male, mDipPxConvertCache.dip2Px(selectedWidthDp), mDipPxConvertCache.dip2Px(selectedHeightDp), selectedMaleResId);
                if (oldSex == 2) {
                    updateImageViewSizeAndRes(fashionSelectSexDialog_iv_female, mDipPxConvertCache.dip2Px(unselectedWidthDp), mDipPxConvertCache.dip2Px(unselectedHeightDp), unselectedFemaleResId);
                }
            } else if (selectedSex == 2) {
                updateImageViewSizeAndRes(fashionSelectSexDialog_iv_female, mDipPxConvertCache.dip2Px(selectedWidthDp), mDipPxConvertCache.dip2Px(selectedHeightDp), selectedFemaleResId);
                if (oldSex == 1) {
                    updateImageViewSizeAndRes(fashionSelectSexDialog_iv_male, mDipPxConvertCache.dip2Px(unselectedWidthDp), mDipPxConvertCache.dip2Px(unselectedHeightDp), unselectedMaleResId);
                }
            } else {
                if (oldSex == 1) {
                    updateImageViewSizeAndRes(fashionSelectSexDialog_iv_male, mDipPxConvertCache.dip2Px(unselectedWidthDp), mDipPxConvertCache.dip2Px(unselectedHeightDp), unselectedMaleResId);
                } else if (oldSex == 2) {
                    updateImageViewSizeAndRes(fashionSelectSexDialog_iv_female, mDipPxConvertCache.dip2Px(unselectedWidthDp), mDipPxConvertCache.dip2Px(unselectedHeightDp), unselectedFemaleResId);
                }
            }
        }
    }

    private void updateImageViewSizeAndRes(ImageView imageView, int width, int height, int resId) {
        // Reuses the view's existing layout params, so the view must already have params from its
        // layout. setLayoutParams then lays the view out again at the new size.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(resId);
    }

    private void bindViews(View rootView) {
        fashionSelectSexDialog_tv_start = rootView.findViewById(R.id.fashionSelectSexDialog_tv_start);
        fashionSelectSexDialog_iv_close = rootView.findViewById(R.id.fashionSelectSexDialog_iv_close);
        fashionSelectSexDialog_iv_male = rootView.findViewById(R.id.fashionSelectSexDialog_iv_male);
        fashionSelectSexDialog_iv_female = rootView.findViewById(R.id.fashionSelectSexDialog_iv_female);
    }


    private void addListeners() {
        // One listener instance serves all four views and dispatches on the view id.
        InnerClickListener innerClickListener = new InnerClickListener();
        fashionSelectSexDialog_tv_start.setOnClickListener(innerClickListener);
        fashionSelectSexDialog_iv_close.setOnClickListener(innerClickListener);
        fashionSelectSexDialog_iv_male.setOnClickListener(innerClickListener);
        fashionSelectSexDialog_iv_female.setOnClickListener(innerClickListener);
    }

    private void bindData() {
        refreshSelectedSex(mCurrentSex);
    }

    private class InnerClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View view) {
            // Start reports the current value without checking it, so it is 0 if no avatar was
            // tapped. Neither start nor close dismisses the dialog in this method.
            if (view.getId() == R.id.fashionSelectSexDialog_tv_start) {
                if (null != mListener) {
                    mListener.onStartClicked(mCurrentSex);
                }
            } else if (view.getId() == R.id.fashionSelectSexDialog_iv_close) {
                if (null != mListener) {
                    mListener.onCloseClicked();
                }
            } else if (view.getId() == R.id.fashionSelectSexDialog_iv_male) {
                refreshSelectedSex(1);
            } else if (view.getId() == R.id.fashionSelectSexDialog_iv_female) {
                refreshSelectedSex(2);
            }
        }
    }

    /**
     * onStartClicked receives the value held in mCurrentSex: 0, 1 or 2.
     */
    public interface SelectSexDialogListener {
        void onStartClicked(int sex);

        void onCloseClicked();
    }

}
