/*
 * Presenter for the mood-rank fragment. It loads the tab list once, keeps the selected tab in an
 * activity-scoped MoodHomeViewModel, and runs the region popup. It also runs the
 * location-permission flow and feeds location results back into that popup. onIViewCreated must
 * run first: it binds the model callback, obtains the ViewModel and registers the permission
 * launcher and location listener that later steps use. Location outcomes come back by two routes.
 * The listener reports fixes to the server. The sticky region LiveData in BaseUserConfig delivers
 * status 2 or 3, which switches the open popup's state. onIViewDestroyed records a leave time and
 * unregisters the listener.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.location.LocationDataInfo;
import com.pelnoren.chunk.app.common.location.LocationManager;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.StickyMutableLiveData;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.popup.mood.rank.MoodRankRegionPopupWindow;
import com.pelnoren.chunk.controller.presenter.home.MoodHomeViewModel;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionLocationEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankTabEntity;
import com.pelnoren.chunk.model.user.UserInformationData;

import java.util.List;

import org.json.JSONObject;

public class MoodRankFragmentPresenter extends MoodRankFragmentContract.IPresenter implements MoodRankFragmentContract.IModel.IDataCallback {

    /**
     * Guards the tab-list request so it is sent only on the first resume that has a non-null
     * context.
     */
    private boolean isFirst = true;
    private MoodRankRegionPopupWindow mRankRegionPopupWindow;
    /**
     * Set when the user is sent to the system app-settings screen after refusing. Each later
     * resume then re-runs requestLocationPermission, which proceeds only if the permission is now
     * granted.
     */
    private boolean isNeedRequestPermission = false;//请求位置权限
    private PermissionNoticeUtils mPermissionNoticeUtils;
    private ActivityResultLauncher<String[]> mActivityResultLauncher;
    private LocationManager.ILocationManagerListener mLocationManagerListener;
    private MoodHomeViewModel moodHomeViewModel;
    /**
     * Last page passed to setSelectPage. toTopAndRefresh and clearData read it to address the
     * current tab.
     */
    private int selectPosition;
    /*true 插入首页Hc*/
    private boolean hasLoadedByHomeHC = false;
    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Binds this presenter as the model's data callback, so onReceivedMoodRankTabList receives
        // the tab list requested on first resume.
        mModel.setDataCallback(this);

        Fragment fragment = mView.onProvideViewInstance();
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            // Scoped to the activity, not the fragment, so the tab position and leave time outlive
            // this fragment's view. The field stays null if the fragment had no activity here, and
            // every use null-checks it.
            moodHomeViewModel = new ViewModelProvider(activity).get(MoodHomeViewModel.class);
        }
        // The launcher is registered during creation because the AndroidX Activity Result API
        // requires registration before the fragment is started. Its result map is posted through
        // EventProxy under the hashCode of the PermissionNoticeUtils most recently built in
        // openPermissionPanel.
        mActivityResultLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions()
                , map -> {
                    if (mPermissionNoticeUtils != null) {
                        EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), map);
                    }
                });
        mLocationManagerListener = new LocationManager.ILocationManagerListener() {
            // Per-listener flag: the first valid fix is reported. Later fixes are reported only
            // when isNeedStop is true.
            boolean hasUpload = false;

            @Override
            public void onReceive(LocationDataInfo locationData) {
                // A null fix or a state of 0 clears the stored rank-region flag and reports
                // nothing.
                if (locationData == null || locationData.getState() == 0) {
                    BaseUserConfig.ins().setMoodRankRegion(false, "");
                } else {
                    if (!hasUpload || locationData.isNeedStop()) {
                        hasUpload = true;
                        // Uses the activity captured in onIViewCreated, which may be null if the
                        // fragment had none at that moment.
                        UserInformationData userInformationData = new UserInformationData(activity);
                        userInformationData.asyncSilentReportLocation(locationData);
                    }
                }
            }
        };
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean savedInstanceState, Bundle bundle) {
        super.onIViewReceivedIntent(intent, savedInstanceState, bundle);
        if (intent !=null){
            // Read from the launch intent. While true, every resume schedules the home-page target
            // update shown below.
            hasLoadedByHomeHC =intent.getBooleanExtra("key_1",false);
        }
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        Fragment fragment = mView.onProvideViewInstance();
        Context context = fragment.getContext();
        if (context != null) {
            if (isFirst) {
                mModel.requestMoodRankTabList(context);
                isFirst = false;
            }
            // Only reached with a non-null context. The flag is not cleared here, so it applies on
            // every subsequent resume.
            if (isNeedRequestPermission) {
                requestLocationPermission(mView.onProvideViewInstance());
            }
        }
        if (hasLoadedByHomeHC){
            // Task posts to the UI thread 300 ms later, so the call runs after the resume has
            // finished.
            new Task(0, (task, i, args) -> HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(mView.onProvideViewInstance())).postToUI(300L);
        }
    }

    /**
     * Does nothing unless the activity is alive and the model reports location permission as
     * granted. It then marks an open popup as state 1, stores 1 in BaseUserConfig, observes the
     * sticky region LiveData for status 2 or 3, and finally starts an asynchronous location
     * request.
     */
    private void requestLocationPermission(final Fragment fragment) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (mModel.checkLocationPermission(activity)) {

                // Copied to a local because onDismiss can null the field.
                MoodRankRegionPopupWindow popupWindow = mRankRegionPopupWindow;
                if (popupWindow != null) {
                    popupWindow.onChangeLocationRegion(1, null);
                    BaseUserConfig.ins().setMoodRankRegion(1);
                }

                final StickyMutableLiveData<MoodRankRegionLocationEntity> mutableLiveData = BaseUserConfig.ins().getMoodRankRegionLiveData();
                if (mutableLiveData != null) {
                    // Observed with the view lifecycle owner, so delivery stops once the
                    // fragment's view is destroyed.
                    mutableLiveData.observe(mView.onProvideViewInstance().getViewLifecycleOwner()
                            , (Observer<MoodRankRegionLocationEntity>) data -> {
                                if (data == null) {
                                    return;
                                }
                                // The field is re-read at delivery time because the popup may have
                                // been dismissed or rebuilt since the request began.
                                MoodRankRegionPopupWindow popupWindow2 = mRankRegionPopupWindow;
                                switch (data.getStatus()) {
                                    case 2://复位成功
                                        // The region arrives as a JSON string. If JsonUtils
                                        // returns null, the popup is left unchanged.
                                        JSONObject jsonObject = JsonUtils.getJSONObject(data.getRegion());
                                        if (jsonObject != null) {
                                            MoodRankRegionEntity regionEntity = new MoodRankRegionEntity(jsonObject);
                                            if (null != popupWindow2) {
                                                popupWindow2.onChangeLocationRegion(2, regionEntity);
                                            }
                                        }
                                        break;
                                    case 3://复位失败
                                        if (popupWindow2 != null) {
                                            popupWindow2.onChangeLocationRegion(3, null);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            });
                }

                LocationManager.ins().asyncRequest(activity);
            }
        }
    }

    /**
     * The location listener is registered before the dialog shows, so a fix obtained after
     * granting is reported. A grant goes straight to requestLocationPermission. A refusal sets
     * isNeedRequestPermission and opens app settings, so onIViewResumed retries on return.
     */
    private void openPermissionPanel(final FragmentActivity activity) {
        if (activity != null && !activity.isFinishing() && null != mActivityResultLauncher) {
            LocationManager.ins().registerLocationManagerListener(mLocationManagerListener);
            // A new instance is built per call. Its hashCode is the EventProxy key that the
            // launcher callback from onIViewCreated posts to.
            mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);
            mPermissionNoticeUtils.showDialogOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK, new SimpleIonDialogClickListener() {
                @Override
                public void onPermissionResult(boolean isGuarantee, PermissionsTypeV2 permissionsType, long peculiarity) {//super 不调用父类方法
                    if (!isGuarantee) {
                        isNeedRequestPermission = true;
                        CommonUtils.jumpAppDetailSettingIntent(activity);
                    } else {
                        requestLocationPermission(mView.onProvideViewInstance());
                    }
                }

                @Override
                public void onDismiss() {

                }

                @Override
                public void onExternalDismiss() {
                    super.onExternalDismiss();
                }
            });
        }
    }

    @Override
    public void toTopAndRefresh() {
        // Passes the tab last recorded by setSelectPage.
        mView.toTopAndRefresh(selectPosition);
    }

    @Override
    public void changeRegion(MoodRankRegionEntity regionEntity, boolean isUser) {
        MoodRankRegionEntity temp = mModel.provideMoodRankRegionEntity();
        // Acts only when nothing is stored yet or the region code differs. Picking the region
        // already in use, for example code "A" again when "A" is stored, neither saves nor
        // notifies the view.
        if (temp == null || !TextUtils.equals(temp.getCode(), regionEntity.getCode())) {
            JSONObject jsonObject = regionEntity.toJSONObject();
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (null != appStatusConfig) {
                // Persisted both as JSON in AppStatusConfig and in the model before the view is
                // told. A null app status config skips only the JSON copy.
                appStatusConfig.setMoodRankRegion(jsonObject);
            }
            mModel.saveMoodRankRegionEntity(regionEntity);
            mView.onReceivedRegionChanged(regionEntity, isUser);
        }
    }

    @Override
    protected void onIViewPaused() {
        super.onIViewPaused();
    }

    @Override
    public void openRegionPopup(final View view) {
        Fragment fragment = mView.onProvideViewInstance();
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The popup is built once and reused while it exists. Its onDismiss nulls the field,
            // so the next open builds a fresh one seeded with the region current at that time.
            if (mRankRegionPopupWindow == null) {
                mRankRegionPopupWindow = new MoodRankRegionPopupWindow(activity, mModel.provideMoodRankRegionEntity(), fragment, view, new MoodRankRegionPopupWindow.MoodRankRegionSelectListener() {
                    @Override
                    public void onSelected(MoodRankRegionEntity regionEntity) {
                        changeRegion(regionEntity, true);
                    }

                    @Override
                    public void onOpenLocation() {
                        // Starts the permission dialog flow. onReLocate below skips the dialog and
                        // only re-requests if permission is already held.
                        openPermissionPanel(activity);
                    }

                    @Override
                    public void onDismiss() {
                        mRankRegionPopupWindow = null;
                        mView.resetMoodRankTabMenu();
                    }

                    @Override
                    public void onReLocate() {
                        requestLocationPermission(fragment);
                    }
                });
            }
            if (!mRankRegionPopupWindow.isShowing()) {
                mRankRegionPopupWindow.show();
            }
        }
    }

    @Override
    public void setSelectPage(int page) {
        // Written to the ViewModel as well, so a later onReceivedMoodRankTabList restores this tab
        // instead of the first.
        selectPosition = page;
        if (moodHomeViewModel!=null){
            moodHomeViewModel.getRankTabPosition().setValue(page);
        }
    }

    @Override
    public void clearData() {
        if (moodHomeViewModel!=null){
            moodHomeViewModel.clearData();
        }
        // Asks the view to reload only the currently selected tab after the shared ViewModel data
        // is cleared.
        mView.onReceivedReRequestData(selectPosition);
    }

    @Override
    public void onReceivedMoodRankTabList(List<MoodRankTabEntity> tabEntities) {
        // Tab to show: the ViewModel's stored position, or 0 when there is no ViewModel or no
        // value yet.
        int position ;
        if (moodHomeViewModel!=null){
            Integer temp = moodHomeViewModel.getRankTabPosition().getValue();
            if (temp != null) {
                position =temp;
            }else {
                position = 0;
            }
        }else {
            position = 0;
        }
       mView.onReceivedMoodRankTabList(tabEntities,position);
    }

    @Override
    protected void onIViewDestroyed() {
        // The field is nulled before use, so later calls on this presenter skip the ViewModel.
        MoodHomeViewModel moodHomeViewModel = this.moodHomeViewModel;
        this.moodHomeViewModel = null;
        if (null != moodHomeViewModel){
            // Records when the user left, as server time derived from the local clock.
            moodHomeViewModel.getMoodPlazzaLastLeaveTime().setValue(TimeFormat.getServerTimeMillisByLocal());
        }

        // Removes the listener added in openPermissionPanel. Unregistering happens even if the
        // panel was never opened.
        LocationManager.ILocationManagerListener locationManagerListener = mLocationManagerListener;
        mLocationManagerListener = null;
        if (null != locationManagerListener) {
            LocationManager.ins().unregisterLocationManagerListener(locationManagerListener);
        }
        super.onIViewDestroyed();
    }
}
