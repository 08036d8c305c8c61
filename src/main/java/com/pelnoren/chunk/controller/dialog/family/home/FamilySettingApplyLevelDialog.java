/*
 * Dialog fragment where the user types a level number that becomes the family's join condition,
 * then submits it to the server through FamilySettingModel. setData must supply the
 * FamilyInformationEntity and setListener the callback before confirming, or the confirm tap
 * returns without a request. On success the entity's setting is updated in place, the listener
 * gets the new level and the dialog closes. On failure the listener gets the error and the dialog
 * stays open. Taps outside the input bar dismiss it.
 */
package com.pelnoren.chunk.controller.dialog.family.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.family.setting.FamilySettingContract;
import com.pelnoren.chunk.controller.activity.family.setting.FamilySettingModel;
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity;
import com.pelnoren.party.R;

public class FamilySettingApplyLevelDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private static final String TAG = "FamilySettingApplyLevelDialog";
    /**
     * Confirm runs callbackConfirm; every other view registered here, which is the root, closes
     * the dialog.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.tvConfirm) {
                callbackConfirm();
            } else {
                dismiss();
            }
        }
    };
    private BaseEditText etContent;
    private TextView tvConfirm;
    private IFamilySettingApplyLevelDialogListener mListener;
    private FamilyInformationEntity mFamilyHomeEntity = null;

    public void setListener(IFamilySettingApplyLevelDialogListener listener) {
        this.mListener = listener;
    }

    public void setData(FamilyInformationEntity homeEntity) {
        this.mFamilyHomeEntity = homeEntity;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_gift_custom_set_count, container, false);
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置dialog虚拟键盘
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        etContent = (BaseEditText) view.findViewById(R.id.etContent);
        // Three characters caps the typed level, for example at 999, so the parse below stays well
        // inside int range.
        etContent.setMaxLength(3);
        etContent.setHint(R.string.family_setting_input_join_condition_level_tip);
        tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);

        //设置光标位置
        Editable etable = etContent.getText();
        if (null != etable) {
            etContent.setSelection(etable.length());
        }

        // 阻止事件传播
        view.findViewById(R.id.moodCustomGiftCountDialog_ll_bar).setClickable(true);

        // 设置监听器
        tvConfirm.setOnClickListener(mClickListener);

        // getRootView is null-checked, so without a root only the confirm button reacts to taps.
        View rootView = getRootView();
        if (rootView != null) {
            rootView.setOnClickListener(mClickListener);
        }
    }

    @Override
    protected void onViewDestroyed() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focusing the field here, together with the always-visible soft input mode set in
        // onDialogCreated, brings up the keyboard when the dialog appears.
        etContent.requestFocus();
    }

    @Override
    protected int provideDialogFragmentStyle() {
       return 2;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput;
    }

    /**
     * 回调确定
     */
    private void callbackConfirm() {

        // The listener is copied into a final local because the request callbacks below still use
        // it after this method returns.
        IFamilySettingApplyLevelDialogListener listener = this.mListener;

        if (listener == null) {
            return;
        }

        Editable etable = etContent.getText();
        // Empty input shows the hint text as a toast and sends nothing.
        if (etable == null || TextUtils.isEmpty(etable.toString())) {
            ToastUtils.showText(R.string.family_setting_input_join_condition_level_tip);
            return;
        }

        try {
            final int count = Integer.parseInt(etable.toString());

            final FamilyInformationEntity homeEntity = mFamilyHomeEntity;

            FragmentActivity activity = getActivity();
            // Without data from setData or an attached activity, the confirm tap ends here with no
            // request and no message.
            if (homeEntity == null || activity == null) {
                return;
            }

            // The family id comes from the entity given to setData, and count is the parsed level,
            // so input "25" requests level 25.
            new FamilySettingModel().requestChangeApplyCondition(activity, homeEntity.getFamilyEntity().getFamilyId(), count, new FamilySettingContract.IModel.ChangeListener() {

                @Override
                public void onChangeSuccess(String member_num) {
                    // 返回数据
                    homeEntity.getFamilySetting().setLevelRequirement(count);
                    // The entity was just updated in place, so the caller sees the new level in
                    // the same object it passed to setData and also gets the number here.
                    listener.onGetEditedContent(count);

                    etContent.setText(R.string.def_string);

                    dismiss();
                }

                @Override
                public void onChangeFail(int code, String msg) {
                    // On failure the code and message are passed on unchanged, and the dialog
                    // stays open with the typed value so the user can try again.
                    listener.onGetFail(code, msg);
                }
            });
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public int providePriority() {
        // Fixed priority reported to DialogHint, the same value the golden melody phrases dialog
        // returns.
        return 200;
    }

    public interface IFamilySettingApplyLevelDialogListener {
        void onGetEditedContent(int level);

        void onGetFail(int code, String msg);
    }
}
