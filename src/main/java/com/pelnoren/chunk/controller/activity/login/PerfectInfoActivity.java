/*
 * Runs the profile-completion screen shown after login, where the user sets a nickname, a gender
 * and an avatar before the login flow ends. receiveParam reads the intent extras and decides
 * whether the region screen must follow. initViews builds the UI, may auto-upload an external
 * portrait and may offer to copy platform profile data. initData then fills in the fields, so
 * these three must run in that order. Confirming calls onModifyUserInfo, which validates the input
 * and then opens the birth-year screen or submits through LoginData. onActivityResult finishes the
 * login. All handlers share the mutable mUserInfo, and modifyUserInfoAfterUpLoadingHeader holds
 * back submission while an upload runs.
 */
package com.pelnoren.chunk.controller.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelnoren.branch.analysis.BranchManager;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.other.LoginManager;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.tools.v2.upload.Upload;
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadInfo;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.ImageDownloadUtil;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckContract;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckModel;
import com.pelnoren.chunk.controller.activity.users.me.region.RegionModifyActivity;
import com.pelnoren.chunk.controller.album.camera.CameraActivity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.chunk.controller.dialog.user.login.UserInfoChangeFromPlatformDialog;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.login.LoginData;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.chunk.model.user.more.UserMoreData;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PerfectInfoActivity extends BaseActivity {

    /**
     * One request code serves both the birth-year screen and the region screen, and
     * onActivityResult finishes the login the same way for either of them.
     */
    private final int REQUEST_CODE_NEXT_STEP = 201;

    /**
     * The launcher is registered in a field initializer, so it is registered while the activity is
     * being constructed, before it starts, as registerForActivityResult requires. The callback
     * reads mPermissionNoticeUtils only when a result arrives, and by then the field below has
     * been assigned.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> stringBooleanMap) {
            // The grant map is posted under the hash code of the PermissionNoticeUtils instance,
            // so it reaches whatever listens under that instance's key.
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), stringBooleanMap);
        }
    });
    /**
     * Field initializers run in textual order, so this line must stay below
     * mActivityResultLauncher. Otherwise the constructor would receive null.
     */
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    /**
     * True from the start of the automatic avatar upload until a non-null UploadInfo comes back or
     * the download or upload fails. While it is true, confirming only shows a loading dialog and
     * does not submit the profile. An empty upload result does not clear it.
     */
    private boolean modifyUserInfoAfterUpLoadingHeader = false; //头像正在自动上传

    /**
     * Created in initData. The random avatar and nickname buttons and the profile submission all
     * go through it, so they depend on initData having run.
     */
    private LoginData mLoginData;

    /**
     * The profile edited on this screen. It stays null when the intent has no LoginInfo under
     * "user_info". It is replaced by the entity that the next-step screen returns under "entity".
     */
    private LoginInfo mUserInfo = null;
    private String mAccount;
    private String mCountryCallingCode;
    /**
     * Defaults to -1 when the extra is missing. LoginType.lookByFlavourCode may then give null,
     * which initViews checks before building its log payload.
     */
    private int mLoginFlavourCode;
    /**
     * Nickname limit, counted with FormatRulesUtils.getWordSize rather than with String.length.
     */
    private final int inputNum = 14;

    /**
     * Display options built with the default head drawable and shared by every avatar load on this
     * screen.
     */
    private final DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

    //界面UI
    private CircleImageView mCircleImageView;
    private BaseEditText loginNickNameView;
    private BaseTextView loginNameLengthView;
    private View genderMaleView;
    private View genderFemaleView;
    private Button loginConfirmView;
    /**
     * Ends up true only when the profile has no region, the profile asks for the region to be
     * shown, and the device ICC lookup finds nothing. A successful submit then opens
     * RegionModifyActivity instead of finishing.
     */
    private boolean needGoAreaModify = false;
    /**
     * When true, success and back both simply finish this screen. When false, success hands off to
     * LoginManager and back logs the user out.
     */
    private boolean isFromVisitorBind = false;
    /**
     * Set from the int extra "profileReplaceSwitch" when it equals 1. Any other value, including a
     * missing extra (read as 0), leaves it false.
     */
    private boolean profileReplaceSwitch = false; //游客绑定后是否需要弹窗
    /**
     * Starts empty, but receiveParam overwrites it with getStringExtra, which returns null when
     * the extra is absent. The TextUtils.isEmpty checks treat null and empty the same way.
     */
    private String platformAvatarUrl = "";
    private String platformGender = "";
    private String platformNickname = "";
    /**
     * Sent only with the report that the platform-replace dialog was shown.
     */
    private String interfaceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies the launch extras into fields, then resolves the region. It must run before
     * initViews, which reads needGoAreaModify to choose the confirm button label.
     */
    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            //从外面获取的数据
            if (intent.hasExtra("user_info")) {
                // A Parcelable of an app class needs the app's class loader to be unmarshalled.
                // Without this call, reading the extra can fail to find LoginInfo.
                intent.setExtrasClassLoader(LoginInfo.class.getClassLoader());
                Parcelable object = intent.getParcelableExtra("user_info");
                // If the extra is null or of another type, mUserInfo keeps its null value.
                if (object instanceof LoginInfo) {
                    mUserInfo = (LoginInfo) object;
                }
            }
            mLoginFlavourCode = intent.getIntExtra("login_flavour_code", -1);
            mAccount = intent.getStringExtra("account");
            mCountryCallingCode = intent.getStringExtra("country_calling_code");
            this.isFromVisitorBind = intent.getBooleanExtra("perfect_open_from_visitor_bind", false);
            // Example: an extra value of 1 gives true, and 0 or 2 gives false.
            this.profileReplaceSwitch = intent.getIntExtra("profileReplaceSwitch", 0) == 1 ? true : false;
            this.platformAvatarUrl = intent.getStringExtra("user_avatar");
            this.platformGender = intent.getStringExtra("user_sex");
            this.platformNickname = intent.getStringExtra("user_nickname");
            this.interfaceName = intent.getStringExtra("interfaceName");
        }
        //地区切换 根据参数获取地区信息
        if (mUserInfo != null) {
            // Example: region empty and isDisplayUserRegion true sets the flag to true. If the
            // device ICC then maps to an entity, its brevityCode fills the region and the flag
            // returns to false. So the region screen is needed only when neither the profile nor
            // the device gives a region.
            if (TextUtils.isEmpty(mUserInfo.getUserRegion())) {
                needGoAreaModify = mUserInfo.isDisplayUserRegion();
                RegionCodesGenerator gen = new RegionCodesGenerator();
                RegionCodesEntity entity = gen.findRegionCodeByDeviceICC(false, DeviceConfig.getDeviceICC());
                if (entity != null) {
                    mUserInfo.setUserRegion(entity.brevityCode);
                    needGoAreaModify = false;
                }
            } else {
                needGoAreaModify = false;
            }
        } else {
            needGoAreaModify = false;
        }
    }

    @Override
    public void initData() {
        // Fills in the views found by initViews. Setting the text fires the nickname watcher,
        // which writes the same text back into the profile and refreshes the confirm button.
        if (mUserInfo != null) {
            loginNickNameView.setText(mUserInfo.getNickname());
            // Moves the cursor to the end of the prefilled nickname.
            loginNickNameView.setSelection(mUserInfo.getNickname().length());
            int userGender = mUserInfo.getGender();
            // Gender code 1 selects the male view and 2 the female view. Any other value leaves
            // both unselected, and onModifyUserInfo will refuse to submit.
            genderMaleView.setSelected(userGender == 1);
            genderFemaleView.setSelected(userGender == 2);
        }
        mLoginData = new LoginData(this);
    }

    @Override
    public void initViews() {
        // The layout must be set before any findViewById below, or the lookups return null.
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.perfect_info_layout);
        mCircleImageView = findViewById(R.id.loginHeadImgView);
        loginNickNameView = findViewById(R.id.loginNickNameView);
        loginNameLengthView = findViewById(R.id.loginNameLengthView);

        findViewById(R.id.perfect_info_layout).setOnClickListener(clickListener);
        loginConfirmView = (Button) findViewById(R.id.loginConfirmView);
        loginConfirmView.setOnClickListener(clickListener);

        mCircleImageView.setOnClickListener(clickListener);
        // Captured as a final local so the anonymous listeners can use it. It keeps pointing at
        // the object held now, even if onActivityResult later assigns a new object to mUserInfo.
        final LoginInfo userInfo = mUserInfo;
        // Only a non-empty http or https portrait gets past this check. Other portraits leave the
        // placeholder image in place.
        if (null != mUserInfo && !TextUtils.isEmpty(mUserInfo.getPortrait()) && URLUtil.isNetworkUrl(mUserInfo.getPortrait())) {
            // Lowercased with a fixed locale so the host substring checks ignore case whatever the
            // device language.
            String lowerCasePortrait = mUserInfo.getPortrait().toLowerCase(Locale.ENGLISH);
            // When the portrait fails every host check and is not marked as uploaded, it is
            // downloaded and re-uploaded. Otherwise it is shown as it is.
            if (!CommonUtils.sameHost(lowerCasePortrait) && !lowerCasePortrait.contains("pelnoren.tv/") && !lowerCasePortrait.contains("okchang.com/") && !mUserInfo.getPortraitUploaded()) {
                //用户头像信息，并不是有效信息
                mUserInfo.setIsRandomAvatar(false);
                onUploadAvatar(mUserInfo);
            } else {
                // The portrait is accepted as it is and flagged as a random avatar.
                ImageLoader.ins().displayImage(mUserInfo.getPortrait(), mCircleImageView, options);
                mUserInfo.setIsRandomAvatar(true);
            }
        }

        findViewById(R.id.llRandomAvatar).setOnClickListener(clickListener);

        loginNickNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the trimmed text. Example: a count of 9 shows "9/14", and a count of 16
                // shows the over-limit string with 16 and 14. The English locale keeps the digits
                // ASCII.
                int inputsize = FormatRulesUtils.getWordSize(s.toString().trim());
                if (inputsize > inputNum) {
                    loginNameLengthView.setText(CommonUtils.fromHtml(PerfectInfoActivity.this, R.string.str_input_length, inputsize, inputNum));
                } else {
                    loginNameLengthView.setText(String.format(Locale.ENGLISH, "%d/%d", inputsize, inputNum));
                }
                if (userInfo != null) {
                    // Stores the untrimmed text. Trimming happens only when the profile is
                    // submitted.
                    userInfo.setNickname(s.toString());
                }
                // Runs on every edit. The confirm button is marked selected only once both a
                // nickname and a gender exist.
                updateButtonStatus();
            }
        });
        findViewById(R.id.loginNameRandomView).setOnClickListener(clickListener);
        genderMaleView = (View) findViewById(R.id.genderMaleView);
        genderFemaleView = (View) findViewById(R.id.genderFemaleView);
        genderMaleView.setOnClickListener(clickListener);
        genderFemaleView.setOnClickListener(clickListener);

        // The label follows the routing in onModifyUserInfo. It reads "next step" when the
        // birth-year screen or the region screen will follow, and "complete" otherwise.
        if ((mUserInfo != null && mUserInfo.showBirthYearOption()) || needGoAreaModify) {
            loginConfirmView.setText(R.string.login_next_step);
        } else {
            loginConfirmView.setText(R.string.complete);
        }

        OtherConfig.LoginType loginType = OtherConfig.LoginType.lookByFlavourCode(mLoginFlavourCode);
        // When the flavour code maps to no login type, the page-view report goes out with no
        // payload.
        JSONObject jsonObject = loginType != null ? JsonUtils.buildJsonObject("loginType", loginType.PROVIDER) : null;
        XLogHelper.reportViewJ(XLogHelper.getLoginViewName().getPerfectInfo(), jsonObject);
        // The replace dialog appears only for a visitor bind with the switch on and with both a
        // platform avatar and a platform nickname present.
        if (isFromVisitorBind && this.profileReplaceSwitch) {
            if (!TextUtils.isEmpty(platformAvatarUrl) && !TextUtils.isEmpty(platformNickname)) {
                LoginCheckModel loginCheckModel = new LoginCheckModel();
                UserInfoChangeFromPlatformDialog dialog = new UserInfoChangeFromPlatformDialog();
                dialog.setDependentActivity(this);
                BaseUserConfig baseUserConfig = BaseUserConfig.ins();
                // Gives the dialog the account's current portrait, gender and nickname from
                // BaseUserConfig, alongside the platform values to choose from.
                dialog.setData(loginType, baseUserConfig.getUserPortrait(), baseUserConfig.getGender(), baseUserConfig.getUserNickname(), platformAvatarUrl, platformGender, platformNickname);
                dialog.setListener(new UserInfoChangeFromPlatformDialog.IUserInfoChangeFromPlatformDialog() {
                    @Override
                    public void onReplaceClick() {
                        // Shows a loading dialog, then chains two requests: first the avatar is
                        // replaced, then gender and nickname. The second request starts only after
                        // the first succeeds.
                        loginCheckModel.reportChangeReplaceClick(PerfectInfoActivity.this);
                        DialogHint.makeLoadingDialog(PerfectInfoActivity.this).show();
                        if (!TextUtils.isEmpty(platformAvatarUrl)) {
                            loginCheckModel.replaceAvatar(PerfectInfoActivity.this, platformAvatarUrl, new LoginCheckContract.IModel.IReplaceListener() {
                                @Override
                                public void onRequestSuccess(UploadResultParamEntity resultEntity, Integer uploadType, String url) {
                                    // The local profile and the displayed image switch to the
                                    // platform avatar before the information request runs, so they
                                    // keep it even if that request fails.
                                    userInfo.setPortrait(platformAvatarUrl);
                                    userInfo.setIsRandomAvatar(false);
                                    ImageLoader.ins().displayImage(userInfo.getPortrait(), mCircleImageView, options);
                                    loginCheckModel.replaceInformation(PerfectInfoActivity.this, platformGender, platformNickname, new LoginCheckContract.IModel.IReplaceListener() {
                                        @Override
                                        public void onRequestSuccess(UploadResultParamEntity resultEntity, Integer uploadType, String url) {
                                            // Same call that onModifyUserInfo marks as hiding the
                                            // loading dialog. Here it closes the loading dialog
                                            // shown when the user tapped replace.
                                            DialogHint.hideBelowPriority(PerfectInfoActivity.this, -2);
                                            ToastUtils.showText(R.string.user_bind_replace_info_dialog_success);
                                            dialog.dismiss();
                                            if (!TextUtils.isEmpty(platformNickname)) {
                                                // Setting the text fires the nickname watcher, so
                                                // the profile nickname and the button state follow.
                                                loginNickNameView.setText(platformNickname);
                                                loginNickNameView.setSelection(platformNickname.length());
                                            }
                                            try {
                                                // Example: "2" selects the female view and sets
                                                // gender 2. A null or non-numeric value throws,
                                                // which is caught and logged, and values other than
                                                // 1 or 2 are ignored. In those cases the nickname
                                                // may already have changed while the gender did not.
                                                int userGender = Integer.parseInt(platformGender);
                                                if (userGender == 1 || userGender == 2) {
                                                    genderMaleView.setSelected(userGender == 1);
                                                    genderFemaleView.setSelected(userGender == 2);
                                                    if (mUserInfo != null) {
                                                        mUserInfo.setGender(userGender);
                                                    }
                                                    updateButtonStatus();
                                                }
                                            } catch (Exception e) {
                                                LogUtil.e(e);
                                            }
                                        }

                                        @Override
                                        public void onRequestFail() {
                                            // On failure the replace dialog stays open, so the
                                            // user can retry or close it.
                                            DialogHint.hideBelowPriority(PerfectInfoActivity.this, -2);
                                            ToastUtils.showText(R.string.user_bind_replace_info_dialog_fail);
                                        }
                                    });
                                }

                                @Override
                                public void onRequestFail() {
                                    // The avatar request failed, so the information request is
                                    // never sent.
                                    DialogHint.hideBelowPriority(PerfectInfoActivity.this, -2);
                                    ToastUtils.showText(R.string.user_bind_replace_info_dialog_fail);
                                }
                            });
                        } else {
                            // Branch for a missing platform avatar, where only gender and nickname
                            // are replaced.
                            loginCheckModel.replaceInformation(PerfectInfoActivity.this, platformGender, platformNickname, new LoginCheckContract.IModel.IReplaceListener() {
                                @Override
                                public void onRequestSuccess(UploadResultParamEntity resultEntity, Integer uploadType, String url) {
                                    DialogHint.hideBelowPriority(PerfectInfoActivity.this, -2);
                                    ToastUtils.showText(R.string.user_bind_replace_info_dialog_success);
                                    dialog.dismiss();
                                    if (!TextUtils.isEmpty(platformNickname)) {
                                        loginNickNameView.setText(platformNickname);
                                        loginNickNameView.setSelection(platformNickname.length());
                                    }
                                    try {
                                        int userGender = Integer.parseInt(platformGender);
                                        if (userGender == 1 || userGender == 2) {
                                            genderMaleView.setSelected(userGender == 1);
                                            genderFemaleView.setSelected(userGender == 2);
                                            if (mUserInfo != null) {
                                                mUserInfo.setGender(userGender);
                                            }
                                            updateButtonStatus();
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                }

                                @Override
                                public void onRequestFail() {
                                    DialogHint.hideBelowPriority(PerfectInfoActivity.this, -2);
                                    ToastUtils.showText(R.string.user_bind_replace_info_dialog_fail);
                                }
                            });
                        }
                    }
                });
                DialogHint.make(dialog).show();
                // Reported after the dialog is queued, together with the interface name passed in
                // the intent.
                loginCheckModel.reportChangeShow(this, interfaceName);
            }
        }
    }


    /**
     * Uses the selected state rather than disabling the button, so taps still reach
     * onModifyUserInfo, which repeats these checks and explains what is missing. It reads
     * mUserInfo directly and has no null check.
     */
    private void updateButtonStatus() {
        if (!TextUtils.isEmpty(mUserInfo.getNickname()) && (mUserInfo.getGender() == 1 || mUserInfo.getGender() == 2)) {
            loginConfirmView.setSelected(true);
        } else {
            loginConfirmView.setSelected(false);
        }
    }

    /*******************************************************************
     *
     * 上传头像
     *
     *******************************************************************
     */
    private void onUploadAvatar(final LoginInfo userInfo) {
        // Downloads the portrait to a local file, then uploads it as the avatar. If the download
        // returns an empty path, the method only clears the upload flag.
        if (null == userInfo) {
            return;
        }
        // Set before the download starts, so a confirm tap during the download or upload only
        // shows a loading dialog.
        modifyUserInfoAfterUpLoadingHeader = true;
        ImageDownloadUtil downloadUtil = new ImageDownloadUtil();
        // The callback receives the local file path of the downloaded portrait. That file is what
        // gets uploaded.
        downloadUtil.init(userInfo.getPortrait(), filePath -> {
            if (TextUtils.isEmpty(filePath)) {
                modifyUserInfoAfterUpLoadingHeader = false;
                return;
            }
            AlbumImageInfo imageInfo = new AlbumImageInfo();
            imageInfo.path = filePath;
            Upload.UserAvatarUpload(imageInfo).start(PerfectInfoActivity.this, V2AppLogs.LogsModule.avatarUpload, new FileUploadCallback() {
                @Override
                public void onComplete(UploadResultParamEntity entity) {
                    JSONObject jsonObject = new JSONObject();
                    ArrayList<UploadInfo> completeList = entity.getCompleteInfo();
                    // Log codes: 1 with the URL on success, -1 for a null first entry, -2 for an
                    // empty or missing list, and 0 in onFailed. Only code 1 clears the upload flag
                    // here.
                    if (completeList != null && completeList.size() > 0) {
                        UploadInfo info = completeList.get(0);
                        if (info != null) {
                            // The uploaded URL is displayed and logged, but it is not written into
                            // the profile's portrait field.
                            ImageLoader.ins().displayImage(info.getUrl(), mCircleImageView, options);
                            mUserInfo.setIsRandomAvatar(false);
                            modifyUserInfoAfterUpLoadingHeader = false;
                            // Closes any loading dialog that a confirm tap opened during the
                            // upload. Nothing resubmits afterwards, so the user must tap confirm
                            // again.
                            DialogHint.hideBelowPriority(-2);
                            jsonObject = JsonUtils.buildJsonObject(JsonUtils.buildJsonObject(jsonObject, "autoUpload", 1), "url", info.getUrl());
                        } else {
                            jsonObject = JsonUtils.buildJsonObject(jsonObject, "autoUpload", -1);
                        }
                    } else {
                        jsonObject = JsonUtils.buildJsonObject(jsonObject, "autoUpload", -2);
                    }
                    XLogHelper.reportReceive(XLogHelper.getLoginViewName().getPerfectInfoUploadAvatar(), jsonObject);
                }

                @Override
                public void onFailed() {
                    // On failure the flag is cleared, so the next confirm submits with whatever
                    // portrait the profile holds.
                    modifyUserInfoAfterUpLoadingHeader = false;
                    DialogHint.hideBelowPriority(-2);
                    JSONObject jsonObject = JsonUtils.buildJsonObject("autoUpload", 0);
                    XLogHelper.reportReceive(XLogHelper.getLoginViewName().getPerfectInfoUploadAvatar(), jsonObject);
                }
            });
        });
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int viewId = v.getId();
            // A tap on the root layout just hides the keyboard.
            if (viewId == R.id.perfect_info_layout) {
                //点击隐藏键盘
                CommonUtils.hideSoftKeyboard(loginNickNameView);
            } else if (viewId == R.id.loginConfirmView) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getPerfectInfo(), XLogHelper.getLoginClickName().getComplete(), null);
                // Submission is attempted whatever the button's selected state, and
                // onModifyUserInfo does the validation.
                onModifyUserInfo(mUserInfo);
            } else if (viewId == R.id.loginHeadImgView) {
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getPerfectInfo(), XLogHelper.getLoginClickName().getAvatar(), null);
                onShowPortraitDialog();
            } else if (viewId == R.id.llRandomAvatar) {
                // Gender 0 is sent when there is no profile. Otherwise the chosen gender goes with
                // the random avatar request.
                int gender = 0;
                if (mUserInfo != null) gender = mUserInfo.getGender();
                mLoginData.requestRandomAvatar(gender, randomUserInfoListener);
                CommonUtils.hideSoftKeyboard(loginNickNameView);
                // The logged value is the portrait before the random one arrives, because the
                // request completes later in the listener.
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getPerfectInfo(),
                        XLogHelper.getLoginHistoryClickName().getAvatarRefresh(), mUserInfo == null ? "" : mUserInfo.getPortrait());
            } else if (viewId == R.id.loginNameRandomView) {
                mLoginData.requestRandomNickname(randomUserInfoListener);
                CommonUtils.hideSoftKeyboard(loginNickNameView);
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getPerfectInfo(),
                        XLogHelper.getLoginHistoryClickName().getNicknameRefresh(), mUserInfo == null ? "" : mUserInfo.getNickname());
            } else if (viewId == R.id.genderMaleView) {
                // Each gender view clears the other, so at most one stays selected. The profile
                // gender is updated only when a profile exists.
                genderMaleView.setSelected(true);
                genderFemaleView.setSelected(false);
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getPerfectInfo(), XLogHelper.getLoginClickName().getGender(), "1");
                if (mUserInfo != null) {
                    mUserInfo.setGender(1);
                }
                updateButtonStatus();
                CommonUtils.hideSoftKeyboard(loginNickNameView);
            } else if (viewId == R.id.genderFemaleView) {
                genderMaleView.setSelected(false);
                genderFemaleView.setSelected(true);
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getPerfectInfo(), XLogHelper.getLoginClickName().getGender(), "2");
                if (mUserInfo != null) {
                    mUserInfo.setGender(2);
                }
                updateButtonStatus();
                CommonUtils.hideSoftKeyboard(loginNickNameView);
            }
        }
    };

    /**
     * Receives the results of the random avatar and nickname requests made from the click
     * listener.
     */
    private final LoginData.IRandomUserInfoListener randomUserInfoListener = new LoginData.IRandomUserInfoListener() {
        @Override
        public void onRandomAvatarSuccess(String userPortrait) {
            if (mUserInfo != null) {
                // A random avatar replaces the profile portrait and sets the random flag. The
                // auto-uploaded image, by contrast, is only displayed.
                mUserInfo.setPortrait(userPortrait);
                mUserInfo.setIsRandomAvatar(true);
                ImageLoader.ins().displayImage(userPortrait, mCircleImageView, options);
            }
        }

        @Override
        public void onRandomNickname(String nickName) {
            if (mUserInfo != null) {
                mUserInfo.setNickname(nickName);
                if (loginNickNameView != null) {
                    // Setting the text fires the nickname watcher, which also refreshes the
                    // confirm button state.
                    loginNickNameView.setText(nickName);
                    loginNickNameView.setSelection(nickName.length());
                }
            }
        }

        // Failures of random requests leave the screen unchanged.
        @Override
        public void onRandomFail(int errorCode, String errorMsg) {

        }
    };

    /*******************************************************************
     *
     * 完善用户信息
     *
     *******************************************************************
     */
    private void onModifyUserInfo(final LoginInfo userInfo) {
        // Without a profile, confirming does nothing.
        if (null == userInfo) {
            return;
        }
        try {
            // The nickname is read from the field, not from the profile, and trimmed.
            // Whitespace-only input counts as empty.
            Editable loginNickName = loginNickNameView.getText();
            String nickName = "";
            if (null != loginNickName) {
                nickName = loginNickName.toString().trim();
            }
            if (TextUtils.isEmpty(nickName)) {
                DialogUtil.showWarningDlg(this, getString(R.string.me_input_nickname));
                return;
            } else if (!FormatRulesUtils.isNickValid(nickName)) {
                return;
            }

            // Only gender codes 1 and 2 can be submitted.
            if (userInfo.getGender() != 1 && userInfo.getGender() != 2) {
                DialogUtil.showWarningDlg(this, getString(R.string.login_perfect_empty_content_gender));
                return;
            }
            // The trimmed nickname replaces the untrimmed copy that the watcher stored.
            userInfo.setNickname(nickName);

            // While the avatar upload is running, this only shows a loading dialog. The upload
            // callbacks hide it again, and nothing submits automatically.
            if (modifyUserInfoAfterUpLoadingHeader) {
                DialogHint.makeLoadingDialog(this).show();
            } else {
                //隐藏加载弹窗
                DialogHint.hideBelowPriority(-2);
                if (userInfo.showBirthYearOption()) {
                    // The birth-year screen receives the profile. Its result arrives in
                    // onActivityResult under REQUEST_CODE_NEXT_STEP.
                    startActivityForResult(new Intent(this, PerfectYearActivity.class).putExtra("user_info", userInfo), REQUEST_CODE_NEXT_STEP);
                } else if (mLoginData != null) {
                    mLoginData.onPerfectInfo(userInfo.getUserId(), userInfo, "", new LoginData.IOnPerfectListener() {
                        @Override
                        public void onSuccess() {
                            // When the region screen is needed, it finishes the flow through
                            // onActivityResult instead of the steps below.
                            if (needGoAreaModify) {
                                RegionModifyActivity.openForPerfectInfo(PerfectInfoActivity.this, userInfo, REQUEST_CODE_NEXT_STEP);
                            } else {
                                userInfo.setImproveProfile();
                                setResult(RESULT_OK);
                                OtherConfig.LoginType loginType = OtherConfig.LoginType.lookByFlavourCode(mLoginFlavourCode);
                                // Reports login success with the login type, which may be null,
                                // the profile JSON and the user id.
                                XLogHelper.reportReceive(XLogHelper.getLoginViewName().getPerfectInfo(), loginType, "loginSuccess", userInfo.toJson(), userInfo.getUserId());
                                if (isFromVisitorBind) {
                                    finish();
                                } else {
                                    LoginManager.onLoginProcessDone(PerfectInfoActivity.this, true, mLoginFlavourCode, userInfo, mAccount, mCountryCallingCode);
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            // Only error code 130011 gives feedback here. It shows the server
                            // message, or the nickname-format string when the message is empty.
                            // Other codes show nothing.
                            if (errorCode == 130011) {
                                if (TextUtils.isEmpty(errorMsg)) {
                                    DialogHint.make(DialogConfig.Type.Cancelable, PerfectInfoActivity.this, R.string.error_nick_format,
                                            R.string.confirm, null).show();
                                } else {
                                    DialogHint.make(DialogConfig.Type.Cancelable, PerfectInfoActivity.this, errorMsg,
                                            R.string.confirm, null).show();
                                }
                            }
                        }
                    });
                }
            }
        } catch (FormatRulesUtils.NickRuleException e) {
            // The exception carries a string resource id, which is rendered as HTML and then shown
            // as plain text.
            String msg = String.valueOf(CommonUtils.fromHtml(this, e.getMsgResId()));
            DialogUtil.showWarningDlg(this, msg);
        }
    }

    /**
     * Permission-prompt callback that turns the hint and its buttons into log events. Its log
     * methods are final, so each use only supplies the permission result and the request-log
     * hooks.
     */
    abstract static class XPerfectListener extends SimpleIonDialogClickListener.LogListener {
        private final Context context;

        XPerfectListener(Context context) {
            this.context = context;
        }

        @Override
        public final void onLogOfShowPermissionsHint(PermissionsTypeV2 permissionsType) {
            // A null permission string is logged as "".
            CharSequence req = permissionsType.getPermissionString(context);
            JSONObject hintData = JsonUtils.buildJsonObject("hint", req == null ? "" : req.toString());
            XLogHelper.reportViewJ(XLogHelper.getLoginViewName().getPerfectInfoPermissionHint(), hintData);
        }

        @Override
        public final void onLogOfHintCancel(PermissionsTypeV2 permissionsType, String hintBtn) {
            CharSequence req = permissionsType.getPermissionString(context);
            JSONObject hintData = JsonUtils.buildJsonObject(
                    JsonUtils.buildJsonObject("hint", req == null ? "" : req.toString()),
                    "btn", hintBtn == null ? "" : hintBtn);
            // hintData is built just above, so the null check here passes the JSON text through.
            XLogHelper.reportClick(
                    XLogHelper.getLoginViewName().getPerfectInfoPermissionHint(),
                    XLogHelper.getLoginClickName().getCancel(),
                    hintData == null ? null : hintData.toString()
            );
        }

        @Override
        public final void onLogOfHintConfirm(PermissionsTypeV2 permissionsType, String hintBtn) {
            CharSequence req = permissionsType.getPermissionString(context);
            JSONObject hintData = JsonUtils.buildJsonObject(
                    JsonUtils.buildJsonObject("hint", req == null ? "" : req.toString()),
                    "btn", hintBtn == null ? "" : hintBtn
            );
            XLogHelper.reportClick(
                    XLogHelper.getLoginViewName().getPerfectInfoPermissionHint(),
                    XLogHelper.getLoginClickName().getConfirm(),
                    hintData == null ? null : hintData.toString()
            );
        }
    }

    /**
     * Offers a camera entry and an album entry. Each asks for its permission first, then opens its
     * picker with request code 1012, one item allowed and type 2. The new avatar is handled in
     * onActivityResult.
     */
    public void onShowPortraitDialog() {
        XLogHelper.reportView(XLogHelper.getLoginViewName().getAvatarTable());
        OperatorTable.make(OperatorConfig.Type.One, this)
                .addItems(
                        new OperatorConfig.OneItem<Object>(this.getString(R.string.friend_circle_cover_type_camera)).setAction(view -> {
                            XLogHelper.reportClick(XLogHelper.getLoginViewName().getPerfectInfo(), XLogHelper.getLoginClickName().getCamera(), null);
                            // Only the camera entry checks isFinishing before starting the
                            // permission prompt.
                            if (!isFinishing()) {
                                try {

                                    mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.CAMERA_UPLOAD_AVATAR, new XPerfectListener(PerfectInfoActivity.this) {
                                        @Override
                                        public void onPermissionResult(boolean granted, PermissionsTypeV2 permissionsType, long timeMillis) {
                                            if (granted) {
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setClass(PerfectInfoActivity.this, CameraActivity.class);
                                                    intent.putExtra("max", 1);
                                                    intent.putExtra("type", 2);
                                                    startActivityForResult(intent, 1012);
                                                    XLogHelper.reportView(XLogHelper.getLoginViewName().getPerfectInfoCamera());
                                                } catch (Exception e) {
                                                    String hintMsg = getString(R.string.photo_camera_fail_auth);
                                                    DialogUtil.showWarningDlg(PerfectInfoActivity.this, hintMsg);
                                                    JSONObject jsonObject = JsonUtils.buildJsonObject("hint", hintMsg);
                                                    XLogHelper.reportViewJ(XLogHelper.getLoginViewName().getPerfectInfoHint(), jsonObject);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLogOfRequestPermission(PermissionsTypeV2 permissionsType, String[] permissions) {
                                            XLogHelper.reportView(XLogHelper.getLoginViewName().getPerfectInfoCameraPermission());
                                        }

                                        @Override
                                        public void onLogOfRequestPermissionResult(PermissionsTypeV2 permissionsType, @PermissionNoticeUtils.PermissionsResult int permissionsResult) {
                                            XLogHelper.reportClickPermissions(XLogHelper.getLoginViewName().getPerfectInfoCameraPermission(), permissionsResult);
                                        }
                                    });
                                } catch (Exception e) {
                                    String hintMsg = getString(R.string.photo_camera_fail_auth);
                                    DialogUtil.showWarningDlg(this, hintMsg);
                                    JSONObject jsonObject = JsonUtils.buildJsonObject(JsonUtils.buildJsonObject("hint", hintMsg), "exception", e.getMessage());
                                    XLogHelper.reportViewJ(XLogHelper.getLoginViewName().getPerfectInfoHint(), jsonObject);
                                }
                            }
                        }).showSelected(false),
                        new OperatorConfig.OneItem<Object>(this.getString(R.string.friend_circle_cover_type_local)).setAction(view -> {
                            XLogHelper.reportClick(XLogHelper.getLoginViewName().getPerfectInfo(), XLogHelper.getLoginClickName().getAlbum(), null);
                            mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.STORAGE_UPLOAD_AVATAR, new XPerfectListener(PerfectInfoActivity.this) {
                                @Override
                                public void onPermissionResult(boolean granted, PermissionsTypeV2 permissionsType, long timeMillis) {
                                    if (granted) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setClass(PerfectInfoActivity.this, LocalAlbumActivity.class);
                                            intent.putExtra("max", 1);
                                            intent.putExtra("type", 2);
                                            startActivityForResult(intent, 1012);
                                            XLogHelper.reportView(XLogHelper.getLoginViewName().getPerfectInfoAlbum());
                                        } catch (Exception e) {
                                            String hintMsg = getString(R.string.photo_album_fail);
                                            DialogUtil.showWarningDlg(PerfectInfoActivity.this, hintMsg);
                                            JSONObject jsonObject = JsonUtils.buildJsonObject("hint", hintMsg);
                                            XLogHelper.reportViewJ(XLogHelper.getLoginViewName().getPerfectInfoHint(), jsonObject);
                                        }
                                    }
                                }

                                @Override
                                public void onLogOfRequestPermission(PermissionsTypeV2 permissionsType, String[] permissions) {
                                    XLogHelper.reportView(XLogHelper.getLoginViewName().getPerfectInfoAlbumPermission());
                                }

                                @Override
                                public void onLogOfRequestPermissionResult(PermissionsTypeV2 permissionsType, @PermissionNoticeUtils.PermissionsResult int permissionsResult) {
                                    XLogHelper.reportClickPermissions(XLogHelper.getLoginViewName().getPerfectInfoAlbumPermission(), permissionsResult);
                                }
                            });
                        }).showSelected(false)
                ).setOnCloseListener(() -> XLogHelper.reportClick(XLogHelper.getLoginViewName().getAvatarTable(), XLogHelper.getLoginClickName().getCancel(), null))
                .show();
    }

    /**
     * The super call comes first so that base-class handling runs before this screen's own
     * handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile is marked improved and the login completes for any result code, including a
        // cancelled one. A returned LoginInfo only replaces mUserInfo when the result is OK and
        // carries data.
        if (requestCode == REQUEST_CODE_NEXT_STEP) { // 生日跳转
            if (resultCode == RESULT_OK && data != null) {
                // Same class-loader step as in receiveParam, needed to unparcel the returned
                // LoginInfo.
                data.setExtrasClassLoader(LoginInfo.class.getClassLoader());
                Parcelable object = data.getParcelableExtra("entity");
                if (object instanceof LoginInfo) {
                    mUserInfo = (LoginInfo) object;
                }
            }
            if (mUserInfo != null)
                mUserInfo.setImproveProfile();
            setResult(RESULT_OK);
            OtherConfig.LoginType loginType = OtherConfig.LoginType.lookByFlavourCode(mLoginFlavourCode);
            // Depends on mUserInfo being non-null here, unlike the guarded call above.
            XLogHelper.reportReceive(XLogHelper.getLoginViewName().getPerfectInfo(), loginType, "loginSuccess", mUserInfo.toJson(), mUserInfo.getUserId());
            if (isFromVisitorBind) {
                finish();
            } else {
                LoginManager.onLoginProcessDone(PerfectInfoActivity.this, true, mLoginFlavourCode, mUserInfo, mAccount, mCountryCallingCode);
            }
        } else if (requestCode == 1012) {
            if (resultCode == RESULT_OK) {
                String url = BaseUserConfig.ins().getUserPortrait();
                ImageLoader.ins().displayImage(url, mCircleImageView, options);
                // Clears the random-avatar flag, as the auto-upload path does.
                mUserInfo.setIsRandomAvatar(false);
                JSONObject jsonObject = JsonUtils.buildJsonObject("url", url);
                XLogHelper.reportReceive(XLogHelper.getLoginViewName().getPerfectInfoUploadAvatar(), jsonObject);
            }
        }
    }

    /**
     * Back is logged first. A visitor bind simply returns to the previous screen, and any other
     * case logs the user out.
     */
    @Override
    public synchronized void onBackPressed() {
        XLogHelper.reportClick(XLogHelper.getLoginViewName().getPerfectInfo(), XLogHelper.getLoginClickName().getBack(), null);
        if (isFromVisitorBind) {
            super.onBackPressed();
        } else {
            UserMoreData userMoreData = new UserMoreData();
            // The cleanup runs only inside the logout callback: IM is reset, user data cleared,
            // Branch logged out, and then the login screen opens.
            userMoreData.logout(PerfectInfoActivity.this, () -> {
                IMManagerParty.reset(PerfectInfoActivity.this.getApplicationContext());
                UserDataClear.clearUserData();
                BranchManager.ins().logout(this);
                Intent intent = new Intent();
                intent.setClass(PerfectInfoActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so LoginActivity
                // becomes its root and back cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        //如果这次启动的Activity在堆栈中有了一个活动的实例，则把他之上的所有实例全部移除
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
                startEnterActivity(intent);
                // Finishes this screen after the login screen has been started.
                finish();
            });
        }
    }
}
