/*
 * Shows the host's tuning panel as a single full-screen dialog. The panel has two pages: a song
 * list page built from RoomCompereListFragment, which receives the caller's listener, and a
 * RoomCompereVoiceControlFragment page. showDialog dismisses any earlier instance, builds a new
 * one holding the listener and a weak reference to the activity, and passes it to DialogHint. The
 * dialog exposes show(), isShowing(), its activity and priority 200 through DialogHint's
 * interfaces. The static mInstance is cleared by dismissDialog, by onDismiss of the current
 * instance, and when show() hits an IllegalStateException.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.fragment.compere.RoomCompereListFragment;
import com.pelnoren.chunk.controller.fragment.compere.RoomCompereVoiceControlFragment;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class RoomCompereTuneDialog extends DialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    private static final String TAG = "RoomCompereTuneDialog";

    /**
     * The one live dialog. It is read and replaced under the class lock in showDialog and
     * dismissDialog, so a second showDialog closes the first dialog before opening its own.
     */
    private static RoomCompereTuneDialog mInstance;

    /**
     * Nothing is shown for a finishing activity. The old instance is still dismissed in that case,
     * but mInstance keeps pointing at it until its onDismiss runs.
     */
    public static void showDialog(FragmentActivity activity, RoomCompereListFragment.CompereListListener listener) {
        synchronized (RoomCompereTuneDialog.class) {
            if (mInstance != null)
                mInstance.dismiss();

            if (!activity.isFinishing()) {
                mInstance = new RoomCompereTuneDialog().setListener(listener).setActivity(activity);
                DialogHint.make(mInstance).show();
            }
        }
    }

    /**
     * mInstance is cleared before the showing checks, so the singleton is released even when the
     * dialog was never attached or is already hidden.
     */
    public static void dismissDialog() {
        synchronized (RoomCompereTuneDialog.class) {
            RoomCompereTuneDialog dialog = mInstance;
            mInstance = null;
            if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing())
                return;
            dialog.dismiss();
        }
    }

    /**
     * Held weakly so the static mInstance does not keep a finished activity alive. show() and
     * provideActivity treat a collected reference as no activity.
     */
    private WeakReference<FragmentActivity> mActivity;
    private RoomCompereListFragment.CompereListListener mListener;

    public RoomCompereTuneDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragmentWithAnim);
    }

    private RoomCompereTuneDialog setActivity(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
        return this;
    }

    private RoomCompereTuneDialog setListener(RoomCompereListFragment.CompereListListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window is captured before super. It is styled after super, which attaches the
        // content view to the dialog. Setting the layout afterwards keeps it full screen, and
        // color 0 is fully transparent.
        Window window = null;
        if (getDialog() != null)
            window = getDialog().getWindow();

        super.onActivityCreated(savedInstanceState);

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The identity check keeps a late dismiss of a replaced dialog from clearing the newer
        // instance that showDialog stored.
        if (mInstance == this) {
            synchronized (RoomCompereTuneDialog.class) {
                mInstance = null;
            }
        }
    }

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused. On re-creation it is detached from its old
        // parent first, because a view with a parent cannot be added to another.
        if (mRootView == null) {
            mRootView = initView(inflater, container, savedInstanceState);
            addListeners(mRootView);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void show() {
        try {
            // Returns quietly when the activity was collected or is finishing. An
            // IllegalStateException from the fragment transaction drops the singleton, so the next
            // showDialog starts fresh.
            FragmentActivity activity = mActivity == null ? null : mActivity.get();
            if (activity == null || activity.isFinishing())
                return;
            show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            mInstance = null;
        }
    }

    @Override
    public void dismiss() {
        try {
            // Uses the state-loss variant so dismissing after the activity saved its state does
            // not fail. Any exception here is ignored.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isShowing() {
        // Reports only whether the dialog is attached to a running activity, not whether its
        // window is visible.
        FragmentActivity dependentActivity = getActivity();
        if (dependentActivity == null || dependentActivity.isFinishing())
            return false;
        return true;
    }

    @Override
    public Activity provideActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    @Override
    public int providePriority() {
        return 200;
    }

    private static final int COMPERE_PAGE_1_POSITION = 0; // 0-主持人歌曲 1-语音处理
    private ViewPager compereDialog_vp_content;
    private View compereDialog_v_page1; // 0-主持人歌曲 1-语音处理
    private View compereDialog_v_page2;

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_compere_root_layout, container, false);

        compereDialog_vp_content = (ViewPager) view.findViewById(R.id.compereDialog_vp_content);
        ViewGroup.LayoutParams params = compereDialog_vp_content.getLayoutParams();
        if (params != null) {
            // Sizes the pager to half of the screen width less 15dp, scaled by 226/346, plus
            // 248dp, rounded by adding 0.5 before truncation. For example, with width 1080 and
            // dip2px giving 45 and 744, the result is (1035 / 2 / 346 × 226) + 744 + 0.5 ≈ 1082.5,
            // which gives 1082.
            params.height = (int) ((DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(15)) / 2f / 346 * 226 + DipPxConversion.dip2px(248) + 0.5f);
            compereDialog_vp_content.setLayoutParams(params);
        }
        compereDialog_v_page1 = view.findViewById(R.id.compereDialog_v_page1);
        compereDialog_v_page2 = view.findViewById(R.id.compereDialog_v_page2);

        // The pager opens on position 0, so the second indicator starts disabled to match.
        // updateIndicator keeps the pair in step after that.
        compereDialog_v_page2.setEnabled(false);
        return view;
    }

    private void addListeners(View rootView) {
        // Pages live in the child fragment manager, so they are tied to this dialog's lifecycle.
        // Position 0 gets the caller's listener, and position 1 gets none.
        compereDialog_vp_content.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment returnValue = null;
                if (position == COMPERE_PAGE_1_POSITION) {
                    returnValue = new RoomCompereListFragment().setListener(mListener);
                } else if (position == 1) {
                    returnValue = new RoomCompereVoiceControlFragment();
                }
                return returnValue;
            }
        });
        compereDialog_vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A tap on the root that no child consumes closes the dialog.
        mRootView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                dismiss();
            }
        });
    }

    private void updateIndicator(int position) {
        if (position == COMPERE_PAGE_1_POSITION) {
            compereDialog_v_page1.setEnabled(true);
            compereDialog_v_page2.setEnabled(false);
        } else if (position == 1) {
            compereDialog_v_page1.setEnabled(false);
            compereDialog_v_page2.setEnabled(true);
        }
    }
}
