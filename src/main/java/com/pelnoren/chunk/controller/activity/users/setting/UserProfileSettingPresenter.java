package com.pelnoren.chunk.controller.activity.users.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.branch.analysis.BranchManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.activity.notification.NotificationSettingActivity;
import com.pelnoren.chunk.controller.activity.users.account.AccountManageActivity;
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity;
import com.pelnoren.chunk.controller.activity.users.me.region.RegionModifyActivity;
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity;
import com.pelnoren.chunk.controller.dialog.user.setting.UserOptimizeSettingDialog;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.model.user.UserMetaManager;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.more.UserMoreData;
import com.pelnoren.party.R;

/**
 * Opens the screen of each settings row, switches the display language, and logs out after the
 * user confirms.
 */
public class UserProfileSettingPresenter extends UserProfileSettingContract.IPresenter {

    private static final int REQUEST_CODE_MODIFY_AREA = 110;

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        mModel.requestUserAccountInfo(mView.onProvideViewInstance(), entity -> mView.onRequestUserAccountInfoState(entity));
    }

    @Override
    protected void onIViewStarted() {
        super.onIViewStarted();
        // A one-shot flag: it is cleared before the view is told, so the region prompt opens on
        // only one start.
        if (BaseUserConfig.ins().isOpenAreaModifyNextTime()) {
            BaseUserConfig.ins().setOpenAreaModifyNextTime(false);
            mView.onViewStarted(true, BaseUserConfig.ins().getRegion());
        }
    }

    @Override
    protected void onIViewRestarted() {
        super.onIViewRestarted();
        mView.onViewRestarted();
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MODIFY_AREA && resultCode == Activity.RESULT_OK && data != null) {
            Parcelable obj = data.getParcelableExtra("entity");
            if (obj instanceof RegionCodesEntity) {
                mView.onActivityRequest(((RegionCodesEntity) obj).localNameRes);
            }
        }
    }

    @Override
    public void userAccountManagement() {
        mView.onReceivedOpenActivityInstructions(AccountManageActivity.class, null, false);
    }

    @Override
    public void userPrivacySetting() {
        mView.onReceivedOpenActivityInstructions(PrivacyActivity.class, null, false);
    }

    @Override
    public void userNotify() {
        mView.onReceivedOpenActivityInstructions(NotificationSettingActivity.class, null, false);
    }

    /**
     * Offers simplified Chinese, Hong Kong and Taiwan traditional Chinese, the current one marked.
     */
    @Override
    public void userMultiLanguage() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LangTypeEnum langType = LangManager.instance().getCurrentLangType();
        OperatorConfig.OneItem<Void> one1 = new OperatorConfig.OneItem<Void>(activity.getString(R.string.multi_lang_chinese_simplified))
                .setAction(new HintAction2<Void>() {
                    @Override
                    public void onAction(Void value) {
                        onSelectChangeShowLanguage(LangTypeEnum.CHINESE_SIMPLIFIED);
                    }
                }).showSelected(true).setSelected(langType == LangTypeEnum.CHINESE_SIMPLIFIED);
        OperatorConfig.OneItem<Void> one2 = new OperatorConfig.OneItem<Void>(activity.getString(R.string.multi_lang_chinese_traditional_tw))
                .setAction(new HintAction2<Void>() {
                    @Override
                    public void onAction(Void value) {
                        onSelectChangeShowLanguage(LangTypeEnum.CHINESE_TRADITIONAL);
                    }
                }).showSelected(true).setSelected(langType == LangTypeEnum.CHINESE_TRADITIONAL);
        OperatorConfig.OneItem<Void> one3 = new OperatorConfig.OneItem<Void>(activity.getString(R.string.multi_lang_chinese_traditional_hk))
                .setAction(new HintAction2<Void>() {
                    @Override
                    public void onAction(Void value) {
                        onSelectChangeShowLanguage(LangTypeEnum.CHINESE_TRADITIONAL_HK);
                    }
                }).showSelected(true).setSelected(langType == LangTypeEnum.CHINESE_TRADITIONAL_HK);
        OperatorTable.make(OperatorConfig.Type.One, activity, R.string.cancel)
                .addItems(new OperatorConfig.OneItem[]{one1, one3, one2})
                .show();
    }

    /**
     * When switching succeeds, cached user metadata and parsed lyrics are dropped so they are
     * rebuilt in the new language, and the view rebuilds home.
     */
    private void onSelectChangeShowLanguage(LangTypeEnum type) {
        LangManager manager = LangManager.instance();
        if (manager != null && type != null && manager.updateLang(mView.onProvideViewInstance(), type)) {
            UserMetaManager.reset();
            NewLyricParse.getInstance().clearAll();
            mView.onChangeShowLanguage();
        }
    }

    @Override
    public void userArea() {
        RegionModifyActivity.openForResult(mView.onProvideViewInstance(), REQUEST_CODE_MODIFY_AREA, BaseUserConfig.ins().getRegion());
    }

    @Override
    public void openCacheClearActivity() {
        mView.onReceivedOpenActivityInstructions(CacheClearActivity.class, null, false);
    }

    @Override
    public void optimizeClick() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity != null && !activity.isFinishing()) {
            UserOptimizeSettingDialog.Companion.make(activity).show();
        }
    }

    @Override
    public void userFeedback() {
        mView.onReceivedOpenActivityInstructions(CommonQuestionListActivity.class, null, false);
    }

    @Override
    public void userAboutUs() {
        mView.onReceivedOpenActivityInstructions(AboutUsActivity.class, null, false);
    }

    /**
     * Logs out only after the user confirms: the server session ends, IM, user data and the
     * Branch session are cleared, and a fresh login screen replaces the whole task.
     */
    @Override
    public void userLogout() {
        final FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.exit_login, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                new UserMoreData().logout(activity, () -> {
                    IMManagerParty.reset(activity.getApplicationContext());
                    UserDataClear.clearUserData();
                    BranchManager.ins().logout(activity);
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mView.onReceivedOpenActivityInstructions(intent, true);
                });
            }
        }, R.string.cancel, null).show();
    }
}
