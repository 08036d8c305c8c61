/*
 * A bottom-anchored dialog that lets the user sort local works by time or by storage size, or
 * cancel. The sort type passed to the constructor decides which mark is shown at start, and one
 * shared click listener handles all three rows. Picking the other sort type swaps the marks, tells
 * the listener and closes the dialog. Picking the sort type already active does nothing, and the
 * dialog stays open.
 */
package com.pelnoren.chunk.controller.dialog.user.work;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkConfig;
import com.pelnoren.party.R;

public class LocalWorkSortDialog extends BaseDialogFragmentBizarreTypeDialog {

    private final String Tag = "LocalWorkSortDialog";
    private View dialogLocalWorkSortIvTime;
    private View dialogLocalWorkSortIvSize;


    /**
     * Fixed at construction and never changed here. Every click compares against this starting
     * value, not against the latest tap.
     */
    private final LocalWorkConfig.SortType mSortType;
    private final ILocalWorkSortDialog iLocalWorkSortDialog;

    /**
     * Leaves the sort type and listener null. With a null sort type the size mark is shown, and
     * both options then count as a change.
     */
    public LocalWorkSortDialog() {
        super();
        this.mSortType = null;
        this.iLocalWorkSortDialog = null;
    }

    public LocalWorkSortDialog(FragmentActivity contentActivity, LocalWorkConfig.SortType sortType, ILocalWorkSortDialog listener) {
        super();
        this.mSortType = sortType;
        this.iLocalWorkSortDialog = listener;
        setDependentActivity(contentActivity);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_local_work_sort,container, false);
    }

    @Override
    protected String provideTag() {
        return Tag;
    }

    @Override
    protected void onViewCreated() {
        supportStatusBar(true);
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if(window != null){
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        }
        super.onViewCreated();

        View time = findViewById(R.id.dialogLocalWorkSortTvTime);
        dialogLocalWorkSortIvTime = findViewById(R.id.dialogLocalWorkSortIvTime);
        View size = findViewById(R.id.dialogLocalWorkSortTvSize);
        dialogLocalWorkSortIvSize = findViewById(R.id.dialogLocalWorkSortIvSize);
        // Each row is wired only if it exists in the inflated layout.
        if(time != null){
            time.setOnClickListener(onBaseClickListener);
        }
        if(size != null){
            size.setOnClickListener(onBaseClickListener);
        }
        View cancel = findViewById(R.id.dialogLocalWorkSortTvCancel);
        if(cancel != null){
            cancel.setOnClickListener(onBaseClickListener);
        }
        // Any value other than Time, including null, marks the size option.
        if(mSortType == LocalWorkConfig.SortType.Time){
            dialogLocalWorkSortIvTime.setVisibility(View.VISIBLE);
        }else{
            dialogLocalWorkSortIvSize.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A field initializer, so the listener already exists by the time onViewCreated attaches it to
     * the three rows.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if(id == R.id.dialogLocalWorkSortTvTime){
                // Active only when Time is not already the starting sort. For example, a dialog
                // opened with Storage swaps the marks, reports Time and closes.
                if(mSortType != LocalWorkConfig.SortType.Time){
                    dialogLocalWorkSortIvTime.setVisibility(View.VISIBLE);
                    dialogLocalWorkSortIvSize.setVisibility(View.GONE);
                    if(iLocalWorkSortDialog != null){
                        iLocalWorkSortDialog.onSortSelectedChange(LocalWorkConfig.SortType.Time);
                    }
                    dismiss();
                }
            }
            else if(id == R.id.dialogLocalWorkSortTvSize){
                // Mirrors the Time branch for Storage. The size row stands for SortType.Storage.
                if(mSortType != LocalWorkConfig.SortType.Storage){
                    dialogLocalWorkSortIvTime.setVisibility(View.GONE);
                    dialogLocalWorkSortIvSize.setVisibility(View.VISIBLE);
                    if(iLocalWorkSortDialog != null){
                        iLocalWorkSortDialog.onSortSelectedChange(LocalWorkConfig.SortType.Storage);
                    }
                    dismiss();
                }
            }else if(id == R.id.dialogLocalWorkSortTvCancel){
                // Cancel closes the dialog without calling the listener.
                dismiss();
            }
        }
    };

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF;
    }

    public interface ILocalWorkSortDialog{
        void onSortSelectedChange(LocalWorkConfig.SortType sortType);
    }
}
