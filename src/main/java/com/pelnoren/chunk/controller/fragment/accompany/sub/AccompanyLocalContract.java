/*
 * Defines the MVP contract for the local accompaniment list, which is paged. The view receives
 * per-page load results, page switches, delete confirmations and refresh signals. The presenter
 * handles edit mode, page switching, deletion, paged requests and lyric editing. The model loads
 * history pages, deletes local files and syncs the list, and reports everything back through
 * LocalCallback.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Context;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.List;

public interface AccompanyLocalContract extends AbsAccompanyBaseContract {

    /**
     * Also takes part in home-page redirection through HomeRedirection.
     */
    interface IView extends AbsAccompanyBaseContract.IViewFragment, HomeRedirection {

        /**
         * 初始化适配器，绑定数据
         * @param mAccompanyOperateEnum
         */
        void onInitDataAdapter(AccompanyOperateEnum mAccompanyOperateEnum);

        /**
         * 加载本地数据回调成功
         * @param page 是哪一页
         * @param mAccompaniList
         * @param totalSongCount 总歌曲数
         */
        void onReceiveDataSuccess(int page, List<AccompanyInfo> mAccompaniList, int totalSongCount);

        /**
         * 加载本地数据回调失败
         * @param page 请求的是第几页
         * @param pageSize 一页大小
         * @param errorCode 错误码
         * @param msg
         */
        void onReceiveDataFail(int page, int pageSize, int errorCode, String msg);

        /***
         * 刷新列表
         */
        void onRefreshClearData();

        /**
         * 切换页面
         * @param pageShowIndex
         */
        void onReceivedChangePage(int pageShowIndex, boolean isRefresh);

        /**
         * 是否确认删除
         */
        void onReceivedDeleteAccompany(int pagePosition, int adapterPosition);

        /**
         * 刷新按钮 是否需要展示
         * @param transmitSuccess
         */
        void showRefreshLoading(boolean transmitSuccess);
    }

    /**
     * An abstract class bound to this contract's view and model, which a concrete presenter must
     * extend.
     */
    abstract class IPresenter extends AbsAccompanyBaseContract.IPresenterHomeFragment<IView, IModel> {
        /**
         * 编辑
         */
        public abstract void editClick();

        /**
         * 切换本地伴奏列表
         * @param index
         * @param isRefresh 是否进行刷新请求数据
         */
        public abstract void changeLocalAccompany(int index, boolean isRefresh);

        /**
         * 删除
         * @param mAccompanyInfo
         * @param mRecAdapterPosition
         */
        public abstract void deleteAccompany(AccompanyInfo mAccompanyInfo, int mRecAdapterPosition);

        /**
         * position picks the page to load, and isClear asks for the current data to be dropped
         * before it loads.
         */
        public abstract void requestLocalAccompany(int position, boolean isClear);

        /**前往编辑歌词*/
        public abstract void toModifyLyric(AccompanyInfo mAccompanyInfo);
    }

    interface IModel extends AbsAccompanyBaseContract.IModel {

        /**
         * Registers the single receiver for every LocalCallback result of this model.
         */
        void setModelCallback(LocalCallback callback);

        /**
         * 请求本地列表数据
         */
        void requestHistoryAccompany(Context context, int pageIndex, int pageSize, boolean isRefresh);

        /**
         * 删除本地文件
         * @param context
         * @param mAccompanyInfo 本地的文件
         */
        void deleteAccompany(Context context, AccompanyInfo mAccompanyInfo, int operationIndex, int pagePosition, String key);

        /**
         * 同步本地数据
         */
        void syncHistoryAccompany(Context context, List<AccompanyInfo> currentMLocalBeatsList, String source);

        /**
         * Each load result carries its page index, and each failure also carries the page size, so
         * the presenter can route it to the right page of the view.
         */
        interface LocalCallback {
            void onRequestHistoryAccompanySuccess(int pageIndex, List<AccompanyInfo> mAccompaniList, int total);

            void onRequestHistoryAccompanyFail(int pageIndex, int pageSize, int errorCode, String msg);

            /**
             * Returns both the merged result list and the entries that still needed syncing.
             */
            void syncHistoryAccompanySuccess(List<AccompanyInfo> mResultAccompaniList, List<AccompanyInfo> needSyncAccompaniList);

            void syncHistoryAccompanyFail(int errorCode, String msg);

            /**
             * Echoes operationIndex and pagePosition from deleteAccompany, so the caller can find
             * the row to remove.
             */
            void onReceivedDeleteAccompanySuccess(AccompanyInfo deleteAccompanyInfo, int operationIndex, int pagePosition);
        }
    }
}
