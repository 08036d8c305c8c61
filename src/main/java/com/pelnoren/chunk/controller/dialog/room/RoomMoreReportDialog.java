/*
 * Shows a small bottom-anchored panel with two report choices for a room. The static show() only
 * builds the fragment and stores the report type and id, so the caller still has to display it.
 * One shared click handler checks the activity first. "Report user" then opens
 * RoomMoveReportUserHintDialog through DialogHint, and "report room" passes the stored type and id
 * to ReportManager.reportRoom. Either choice closes the panel.
 */
package com.pelnoren.chunk.controller.dialog.room;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.controller.dialog.RoomMoveReportUserHintDialog;
import com.pelnoren.chunk.controller.report.ReportManager;
import com.pelnoren.party.R;

public class RoomMoreReportDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    /**
     * Despite its name, this only constructs and configures the fragment without displaying it.
     * The reportId is stored in mRoomId and later passed unchanged to ReportManager.reportRoom.
     */
    public static RoomMoreReportDialog show(FragmentActivity activity, ReportManager.ReportType reportType, String reportId) {
        RoomMoreReportDialog roomMoreReportDialog = new RoomMoreReportDialog();
        roomMoreReportDialog.setDependentActivity(activity);
        roomMoreReportDialog.mRoomId = reportId;
        roomMoreReportDialog.reportType = reportType;
        return roomMoreReportDialog;
    }

    @Override
    public int providePriority() {
        return 200;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimNoFloating;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    private static final String TAG = "RoomMoreReportDialog";

    /**
     * Applies the window layout when the dialog is created: full width, height sized to content,
     * pinned to the bottom edge with no margins. Cancelling by back press or by a tap outside is
     * allowed.
     */
    @Override
    protected void onDialogCreated(Dialog dialog) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attr = window.getAttributes();
                if (attr != null) {
                    attr.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    attr.gravity = Gravity.BOTTOM;
                    attr.horizontalMargin = 0.0f;
                    attr.verticalMargin = 0.0f;
                    window.setAttributes(attr);
                }
            }
        }
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_room_more_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        supportStatusBar(false, false);


        view.findViewById(R.id.report_user).setOnClickListener(mOnBaseClickListener);

        view.findViewById(R.id.report_room).setOnClickListener(mOnBaseClickListener);
    }

    private String mRoomId;
    private ReportManager.ReportType reportType;
    /**
     * Does nothing while checkRun rejects the activity. Otherwise, each option starts its
     * follow-up with the activity and then dismisses this panel. Any other view id is ignored.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final FragmentActivity activity = getActivity();
            if (!checkRun(activity)) {
                return;
            }
            int id = v.getId();
            if (id == R.id.report_user) {
                DialogHint.make(RoomMoveReportUserHintDialog.show(activity)).show();
                dismiss();
            } else if (id == R.id.report_room) {
                ReportManager.reportRoom(activity, reportType, mRoomId);
                dismiss();
            }
        }
    };
}
