/*
 * Declares the three MVP roles of the search screen: an abstract presenter, the view interface
 * with its callback sub-interfaces, and the model interface. The presenter holds four view
 * callbacks, set by the view through setters, and declares the search, collect, check, play and
 * detail operations the view calls. The model reports through its own SearchCallback and the
 * presenter-level collect and select callbacks, and the presenter relays to the view-level ones.
 * Pairs with the same name, such as the two RequestCollectDataCallback interfaces, are separate
 * types, and only the presenter-level ones carry failure methods.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.search;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;

import java.util.List;

/**
 * 限时搜索模块的契约接口类
 */
public interface LimitSearchContract {

    /**
     * 通知Presenter层进行相关操作需要extends此类
     */
    abstract class IPresenterSubscribe extends MVPFrameContract.IPresenter<IViewSubscribe, IModelSubscribe> {

        /**
         * Each stays null until the view calls the matching setter, which the activity does for
         * all four in initData.
         */
        protected IViewSubscribe.SearchCallback searchCallback;
        protected IViewSubscribe.CheckClickedCallback checkClickedCallback;
        protected IViewSubscribe.RequestCollectDataCallback requestCollectDataCallback;
        protected IViewSubscribe.RequestSelectDataCallback selectDataCallback;
        public void setSearchCallback(IViewSubscribe.SearchCallback searchCallback) {
            this.searchCallback = searchCallback;
        }

        public void setCheckClickedCallback(IViewSubscribe.CheckClickedCallback checkClickedCallback) {
            this.checkClickedCallback = checkClickedCallback;
        }

        public void setRequestCollectDataCallback(IViewSubscribe.RequestCollectDataCallback requestCollectDataCallback) {
            this.requestCollectDataCallback = requestCollectDataCallback;
        }

        public void setRequestSelectDataCallback(IViewSubscribe.RequestSelectDataCallback selectDataCallback) {
            this.selectDataCallback = selectDataCallback;
        }

        /**
         * Returns a string resource id, which the activity passes to setHint on the search box.
         */
        public abstract int provideEditTextHintString();

        /**
         * The activity passes offset 0 for a new search, retry or refresh and the shown row count
         * for load-more; resetData is true only for a new search and retry.
         */
        public abstract void requestSearchBeat(String keyword, int offset, boolean resetData, String simpleKeyword);

        public abstract void feedBackEmptySearch(String keyword);

        /**
         * The returned string is passed straight to the LimitSearchAdapter constructor.
         */
        public abstract String receivedSearchConfig();

        public abstract void onItemCheckClicked(AccompanyInfo accompanyInfo);

        public abstract void requestCollectBeat(AccompanyInfo accompanyInfo);

        public abstract void stopPlay();

        public abstract void playOrPauseOriginal(AccompanyInfo accompanyInfo);

        public abstract void toAccompanyDetail(AccompanyInfo accompanyInfo);

        /**
         * Model-to-presenter collect callback; unlike the view-level one it also reports failures
         * with an error code and message.
         */
        interface RequestCollectDataCallback {
            void onRequestSuccess();
            void onCollectSuccess(AccompanyInfo collectAccompanyInfo);
            void onCollectFail(int errorCode, String errorMsg);

        }

        /**
         * Model-to-presenter select callback, with a failure code that the view-level version
         * lacks.
         */
        interface RequestSelectDataCallback{
            void onSelectSuccess(AccompanyInfo selectAccompanyInfo);

            void onSelectFail(int code);
        }
    }

    /**
     * 通知View层进行相关操作需要extends此类
     */
    interface IViewSubscribe extends MVPFrameContract.IView<FragmentActivity> {

        void showLoading();

        /**
         * The activity forwards type unchanged to the adapter as its play type.
         */
        void onReceivePlayStartOrPause(int type,boolean start);

        void onNotifyData();

        /**
         * 搜索回调
         */
        interface SearchCallback {
            /**
             * 服务器请求成功
             */
            void onRequestSearchSucceed(String keyword, List<AccompanyInfo> dataList, int offset);

            /**
             * 服务器请求失败
             */
            void onRequestSearchFailed(String keyword, int offset, int errorCode, String message);
        }

        /**
         * 选项被点击的回调
         */
        interface CheckClickedCallback {
            /**
             * Presenter-to-view result of a row's check tap; the view-level adapter callback takes
             * only the item.
             */
            void onCheckClicked(AccompanyInfo accompanyInfo, boolean check);
        }

        interface RequestCollectDataCallback {
            void onRequestSuccess();
            void onCollectSuccess(AccompanyInfo collectAccompanyInfo);

        }

        interface RequestSelectDataCallback{
            void onSelectSuccess(AccompanyInfo selectAccompanyInfo);

        }
    }

    /**
     * 通知Model层进行相关数据处理操作需要extends此类
     */
    interface IModelSubscribe extends MVPFrameContract.IModel {

        /**
         * Song search takes resetData, while singer search does not.
         */
        void requestSearchSong(Context context, String keywords, String simpleKeyword, int offset, boolean resetData);

        void requestSearchSinger(Context context, String keywords, String simpleKeyword, int offset);

        /**
         * The model's SearchCallback has the same method signatures as the view's but is a
         * separate type, so the presenter must relay between them.
         */
        void setCallback(SearchCallback callback);

        void setCollectDataCallback(IPresenterSubscribe.RequestCollectDataCallback callback);

        void setRequestSelectDataCallback(IPresenterSubscribe.RequestSelectDataCallback callback);

        void onItemCheckClicked(AccompanyInfo accompanyInfo, String keyword);

        void requestCollectBeat(Context mContext, AccompanyInfo accompanyInfo);

        /**
         * Asks the model for the ids of collected items; results come back through the callbacks
         * set above.
         */
        void requestCollectedAccompanyIds(Context mContext);

        interface SearchCallback {
            void onRequestSearchSucceed(String keyword, List<AccompanyInfo> dataList, int offset);

            void onRequestSearchFailed(String keyword, int offset, int errorCode, String message);
        }
    }
}
