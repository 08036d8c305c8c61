/*
 * Declares the MVP contract for an accompaniment screen: a Fragment-backed view, a model, and an
 * abstract presenter typed over both through MVPFrameContract. The model's request methods all
 * return void, so their results can only reach the presenter through the IModelCallback passed to
 * setCallback. The view likewise exposes receive-style methods for results pushed to it. Tabs are
 * identified by String names throughout, in view lookups, refresh requests and statistics.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyConfigEntity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.thirdparty.widget.page.TabInfo;

import java.util.List;
import java.util.Set;

public interface BaseAccompanyContract {

  /**
   * Typed with Fragment, so the view handed to the presenter is a Fragment.
   */
  interface IView extends MVPFrameContract.IView<Fragment> {
    void onReceivedGuestSuccess();

    void onReceivedInitViewPager(AccompanyOperateEnum operateEnum, MicQueueUserEntity replaceBean);

    /**
     * Looks up a list by tab name, the same String key used by onReceivedRefreshRequestData and
     * onReceivedScrollToTop.
     */
    RecyclerView getRecyclerView(String tabName);

    boolean isFirstRequestData();

    void onReceivedGuestFail();

    /**
     * Delivers the tab list together with the name of a tab to change to.
     */
    void onReceiveTabDataSuccess(List<TabInfo> tabInfos, String changeTab);

    /**
     * Receives the history entries with an int size, a TabInfo and a View.
     */
    void onReceivedShowAccompanyHistoryPop(AccompanyConfig.AccompanyHistoryMode[] accompanyHistoryData, int imgMinSize, TabInfo tag, View view);

    void onReceiveItemChange(AccompanyInfo accompanyInfo, String logParamId);

    void onStopPlayback(String from);

    void onNotifyReplaceSongSuccess(MicQueueUserEntity queueUserEntity, boolean needReplace);

    void onNotifySongMicSuccess(String userId, boolean onMic, boolean b);

    void onNotifyCompereSuccess(MicQueueUserEntity micQueueUserEntity, boolean needRefresh);

    void onReceivedSwipeLoading(boolean isRefresh);

    void onReceivedRefreshRequestData(String tabName);

    void onReceivedLoadedByHomeHC(boolean loaded);

    void onReceivedScrollToTop(String currentTab);

    void onRefreshUploadNum(long uploadSize);

    void onRefreshDraftNum(long draftCount);

    void onRefreshLocalPage(int localPage);

    void onRefreshImportNum(long importNum);

    void onReceiveCollectedAccompanyIdsSuccess();

    void onRefreshChorusRank(List<BaseUserEntity> chorusRankList);

    void onIViewDestroyed();

    void onIViewPaused();

    void onReceivedShowImportAccompanyGuide();

    void onReceivedShowRoomLimitWarning(HintAction roomLimitWarningPop);

  }

  interface IModel extends MVPFrameContract.IModel {
    void requestConfigData(Context context);

    void requestTabData(Context context, AccompanyOperateEnum mOperateEnum);

    /**
     * The registered callback is the only declared way for request results to come back, since
     * every request method in this model returns void.
     */
    void setCallback(IModelCallback modelCallback);

    Set<String> getShowTab();

    Set<String> getShowSpecialTab();

    AccompanyConfig.AccompanyHistoryMode[] getAccompanyHistoryData();

    void requestCompere(Context context, String userId);

    void tabClickStatistics(Context mContext, String currentTab);

    interface IModelCallback {
      void requestConfigDataSuccess(AccompanyConfigEntity data);

      void onRequestTabSuccess(List<TabInfo> tabInfos);

      /**
       * Success carries the user id, the queue response and an AccompanyInfo, while failure
       * carries only an error code and message.
       */
      void onCompereSuccess(String userId, AppendOrPriorMicQueueResponseEntity data, AccompanyInfo accompanyInfo);

      void onCompereFail(int errCode, String errMsg);
    }
  }

  /**
   * An abstract class rather than an interface because it extends MVPFrameContract.IPresenter,
   * binding this contract's IView and IModel as its type arguments.
   */
  abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

    public abstract boolean isFirstDataGone();

    public abstract void onOpenDrafts();

    public abstract void onSearchAccompany();

    public abstract void onHostMusic();

    public abstract void changeCurrentTabByViewPager(String label);

    public abstract void openAccompanyHistoryPop(TabInfo key, View view);

    public abstract void toTopAndRefresh();

    public abstract void onRefreshAccompanyData();

    /**
     * These two getters mirror the model's getShowSpecialTab and getShowTab with identical return
     * types.
     */
    public abstract Set<String> getShowSpecialTab();

    public abstract Set<String> getShowTab();

    public abstract void showRefreshLoading(String currentTab, boolean reset);

    public abstract void setReplaceSong(MicQueueUserEntity replaceSong);

    public abstract void requestMoodRecord(AccompanyInfo accompanyInfo);

    public abstract void onScrollToTop();

    public abstract void onImportAccompany();

    public abstract void onDefaultSing();

    public abstract void onStopPlayback();

    public abstract void tabClickStatistics(String currentTab);

    public abstract void requestGuestCheckOauth();

    public abstract void openChorus();
  }
}
