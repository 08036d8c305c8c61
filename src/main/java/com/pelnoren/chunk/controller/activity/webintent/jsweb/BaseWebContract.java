package com.pelnoren.chunk.controller.activity.webintent.jsweb;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.pelnoren.chunk.controller.activity.webintent.jsweb.frame.mvp.BaseModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.frame.mvp.BasePresenter;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.frame.mvp.BaseView;

/**
 * Contract shared by the web screens: a presenter that builds the URL, a model that produces it,
 * and a view that renders page events.
 */
interface BaseWebContract {

    abstract class IPresenter<M extends IModel, V extends IView> extends BasePresenter<M, V> {

        /**
         * 构建Url
         *
         * @param intent 传递过来的意图
         */
        public abstract void buildUrl(Intent intent);

    }

    /**
     * C is the callback type the model reports to, set through BaseModel.setCallback.
     */
    interface IModel<C> extends BaseModel<C> {

        /**
         * 构建Web Url
         *
         * 可能是本地，也可能是网络Url
         *
         * @param intent 传递过来的意图
         */
        void buildWebUrl(Intent intent);

        /**
         * Frees what the model holds once the page is done with it.
         */
        void release();
    }

    interface IView extends BaseView {

        /**
         * 当收到Web标题
         *
         * @param webTitle web标题
         */
        void onReceivedWebTitle(String webTitle);

        /**
         * 收到url后会回调这个方法
         *
         * @param url web url
         */
        void onReceivedWebUrl(String url);

        /**
         * Web处进度改变时回调
         *
         * @param progress 0~100的进度
         */
        void onReceivedProgressChanged(int progress);

        /**
         * Receives an error text for display; the view decides how to show it.
         */
        void onReceivedWebError(String errorMsg);

        /**
         * 当Web View Client创建后回调
         * <p>
         * 如果需要特殊处理 Web View Client的刚创建时
         * 可以重写这个方法
         *
         * @param webViewClient web view client
         */
        void onWebClientCreated(WebViewClient webViewClient);

        /**
         * Counterpart of onWebClientCreated for the chrome client, so the view can adjust it right
         * after creation.
         */
        void onWebChromeClientCreated(WebChromeClient webChromeClient);
    }
}
