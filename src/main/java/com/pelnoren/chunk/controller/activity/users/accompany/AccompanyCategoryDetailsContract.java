/*
 * Defines the MVP roles for the category detail screen. The view is set up with a category and
 * operate mode, gets the detail data or an error, and shows or hides loading. The presenter opens
 * search and requests pages by start index. The model fetches a category's song list from a start
 * index and reports back through a CategoryCallback that mirrors the view's success and fail
 * methods.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Context;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.CategoryDetailInfo;

public interface AccompanyCategoryDetailsContract extends AbsAccompanyBaseContract {
    interface IView extends AbsAccompanyBaseContract.IViewActivity {
        void onViewInit(String category, AccompanyOperateEnum operate);

        /**
         * 接收伴唱分类详情数据成功
         */
        void onReceivedAccompanyDataSuccess(int startIndex, CategoryDetailInfo detailsObj);

        /**
         * 接收伴唱分类详情数据失败
         */
        void onReceivedAccompanyDataFail(int code, String msg);

        void onReceivedHideLoading();

        void onReceivedShowLoading();
    }

    abstract class IPresenter extends IPresenterActivity<IView, IModel> {
        public abstract void openSearchView();

        /**
         * 请求分类详情数据
         */
        abstract void requestData(final int startIndex);
    }

    interface IModel extends AbsAccompanyBaseContract.IModel {
        /**
         * 根据分类请求对应的曲库列表
         */
        void requestAccompanyData(Context context, final String category, final int startIndex);

        interface CategoryCallback {
            /**
             * 接收伴唱分类详情数据成功
             */
            void requestAccompanySuccess(int startIndex, CategoryDetailInfo detailsObj);

            /**
             * 接收伴唱分类详情数据失败
             */
            void requestAccompanyFail(int code, String msg);
        }

        void setCategoryCallback(final CategoryCallback callback);
    }
}
