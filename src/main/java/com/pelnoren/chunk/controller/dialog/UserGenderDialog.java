/*
 * Shows a two-choice selection in a plain Dialog and reports a changed choice through
 * IUserInfoListener. showGenderDialog stores the current value, then createDialog creates the
 * Dialog if needed, shows it, sets the layout and binds three click targets. Tapping a row swaps
 * the two images and calls modifyUserGender with 2 or 1 only when that differs from the stored
 * value. The close icon dismisses and drops the Dialog, so the next show builds a fresh one. A row
 * tap leaves the dialog open.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.party.R;

public class UserGenderDialog {

    private final Context mContext;
    private Dialog mDialog = null;
    private LinearLayout ll_woman;
    private ImageView iv_woman;
    private LinearLayout ll_man;
    private ImageView iv_man;
    private ImageView img_close;
    private IUserInfoListener listener;
    /**
     * Value passed to showGenderDialog: 2 matches ll_woman, 1 matches ll_man, and any other value
     * selects neither.
     */
    private int gender = 0;

    public UserGenderDialog(Context context) {
        mContext = context;
    }

    public void showGenderDialog(int sex) {
        this.gender = sex;
        createDialog();
    }

    private void createDialog() {
        // Reused when an earlier one was not closed; closeDialog sets it back to null.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.theme_dialog);
        }

        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }

        // setContentView runs after show(), and the lookups run after that, so the views exist
        // when they are found.
        mDialog.show();
        window.setContentView(R.layout.dialog_modify_sex);
        View view = mDialog.getWindow().getDecorView();
        ll_woman = (LinearLayout) view.findViewById(R.id.ll_woman);
        iv_woman = (ImageView) view.findViewById(R.id.iv_woman);
        ll_man = (LinearLayout) view.findViewById(R.id.ll_man);
        iv_man = (ImageView) view.findViewById(R.id.iv_man);
        img_close = (ImageView) view.findViewById(R.id.img_close);
        img_close.setOnClickListener(onBaseClickListener);
        ll_woman.setOnClickListener(onBaseClickListener);
        ll_man.setOnClickListener(onBaseClickListener);
        // Example: gender 2 gives iv_woman the plain drawable and iv_man the _highlight one; 1
        // does the reverse; 0 or any other value gives both the _highlight drawable.
        if (gender == 2) {
            iv_woman.setImageResource(R.drawable.me_pop_woman);
            iv_man.setImageResource(R.drawable.me_pop_man_highlight);
        } else if (gender == 1) {
            iv_man.setImageResource(R.drawable.me_pop_man);
            iv_woman.setImageResource(R.drawable.me_pop_woman_highlight);
        } else {
            iv_woman.setImageResource(R.drawable.me_pop_woman_highlight);
            iv_man.setImageResource(R.drawable.me_pop_man_highlight);
        }
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Ignores clicks that arrive after the dialog was closed or hidden.
            if (mDialog == null || !mDialog.isShowing()) {
                return;
            }
            int viewId = v.getId();
            if (viewId == R.id.img_close) {
                closeDialog();
            } else if (viewId == R.id.ll_woman) {
                iv_woman.setImageResource(R.drawable.me_pop_woman);
                iv_man.setImageResource(R.drawable.me_pop_man_highlight);
                // Compares against the value from showGenderDialog, which taps do not change; with
                // gender 1, each tap on ll_woman calls modifyUserGender(2).
                if (gender != 2) {
                    if (listener != null) {
                        listener.modifyUserGender(2);
                    }
                }
            } else if (viewId == R.id.ll_man) {
                iv_man.setImageResource(R.drawable.me_pop_man);
                iv_woman.setImageResource(R.drawable.me_pop_woman_highlight);
                if (gender != 1) {
                    if (listener != null) {
                        listener.modifyUserGender(1);
                    }
                }

            }
        }
    };

    /**
     * Dismisses and drops only a showing dialog; a hidden but non-null dialog is kept for reuse.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Returns this for chaining, e.g. new
     * UserGenderDialog(ctx).setUserInfoListener(l).showGenderDialog(sex).
     */
    public UserGenderDialog setUserInfoListener(IUserInfoListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 用户信息修改回调
     */
    public interface IUserInfoListener {

        /**
         * 用户性别
         */
        void modifyUserGender(int sex);

    }
}
