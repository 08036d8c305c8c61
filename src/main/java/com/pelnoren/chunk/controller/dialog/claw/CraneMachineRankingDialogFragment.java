package com.pelnoren.chunk.controller.dialog.claw;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.adapter.claw.dialog.CraneMachineRankingAdapter;
import com.pelnoren.chunk.model.claw.ClawDollData;
import com.pelnoren.chunk.model.claw.CraneMachineRankingEntry;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 娃娃机排队榜: the player at the machine and the users queued behind, loaded when the dialog
 * opens. A ban (700003) or a disabled room (700007) is handed to the listener and closes the
 * dialog.
 */
public class CraneMachineRankingDialogFragment extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    private static final String TAG = "CraneMachineRankingDialog";

    private int mRoomId;
    private ClawDollQueueDialogListener mListener;
    private CraneMachineRankingAdapter mAdapter;

    public static CraneMachineRankingDialogFragment newInstance(FragmentActivity activity, int roomId, ClawDollQueueDialogListener listener) {
        CraneMachineRankingDialogFragment dialog = new CraneMachineRankingDialogFragment();
        dialog.mRoomId = roomId;
        dialog.mListener = listener;
        dialog.setDependentActivity(activity);
        return dialog;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    public int providePriority() {
        return 200;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_crane_machine_ranking, container, false);
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(40f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.craneMachineRankingDialog_iv_close);
        if (close != null) {
            close.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    dismiss();
                }
            });
        }
        RecyclerView recyclerView = view.findViewById(R.id.craneMachineRankingDialog_rv_list);
        FragmentActivity activity = getActivity();
        if (recyclerView != null && activity != null) {
            mAdapter = new CraneMachineRankingAdapter(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(mAdapter);
            requestQueue(activity);
        }
    }

    private void requestQueue(FragmentActivity activity) {
        new ClawDollData().getQueueLine(activity, mRoomId, new ClawDollData.IQueueLineCallBack() {
            @Override
            public void onQueueLineSuccess(List<CraneMachineRankingEntry> rankingEntryList) {
                if (mAdapter != null) {
                    mAdapter.setData(rankingEntryList);
                }
            }

            @Override
            public void onQueueLineFiled(int errorCode, String message) {
                if (errorCode == 700003) {
                    if (mListener != null) {
                        mListener.onUserBan(message);
                    }
                    dismiss();
                } else if (errorCode == 700007) {
                    if (mListener != null) {
                        mListener.onRoomDisable();
                    }
                    dismiss();
                } else if (message != null && message.length() > 0) {
                    ToastUtils.showText(message);
                }
            }
        });
    }
}
