/*
 * Presenter for one mood rank tab, keyed by a rank type and an optional region code taken from the
 * intent extras. It asks the model for the list and shows it on the view. Between visits it keeps
 * the list and the scroll position in an activity-scoped MoodHomeViewModel, so a return within 30
 * minutes can show memory data before the network answer arrives. Each request is stamped with the
 * current time, and model callbacks whose stamp no longer matches are dropped. The region tab also
 * asks once for location permission and follows region changes from a sticky live data.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood.rank;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.location.LocationManager;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.StickyMutableLiveData;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type;
import com.pelnoren.chunk.controller.dialog.mood.MoodRankDescDialog;
import com.pelnoren.chunk.controller.presenter.home.MoodHomeViewModel;
import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.home.BannerClickedReport;
import com.pelnoren.chunk.model.mood.rank.MoodRankBannerChildEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankHomeEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankListEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionLocationEntity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as presenter for the view and also as the model's data callback, so model results come back
 * through onReceivedMoodRankSuccess and onReceivedMoodRankFail.
 */
public class BaseMoodRankFragmentPresenter extends BaseMoodRankFragmentContract.IPresenter implements BaseMoodRankFragmentContract.IModel.IDataCallback {
    /**
     * Request sources: 0 is a pull-to-refresh, 1 a plain network load, 2 a first entry that may
     * first show the in-memory list.
     */
    public static final int FROM_REFRESH = 0;
    public static final int FROM_NETWORK = 1;
    public static final int FROM_CACHE = 2;

    private String mRankType;
    private String mRankRegionCode;
    /**
     * Token of the latest request; a callback is applied only when its token equals this, so an
     * older slower response cannot overwrite a newer one.
     */
    private long mCurrentRequestTimeMills;
    /**
     * 3 * 24 * 60 * 60 = 259200, i.e. three days counted in seconds; it is only handed to the rank
     * description dialog.
     */
    private final long mDefaultRankPeriodTime = 3 * 24 * 60 * 60; //3天


    private MoodHomeViewModel moodHomeViewModel;
    /**
     * Read from the helper's stored flag at view creation; false means the region tab has not yet
     * shown its location permission prompt.
     */
    private boolean showMoodRankRegionLocationPermission;
    /**
     * Created only for the region tab when the prompt is still pending; otherwise null, and
     * requestLocationPermission then does nothing.
     */
    private ActivityResultLauncher<String[]> mActivityResultLauncher;
    /**
     * Kept in a field so the launcher callback can route permission results to it through
     * EventProxy, keyed by its hashCode.
     */
    private PermissionNoticeUtils mPermissionNoticeUtils;

    /**
     * True until the first resume, which does the cache-first load; each later resume goes
     * straight to the network.
     */
    private boolean isNeedRequestData = true;
    /**
     * Update time of the list last shown; Integer.MIN_VALUE means nothing has been shown yet and
     * forces the next response to be displayed.
     */
    private long lastUpdateTime = Integer.MIN_VALUE;

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Registers this presenter to receive the model's success and fail callbacks before any
        // request is made.
        mModel.setDataCallback(this);
        Fragment fragment = mView.onProvideViewInstance();
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            // The view model is scoped to the host activity, so cached lists and positions outlive
            // this fragment and are shared with the other rank tabs.
            moodHomeViewModel = new ViewModelProvider(activity).get(MoodHomeViewModel.class);
        }
        // mRankType is already set here, which relies on onIViewReceivedIntent having run before
        // creation.
        if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.REGION.rankType)) {
            showMoodRankRegionLocationPermission = HelperUtils.getHelperAppInstance().getShowMoodRankRegionLocationPermission();
            if (!showMoodRankRegionLocationPermission) {
                // Registered during view creation because androidx only accepts
                // registerForActivityResult before the fragment reaches STARTED; registering
                // later, for example in requestLocationPermission, would throw.
                mActivityResultLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> permissions) {
                        if (mPermissionNoticeUtils != null) {
                            // Results go nowhere unless requestLocationPermission has created
                            // mPermissionNoticeUtils first.
                            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), permissions);
                        }
                    }
                });
                // Sticky live data, so a region located before this observer is attached is still
                // delivered to it.
                StickyMutableLiveData<MoodRankRegionLocationEntity> moodRankRegionLiveData = BaseUserConfig.ins().getMoodRankRegionLiveData();
                if (moodRankRegionLiveData != null) {
                    moodRankRegionLiveData.observe(fragment.getViewLifecycleOwner(), new Observer<MoodRankRegionLocationEntity>() {
                        @Override
                        public void onChanged(MoodRankRegionLocationEntity moodRankRegionLocationEntity) {
                            if (moodRankRegionLocationEntity != null && moodRankRegionLocationEntity.isSuccess()) {
                                // The observer detaches after the first successful location, so
                                // later location updates do not switch the region under the user.
                                moodRankRegionLiveData.removeObserver(this);
                                JSONObject regionJson = JsonUtils.getJSONObject(moodRankRegionLocationEntity.getRegion());
                                if (regionJson != null) {
                                    MoodRankRegionEntity moodRankRegionEntity = new MoodRankRegionEntity(regionJson);
                                    String rankRegionCode = moodRankRegionEntity.getCode();
                                    // Only a non-empty code that differs from the current one
                                    // counts as a change; the same region found again is ignored.
                                    if (!TextUtils.isEmpty(rankRegionCode) && !TextUtils.equals(mRankRegionCode, rankRegionCode)) {
                                        mRankRegionCode = rankRegionCode;
                                        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                                        if (appStatusConfig != null) {
                                            // Stores the region JSON in the app status config, so
                                            // it is kept beyond this presenter.
                                            appStatusConfig.setMoodRankRegion(regionJson);
                                        }
                                        // The view decides whether to reload; this method itself
                                        // does not request a new list.
                                        mView.onReceivedRegionChanged(moodRankRegionEntity);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isNewIntent, savedInstanceState);
        if (intent != null) {
            Bundle arguments = intent.getExtras();
            if (arguments != null) {
                // Both extras may be missing, leaving the fields null; requestMoodRankList then
                // does nothing because the rank type is empty.
                mRankType = arguments.getString("mood_rank_type");
                mRankRegionCode = arguments.getString("mood_rank_code");

            }
        }
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // On the first resume the list is loaded cache-first and the flag is cleared, so the
        // permission prompt and cache path run once per presenter.
        if (isNeedRequestData) {
            // Uses the flag read at creation, so the prompt is offered at most once per presenter
            // even though the stored flag is set later.
            if (!showMoodRankRegionLocationPermission && TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.REGION.rankType)) {
                FragmentActivity activity = mView.onProvideViewInstance().getActivity();
                if (activity != null) {
                    requestLocationPermission(activity);
                }
            }
            // pagerIndex 0 lets the 30-minute memory-cache check run.
            requestMoodRankList(FROM_CACHE, 0);
            isNeedRequestData = false;
        } else {
            // Returning to an already loaded tab always refetches; onReceivedMoodRankSuccess skips
            // the redraw if the update time is unchanged.
            requestMoodRankList(FROM_NETWORK, 0);
        }
    }

    @Override
    protected void onIViewStarted() {
        super.onIViewStarted();
    }

    @Override
    protected void onIViewPaused() {
        super.onIViewPaused();
        // Saves the scroll position on pause, so a later cache-first entry can restore it.
        mView.cachePosition();
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
    }

    private void requestLocationPermission(FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (mActivityResultLauncher != null) {
                // A new notice helper per prompt; the launcher's result callback finds it through
                // this field.
                mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);
                mPermissionNoticeUtils.showDialogOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK, new SimpleIonDialogClickListener() {

                    @Override
                    public void onPermissionResult(boolean isGrant, PermissionsTypeV2 permissionsType, long obj) {
                        if (isGrant) {
                            // Permission granted: starts a location request, whose result reaches
                            // onIViewCreated's observer via the sticky region live data.
                            LocationManager.ins().asyncRequest(activity);
                        } else {
                            // Denied: sends the user to the app's system settings page instead.
                            CommonUtils.jumpAppDetailSettingIntent(activity);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                // Marks the prompt as shown in the helper's flag, which onIViewCreated reads, so a
                // later creation of this tab does not ask again.
                HelperUtils.getHelperAppInstance().setShowMoodRankRegionLocationPermission(true);
            }
        }
    }

    @Override
    public void requestMoodRankList(int requestFrom, int pagerIndex) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        // Nothing is requested without a host activity or a rank type.
        if (activity != null && !TextUtils.isEmpty(mRankType)) {
            // New token; any response still pending for an earlier request will be ignored.
            mCurrentRequestTimeMills = System.currentTimeMillis();
            // Refresh skips the memory cache and passes FROM_REFRESH on, so the result is redrawn
            // even when the update time is unchanged.
            if (requestFrom == FROM_REFRESH) {
                //从下拉刷新
                mModel.requestMoodRankList(activity, requestFrom, mRankType, mRankRegionCode, mCurrentRequestTimeMills);
            } else {
                //首次进入或者从心情tab回来
                boolean requestServerData = true;
                // The memory cache is tried only for FROM_CACHE with pagerIndex 0 or below and a
                // view model present; FROM_NETWORK always sets requestServerData to true.
                if (requestFrom == FROM_CACHE && moodHomeViewModel != null) {
                    if (pagerIndex <= 0) {
                        Long lastLeaveTime = moodHomeViewModel.getMoodPlazzaLastLeaveTime().getValue();
                        if (lastLeaveTime != null) {
                            long moodPlazzaMissTime = TimeFormat.getServerTimeMillisByLocal() - lastLeaveTime;
                            // 30 * 60 * 1000 = 1800000 ms. Example: left 10 minutes ago gives
                            // 600000, under the limit, so the cached list is shown; left 40
                            // minutes ago gives 2400000, so every cached list is cleared.
                            if (moodPlazzaMissTime < 30 * 60 * 1000) {
                                //离开心情大厅不足30分钟，内存缓存可用
                                requestServerData = false;
                            } else {
                                //超过30分钟后进入，则将缓存置空
                                moodHomeViewModel.clearData();
                            }
                        }
                    }
                }
                if (!requestServerData) {
                    List<Object> list = null;
                    ViewModelListPositionCache rankPackagePositionCache = null;
                    // Picks the cached list and scroll position for this tab; any rank type not
                    // matched below uses the play slots.
                    if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.PARTY.rankType)) {
                        list = moodHomeViewModel.getRankPartyLiveData().getValue();
                        rankPackagePositionCache = moodHomeViewModel.getRankPartyPosition().getValue();
                    } else if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.REGION.rankType)) {
                        list = moodHomeViewModel.getRankRegionLiveData().getValue();
                        rankPackagePositionCache = moodHomeViewModel.getRankRegionPosition().getValue();
                    } else if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.CHORUS.rankType)) {
                        list = moodHomeViewModel.getRankChorusLiveData().getValue();
                        rankPackagePositionCache = moodHomeViewModel.getRankChorusPosition().getValue();
                    } else if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.MV.rankType)) {
                        list = moodHomeViewModel.getRankMvLiveData().getValue();
                        rankPackagePositionCache = moodHomeViewModel.getRankMvPosition().getValue();
                    } else {
                        list = moodHomeViewModel.getRankPlayLiveData().getValue();
                        rankPackagePositionCache = moodHomeViewModel.getRankPlayPosition().getValue();
                    }
                    // An empty or missing cached list shows nothing here and leaves the screen to
                    // the network response.
                    if (!CollectionUtils.isEmpty(list)) {
                        mView.onReceivedMoodRankSuccess(list, mRankType);
                        if (rankPackagePositionCache != null) {
                            mView.onReceivedScrollToPosition(rankPackagePositionCache);
                        }
                    }
                }
                // Runs in every non-refresh case, even after cached data was shown, so a newer
                // list can replace the cache.
                mModel.requestMoodRankList(activity, FROM_NETWORK, mRankType, mRankRegionCode, mCurrentRequestTimeMills);
            }
        }
    }

    @Override
    public void toTopAndRefresh(boolean showAnimation) {

    }

    @Override
    public void showMoodRankDesc() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (!TextUtils.isEmpty(mRankType)) {
                // Opens the rank description dialog for the current rank type and passes it the
                // three-day period in seconds.
                MoodRankDescDialog.makeDialog(activity, mRankType, mDefaultRankPeriodTime).show();
            }
        }
    }

    @Override
    public void openMoodDetailPage(MoodRankListEntity moodRankListEntity) {
        if (moodRankListEntity == null) {
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            String feedId = moodRankListEntity.getFeedId();
            // Opens the detail page for the entry's feed id, tagged as coming from the mood rank.
            MoodDetailV2Activity.startMoodDetailV2Activity(activity,feedId, MoodDetailV2Type.FROM_MOOD_RANK,null);
        }
    }

    @Override
    public void changeMoodRankRegion(MoodRankRegionEntity moodRankRegionEntity) {
        if (moodRankRegionEntity != null) {
            // Resetting the update time forces the next response to be drawn, even if the new
            // region's list has the same update time.
            lastUpdateTime = Integer.MIN_VALUE;
            mRankRegionCode = moodRankRegionEntity.getCode();
            requestMoodRankList(FROM_NETWORK, 0);
        }
    }

    @Override
    public void cachePosition(ViewModelListPositionCache positionCache) {
        // Same type-to-slot mapping as requestMoodRankList, so the position saved here is the one
        // read back there.
        if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.PARTY.rankType)) {
            moodHomeViewModel.getRankPartyPosition().setValue(positionCache);
        } else if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.REGION.rankType)) {
            moodHomeViewModel.getRankRegionPosition().setValue(positionCache);
        } else if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.CHORUS.rankType)) {
            moodHomeViewModel.getRankChorusPosition().setValue(positionCache);
        } else if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.MV.rankType)) {
            moodHomeViewModel.getRankMvPosition().setValue(positionCache);
        } else {
            moodHomeViewModel.getRankPlayPosition().setValue(positionCache);
        }
    }

    @Override
    public void onOpenBanner(MoodRankBannerChildEntity bannerChildEntity) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            BannerClickedReport clickedReport = new BannerClickedReport();
            // The click is reported with the banner id before the banner's link is opened in a web
            // page.
            int bannerId = bannerChildEntity.getBannerId();
            clickedReport.reportBannerClicked(activity, bannerId);
            new WebIntent.Builder(activity).setData(bannerChildEntity.getLink()).build().show();
        }
    }

    @Override
    public void onReceivedMoodRankSuccess(MoodRankHomeEntity moodRankHomeEntity, int requestFrom, long currentRequestTimeMills) {
        // Drops a response whose token is not the latest request's.
        if (mCurrentRequestTimeMills == currentRequestTimeMills) {
            List<Object> dataList = moodRankHomeEntity.getDataList();
            // Redraw is needed when nothing was shown yet, the server update time changed, or the
            // list is empty. Example: last time 100 and response time 100 with items gives false,
            // so the current list and scroll position stay.
            boolean needInvalidateList = lastUpdateTime == Integer.MIN_VALUE || lastUpdateTime != moodRankHomeEntity.getUpdateTime() || CollectionUtils.isEmpty(dataList);
            // Only non-empty lists are written to the view model, so an empty response never
            // replaces a good cached list.
            if (requestFrom != FROM_CACHE && needInvalidateList) {
                if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.PARTY.rankType)) {
                    if (!CollectionUtils.isEmpty(dataList)) {
                        moodHomeViewModel.getRankPartyLiveData().setValue(dataList);
                    }
                } else if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.REGION.rankType)) {
                    if (!CollectionUtils.isEmpty(dataList)) {
                        moodHomeViewModel.getRankRegionLiveData().setValue(dataList);
                    }
                } else if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.CHORUS.rankType)) {
                    if (!CollectionUtils.isEmpty(dataList)) {
                        moodHomeViewModel.getRankChorusLiveData().setValue(dataList);
                    }
                } else if (TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.MV.rankType)) {
                    if (!CollectionUtils.isEmpty(dataList)) {
                        moodHomeViewModel.getRankMvLiveData().setValue(dataList);
                    }
                } else {
                    if (!CollectionUtils.isEmpty(dataList)) {
                        moodHomeViewModel.getRankPlayLiveData().setValue(dataList);
                    }
                }
            }
            // A refresh always redraws. Otherwise an unchanged update time leaves the list already
            // on screen, often from the memory cache, untouched.
            if (requestFrom == FROM_REFRESH || needInvalidateList) {
                mView.onReceivedMoodRankSuccess(moodRankHomeEntity.getDataList(), mRankType);
            }
            // Recorded after every accepted response, so the next response with the same update
            // time skips the redraw.
            lastUpdateTime = moodRankHomeEntity.getUpdateTime();
        }
    }

    @Override
    public void onReceivedMoodRankFail(int statusCode, String statusMessage, long currentRequestTimeMills) {
        // Failures of superseded requests are ignored as well, so only the latest request can show
        // an error.
        if (mCurrentRequestTimeMills == currentRequestTimeMills) {
            mView.onReceivedMoodRankFail(statusCode, statusMessage);
        }
    }
}
