/*
 * Shows a full-width hint at the top of the window with a formatted time and two buttons. The
 * select button calls onOrderSongClicked and then dismisses; any other click on a wired button
 * only dismisses. The root view is inflated and wired once, then reused: later inflations detach
 * it from its old parent before returning it. Instances come only from make, because the
 * constructor is private.
 */
package com.pelnoren.chunk.controller.dialog.room;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogBizarreTypeDialog;
import com.pelnoren.party.R;

public class MicAutoBringDialog extends BaseDialogBizarreTypeDialog implements DialogHint.AutoPriorityProvider{

    public interface MicAutoBringHintListener {

        void onOrderSongClicked();

    }

    /**
     * The time is passed as a long to String.format, so the room_time_formatter string must have a
     * placeholder that accepts a long, such as %d, or formatting throws.
     */
    private final long mTime;

    private final String mTimeFormatter;

    private final MicAutoBringHintListener mListener;

    private View mRootView;

    public static MicAutoBringDialog make(Activity activity, long time, MicAutoBringHintListener listener) {
        return new MicAutoBringDialog(activity, time, listener);
    }

    @Override
    public int providePriority() {
        return 150;
    }

    private MicAutoBringDialog(Activity activity, long cancelTime, MicAutoBringHintListener listener) {
        super(activity);
        mTime = cancelTime;
        // The format string is read once here from the activity's resources, before any view
        // exists.
        mTimeFormatter = activity.getResources().getString(R.string.room_time_formatter);
        mListener = listener;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.TopDialogStyle;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        supportStatusBar(false, false);
        // The cached view is reused, and a view can have only one parent, so it is removed from
        // its old parent first. Returning it while still attached would make adding it again throw
        // IllegalStateException.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.room_sub_auto_bring_mic_hint, container, false);
            initView(mRootView);
        } else {
            final ViewParent viewParent = mRootView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(true);
        // Both the back key and a touch outside close this hint.
        dialog.setCanceledOnTouchOutside(true);

        final Window window = dialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                // The window is pinned to the top centre, spans the full width and takes its
                // content's height.
                attributes.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attributes);
            }
        }
    }

    private void initView(View mRootView) {
        final TextView roomActivity_btv_micAutoBringHint_time = mRootView.findViewById(R.id.roomActivity_btv_micAutoBringHint_time);
        final TextView roomActivity_btv_micAutoBringHint_close = mRootView.findViewById(R.id.roomActivity_btv_micAutoBringHint_close);
        final TextView roomActivity_btv_micAutoBringHint_select = mRootView.findViewById(R.id.roomActivity_btv_micAutoBringHint_select);

        // This runs only on the first inflation; mTime is final, so the text never needs
        // refreshing.
        roomActivity_btv_micAutoBringHint_time.setText(String.format(mTimeFormatter, mTime));
        roomActivity_btv_micAutoBringHint_close.setOnClickListener(mClickListener);
        roomActivity_btv_micAutoBringHint_select.setOnClickListener(mClickListener);
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v)  {
            final int id = v.getId();
            // The listener is checked for null, and the dialog dismisses after any click,
            // including select.
            if (id == R.id.roomActivity_btv_micAutoBringHint_select && mListener != null) {
                mListener.onOrderSongClicked();
            }
            dismiss();
        }
    };

}
