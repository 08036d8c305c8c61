/*
 * Shows a full-screen dialog with two pager pages: feedback at index 0 and appeal at index 1,
 * switched by tab clicks or swipes. On view creation it requests the room's appeal records through
 * a ClawDollData instance and hands them to the appeal page. A non-empty list also switches to the
 * appeal page. A failed request shows a retry button that repeats the request. Both pages send
 * submissions back through listener methods, which forward them to the same ClawDollData and
 * dismiss on success. The keyboard is hidden by moving focus to the root frame, whose focus
 * listener closes it.
 */
package com.pelnoren.chunk.controller.dialog.claw.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.model.claw.ClawDollAppealRecordEntity;
import com.pelnoren.chunk.model.claw.ClawDollData;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class ClawFeedbackAndAppealDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider,
        ClawAppealFragment.AppealFragmentListener, ClawFeedbackFragment.FeedbackListener {
    private static final String TAG = "ClawFeedbackAndAppealDialog";
    @Override
    protected String provideTag() {
        return TAG;
    }

    /**
     * Page order equals tab index: 0 feedback, 1 appeal. The pager adapter serves these exact
     * instances.
     */
    private final ArrayList<BaseFragment> mFragmentList = new ArrayList<>();
    /**
     * Kept separately so the records callbacks can pass data to the appeal page.
     */
    private ClawAppealFragment clawAppealFragment;

    private FrameLayout clawFeedbackAndAppealDialog_fl_root;
    private StateFrameLayout stateFrameLayout;
    private LinearLayout llFeedback, llAppeal;
    private BaseTextView tvFeedback, tvAppeal;
    private ViewPager2 viewPager2;
    private View vFeedbackLine, vAppealLine;

    private ClawDollData mData;
    private int mRoomId = 0;
    /**
     * Index of the shown page. Tab clicks and the page callback both update it, so
     * setCurrentFragment can skip a switch to the page already shown.
     */
    private int currentIndex = 0;

    /**
     * The room id is used for the records request and for feedback; an appeal is sent with the
     * record's round id instead.
     */
    public static ClawFeedbackAndAppealDialog makeDialog(FragmentActivity activity, int roomId) {
        ClawFeedbackAndAppealDialog dialog = new ClawFeedbackAndAppealDialog();
        dialog.setDependentActivity(activity);
        dialog.mRoomId = roomId;
        return dialog;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput2;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.dialog_claw_feedback_and_appeal, container, false);
        rootView.findViewById(R.id.imgClose).setOnClickListener(mOnBaseClickListener);
        clawFeedbackAndAppealDialog_fl_root = (FrameLayout) rootView.findViewById(R.id.clawFeedbackAndAppealDialog_fl_root);
        clawFeedbackAndAppealDialog_fl_root.setOnClickListener(mOnBaseClickListener);
        // closeSoftKeyboard moves focus here. Gaining focus hides the keyboard, but only when
        // checkRun accepts the current activity.
        clawFeedbackAndAppealDialog_fl_root.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                FragmentActivity activity = getActivity();
                if (checkRun(activity)) {
                    SoftKeyboardUtils.closeSoftKeyBoard(activity, clawFeedbackAndAppealDialog_fl_root);
                }

            }
        });

        stateFrameLayout = (StateFrameLayout) rootView.findViewById(R.id.stateFrameLayout);
        // Set before any data arrives; the request callbacks later replace this state.
        stateFrameLayout.setState(1);

        llFeedback = (LinearLayout) rootView.findViewById(R.id.llFeedback);
        llFeedback.setOnClickListener(mOnBaseClickListener);
        llAppeal = (LinearLayout) rootView.findViewById(R.id.llAppeal);
        llAppeal.setOnClickListener(mOnBaseClickListener);
        tvFeedback = (BaseTextView) rootView.findViewById(R.id.tvFeedback);
        tvAppeal = (BaseTextView) rootView.findViewById(R.id.tvAppeal);
        vFeedbackLine = rootView.findViewById(R.id.vFeedbackLine);
        vAppealLine = rootView.findViewById(R.id.vAppealLine);

        viewPager2 = (ViewPager2) rootView.findViewById(R.id.viewPager2);
        // The fragments must be in the list before the adapter below reads it.
        initFragment();
        Activity activity = provideActivity();
        // The pager gets an adapter only when the host activity is a FragmentActivity; otherwise
        // it stays empty.
        if (activity instanceof FragmentActivity) {
            // A limit of 2 with two pages keeps both pages alive while the other is shown.
            viewPager2.setOffscreenPageLimit(2);
            viewPager2.setAdapter(new FragmentStateAdapter((FragmentActivity) activity) {
                @NonNull
                @Override
                public Fragment createFragment(int position) {
                    return mFragmentList.get(position);
                }

                @Override
                public int getItemCount() {
                    return mFragmentList.size();
                }
            });
            viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    currentIndex = position;
                    changeTabStyle(position);
                    closeSoftKeyboard();
                }
            });
        }
        return rootView;
    }

    /**
     * Tabs jump to their page; the close icon dismisses. A tap on the root frame hides the
     * keyboard and then dismisses.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.llFeedback) {
                setCurrentFragment(0);
            } else if (id == R.id.llAppeal) {
                setCurrentFragment(1);
            } else if (id == R.id.imgClose) {
                dismiss();
            } else if (id == R.id.clawFeedbackAndAppealDialog_fl_root) {
                closeSoftKeyboard();
                dismiss();
            }
        }
    };

    private void initFragment() {
        mFragmentList.add(new ClawFeedbackFragment().setListener(this));
        clawAppealFragment = new ClawAppealFragment();
        mFragmentList.add(clawAppealFragment.setListener(this));
    }

    /**
     * setCurrentItem without animation also triggers onPageSelected, which recolours the tabs.
     */
    private void setCurrentFragment(int index) {
        if (currentIndex == index) {
            return;
        }

        currentIndex = index;
        viewPager2.setCurrentItem(index, false);
    }

    /**
     * Skipped when the fragment has no context. Indexes other than 0 and 1 leave the tab styles
     * unchanged.
     */
    private void changeTabStyle(int index) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        switch (index) {
            case 0:
                tvFeedback.setTextColor(ContextCompat.getColor(context, R.color.yc_80b));
                vFeedbackLine.setVisibility(View.VISIBLE);

                tvAppeal.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                vAppealLine.setVisibility(View.GONE);
                break;
            case 1:
                tvFeedback.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                vFeedbackLine.setVisibility(View.GONE);

                tvAppeal.setTextColor(ContextCompat.getColor(context, R.color.yc_80b));
                vAppealLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.gravity = Gravity.CENTER;
                    window.setAttributes(lp);
                }
            }
        }

        requestData();
    }

    @Override
    protected void onDialogCreated(@NonNull Dialog dialog) {
        // Back press and an outside touch both cancel the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void appeal(int roundId, String type, String question) {
        Activity activity = provideActivity();
        if (activity == null) {
            return;
        }
        mData.submitAppeal(activity, roundId, type, question, new ClawDollData.SubmitAppealListener() {
            @Override
            public void onSubmitAppealSuccess() {
                ToastUtils.showText(R.string.claw_appeal_send_success);
                dismiss();
            }

            @Override
            public void onSubmitAppealFail(int code_, String msg) {
                ToastUtils.showText(R.string.claw_appeal_send_fail);
            }
        });
    }

    @Override
    public void feedback(String type, String question) {
        Activity activity = provideActivity();
        if (activity == null) {
            return;
        }
        mData.submitFeedback(activity, mRoomId, type, question, new ClawDollData.SubmitFeedbackListener() {
            @Override
            public void onSubmitFeedbackSuccess() {
                ToastUtils.showText(R.string.claw_appeal_send_success);
                dismiss();
            }

            @Override
            public void onSubmitFeedbackFail(int code_, String msg) {
                ToastUtils.showText(R.string.claw_appeal_send_fail);
            }
        });
    }

    @Override
    public void onRootSpaceClicked() {
        closeSoftKeyboard();
    }

    private void requestData() {
        // A new instance is created on every call, including each retry; the submit methods use
        // whichever instance was created last.
        mData = new ClawDollData();
        Activity activity = provideActivity();
        if (activity == null) {
            return;
        }
        mData.requestAppealRecordData(activity, mRoomId, new ClawDollData.AppealRecordListener() {
            @Override
            public void onAppealRecordSuccess(List<ClawDollAppealRecordEntity> data) {
                // The result is applied only when checkRun accepts the activity. A non-empty list
                // moves the pager to the appeal page.
                if (checkRun(getActivity())) {
                    clawAppealFragment.setData(data);

                    if (!CollectionUtils.isEmpty(data)) {
                        setCurrentFragment(1);
                    }

                    stateFrameLayout.setState(3);
                }
            }

            @Override
            public void onAppealRecordFail(int code) {
                // Shows the failed state with a retry button and puts the appeal page into its
                // no-record layout.
                onFailed();
                clawAppealFragment.setData(null);
            }
        });
    }

    /**
     * The retry listener is set again on each failure; a tap restores the earlier state and
     * repeats the request.
     */
    private void onFailed() {
        stateFrameLayout.setState(2);
        stateFrameLayout.getFailedView().findViewById(R.id.reloadingBtn).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                stateFrameLayout.setState(1);
                requestData();
            }
        });
    }

    /**
     * Moving focus to the root frame triggers its focus listener, which closes the keyboard.
     */
    private void closeSoftKeyboard() {
        clawFeedbackAndAppealDialog_fl_root.requestFocus();
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
