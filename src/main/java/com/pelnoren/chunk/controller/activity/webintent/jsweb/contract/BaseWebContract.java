package com.pelnoren.chunk.controller.activity.webintent.jsweb.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;

import java.util.Map;

public interface BaseWebContract {

    abstract class IPresenter<M extends IModel, V extends IView> extends MVPFrameContract.IPresenter<V, M> {
        public abstract void buildUrl(Intent intent);
    }

    interface IView<T> extends MVPFrameContract.IView<T> {

        /**
         * @param view WebViewClient instance
         */
        void onWebClientCreated(WebViewClient view);

        void onWebChromeClientCreated(WebChromeClient view);

        /**
         * progress changed, value [0, 100]
         *
         * @param newProgress progress
         */
        void onReceivedProgressChanged(int newProgress);

        /**
         * @param title new title
         */
        void onReceivedWebTitle(String title);

        /**
         * set url, headers to web view
         *
         * @param url     the url need to load
         * @param extra   web header put in here
         */
        void onReceivedWebUrl(String url, Map<String, String> extra);

        boolean onReceivedWebError(String key);

        /**
         * forcing makes the interface full screen
         */
        void onReceivedForceFullScreen();

        /**
         * start explorer activity with intent uri
         */
        void onReceivedStartExplorerActivityActivity(Uri uri);

        /**
         * pause web view by callbackJs instructions
         */
        void onReceivedPauseWebViewInstructions();

        /**
         * resume web view by callbackJs instructions
         */
        void onReceivedResumeWebViewInstructions();

        /**
         * destroy web view by callbackJs instructions
         */
        void onReceivedDestroyWebViewInstructions();

        /**
         * show or hide floating button
         *
         * @param onClick        on click listener
         * @param showFloating   show or hide
         * @param heightDegree   sign height degree
         * @param heightPercent  height percent value
         * @param defaultPercent default percent value
         */
        void onReceivedFloatingButtonEnabled(Runnable onClick, boolean showFloating, String heightDegree, int heightPercent, int defaultPercent);

        /**
         * enable pull down scroll and refresh
         *
         * @param enable enable or disable
         */
        void onReceivedPullScrollEnable(boolean enable);
    }

    interface IModel<C extends IModel.ModelCallback> extends MVPFrameContract.IModel {

        interface ModelCallback {
            void onBuildWebUrlSuccess(String url);
            void onBuildWebUrlFailed(int errCode, String errMsg);
        }

        void buildWebUrl(Intent intent, Context context);
        /**
         * set needing request header when loaded url
         *
         * @param url request url
         * @return request header
         */
        Map<String, String> provideHeaders(String url);

        void setCallback(C callback);

        void requestLogWebViewError(Context context, String log);

        void release();
    }
}
