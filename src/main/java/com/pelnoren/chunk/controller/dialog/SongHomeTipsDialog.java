/*
 * Shows a centered, cancelable tips dialog with two buttons, an optional title and a "don't remind
 * again" radio toggle. The toggle's current state is passed to every listener call. make() builds
 * the fragment, attaches the listener and activity, and wraps the fragment in DialogHint. It keeps
 * that handle so a button click can dismiss through it. The saveAndReturn view reports onCancel
 * and the cancel view reports onJoinRoom. A back press or outside touch also reports onCancel.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.party.R;

/**
 * 歌曲库回调提示 弹窗
 */
public class SongHomeTipsDialog extends BaseDialogFragmentBizarreTypeDialog {

    private TextView songHomeTipsDialog_tv_saveAndReturn;
    private TextView songHomeTipsDialog_tv_cancel;
    private RadioButton notTipsView;
    private View llNotTipsView;

    /**
     * Set only by make(); when it is null, clicks and cancels still close nothing extra, they just
     * skip the callback.
     */
    private SongHomeTipsDialogListener mListener;

    /**
     * Set only by make(). It is cleared after the first button dismissal, so a second click calls
     * the listener but does not dismiss again.
     */
    private DialogHint mDialogHintReference;

    private final String title;
    /**
     * Fragments need a public no-argument constructor for recreation; this one shows the layout's
     * own title.
     */
    public SongHomeTipsDialog(){
        this(null);
    }

    public SongHomeTipsDialog(String title){
        this.title = title;
    }

    public interface SongHomeTipsDialogListener {
        void onJoinRoom(boolean tipsStateChecked);
        void onCancel(boolean tipsStateChecked);
    }

    public static DialogHint make(FragmentActivity dependentActivity, String title, SongHomeTipsDialogListener listener){
        SongHomeTipsDialog dialog = new SongHomeTipsDialog(title);
        dialog.mListener = listener;
        dialog.setDependentActivity(dependentActivity);
        // The assignment both stores the DialogHint handle on the fragment and returns it to the
        // caller.
        return dialog.mDialogHintReference = DialogHint.make(dialog);
    }

    @Override
    protected String provideTag() {
        return "SongHomeTipsDialog";
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.dialog_song_home_tips_return, container, false);

        // A null or empty title leaves the title text defined in the layout.
        if (!TextUtils.isEmpty(title)){
            TextView tv_title = contentView.findViewById(R.id.songHomeTipsDialog_tv_title);
            tv_title.setText(title);
        }


        songHomeTipsDialog_tv_saveAndReturn = contentView.findViewById(R.id.songHomeTipsDialog_tv_saveAndReturn);
        songHomeTipsDialog_tv_cancel = contentView.findViewById(R.id.songHomeTipsDialog_tv_cancel);
        notTipsView = contentView.findViewById(R.id.notTipsView);
        llNotTipsView = contentView.findViewById(R.id.llNotTipsView);

        songHomeTipsDialog_tv_saveAndReturn.setOnClickListener(mClickListener);
        songHomeTipsDialog_tv_cancel.setOnClickListener(mClickListener);
        llNotTipsView.setOnClickListener(mClickListener);
        return contentView;
    }

    /**
     * The field is initialized during construction, before onInflateView runs, so it is already
     * set when the views are wired. The click handler tells the three views apart by identity.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == songHomeTipsDialog_tv_saveAndReturn){
                //保留并返回
                if (mListener!=null) mListener.onCancel(notTipsView.isChecked());
                if (mDialogHintReference!=null)mDialogHintReference.dismiss();
                mDialogHintReference = null;

            }else if (v == songHomeTipsDialog_tv_cancel){
                //进入合唱间
                if (mListener!=null) mListener.onJoinRoom(notTipsView.isChecked());
                if (mDialogHintReference!=null)mDialogHintReference.dismiss();
                mDialogHintReference = null;

            }else if (v == llNotTipsView){
                boolean checked = notTipsView.isChecked();
                // The row flips the radio both ways; a RadioButton's own click can only check it,
                // not uncheck it.
                notTipsView.setChecked(!checked);
            }
        }
    };

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // The base setup runs first, then these settings override cancelability and the window
        // layout.
        super.onDialogCreated(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Back presses and outside touches report onCancel with the toggle state, the same outcome
        // as the saveAndReturn button.
        dialog.setOnCancelListener(dialog1 -> {
            if (mListener!=null) mListener.onCancel(notTipsView.isChecked());
        });

        Window window = dialog.getWindow();
        if (window!=null){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Wrap-content size with center gravity keeps the window as small as its content, in
            // the middle of the screen.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height= ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
}
