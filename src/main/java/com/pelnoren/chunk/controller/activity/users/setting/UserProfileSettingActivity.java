/*
 * Settings screen built on an MVP frame. Each row's click is forwarded to the presenter, which
 * calls back through the IView methods here to update the area text, open region selection or
 * switch language. On load it shows the current language and the stored region. It also shows an
 * account hint driven by the profile's phone bind state, later replaced by whether the account
 * info returned a phone number. A language change restarts the app into the home screen with a
 * cleared task.
 */
package com.pelnoren.chunk.controller.activity.users.setting;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.me.region.RegionModifyActivity;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.login.LoginData;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.party.R;

import party.xlog.android.sdk.LogApi;

public final class UserProfileSettingActivity extends BaseMVPFrameActivity<UserProfileSettingContract.IPresenter, UserProfileSettingContract.IModel> implements UserProfileSettingContract.IView {


    private TextView languageText;
    private TextView areaText;
    private TextView accountManageHintTv;
    /**
     * Set once region handling has run, either in onViewStarted or in the ICC fallback of
     * bindViewData, so that fallback runs at most once per screen instance.
     */
    private boolean hasProcessRegionCode = false;

    @Override
    public void onActivityRequest(int result) {
        // The int is used as a string resource id, because TextView.setText(int) loads a resource.
        areaText.setText(result);
    }

    @Override
    public void onViewStarted(boolean isRegister, RegionCodesEntity entity) {
        hasProcessRegionCode = true;
        // When the presenter supplies no region, the region picker opens with request code 110.
        if (entity == null) {
            RegionModifyActivity.openForResult(UserProfileSettingActivity.this, 110, null);
        }
    }

    @Override
    public void onViewRestarted() {
        // Re-reads the bind state from the config each time the view restarts, so the hint
        // reflects its current value.
        accountManageHintTv.setVisibility(BaseUserConfig.ins().getUserTelephoneBindStateInProfile() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.user_profile_setting);

        TopView topView = findViewById(R.id.setting_topView);
        topView.initCommonTop(getResources().getString(R.string.friend_guide_interest_setting));
        topView.showBottomLine(false);
        topView.setLeftImgOnClickListener();

        findViewById(R.id.cl_accountManage).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.cl_privacy).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.cl_notify).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.cl_multi_lang).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.cl_userProfileFragment_area).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.cacheClearLayout).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.optimizeLayout).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.cl_setting_suggest).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.cl_about_us).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.logout).setOnClickListener(mOnBaseClickListener);
        accountManageHintTv = findViewById(R.id.accountManageHint_tv);
        languageText = findViewById(R.id.userProfileFragment_tv_languageText);
        areaText = findViewById(R.id.userProfileFragment_tv_areaText);
        // Records the settings page open event each time the views are built.
        BehaviorManager.ins().singleEvent("openSettingPage");
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.cl_accountManage) {//账号管理
                mPresenter.userAccountManagement();
            } else if (id == R.id.cl_privacy) {//隐私设置
                mPresenter.userPrivacySetting();
            } else if (id == R.id.cl_notify) {//消息通知
                mPresenter.userNotify();
            } else if (id == R.id.cl_multi_lang) {//智能多语言
                mPresenter.userMultiLanguage();
            } else if (id == R.id.cl_userProfileFragment_area) {//修改地区
                mPresenter.userArea();
            } else if (id == R.id.cacheClearLayout) {//清除记录和缓存
              mPresenter.openCacheClearActivity();
            } else if (id == R.id.optimizeLayout) {//系统优化
                mPresenter.optimizeClick();
            } else if (id == R.id.cl_setting_suggest) {//意见反馈
                mPresenter.userFeedback();
            } else if (id == R.id.cl_about_us) {//关于我们
                mPresenter.userAboutUs();
            } else if (id == R.id.logout) {//退出登录
                mPresenter.userLogout();
            }
        }
    };


    @Override
    protected void initData() {
        // Called with false, so the ICC fallback inside bindViewData is skipped here and only a
        // stored region, if any, is shown.
        bindViewData(false);
    }

    private void bindViewData(boolean isViewStart) {
        BaseUserConfig config = BaseUserConfig.ins();
        accountManageHintTv.setVisibility(BaseUserConfig.ins().getUserTelephoneBindStateInProfile() ? View.VISIBLE : View.GONE);
        languageText.setText(LangManager.instance().getCurrentLangType().stringResId);
        RegionCodesEntity region = config.getRegion();
        if (region != null) {
            areaText.setText(region.localNameRes);
        } else {
            // The fallback needs both a view-start call and no earlier region handling. Example:
            // with no stored region and an ICC that matches a known code, the region is saved,
            // shown and sent to the server. With no match, the flag for opening area modification
            // next time is set instead.
            if (isViewStart && !hasProcessRegionCode) {
                RegionCodesEntity findICC = new RegionCodesGenerator().findRegionCodeByDeviceICC(false, DeviceConfig.getDeviceICC());
                boolean progress = false;
                if (findICC != null) {
                    config.setRegion(findICC);
                    areaText.setText(findICC.localNameRes);
                    new LoginData(this).requestUpdateUserRegion(findICC.brevityCode, true, null);
                    progress = true;
                }
                if (!progress) {
                    config.setOpenAreaModifyNextTime(true);
                }
                hasProcessRegionCode = true;
            }
        }
    }

    @Override
    public void onRequestUserAccountInfoState(AccountManageResponseEntity entity) {
        if (entity != null) {
            // Overrides the config-based hint: it is visible when the returned telephone is empty.
            // A null entity leaves the hint as it was.
            accountManageHintTv.setVisibility(TextUtils.isEmpty(entity.getTelphone()) ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    protected UserProfileSettingContract.IPresenter providePresenter() {
        return new UserProfileSettingPresenter();
    }

    @Override
    protected UserProfileSettingContract.IModel provideModel() {
        return new UserProfileSettingModel();
    }

    @Override
    public synchronized void onBackPressed() {
        // overridePendingTransition is called right after finish() so the slide animation applies
        // to this exit.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onChangeShowLanguage() {
        Application application = getApplication();
        if (application instanceof BaseApplication) {
            // Waits 300 ms on the UI thread, re-requests the app config, then goes home. Without a
            // BaseApplication it goes home at once.
            new Task(0, (task, code, args) -> {
                ((BaseApplication) application).reInitRequestAppConfigData();
                toMainHome();
            }).postToUI(300L);
        } else {
            toMainHome();
        }
    }

    private void toMainHome() {
        try {
            Intent intent = new Intent(this, PelnoRenActivity.class);
            HomeRedirection.updateHomeIntent(intent);
            intent.putExtra("MC_IGNORE_START_ACTIVITY_EXCEPTION", true);
            // NEW_TASK combined with CLEAR_TASK removes every existing activity, so the home
            // screen starts fresh. Any exception while starting it is reported to the log instead
            // of crashing.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startEnterActivity(intent);
        } catch (Exception e) {
            LogApi.ins().report(e);
        }
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }
}
