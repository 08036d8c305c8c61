/*
 * Coordinates the recommend fragment and its model. When the view is created, it registers itself
 * as the model's callback and asks the view to build its adapter. On resume it decides whether to
 * reload and reports "guess" as the current accompaniment source. If the "key_1" extra is set, it
 * also schedules a delayed record of the home page target. isRefreshIng is set by the model's
 * loading callback and cleared by any success or failure, which are forwarded to the view together
 * with the loading indicator state.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.List;

public class AccompanyRecommendPresenter extends AccompanyRecommendContract.IPresenter implements AccompanyRecommendContract.IModel.RecommendCallback {
    /** 是否来自首页Hc */
    private boolean hasLoadedByHomeHC = false;
    /**
     * True from onRequestHotAccompanyLoading until the next success or failure. While true, resume
     * starts no new request.
     */
    private boolean isRefreshIng = false;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isHiddenChanged, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isHiddenChanged, savedInstanceState);

        if (intent != null) {
            hasLoadedByHomeHC = intent.getBooleanExtra("key_1", false);
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        mModel.setModelCallback(this);
        mView.onInitDataAdapter(getOperateEnum());
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // mView.isNeedRequestData() is called first on every resume and clears the view's one-shot
        // flag even when isRefreshIng blocks the request. The base class's isNeedReRequestData is
        // tried next. Otherwise the list is only redrawn.
        if (mView.isNeedRequestData() && !isRefreshIng) {
            requestRecommendAccompany(0, false);
        } else if (isNeedReRequestData() && !isRefreshIng) {
            requestRecommendAccompany(0, false);
        } else {
            mView.notifyDataChange();
        }
        // Called after the decision, so the indicator matches isRefreshIng as left by any cached
        // success or loading callback.
        mView.showRefreshLoading(isRefreshIng);
        AppStatusConfig appStatusCache = BaseApplication.getAppStatusConfig();
        if (appStatusCache != null) {
            AccompanyOperateEnum accompanyOperateEnum = getOperateEnum();
            // A null operate enum is treated like a non-room one and sets the mood source.
            if (accompanyOperateEnum != null && accompanyOperateEnum.isRoom()) {
                appStatusCache.setCurrentRoomAccompanySource("guess");
            } else {
                appStatusCache.setCurrentMoodAccompanySource("guess");
            }
        }
        if (hasLoadedByHomeHC) {
            //延时记录Hc首页猜你喜欢所在位置
            Task postDelay = new Task(0, (task, code, data) ->
                    HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(mView.onProvideViewInstance()));
            // Runs on the UI thread after a 300 delay, passing the view instance to
            // setNextLaunchHomePageTarget.
            postDelay.postToUI(300L);
        }
    }

    @Override
    public void requestRecommendAccompany(int offset, boolean isRefresh) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        // No request is made for a missing or finishing activity. The last request time is updated
        // only when the request really goes out.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        setLastRequestDataTime(TimeFormat.getServerTimeByLocal());
        mModel.requestRecommendAccompany(activity, offset, isRefresh);
    }

    @Override
    public void onCollectAccompany(AccompanyInfo accompanyInfo, int position) {
        if (accompanyInfo != null) {
            // A null info is ignored. Otherwise the item's source and batch number are added for
            // the base class's four-argument version.
            onCollectAccompany(accompanyInfo, position, accompanyInfo.getSource(), accompanyInfo.getBatchNo());
        }
    }

    @Override
    public void onRequestHotAccompanyLoading() {
        this.isRefreshIng = true;
        mView.showRefreshLoading(true);
    }

    @Override
    public void onRequestRecommendAccompanySuccess(List<AccompanyInfo> list, int offset) {
        // Cleared before forwarding, so showRefreshLoading(false) and any later resume see loading
        // as finished.
        this.isRefreshIng = false;
        mView.onReceivedAccompanyDataSuccess(offset, list);
        mView.showRefreshLoading(false);
    }

    @Override
    public void onRequestRecommendAccompanyFail(int offset, int errorCode, String message) {
        this.isRefreshIng = false;
        mView.onReceivedAccompanyDataFail(offset, errorCode, message);
        mView.showRefreshLoading(false);
    }

}
