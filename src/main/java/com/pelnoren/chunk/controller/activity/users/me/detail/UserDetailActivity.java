/*
 * Shows the signed-in user's profile and lets them edit avatar, nickname, signature, gender, birth
 * year, zodiac, interest groups and personality tags. Two UserInformationData objects split the
 * work. mRequest fetches the full profile from the server and reports through the
 * UserInformationListener callbacks. mData sends single-field edits and, on success, redraws the
 * header fields from BaseUserConfig. Unless the screen was opened from a link, it renders straight
 * from BaseUserConfig. Interest rows and the tag editor are child screens started for a result,
 * and finish returns RESULT_OK only when either of them reported a change.
 */
package com.pelnoren.chunk.controller.activity.users.me.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.analysis.BehaviorManager;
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
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.me.InterestLabelActivity;
import com.pelnoren.chunk.controller.activity.users.me.UserHeaderModifyActivity;
import com.pelnoren.chunk.controller.activity.users.me.tag.EditPersonalitiesActivity;
import com.pelnoren.chunk.controller.adapter.users.info.UserInfoPersonalityItemsAdapter;
import com.pelnoren.chunk.controller.dialog.BirthdayDialog;
import com.pelnoren.chunk.controller.dialog.ModifyNicknameDialog;
import com.pelnoren.chunk.controller.dialog.ModifySignatureDialog;
import com.pelnoren.chunk.controller.dialog.UserGenderDialog;
import com.pelnoren.chunk.controller.dialog.ZodiacDialog;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces, so the activity itself receives server profile results and
 * interest-row clicks.
 */
public class UserDetailActivity extends BaseActivity implements UserInformationData.UserInformationListener, UserDetailActivityInterestTagsHolder.HolderClickListener {
    /**
     * Intent extra key. When true, initData fetches the profile from the server instead of drawing
     * it from the cached BaseUserConfig.
     */
    public static final String IS_FROM_LINK = "is_from_link";
    /**
     * The three request codes are consecutive (10001, 10002, 10003). onActivityResult dispatches
     * on them, so they must stay distinct.
     */
    private final int INTEREST_REQUEST_CODE = 10001;//兴趣返回码
    private final int PERSONALIZED_REQUEST_CODE = INTEREST_REQUEST_CODE + 1;//个性化返回码
    private final int REQUEST_USER_HEAD_CODE = PERSONALIZED_REQUEST_CODE + 1;//图像返回码


    /**
     * Sends the single-field edits. It is created in initViews, and the birthday callbacks
     * recreate it if it is null.
     */
    private UserInformationData mData;
    /**
     * Fetches the whole profile. It is created in initData with this activity as the listener, so
     * its results arrive in onRequestUserInformationSucceed or onRequestUserInformationFailed.
     */
    private UserInformationData mRequest;
    private boolean isFromLink = false;
    /**
     * Becomes true once the interest picker or the tag editor returns RESULT_OK. finish reads it
     * to decide the result passed back to the caller.
     */
    private boolean isUpdateLabelOrInterest = false;

    private BaseTextView zdcZodiac;
    private ImageView userAvatar;
    private BaseTextView signature_tv;
    private BaseTextView nicknameView;
    private BaseTextView gender;
    private BaseTextView birthday;
    private ModifyNicknameDialog modifyNicknameDialog;
    private ModifySignatureDialog modifySignatureDialog;

    private SingleTypeFlowLayout tagFlowLayoutView;//个性化标签列表
    private View tagFlowEmptyView;//个性化标签列表空数据
    private LinearLayout llInterestList;
    private List<InterestEntity> interestList;//兴趣列表
    /**
     * Index of the interest row last tapped. onActivityResult writes the returned selection back
     * into interestList at this index.
     */
    private int position;//兴趣位置

    private DisplayImageOptions options;

    private View httpFail;
    private View httpSuccess;

    private UserInfoPersonalityItemsAdapter mUserInformationPersonalityAdapter;//个性化表签适配器
    private View userTagMoreIv;

    @Override
    public void receiveParam() {
        isFromLink = getIntent().getBooleanExtra(IS_FROM_LINK, false);

        // Circular avatar options with a default placeholder. They are reused for every avatar
        // load, both server URLs and the local file path returned by the avatar screen.
        options = LoadImageUtils.getBuilder(R.drawable.img_default_super)
                .displayer(new CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false)
                .build();
    }

    @Override
    public void initData() {
        mRequest = new UserInformationData(this, this);
        // bindData writes into views, so it relies on initViews having already run.
        if (isFromLink) {
            mRequest.requestUserInformation(BaseUserConfig.ins().getUserId());
        } else {
            bindData();
        }
        // The analytics event is sent on every open, whichever source the data comes from.
        BehaviorManager.ins().singleEvent("openMyProfilePage");
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_user_detail);
        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(R.string.me_information);

        userAvatar = findViewById(R.id.user_avatar);
        signature_tv = findViewById(R.id.user_signature_tv);
        // Every tappable row shares mClickListener, which switches on the view id.
        userAvatar.setOnClickListener(mClickListener);
        findViewById(R.id.user_signature_layout).setOnClickListener(mClickListener);
        findViewById(R.id.nickname_layout).setOnClickListener(mClickListener);
        findViewById(R.id.gender_layout).setOnClickListener(mClickListener);
        findViewById(R.id.birthday_layout).setOnClickListener(mClickListener);
        findViewById(R.id.zodiac_layout).setOnClickListener(mClickListener);
        findViewById(R.id.my_tag_layout).setOnClickListener(mClickListener);
        nicknameView = findViewById(R.id.nickname_tv);
        gender = findViewById(R.id.gender_tv);
        birthday = findViewById(R.id.birthday_tv);
        zdcZodiac = findViewById(R.id.zodiac_tv);

        userTagMoreIv = findViewById(R.id.user_tag_more_iv);

        tagFlowLayoutView = findViewById(R.id.tag_flow_layout_view);
        tagFlowEmptyView = findViewById(R.id.empty_tv);

        llInterestList = findViewById(R.id.ll_interestList);

        httpFail = findViewById(R.id.include_network_fail);
        httpFail.setOnClickListener(mClickListener);

        httpSuccess = findViewById(R.id.scroll_view);
        // mData is built here so that edits are possible whether or not the server fetch
        // succeeded.
        initInformationData();
    }

    private void initInformationData() {
        mData = new UserInformationData(this);
        mData.setUpdateListener(new UserInformationData.IModifyListener() {

            @Override
            public void onSucceed() {
                // One listener serves every field, so it closes whichever text dialog exists. An
                // edit dialog stays open until the request succeeds.
                if (modifyNicknameDialog != null) {
                    modifyNicknameDialog.dismiss();
                }

                if (modifySignatureDialog != null) {
                    modifySignatureDialog.dismiss();
                }
                // Redraws from BaseUserConfig rather than from the submitted value, so the header
                // shows whatever the config holds after the edit.
                BaseUserConfig baseUserConfig = BaseUserConfig.ins();
                String newAvatar = baseUserConfig.getUserPortrait();
                int newGender = baseUserConfig.getGender();
                String newNick = baseUserConfig.getUserNickname();
                String newSignature = baseUserConfig.getSignature();
                String birthday = baseUserConfig.getBirthYear();
                int zodiac = baseUserConfig.getZodiac();
                updateBaseUserInfo(newAvatar, newGender, newNick, newSignature, birthday, zodiac);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure with code 130011 falls back to a local message when the server sends
                // no text. Any other failure is shown only if it carries a non-empty message;
                // otherwise it is silent.
                if (code == 130011) {
                    // 昵称不符合规范
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showText(R.string.error_nick_format);
                    } else {
                        ToastUtils.showText(msg);
                    }
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Redraws only the header fields on every resume. Interests and tags are refreshed
        // elsewhere.
        super.onResume();
        BaseUserConfig baseUserConfig = BaseUserConfig.ins();
        String userPortrait = baseUserConfig.getUserPortrait();
        int genderTypeId = baseUserConfig.getGender();
        String userNickname = baseUserConfig.getUserNickname();
        String signature = baseUserConfig.getSignature();
        String birthYear = baseUserConfig.getBirthYear();
        int zodiacId = baseUserConfig.getZodiac();
        updateBaseUserInfo(userPortrait, genderTypeId, userNickname, signature, birthYear, zodiacId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked avatar is shown directly from the returned local path without refetching. A
        // cancelled or empty result leaves the current image.
        if (requestCode == REQUEST_USER_HEAD_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                String filePath = data.getStringExtra("update_image");
                ImageLoader.ins().displayImage(filePath, userAvatar, options);
            }
            return;
        }

        if (requestCode == INTEREST_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                isUpdateLabelOrInterest = true;
                ArrayList itemResponses = data.getParcelableArrayListExtra("select_info");
                // Bounds check against the stored list. The returned items replace that interest's
                // items, and every row is rebuilt. Example: tapping row 2 of 3 updates
                // interestList.get(2).
                if (!CollectionUtils.isEmpty(interestList) && position < interestList.size()) {
                    InterestEntity interestEntity = interestList.get(position);
                    if (interestEntity != null) {
                        interestEntity.setItems(itemResponses);
                        updateInterestList(interestList);
                    }
                }
            }
            return;
        }

        if (requestCode == PERSONALIZED_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                isUpdateLabelOrInterest = true;
                // Tag changes are not returned in the Intent, so the full profile is refetched and
                // the success callback redraws everything.
                mRequest.requestUserInformation(BaseUserConfig.ins().getUserId());
            }
            return;
        }
    }

    /**
     * 用户签名弹出框。
     */
    private void showModifySignatureDialog() {
        // The old dialog is not reused. A fresh one is built each time, seeded with the current
        // signature.
        if (modifySignatureDialog != null) {
            modifySignatureDialog = null;
        }
        modifySignatureDialog = new ModifySignatureDialog(this, BaseUserConfig.ins().getSignature());
        modifySignatureDialog.setListener(signature -> {
            // After trimming, a non-empty signature must pass the format check. An empty one skips
            // the check and is submitted as-is, which clears a stored signature. Example: "   "
            // becomes "", and if the stored value is also "" the dialog just closes.
            String temp = signature.trim();
            if (!TextUtils.isEmpty(temp)) {
                try {
                    if (FormatRulesUtils.isSignatureValid(UserDetailActivity.this, temp)) {
                        modifySignature(temp);
                    }
                } catch (Exception ex) {
                    // The validity check can throw; its message is shown as a toast and nothing is
                    // sent.
                    ToastUtils.showText(ex.getMessage());
                }
            } else {
                modifySignature(temp);
            }
        }).show();
    }

    /**
     * 修改用户签名。
     */
    private void modifySignature(String signature) {
        // An unchanged value sends no request and only closes the dialog. A changed one leaves the
        // dialog open until onSucceed dismisses it.
        if (!TextUtils.equals(BaseUserConfig.ins().getSignature(), signature)) {
            mData.modifySignature(signature);
        } else {
            if (modifySignatureDialog != null) {
                modifySignatureDialog.dismiss();
            }
        }
    }

    /**
     * 修改用户名。
     */
    private void modifyNickname() {
        if (modifyNicknameDialog != null) {
            modifyNicknameDialog = null;
        }
        modifyNicknameDialog = new ModifyNicknameDialog(this, BaseUserConfig.ins().getUserNickname());
        modifyNicknameDialog.setListener(nickname -> {
            String temp = nickname.trim();
            // Unlike the signature, an empty nickname is rejected with a toast.
            if (!TextUtils.isEmpty(temp)) {
                try {
                    if (FormatRulesUtils.isNickValid(temp)) {
                        // 判断当前昵称和输入昵称是否相同，如相同，不更新。
                        if (!TextUtils.equals(BaseUserConfig.ins().getUserNickname(), temp)) {
                            mData.modifyUserNickname(temp);
                        } else {
                            if (modifyNicknameDialog != null) {
                                modifyNicknameDialog.dismiss();
                            }
                        }
                    }
                } catch (FormatRulesUtils.NickRuleException e) {
                    // A rule violation carries a string resource, which is rendered as HTML in the
                    // toast.
                    ToastUtils.showText(CommonUtils.fromHtml(UserDetailActivity.this, e.getMsgResId()));
                }
            } else {
                ToastUtils.showText(R.string.me_input_nickname);
            }
        }).show();
    }

    /**
     * 弹出性别Dialog
     */
    private void updateGender() {
        UserGenderDialog mDialog = new UserGenderDialog(this);
        mDialog.setUserInfoListener(which -> {
            // The choice is not compared with the current gender, so picking the same value still
            // sends a request.
            mDialog.closeDialog();
            if (mData != null) {
                mData.modifyGender(String.valueOf(which));
            }
        }).showGenderDialog(BaseUserConfig.ins().getGender());
    }

    /**
     * 生日选择
     */
    private void showBirthDayPopupWind() {
        // Captured once when the dialog opens; both callbacks compare against this value.
        String birthday = BaseUserConfig.ins().getBirthYear();
        BirthdayDialog dialog = new BirthdayDialog(this, birthday);
        dialog.setISelectListener(new BirthdayDialog.ISelectListener() {
            @Override
            public void clear() {
                // Clearing sends a request only when a birth year exists. "-1" is the cleared
                // marker, which updateBaseUserInfo shows as "to fill in", the same as 0.
                if (!TextUtils.isEmpty(birthday)) {
                    if (null == mData) {
                        initInformationData();
                    }
                    mData.modifyBirthYear("-1");
                }
            }

            @Override
            public void onSelect(String selectedBirthday) {
                if (!TextUtils.equals(birthday, selectedBirthday)) {
                    if (null == mData) {
                        initInformationData();
                    }
                    mData.modifyBirthYear(selectedBirthday);
                }
            }
        });
        DialogHint.make(dialog).show();
    }

    /**
     * 星座选择弹出框。
     */
    private void showZodiacDialog() {
        // The current zodiac may be null. Clearing sends null only when one was set, and selecting
        // sends only a different value.
        ZodiacEnum oldZodiac = ZodiacEnum.look(BaseUserConfig.ins().getZodiac());
        DialogHint.make(new ZodiacDialog(this, oldZodiac, new ZodiacDialog.ISelectListener() {
            @Override
            public void onClear() {
                if (null != oldZodiac) {
                    mData.modifyZodiac(null);
                }
            }

            @Override
            public void onSelect(ZodiacEnum zodiac) {
                if (oldZodiac != zodiac) {
                    mData.modifyZodiac(zodiac);
                }
            }
        })).show();
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Draws the same header fields as onResume, then interests and personality tags from the
        // cached config.
        BaseUserConfig baseUserConfig = BaseUserConfig.ins();
        String userPortrait = baseUserConfig.getUserPortrait();
        int genderTypeId = baseUserConfig.getGender();
        String userNickname = baseUserConfig.getUserNickname();
        String signature = baseUserConfig.getSignature();
        String birthYear = baseUserConfig.getBirthYear();
        int zodiacId = baseUserConfig.getZodiac();
        updateBaseUserInfo(userPortrait, genderTypeId, userNickname, signature, birthYear, zodiacId);

        // 兴趣列表
        List<InterestEntity> mInterestList = baseUserConfig.getInterests();
        updateInterestList(mInterestList);

        //个性化标签列表
        List<PersonalityItemsEntity> mPersonalityList = baseUserConfig.getPersonalizedList();
        updatePersonalizedList(mPersonalityList);
    }

    /**
     * 更新UI数据
     */
    private void updateBaseUserInfo(String userPortrait, int genderTypeId, String userNickname, String signature, String birthYear, int zodiacId) {
        ImageLoader.ins().displayImage(userPortrait, userAvatar, options);
        // An empty or null signature shows a prompt string instead.
        String signatureStr = TextUtils.isEmpty(signature) ? getString(R.string.user_info_enter_signature) : signature;
        signature_tv.setText(signatureStr);
        nicknameView.setText(userNickname);

        // Gender id 1 shows male and 2 shows female. Any other id keeps the default string.
        String genderStr = getString(R.string.def_string);
        if (genderTypeId == 1) {
            genderStr = getString(R.string.str_male);
        } else if (genderTypeId == 2) {
            genderStr = getString(R.string.str_female);
        }
        gender.setText(genderStr);

        // bir starts at 0, so a null or non-numeric year falls through to "to fill in". Example:
        // "1995" shows the year, and "-1" (cleared) shows "to fill in".
        int bir = 0;
        try {
            bir = Integer.parseInt(birthYear);
        } catch (Exception e) {
        }

        if (bir == 0 || bir == -1) {
            birthday.setText(getString(R.string.user_info_to_fill_in));
        } else {
            birthday.setText(getString(R.string.user_info_birthday_year, bir));
        }

        // An id of zero or below means unset. Positive ids map through ZodiacEnum.look.
        if (zodiacId <= 0) {
            zdcZodiac.setText(getString(R.string.user_info_to_fill_in));
        } else {
            ZodiacEnum zodiac = ZodiacEnum.look(zodiacId);
            zdcZodiac.setText(zodiac.textRes);
        }
    }

    /**
     * 更新兴趣数据列表
     */
    private void updateInterestList(List<InterestEntity> interest) {
        // The list is kept by reference so onActivityResult can change an entry in place. Rows are
        // rebuilt from scratch, and each holder gets its index, which comes back through
        // onHolderClick.
        interestList = interest;
        llInterestList.removeAllViews();
        if (!CollectionUtils.isEmpty(interest)) {
            int count = interest.size();
            for (int i = 0; i < count; i++) {
                UserDetailActivityInterestTagsHolder holder = new UserDetailActivityInterestTagsHolder(this, llInterestList, UserDetailActivity.this);
                holder.bindData(i, interest.get(i));
                llInterestList.addView(holder.getView(), i);
            }
        }
    }


    /**
     * 兴趣列表点击事件
     *
     * @param position 点击
     */
    @Override
    public void onHolderClick(int position) {
        // Stores the index for onActivityResult. The current items go out under "select_info", the
        // same key the result is read from.
        this.position = position;
        InterestEntity interestEntity = interestList.get(position);
        Bundle bundle = new Bundle();
        bundle.putBoolean("interestOrLabel", true);
        bundle.putInt("categoryId", interestEntity.getCategoryId());
        bundle.putString("categoryName", interestEntity.getName());
        bundle.putParcelableArrayList("select_info", (ArrayList<? extends Parcelable>) interestEntity.getItems());
        startEnterActivityForResult(InterestLabelActivity.class, bundle, INTEREST_REQUEST_CODE);
    }


    /**
     * 我的标签
     * <p>
     * 刷新 个性化标签列表
     * </p>
     */
    private void updatePersonalizedList(List<PersonalityItemsEntity> mPersonalityList) {
        // An empty or null list hides the flow layout and the more arrow and shows the empty view.
        // The adapter is created once and refreshed after that.
        if (CollectionUtils.isEmpty(mPersonalityList)) {
            tagFlowLayoutView.setVisibility(View.GONE);
            userTagMoreIv.setVisibility(View.GONE);
            tagFlowEmptyView.setVisibility(View.VISIBLE);
        } else {
            tagFlowLayoutView.setVisibility(View.VISIBLE);
            userTagMoreIv.setVisibility(View.VISIBLE);
            tagFlowEmptyView.setVisibility(View.GONE);
            if (null == mUserInformationPersonalityAdapter) {
                mUserInformationPersonalityAdapter = new UserInfoPersonalityItemsAdapter(this, mPersonalityList);
                tagFlowLayoutView.setAdapter(mUserInformationPersonalityAdapter);
            } else {
                mUserInformationPersonalityAdapter.refreshData(mPersonalityList);
            }
        }
    }


    /**
     * 根据 I D 获取用户信息
     *
     * @param data 数据
     */
    @Override
    public void onRequestUserInformationSucceed(UserInformationEntity data) {
        // Success swaps the retry view for the content.
        httpFail.setVisibility(View.GONE);
        httpSuccess.setVisibility(View.VISIBLE);

        String portrait = data.getPortrait();
        int gender = data.getGender();
        String nickname = data.getNickname();
        String signature = data.getProfile().getSignature();
        String birthday = data.getProfile().getBirthYear();
        int zodiacId = data.getProfile().getZodiacId();

        updateBaseUserInfo(portrait, gender, nickname, signature, birthday, zodiacId);
        //兴趣列表
        List<InterestEntity> interest = data.getInterests();
        updateInterestList(interest);

        //个性化
        List<PersonalityItemsEntity> mPersonalityList = data.getPersonalityItems();
        updatePersonalizedList(mPersonalityList);
    }

    /**
     * 根据 I D 获取用户信息
     *
     * @param code    代码
     * @param message 消息
     */
    @Override
    public void onRequestUserInformationFailed(int code, String message) {
        // Failure shows the retry view in place of the content; tapping it refetches.
        httpFail.setVisibility(View.VISIBLE);
        httpSuccess.setVisibility(View.GONE);
    }

    @Override
    public void onRequestUserAccountInfoResult(AccountManageResponseEntity entity) {

    }

    /**
     * 响应点击
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Each case opens a dialog or a child screen. The results return through the mData
            // listener or onActivityResult.
            switch (v.getId()) {
                case R.id.user_avatar:
                    Bundle bundle = new Bundle();
                    bundle.putString("user_img_url", BaseUserConfig.ins().getUserPortrait());
                    // The avatar screen receives the current portrait URL. Its result is handled
                    // under REQUEST_USER_HEAD_CODE.
                    startEnterActivityForResult(UserHeaderModifyActivity.class, bundle, REQUEST_USER_HEAD_CODE);
                    break;
                case R.id.nickname_layout:
                    modifyNickname();
                    break;
                case R.id.user_signature_layout:
                    showModifySignatureDialog();
                    break;
                case R.id.gender_layout:
                    updateGender();
                    break;
                case R.id.zodiac_layout:
                    showZodiacDialog();
                    break;
                case R.id.birthday_layout:
                    showBirthDayPopupWind();
                    break;

                case R.id.my_tag_layout:
                    // Opens the tag editor with "profile" as its source string. A RESULT_OK return
                    // triggers a profile refetch.
                    EditPersonalitiesActivity.openWithResult(UserDetailActivity.this, "profile", PERSONALIZED_REQUEST_CODE);
                    break;

                case R.id.include_network_fail:
                    // Hides the retry view while the request runs. The result callbacks decide
                    // which view shows next.
                    mRequest.requestUserInformation(BaseUserConfig.ins().getUserId());
                    httpFail.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void finish() {
        // Closes any open edit dialog before leaving. The caller gets RESULT_OK only when
        // interests or tags changed here.
        if (modifySignatureDialog != null) {
            modifySignatureDialog.dismiss();
        }
        if (modifyNicknameDialog != null) {
            modifyNicknameDialog.dismiss();
        }
        if (isUpdateLabelOrInterest) {
            setResult(RESULT_OK);
        }
        super.finish();
    }


}
