/*
 * Drives the hot list view. On creation, it registers itself as the model callback and has the
 * view build its adapter. On each resume, it decides whether to load, pushes the current loading
 * flag to the view, records "hot" as the active accompaniment source, and may schedule a home-page
 * redirection. isRefreshIng is true only between a loading signal from an empty cache and the next
 * success or failure, and while it is set, resume does not start another request.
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

public class AccompanyHotPresenter extends AccompanyHotContract.IPresenter implements AccompanyHotContract.IModel.HotCallback {

    /**
     * Set from the "key_1" extra, defaulting to false. When true, every resume posts a redirection
     * task.
     */
    private boolean hasLoadedByHomeHC = false;
    private boolean isRefreshIng = false;

    @Override
    protected void onIViewReceivedIntent(Intent mIntent, boolean isNewIntent, Bundle mBundle) {
        super.onIViewReceivedIntent(mIntent, isNewIntent, mBundle);
        if (null != mIntent) {
            hasLoadedByHomeHC = mIntent.getBooleanExtra("key_1", false);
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
        // isNeedRequestData is evaluated first on every resume, so its one-shot flag is used up
        // even when isRefreshIng blocks the request. When neither branch loads, the view just
        // re-notifies its adapter.
        if (mView.isNeedRequestData() && !isRefreshIng) {
            requestHotAccompany(false);
        } else if (isNeedReRequestData() && !isRefreshIng) {
            requestHotAccompany(false);
        } else {
            mView.notifyDataChange();
        }
        // Sent on every resume so the state layout and the parent's fragment result match the
        // current loading flag.
        mView.showRefreshLoading(isRefreshIng);
        AppStatusConfig mAppStatusConfig = BaseApplication.getAppStatusConfig();
        if (null != mAppStatusConfig) {
            AccompanyOperateEnum mAccompanyOperateEnum = getOperateEnum();
            // A room operate mode records "hot" as the room source. Any other mode, including a
            // null enum, records it as the mood source.
            if (null != mAccompanyOperateEnum && mAccompanyOperateEnum.isRoom()){
                mAppStatusConfig.setCurrentRoomAccompanySource("hot");
            }else {
                mAppStatusConfig.setCurrentMoodAccompanySource("hot");
            }
        }
        if (hasLoadedByHomeHC) {
            Task task = new Task(0, (mTask, workTag, workId) -> HelperUtils.getHelperAppInstance()
                    .setNextLaunchHomePageTarget(mView.onProvideViewInstance()));
            // The redirection runs on the UI after a 300 delay, using the view instance it was
            // built from.
            task.postToUI(300L);
        }
    }

    @Override
    public void requestHotAccompany(boolean isRefresh) {
        // No request is made when the activity is gone or finishing. Otherwise, the last request
        // time is stamped before the model is called.
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            setLastRequestDataTime(TimeFormat.getServerTimeByLocal());
            mModel.requestHotAccompany(activity, isRefresh);
        }
    }

    @Override
    public void onRequestHotAccompanyLoading() {
        // Reached only from a non-refresh load whose cache was empty.
        isRefreshIng = true;
        mView.showRefreshLoading(true);
    }

    @Override
    public void onRequestHotAccompanySuccess(List<AccompanyInfo> mAccompaniList) {
        isRefreshIng = false;
        mView.onReceivedAccompanyDataSuccess(mAccompaniList);
        mView.showRefreshLoading(false);
    }

    @Override
    public void onRequestHotAccompanyFail(int errorCode, String msg) {
        isRefreshIng = false;
        mView.onReceivedAccompanyDataFail(errorCode, msg);
        mView.showRefreshLoading(false);
    }
}
