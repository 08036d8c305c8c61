/*
 * Drives the user's own profile screen. It follows the hosting fragment's lifecycle, asks the
 * model for user info, banners and a guest login check, and passes the model's callback results to
 * the view. The view's click handlers call the user... and on...Click methods. Most of these open
 * another screen, and many first check that the host activity still exists and is not finishing.
 * The isCreateToResume flag ties creation to the first resume, so that resume does not repeat the
 * user info request already made on create. Some view calls are posted to the UI thread through
 * Task instead of being made inline.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.cosplay.v2.CosPlayActivity;
import com.pelnoren.chunk.controller.activity.couple.CPHouseActivity;
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionActivity;
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract;
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity;
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity;
import com.pelnoren.chunk.controller.activity.users.medal.MedalWallActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.users.setting.CommonQuestionListActivity;
import com.pelnoren.chunk.controller.activity.users.setting.UserProfileSettingActivity;
import com.pelnoren.chunk.controller.activity.users.task.DailyTasksActivity;
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.controller.album.online.OnlineAlbumActivity;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;
import com.pelnoren.chunk.model.guess.BannerPlayItem;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class UserProfilePresenter extends UserProfileContract.IUserPresenter implements UserProfileContract.IUserModel.UserMsgCallBack {
    /**
     * Request code that handleActivityResult matches to read a chosen RegionCodesEntity out of the
     * returned Intent.
     */
    private final int REQUEST_CODE_MODIFY_AREA = 110;
    /**
     * True from creation until the first resume. onIViewResumed uses it to skip the fetch that
     * onIViewCreated has just made, so only later resumes refresh the data.
     */
    private boolean isCreateToResume = true;

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        Fragment fragment = mView.onProvideViewInstance();
        FragmentActivity activity = fragment.getActivity();
        // Registers this presenter as the model's result receiver before any request is sent, so
        // the answers to the requests below reach onSuccessUserMsg, onReverseBannerSuccess and the
        // guest callbacks.
        mModel.UserMsgCallBack(this);
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // Re-armed on every create so that the next resume skips the duplicate request.
            isCreateToResume = true;
            requestGuestCheckOauth(activity);
            requestUserMsg(activity);
        }
    }

    @Override
    protected void onIViewStarted() {
        super.onIViewStarted();
        // A one-shot flag kept in BaseUserConfig. It is cleared before use, so the stored region
        // is handed to the view only on the first start after the flag was set.
        if (BaseUserConfig.ins().isOpenAreaModifyNextTime()) {
            BaseUserConfig.ins().setOpenAreaModifyNextTime(false);
            RegionCodesEntity regionCodesEntity = BaseUserConfig.ins().getRegion();
            mView.onViewStarted(true, regionCodesEntity);
        }
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        Fragment fragment = mView.onProvideViewInstance();
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // Creating the view and then resuming it sends one user info request. A later pause
            // and resume sends a second one, because the flag is false by then.
            if (isCreateToResume) {
                isCreateToResume = false;
            } else {
                requestUserMsg(activity);
            }
            // Runs on every resume that has a live activity, while requestRemindOnline below runs
            // even when there is none.
            showGuideDialog();
            setNextLaunchHomePageTarget(fragment);
        }
        requestRemindOnline();
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        mView.onDestory();
    }

    private void requestRemindOnline() {
        RemindManager manager = RemindManager.instance();
        // RemindManager.instance() may return null, and in that case the online request is
        // skipped.
        if (manager != null) {
            manager.requestOnline();
        }
    }

    private void showGuideDialog() {
        // Posted to the UI thread through Task instead of being called inline from the lifecycle
        // callback.
        new Task(0, (task, responseHandler, extra) -> {
            mView.showUserGuideDialog();
        }).postToUI();
    }

    private void setNextLaunchHomePageTarget(final Fragment fragment) {
        // Uses postToUI(300) instead of the plain postToUI used by the other tasks in this class,
        // and it captures the fragment for the helper call.
        new Task(0, (task, responseHandler, extra) -> {
            HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(fragment);
        }).postToUI(300);
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isNewIntent, savedInstanceState);
        // A null intent leaves the view's arguments untouched. When the "hasTopBack" extra is
        // absent it reads as false.
        if (intent != null) {
            boolean hasTopBack = intent.getBooleanExtra("hasTopBack", false);
            mView.onSetArguments(hasTopBack);
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MODIFY_AREA:
                // Only a RESULT_OK reply with data is read. The instanceof check also drops a
                // missing or wrongly typed "entity" extra, and only the region's localNameRes
                // reaches the view.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Parcelable obj = data.getParcelableExtra("entity");
                    if (obj instanceof RegionCodesEntity) {
                        RegionCodesEntity entity = (RegionCodesEntity) obj;
                        mView.onActivityRequest(entity.localNameRes);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestGuestCheckOauth(Context context) {
        // Guest users need a check by the model, which answers through onReceivedGuestSuccess or
        // onReceivedGuestFail. For any other user, success is reported straight away on the UI
        // thread.
        if (BaseUserConfig.ins().isGuestLogin()) {
            mModel.requestGuestOauthCheck(context);
        } else {
            new Task(0, (task, responseHandler, extra) -> {
                mView.receivedGuestCheckSuccess();
            }).postToUI();
        }
    }

    @Override
    public void requestUserMsg(Context context) {
        // A single call starts two model requests. Their answers come back separately through the
        // user message callbacks and the banner callbacks.
        mModel.requestUserMsg(context);
        mModel.requestBanner(context);
    }

    @Override
    public void userBack() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.onBackPressed();
        }
    }

    @Override
    public void userVIPCenter() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            VipWebActivity.openVipPage(activity, "me");
        }
    }

    @Override
    public void userSongRome(FragmentActivity activity) {
        // The panel is bound to the fragment's host activity, not to the activity passed in, and
        // is then shown as a dialog.
        UserRoomMorePanel panel = new UserRoomMorePanel();
        panel.setDependentActivity(mView.onProvideViewInstance().getActivity());
        panel.show();
    }

    @Override
    public void userDraftBox() {
        // The view opens the screen without an activity check, while the analytics event is sent
        // only while the activity is alive.
        mView.onReceivedOpenActivityInstructions(LocalWorkActivity.class, null, false);
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            new BranchAnalysis().eventCustom(activity, "click_mine_drafts",
                    BaseUserConfig.ins().getUserId());
        }
    }

    @Override
    public void userPhotoAlbum() {
        Bundle bundle = new Bundle();
        // Opens the album for the current user, using the int form of the id under the "userId"
        // key.
        bundle.putInt("userId", BaseUserConfig.ins().getUserIdInt());
        mView.onReceivedOpenActivityInstructions(OnlineAlbumActivity.class, bundle, false);
    }

    @Override
    public void userDressUpShow() {
        mView.onReceivedOpenActivityInstructions(CosPlayActivity.class, null, false);
    }

    @Override
    public void userDressCollection() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            BaseUserConfig config = BaseUserConfig.ins();
            // Each decoration type whose remind count is exactly 1 becomes a candidate, and the
            // others stay null. If only the car and chat bubble counts are 1, then Car and BUBBLE
            // are passed along with five nulls, and parseHighestPriorityType chooses among them.
            DressCollectionContract.DressType type1 = null;
            if (config.getCarDecorationRemindCount() == 1) {
                type1 = DressCollectionContract.DressType.Car;
            }
            DressCollectionContract.DressType type2 = null;
            if (config.getPedantDecorationRemindCount() == 1) {
                type2 = DressCollectionContract.DressType.Pendant;
            }
            DressCollectionContract.DressType type3 = null;
            if (config.getPanelDecorationRemindCount() == 1) {
                type3 = DressCollectionContract.DressType.Panel;
            }
            DressCollectionContract.DressType type4 = null;
            if (config.getInMicQueueEffectRemindCount() == 1) {
                type4 = DressCollectionContract.DressType.InMicQueue;
            }
            DressCollectionContract.DressType type5 = null;
            if (config.getOnMicQueueEffectRemindCount() == 1) {
                type5 = DressCollectionContract.DressType.OnMicQueue;
            }
            DressCollectionContract.DressType type6 = null;
            if (config.getChatBubbleRemindCount() == 1) {
                type6 = DressCollectionContract.DressType.BUBBLE;
            }
            DressCollectionContract.DressType type7 = null;
            if (config.getProfileEffectRemindCount() == 1) {
                type7 = DressCollectionContract.DressType.HOME;
            }
            DressCollectionActivity.open(activity, null,
                    DressCollectionContract.DressType.parseHighestPriorityType(
                            type1,
                            type2,
                            type3,
                            type4,
                            type5,
                            type6,
                            type7
                    ),
                    config.hasDressSwitch());
        }
    }

    @Override
    public void userGrade() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Opens the level and charm screen with argument 0.
            UserLevelCharmActivity.startUserLevelCharmActivity(activity, 0);
        }
    }

    @Override
    public void userTask() {
        mView.onReceivedOpenActivityInstructions(DailyTasksActivity.class, null, false);
    }

    @Override
    public void userFeedback() {
        mView.onReceivedOpenActivityInstructions(CommonQuestionListActivity.class, null, false);
    }

    @Override
    public void userSetting() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            mView.onReceivedOpenActivityInstructions(UserProfileSettingActivity.class, null, false);
            // The slide animation is applied right after the view is asked to start the settings
            // screen.
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        // Runs whether or not the activity check above passed. When both flags are true, the
        // helper's flag is updated through setUserProfileUnbindTelephone and the view refreshes
        // its unbind-telephone remind.
        if (BaseUserConfig.ins().getUserTelephoneBindStateInProfile()
                && HelperUtils.getHelperAppInstance().isUserProfileUnbindTelephone()) {
            HelperUtils.getHelperAppInstance().setUserProfileUnbindTelephone();
            mView.updateUnbindTelephoneRemind();
        }
    }

    @Override
    public void onDrawerClick() {
        mView.onReceivedOpenDrawer();
    }

    @Override
    public void onAccountClick(boolean isFirstAccount, boolean isSecondAccount, boolean isThirdAccount) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The first true flag wins, checked in order first, second, third and mapped to 0, 1
            // and 2. When all three are false, nothing opens.
            if (isFirstAccount) {
                UserAccountActivity.Companion.open(activity, 0, null);
            } else if (isSecondAccount) {
                UserAccountActivity.Companion.open(activity, 1, null);
            } else if (isThirdAccount) {
                UserAccountActivity.Companion.open(activity, 2, null);
            }
        }
    }

    @Override
    public void openHeadWall() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            MedalWallActivity.Companion.openActivity(activity);
        }
    }

    @Override
    public void onMyWorkClick() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // Opens the current user's home page with argument 1.
            UserHomePagerV2Activity.open(activity, BaseUserConfig.ins().getUserId(), 1);
        }
    }

    @Override
    public void onYachtClubClick() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            MainWebActivity.openPage(activity, HelperUtils.getHelperAppInstance().getYachtHomeUrl());
        }
    }

    @Override
    public void openCpHouse() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            CPHouseActivity.Companion.open(activity, null);
        }
    }

    @Override
    public void onSuccessUserMsg(UserInformationEntity resultEntity) {
        // A null result is ignored, so the view keeps whatever it showed before.
        if (resultEntity != null)
            mView.onUserMsgSuccess(resultEntity);
    }

    @Override
    public void onErrorUserMsg(AccountManageResponseEntity resultEntity) {
        if (resultEntity != null)
            mView.onUserMsgError(resultEntity);
    }

    /**
     * A failed user message request produces no view update.
     */
    @Override
    public void onFailedUserMsg(int status, String message) {
    }

    @Override
    public void onReverseBannerSuccess(ArrayList<RoomMoreDialogAdvertisementEntity> topBanners, ArrayList<RoomMoreDialogAdvertisementEntity> bottomBanners, ArrayList<BannerPlayItem> recommendItems) {
        // The three lists are forwarded to three separate view methods without null checks here.
        mView.onReverseBannerSuccess(topBanners);
        mView.onReverseBannerBottomSuccess(bottomBanners);
        mView.onReverseRecommendBannerPlay(recommendItems);
    }

    @Override
    public void onReverseBannerFailed(int status, String message) {
        mView.onReverseBannerFailed();
    }

    @Override
    public void onReceivedGuestFail() {
        // The guest check results from the model are passed straight to the view.
        mView.receivedGuestCheckFail();
    }

    @Override
    public void onReceivedGuestSuccess() {
        mView.receivedGuestCheckSuccess();
    }


}
