/*
 * Declares the view, presenter and model roles for the theme-category tab. The presenter is
 * generic over this file's IView and IModel. The model hands results back through the
 * CategoryCallback passed to setModelCallback. The view receives success, failure and loading
 * changes through its own methods. Whether a load is a refresh travels as a boolean from the
 * presenter's requestCategories down to the model's.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Context;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.ThemeInfo;

import java.util.List;

public interface AccompanyCategoryContract extends AbsAccompanyBaseContract {

    /**
     * Implemented by AccompanyCategoryFragment.
     */
    interface IView extends AbsAccompanyBaseContract.IViewFragment {
        /**
         * 是否需要请求数据
         *
         * @return boolean
         */
        boolean isNeedRequestData();

        /**
         * 主题分类数据请求成功
         *
         * @param themeInfoList themeInfoList
         */
        void onRequestCategoriesSuccess(List<ThemeInfo> themeInfoList);

        /**
         * 主题分类数据请求失败
         *
         * @param errorCode    errorCode
         * @param errorMessage errorMessage
         */
        void onRequestCategoriesFail(int errorCode, String errorMessage);

        /**
         * 显示或隐藏刷新进度条
         *
         * @param refresh 是否是刷新进度条
         */
        void showRefreshLoading(boolean refresh);

        /**
         * 初始化适配器
         *
         * @param operateEnum operateEnum
         */
        void onInitDataAdapter(AccompanyOperateEnum operateEnum);
    }

    /**
     * An abstract class rather than an interface; AccompanyCategoryFragment creates an
     * AccompanyCategoryPresenter as its instance.
     */
    abstract class IPresenter extends AbsAccompanyBaseContract.IPresenterHomeFragment<IView, IModel> {

        /**
         * 请求主题分类数据
         *
         * @param isRefresh
         */
        public abstract void requestCategories(boolean isRefresh);

        /**
         * 点击了主题按钮
         *
         * @param theme
         */
        public abstract void onClickTheme(ThemeInfo theme);
    }

    /**
     * AccompanyCategoryFragment supplies AccompanyCategoryModel as the implementation.
     */
    interface IModel extends AbsAccompanyBaseContract.IModel {
        /**
         * Registers the receiver for the results of requestCategories.
         */
        void setModelCallback(CategoryCallback callback);

        /**
         * 请求主题分类数据
         *
         * @param context   Context
         * @param isRefresh boolean
         */
        void requestCategories(Context context, boolean isRefresh);

        /**
         * Mirrors IView's success and failure methods and adds a loading signal.
         */
        interface CategoryCallback {
            /**
             * 请求主题分类数据成功
             *
             * @param themeInfoList themeInfoList
             */
            void onRequestCategoriesSuccess(List<ThemeInfo> themeInfoList);

            /**
             * 请求主题分类数据失败
             *
             * @param errorCode    errorCode
             * @param errorMessage errorMessage
             */
            void onRequestCategoriesFail(int errorCode, String errorMessage);

            /**
             * 显示刷新进度条
             */
            void onRequestAccompanyLoading();
        }
    }

}
