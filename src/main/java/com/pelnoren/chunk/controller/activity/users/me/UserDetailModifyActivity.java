/*
 * Shows the current user's profile fields and lets each be edited. bindData copies every value
 * from the BaseUserConfig singleton into the views, and it runs again after each success that
 * UserInformationData reports. Avatar, nickname and signature open separate screens for a result.
 * Gender, birth year, industry, working field and emotional state are picked in dialogs. Except
 * for gender, those dialogs send an update only when the choice differs from the stored value. A
 * failed update shows its message as a toast when the message is not empty.
 */
package com.pelnoren.chunk.controller.activity.users.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.dialog.BirthdayDialog;
import com.pelnoren.chunk.controller.dialog.IndustryDialog;
import com.pelnoren.chunk.controller.dialog.UserGenderDialog;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.model.user.UserMetaInfo;
import com.pelnoren.chunk.model.user.UserMetaManager;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 用户个人信息的修改页面
 */
public class UserDetailModifyActivity extends BaseActivity {

    /**
     * The three request codes tell onActivityResult which editor screen returned, so each result
     * updates only its own view.
     */
    private static final int REQUEST_USER_HEAD_CODE = 1;
    private static final int REQUEST_USER_NICK_NAME_CODE = 2;
    private static final int REQUEST_USER_SIGNATURE_CODE = 3;

    private BaseTextView birthdayView;
    /**
     * Shown in place of an empty birthday, industry, working field or emotional state. The
     * signature has its own hint.
     */
    private String toEnterStr;
    private BaseTextView emotionalView;
    private UserInformationData mData;
    /**
     * These lists are loaded from UserMetaManager only while they are null or empty, and are then
     * reused on later dialog opens.
     */
    private ArrayList<UserMetaInfo> industryList;
    private ArrayList<UserMetaInfo> emotionalList;
    private ArrayList<UserMetaInfo> workingFieldList;
    private BaseTextView workingFieldView;
    private BaseTextView genderView;
    /**
     * Holds the emotional-state dialog once it is opened. It stays set after the dialog closes,
     * which is why onSucceed checks isShowing before dismissing.
     */
    private Dialog currentShowDialog;

    @Override
    public void receiveParam() {
        // Built once with the img_default_super drawable and a circular displayer. bindData and
        // onActivityResult reuse it for every avatar load.
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.img_default_super)
                .displayer(new CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false).build();
    }

    @Override
    public void initData() {
        toEnterStr = getString(R.string.user_info_to_fill_in);
        mData = new UserInformationData(this);
        mData.setUpdateListener(new UserInformationData.IModifyListener() {
            @Override
            public void onSucceed() {
                // A successful update closes the tracked emotional dialog before the views are
                // rebound. The other pickers are not dismissed here.
                if (currentShowDialog != null && currentShowDialog.isShowing()) {
                    currentShowDialog.dismiss();
                }
                bindData();
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
        // The first fill of the views. It needs every view from initViews to be looked up already,
        // or the setText calls have nothing to write to.
        bindData();
    }

    private void bindData() {
        BaseUserConfig ins = BaseUserConfig.ins();
        ImageLoader.getInstance().displayImage(ins.getUserPortrait(), userModifyView, mDisplayImageOptions);
        nicknameView.setText(ins.getUserNickname());
        // A gender of 1 shows male and 2 shows female. Any other value, such as 0, leaves the text
        // empty rather than showing the fill-in hint.
        if (ins.getGender() == 1) {
            genderView.setText(getString(R.string.str_male));
        } else if (ins.getGender() == 2) {
            genderView.setText(getString(R.string.str_female));
        } else {
            genderView.setText("");
        }
        String birthday = ins.getBirthday();
        birthdayView.setText(TextUtils.isEmpty(birthday) ? toEnterStr : birthday);
        String industry = ins.getIndustry();
        industryView.setText(TextUtils.isEmpty(industry) ? toEnterStr : industry);
        String workingField = ins.getWorkingField();
        workingFieldView.setText(TextUtils.isEmpty(workingField) ? toEnterStr : workingField);
        String emotional = ins.getEmotional();
        emotionalView.setText(TextUtils.isEmpty(emotional) ? toEnterStr : emotional);
        String signature = ins.getSignature();
        signatureView.setText(TextUtils.isEmpty(signature) ? getString(R.string.user_info_self_introduction) : signature);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this,true, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_user_detail_modify);
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.initCommonTop(R.string.me_detail_information);
        findViewById(R.id.user_modify_head).setOnClickListener(clickListener);
        findViewById(R.id.user_nickname).setOnClickListener(clickListener);
        findViewById(R.id.user_gender).setOnClickListener(clickListener);
        findViewById(R.id.user_birthday).setOnClickListener(clickListener);
        findViewById(R.id.user_industry).setOnClickListener(clickListener);
        findViewById(R.id.user_workingField).setOnClickListener(clickListener);
        findViewById(R.id.user_emotional).setOnClickListener(clickListener);
        findViewById(R.id.user_signature).setOnClickListener(clickListener);
        industryView = (BaseTextView) findViewById(R.id.industry);
        workingFieldView = (BaseTextView) findViewById(R.id.workingField);
        emotionalView = (BaseTextView) findViewById(R.id.emotional);
        signatureView = (BaseTextView) findViewById(R.id.signature);
        userModifyView = (ImageView) findViewById(R.id.user_modify);
        nicknameView = (BaseTextView) findViewById(R.id.nickname);
        birthdayView = (BaseTextView) findViewById(R.id.birthday);
        genderView = (BaseTextView) findViewById(R.id.gender);
    }

    private ImageView userModifyView;
    private BaseTextView nicknameView;
    private BaseTextView signatureView;
    private BaseTextView industryView;

    private DisplayImageOptions mDisplayImageOptions;

    private OnBaseClickListener clickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View view) {
            // A new Bundle is made on each click, but only the three screen-launching cases fill
            // it. Each passes the currently stored value so the editor starts from it.
            Bundle bundle = new Bundle();
            switch (view.getId()) {
                case R.id.user_modify_head://修改头像
                    bundle.putString("user_img_url", BaseUserConfig.ins().getUserPortrait());
                    startEnterActivityForResult(UserHeaderModifyActivity.class, bundle, REQUEST_USER_HEAD_CODE);
                    break;
                case R.id.user_nickname://修改昵称
                    bundle.putString("user_nickname", BaseUserConfig.ins().getUserNickname());
                    startEnterActivityForResult(UserModifyNicknameActivity.class, bundle, REQUEST_USER_NICK_NAME_CODE);
                    break;
                case R.id.user_gender:
                    updateGender();
                    break;
                case R.id.user_birthday:// 生日修改
                    showBirthDayPopupWind();
                    break;
                case R.id.user_industry:// 行业
                    showIndustryDialog();
                    break;
                case R.id.user_workingField:
                    showWorkingFieldDialog();
                    break;
                case R.id.user_emotional:// 情感状态
                    showEmotionalDialog();
                    break;
                case R.id.user_signature://个性签名修改
                    bundle.putString("user_signature", BaseUserConfig.ins().getSignature());
                    startEnterActivityForResult(UserModifySignatureActivity.class, bundle, REQUEST_USER_SIGNATURE_CODE);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Avatar and nickname are read from the returned intent, so they need non-null data. The
        // signature is read again from BaseUserConfig, so only RESULT_OK is checked.
        if (requestCode == REQUEST_USER_HEAD_CODE && resultCode == RESULT_OK && data != null) {
            String headImage = data.getStringExtra("update_image");
            ImageLoader.getInstance().displayImage(headImage, userModifyView, mDisplayImageOptions);
        } else if (requestCode == REQUEST_USER_NICK_NAME_CODE && resultCode == RESULT_OK && data != null) {
            nicknameView.setText(data.getStringExtra("user_nickname"));
        } else if (requestCode == REQUEST_USER_SIGNATURE_CODE && resultCode == RESULT_OK) {
            String signature = BaseUserConfig.ins().getSignature();
            signatureView.setText(TextUtils.isEmpty(signature) ? getString(R.string.user_info_self_introduction) : signature);
        }
    }

    private void updateGender() {
        final UserGenderDialog userGenderDialog = new UserGenderDialog(this);
        userGenderDialog.setUserInfoListener(new UserGenderDialog.IUserInfoListener() {
            @Override
            public void modifyUserGender(int gender) {
                userGenderDialog.closeDialog();
                if (mData != null) {
                    mData.modifyGender(String.valueOf(gender));
                }
            }
        }).showGenderDialog(BaseUserConfig.ins().getGender());
    }

    private void showBirthDayPopupWind() {
        // The dialog picks a birth year.
        final String birthday = BaseUserConfig.ins().getBirthYear();
        // The stored year is captured in a final local, so both callbacks compare against the
        // value the dialog was opened with.
        BirthdayDialog popupWind = new BirthdayDialog(this, birthday);
        popupWind.setISelectListener(new BirthdayDialog.ISelectListener() {
            @Override
            public void onSelect(String selectValue) {
                // The update is only sent when the chosen year differs from the stored one;
                // TextUtils.equals also treats two nulls as equal.
                if (!TextUtils.equals(birthday, selectValue)) {
                    if (mData != null) {
                        mData.modifyBirthYear(selectValue);
                    }
                }
            }

            @Override
            public void clear() {
                // "-1" marks the year as not filled in; sent only when one was set.
                if (!TextUtils.isEmpty(birthday) && mData != null) {
                    mData.modifyBirthYear("-1");
                }
            }
        });

        DialogHint.make(popupWind).show();
    }

    private void showIndustryDialog() {
        if (CollectionUtils.isEmpty(industryList)) {
            industryList = UserMetaManager.ins().getIndustryList();
        }

        // The current id is captured when the dialog opens. Picking that same id sends nothing.
        final int id = BaseUserConfig.ins().getIndustryId();

        IndustryDialog popupWindow = new IndustryDialog(this, industryList, 2, id);
        popupWindow.setTitle(getString(R.string.user_info_industry));
        popupWindow.setSelectListener(new IndustryDialog.ISelectListener() {
            @Override
            public void onSelect(int selectValueId) {
                if (selectValueId != id) {
                    if (mData != null) {
                        // Ids are sent as decimal strings, for example 12 becomes "12". The
                        // working-field and emotional pickers do the same.
                        mData.modifyIndustry(String.valueOf(selectValueId));
                    }
                }
            }
        });

        DialogHint.make(popupWindow).show();
    }


    private void showWorkingFieldDialog() {
        if (CollectionUtils.isEmpty(workingFieldList)) {
            // Uses the same lazy cache as the industry list, filled from getWorkingFiledList.
            workingFieldList = UserMetaManager.ins().getWorkingFiledList();
        }

        final int id = BaseUserConfig.ins().getWorkingFieldId();

        IndustryDialog popupWindow = new IndustryDialog(this, workingFieldList, 2, id);
        popupWindow.setTitle(getString(R.string.user_info_workingField));
        popupWindow.setSelectListener(new IndustryDialog.ISelectListener() {
            @Override
            public void onSelect(int selectValueId) {
                if (selectValueId != id) {
                    if (mData != null) {
                        mData.modifyWorkingField(String.valueOf(selectValueId));
                    }
                }
            }
        });

        DialogHint.make(popupWindow).show();
    }

    private void showEmotionalDialog() {
        if (CollectionUtils.isEmpty(emotionalList)) {
            emotionalList = UserMetaManager.ins().getEmotionalList();
        }

        final int id = BaseUserConfig.ins().getEmotionalId();

        final IndustryDialog popupWindow = new IndustryDialog(this, emotionalList, 1, id);
        // Unlike the industry and working-field pickers, this dialog is stored so onSucceed can
        // dismiss it after a successful update.
        currentShowDialog = popupWindow;
        popupWindow.setTitle(getString(R.string.user_info_emotional));
        popupWindow.setSelectListener(new IndustryDialog.ISelectListener() {
            @Override
            public void onSelect(int selectValueId) {
                if (selectValueId != id) {
                    if (mData != null) {
                        mData.modifyEmotional(String.valueOf(selectValueId));
                    }
                }
            }
        });
        // The dialog is shown through DialogHint, like the other pickers. Every update goes
        // through mData, whose listener rebinds the views.
        DialogHint.make(popupWindow).show();
    }
}
