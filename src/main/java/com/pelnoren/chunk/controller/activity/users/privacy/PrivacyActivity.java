/*
 * Shows and edits the user's privacy switches. initViews fetches the current settings with a GET,
 * stores them in BaseUserConfig and redraws every switch from that shared config. A tap never
 * flips a switch locally: it sends the wanted value through UserInformationData, and that object's
 * success callback redraws from BaseUserConfig again. VIP-gated switches open VipShopActivity
 * instead of sending when VIP is unavailable, and the origin number is kept so a later server
 * error can reopen the shop with it. The stealth panel and the yacht row are shown or hidden from
 * the same config on each redraw.
 */
package com.pelnoren.chunk.controller.activity.users.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.location.LocationManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.SwitchView;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.model.privacy.PrivacyResponseEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.model.user.UserInformationTypeEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * @description:隐私设置
 */
public class PrivacyActivity extends BaseActivity {

    /**
     * Wraps the page content. It is set to state 3 after a successful load, 2 after a failed one,
     * and back to 1 when the failed page is tapped for a retry.
     */
    private NestedStateFrameLayout privacyActivity_nsfl_state;

    /**
     * Panel shown only while the stealth value is non-zero. It holds the two radio-style choices
     * drawn by all_person_btn and not_follow_btn.
     */
    private View ll_user_privacy_invisible_items;
    private ImageView all_person_btn;
    private ImageView not_follow_btn;

    private SwitchView privacyActivity_sv_hideOnlineStatusSwitch;
    private SwitchView privacyActivity_sv_hideAccessRecordSwitch;
    private SwitchView privacyActivity_sv_hideVipStatusSwitch;

    private SwitchView privacyActivity_sv_displayLocationSwitch;
    private SwitchView privacyActivity_sv_displayMeetSwitch;
    private SwitchView privacyActivity_sv_displayFollowNumSwitch;
    private SwitchView privacyActivity_sv_displayCrossDressSwitch;
    private SwitchView privacyActivity_sv_displayCharmSwitch;
    private SwitchView privacyActivity_sv_displayDecorationNumSwitch;
    private SwitchView privacyActivity_sv_displayDecorationTimeSwitch;
    private SwitchView privacyActivity_sv_displayWallSwitch;
    private SwitchView privacyActivity_sv_displayUploadBeatsSwitch;
    private SwitchView privacyActivity_sv_hideAdEnvelopeSwitch;
    private SwitchView privacyActivity_sv_autoSkipAdSwitch;
    private SwitchView privacyActivity_sv_displayDistanceSwitch;
    /**
     * Row holding the yacht switch. It is visible only while BaseUserConfig reports a private
     * yacht at the current server time.
     */
    private View cl_yacht;
    private SwitchView privacyActivity_sv_hideYachtStatusSwitch;

    /**
     * Created once in initData and reused for every switch change. Its listener is
     * mStatusUpdateListener, so each successful change triggers refreshPrivacyStatus.
     */
    private UserInformationData mUserInformationData;
    /**
     * Origin of the last VIP-gated tap, written on every VIP check even when VIP is available.
     * onFailed reuses it when the server reports code 130021 after the local check had passed.
     */
    private int mLastVipOrigin;

    /**
     * Request code passed with the origin bundle when VipShopActivity is opened from
     * showBuyVipHint.
     */
    private final int VIP_PAY_ORDER_REQUEST_CODE = 0x42;//跳转VIP充值请求码

    /**
     * Registered in a field initializer so the AndroidX rule holds that launchers are registered
     * before the activity starts. It must stay declared above mPermissionNoticeUtils, whose
     * initializer reads it; swapping the two would hand PermissionNoticeUtils a null launcher.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // Publishes the permission-name-to-granted map under the hashCode of
                    // mPermissionNoticeUtils, so a listener registered on that key receives the
                    // result. By the time this callback runs, field initialization is long done
                    // and mPermissionNoticeUtils is set.
                    EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
                }
            });


    /**
     * Built from the launcher above. It shows the location permission notice when the location
     * switch is turned on.
     */
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    @Override
    public void receiveParam() {
    }

    @Override
    public void initData() {
        //监控个人信息数据设置数据
        if (mUserInformationData == null) {
            // The null check keeps repeated initData calls from replacing the instance and its
            // listener.
            mUserInformationData = new UserInformationData(this);
            mUserInformationData.setUpdateListener(mStatusUpdateListener);
        }
    }

    /**
     * setContentView must run before any findViewById below, and every switch field must be bound
     * before requestPrivacySwitchStatus, because its success callback writes to all of them.
     */
    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_user_privacy);

        TopView topView = findViewById(R.id.top_view);
        if (topView != null) {
            topView.initCommonTop(R.string.privacy_setting_title);
        }

        privacyActivity_nsfl_state = findViewById(R.id.privacyActivity_nsfl_state);

        View all_person_layout = findViewById(R.id.all_person_layout);
        all_person_layout.setOnClickListener(mClickListener);
        all_person_btn = all_person_layout.findViewById(R.id.all_person_btn);
        View not_follow_layout = findViewById(R.id.not_follow_layout);
        not_follow_layout.setOnClickListener(mClickListener);
        not_follow_btn = not_follow_layout.findViewById(R.id.not_follow_btn);
        //隐身时才显示的选项
        ll_user_privacy_invisible_items = findViewById(R.id.ll_privacy_invisible_items);
        privacyActivity_sv_displayLocationSwitch = findViewById(R.id.privacyActivity_sv_displayLocationSwitch);
        privacyActivity_sv_displayLocationSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_displayMeetSwitch = findViewById(R.id.privacyActivity_sv_displayMeetSwitch);
        privacyActivity_sv_displayMeetSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_displayDistanceSwitch = findViewById(R.id.privacyActivity_sv_displayDistanceSwitch);
        privacyActivity_sv_displayDistanceSwitch.setOnClickListener(mClickListener);

        privacyActivity_sv_displayFollowNumSwitch = findViewById(R.id.privacyActivity_sv_displayFollowNumSwitch);
        privacyActivity_sv_displayFollowNumSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_displayCharmSwitch = findViewById(R.id.privacyActivity_sv_displayCharmSwitch);
        privacyActivity_sv_displayCharmSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_hideOnlineStatusSwitch = findViewById(R.id.privacyActivity_sv_hideOnlineStatusSwitch);
        privacyActivity_sv_hideOnlineStatusSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_hideAccessRecordSwitch = findViewById(R.id.privacyActivity_sv_hideAccessRecordSwitch);
        privacyActivity_sv_hideAccessRecordSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_hideVipStatusSwitch = findViewById(R.id.privacyActivity_sv_hideVipStatusSwitch);
        privacyActivity_sv_hideVipStatusSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_displayCrossDressSwitch = findViewById(R.id.privacyActivity_sv_displayCrossDressSwitch);
        privacyActivity_sv_displayCrossDressSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_displayUploadBeatsSwitch = findViewById(R.id.privacyActivity_sv_displayUploadBeatsSwitch);
        privacyActivity_sv_displayUploadBeatsSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_displayWallSwitch = findViewById(R.id.privacyActivity_sv_displayWallSwitch);
        privacyActivity_sv_displayWallSwitch.setOnClickListener(mClickListener);
        // The blacklist entry shares mClickListener and only opens BlacklistActivity; it changes
        // no setting.
        findViewById(R.id.private_chat_blacklist).setOnClickListener(mClickListener);

        privacyActivity_sv_autoSkipAdSwitch = findViewById(R.id.privacyActivity_sv_autoSkipAdSwitch);
        privacyActivity_sv_autoSkipAdSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_displayDecorationNumSwitch = findViewById(R.id.privacyActivity_sv_displayDecorationNumSwitch);
        privacyActivity_sv_displayDecorationNumSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_displayDecorationTimeSwitch = findViewById(R.id.privacyActivity_sv_displayDecorationTimeSwitch);
        privacyActivity_sv_displayDecorationTimeSwitch.setOnClickListener(mClickListener);
        privacyActivity_sv_hideAdEnvelopeSwitch = findViewById(R.id.privacyActivity_sv_hideAdEnvelopeSwitch);
        privacyActivity_sv_hideAdEnvelopeSwitch.setOnClickListener(mClickListener);

        cl_yacht = findViewById(R.id.cl_yacht);
        privacyActivity_sv_hideYachtStatusSwitch = findViewById(R.id.privacyActivity_sv_hideYachtStatusSwitch);
        privacyActivity_sv_hideYachtStatusSwitch.setOnClickListener(mClickListener);

        // Fired last, once every view field is assigned, so refreshPrivacyStatus never meets an
        // unbound switch.
        requestPrivacySwitchStatus();
    }

    /**
     * 请求用户隐私信息
     */
    private void requestPrivacySwitchStatus() {
        // The request runs with HTTP_LOADING_NONE, so no loading dialog is shown; the state layout
        // is the only progress and failure feedback on this page.
        new OwnRequest.OwnRequestBuilder(this, new OwnRequest.OwnRequestCallback<PrivacyResponseEntity>() {
            // Saving to BaseUserConfig comes before the refresh because refreshPrivacyStatus reads
            // only from that config, never from responseEntity.
            @Override
            protected void onRequestSuccess(PrivacyResponseEntity responseEntity) {
                //保存隐私设置数据
                BaseUserConfig.ins().onPrivacySave(responseEntity);
                //隐私设置数据刷新显示
                refreshPrivacyStatus();

                //隐私设置状态切换
                privacyActivity_nsfl_state.setState(3);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                privacyActivity_nsfl_state.setState(2);
                // Each failure installs a fresh retry listener, so a page that fails repeatedly
                // can still be retried every time.
                privacyActivity_nsfl_state.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
                    @Override
                    public void onClicked() {
                        // Clearing the listener before re-requesting means a second tap during the
                        // new request does nothing. The next failure installs a new listener.
                        privacyActivity_nsfl_state.setState(1);
                        privacyActivity_nsfl_state.setFailedPageClickedListener(null);
                        requestPrivacySwitchStatus();
                    }
                });
            }

            // Turns the raw JSON into the entity handed to onRequestSuccess.
            @Override
            protected PrivacyResponseEntity onParseData(JSONObject jsonObject) {
                return new PrivacyResponseEntity(jsonObject);
            }
        }).interfaceName("/api/user/privacy")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpMethodEnum(HttpMethodEnum.GET)
                .buildOwn()
                .enqueue();
    }

    /**
     * 刷新隐私开关配置显示，包括显示/隐藏隐身用户权限面板
     */
    private void refreshPrivacyStatus() {
        // Every switch is set from stored config, overwriting any visual toggle SwitchView may
        // have made on tap. The VIP-gated switches are ANDed with isVipAvailable, so they show off
        // whenever VIP has lapsed, whatever value is stored.
        BaseUserConfig baseUserConfig = BaseUserConfig.ins();
        if (baseUserConfig != null) {
            //定位开关
            privacyActivity_sv_displayLocationSwitch.setSwitchOn(baseUserConfig.isUserLocationSwitchOn());
            //遇见开关
            privacyActivity_sv_displayMeetSwitch.setSwitchOn(baseUserConfig.hasMeetSwitch());
            //展示距离开关
            privacyActivity_sv_displayDistanceSwitch.setSwitchOn(baseUserConfig.hasDistanceSwitch());
            //自动跳过广告 无可用VIP时显示为关闭状态
            privacyActivity_sv_autoSkipAdSwitch.setSwitchOn(baseUserConfig.isVipAvailable() && baseUserConfig.hasSkipAd());

            // Charm and medal wall below compare with 1, so any stored value other than 1 shows
            // the switch off.
            privacyActivity_sv_displayFollowNumSwitch.setSwitchOn(baseUserConfig.hasFansAndFollowSwitch());
            //显示装扮开关
            privacyActivity_sv_displayCrossDressSwitch.setSwitchOn(baseUserConfig.hasDressSwitch());
            //隐身访问记录开关 无可用VIP时显示为关闭状态
            privacyActivity_sv_hideAccessRecordSwitch.setSwitchOn(baseUserConfig.isVipAvailable() && baseUserConfig.hasVisitStealth());

            //隐藏vip状态开关 无可用VIP时显示为关闭状态
            privacyActivity_sv_hideVipStatusSwitch.setSwitchOn(baseUserConfig.isVipAvailable() && !baseUserConfig.hasDisplayVip());

            //是否隐身开关
            updatePrivacyStatus(baseUserConfig.getStealth());

            //是否显示装饰个数
            privacyActivity_sv_displayDecorationNumSwitch.setSwitchOn(baseUserConfig.isUserHomePageDecorationShow());
            //是否显示装饰创建时间
            privacyActivity_sv_displayDecorationTimeSwitch.setSwitchOn(baseUserConfig.isUserHomePageDecorationShowCreateTime());
            //是否显示魅力值
            privacyActivity_sv_displayCharmSwitch.setSwitchOn(baseUserConfig.getPrivacyCharmSwitch() == 1);
            //是否显示勋章墙
            privacyActivity_sv_displayWallSwitch.setSwitchOn(baseUserConfig.getPrivacyWallSwitch() == 1);

            //是否隐藏广告红包
            privacyActivity_sv_hideAdEnvelopeSwitch.setSwitchOn(baseUserConfig.isVipAvailable() && baseUserConfig.getPromoRedPackets() == 0);

            //是否显示上传的作品
            privacyActivity_sv_displayUploadBeatsSwitch.setSwitchOn(baseUserConfig.isShowUploadBeats());

            //是否是私有游艇，否则不展示游艇开关
            if (baseUserConfig.isPrivateYacht(TimeFormat.getServerTimeMillisByLocal())) {
                // The hide switch is the inverse of isDisplayYacht: a displayed yacht shows the
                // switch off.
                cl_yacht.setVisibility(View.VISIBLE);
                // 是否隐藏游艇状态
                privacyActivity_sv_hideYachtStatusSwitch.setSwitchOn(!baseUserConfig.isDisplayYacht());
            } else {
                cl_yacht.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置隐身选项的显示隐藏
     */
    private void updatePrivacyStatus(int status) {
        // Any non-zero status counts as stealth: it opens the panel and turns the online-status
        // switch on.
        if (status == 0) {//公开状态
            ll_user_privacy_invisible_items.setVisibility(View.GONE);
            privacyActivity_sv_hideOnlineStatusSwitch.setSwitchOn(false);
            return;
        }
        ll_user_privacy_invisible_items.setVisibility(View.VISIBLE);
        privacyActivity_sv_hideOnlineStatusSwitch.setSwitchOn(true);
        // Only 1 and 2 redraw the radio images. Any other non-zero value shows the panel but
        // leaves the images as they were last drawn.
        switch (status) {
            case 1://对所有人隐身
                all_person_btn.setImageResource(R.drawable.circle_click);
                not_follow_btn.setImageResource(R.drawable.circle_default);
                break;
            case 2://对未关注的人隐身
                all_person_btn.setImageResource(R.drawable.circle_default);
                not_follow_btn.setImageResource(R.drawable.circle_click);
                break;
        }
    }

    /**
     * Each case computes the new value from the switch's current drawn state and sends it without
     * changing the switch itself. The switch moves only when a later refresh reads the updated
     * config.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.all_person_layout:
                    //对所有人隐身
                    modifySwitchStatus(UserInformationTypeEnum.STEALTH, 1, false, 0);
                    break;
                case R.id.not_follow_layout:
                    //对未关注的人隐身
                    modifySwitchStatus(UserInformationTypeEnum.STEALTH, 2, false, 0);
                    break;
                // On means stealth is active, so a tap sends 0 (public). Off sends 1, which is the
                // same value as the all-person choice.
                case R.id.privacyActivity_sv_hideOnlineStatusSwitch://隐藏在线状态
                    modifySwitchStatus(UserInformationTypeEnum.STEALTH,
                            privacyActivity_sv_hideOnlineStatusSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                // A tap on an off switch sends 1, but only after the VIP check passes with origin
                // 4.
                case R.id.privacyActivity_sv_hideAccessRecordSwitch://隐藏访问记录
                    modifySwitchStatus(UserInformationTypeEnum.VISIT_STEALTH,
                            !privacyActivity_sv_hideAccessRecordSwitch.isSwitchOn() ? 1 : 0, true, 4);
                    break;
                // The switch is drawn as !hasDisplayVip, so the value sent is the display flag.
                // Tapping while the switch is on (VIP hidden) sends 1 to display it again; tapping
                // while it is off sends 0.
                case R.id.privacyActivity_sv_hideVipStatusSwitch://隐藏VIP状态
                    modifySwitchStatus(UserInformationTypeEnum.DISPLAY_VIP,
                            privacyActivity_sv_hideVipStatusSwitch.isSwitchOn() ? 1 : 0, true, 8);
                    break;
                case R.id.privacyActivity_sv_displayLocationSwitch://显示位置
                    // The new state is sent to the server before the permission notice, so the
                    // setting changes even if the user then denies location access.
                    boolean locationSwitchNewStatus = !privacyActivity_sv_displayLocationSwitch.isSwitchOn();
                    modifySwitchStatus(UserInformationTypeEnum.LOCATION_SWITCH, locationSwitchNewStatus ? 1 : 0, false, 0);
                    if (locationSwitchNewStatus) {
                        if (mPermissionNoticeUtils == null) {
                            return;
                        }
                        // Granted access runs a location check. Denied access opens this app's
                        // system settings page. Closing the dialog does nothing.
                        mPermissionNoticeUtils.showDialogOfLogoLocation(PrivacyActivity.this, PermissionsTypeV2.LOCATION,
                                new SimpleIonDialogClickListener() {
                                    @Override
                                    public void onPermissionResult(boolean isOpen, PermissionsTypeV2 permissionsType, long permTime) {
                                        if (isOpen) {
                                            LocationManager.ins().check(PrivacyActivity.this);
                                        } else {
                                            CommonUtils.jumpAppDetailSettingIntent(PrivacyActivity.this);
                                        }
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                    }
                    break;
                case R.id.privacyActivity_sv_displayMeetSwitch://遇见
                    modifySwitchStatus(UserInformationTypeEnum.MEET_SWITCH,
                            privacyActivity_sv_displayMeetSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                case R.id.privacyActivity_sv_displayDistanceSwitch://展示距离
                    modifySwitchStatus(UserInformationTypeEnum.DISTANCE_SWITCH,
                            privacyActivity_sv_displayDistanceSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                case R.id.privacyActivity_sv_displayFollowNumSwitch://显示粉丝和关注数
                    modifySwitchStatus(UserInformationTypeEnum.FANS_AND_FOLLOW_SWITCH,
                            privacyActivity_sv_displayFollowNumSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                case R.id.privacyActivity_sv_displayCharmSwitch://显示魅力值
                    modifySwitchStatus(UserInformationTypeEnum.Charm_Switch,
                            privacyActivity_sv_displayCharmSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                case R.id.privacyActivity_sv_displayCrossDressSwitch://显示装扮
                    modifySwitchStatus(UserInformationTypeEnum.DRESS_SWITCH,
                            privacyActivity_sv_displayCrossDressSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                case R.id.privacyActivity_sv_displayUploadBeatsSwitch://显示上传的作品
                    modifySwitchStatus(UserInformationTypeEnum.SHOW_UPLOAD_BEATS,
                            privacyActivity_sv_displayUploadBeatsSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                case R.id.privacyActivity_sv_displayWallSwitch://显示勋章墙
                    modifySwitchStatus(UserInformationTypeEnum.SHOW_MEDAL_WALL,
                            privacyActivity_sv_displayWallSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                case R.id.private_chat_blacklist:
                    startEnterActivity(BlacklistActivity.class);
                    break;
                // Sends 1 when turning on and 0 when turning off. Both directions are VIP-gated
                // with origin 13, so a user without VIP cannot turn it off either.
                case R.id.privacyActivity_sv_autoSkipAdSwitch://自动跳过广告
                    modifySwitchStatus(UserInformationTypeEnum.SKIP_AD,
                            !privacyActivity_sv_autoSkipAdSwitch.isSwitchOn() ? 1 : 0, true, 13);
                    break;
                case R.id.privacyActivity_sv_displayDecorationNumSwitch://显示装饰数量
                    modifySwitchStatus(UserInformationTypeEnum.DECORATION_SHOW,
                            privacyActivity_sv_displayDecorationNumSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                case R.id.privacyActivity_sv_displayDecorationTimeSwitch://显示装饰创建时间
                    modifySwitchStatus(UserInformationTypeEnum.DECORATION_SHOW_CREATE_TIME,
                            privacyActivity_sv_displayDecorationTimeSwitch.isSwitchOn() ? 0 : 1, false, 0);
                    break;
                // The switch is drawn on when getPromoRedPackets is 0, so tapping while it is on
                // sends 1 to bring envelopes back. Both directions are gated with origin 18.
                case R.id.privacyActivity_sv_hideAdEnvelopeSwitch://隐藏广告红包
                    modifySwitchStatus(UserInformationTypeEnum.PROMOTE_ENVELOPE,
                            privacyActivity_sv_hideAdEnvelopeSwitch.isSwitchOn() ? 1 : 0, true, 18);
                    break;
                case R.id.privacyActivity_sv_hideYachtStatusSwitch: // 隐藏游艇身份标识
                    // Yacht status is checked again at the current server time because it can
                    // lapse while the page is open. In that case the dialog appears and nothing is
                    // sent.
                    if (!BaseUserConfig.ins().isPrivateYacht(TimeFormat.getServerTimeMillisByLocal())) {
                        showYachtDialog();
                    } else {
                        modifySwitchStatus(UserInformationTypeEnum.IS_DISPLAY_YACHT,
                                privacyActivity_sv_hideYachtStatusSwitch.isSwitchOn() ? 1 : 0, false, 0);
                    }
                    break;
            }
        }
    };

    /**
     * 修改开关状态
     */
    private void modifySwitchStatus(UserInformationTypeEnum typeEnum, int settingsValue, boolean checkVip, int vipOrigin) {
        // When checkVip is false, vipOrigin is ignored and the value is sent directly. When the
        // check fails, isVipAvailable has already opened the VIP shop.
        if (checkVip && !isVipAvailable(vipOrigin)) {
            return;//需要检测VIP可用性，但VIP不可用直接return
        }
        // The result comes back through mStatusUpdateListener: success redraws the page, and the
        // two handled failure codes open the VIP shop or the yacht dialog.
        mUserInformationData.modifyPrivacySwitch(typeEnum, settingsValue);
    }

    /**
     * 检测VIP可用性
     *
     * @return 若有可用VIP权限，返回true；否则返回false
     */
    private boolean isVipAvailable(int vipOrigin) {
        // Stored before the check so the origin is known to onFailed if the server later rejects
        // the change.
        mLastVipOrigin = vipOrigin;
        boolean isAvailable = BaseUserConfig.ins().isVipAvailable();
        if (!isAvailable) {//判断vip权限是否有效。无权限则跳转vip购买页
            showBuyVipHint(vipOrigin);
        }
        return isAvailable;
    }

    //跳转到vip充值界面
    private void showBuyVipHint(int vipOrigin) {
        // The only argument passed is the origin under the key "Origin".
        Bundle args = new Bundle();
        args.putInt("Origin", vipOrigin);
        startActivityForResultWithoutTransition(VipShopActivity.class, args, VIP_PAY_ORDER_REQUEST_CODE);
    }


    private void showYachtDialog() {
        // Confirming the dialog only hides the yacht row locally. No request is sent and no config
        // is changed.
        DialogHint dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.user_privacy_hidden_yacht_dialog_hint, R.string.confirm, () -> cl_yacht.setVisibility(View.GONE));
        dialogHint.show();
    }

    /**
     * On success, the page is redrawn from BaseUserConfig.
     */
    private final UserInformationData.IModifyListener mStatusUpdateListener = new UserInformationData.IModifyListener() {
        @Override
        public void onSucceed() {
            //隐私设置修改成功 刷新页面
            refreshPrivacyStatus();
        }

        @Override
        public void onFailed(int code, String msg) {
            // Marks VIP expired in shared config, so later redraws show the VIP-gated switches
            // off. It then reopens the shop with the origin of the tap that failed and shows the
            // server's message.
            if (code == 130021) {  // vip 已经过期
                BaseUserConfig.ins().setVipExpires();
                showBuyVipHint(mLastVipOrigin);
                ToastUtils.showText(msg);
            } else if (code == 401002) {
                showYachtDialog();
            }
        }
    };
}
