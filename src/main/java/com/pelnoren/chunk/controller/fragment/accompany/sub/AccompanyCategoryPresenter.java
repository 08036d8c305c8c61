/*
 * Connects the category view to its model. It registers itself as the model callback when the view
 * is created, requests categories on resume when needed, and passes results back to the view while
 * tracking a pending load in isRefreshIng. Each resume also records "theme" as the room or mood
 * accompany source, and a click on a theme opens the category details activity.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyCategoryDetailsActivity;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.ThemeInfo;

import java.util.List;

public class AccompanyCategoryPresenter extends AccompanyCategoryContract.IPresenter implements AccompanyCategoryContract.IModel.CategoryCallback {
    /**
     * Read from the "key_1" intent extra. While true, every resume schedules the home page target
     * update.
     */
    private boolean hasLoadedByHomeHC = false;
    /**
     * Set only by the loading callback and cleared by success or fail, so a cache hit never sets
     * it.
     */
    private boolean isRefreshIng = false;


    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isView, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isView, savedInstanceState);
        if (intent != null) {
            hasLoadedByHomeHC = intent.getBooleanExtra("key_1", false);
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Must run before any request, or the model's results never reach this presenter.
        mModel.setModelCallback(this);
        mView.onInitDataAdapter(getOperateEnum());
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // Avoids starting a second request while one shown as loading is still pending.
        if (!isRefreshIng) {
            if (mView.isNeedRequestData()) {
                requestCategories(false);
            } else if (isNeedReRequestData()) {
                // Both branches pass false, so the cache file is read before the network call.
                requestCategories(false);
            }
        }
        // Reapplies the loading indicator after resume, since the view may have been rebuilt.
        mView.showRefreshLoading(isRefreshIng);
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            AccompanyOperateEnum operateEnum = getOperateEnum();
            // A null operate enum is treated as mood.
            if (operateEnum != null && operateEnum.isRoom()) {
                appStatusConfig.setCurrentRoomAccompanySource("theme");
            } else {
                appStatusConfig.setCurrentMoodAccompanySource("theme");
            }
        }

        if (hasLoadedByHomeHC) {
            // Posted to the UI thread 300 ms later rather than run inside resume.
            Task delayTask = new Task(0, (task, index, incomeData) -> {
                HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(mView.onProvideViewInstance());
            });
            delayTask.postToUI(300L);
        }
    }

    @Override
    public void requestCategories(boolean isCache) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        // If the activity is gone or finishing, nothing is requested and the request time stays
        // unchanged.
        if (activity != null && !activity.isFinishing()) {

            // Stamped before the request, so it records the attempt whatever its outcome.
            setLastRequestDataTime(TimeFormat.getServerTimeByLocal());
            mModel.requestCategories(activity, isCache);
        }
    }

    @Override
    public void onRequestAccompanyLoading() {
        isRefreshIng = true;
        mView.showRefreshLoading(true);
    }

    @Override
    public void onRequestCategoriesSuccess(List<ThemeInfo> list) {
        // May run twice for one request, first with cached data and then with network data.
        isRefreshIng = false;
        mView.onRequestCategoriesSuccess(list);
        mView.showRefreshLoading(false);
    }

    @Override
    public void onRequestCategoriesFail(int status, String message) {
        isRefreshIng = false;
        mView.onRequestCategoriesFail(status, message);
        mView.showRefreshLoading(false);
    }

    @Override
    public void onClickTheme(ThemeInfo themeInfo) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            // A null theme is ignored only after the activity check passes.
            if (themeInfo == null) return;
            Bundle bundle = new Bundle();
            // Sent as an ordinal, so the receiving activity must decode it with the same enum
            // order.
            bundle.putInt("accompany_operate", getOperateEnum().ordinal());
            bundle.putParcelable("song_bean", getReplaceSong());
            bundle.putString("accompany_category_id", themeInfo.getId());
            bundle.putString("accompany_category_name", LangManager.instance().findValidText("", themeInfo.getName()));

            Intent intent = new Intent(activity, AccompanyCategoryDetailsActivity.class);
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
    }
}
